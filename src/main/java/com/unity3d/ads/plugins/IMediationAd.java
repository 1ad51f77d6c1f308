/*
 * An ad handed to load and bidding callbacks; toJsonString gives its JSON form.
 */
package com.unity3d.ads.plugins;

public interface IMediationAd {
    String toJsonString();
}
