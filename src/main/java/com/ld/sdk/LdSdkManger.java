/*
 * A process-wide facade that resolves an ISdkApi implementation lazily and forwards each SDK call
 * to it. Only the two init overloads and checkUserEmpower trigger resolution through checkPlug,
 * which either builds the implementation at once or first waits for PluginManager to load the
 * plugin. Until impl is set, every other method does nothing or returns null or false. DoRelease
 * drops impl, so a later init resolves it again, while the login and charge activity
 * implementations are cached separately and can be cleared so the next getter looks them up anew.
 */
package com.ld.sdk;

import android.app.Activity;
import android.content.Context;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.PlugCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.ld.sdk.account.api.VipInfoCallback;

public class LdSdkManger {

    /**
     * Class names handed to LdMgUtil.getApiImpl; the first result is cast to ISdkApi, the other
     * two to ActivityImpl.
     */
    private static final String SDK_API_IMPL = "com.ld.sdk.SdkApiImpl";
    private static final String SDK_LOGIN_ACTIVITY_IMPL = "com.ld.sdk.LoginActivityImpl";
    private static final String SDK_CHARGE_ACTIVITY_IMPL = "com.ld.sdk.charge.ChargeActivityImpl";
    private static LdSdkManger instance;
    private ActivityImpl mActivityImpl;
    private ActivityImpl mChargeActivityImpl;

    /**
     * Null until checkPlug completes and null again after DoRelease, which is why every forwarding
     * method checks it first.
     */
    ISdkApi impl;

    /**
     * Read only when checkPlug's callback runs init, so a value set after that point never reaches
     * the implementation.
     */
    TestHostInfo mTestHostInfo;

    private LdSdkManger(){

    }

    /**
     * 是否取消插件化
     */
    private boolean isCancelPlugin = false;
    /**
     * Synchronized so that two threads making the first call at the same time share one instance.
     */
    public static synchronized LdSdkManger getInstance(){
        if(instance == null) instance = new LdSdkManger();
        return instance;
    }

    /**
     * Resolves the implementation first if needed; if impl is still null afterwards, the request
     * is dropped and userEmpowerCallback is never called.
     */
    public void checkUserEmpower(final Activity activity, final String appsecret, final UserEmpowerCallback userEmpowerCallback){
        checkPlug(activity, new PlugCallback() {
            @Override
            public void callback(boolean success) {
                if (impl != null) {
                    impl.checkUserEmpower(activity,appsecret,userEmpowerCallback);
                }
            }
        });
    }

    public void onResultPhoneStatePermissions(){
        if (impl != null) {
            impl.onResultPhoneStatePermissions();
        }
    }

    public void setTestHost(TestHostInfo host) {
        mTestHostInfo = host;
    }


    public void init(Activity activity, LdInfo info, InitCallBack callBack) {
        initSdk(activity, info, callBack);
    }

    /**
     * 初始化
     * @param activity activity
     * @param appSecret 用户密钥
     * @param callBack 回调
     */
    public void init(Activity activity, String appSecret, InitCallBack callBack){
        // Only appSecret is filled in; every other LdInfo field keeps its default.
        LdInfo info = new LdInfo();
        info.appSecret = appSecret;
        initSdk(activity,info,callBack);
    }

    /**
     * 取消插件化
     */
    public void cancelPlugin(){
        // Has effect only before the first successful resolution: once impl is set, checkPlug
        // returns early without reading this flag.
        isCancelPlugin = true;
    }


    /**
     * The init call is deferred until checkPlug finishes, which with PluginManager involved
     * happens later on the main looper; if impl is still null then, callBack is never called.
     */
    private void initSdk(final Activity activity, final LdInfo info, final InitCallBack callBack){
        checkPlug(activity, new PlugCallback() {
            @Override
            public void callback(boolean success) {
                if(impl != null) {
                    impl.init(activity, info, mTestHostInfo, callBack);
                }
            }
        });
    }


    /**
     * 检测插件模块
     * @param activity activity
     * @param callback 回调
     */
    private synchronized void checkPlug(final Activity activity, final PlugCallback callback){
        // Already resolved: the callback runs at once, so repeated init calls load nothing again.
        if(impl != null){
            callback.callback(true);
            return;
        }
        //取消插件化，当为app时
        if(activity.getPackageName().equals("com.ld.sdk.sdkcore") || isCancelPlugin){
            // For the sdkcore package or after cancelPlugin, PluginManager is skipped and the
            // callback runs synchronously on the calling thread.
            initImpl(activity);
            impl = (ISdkApi) LdMgUtil.getInstance().getApiImpl(SDK_API_IMPL);
            callback.callback(true);
            return;
        }
        // PluginManager's success flag is not read here; the caller always receives true and
        // relies on its own null check of impl.
        PluginManager.getInstance().checkPlug(activity.getApplication(), new PlugCallback() {
            @Override
            public void callback(boolean success) {
                initImpl(activity);
                impl = (ISdkApi) LdMgUtil.getInstance().getApiImpl(SDK_API_IMPL);
                callback.callback(true);
            }
        });
    }

    public void clearActivityImpl() {
        mActivityImpl = null;
    }

