/*
 * Robolectric tests that drive the game activity through the JavaScript-to-native bridge. Each
 * test first reaches the game screen with toGame() and then sends named commands with JSON
 * payloads. It then checks what the command caused: the wait layer, dialogs, started intents,
 * toasts, the clipboard, preferences or the exit status. Replies that native code sends back to
 * JavaScript are read from the log under the "EgretNative" tag: sent() parses every matching
 * "nativeToJs " message, and body() takes the body of the newest one. Delayed work is moved
 * forward with advance(), so the 3000 ms restart delay and the 200 ms exit delay are checked to
 * the millisecond.
 */
package com.lormelio.zhanhuo.yinghekly;

import static com.lormelio.zhanhuo.yinghekly.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import cn.sh.VideoDialog;
import com.shjuhe.sdk.SdkFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric runs the Android views, dialogs, logs and main looper inside the JVM, so these tests
 * need no device.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Collects the replies for cmd in the order they were logged. A message matches when it
     * contains cmd wrapped in double quotes anywhere in its text, so a reply to another command
     * whose body quotes the same word would also be counted.
     */
    static List<JSONObject> sent(String cmd) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("EgretNative")) {
            if (l.msg.startsWith("nativeToJs ") && l.msg.contains("\"" + cmd + "\"")) {
                // Drops the 11-character prefix "nativeToJs " (10 letters plus the space), which
                // leaves only the JSON text.
                found.add(new JSONObject(l.msg.substring(11)));
            }
        }
        return found;
    }

    static Object body(String cmd) throws Exception {
        List<JSONObject> s = sent(cmd);
        // Takes the newest reply. When none was sent, get(-1) throws IndexOutOfBoundsException,
        // which fails the calling test.
        return s.get(s.size() - 1).get("body");
    }

    // removeWaitLayer, reStartGame, loading_completed, getNotchScreen, sendToNative.
    @Test
    public void repliesAndWaitLayer() throws Exception {
        MainActivity main = toGame();
        // Keeps the current bridge object so that, after the restart, the test can check by
        // identity that a new one replaced it.
        EgretNativeAndroid first = BaseActivity.nativeAndroid;
        js("removeWaitLayer", "{}");
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        // removeWaitLayer must both hide the layer and remove all its children.
        assertEquals(0, main.waitLayout.getChildCount());
        js("reStartGame", "{}");
        assertTrue(toJs("exitGame"));
        // reStartGame must tell JavaScript to exitGame and must create a fresh bridge;
        // assertNotSame compares references, not contents.
        assertNotSame(first, BaseActivity.nativeAndroid);
        // After a restart the wait layer shows again until the next loading_completed.
        assertEquals(View.VISIBLE, main.waitLayout.getVisibility());
        js("loading_completed", "{}");
        assertEquals(View.INVISIBLE, main.waitLayout.getVisibility());
        // loading_completed also sends login_name. Its body is a JSON string, so it is parsed a
        // second time. The keys userID and userToke must carry the uid and token held in the SDK
        // login data.
        JSONObject login = new JSONObject((String) body("login_name"));
        assertEquals(SdkFunction.getLoginData().get("uid"), login.getString("userID"));
        assertEquals(SdkFunction.getLoginData().get("token"), login.getString("userToke"));
        assertFalse(login.getBoolean("isSupportAccountSwitch"));
        js("getNotchScreen", "{}");
        // The reply body is the Boolean false, not a string, so it is compared as an object.
        assertEquals(false, body("isNotchScreen"));
        // Calls the sendToNative handler directly, as the JavaScript side would, and expects the
        // text to be echoed back.
        BaseActivity.nativeAndroid.callFromJs("sendToNative", "hi");
        assertTrue(toJs("sendToJS Get message: hi"));
    }

    // nativePay: order id from the server, LD charge view in fen; pay -> 支付失败, cancel -> 支付取消.
    @Test
    public void payOpensChargeViewAndReportsResult() throws Exception {
        toGame();
        // Indexed by the loop counter: on pass 0 the positive button is pressed and 支付失败 is
        // expected; on pass 1 the negative button is pressed and 支付取消 is expected.
        String[] toasts = {"支付失败", "支付取消"};
        for (int i = 0; i < 2; i++) {
            // The charge view opens only after the order request returns, so the test keeps the
            // latest dialog and waits until a different one appears.
            Dialog before = ShadowDialog.getLatestDialog();
            js("nativePay", "{\"url\":\"http://127.0.0.1:52971/order\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"price\":6,"
                    + "\"productId\":\"p1\",\"roleName\":\"Ann\",\"serverName\":\"S1\",\"productName\":\"Gems\",\"roleLevel\":3}");
            await(() -> ShadowDialog.getLatestDialog() != before);
            AlertDialog charge = (AlertDialog) ShadowDialog.getLatestDialog();
            // The JavaScript price is 6, and the charge view must show 6 × 100 = 600 fen.
            assertEquals("Gems\n金额: 600 分", shadowOf(charge).getMessage().toString());
            charge.getButton(i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            // Lets the payment result that was posted run before the toast text is read.
            advance(0);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    // openUrl, startChatWeb, jumptoEsteem, jumpLeisureSubject, copy.
    @Test
    public void pagesAndClipboard() throws Exception {
        MainActivity main = toGame();
        ShadowActivity shadow = shadowOf(main);
        js("openUrl", "{\"url\":\"https://example.com/a\"}");
        Intent chooser = shadow.getNextStartedActivity();
        // openUrl wraps a VIEW intent for the address in a chooser rather than starting it
        // directly.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        js("startChatWeb", "{\"game_name\":\"G\",\"level\":\"5\",\"vip\":\"1\",\"server_name\":\"S1\",\"role_name\":\"Ann\"}");
        Uri chat = page(shadow, "https://bbs.game.example/chat");
        // The info parameter holds the payload without role_name, with its keys in their original
        // order; role_name is sent as a parameter of its own.
        assertEquals("{\"game_name\":\"G\",\"level\":\"5\",\"vip\":\"1\",\"server_name\":\"S1\"}", chat.getQueryParameter("info"));
        // The uid comes from the SDK login data, not from the JavaScript payload.
        assertEquals(SdkFunction.getLoginData().get("uid"), chat.getQueryParameter("uid"));
        assertEquals("Ann", chat.getQueryParameter("role_name"));
        js("jumptoEsteem", "{\"gameName\":\"G\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"server_name\":\"S1\"}");
        // The payload key gameName becomes the game_name parameter, and the parameters must appear
        // in exactly this order.
        assertEquals("https://bbs.game.example/forum?game_name=G&role_id=r1&role_name=Ann&server_name=S1",
                page(shadow, "https://bbs.game.example/forum").toString());
        // Records the log size so the test can show that jumpLeisureSubject sends nothing back to
        // JavaScript.
        int messages = ShadowLog.getLogsForTag("EgretNative").size();
        js("jumpLeisureSubject", "{}");
        // jumpLeisureSubject must start no activity.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(messages, ShadowLog.getLogsForTag("EgretNative").size());
        js("copy", "{\"copyString\":\"code123\"}");
        // copy must put the given string on the system clipboard as its first item.
        assertEquals("code123", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    /**
     * Takes the next started activity, which also consumes it, so consecutive calls check
     * consecutive pages. It asserts a VIEW intent whose address without its query equals address,
     * and returns the full Uri so the caller can check the query parameters.
     */
    static Uri page(ShadowActivity shadow, String address) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getData().buildUpon().clearQuery().build().toString());
        return intent.getData();
    }

    // submitExtendData reaches the LD SDK; logout (code 7) reloads the game, login again after setRestartTime.
    @Test
    public void roleDataAndLogout() throws Exception {
        MainActivity main = toGame();
        js("submitExtendData", "{\"dataType\":3,\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Ann\","
                + "\"roleLevel\":\"3\",\"moneyNum\":\"10\",\"Vip\":1,\"power\":100,\"roleGender\":1,\"professionid\":\"2\","
                + "\"profession\":\"mage\",\"turn_level\":\"0\",\"guildId\":\"g\",\"guildName\":\"Guild\"}");
        // The stub LD SDK logs enterGame with the role name and server name, so this log line
        // proves that submitExtendData reached the SDK.
        assertTrue(logged("SdkApiImpl", "enterGame Ann @ S1"));
        js("loading_completed", "{}");
        // Sets the delay of 3000 ms before the login view comes back after a logout.
        js("setRestartTime", "{\"time\":3000}");
        Dialog before = ShadowDialog.getLatestDialog();
        js("logout", "{}");
        // The due time is computed right after logout, so the checks around it are exact to the
        // millisecond. For example, a logout at 1000 gives a due time of 4000.
        long due = SystemClock.uptimeMillis() + 3000;
        // Logout sends exactly one reloadGame and shows the login button at once, before the delay
        // has passed.
        assertEquals(1, sent("reloadGame").size());
        assertNotNull(main.findViewById(R.id.login_button));
        advance(due - 1 - SystemClock.uptimeMillis());
        // One millisecond before the due time, no new dialog has opened.
        assertSame(before, ShadowDialog.getLatestDialog());
        advance(1);
        // At the due time the login view opens and is showing.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    // refuseAgreement stores "0" and exits after 200 ms; closeGame exits at once.
    @Test
    public void exits() throws Exception {
        MainActivity main = toGame();
        js("refuseAgreement", "{}");
        // refuseAgreement stores "0" under ProtectionAgreement in the "conf" preferences at once,
        // before the exit.
        assertEquals("0", main.getSharedPreferences("conf", Context.MODE_PRIVATE).getString("ProtectionAgreement", null));
        // null means that no exit happened while the clock moved forward 199 ms.
        assertNull(exitStatus(() -> advance(199)));
        // One more millisecond reaches 200 ms, and the app exits with status 0.
        assertEquals(Integer.valueOf(0), exitStatus(() -> advance(1)));
        // closeGame exits with status 0 without any delay and also finishes the activity.
        assertEquals(Integer.valueOf(0), exitStatus(() -> js("closeGame", "{}")));
        assertTrue(main.isFinishing());
    }

    // The splash video is copied and played; its button and its completion each tell JS and close it.
    @Test
    public void splashVideo() throws Exception {
        MainActivity main = toGame();
        // The splash video is expected in video/splash.mp4 under the app's external Downloads
        // folder.
        File video = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "video/splash.mp4");
        VideoDialog dialog = new VideoDialog(main);
        dialog.showSplash(main);
        // A file length equal to the asset's byte count shows that the whole asset was copied.
        assertEquals(main.getAssets().open("splash.mp4").readAllBytes().length, video.length());
        // mVideoView is a static field, so it refers to the player of the dialog that was shown
        // last.
        ShadowVideoView player = shadowOf(VideoDialog.mVideoView);
        assertEquals(video.getPath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The skip button is looked up by this id; clicking it must close the dialog and send true
        // to JavaScript.
        dialog.findViewById(R.drawable.abc_ic_star_black_36dp).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(true, body("splashVideoResult"));
        dialog = new VideoDialog(main);
        dialog.showSplash(main);
        // Fires the completion listener by hand with a null player to simulate the video ending.
        shadowOf(VideoDialog.mVideoView).getOnCompletionListener().onCompletion(null);
        assertFalse(dialog.isShowing());
        // The second close adds a second splashVideoResult reply, one for each way the splash can
        // end.
        assertEquals(2, sent("splashVideoResult").size());
    }
}
