package com.unity3d.ads.plugins;

import com.dorrinex.analysis.appusage.DeviceId;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mirrors the device's ids into the extra parameters (group group_id_device_info, key
 * key_device_info, a JSON object) where the game's C# side reads them.
 */
public final class AndroidDeviceMirror {

    private AndroidDeviceMirror() {
    }

    public static String getAdID() {
        return DeviceId.getDeviceAdID();
    }

    public static String getDeviceID() {
        return DeviceId.getDeviceId();
    }

    static void update() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("device_id", getDeviceID());
        info.put("ad_id", getAdID());
        PluginManager.setExtraParameter(PluginManager.EXTRA_PARAMETER_GROUP_ID_DEVICE_INFO,
                PluginManager.EXTRA_PARAMETER_KEY_DEVICE_INFO, Utils.rawGson.toJson(info));
    }
}
