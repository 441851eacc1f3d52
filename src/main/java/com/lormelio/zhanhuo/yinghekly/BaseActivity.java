/*
 * Base activity that asks a configured server for the game URL, then starts the Egret native
 * runtime on it and shows either the game with a loading layer or a login layout. Control runs
 * from getGameUrl, falling back to getGameUrlTwo on failure, to initialize, onUpdateCompleted and
 * enterGame; the reconnect button enters initialize again. State is shared through static fields:
 * gameUrl, the channel name, the current activity and nativeAndroid, which other classes use to
 * message the game's JavaScript. Subclasses fill in the empty hooks and may override
 * onUpdateCompleted.
 */
package com.lormelio.zhanhuo.yinghekly;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.HttpManage;
import cn.sh.Utils;

import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.SdkFunction;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    /**
     * Default game page. A successful address request replaces it with the response body, and
     * initialize passes it to the runtime.
     */
    public static String gameUrl = "http://10.42.0.209:52971/index_android.html";
    //协议 IP地址 端口 启动页
    //默认地址,请求[webUrl]成功后会用返回的网址替换[gameUrl],再用[gameUrl]打开游戏资源
    public static String TAG = "BaseActivity";
    /**
     * Most recently created instance; request callbacks and the wait layer use it as their
     * context.
     */
    protected static Activity activity;
    //android6.0动态申请权限
    protected static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    protected static String webUrl = "";
    /**
     * Channel name from the SDK, set in onCreate and appended to both address requests.
     */
    protected static String qudao = "";
    private static String preloadPath = "/sdcard/egretGame/";
    /**
     * Replaced by a new runtime on every initialize call, including each reconnect.
     */
    public static EgretNativeAndroid nativeAndroid;
    protected FrameLayout waitLayout;
    protected Context context;
    //动态权限申请
    private final int mRequestCode = 100;
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * When true, enterGame resets it, sends reloadGame and shows the login layout instead of the
     * game view.
     */
    protected boolean isLogout = false;
    protected Boolean isLogon = false;

    private Button btn_login;

    /**
     * Posts the delayed reveal of the reconnect controls.
     */
    protected Handler waitHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hook below runs, since later callbacks read the static activity.
        activity = this;
        qudao = SdkFunction.getChannelName();

        //允许在主线程进行网络等操作
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll disables every thread policy check on the main thread, network access
            // included.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initTanWan();
    }

    //请求游戏地址
    protected void getGameUrl() {
        try {
            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        isLogon = false;
        // Example: with channel name c, the request goes to the WEB_URL string followed by
        // "?channel=c".
        webUrl = getString(R.string.WEB_URL) + "?channel=" + qudao;
        Log.i(TAG, webUrl);
        HttpManage.sendRequest(webUrl, activity, new HttpManage.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                // The whole response body becomes the game URL as is.
                gameUrl = response;
                initialize();
            }

            @Override
            public void onError(Exception e) {
                // After a failure on the primary address, the backup request starts 5000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGameUrlTwo();
                    }
                }, 5000);
            }
        });

    }

    //通过备用地址请求游戏地址
    protected void getGameUrlTwo() {
        // The backup request adds "&type=1" after the channel parameter.
        webUrl = getString(R.string.WEB_URL_TWO) + "?channel=" + qudao + "&type=1";
        HttpManage.sendRequest(webUrl, activity, new HttpManage.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                gameUrl = response;
                initialize();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(activity, "游戏地址请求失败，请退出后重试", Toast.LENGTH_LONG).show();
                // With both requests failed, a toast is shown and the SDK login starts again after
                // 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SdkFunction.login(activity);
                    }
                }, 1000);
            }
        });

    }

    /**
     * 初始化egret 必须
     */
    protected void initialize() {
        // Game resources are kept under the app's internal directory built by
        // Utils.getAPP_gameDir.
        preloadPath = Utils.getAPP_gameDir(this);
        nativeAndroid = new EgretNativeAndroid(this);

        // Without OpenGL ES 2.0 the method stops before any config or view change, leaving the
        // current screen as it is.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = -1;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        nativeAndroid.config.preloadPath = preloadPath;

        // Handlers are registered before the runtime is started with gameUrl.
        setExternalInterfaces();

        Log.e("initialize", "initialize");
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only after a successful start; both failure branches return without entering the
        // game.
        onUpdateCompleted();
    }

    //（可重写）
    protected void onUpdateCompleted() {
        enterGame();
    }

    protected void checkUIMsg(Message msg) {

    }

    protected void enterGame() {
        // Logout path: the running game is told to reload, and the activity switches to its login
        // layout with the SDK login button.
        if (isLogout) {//重新加载游戏
            try {
                isLogout = false;
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("cmd", "reloadGame");
                nativeAndroid.callExternalInterface("nativeToJs", jsonObj.toString());
                setContentView(R.layout.activity_main_yuanshen);
                //加载登录按钮
                initButton();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // First entry: the screen stays on and the Egret root layout becomes the content, with
            // the wait layer drawn over it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(nativeAndroid.getRootFrameLayout());
            addWaitLayer();
        }
    }

    /**
     * 初始化登录按钮,非雷电渠道隐藏按钮图标
     */
    protected void initButton() {
        // Only one channel keeps the login icon visible. INVISIBLE hides the icon on other
        // channels but keeps its space in the layout.
        if (!qudao.equals("leidian")) {
            findViewById(R.id.login_button_icon).setVisibility(View.INVISIBLE);
        }
        btn_login = findViewById(R.id.login_button);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkFunction.login(activity);
            }
        });
    }

    /**
     * 添加加载等待层,10秒后显示重连按钮
     */
    public void addWaitLayer() {
        // Each call creates a new layer on top of the Egret root, so each reconnect adds another
        // one.
        waitLayout = new FrameLayout(activity);
        nativeAndroid.getRootFrameLayout().addView(waitLayout);
        waitLayout.removeAllViews();
        ImageView background = new ImageView(activity);
        background.setImageResource(R.drawable.bg_loading_01);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        waitLayout.addView(background);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.loading);
        waitLayout.addView(imageView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // Sizes here are raw pixels, not scaled for screen density.
        layoutParams.height = 140;
        layoutParams.width = 140;
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);

        Button waitBtn = new Button(activity);
        waitBtn.setBackgroundResource(R.drawable.reconnect);
        waitLayout.addView(waitBtn);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) waitBtn.getLayoutParams();
        layoutParams1.width = 252;
        layoutParams1.height = 72;
        layoutParams1.gravity = Gravity.CENTER;
        // Before layout getY returns 0, so this places the button 280 pixels below its centred
        // position.
        waitBtn.setY(waitBtn.getY() + 280);
        waitBtn.setLayoutParams(layoutParams1);

        ImageView waitReconnect = new ImageView(activity);
        waitReconnect.setImageResource(R.drawable.lab_reconnect);
        waitLayout.addView(waitReconnect);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) waitReconnect.getLayoutParams();
        layoutParams2.width = 984;
        layoutParams2.height = 70;
        layoutParams2.gravity = Gravity.CENTER;
        waitReconnect.setLayoutParams(layoutParams2);
        // waitBtn.getY() now returns 280, so the label sits 130 pixels below centre, 150 above the
        // button.
        waitReconnect.setY(waitBtn.getY() - 150);
        waitReconnect.setScaleType(ImageView.ScaleType.FIT_XY);
        waitBtn.setVisibility(View.INVISIBLE);
        waitReconnect.setVisibility(View.INVISIBLE);

        waitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitBtn.setVisibility(View.INVISIBLE);
                waitReconnect.setVisibility(View.INVISIBLE);
                // Stops the running game; initialize then builds a new runtime and, on success,
                // enterGame adds a fresh wait layer.
                nativeAndroid.exitGame();
                initialize();
            }
        });
        // Shows the button and label 10000 ms after the layer is added, whatever state the game
        // has reached by then.
        waitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitBtn.setVisibility(View.VISIBLE);
                waitReconnect.setVisibility(View.VISIBLE);
            }
        }, 10000);
    }

    protected void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        // State, error and JavaScript error events from the runtime are only logged.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onState: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onError: " + message);
            }
        });
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.i(TAG, "Get @onJSError: " + message);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle events are forwarded to the channel SDK after the framework call.
        ChannelSdkContext.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelSdkContext.onResume(this);
    }

    /* 判断权限
     */
    private void checkPermission() {
        // Clearing first keeps the list from collecting duplicates across calls.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // If any permission is missing, the whole permissions array is requested, not only the
        // missing ones; with all granted, the address request starts at once.
        if (mPermissionList.size() > 0)
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        else
            getGameUrl();
    }

    /**
     * Empty hook run at the end of onCreate, for subclasses to start their own setup.
     */
    protected void initTanWan() {

    }
}
