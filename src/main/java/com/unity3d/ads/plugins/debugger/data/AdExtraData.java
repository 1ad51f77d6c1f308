/*
 * Mutable set of per-ad metrics and flags (eCPM values, load times, and monitor, bidding and show
 * success) that is read and written through plain getters and setters and serialized by Gson as
 * part of AdData.
 */
package com.unity3d.ads.plugins.debugger.data;

public class AdExtraData {
    private float ecpm = 0f;
    /**
     * The Boolean flags are boxed, so unlike the float fields they can hold null, for example
     * after a setter call with null or a JSON null for the key; callers that unbox them must allow
     * for that.
     */
    private Boolean monitorSuccess = false;
    /**
     * Load times default to 1, not 0, while both eCPM fields default to 0.
     */
    private float loadTime = 1;

    private float returnECpm = 0;

    private Boolean showSuccess = false;

    private Boolean biddingMonitorSuccess = false;

    private float biddingLoadTime = 1;

    public float getBiddingLoadTime() {
        return biddingLoadTime;
    }

    public Boolean getBiddingMonitorSuccess() {
        return biddingMonitorSuccess;
    }

    public float getEcpm() {
        return ecpm;
    }

    public float getLoadTime() {
        return loadTime;
    }

    public Boolean getMonitorSuccess() {
        return monitorSuccess;
    }

    public float getReturnECpm() {
        return returnECpm;
    }

    public Boolean getShowSuccess() {
        return showSuccess;
    }

    public void setBiddingLoadTime(float biddingLoadTime) {
        this.biddingLoadTime = biddingLoadTime;
    }

    public void setBiddingMonitorSuccess(Boolean biddingMonitorSuccess) {
        this.biddingMonitorSuccess = biddingMonitorSuccess;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    public void setLoadTime(float loadTime) {
        this.loadTime = loadTime;
    }

    public void setMonitorSuccess(Boolean monitorSuccess) {
        this.monitorSuccess = monitorSuccess;
    }

    public void setReturnECpm(float returnECpm) {
        this.returnECpm = returnECpm;
    }

    public void setShowSuccess(Boolean showSuccess) {
        this.showSuccess = showSuccess;
    }
}
