package com.unity3d.ads.plugins.ext;

import com.unity3d.ads.plugins.banner.AdSize;

/**
 * Gives the adaptive banner size; a platform registers one with PluginManager.registerProvider.
 */
public interface IAdaptiveSizeProvider {
    AdSize Provide();
}
