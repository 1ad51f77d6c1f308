/*
 * Describes one controller in the payload: an app placement ID, concurrency and timeout settings,
 * and its list of AdData entries.
 */
package com.unity3d.ads.plugins.debugger.data;

import java.util.ArrayList;

public class ControllerData {
    private String app_placement_id = "";
    /**
     * The defaults 1024 and 5000 apply when the JSON omits these keys; because these fields are
     * Integer, a JSON null makes them null.
     */
    private Integer concurrent = 1024;
    private Integer timeout = 5000;

    private ArrayList<AdData> ad = new ArrayList<>();

    public ArrayList<AdData> getAd() {
        return ad;
    }

    public String getApp_placement_id() {
        return app_placement_id;
    }

    public Integer getConcurrent() {
        return concurrent;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setAd(ArrayList<AdData> ad) {
        this.ad = ad;
    }

    public void setApp_placement_id(String app_placement_id) {
        this.app_placement_id = app_placement_id;
    }

    public void setConcurrent(Integer concurrent) {
        this.concurrent = concurrent;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
