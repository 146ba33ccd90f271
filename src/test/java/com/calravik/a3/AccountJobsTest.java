/*
 * Exercises the account calls of BSGameSdkCenter against a local test server under Robolectric,
 * reading each outcome from the message the SDK sends to UnityPlayer with callback(name). Each
 * test starts with init(). It then goes through register, login, checkLogin, getUserInfo and
 * logout, either on the SDK's screens or through the register and login helpers. It checks codes,
 * localized error texts from ResourceIds, the demouser preferences and the effect of revoked
 * tokens. Order matters within a test, because login state carries from one call to the next.
 */
package com.calravik.a3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valrelia.android.activity.LoginActivity;
import com.valrelia.android.activity.RegisterActivity;
import com.valrelia.android.activity.ValreLiaAgreementActivity;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Init, register, login, check login, user info, account invalid, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends SdkTestBase {

    @Test
    public void initOnTheMainThreadAndFromABackgroundThread() throws Exception {
        // Init must report code 10010 when it is called on the test's own thread.
        init();
        assertEquals(10010, callback("Init").getInt("code"));

        // A second init from a separate thread must report 10010 as well; join makes sure that
        // call has returned before its callback is read.
        Thread script = new Thread(this::init);
        script.start();
        script.join();
        assertEquals(10010, callback("Init").getInt("code"));
    }

    @Test
    public void initWithoutAnAppIdFails() throws Exception {
        // An empty appId, the third argument, makes init report 10012 instead of 10010.
        BSGameSdkCenter.init(false, "merchant-1", "", "server-1", APP_KEY);
        assertEquals(10012, callback("Init").getInt("code"));
    }

    @Test
    public void registerOnTheScreenThenTheSameNameAgain() throws Exception {
        init();
        String name = newName();
        BSGameSdkCenter.register();
        // register() opens RegisterActivity, and the test fills it as a user would, entering the
        // captcha first.
        RegisterActivity screen = screen(RegisterActivity.class);
        typeCaptcha(screen, null);
        // The agreement link must start ValreLiaAgreementActivity.
        screen.findViewById(ResourceIds.ViewIds.registerAgreement).performClick();
        assertEquals(ValreLiaAgreementActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        fill(screen, ResourceIds.ViewIds.registerUsername, name, ResourceIds.ViewIds.registerPassword, "secret1",
                ResourceIds.ViewIds.registerSubmit);
        JSONObject registered = callback("Register");
        assertEquals(10010, registered.getInt("code"));
        // The Register callback's data is a JSON string whose uname is the registered name.
        assertEquals(name, new JSONObject(registered.getString("data")).getString("uname"));

        // Registering the same name again, with another password, must fail with E_USERNAME_EXISTS
        // and the localized errorUsernameExists text as data.
        JSONObject taken = register(name, "other");
        assertEquals(ValreLiaExceptionCode.E_USERNAME_EXISTS, taken.getInt("code"));
        assertEquals(game.getString(ResourceIds.StringIds.errorUsernameExists), taken.getString("data"));
    }

    @Test
    public void aWrongCaptchaIsRefusedAndMakesNoAccount() throws Exception {
        init();
        String name = newName();
        JSONObject wrong = register(name, "secret1", "12345");
        assertEquals(ValreLiaExceptionCode.E_CAPTCHA_IS_NOT_MATCH, wrong.getInt("code"));
        assertEquals(game.getString(ResourceIds.StringIds.errorCaptchaNotMatch), wrong.getString("data"));
        // The same name still registers after the refused attempt, which shows that a wrong
        // captcha creates no account.
        assertEquals(10010, register(name, "secret1").getInt("code"));
    }

    @Test
    public void anEmptyFieldIsRefusedOnTheScreenAndBackEndsTheCall() throws Exception {
        init();
        // Reads the Init callback first, so that the later check that UnityPlayer has no messages
        // concerns the login alone.
        callback("Init");
        BSGameSdkCenter.login();
        LoginActivity screen = screen(LoginActivity.class);
        fill(screen, ResourceIds.ViewIds.loginUsername, "someone", ResourceIds.ViewIds.loginPassword, "",
                ResourceIds.ViewIds.loginSubmit);
        // Runs the main looper's pending tasks, so that anything posted by the submit, such as the
        // toast, has happened before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(ResourceIds.StringIds.emptyField), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());

        // Back on the login screen ends the pending login with E_FAIL and finishes the screen.
        screen.onBackPressed();
        assertEquals(ValreLiaExceptionCode.E_FAIL, callback("Login").getInt("code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginCheckLogoutAndAWrongPassword() throws Exception {
        init();
        String name = newName();
        register(name, "secret1");
        // A fresh registration does not log the user in, so IsLogin reports false.
        BSGameSdkCenter.checkLogin();
        assertFalse(callback("IsLogin").getBoolean("data"));

        JSONObject wrong = login(name, "nope");
        assertEquals(ValreLiaExceptionCode.E_PASSWORD_ERROR, wrong.getInt("code"));
        assertEquals(game.getString(ResourceIds.StringIds.errorPassword), wrong.getString("data"));

        JSONObject ok = login(name, "secret1");
        assertEquals(10010, ok.getInt("code"));
        JSONObject user = new JSONObject(ok.getString("data"));
        assertEquals(name, user.getString("username"));
        assertFalse(user.getString("access_token").isEmpty());
        assertFalse(user.getString("refresh_token").isEmpty());
        // A successful login saves uid and username in the demouser preferences, and logout clears
        // the uid.
        SharedPreferences demo = game.getSharedPreferences("demouser", Context.MODE_PRIVATE);
        assertEquals(user.getString("uid"), demo.getString("uid", null));
        assertEquals(name, demo.getString("username", null));
        BSGameSdkCenter.checkLogin();
        assertTrue(callback("IsLogin").getBoolean("data"));

        BSGameSdkCenter.logout();
        assertEquals(10010, callback("Logout").getInt("code"));
        assertNull(demo.getString("uid", null));
        BSGameSdkCenter.checkLogin();
        assertFalse(callback("IsLogin").getBoolean("data"));
    }

    @Test
    public void userInfoComesFromTheServerAndARevokedTokenInvalidatesTheAccount() throws Exception {
        init();
        // Before any login, getUserInfo fails with E_ACCOUNT_IS_NOT_LOGIN.
        BSGameSdkCenter.getUserInfo();
        assertEquals(ValreLiaExceptionCode.E_ACCOUNT_IS_NOT_LOGIN, callback("GetUserInfo").getInt("code"));

        String name = newName();
        register(name, "secret1");
        JSONObject user = new JSONObject(login(name, "secret1").getString("data"));
        BSGameSdkCenter.getUserInfo();
        JSONObject info = callback("GetUserInfo");
        assertEquals(10010, info.getInt("code"));
        JSONObject fetched = new JSONObject(info.getString("data"));
        assertEquals(user.getString("uid"), fetched.getString("uid"));
        assertEquals(user.getString("refresh_token"), fetched.getString("refresh_token"));

        // Once the server revokes the tokens, getUserInfo fails with E_ACCESS_KEY_INVALID, the SDK
        // also sends AccountInvalid with 10010, and the user counts as logged out.
        server.revokeTokens();
        BSGameSdkCenter.getUserInfo();
        assertEquals(ValreLiaExceptionCode.E_ACCESS_KEY_INVALID, callback("GetUserInfo").getInt("code"));
        assertEquals(10010, callback("AccountInvalid").getInt("code"));
        BSGameSdkCenter.checkLogin();
        assertFalse(callback("IsLogin").getBoolean("data"));
    }

    @Test
    public void aDeadLoginHostIsPassedOverForTheNext() throws Exception {
        int deadPort;
        // Opening a socket on port 0 lets the system pick a free port, which is closed again at
        // once, so nothing listens there when the SDK tries it.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // The config lists the dead host before the test server, and register and login must still
        // succeed by moving on to the next host.
        writeConfig(game, "http://127.0.0.1:" + deadPort + "," + server.url());
        init();
        String name = newName();
        assertEquals(10010, register(name, "secret1").getInt("code"));
        assertEquals(10010, login(name, "secret1").getInt("code"));
    }
}
