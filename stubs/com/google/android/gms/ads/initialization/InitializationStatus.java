// Stand-in for Google Mobile Ads' initialization status (an ad service, not rebuilt here): only
// handed to the listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
