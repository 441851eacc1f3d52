// Stand-in for the LD account/payment service, not the real SDK: local dialogs log in by account
// name, and payment is never charged (pay answers payFail). LdSdkManger creates it by name.
package com.ld.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.ld.sdk.account.api.UserEmpowerCallback;
import com.ld.sdk.account.api.VerifyIdCardListener;
import com.ld.sdk.account.api.VipInfoCallback;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SdkApiImpl implements ISdkApi {

    private static final String TAG = "SdkApiImpl";
    private String appSecret;
    private boolean init;
    private LdUserInfo user;
    private AlertDialog dialog;

    @Override
    public void onResultPhoneStatePermissions() {
    }

    @Override
    public void init(Activity activity, LdInfo info, TestHostInfo testHostInfo, InitCallBack callBack) {
        if (info == null || TextUtils.isEmpty(info.appSecret)) {
            init = false;
            callBack.onFail("empty appSecret");
            return;
        }
        appSecret = info.appSecret;
        init = true;
        callBack.onSuccess();
    }

    @Override
    public void showLoginView(Activity activity, boolean isDisconnect, final LoginCallBack loginCallBack) {
        final EditText account = new EditText(activity);
        account.setHint("账号");
        account.setSingleLine(true);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(account)
                .setCancelable(false)
                .setPositiveButton("登录", (d, which) -> login(account.getText().toString().trim(), loginCallBack))
                .show();
    }

    private void login(String name, LoginCallBack callBack) {
        if (name.isEmpty()) {
            callBack.loginFail("empty account");
            return;
        }
        LdUserInfo info = new LdUserInfo();
        info.uid = md5(name);
        info.userName = name;
        user = info;
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        callBack.loginSuccess(info.uid, timestamp, md5(info.uid + timestamp + appSecret));
    }

    @Override
    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    @Override
    public void showVerifyDialog(VerifyIdCardListener realNameCallBack) {
    }

    @Override
    public void showVerifyDialog(VerifyIdCardListener realNameCallBack, boolean fullScreen) {
    }

    @Override
    public void showVerifyDialog(Activity activity, boolean fullScreen, VerifyIdCardListener realNameCallBack) {
    }

    @Override
    public void createPopWindow(String param) {
    }

    @Override
    public void jumpPage(Context context, String toActivity, int direction) {
    }

    @Override
    public void showUserCenter(boolean isFullScreen) {
    }

    @Override
    public LdUserInfo getUserInfo() {
        return user;
    }

    @Override
    public boolean isLogin() {
        return user != null;
    }

    @Override
    public boolean isInit() {
        return init;
    }

    /** No payment ever goes through here, so every account stays at membership level 0. */
    @Override
    public void quickVipInfo(VipInfoCallback callback) {
        callback.callback(user == null ? "{}" : "{\"membershipLevel\":0}");
    }

    @Override
    public void checkUserEmpower(Activity activity, String appsecret, UserEmpowerCallback userEmpowerCallback) {
        userEmpowerCallback.callback(true);
    }

    @Override
    public void showChargeView(Activity activity, LdPayInfo payOrder, final PayCallback js) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("支付")
                .setMessage(payOrder.productName + "\n金额: " + payOrder.amount + " 分")
                .setCancelable(false)
                .setPositiveButton("支付", (d, which) -> js.payFail("unpaid: no payment service"))
                .setNegativeButton("取消", (d, which) -> js.payCancel())
                .show();
    }

    @Override
    public void DoRelease(Activity activity) {
        closeDialog();
        user = null;
        init = false;
    }

    @Override
    public void showExitView(Activity activity, final ExitCallBack exitCallBack) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage("退出游戏?")
                .setCancelable(false)
                .setPositiveButton("退出", (d, which) -> exitCallBack.onFinish(0, "exit"))
                .setNegativeButton("取消", (d, which) -> exitCallBack.onFinish(1, "cancel"))
                .show();
    }

    @Override
    public void showFloatWindow(Activity activity, boolean isShow) {
    }

    @Override
    public void hideFloat() {
    }

    @Override
    public void enterGame(Context context, LdGameInfo info, EntryCallback callback) {
        Log.d(TAG, "enterGame " + info.roleName + " @ " + info.serverName);
        callback.callback(0, "ok");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
