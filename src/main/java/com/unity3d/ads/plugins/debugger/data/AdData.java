/*
 * Holds one ad entry of a controller in the config JSON: placement IDs, a platform ID and per-ad
 * extra data, which Gson maps by field name.
 */
package com.unity3d.ads.plugins.debugger.data;

public class AdData {
    private String placement_id = "";

    private String placement_app_id ="";
    /**
     * Starts as "50002" unless the JSON or setPlatform_id replaces it.
     */
    private String platform_id = "50002";

    /**
     * Set on a fresh instance, so getExtra_data never returns null unless a setter or the JSON
     * sets it so.
     */
    private AdExtraData extra_data = new AdExtraData();

    public AdExtraData getExtra_data() {
        return extra_data;
    }

    public String getPlacement_app_id() {
        return placement_app_id;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public String getPlatform_id() {
        return platform_id;
    }

    public void setExtra_data(AdExtraData extra_data) {
        this.extra_data = extra_data;
    }

    public void setPlacement_app_id(String placement_app_id) {
        this.placement_app_id = placement_app_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }
}
