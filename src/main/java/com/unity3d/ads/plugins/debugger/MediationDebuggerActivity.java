/*
 * Shows a debugger screen whose log switch follows the cached mediation config and whose rows
 * start log output, open the MAX debugger or switch between two fragments. onCreate registers
 * itself as the singleton's config listener before calling refreshConfig, so a freshly loaded
 * config updates the switch. If the load yields no config, the screen closes. onDestroy removes
 * the listener. Each touch and the launch intent are also passed to SafeDK brand-safety detection.
 */
package com.unity3d.ads.plugins.debugger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

public class MediationDebuggerActivity extends AppCompatActivity {

    private Switch switchLog;

    public static final String TAG = "MediationDebugger -> ";

    // Starts the activity through the SafeDK brand-safety click detection
    public static void startActivityWithBrandSafety(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped without starting anything, after the log line is written.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.unity3d.ads");
        activity.startActivity(intent);
    }

    private void setLogState() {
        // Leaves the switch as it is when no config is loaded yet or the view is missing.
        if (MediationDebugger.getInstance().getConfig() != null && switchLog != null) {
            switchLog.setChecked(MediationDebugger.getInstance().getConfig().isLog_on());
        }
    }

    private void showFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both fragments share one container and are found by tags equal to their class names, so
        // the tag passed to add must match these strings.
        MediationVersionFragment versionFragment = (MediationVersionFragment) fragmentManager.findFragmentByTag("MediationVersionFragment");
        AdJsonFragment adFragment = (AdJsonFragment) fragmentManager.findFragmentByTag("AdJsonFragment");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (tag.equals("MediationVersionFragment")) {
            if (adFragment != null) {
                fragmentTransaction.hide(adFragment);
            }
            // The first request adds the fragment and later ones only show it, so each fragment
            // keeps its state while hidden.
            if (versionFragment == null) {
                versionFragment = new MediationVersionFragment();
                fragmentTransaction.add(R.id.fl_frag_container, versionFragment, tag);
            } else {
                fragmentTransaction.show(versionFragment);
            }
        } else if (tag.equals("AdJsonFragment")) {
            if (versionFragment != null) {
                fragmentTransaction.hide(versionFragment);
            }
            if (adFragment == null) {
                adFragment = new AdJsonFragment();
                fragmentTransaction.add(R.id.fl_frag_container, adFragment, tag);
            } else {
                fragmentTransaction.show(adFragment);
            }
        }
        // An unknown tag adds nothing, and the empty transaction is still committed.
        fragmentTransaction.commit();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mediation_debugger_layout);

        Log.d(TAG, "<------packageName------>");
        Log.d(TAG, getApplication().getPackageName());
        Log.d(TAG, "<------packageName------>");

        switchLog = findViewById(R.id.switch_log);
        // Covers an already cached config, since refreshConfig will not call the listener again in
        // that case.
        setLogState();

        // The callback is posted to the UI thread because it changes views and may call finish; a
        // null config here means loading failed, so the screen closes.
        MediationDebugger.getInstance().setListener(() -> runOnUiThread(() -> {
            setLogState();
            if (MediationDebugger.getInstance().getConfig() == null) {
                Toast.makeText(getBaseContext(), "读取信息失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }));


        MediationDebugger.getInstance().refreshConfig();

        findViewById(R.id.rl_force_show_log).setOnClickListener(v -> {
            MediationDebugger.getInstance().showLog();
            // The switch is checked even when no config is loaded, since showLog has just turned
            // logging on.
            switchLog.setChecked(true);
        });

        findViewById(R.id.rl_show_max_debugger).setOnClickListener(v -> MediationDebugger.getInstance().showMaxMediationDebugger());
        findViewById(R.id.rl_show_mediation_ver).setOnClickListener(v -> showFragment("MediationVersionFragment"));

        findViewById(R.id.rl_show_ad_json).setOnClickListener(v -> showFragment("AdJsonFragment"));
    }

    @Override
    protected void onDestroy() {
        // Clears the singleton's reference to this destroyed activity so a late config result does
        // not reach it.
        MediationDebugger.getInstance().setListener(null);
        super.onDestroy();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MediationDebuggerActivity.class);
        startActivityWithBrandSafety(activity, intent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported before normal dispatch; the return value is the framework's own.
        DetectTouchUtils.activityOnTouch("com.unity3d.ads", ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MediationVersionFragment versionFragment = (MediationVersionFragment) fragmentManager.findFragmentByTag("MediationVersionFragment");
        AdJsonFragment adFragment = (AdJsonFragment) fragmentManager.findFragmentByTag("AdJsonFragment");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The ad fragment handles back first; the event is consumed even when it declines, and it
        // is hidden only when its onBackPressed returns true.
        if (adFragment != null && adFragment.isVisible()) {
            if (adFragment.onBackPressed()) {
                fragmentTransaction.hide(adFragment);
                fragmentTransaction.commit();
            }
            return;
        }
        if (versionFragment != null && versionFragment.isVisible()) {
            fragmentTransaction.hide(versionFragment);
            fragmentTransaction.commit();
            return;
        }
        // With no visible fragment, default back handling runs and closes the screen.
        super.onBackPressed();
    }
}
