/*
 * Reads the Firebase first-touch timestamp through FirebaseUtil, looking for a context first in
 * UnityAppContext and then in the Unity player's current activity.
 */
package com.game.util.firebase.referrer;

import android.app.Activity;
import android.content.Context;

import com.dorrinex.analysis.appusage.UnityAppContext;
import com.dorrinex.bi.FirebaseUtil;
import com.unity3d.player.UnityPlayer;

public class FirebaseUserRecognizer
{
    private static Context getContext()
    {
        Context context = UnityAppContext.getAppContext();
        if (context != null) {
            return context;
        }
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            return activity.getApplicationContext();
        }

        return null;
    }

    public static long listenUserFirstTouchTimestamp()
    {
        Context context = getContext();
        if (context == null)
        {
            // Zero is returned when neither context source is available yet.
            return 0;
        }

        return FirebaseUtil.getFirebaseUserFirstTouchTimestamp(context);
    }
}
