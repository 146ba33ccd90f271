/*
 * Drives the SDK end to end inside Robolectric, calling BSGameSdkCenter the way game scripts
 * would. It launches MainActivity and follows the activity that MainActivity starts into
 * UnityActivity. It then calls init, register, login, user info, the zone and role reports, pay,
 * logout and a last login check. After each call that answers the game, callback is handed that
 * call's name. The uid read from the login answer is passed to the reports and the payment.
 */
package com.calravik.a3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valrelia.android.activity.ForeignPayActivity;
import com.valrelia.android.core.LoginState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: the client under Robolectric, with the game scripts' part played as they would call
 * BSGameSdkCenter. Every message that the Unity stand-in receives is printed as "[Unity] ...".
 * Run: mvn test -Dtest=GameScriptExample -Dusername=NAME -Dpassword=PASS [-DloginPassword=OTHER]
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptExample extends SdkTestBase {

    @Test
    public void play() throws Exception {
        // Defaults apply when the -D properties are absent, so the run needs no arguments.
        String username = System.getProperty("username", "player1");
        String password = System.getProperty("password", "secret1");
        System.out.println("[example] SDK server stand-in at " + server.url());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The game activity is built from the intent the launcher actually started, so it receives
        // whatever extras MainActivity put in it.
        game = Robolectric.buildActivity(UnityActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();

        BSGameSdkCenter.init(true, "merchant-1", "app-1", "server-1", APP_KEY);
        callback("Init");
        register(username, password);
        // When loginPassword is set it can differ from the registered password; otherwise the same
        // password is used.
        JSONObject login = login(username, System.getProperty("loginPassword", password));
        // Only an answer with code 10010 is read for a data string holding the uid. Any other code
        // leaves uid as "0", so the later calls still run.
        String uid = login.getInt("code") == 10010 ? new JSONObject(login.getString("data")).getString("uid") : "0";
        BSGameSdkCenter.checkLogin();
        callback("IsLogin");
        BSGameSdkCenter.getUserInfo();
        callback("GetUserInfo");
        BSGameSdkCenter.notifyZone(uid, username, "role-1", "zone-1");
        BSGameSdkCenter.createRole(uid, username);
        BSGameSdkCenter.pay(uid, username, "role-1", "server-1", 6, 60, "cp-order-1", "coins", "a bag of coins", "{}");
        screen(ForeignPayActivity.class);
        // When no login is stored, the latest AlertDialog is confirmed with its positive button
        // before the Pay answer is awaited.
        if (!LoginState.checkIsLogined(game)) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        callback("Pay");
        BSGameSdkCenter.logout();
        callback("Logout");
        // Checking again after logout lets the last IsLogin answer show the state that logout left
        // behind.
        BSGameSdkCenter.checkLogin();
        callback("IsLogin");
    }
}
