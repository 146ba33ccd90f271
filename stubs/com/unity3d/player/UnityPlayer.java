// Stand-in for the Unity engine's UnityPlayer (the engine is a host, not rebuilt here).
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine itself is a host that is not rebuilt
 * here). It keeps the current activity and records and prints every message sent to the game's
 * scripts, so that a run can read what the game was told.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, in order: {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] { gameObject, method, message });
        System.out.println("[Unity] " + gameObject + "." + method + " " + message);
    }
}
