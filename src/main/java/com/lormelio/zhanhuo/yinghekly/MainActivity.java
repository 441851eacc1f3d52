/*
 * Connects a game page running in the native player with the channel SDK. The SDK listener is
 * registered, and a login is posted a moment later. Login code 0 stores the uid and token and then
 * loads the game URL. The game sends JSON commands through "jsToNative", and each is dispatched on
 * its "cmd" field. Replies go back through "nativeToJs" as JSON with "cmd" and "body". The fields
 * userID, userToken and reStartTime, together with the base class's isLogon and isLogout flags,
 * are shared between the JS callback and the SDK listener. Most lifecycle and startActivity calls
 * are forwarded to ChannelSdkContext after the superclass runs.
 */
package com.lormelio.zhanhuo.yinghekly;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;

import com.shjuhe.GameFunction;
import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.ChannelSdkListener;
import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.sdk.callback.ExitListener;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate, and passed to the notch checks and to Utils.copyStr from
     * inside the JS callback.
     */
    public static Context context;
    private Handler handler;
    private Runnable runnable;
    // 获取UserID
    private String userID = "", userToken;
    private Bundle savedInstanceState;
    private Boolean CloseGame = false;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_yuanshen);
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        context = this;
        // The SDK gets the activity only after super.onCreate has run, so BaseActivity's activity
        // field is set by then.
        ChannelSdk.getInstance().initMainActivity(MainActivity.this.activity);
        /* 显示按钮 */
        initButton();
    }

    /**
     * Overrides the base hook so the SDK listener is registered and the first login is scheduled.
     */
    protected void initTanWan() {
        initTanWanSDK();
    }

    protected void getGameUrl() {
        super.getGameUrl();
    }

    protected void initialize() {
        super.initialize();
    }

    protected void onUpdateCompleted() {
        super.onUpdateCompleted();
    }

    // 消息
    protected void checkUIMsg(Message msg) {
        int what = msg.what;
    }

    /**
     * Registers one handler for every JS command. Any missing or mistyped key makes the JSONObject
     * getters throw, and the catch at the end only logs it. A command that fails partway stops at
     * that point with no reply.
     */
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        // JS调用原生
        nativeAndroid.setExternalInterface("jsToNative",
                new INativePlayer.INativeInterface() {
                    public void callback(String message) {
                        try {
                            JSONObject msg = new JSONObject(message);
                            String cmd = msg.getString("cmd");
                            JSONObject res = new JSONObject();
                            JSONObject body = new JSONObject();
                            Log.i("setExternalInterfaces", msg.toString());
                            switch (cmd) {
                                case "loading_completed":// 游戏加载完成
                                    // Hides the wait layer and drops its pending callbacks.
                                    // isLogon then makes a later SDK logout (code 7) restart the
                                    // game rather than log in again directly.
                                    waitLayout.removeAllViews();
                                    waitLayout.setVisibility(View.INVISIBLE);
                                    waitHandler.removeCallbacksAndMessages(null);
                                    isLogon = true;

                                    // Login normally finishes before the game finishes loading. If
                                    // it has not, no login_name message is sent here.
                                    if (userID == "") {
                                        return;
                                    }
                                    body.put("userID", String.valueOf(userID));
                                    Log.i("userID", String.valueOf(userID));
                                    body.put("userToke", userToken);
                                    body.put("isSupportAccountSwitch", SdkFunction.isSupportAccountSwitch());

                                    // The body is stored as a string of JSON, not a nested object,
                                    // giving for example
                                    // {"cmd":"login_name","body":"{\"userID\":\"123\",...}"}. The
                                    // key is spelled "userToke" as written above.
                                    res.put("cmd", "login_name");
                                    res.put("body", body.toString());
                                    nativeAndroid.callExternalInterface("nativeToJs", res.toString());

                                    break;
                                    case "getNotchScreen": //刘海适配
                                       boolean ret = false;
                                        // qudao comes from the base class. Only the "vivo" value
                                        // uses the check that takes the window's decor view.
                                        if(qudao.equals("vivo")){
                                            ret = NotchScreenUtil.vivoCheckNotchScreen(context,getWindow().getDecorView());
                                        }else{
                                            ret = NotchScreenUtil.checkNotchScreen(context);
                                        }
                                        res.put("cmd", "isNotchScreen");
                                        // Unlike login_name, this body is a plain boolean, giving
                                        // for example {"cmd":"isNotchScreen","body":true}.
                                        res.put("body", ret);
                                        nativeAndroid.callExternalInterface("nativeToJs", res.toString());
                                        break;
                                case "nativePay":// 生成订单
                                    final JSONObject body1 = msg.getJSONObject("body");
                                    // The order is created by requesting body.url. The response
                                    // must be JSON with an "id", which pay() uses as both the
                                    // order and the extend value. A failed request reaches onError
                                    // and nothing further happens.
                                    HttpManage.sendRequest(
                                            body1.getString("url"),
                                            activity, new HttpManage.HttpCallbackListener() {
                                                @Override
                                                public void onFinish(String response) {
                                                    try {
                                                        JSONObject info = new JSONObject(response);
                                                        String id = info.getString("id");
                                                        pay(body1, id);
                                                    } catch (JSONException e1) {
                                                        Log.i(TAG,
                                                                " onState message failed to analyze");
                                                    }
                                                }

                                                @Override
                                                public void onError(
                                                        final Exception e) {
                                                }
                                            });
                                    break;
                                case "submitExtendData":// 提交数据
                                    final JSONObject body2 = msg.getJSONObject("body");
                                    // Only dataType values 2, 3, 4 and 8 lead to an upload; see
                                    // submitExtendData.
                                    submitExtendData(body2);
                                    break;
                                case "logout": // 注销
                                    // After logout the SDK reports back through the onResult
                                    // listener with code 7.
                                    SdkFunction.logout();
                                    break;
                                case "delete": // 注销账户页面
                                    // All five body fields are read with getString, so one missing
                                    // field throws before openCancellation is called. The uid
                                    // comes from the stored login, not from the game.
                                    JSONObject gameData = new JSONObject();
                                    final JSONObject body4 = msg.getJSONObject("body");
                                    gameData.put("uid", userID);
                                    gameData.put("role_name", body4.getString("role_name"));
                                    gameData.put("server_id", body4.getString("server_id"));
                                    gameData.put("server_name", body4.getString("server_name"));
                                    gameData.put("level", body4.getString("level"));
                                    gameData.put("extend", body4.getString("extend"));
                                    SdkFunction.openCancellation(activity, gameData);
                                    break;
                                case "getPowerInfo":// 获取角色权限信息
                                    break;
                                case "showAgreement":// 显示协议
                                    Log.e("showAgreement", "showAgreement");
                                    break;
                                case "closeGame": // 游戏关闭
                                    // finish() followed by System.exit(0) ends the whole process,
                                    // not just this activity.
                                    activity.finish();
                                    System.exit(0);
                                    break;
                                case "openUrl": // 打开链接
                                    JSONObject body5 = msg.getJSONObject("body");
                                    String val = body5.getString("url");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(val));
                                    // This goes through the overridden startActivity below, so the
                                    // SDK is told about the chooser launch as well.
                                    startActivity(Intent.createChooser(intent, "Browse with"));
                                    break;
                                case "removeWaitLayer": // 移除等待层
                                    waitLayout.removeAllViews();
                                    waitLayout.setVisibility(View.INVISIBLE);
                                    waitHandler.removeCallbacksAndMessages(null);
                                    break;
                                case "startChatWeb": // 打开论坛
                                    JSONObject info = new JSONObject();
                                    JSONObject bodyObj = msg.getJSONObject("body");
                                    info.put("game_name", bodyObj.getString("game_name"));
                                    info.put("level", bodyObj.getString("level"));
                                    info.put("vip", bodyObj.getString("vip"));
                                    info.put("server_name", bodyObj.getString("server_name"));
                                    SdkFunction.startChatWeb(activity, info.toString(), userID, bodyObj.getString("role_name"));
                                    break;
                                case "jumpLeisureSubject":
                                    // The jump is made only when the SDK reports that one is
                                    // needed; otherwise the command does nothing.
                                    if (SdkFunction.isNeedJump()) {
                                        SdkFunction.jumpLeisureSubject();
                                    }
                                    break;
                                case "setRestartTime": // 重启游戏时间设置
                                    bodyObj = msg.getJSONObject("body");
                                    // Sets the delay, in milliseconds, that SDK logout code 7
                                    // waits before reloading the game URL and logging in again.
                                    reStartTime = bodyObj.getInt("time");
                                    break;
                                case "copy": // 复制
                                    bodyObj = msg.getJSONObject("body");
                                    String content = bodyObj.getString("copyString");
                                    Utils.copyStr(content, context);
                                    break;
                                case "reStartGame": // 重启游戏
                                    // Exits the running game and then runs the base initialize()
                                    // again in the same activity.
                                    nativeAndroid.exitGame();
                                    initialize();
                                    break;
                                case "refuseAgreement": // 拒绝用户协议，退出游戏
                                    // Saves "0" under ProtectionAgreement in the "conf"
                                    // preferences. apply() writes asynchronously, so the finish
                                    // and exit are posted 200 ms later instead of running at once.
                                    activity.getSharedPreferences("conf", Context.MODE_PRIVATE).edit().putString("ProtectionAgreement", "0").apply();
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    activity.finish();
                                                    System.exit(0);
                                                }
                                            }, 200);
                                    break;
                                case "jumptoEsteem": // 进入论坛
                                    bodyObj = msg.getJSONObject("body");
                                    String gameName = bodyObj.getString("gameName");
                                    String role_id = bodyObj.getString("role_id");
                                    String role_name = bodyObj.getString("role_name");
                                    String server_name = bodyObj.getString("server_name");
                                    // The forum is opened through GameFunction, not SdkFunction,
                                    // and it takes the role and server strings straight from the
                                    // body.
                                    GameFunction.INSTANCE.openForum(activity, gameName, role_id, role_name, server_name);
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, " onState message failed to analyze");
                        }
                    }
                });
    }

    // 重启游戏前的延迟（毫秒）
    private int reStartTime = 500;

    private void initTanWanSDK() {
        // Every SDK result comes through this one listener, keyed by an integer code. Codes not
        // listed fall to default and are ignored.
        ChannelSdkContext.init(activity, new ChannelSdkListener() {
            @Override
            public void onResult(int code, String response, HashMap<String, Object> extraData) {
                switch (code) {
                    case 7: // 未进入游戏则重新登录，否则重启游戏后再登录
                        // Before the game has loaded, the player is simply asked to log in again.
                        // After loading, the game is entered again at once. Then, after
                        // reStartTime ms (500 by default), the game URL is reloaded and login is
                        // shown, so the new account's code 0 loads it again.
                        if (!isLogon) {
                            SdkFunction.login(activity);
                        } else {
                            isLogout = true;
                            enterGame();
                            Log.i(TAG, String.valueOf(reStartTime) );
                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            isLogout = true;
                                            MainActivity.this.getGameUrl();
                                            SdkFunction.login(activity);
                                        }
                                    }, reStartTime);
                        }
                        break;
                    case 0: // 登录成功
                        // The uid and token are read fresh from the SDK login data on each
                        // success. getGameUrl then loads the game, whose "loading_completed"
                        // command receives them.
                        userID = (String) SdkFunction.getLoginData().get("uid");
                        userToken = (String) SdkFunction.getLoginData().get("token");
                        getGameUrl();
                        break;
                    case 5:
                        // Code 5 shows the payment-cancelled toast; code 4 below shows the
                        // payment-failed toast.
                        Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
                        break;
                    case 4:
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                        break;
                    case 998:
                        // Codes 998 and 999 come from the cancellation page opened by the "delete"
                        // command.
                        Toast.makeText(activity, "未满15天登录，本次注销取消！", Toast.LENGTH_LONG).show();
                        break;
                    case 999:
                        Toast.makeText(activity, "账号已注销", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });

        // The first login is posted after 1500 ms. The two channel names checked below get 2000 ms
        // instead.
        int reTime = 1500;
        String channelName = SdkFunction.getChannelName();
        if ("leidian".equals(channelName) || "mumu".equals(channelName)) {
            reTime = 2000;
        }
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        SdkFunction.login(activity);
                    }
                }, reTime);
    }

    // 支付
    private void pay(final JSONObject info, String id) throws JSONException {


        Log.i("submitExtendData",String.valueOf(info));
        try {
            HashMap<String,Object> sdk = new HashMap<String,Object>();
            sdk.put("role_id", info.getString("roleId"));
            sdk.put("server_id", info.getString("serverId"));
            sdk.put("order", id);
            sdk.put("amount", info.getInt("price"));
            sdk.put("product_id", info.getString("productId"));
            sdk.put("role_name", info.getString("roleName"));
            sdk.put("server_name", info.getString("serverName"));
            sdk.put("product_name", info.getString("productName"));
            sdk.put("extend", id);
            sdk.put("level", info.getInt("roleLevel"));
            sdk.put("notify_url", "");
            SdkFunction.pay(sdk);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    // 渠道数据上传
    private void submitExtendData(final JSONObject body) throws JSONException {
        try {
            int dataType = body.getInt("dataType");
            String type = "";
            switch (dataType) {
                case 2:// 创建角色
                    type = "create";
                    break;
                case 3:// 进入游戏/登录
                    type = "start";
                    break;
                case 4:// 角色升级
                    type = "upgrade";
                    break;
                case 8: // 支付
                    type = "pay";
                    break;
                default:
                    return;
            }
            Map<String,Object> dataKey = new HashMap<>();
            dataKey.put("server_id",body.getString("serverID"));//服务器id
            dataKey.put("server_name",body.getString("serverName"));
            dataKey.put("role_id",body.getString("roleID"));//角色id
            dataKey.put("role_name",body.getString("roleName"));//角色名字
            dataKey.put("level",body.getString("roleLevel"));//角色等级
            // balanceid and balancename are fixed values; only the amount comes from the game.
            dataKey.put("balanceid",1);//货币id
            dataKey.put("balancename","yuanbao");//货币名称
            dataKey.put("balancenum",body.getString("moneyNum"));//拥有货币数量
            // Vip, power and roleGender must be JSON numbers. The other fields are read as
            // strings, so a missing key here aborts the upload.
            dataKey.put("vip",body.getInt("Vip"));//vip等级
            dataKey.put("power",body.getInt("power"));//角色战力
            dataKey.put("gender",body.getInt("roleGender"));//性别
            dataKey.put("professionid",body.getString("professionid"));//职业id
            dataKey.put("profession",body.getString("profession"));//职业名称
            dataKey.put("turn_level",body.getString("turn_level"));//转生
            dataKey.put("type",type);//上报类型
            dataKey.put("partyid",body.getString("guildId"));//公会id
            dataKey.put("partyname",body.getString("guildName"));//公会名
            SdkFunction.uploadRole(dataKey);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each callback from here down to onConfigurationChanged calls the superclass first and
        // then forwards to ChannelSdkContext.
        ChannelSdkContext.onStart(MainActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelSdkContext.onRestart(MainActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelSdkContext.onStop(MainActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelSdkContext.onDestroy(MainActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelSdkContext.onActivityResult(MainActivity.this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelSdkContext.onNewIntent(MainActivity.this, intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ChannelSdkContext.startActivityForResult(MainActivity.this, intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ChannelSdkContext.startActivityForResult(MainActivity.this, intent, requestCode, options);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        ChannelSdkContext.startActivity(MainActivity.this, intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        ChannelSdkContext.startActivity(MainActivity.this, intent, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelSdkContext.onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
        // After every permission result, login is started again, in addition to the delayed login
        // posted in initTanWanSDK.
        SdkFunction.login(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelSdkContext.onConfigurationChanged(MainActivity.this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelSdkContext.onWindowFocusChanged(MainActivity.this, hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events reach the SDK before normal dispatch, so it sees them whether or not a view
        // consumes them.
        ChannelSdkContext.dispatchTouchEvent(MainActivity.this, ev);
        return super.dispatchTouchEvent(ev);
    }

    // 退出游戏
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, if the channel provides its own exit dialog, the process ends only on confirm,
        // and cancel leaves the game running. Without such a dialog it ends at once. Every key
        // returns false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(SdkFunction.isChannelExit()){
                SdkFunction.exit(new ExitListener() {
                    @Override
                    public void onConfirm() {
                        MainActivity.this.activity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }else {
                activity.finish();
                System.exit(0);
            }
        }
        return false;
    }
}
