/*
 * Replacement for the channel aggregation SDK (com.shjuhe), which can't be had here:
 * the user agreement screen that the launcher shows before the game.
 */
package com.shjuhe.xieyi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** "ProtectionAgreement" in SharedPreferences "conf" is "1" once the user has agreed. */
public abstract class FirstActivityBase extends Activity {

    public abstract void jumpMain();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences conf = getSharedPreferences("conf", MODE_PRIVATE);
        if ("1".equals(conf.getString("ProtectionAgreement", ""))) {
            jumpMain();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("用户协议与隐私政策");
        title.setTextSize(20);
        layout.addView(title);
        TextView text = new TextView(this);
        text.setText("欢迎进入游戏。请阅读并同意《用户协议》和《隐私政策》后开始游戏；不同意将退出游戏。");
        layout.addView(text);
        Button agree = new Button(this);
        agree.setText("同意");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conf.edit().putString("ProtectionAgreement", "1").apply();
                jumpMain();
            }
        });
        layout.addView(agree);
        Button refuse = new Button(this);
        refuse.setText("不同意");
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(refuse);
        setContentView(layout);
    }
}
