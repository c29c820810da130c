package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer, which is the host and is not rebuilt here: only the
 * member the plugin reads. The game sets it to its running activity.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
