/*
 * Defines the set of calls the LdSdkManger facade forwards to the SDK implementation, which
 * LdSdkManger looks up by class name at run time and casts to this type. Initialisation, login,
 * real-name checks, payment, exit, the floating window and game entry all go through these
 * methods, and LdSdkManger calls them only once an implementation has been resolved.
 */
package com.ld.sdk;

import android.app.Activity;
import android.content.Context;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.ld.sdk.account.api.VipInfoCallback;

/**
 * SDK 功能接口，由插件中的实现类 com.ld.sdk.SdkApiImpl 实现
 */
public interface ISdkApi {
    void onResultPhoneStatePermissions();

    /**
     * testHostInfo is the value LdSdkManger.setTestHost stored by the time the deferred init runs,
     * and may be null.
     */
    void init(Activity activity, LdInfo info, TestHostInfo testHostInfo, InitCallBack callBack);

    /**
     * LdSdkManger always passes false for isDisconnect.
     */
    void showLoginView(Activity activity, boolean isDisconnect, LoginCallBack loginCallBack);

    void closeDialog();

    /**
     * 实名认证
     * @param realNameCallBack
     */
    void  showVerifyDialog(VerifyIdCardListener realNameCallBack);

    /**
     * 实名认证，可选全屏
     * @param realNameCallBack
     * @param fullScreen
     */
    void  showVerifyDialog(VerifyIdCardListener realNameCallBack,boolean fullScreen);
    /**
     * 实名认证
     * @param activity
     * @param fullScreen
     * @param realNameCallBack
     */
    void  showVerifyDialog(Activity activity,boolean fullScreen,VerifyIdCardListener realNameCallBack);
    /**
     * LdSdkManger's no-argument showUserCenter reaches this method with a null param.
     */
    void createPopWindow(String param);

    void jumpPage(Context context, String toActivity, int direction);

    void showUserCenter(boolean isFullScreen);
    LdUserInfo getUserInfo();
    boolean isLogin();
    boolean isInit();
    void quickVipInfo(VipInfoCallback callback);



    void checkUserEmpower(final Activity activity, String appsecret, UserEmpowerCallback userEmpowerCallback);
    void showChargeView(final Activity activity, LdPayInfo payOrder, PayCallback js);
    void DoRelease(Activity activity);
    void showExitView(Activity activity, ExitCallBack exitCallBack);
    /**
     * LdSdkManger passes true from onResume and false from onPause.
     */
    void showFloatWindow(Activity activity, boolean isShow);
    void hideFloat();

    void enterGame(Context context, LdGameInfo info, EntryCallback callback);
}
