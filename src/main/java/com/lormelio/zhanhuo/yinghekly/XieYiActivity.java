/*
 * Entry screen: its jumpMain callback opens the splash TestActivity and finishes itself, so back
 * won't return here.
 */
package com.lormelio.zhanhuo.yinghekly;

import android.content.Intent;

import com.shjuhe.xieyi.FirstActivityBase;

public class XieYiActivity extends FirstActivityBase {

    @Override
    public void jumpMain() {
        Intent intent = new Intent(XieYiActivity.this, TestActivity.class);
        startActivity(intent);
        finish();
    }
}
