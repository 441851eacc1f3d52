/*
 * Loads the SDK implementation from a plugin APK at run time. checkPlug sets up shared state and a
 * main-looper Handler, getPlugInfo asks a server on a background thread which plugin version to
 * use, and the handler then picks the local, downloaded or already extracted plugin. isLoadDex
 * unpacks the chosen zip to ldsdk.apk, checks its signature, builds Resources and a DexClassLoader
 * from it and notifies the caller, retrying once with the local zip from PluginUtils.copyLocalApk
 * before giving up. The resulting Resources, theme and class loader are exposed through getters.
 */
package com.ld.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ld.sdk.account.api.PlugCallback;
import com.ld.sdk.common.util.PluginUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 插件化类
 */
public class PluginManager {

    private static final String ZIP_FILE_NAME = "ldsdk_plug.zip";
    /**
     * Sent to the server and used to name the local zip copy (ldsdk_plug.zip2499); a server
     * version not above it selects that local copy instead of a download.
     */
    private static final int SDK_VERSION = 2499;
    /**
     * Handler codes: LD_NETWORK_REQUEST means the server query finished, LD_DOWNLOAD_ZIP that a
     * download ended or its 3 s wait ran out, LD_TIME_OUT that the server gave no reply within 1.5
     * s.
     */
    private static final int LD_NETWORK_REQUEST = 1;
    private static final int LD_DOWNLOAD_ZIP = 2;
    private static final int LD_TIME_OUT = 3;
    private static final String TAG = "ldsdkplugin";
    private AssetManager mAssetManager;
    private Resources mResources;
    private Resources.Theme mResourcesTheme;
    private DexClassLoader mDexClassLoader;
    Handler mHandler;
    Context mContext;
    private PlugCallback mPlugCallback;
    String mBasePath;
    private Configuration mConfiguration;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Set once isLoadDex falls back to the local zip, so a second failure ends the attempt instead
     * of looping; each checkPlug resets it.
     */
    private boolean isLoadedOriginalApk;
    /**
     * Null until a reply with body code 200 is parsed; checkPlug does not reset it, so an earlier
     * call's value can remain.
     */
    PluginInfo.DataBean mPlugInfo;

    private boolean isLoadPlug = false;


    private static PluginManager instance;

    private PluginManager() {

    }

