/*
 * Read-only pair linking one unit ID to an APS unit ID; GlobalConfigData holds an array of these
 * as its mapping.
 */
package com.unity3d.ads.plugins.debugger.data;

public class ApsUnitData {
    private String unit_id;
    private String aps_unit_id;


    public ApsUnitData(String unit_id, String aps_unit_id){
        this.unit_id = unit_id;
        this.aps_unit_id = aps_unit_id;
    }

    public String getAps_unit_id() {
        return aps_unit_id;
    }

    public String getUnit_id() {
        return unit_id;
    }
}
