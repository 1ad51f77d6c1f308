/*
 * Payload of ConfigResponse: an app ID, the list of controllers and an optional global config.
 */
package com.unity3d.ads.plugins.debugger.data;

import java.util.ArrayList;

public class ResponseData {
    private String app_id = "";

    private ArrayList<ControllerData> controller = new ArrayList<>();

    /**
     * Has no initializer and no setter, so it stays null unless Gson fills it from the JSON.
     */
    private GlobalConfigData config_global;

    public String getApp_id() {
        return app_id;
    }

    public GlobalConfigData getConfig_global() {
        return config_global;
    }

    public ArrayList<ControllerData> getController() {
        return controller;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setController(ArrayList<ControllerData> controller) {
        this.controller = controller;
    }
}
