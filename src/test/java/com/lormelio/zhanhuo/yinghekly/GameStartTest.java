/*
 * Tests the path from login to the game runtime: the wait layer and its reconnect timer, the
 * fallback to a second game URL with a toast and a fresh login when both fail, and HttpManage's
 * rule that a non-200 status is an error delivered on the UI thread.
 */
package com.lormelio.zhanhuo.yinghekly;

import static com.lormelio.zhanhuo.yinghekly.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import cn.sh.HttpManage;
import gameserver.GameServer;

import java.util.concurrent.atomic.AtomicReference;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    // Login -> game URL from the server -> runtime, wait layer, reconnect after 10 s restarts it.
    @Test
    public void loginStartsGameWithWaitLayer() throws Exception {
        MainActivity main = toGame();
        EgretNativeAndroid first = BaseActivity.nativeAndroid;
        assertTrue(toJs("initialize " + GameServer.GAME_URL));
        // The wait layer sits in the runtime's root frame layout, which is attached to the
        // activity's window.
        assertSame(first.getRootFrameLayout(), main.waitLayout.getParent());
        assertSame(main.getWindow().getDecorView(), main.waitLayout.getRootView());
        Button reconnect = (Button) find(main.waitLayout, Button.class, null);
        assertEquals(View.INVISIBLE, reconnect.getVisibility());
        // The reconnect button stays hidden until 10 000 ms have passed.
        advance(10000);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        reconnect.performClick();
        // Clicking restarts the runtime and the timer. For example, at an uptime of 20 000 ms the
        // button should reappear at 30 000.
        long due = SystemClock.uptimeMillis() + 10000;
        assertTrue(toJs("exitGame " + GameServer.GAME_URL));
        assertNotSame(first, BaseActivity.nativeAndroid);
        // The restarted runtime has a new wait layer, so the button is looked up again.
        reconnect = (Button) find(main.waitLayout, Button.class, null);
        // advance(0) runs the tasks already due; the clock then stops 1 ms short of due, with the
        // button still hidden.
        advance(0);
        advance(due - 1 - SystemClock.uptimeMillis());
        assertEquals(View.INVISIBLE, reconnect.getVisibility());
        advance(1);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
    }

    // WEB_URL fails -> WEB_URL_TWO after 5 s; both fail -> toast and a new login after 1 s.
    @Test
    public void bothUrlsFailingToastsAndLogsInAgain() throws Exception {
        toMain();
        GameServer.stop();
        try {
            login("player1");
            Dialog loginView = ShadowDialog.getLatestDialog();
            long now = SystemClock.uptimeMillis();
            // Waits until the failure of the first URL has posted a delayed retry.
            await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > now);
            // After 4900 ms the first URL is still current; at 5000 ms the app switches to the
            // second URL.
            advance(4900);
            assertTrue(BaseActivity.webUrl.endsWith("/game_url?channel=leidian"));
            advance(100);
            assertTrue(BaseActivity.webUrl.endsWith("/game_url_two?channel=leidian&type=1"));
            await(() -> "游戏地址请求失败，请退出后重试".equals(ShadowToast.getTextOfLatestToast()));
            // The old login dialog is still the latest at 999 ms; at 1000 ms a new one is shown.
            advance(999);
            assertSame(loginView, ShadowDialog.getLatestDialog());
            advance(1);
            assertNotSame(loginView, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarts the server so later tests find it running.
            GameServer.start();
        }
    }

    // Rule: a status other than 200 is an error, reported on the UI thread.
    @Test
    public void non200IsAnError() throws Exception {
        GameServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Object> result = new AtomicReference<>();
        // /none is not served with 200, so the request must end in onError.
        HttpManage.sendRequest("http://127.0.0.1:" + GameServer.PORT + "/none", activity, new HttpManage.HttpCallbackListener() {
            public void onFinish(String response) {
                result.set(response);
            }

            public void onError(Exception e) {
                // Stores the exception only when called on the main looper, so the assertion
                // checks both the error and the thread.
                result.set(Looper.myLooper() == Looper.getMainLooper() ? e : "off the UI thread");
            }
        });
        await(() -> result.get() != null);
        assertTrue(result.get() instanceof Exception);
    }
}
