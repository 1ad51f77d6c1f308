package com.unity3d.ads.plugins.debugger.bridge;

/**
 * The commands that the mediation debugger sends to Unity. Unity answers CMD_READ_MEDIATION_CONFIG
 * with the mediation config as JSON.
 */
public interface IDebuggerMessageProtocol {
    String CMD_SHOW_LOG = "um://cmd/show_log";
    String CMD_READ_MEDIATION_CONFIG = "um://cmd/read_mediation_config";
    String CMD_RELOAD_MEDIATION_CONFIG = "um://cmd/reload_mediation_config";
    /**
     * Takes "?type=1" (prefab ads) or "?type=2" (normal ads).
     */
    String CMD_CHANGE_AD_MONITOR_MODE = "um://cmd/change_ad_monitor_mode";
    String CMD_CLOSE_AD_MONITOR = "um://cmd/close_ad_monitor";

    void SendMessage(String message, Callback<String> callback);
}
