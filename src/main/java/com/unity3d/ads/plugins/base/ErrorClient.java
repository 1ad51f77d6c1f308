/*
 * Describes an ad error with a code, a message and an optional mediated-network code and message,
 * and is built only through the static create methods. Each value given is also written into an
 * ExtraParams JSON object, which toJsonString serializes, while toString gives a readable form for
 * logs.
 */
package com.unity3d.ads.plugins.base;

import android.text.TextUtils;

import com.unity3d.ads.plugins.IErrorClient;

public class ErrorClient implements IErrorClient {

    protected final ExtraParams mExtraParams = new ExtraParams();
    private int code;
    private String message;
    private int mediatedNetworkCode;
    private String mediatedNetworkMessage;

    private ErrorClient(int code, String message) {
        this.code = code;
        this.message = message;
        mExtraParams.put("code", code);
        mExtraParams.put("message", message);
    }

    /**
     * Chains to the two-argument constructor first so code and message are always recorded;
     * latency is stored only when non-empty, so a null or empty latency leaves its key out.
     */
    private ErrorClient(int code, String message, int mediatedNetworkCode, String mediatedNetworkMessage, String loadAdLatency) {
        this(code, message);
        this.mediatedNetworkCode = mediatedNetworkCode;
        this.mediatedNetworkMessage = mediatedNetworkMessage;
        mExtraParams.put("mediated_network_code", mediatedNetworkCode);
        mExtraParams.put("mediated_network_message", mediatedNetworkMessage);
        if (!TextUtils.isEmpty(loadAdLatency)) {
            mExtraParams.put("load_latency", loadAdLatency);
        }
    }

    /**
     * Leaves mediatedNetworkCode at 0 and mediatedNetworkMessage null, and writes no mediated keys
     * into the JSON.
     */
    public static ErrorClient create(int code, String message) {
        return new ErrorClient(code, message);
    }

    public static ErrorClient create(int code, String message, int mediatedNetworkCode, String mediatedNetworkMessage, String loadAdLatency) {
        return new ErrorClient(code, message, mediatedNetworkCode, mediatedNetworkMessage, loadAdLatency);
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public int getMediatedNetworkCode() {
        return mediatedNetworkCode;
    }

    @Override
    public String getMediatedNetworkMessage() {
        return mediatedNetworkMessage;
    }

    @Override
    public String toJsonString() {
        // Example: create(3, "no fill").toJsonString() yields an object with code 3 and message
        // "no fill"; a null message adds no key, since JSONObject.put with a null value removes
        // the entry.
        return mExtraParams.toString();
    }

    @Override
    public String toString() {
        return "ErrorClient{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", mediatedNetworkCode=" + mediatedNetworkCode +
                ", mediatedNetworkMessage='" + mediatedNetworkMessage + '\'' +
                '}';
    }

}
