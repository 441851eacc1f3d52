/*
 * Robolectric tests of the LeiDian channel plugin, which ChannelSdk creates from the channel
 * config and which is reached through SdkFunction, with the stub LD SDK behind it. Where a test
 * needs the SDK to start fresh, it first clears the SDK with DoRelease(null) and then reaches the
 * main activity. One test puts a reflective proxy in place of the SDK object and restores the
 * field afterwards. Results are checked through tagged log lines, the activity's finishing state,
 * the listener's result codes and channelCallback output.
 */
package com.privevia.leidian;

import static com.lormelio.zhanhuo.yinghekly.AppDriver.*;
import static org.junit.Assert.*;

import com.ld.sdk.ISdkApi;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.LoginCallBack;
import com.lormelio.zhanhuo.yinghekly.MainActivity;
import com.shjuhe.sdk.ChannelSdk;
import com.shjuhe.sdk.ChannelSdkContext;
import com.shjuhe.sdk.SdkFunction;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeiDianPluginTest {

    /**
     * The cast fails with ClassCastException when the config names a different plugin; a missing
     * plugin gives null.
     */
    private static LeiDianPlugin plugin() {
        return (LeiDianPlugin) ChannelSdk.getInstance().getPlugin();
    }

    // offline, the plugin check falls back to SdkApiImpl by name, inits it and reports channel init
    @Test
    public void initActivityFallsBackToSdkApiImpl() {
        // Clears the SDK first, so the isInit assertion below shows that reaching the main
        // activity initialised it again.
        LdSdkManger.getInstance().DoRelease(null);
        toMain();
        // Without network access, loading the plugin apk fails and is logged; initialisation then
        // goes on with the SdkApiImpl class found by name.
        assertTrue(logged("ldsdkplugin", "load plugin apk fail"));
        assertTrue(LdSdkManger.getInstance().isInit());
        assertTrue(logged("ChannelSdkManager", "channel init true"));
    }

    // the LD login view may ask the game to exit before back was ever pressed: the activity closes
    @Test
    public void exitFromLoginViewBeforeOnExitClosesActivity() throws Exception {
        MainActivity main = toMain();
        Field impl = LdSdkManger.class.getDeclaredField("impl");
        impl.setAccessible(true);
        // Replaces the private SDK object with a proxy whose showLoginView at once calls exitGame
        // on its third argument, the login callback. Every other call returns null. A null
        // returned for a primitive return type makes the proxy throw NullPointerException, so this
        // proxy only suits calls to void or object methods.
        impl.set(LdSdkManger.getInstance(), Proxy.newProxyInstance(ISdkApi.class.getClassLoader(),
                new Class<?>[]{ISdkApi.class}, (p, m, a) -> {
                    if (m.getName().equals("showLoginView")) ((LoginCallBack) a[2]).exitGame();
                    return null;
                }));
        try {
            plugin().login(main, 0);
        } finally {
            // Clears the field even when login throws, so the proxy does not stay in place for
            // later tests in the same JVM.
            impl.set(LdSdkManger.getInstance(), null);
        }
        // An exit request from the login view must finish the activity even though back was never
        // pressed.
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginBeforeInitIsRefused() {
        List<Integer> codes = new ArrayList<>();
        ChannelSdkContext.init(null, (c, r, e) -> codes.add(c));
        SdkFunction.login(null);
        // Exactly one result, code 1, is expected.
        assertEquals(List.of(1), codes);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // uploadRole reports the role to the LD SDK, except for server selection
    @Test
    public void uploadRoleSkipsSelectServer() {
        toMain();
        // Uses a role name that the later call does not use, so an enterGame line from the second
        // call cannot satisfy this negative check.
        SdkFunction.uploadRole(Map.<String, Object>of("type", "select_server", "role_name", "Other", "server_name", "S1"));
        assertFalse(logged("SdkApiImpl", "enterGame Other"));
        SdkFunction.uploadRole(Map.<String, Object>of("type", "start", "role_name", "Hero", "server_name", "S1"));
        assertTrue(logged("SdkApiImpl", "enterGame Hero @ S1"));
    }

    @Test
    public void channelCallbackGivesLevelAndChannelOnlyWhenLoggedIn() {
        LdSdkManger.getInstance().DoRelease(null);
        toMain();
        List<String> got = new ArrayList<>();
        plugin().channelCallback((ch, json) -> got.add(ch + json));
        // Before login, the callback must not be called at all.
        assertTrue(got.isEmpty());
        login("p");
        // Runs the work posted by the login before channelCallback is asked again.
        advance(0);
        plugin().channelCallback((ch, json) -> got.add(ch + json));
        // The stub gives membership level 0 to any logged-in user, which appears here as level 0
        // with channel leidian. A single entry also shows that the callback given before login was
        // never called later.
        assertEquals(List.of("leidian{\"level\":0,\"channel\":\"leidian\"}"), got);
    }
}
