/*
 * Checks the launcher MainActivity's permission handling under Robolectric. With INTERNET,
 * ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE all granted, it starts UnityActivity and finishes
 * itself. With the Wi-Fi permission denied, it shows an AlertDialog whose positive button asks
 * again and whose negative button or Back finishes the launcher without starting the game.
 */
package com.calravik.a3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Order matters: deniedOne grants the first two and expects the launcher to ask for the third
     * only.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE };

    @Test
    public void allPermissionsGrantedStartsTheGameAndClosesTheLauncher() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UnityActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Starting UnityActivity from the launcher's intent must make it
        // UnityPlayer.currentActivity.
        UnityActivity game = Robolectric.buildActivity(UnityActivity.class, started).setup().get();
        assertEquals(game, UnityPlayer.currentActivity);
    }

    /**
     * Grants all but the Wi-Fi permission and checks that the launcher asks for it. It then drops
     * the permission screen's intent, so that later checks see only the launcher's own starts, and
     * answers the request with -1, PackageManager.PERMISSION_DENIED.
     */
    private MainActivity deniedOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1]);
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_WIFI_STATE, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(launcher).getNextStartedActivity(); // the system's permission screen
        launcher.onRequestPermissionsResult(0, new String[] { Manifest.permission.ACCESS_WIFI_STATE }, new int[] { -1 });
        return launcher;
    }

    @Test
    public void aDeniedPermissionShowsTheDialogWhosePositiveButtonAsksAgain() {
        MainActivity launcher = deniedOne();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // While the dialog is up, the launcher neither starts the game nor finishes.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(!launcher.isFinishing());

        // asked again: now that the user allows it, the game starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[2]);
        // The permission is granted before the click, so the new check finds it and the game
        // starts once the main looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnityActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNegativeButtonOrBackClosesTheLauncher() {
        MainActivity launcher = deniedOne();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());

        MainActivity again = deniedOne();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Back on the dialog must finish the launcher without starting anything.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
