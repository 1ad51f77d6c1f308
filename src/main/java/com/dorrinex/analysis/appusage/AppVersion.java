package com.dorrinex.analysis.appusage;

import android.content.Context;
import android.content.pm.PackageManager;

final class AppVersion {
    private AppVersion() {
    }

    /**
     * Records the installed version code. True only on the first open ever, when no version code
     * was stored before; an update is recorded but is no first open.
     */
    static boolean recordFirstOpen(Context context) {
        int last = PreferenceDataStore.getLastInstallVersionCode();
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            current = 0;
        }
        if (last != current) {
            PreferenceDataStore.saveInstallVersionCode(current);
        }
        return last == -1;
    }
}
