// Stand-in for the AppLovin MAX mediation adapter API (an ad service, not rebuilt here): the error
// an adapter gives MAX for a failed load or show. The codes are this stand-in's own.
package com.applovin.mediation.adapter;

import com.applovin.impl.mediation.MaxErrorImpl;

public class MaxAdapterError extends MaxErrorImpl {
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5201, "Invalid configuration");
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-5202, "Adapter not initialized");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5203, "Internal error");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5204, "Ad not ready");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No fill");

    public MaxAdapterError(int code, String message) {
        super(code, message);
    }
}
