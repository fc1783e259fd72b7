// Stand-in for the Unity engine's UnityPlayer, with only what the plugin uses: the game's current
// activity, and UnitySendMessage, which logs each message that would reach a game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
