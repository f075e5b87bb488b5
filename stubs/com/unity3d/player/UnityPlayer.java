// Stand-in for the Unity engine's player, which no registry serves and which is not rebuilt here.
// It holds the current activity and logs each message sent to the game, so a run shows them all.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
