// Stand-in for part of the AppLovin MAX mediation API (an ad service, not rebuilt here): the
// networks tried for one load.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {
    List<MaxNetworkResponseInfo> getNetworkResponses();
}
