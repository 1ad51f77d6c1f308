package com.unity3d.ads.plugins.base;

/**
 * Marks a client that serves its placement again and again, so its load results reach Unity every
 * time, not only the first.
 */
public interface ISingleAdClient {
}
