// Stand-in for the AppLovin MAX mediation adapter API (an ad service, not rebuilt here): what MAX
// hands an adapter's initialize. The adapters here only pass it along, so it holds nothing.
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterInitializationParameters {
}
