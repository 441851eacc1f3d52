/*
 * Drives the app through AppDriver as a user would: the agreement screen, splash, MainActivity,
 * the LD login dialog, the back-key exit dialog and account cancellation. The helpers act on the
 * most recently shown dialog and run the work posted to the main looper after each click.
 */
package com.lormelio.zhanhuo.yinghekly;

import static com.lormelio.zhanhuo.yinghekly.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ld.sdk.LdSdkManger;
import com.shjuhe.sdk.SdkFunction;
import com.shjuhe.sdk.manager.ChannelSdkManager;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

    /**
     * Whichever dialog was shown last, cast to AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the latest dialog, then runs what the click posted to the main thread.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Counts BaseActivity log messages containing the leidian channel query, which the tests take
     * as the number of game address requests made so far.
     */
    private static long urlRequests() {
        return ShadowLog.getLogsForTag("BaseActivity").stream().filter(l -> l.msg.contains("?channel=leidian")).count();
    }

    // Agree -> splash -> MainActivity; its login button (with the leidian icon) opens the login view.
    @Test
    public void agreeLeadsToMainWithLoginButton() {
        MainActivity main = toMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_button_icon).getVisibility());
        main.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals("登录", shadowOf(dialog()).getTitle());
    }

    // Refuse closes the app without storing anything; a stored "1" skips the agreement.
    @Test
    public void refuseClosesAndStoredAgreementSkipsScreen() {
        Activity first = launch();
        click(first.getWindow().getDecorView(), "不同意");
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        SharedPreferences conf = app().getSharedPreferences("conf", Context.MODE_PRIVATE);
        // Refusing stores nothing, so the default "" comes back.
        assertEquals("", conf.getString("ProtectionAgreement", ""));
        // commit writes synchronously, so the next launch sees the stored agreement.
        conf.edit().putString("ProtectionAgreement", "1").commit();
        Activity second = launch();
        // With agreement stored, the activity finishes at once and starts the splash directly.
        assertTrue(second.isFinishing());
        next(second, TestActivity.class);
    }

    // An LD login reaches the listener as code 0 with getLoginData's uid/token; the game starts.
    @Test
    public void loginGivesUidAndTokenAndStartsGame() throws Exception {
        toGame();
        assertTrue(logged("EgretNative", "initialize " + GameServer.GAME_URL));
        String uid = (String) SdkFunction.getLoginData().get("uid");
        String token = (String) SdkFunction.getLoginData().get("token");
        assertEquals(LdSdkManger.getInstance().getUserInfo().uid, uid);
        // The token must be 32 lowercase hex characters, and the timestamp all digits.
        assertTrue(token.matches("[0-9a-f]{32}") && ((String) SdkFunction.getLoginData().get("timestamp")).matches("\\d+"));
        // After loading_completed, the login data must reach the JS side, seen through the
        // EgretNative log.
        js("loading_completed", "{}");
        assertTrue(toJs("login_name") && toJs(uid) && toJs(token));
    }

    // Back shows the LD exit dialog; cancel keeps the app, confirm releases the SDK and exits.
    @Test
    public void backShowsExitDialog() {
        MainActivity main = toMain();
        // Only the key-down of back is dispatched; it alone opens the dialog.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertTrue(LdSdkManger.getInstance().isInit());
        main.dispatchKeyEvent(back);
        // The press runs inside exitStatus so the System.exit it triggers is trapped; status 0 is
        // expected.
        assertEquals(Integer.valueOf(0), exitStatus(() -> press(AlertDialog.BUTTON_POSITIVE)));
        assertFalse(LdSdkManger.getInstance().isInit());
        assertTrue(main.isFinishing());
    }

    // Cancellation: cancel keeps nothing; confirm logs out; re-login within 15 days -> 998 and
    // the game; after 15 days -> 999 and the login stops.
    @Test
    public void accountCancellationRules() throws Exception {
        toGame();
        String uid = (String) SdkFunction.getLoginData().get("uid");
        SharedPreferences prefs = app().getSharedPreferences(ChannelSdkManager.CANCELLATION_PREFS, Context.MODE_PRIVATE);
        String body = "{\"role_name\":\"r\",\"server_id\":\"1\",\"server_name\":\"s\",\"level\":\"1\",\"extend\":\"\"}";
        js("delete", body);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling leaves no entry keyed by the uid.
        assertFalse(prefs.contains(uid));

        js("delete", body);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.contains(uid));
        // Snapshot of the request count, to detect the game address request made by the next
        // login.
        long requests = urlRequests();
        login("player1");
        idle();
        assertEquals("未满15天登录，本次注销取消！", ShadowToast.getTextOfLatestToast());
        // A login within 15 days removes the entry and undoes the cancellation.
        assertFalse(prefs.contains(uid));
        // One more game address request means the game is being started again.
        await(() -> urlRequests() > requests);

        js("delete", body);
        press(AlertDialog.BUTTON_POSITIVE);
        // Backdates the entry by 16 days (16 × 24 × 3600 × 1000 = 1,382,400,000 ms), past the
        // 15-day limit.
        prefs.edit().putLong(uid, System.currentTimeMillis() - 16L * 24 * 3600 * 1000).commit();
        login("player1");
        idle();
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
        // Only the earlier re-login added a request, so this login stopped before asking for a
        // game address.
        assertEquals(requests + 1, urlRequests());
    }
}
