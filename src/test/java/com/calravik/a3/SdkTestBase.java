/*
 * Gives every SDK test the same game side: one HTTP server per JVM, a fresh game activity, cleared
 * Unity messages, and config files that point the login, pay and collect hosts at that server.
 * Helpers play a person's part in order. An SDK call opens a screen, screen() builds it from the
 * game's next started intent, fill() and typeCaptcha() type into it, and callback() waits for the
 * matching Unity message. All waiting goes through waitFor, which pumps the main looper and gives
 * background threads time to run.
 */
package com.calravik.a3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;
import com.valrelia.android.activity.LoginActivity;
import com.valrelia.android.activity.RegisterActivity;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.SdkServerStandIn;

/** The game's side of the tests: the SDK server stand-in, the game's activity and its callbacks. */
public abstract class SdkTestBase {
    /**
     * The same key is given to the server's constructor and to init(). The server checks each
     * request's sign against its own key, so the two must match.
     */
    static final String APP_KEY = "app-key-for-tests";
    /**
     * The field is static, so accounts, tokens and reports on the server last across tests in the
     * JVM.
     */
    static SdkServerStandIn server;
    /**
     * The counter is shared by all tests so that generated names stay distinct.
     */
    private static final AtomicInteger names = new AtomicInteger();
    Activity game;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = new SdkServerStandIn(APP_KEY);
        }
        // Switches the server back on in case an earlier test turned it off, since the server is
        // shared.
        server.setAvailable(true);
        // The message list is static, so it is cleared to keep callback() from finding a callback
        // left over from an earlier test.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(UnityActivity.class).setup().get();
        // This runs after the activity exists because the files are written through its Context.
        writeConfig(game, server.url());
    }

    /**
     * loginHosts is a parameter, so a test can list other login hosts, comma-separated as in the
     * config test. Pay and collect always use the server's address, and the https flags are 0.
     */
    static void writeConfig(Context context, String loginHosts) throws Exception {
        write(context, "bsgamesdk-config.ini", new JSONObject().put("config_login_http", loginHosts)
                .put("config_login_android_https", 0).put("config_gameinfoc", server.url()).toString());
        write(context, "bsgamesdk-pay-config.ini", new JSONObject().put("config_pay_http", server.url())
                .put("config_pay_android_https", 0).toString());
    }

    private static void write(Context context, String name, String text) throws Exception {
        // MODE_PRIVATE replaces any earlier content, and try-with-resources closes the stream.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static String newName() {
        // The last five digits of nanoTime plus the counter give names like "player4213x3". The
        // counter keeps them unique within the JVM, which avoids a username clash on the shared
        // server.
        return "player" + System.nanoTime() % 100000 + "x" + names.incrementAndGet();
    }

    void init() {
        // Debug is true here, which is what lets the toast test see its text after calling init().
        BSGameSdkCenter.init(true, "merchant-1", "app-1", "server-1", APP_KEY);
    }

    /** Runs the main looper, and lets the clock and the background threads go on, until done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 20 seconds in nanoseconds. The condition is checked before any idling,
        // so a condition that is already true returns at once.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!done.call()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            // Each round advances the main looper's clock by 50 ms and runs the tasks that fall
            // due, then sleeps 10 ms so HTTP threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The next callback of method that the game gets: {method, code, data}. */
    static JSONObject callback(String method) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            // A synchronized list must be locked by hand while iterating it.
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    // m[2] is the message argument, a JSON text with method, code and data.
                    JSONObject json = new JSONObject(m[2]);
                    if (json.getString("method").equals(method)) {
                        found[0] = json;
                        // The match is removed so the next call for the same method gets the next
                        // callback. Returning straight after the removal avoids a
                        // ConcurrentModificationException from the loop.
                        UnityPlayer.messages.remove(m);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** The screen that the game opened last. */
    <T extends Activity> T screen(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Building the activity with the started intent gives the screen the extras that the SDK
        // put there.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void fill(Activity screen, int usernameId, String username, int passwordId, String password, int submitId) {
        ((EditText) screen.findViewById(usernameId)).setText(username);
        ((EditText) screen.findViewById(passwordId)).setText(password);
        screen.findViewById(submitId).performClick();
    }

    /** Waits for the captcha image on the register screen and types answer, or when null the digits it shows. */
    static void typeCaptcha(RegisterActivity screen, String answer) throws Exception {
        // The captcha image loads in the background. Waiting until it is drawn also ensures the
        // server has drawn its digits before lastCaptcha() is read.
        waitFor(() -> ((ImageView) screen.findViewById(ResourceIds.ViewIds.registerCaptcha)).getDrawable() != null);
        ((EditText) screen.findViewById(ResourceIds.ViewIds.registerCaptchaInput)).setText(answer != null ? answer : server.lastCaptcha());
    }

    JSONObject register(String username, String password) throws Exception {
        return register(username, password, null);
    }

    /**
     * Passing a non-null captcha lets a test type a wrong answer on purpose.
     */
    JSONObject register(String username, String password, String captcha) throws Exception {
        BSGameSdkCenter.register();
        RegisterActivity screen = screen(RegisterActivity.class);
        // The captcha has to be typed before the submit click inside fill(), or the request is
        // sent without it.
        typeCaptcha(screen, captcha);
        fill(screen, ResourceIds.ViewIds.registerUsername, username, ResourceIds.ViewIds.registerPassword, password,
                ResourceIds.ViewIds.registerSubmit);
        return callback("Register");
    }

    JSONObject login(String username, String password) throws Exception {
        BSGameSdkCenter.login();
        LoginActivity screen = screen(LoginActivity.class);
        fill(screen, ResourceIds.ViewIds.loginUsername, username, ResourceIds.ViewIds.loginPassword, password,
                ResourceIds.ViewIds.loginSubmit);
        return callback("Login");
    }

    /** A new account, logged in; its uid. */
    String loggedIn() throws Exception {
        String name = newName();
        register(name, "secret1");
        // The callback's "data" field is itself a JSON string, so it is parsed a second time to
        // read the uid.
        return new JSONObject(login(name, "secret1").getString("data")).getString("uid");
    }
}
