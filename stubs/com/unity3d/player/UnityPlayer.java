// Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt here): the current
// activity and the message call into the game's C# side, which only logs what it is sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
