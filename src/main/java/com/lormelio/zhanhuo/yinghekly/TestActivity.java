/*
 * Splash screen: when the splash reports it has finished, it opens MainActivity and finishes
 * itself, so back won't return here.
 */
package com.lormelio.zhanhuo.yinghekly;

import android.content.Intent;

import com.privevia.JHSplashActivity;

public class TestActivity extends JHSplashActivity {
    @Override
    public void onJHSplashFinish() {
        Intent intent = new Intent(TestActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
