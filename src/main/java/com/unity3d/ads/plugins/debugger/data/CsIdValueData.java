package com.unity3d.ads.plugins.debugger.data;

/**
 * One entry of GlobalConfigData.cs_id_value: an id and its value, filled by Gson.
 */
public class CsIdValueData {
    private String id;
    private String value;
}
