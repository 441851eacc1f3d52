/*
 * Initializes the channel SDK singleton with this application after the base application's own
 * onCreate.
 */
package com.lormelio.zhanhuo.yinghekly;

import com.privevia.SHSdkApplication;
import com.shjuhe.sdk.ChannelSdk;

public class MyApplication extends SHSdkApplication{
    @Override
    public void onCreate() {
        super.onCreate();
        ChannelSdk.getInstance().init(this);
    }
}
