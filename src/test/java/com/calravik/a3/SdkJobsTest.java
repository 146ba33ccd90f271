/*
 * Drives SDK features through BSGameSdkCenter, the ValreLia singleton and ConfigManager under
 * Robolectric, and checks what reaches the game, the screens and the HTTP server in `server`. Each
 * test relies on SdkTestBase's @Before for a fresh game activity and config files that point every
 * host at that server. Most tests call init() with debug on before using the SDK. The exit and
 * toast tests pump the main looper, through waitFor or idle(), because results arrive through
 * posted tasks rather than returning directly.
 */
package com.calravik.a3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.valrelia.android.ValreLia;
import com.valrelia.android.activity.ExitActivity;
import com.valrelia.android.api.ConfigManager;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Zone and role, exit, error messages, hosts, debug toast, channel. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends SdkTestBase {

    /**
     * Polls the server's collected reports until one has this event, failing after waitFor's 20
     * second limit. The loop does not break, so among several matches the one latest in the list
     * wins. This matters because the server is shared by every test in the JVM and keeps older
     * reports.
     */
    private static Map<String, String> report(String event) throws Exception {
        // A one-element array lets the lambda store its find, since captured locals must be
        // effectively final.
        Map<String, String>[] found = new Map[1];
        waitFor(() -> {
            for (Map<String, String> report : server.reports()) {
                if (event.equals(report.get("event"))) {
                    found[0] = report;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void zoneAndRoleReachTheCollectHost() throws Exception {
        init();
        // The arguments are read back below as the report fields uid, username, role and zone_id,
        // in that order.
        BSGameSdkCenter.notifyZone("10001", "ann", "mage", "zone-7");
        BSGameSdkCenter.createRole("10002", "bob");
        Map<String, String> zone = report("notifyZone");
        assertEquals("10001", zone.get("uid"));
        assertEquals("ann", zone.get("username"));
        assertEquals("mage", zone.get("role"));
        assertEquals("zone-7", zone.get("zone_id"));
        Map<String, String> role = report("createRole");
        assertEquals("10002", role.get("uid"));
        assertEquals("bob", role.get("username"));
    }

    /**
     * Registers a listener, opens the ExitActivity that exit() started from the game, clicks the
     * given button and waits for onSuccess. The failure callbacks are empty, so a failed exit
     * shows up only as waitFor timing out.
     */
    private Bundle[] exitScreen(int buttonId) throws Exception {
        Bundle[] answer = new Bundle[1];
        ValreLia.getInstance().exit(new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                answer[0] = bundle;
            }

            @Override
            public void onFailed(ValreLiaError error) {
            }

            @Override
            public void onError(ValreLiaError error) {
            }
        });
        // screen() takes the game's next started intent, so exit() must already have started the
        // activity by this point.
        ExitActivity screen = screen(ExitActivity.class);
        screen.findViewById(buttonId).performClick();
        waitFor(() -> answer[0] != null);
        // The click must also close the dialog, not just report a result.
        assertTrue(screen.isFinishing());
        return answer;
    }

    @Test
    public void exitConfirmExitsAndCancelDoesNot() throws Exception {
        init();
        // Each call consumes its own started intent. Confirm is expected to give result 1 and
        // cancel to give 0.
        assertEquals(1, exitScreen(ResourceIds.ViewIds.exitConfirm)[0].getInt("result"));
        assertEquals(0, exitScreen(ResourceIds.ViewIds.exitCancel)[0].getInt("result"));
    }

    @Test
    public void errorMessages() throws Exception {
        init();
        assertEquals(game.getString(ResourceIds.StringIds.errorUsernameExists),
                ValreLiaExceptionCode.getErrorMessage(ValreLiaExceptionCode.E_USERNAME_EXISTS));
        // For an unknown code the message is the prefix string, then the code, then the
        // exception's message: prefix + "123456" + "boom".
        assertEquals(game.getString(ResourceIds.StringIds.errorCodePrefix) + "123456boom",
                ValreLiaExceptionCode.getErrorMessage(new ValreLiaExceptionCode(123456, "boom")));
        // This has to come after the line above, because the only source of "boom" for code 123456
        // is the exception built there.
        assertEquals("boom", ValreLiaExceptionCode.getErrorMessage(123456));
    }

    @Test
    public void aSavedConfigReloadsWithItsHostsFirst() throws Exception {
        // No init() is needed here: ConfigManager is used directly, and passing the game context
        // lets the applied config be read back by a fresh instance.
        new ConfigManager(0).applyConfig(new JSONObject().put("config_login_http", "http://a.test,http://b.test")
                .put("config_login_android_https", 0), game, 0);
        ConfigManager reloaded = new ConfigManager(0);
        reloaded.loadLocalConfig(game, 0);
        assertEquals("http://a.test", reloaded.getHost(0, "login"));
        assertEquals("http://b.test", reloaded.getHost(1, "login"));

        // Hosts [a, b] become [b, a]: index 0 is now b, and a has moved to the end.
        reloaded.demoteHosts(1, "login");
        assertEquals("http://b.test", reloaded.getHost(0, "login"));
        assertEquals("http://a.test", reloaded.getLoginHosts().getLast());
        // Promoting a puts it back at index 0, so the list is [a, b] again.
        reloaded.promoteHost("http://a.test", "login");
        assertEquals("http://a.test", reloaded.getHost(0, "login"));
        // The saved config had no config_realname key, so the reloaded one is expected to be off.
        assertFalse(reloaded.isRealNameEnabled());

        ConfigManager config = new ConfigManager(0);
        config.applyConfig(new JSONObject().put("config_realname", 1), null, 0);
        assertTrue(config.isRealNameEnabled());
        config.applyConfig(new JSONObject().put("config_pay_http", "http://p.test,http://q.test")
                .put("config_pay_android_https", 0), null, 1);
        // The pay list goes through the same demote and promote steps as the login list: [p, q],
        // then [q, p], then [p, q].
        config.demoteHosts(1, "pay");
        assertEquals("http://q.test", config.getHost(0, "pay"));
        config.promoteHost("http://p.test", "pay");
        assertEquals("http://p.test", config.getHost(0, "pay"));
        // The promoted pay host must not leak into the default host list.
        assertFalse(config.getDefaultHosts().contains("http://p.test"));
    }

    @Test
    public void theDebugToastShowsOnlyWithDebug() throws Exception {
        // With debug false, showToast must show nothing, even after idle() runs every posted
        // main-thread task.
        BSGameSdkCenter.init(false, "merchant-1", "app-1", "server-1", APP_KEY);
        BSGameSdkCenter.showToast("quiet");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // Re-initialising with debug true lets the same call show its text.
        init();
        BSGameSdkCenter.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChannelIs24() {
        // No init() runs first, so the channel is expected to be "24" whatever the setup.
        assertEquals("24", BSGameSdkCenter.channel());
    }
}