    /**
     * Cached after the first non-null lookup; a null result leaves the field null, so the next
     * call looks it up again, as it also does after clearActivityImpl.
     */
    public ActivityImpl getActivityImpl() {
        if (mActivityImpl == null) {
            mActivityImpl = (ActivityImpl) LdMgUtil.getInstance().getApiImpl(SDK_LOGIN_ACTIVITY_IMPL);
        }
        return mActivityImpl;
    }

    public void clearChargeActivityImpl() {
        mChargeActivityImpl = null;
    }

    public ActivityImpl getChargeActivityImpl() {
        if (mChargeActivityImpl == null) {
            mChargeActivityImpl = (ActivityImpl) LdMgUtil.getInstance().getApiImpl(SDK_CHARGE_ACTIVITY_IMPL);
        }
        return mChargeActivityImpl;
    }
    /**
     * LdMgUtil's merge info and plugin initialisation are tried first; a false load result or any
     * exception falls back to looking SDK_API_IMPL up by name.
     */
    final void initImpl(Context context){
        if(impl != null) return;
        try {
            boolean isLoadSuccess = LdMgUtil.getInstance().loadMergeInfo(context);
            if(isLoadSuccess){
                impl = (ISdkApi) LdMgUtil.getInstance().initPlugin(context);
            }else{
                impl = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            impl = null;
        }
        if(impl == null){
            impl = (ISdkApi) LdMgUtil.getInstance().getApiImpl(SDK_API_IMPL);
        }
    }
    /**
     * 登录界面
     *
     * @param activity activity
     */
    public void showLoginView(Activity activity, LoginCallBack callBack) {
        if(impl != null) impl.showLoginView(activity, false, callBack);

    }

    /**
     * 实名认证界面
     *
     * @param realNameCallBack 回调
     */
    public void verifyIdCard(VerifyIdCardListener realNameCallBack) {
        if(impl != null) impl.showVerifyDialog(realNameCallBack);
    }
    /**
     * 实名认证界面 全屏
     *
     * @param fullScreen 是否全屏
     * @param realNameCallBack 回调
     */
    public void verifyIdCard(boolean fullScreen,VerifyIdCardListener realNameCallBack) {
        if(impl != null) impl.showVerifyDialog(realNameCallBack,fullScreen);
    }

    /**
     * 实名认证界面
     *
     * @param activity activity
     */
    public void verifyIdCard(Activity activity,boolean fullScreen,VerifyIdCardListener realNameCallBack) {
        if(impl != null) impl.showVerifyDialog(activity,fullScreen,realNameCallBack);
    }

    /**
     * Clearing impl makes isInit and isLogin report false and lets the next init or
     * checkUserEmpower resolve the implementation again.
     */
    public void DoRelease(Activity activity){
        if(impl != null){
            impl.DoRelease(activity);
            impl = null;
        }
    }

    /**
     * 支付
     *
     * @param activity activity
     * @param order    订单对象
     */
    public void showChargeView(Activity activity, LdPayInfo order, PayCallback js) {
        if(impl != null) impl.showChargeView(activity, order, js);
    }

    /**
     * 退出界面
     *
     * @param activity activity
     */
    public void showExitView(Activity activity, ExitCallBack callBack) {
        if(impl != null) impl.showExitView(activity, callBack);
    }

    /**
     * 显示全局浮标
     *
     * @param activity activity
     */
    public void showFloatView(Activity activity) {
        if(impl != null) impl.showFloatWindow(activity, true);
    }

    /**
     * 隐藏全局浮标
     *
     * @param activity activity
     */
    public void hideFlowView(Activity activity) {
        if(impl != null) impl.showFloatWindow(activity, false);
    }

    /**
     * 进入游戏
     */
    public void enterGame(Context context, LdGameInfo info, EntryCallback callback){
        if(impl != null) impl.enterGame(context, info, callback);
    }

    public void quickVipInfo(VipInfoCallback callback){
        if(impl != null) impl.quickVipInfo(callback);
    }

    /**
     * Both lifecycle hooks go through the singleton, so they act on the same impl as every other
     * call.
     */
    public void onResume(Activity activity) {
        LdSdkManger.getInstance().showFloatView(activity);
    }

    public void onPause(Activity activity) {
        LdSdkManger.getInstance().hideFlowView(activity);
    }

    public LdUserInfo getUserInfo() {
        return impl != null ? impl.getUserInfo() : null;
    }

    /**
     * False both while no implementation is resolved and while the implementation reports itself
     * uninitialised.
     */
    public boolean isInit() {
        return impl != null && impl.isInit();
    }

    /**
     * This form opens the pop-up window with a null parameter instead of calling the
     * implementation's showUserCenter.
     */
    public void showUserCenter() {
        if(impl != null) impl.createPopWindow(null);
    }
    public void hideFloat() {
        if(impl != null) impl.hideFloat();
    }

    public boolean isLogin() {
        return impl != null && impl.isLogin();
    }

    public void closeDialog(){
        if(impl != null) impl.closeDialog();
    }

    public void jumpPage(Context context, String toActivity, int direction) {
        if(impl != null) impl.jumpPage(context, toActivity, direction);
    }
    public void showUserCenter(boolean isFullScreen) {
        if(impl != null) impl.showUserCenter(isFullScreen);
    }


}
