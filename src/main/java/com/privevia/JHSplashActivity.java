/*
 * Shows the app's label as large white centred text on a dark blue full-screen background, then
 * hands control to the subclass by calling onJHSplashFinish once after a fixed delay.
 */
package com.privevia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a plain splash for a short time, then calls onJHSplashFinish().
 */
public abstract class JHSplashActivity extends Activity {
    /**
     * Delay in milliseconds between onCreate and the call to onJHSplashFinish.
     */
    private static final int SPLASH_TIME = 1500;

    public abstract void onJHSplashFinish();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView splash = new TextView(this);
        splash.setText(getApplicationInfo().loadLabel(getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(28);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(0x1B, 0x2A, 0x49));
        setContentView(splash);
        // A Handler created here is bound to the main thread's looper, so onJHSplashFinish also
        // runs on the UI thread, 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onJHSplashFinish();
            }
        }, SPLASH_TIME);
    }
}
