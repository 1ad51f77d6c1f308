/*
 * Persists a three-state flag for whether the user is in the EEA in a private SharedPreferences
 * file, so it survives restarts. Writers pass one of the three constants, and reads return the
 * unset value when nothing has been stored.
 */
package com.unity3d.ads.plugins.privacy;

import android.content.Context;
import android.content.SharedPreferences;

class EEAUserPreferences {
  static final int IS_EEA_USER_VALUE_UNSET = 0;

  static final int IS_EEA_USER_VALUE_TRUE = 1;

  static final int IS_EEA_USER_VALUE_FALSE = 2;

  private static final String SP_NAME = "_ads_lib_eea_user_preference";

  private static final String IS_EEA_USER = "_is_eea_user";

  private EEAUserPreferences() {

  }


  static void setIsEEAUser(Context context, int value) {

    context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        .edit()
        .putInt(IS_EEA_USER, value)
        .apply();
  }


  static int getIsEEAUser(Context context) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    return sharedPreferences.getInt(IS_EEA_USER, IS_EEA_USER_VALUE_UNSET);
  }
}
