/*
 * Global settings from the payload: an array of CsIdValueData, an array of ApsUnitData pairs and
 * an adx_switch string, set by the constructor and exposed without setters. The getters return the
 * arrays as they are, without copying them.
 */
package com.unity3d.ads.plugins.debugger.data;

public class GlobalConfigData {
    private CsIdValueData[] cs_id_value;
    private ApsUnitData[] applovin_2_aps_mapping;

    private String adx_switch;

    public GlobalConfigData(CsIdValueData[] cs_id_value, ApsUnitData[] applovin_2_aps_mapping, String adx_switch) {
        this.cs_id_value = cs_id_value;
        this.applovin_2_aps_mapping = applovin_2_aps_mapping;
        this.adx_switch = adx_switch;
    }

    public String getAdx_switch() {
        return adx_switch;
    }

    public ApsUnitData[] getApplovin_2_aps_mapping() {
        return applovin_2_aps_mapping;
    }

    public CsIdValueData[] getCs_id_value() {
        return cs_id_value;
    }
}
