// Stand-in for the Unity engine's player activity (the engine is a host, not rebuilt here).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's player activity: a plain Activity that makes itself
 * UnityPlayer.currentActivity. The engine's view and scenes are not rebuilt here.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
