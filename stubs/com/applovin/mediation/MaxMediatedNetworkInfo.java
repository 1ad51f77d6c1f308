// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): a mediated
// network with the versions of its SDK and adapter.
package com.applovin.mediation;

public interface MaxMediatedNetworkInfo {
    String getName();

    String getSdkVersion();

    String getAdapterVersion();
}
