/* Stand-in for Unity's player (the game engine, not rebuilt here): only the activity the game runs in. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
