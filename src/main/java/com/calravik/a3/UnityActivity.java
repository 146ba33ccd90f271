package com.calravik.a3;

import com.unity3d.player.UnityPlayerActivity;

/** The game's activity: Unity's player activity, which runs the game's scenes and scripts. */
public class UnityActivity extends UnityPlayerActivity {
}
