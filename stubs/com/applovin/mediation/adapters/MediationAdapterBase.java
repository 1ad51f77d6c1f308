// Stand-in for the AppLovin MAX mediation adapter API (an ad service, not rebuilt here): the base
// of the network adapters MAX hosts, made by MAX with its SDK. It logs with the adapter's name
// (tag AppLovinSdk) and gives the reward set for rewarded ads, the same as the stand-in's own
// rewarded ads grant. MAX rewards only a user the network rewarded.
package com.applovin.mediation.adapters;

import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    public MediationAdapterBase(AppLovinSdk sdk) {
    }

    protected void log(String message) {
        Log.i("AppLovinSdk", "[" + getClass().getSimpleName() + "] " + message);
    }

    protected void log(String message, Throwable throwable) {
        Log.e("AppLovinSdk", "[" + getClass().getSimpleName() + "] " + message, throwable);
    }

    protected MaxReward getReward() {
        return new MaxReward() {
            @Override
            public String getLabel() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String toString() {
                return "MaxReward{reward, 1}";
            }
        };
    }

    protected boolean shouldAlwaysRewardUser() {
        return false;
    }
}
