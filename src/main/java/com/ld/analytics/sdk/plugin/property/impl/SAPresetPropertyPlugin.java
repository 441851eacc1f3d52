/*
 * Adds preset device and app properties to track-type events by merging a preset JSONObject into
 * the properties the fetcher supplies. getPreset builds the device part from DeviceUtils,
 * NetworkUtils, shared preferences, the manager's app version and LdApiManager's channel ids.
 * getPresetProperties builds that part once and caches it, refreshes user_id and
 * mnq_current_multi_count on every call, and returns a copy, so callers who change the result do
 * not change the cache.
 */
package com.ld.analytics.sdk.plugin.property.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ld.analytics.sdk.LdAnalyticsSdkMgr;
import com.ld.analytics.sdk.LdApiManager;
import com.ld.analytics.sdk.SALog;
import com.ld.analytics.sdk.core.SAContextManager;
import com.ld.analytics.sdk.internal.beans.EventType;
import com.ld.analytics.sdk.plugin.property.SAPropertyPlugin;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertiesFetcher;
import com.ld.analytics.sdk.plugin.property.beans.SAPropertyFilter;
import com.ld.analytics.sdk.util.DeviceUtils;
import com.ld.analytics.sdk.util.JSONUtils;
import com.ld.analytics.sdk.util.NetworkUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SAPresetPropertyPlugin extends SAPropertyPlugin {

    private final Context mContext;
    private final boolean mDisableTrackDeviceId;
    private final boolean mDisableAndroidId;
    private JSONObject presetProperty;

    public SAPresetPropertyPlugin(SAContextManager contextManager) {

        mContext = contextManager.getContext();
        // The flag is copied from isTrackDeviceId; whenever it is true, getPreset leaves out the
        // IMEI, the MAC and device_id.
        mDisableTrackDeviceId = contextManager.getInternalConfigs().isTrackDeviceId;
        mDisableAndroidId = contextManager.getInternalConfigs().saConfigOptions.isDisableDeviceId();

    }

    @Override
    public boolean isMatchedWithFilter(SAPropertyFilter filter) {
        EventType type = filter.getType();
        // Only track-type events receive the presets; other event types are not matched.
        return type.isTrack();
    }

    @Override
    public void properties(SAPropertiesFetcher saPropertiesFetcher) {
        try {
            //预置属性
            JSONObject preset = getPresetProperties();
            //合并属性
            JSONUtils.mergeJSONObject(preset, saPropertiesFetcher.getProperties());
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    private JSONObject getPreset() {

        JSONObject properties = new JSONObject();
        try {
            // $system
            String version = DeviceUtils.getHarmonyOSVersion();
            // 是否为鸿蒙系统
            if (!TextUtils.isEmpty(version)) {
                // HarmonyOS is reported whenever DeviceUtils returns a non-empty version string;
                // otherwise the system is Android.
                properties.put("system", "HarmonyOS");
            } else {
                properties.put("system", "Android");
            }

            // The oaid comes from the SpUtil preferences file and is "" when no value is stored.
            properties.put("oaid", mContext.getSharedPreferences("SpUtil", Context.MODE_PRIVATE).getString("oaid", ""));

            // Device identifiers are left out when their collection is disabled.
            if (!mDisableTrackDeviceId) {
                Map<String, String> imeiMeidInfo = DeviceUtils.getImeiAndMeid(mContext);
                String imei1 = imeiMeidInfo.get("imei1");
                String imei2 = imeiMeidInfo.get("imei2");
                // imei1 comes first, with imei2 appended after a comma, e.g. A and B give "A,B".
                // The else branch runs only when imei1 is null or empty, so there imei2 goes in
                // alone, and with both missing no imei key is written.
                if (imei1 != null && !imei1.isEmpty()) {
                    properties.put("imei", (imei1 + ((imei2 != null && !imei2.equals("")) ? ("," + imei2) : "")));
                } else if (imei2 != null && !imei2.isEmpty()) {
                    properties.put("imei", (imei2 + ((imei1 != null && !imei1.equals("")) ? ("," + imei1) : "")));
                }

                properties.put("mac", DeviceUtils.getMac(mContext));
            }
            if (!mDisableAndroidId) {
                properties.put("android_id", DeviceUtils.getAndroidId(mContext));
            }
            // org.json removes a key that is put with a null value, so a null http.agent leaves no
            // ua entry.
            properties.put("ua", System.getProperty("http.agent"));

            // $device_id
            if (!mDisableTrackDeviceId) {
                properties.put("device_id", DeviceUtils.getDeviceId(mContext));
            }
            // $app_version
            if (LdAnalyticsSdkMgr.getInstance().getAppVersion() != null) {
                // A version set through setAppVersion takes priority over the version read from
                // the installed package.
                properties.put("app_version", LdAnalyticsSdkMgr.getInstance().getAppVersion());
            } else {
                properties.put("app_version", DeviceUtils.getAppVersion(mContext));
            }

            properties.put("sdk_version", "1");

            // $os_version
            properties.put("system_version", DeviceUtils.getOsVersion());
            // $model_brand
            properties.put("model_brand", DeviceUtils.getBrand() + "_" + DeviceUtils.getModel());
            // 位置信息
            Map<String, String> networkLocationInfo = NetworkUtils.getLocation(mContext);
            // ing_lat puts longitude before latitude, e.g. "116.4,39.9"; a missing map entry is
            // concatenated as the text "null".
            if (networkLocationInfo != null) {
                properties.put("ing_lat",
                        networkLocationInfo.get("longitude") + "," + networkLocationInfo.get("latitude"));
            }
            properties.put("channel_id", LdApiManager.getInstance().getChannelId());
            properties.put("sub_channel_id", LdApiManager.getInstance().getSunChannelId());
            properties.put("path", "");

            //设备独立属性
            String mnq_mac_value = DeviceUtils.getMnqMacId(mContext);
            // The mnq values are written as they are, so empty results from DeviceUtils appear as
            // empty or missing entries.
            String mnq_version = DeviceUtils.getMnqVersion(mContext);
            properties.put("mnq_mac", mnq_mac_value);
            properties.put("openid", DeviceUtils.getMnqOpenId(mContext));
            properties.put("mnq_multi_num", DeviceUtils.getMnqMultiNum(mContext));
            properties.put("mnq_multi_index", DeviceUtils.getMnqMultiIndex(mContext));
            properties.put("mnq_version", mnq_version);

            //有模拟器版本但没有 mnq_mac 时，device_id 改用 IMEI 或 MAC
            if (!mDisableTrackDeviceId && !(TextUtils.isEmpty(mnq_version) || mnq_version.equals("0")) &&
                    TextUtils.isEmpty(mnq_mac_value)) {
                // Runs only when device ids are allowed, mnq_version is non-empty and not "0", and
                // mnq_mac is empty; it then overwrites the device_id written above with imei1, or
                // with the MAC when imei1 is empty.
                Map<String, String> deviceIdInfo = DeviceUtils.getImei(mContext);
                if (!TextUtils.isEmpty(deviceIdInfo.get("imei1"))) {
                    properties.put("device_id", deviceIdInfo.get("imei1"));
                } else {
                    properties.put("device_id", DeviceUtils.getMac(mContext));
                }
            }

        } catch (JSONException e) {
            SALog.printStackTrace(e);
        }
        return properties;
    }

    public JSONObject getPresetProperties() {

        try {
            // The device part is built on the first call and reused after that, so channel ids,
            // app version and location are captured at that moment.
            if (presetProperty == null) {
                JSONObject preset = getPreset();
                // The toString round trip stores a separate object from the one getPreset built.
                presetProperty = new JSONObject(preset.toString());
            }
            //终端的用户ID
            presetProperty.put("user_id", LdApiManager.getInstance().getUserId());
            //模拟器当前多开数
            presetProperty.put("mnq_current_multi_count", LdApiManager.getInstance().getCurrentMultiCount());
            // The fresh copy lets callers add keys without those keys leaking into later events.
            return new JSONObject(presetProperty.toString());
        } catch (JSONException e) {
            SALog.printStackTrace(e);
        }
        // If a JSON step fails, the caller gets an empty object, so no presets are merged into
        // that event.
        return new JSONObject();
    }

}
