/*
 * Holds the app id, channel id, sub-channel id, user id and multi-count that other classes read
 * when reporting, and fetches a per-app event configuration on a background thread. The fetched
 * config maps each allowed event key to its allowed attribute names, and isReportData and
 * checkEventAttributes use that map to filter events and strip attributes. Until a fetch succeeds
 * the map is empty, so every event is reported and no attributes are removed. getServerConfig must
 * run before the id getters return anything other than empty strings.
 */
package com.ld.analytics.sdk;

import com.google.gson.Gson;
import com.ld.analytics.sdk.bean.ConfigBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LdApiManager {

    private static final String CONFIG_URL = "https://middledata.analytics.example";
    private static final String REPORT_DATA_URL = CONFIG_URL + "/collection/upload";

    private static LdApiManager mInstance;

    private String mUserId = "";

    private String mAppId = "";

    private String mChannelId = "";

    private String mSunChannelId = "";

    private String mCount = "";

    /**
     * Maps an event key to its allowed attributes; the fetch thread writes it and the filter
     * methods read it, with no lock between them.
     */
    private final Map<String, List<String>> mEventKeyMap = new HashMap<>();

    /**
     * Counts non-200 responses for retrying; a success does not reset it, so the retry budget
     * carries over between calls.
     */
    private int mRequestNumber = 0;

    /**
     * The instance is checked once without the lock and again under it, so only the first callers
     * pay for synchronization.
     */
    public static LdApiManager getInstance() {
        if (mInstance == null) {
            synchronized (LdApiManager.class) {
                if (mInstance == null) {
                    mInstance = new LdApiManager();
                }
            }
        }

        return mInstance;
    }

    public void getServerConfig(String appId, String channelId, String sunChannelId) {
        mAppId = appId;
        mChannelId = channelId;
        mSunChannelId = sunChannelId;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Only appId goes into the query; the channel ids are just stored for the
                    // getters.
                    URL url = new URL(CONFIG_URL + "/collection/config?appId=" + mAppId);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    //设置超时
                    connection.setConnectTimeout(1000);
                    // A timeout or other I/O error throws into the catch below and ends this
                    // thread without a retry; only non-200 responses are retried.
                    connection.setReadTimeout(1000);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String result;
                        StringBuilder stringBuffer = new StringBuilder();
                        // Lines are joined without separators, which keeps the JSON text
                        // parseable.
                        while ((result = reader.readLine()) != null) {
                            stringBuffer.append(result);
                        }
                        reader.close();
                        inputStream.close();

                        // The map is cleared before parsing, so if Gson throws or config.data is
                        // null, the map stays empty and all events become reportable again.
                        mEventKeyMap.clear();
                        Gson gson = new Gson();
                        ConfigBean config = gson.fromJson(stringBuffer.toString(), ConfigBean.class);
                        for (ConfigBean.DataBean data : config.data) {
                            // If the config lists the same eventKey twice, the later entry
                            // replaces the earlier one.
                            mEventKeyMap.put(data.eventKey, data.eventAttributes);
                        }
                    } else {
                        // Each non-200 response starts a new thread with a fresh request, up to
                        // five times in total; after that the counter goes back to 0 and no
                        // further request is made.
                        if (mRequestNumber < 5) {
                            mRequestNumber++;
                            getServerConfig(mAppId, mChannelId, mSunChannelId);
                        } else {
                            mRequestNumber = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    public String getBatchUploadUrl() {
        return REPORT_DATA_URL;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getSunChannelId() {
        return mSunChannelId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setCurrentMultiCount(String count) {
        mCount = count;
    }

    public String getCurrentMultiCount() {
        return mCount;
    }

    public boolean isReportData(String eventName) {
        // An empty map means no config has loaded, or the config was empty, so every event name
        // passes.
        return mEventKeyMap.size() == 0 || mEventKeyMap.containsKey(eventName);
    }

    public void checkEventAttributes(String eventName, JSONObject jsonObject) {
        // Events with no entry, or with a null attribute list, keep all of their attributes.
        if (mEventKeyMap.containsKey(eventName)) {
            List<String> attributeList = mEventKeyMap.get(eventName);
            if (attributeList != null) {
                removeAttributes(jsonObject, attributeList);
            }
        }
    }

    private void removeAttributes(JSONObject source, List<String> attributeList) {
        Iterator<String> superPropertiesIterator = source.keys();
        while (superPropertiesIterator.hasNext()) {
            String key = superPropertiesIterator.next();
            // Keeps only the listed keys, e.g. keys {a, b, c} with list [a] leaves just {a};
            // removal goes through the keys() iterator so the loop can continue while the object
            // shrinks.
            if (!attributeList.contains(key)) {
                LdLogUtils.d("remove key = " + key);
                superPropertiesIterator.remove();
            }
        }
    }
}
