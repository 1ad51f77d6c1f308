package com.unity3d.ads.plugins.debugger.version;

/**
 * Who reported a platform's versions: the MAX adapter, the plugin itself, or both.
 */
public enum PlatformType {
    MAX_ADAPTER,
    SELF_HOST,
    BOTH
}
