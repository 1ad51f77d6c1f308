// Stand-in for part of the Amazon Publisher Services (APS) SDK (an ad service, not rebuilt here): the
// MRAID policies.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
