package com.sdk.utils.internal;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * An empty screen shown over the lock screen that asks the user to unlock, so the landing pages
 * queued while locked open (Commons sends them on ACTION_USER_PRESENT). It closes once unlocked.
 */
public class PicksTransparentActivity extends Activity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PicksTransparentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (hasFocus && (km == null || !km.isKeyguardLocked())) {
            finish();
        }
    }
}
