package com.lormelio.zhanhuo.yinghekly;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Drives the app as a user does: from the launcher, through the agreement and the splash, to the game. */
public final class AppDriver {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main thread, after the given time has passed. */
    public static void advance(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for background work (HTTP, the SDK's plugin check) and runs what it posts to the main thread. */
    public static void await(BooleanSupplier done) {
        // 500 rounds × 20 ms gives about 10 s. Idling before each check runs what background
        // threads posted to the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** The activity that the given activity started, created as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Activity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher intent must resolve to the agreement screen, XieYiActivity.
        return Robolectric.buildActivity(XieYiActivity.class, launch).setup().get();
    }

    /** Agrees, waits out the splash and the channel SDK's init: MainActivity before login. */
    public static MainActivity toMain() {
        Activity agreement = launch();
        click(agreement.getWindow().getDecorView(), "同意");
        TestActivity splash = next(agreement, TestActivity.class);
        // The splash must have started MainActivity within these 1500 ms, or next() fails.
        advance(1500);
        MainActivity main = next(splash, MainActivity.class);
        // The channel SDK initializes in the background. Success shows only in the log under this
        // tag.
        await(() -> logged("sdkiiiii", "init success"));
        return main;
    }

    /** Logs in through the channel's login view with the given account. */
    public static void login(String account) {
        // The login view is expected to be the latest dialog after 2 s.
        advance(2000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, null)).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Logs in and waits for the game runtime to start with the game server's address. */
    public static MainActivity toGame() throws Exception {
        GameServer.start();
        // Kept so the wait below needs a new runtime, not one left from an earlier test.
        EgretNativeAndroid before = BaseActivity.nativeAndroid;
        MainActivity main = toMain();
        login("player1");
        await(() -> BaseActivity.nativeAndroid != before);
        return main;
    }

    /** The game's JS side sends a command to the app. */
    public static void js(String cmd, String body) {
        // body is spliced in as raw JSON, so it must be JSON text itself, such as "{}".
        BaseActivity.nativeAndroid.callFromJs("jsToNative", "{\"cmd\":\"" + cmd + "\",\"body\":" + body + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the runtime logged this message to the game's JS side. */
    public static boolean toJs(String text) {
        return logged("EgretNative", text);
    }

    public static void click(View root, String text) {
        find(root, TextView.class, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, Class<?> type, String text) {
        // A null text matches any view of the type. A non-null text casts to TextView, so type
        // must then be a TextView class.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order: the first match wins.
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The status that System.exit was called with while running action, or null if it was not. */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Every other permission is allowed. Only exit is turned into an exception so the JVM
        // keeps running. Newer JDKs refuse setSecurityManager unless the JVM is started to allow
        // it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            // Code between action and System.exit may wrap the exception, so the whole cause chain
            // is searched.
            for (Throwable c = e; c != null; c = c.getCause()) {
                if (c instanceof ExitTrapped) {
                    return ((ExitTrapped) c).status;
                }
            }
            throw e;
        } finally {
            // Restored on every path, including a rethrow.
            System.setSecurityManager(previous);
        }
    }

    private static final class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }
}