    private boolean isSendDownloadMessage = false;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void checkPlug(final Context context, final PlugCallback plugCallback) {
        isLoadedOriginalApk = false;
        // Example: for package com.demo.game the plugin files live in
        // /data/data/com.demo.game/ldsdk/.
        mBasePath = "/data/data/" + context.getPackageName() + "/ldsdk/";
        // 获取显示指标。
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        // 获取设备配置。
        mConfiguration = context.getResources().getConfiguration();
        mContext = context;
        // Only the latest callback is kept; callbackPluginResult calls it at most once and then
        // clears it.
        mPlugCallback = plugCallback;
        outputLog("checkPlug");
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Example with SDK_VERSION 2499: a server versionCode of 2499 or lower loads the
                // local zip, while 2500 goes on to the download checks below.
                if (mPlugInfo != null && SDK_VERSION >= mPlugInfo.versionCode) {
                    loadLocalApk(false);
                    return false;
                }
                //如果还存在就走存在的下载
                if (msg.what == LD_TIME_OUT || mPlugInfo == null) {
                    // Without usable server data, whatever ldsdk.apk is already extracted is
                    // loaded, and isLoadDex falls back to the local zip if none passes.
                    isLoadDex("");
                } else {
                    // Downloaded zips carry their version in the name, e.g. ldsdk_plug.zip2500, so
                    // one left by an earlier run is used without downloading again.
                    File file = new File(mBasePath + ZIP_FILE_NAME + mPlugInfo.versionCode);
                    if (file.exists()) {
                        isLoadDex(file.getPath());
                    } else if (msg.what == LD_DOWNLOAD_ZIP) {
                        // The download failed or is still running: load what already exists.
                        isLoadDex("");
                    } else {
                        // Only an LD_NETWORK_REQUEST for a version not yet on disk starts a
                        // download; its end comes back here as LD_DOWNLOAD_ZIP.
                        downloadPlugin(mPlugInfo.downloadUrl, mPlugInfo.versionCode);
                    }
                }
                return false;
            }
        });
        getPlugInfo();
    }

    /**
     * The argument is false on every path, success included; clearing the field keeps a later pass
     * through isLoadDex from notifying the caller again.
     */
    private void callbackPluginResult() {
        if (mPlugCallback != null) {
            mPlugCallback.callback(false);
        }
        mPlugCallback = null;
    }

    /**
     * isEmpower true deletes the local zip copy so it is copied and unpacked afresh; false reuses
     * a copy already present.
     */
    final void loadLocalApk(boolean isEmpower) {
        outputLog("loadLocalApk");
        String apkPath = mBasePath + ZIP_FILE_NAME + SDK_VERSION;
        File file = new File(apkPath);
        if (isEmpower) {
            if (file.exists()) {
                file.delete();
            }
        }
        if (!file.exists()) {
            PluginUtils.copyLocalApk(mContext, ZIP_FILE_NAME, mBasePath, ZIP_FILE_NAME + SDK_VERSION);
            PluginUtils.unZip(apkPath, mBasePath);
        }
        isLoadDex(apkPath);
    }

    final void downloadPlugin(String downloadUrl, final int version) {
        isSendDownloadMessage = false;
        // After 3 s the handler gets LD_DOWNLOAD_ZIP even if the download is still running;
        // whichever of timer and download callback fires first is the message it sees.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendDownloadZipMessage(LD_DOWNLOAD_ZIP);
            }
        }, 3000);
        DownloadMgr.getInstance().onDownload(mContext, downloadUrl, mBasePath, new DownloadMgr.DownloadCallBack() {
            @Override
            public void callback(final String path, DownloadMgr.DownloadState state) {
                if (state == DownloadMgr.DownloadState.DOWNLOAD_SUCCESS) {
                    outputLog("downloadPlugin " + path);
                    // The code expects the download at path plus ldsdk_plug.zip and renames it to
                    // the versioned name, replacing any earlier file of that version.
                    File file = new File(path + ZIP_FILE_NAME + version);
                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(path + ZIP_FILE_NAME);
                    if (file.exists()) {
                        file.renameTo(new File(path + ZIP_FILE_NAME + version));
                    }
                }
                // Sent on failure as well, so the handler then loads the files already present.
                sendDownloadZipMessage(LD_DOWNLOAD_ZIP);
            }
        });
    }

    /**
     * Only the first download message of each download is sent; downloadPlugin clears the flag.
     */
    final synchronized void sendDownloadZipMessage(int what) {
        if (!isSendDownloadMessage) {
            Message message = new Message();
            message.what = what;
            mHandler.sendMessage(message);
        }
        isSendDownloadMessage = true;
    }

    final synchronized void sendNetWorkMessage(int what) {
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }

    public void isLoadDex(String zipPath) {
        try {
            outputLog("zipPath = " + zipPath);
            String apkPath = mBasePath + "ldsdk.apk";
            File file = new File(apkPath);
            // A given zip is unpacked over any extracted ldsdk.apk, so a newer plugin replaces an
            // older one.
            if (!zipPath.isEmpty()) {
                outputLog("unZip");
                PluginUtils.unZip(zipPath, mBasePath);
            }
            // A missing APK or one that fails checkApkSign is not loaded and leads to the fallback
            // below.
            if (file.exists() && PluginUtils.checkApkSign(mContext, file)) {
                outputLog("start merge");
                loadResources();
                // A resource failure reports to the caller at once, without falling back to the
                // local zip.
                if (mResources == null) {
                    callbackPluginResult();
                    return;
                }
                File dir = mContext.getDir("dex", Context.MODE_PRIVATE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {// Android 14 及以上，插件 apk 需为只读才能加载
                    // From Android 14, dynamically loaded code files must be read-only or loading
                    // fails.
                    file.setReadOnly();
                }
                // With the app's class loader as parent, classes that loader can already provide
                // are found there before the plugin is searched.
                mDexClassLoader = new DexClassLoader(apkPath, dir.getAbsolutePath(), null, mContext.getClassLoader());
                PluginUtils.inject(mContext, mDexClassLoader);
                isLoadPlug = true;
                callbackPluginResult();
                outputLog("merge dex success");
                return;
            }
        } catch (Exception e) {
            outputLog("merge dex fail " + e);
            e.printStackTrace();
        }
        // The first failure retries with a fresh local zip; a second one clears all loaded state
        // and reports to the caller.
        if (!isLoadedOriginalApk) {
            isLoadedOriginalApk = true;
            loadLocalApk(true);
        } else {
            outputLog("load plugin apk fail");
            mDexClassLoader = null;
            mResources = null;
            mResourcesTheme = null;
            mAssetManager = null;
            callbackPluginResult();
        }
    }

    /**
     * Example: with first ABI arm64-v8a this returns mBasePath plus arm64-v8a/libld-sdk.so if that
     * file exists, otherwise an empty string, as it does before any plugin has loaded.
     */
    public String getSoLibraryPath() {
        try{
            if(Build.SUPPORTED_ABIS != null && isLoadPlug){
                String version = Build.SUPPORTED_ABIS[0];
                File file = new File(mBasePath + version + "/libld-sdk.so");
                if(file.exists()){
                    return file.getPath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    public Resources getResources() {
        return mResources;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public DexClassLoader getDexClassLoader() {
        return mDexClassLoader;
    }

    public Resources.Theme getResourcesTheme() {
        return mResourcesTheme;
    }

    private void loadResources() throws Exception {
        String path = mBasePath + "ldsdk.apk";
        // 创建AssetManager。
        mAssetManager = AssetManager.class.newInstance();
        // 反射调用addAssetPath方法。
        Method addAssetPath = mAssetManager.getClass().getDeclaredMethod("addAssetPath", String.class);
        // 调用方法并检查结果。
        addAssetPath.setAccessible(true);
        // addAssetPath is a hidden method reached by reflection; a cookie of 0 means the path was
        // not added, and mResources then keeps its previous value.
        int cookie = (int) addAssetPath.invoke(mAssetManager, path);
        if (cookie != 0) {
            // 成功加载资源。
            outputLog("loadResources success");
            mResources = new Resources(mAssetManager, mDisplayMetrics, mConfiguration);
            mResourcesTheme = mResources.newTheme();
        } else {
            // 资源加载失败。
            outputLog("loadResources fail");
        }
    }


    /**
     * Runs the request off the main thread, since Android rejects network calls there; if no reply
     * has arrived after 1500 ms, the queued handler work is dropped and LD_TIME_OUT is sent
     * instead.
     */
    private void getPlugInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                isReturnResult = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReturnResult) {
                            mHandler.removeCallbacksAndMessages(null);
                            mHandler.sendEmptyMessage(LD_TIME_OUT);
                        }
                    }
                }, 1500);

                // Each phase may take up to 2 s, so a slow reply can arrive after the 1.5 s
                // timeout has already fired.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(2, TimeUnit.SECONDS) // 连接超时
                        .readTimeout(2, TimeUnit.SECONDS)    // 读取超时
                        .writeTimeout(2, TimeUnit.SECONDS)   // 写入超时
                        .build();
                MediaType mediaType = MediaType.parse("application/json");
                RequestBody body = RequestBody.create(mediaType, "");
                String url = "https://game-service.example/common/app-version-update";
                // The body is empty; the SDK version, Android version, model, brand and app id
                // travel as headers.
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .addHeader("update_type", "sdk")
                        .addHeader("appVersion", SDK_VERSION + "")
                        .addHeader("androidVersion", PluginUtils.getAndroidVersion())
                        .addHeader("model", PluginUtils.getModel())
                        .addHeader("brand", PluginUtils.getBrand())
                        .addHeader("appId", PluginUtils.getAppId(mContext))
                        .addHeader("isLdPlayer", new File("/system/lib/libldutils.so").exists() + "")
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    try {
                        String result = "";
                        if (response.code() == 200) {
                            result = response.body().string();
                        }
                        if (result != null && !result.equals("")) {
                            Gson gson = new Gson();
                            PluginInfo pluginInfo = gson.fromJson(result, PluginInfo.class);
                            // Only a body whose own code is 200 replaces mPlugInfo.
                            if (pluginInfo != null && pluginInfo.code == 200) {
                                mPlugInfo = pluginInfo.data;
                            }
                        }
                    } finally {
                        if (response != null) response.close();
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
                // Marks the reply as arrived so the pending timeout runnable does nothing.
                isReturnResult = true;
                // Sent even after an IO or parse failure, so the handler always runs at least once,
                // falling back to local loading when mPlugInfo is null.
                sendNetWorkMessage(LD_NETWORK_REQUEST);
            }
        }).start();
    }

    boolean isReturnResult;

    final void outputLog(String msg) {
        Log.d(TAG, msg);
    }
}
