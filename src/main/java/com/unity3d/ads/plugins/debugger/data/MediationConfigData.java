/*
 * Snapshot of mediation settings: a logging flag, an app ID, a monitor mode, a version code and
 * name, and an AdConfig with three ConfigResponse variants. Only the monitor mode and the monitor
 * response in AdConfig can change after construction, and every other field is final.
 */
package com.unity3d.ads.plugins.debugger.data;

public class MediationConfigData {
    private final boolean log_on;
    private final String ads_app_id;

    /**
     * Not final, unlike the fields around it, because setAd_monitor_mode can change it after
     * construction.
     */
    private int ad_monitor_mode;
    private final int version_code;
    private final String version_name;

    private final AdConfig ad_config;

    public MediationConfigData(boolean log_on, String ads_app_id, int ad_monitor_mode, int version_code, String version_name, AdConfig ad_config) {
        this.log_on = log_on;
        this.ads_app_id = ads_app_id;
        this.ad_monitor_mode = ad_monitor_mode;
        this.version_code = version_code;
        this.version_name = version_name;
        this.ad_config = ad_config;
    }

    public AdConfig getAd_config() {
        return ad_config;
    }

    public int getAd_monitor_mode() {
        return ad_monitor_mode;
    }

    public String getAds_app_id() {
        return ads_app_id;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public boolean isLog_on() {
        return log_on;
    }

    public void setAd_monitor_mode(int ad_monitor_mode) {
        this.ad_monitor_mode = ad_monitor_mode;
    }

    /**
     * Groups the default, cached and monitor ConfigResponse objects with the path of a monitor
     * file; only the monitor response can be replaced, through setMonitor.
     */
    public static class AdConfig {
        private final ConfigResponse default_;
        private final ConfigResponse cached;
        private ConfigResponse monitor;

        private final String monitor_file_path;

        public AdConfig(ConfigResponse default_, ConfigResponse cached, ConfigResponse monitor, String monitor_file_path) {
            this.default_ = default_;
            this.cached = cached;
            this.monitor = monitor;
            this.monitor_file_path = monitor_file_path;
        }

        public ConfigResponse getCached() {
            return cached;
        }

        public ConfigResponse getDefault_() {
            return default_;
        }

        public ConfigResponse getMonitor() {
            return monitor;
        }

        public String getMonitor_file_path() {
            return monitor_file_path;
        }

        /**
         * Checks only that a monitor response and its payload exist, not
         * ConfigResponse.isAvailable, so a payload with an empty app_id still counts as available.
         */
        public boolean monitorAvailable() {
            return monitor != null && monitor.getData() != null;
        }

        public void setMonitor(ConfigResponse monitor) {
            this.monitor = monitor;
        }
    }
}
