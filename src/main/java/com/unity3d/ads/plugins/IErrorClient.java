/*
 * An ad error for Unity: its own and the mediated network's code and message, plus a JSON form.
 */
package com.unity3d.ads.plugins;

public interface IErrorClient {
    int getCode();

    String getMessage();

    int getMediatedNetworkCode();

    String getMediatedNetworkMessage();

    String toJsonString();
}
