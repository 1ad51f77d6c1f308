/*
 * Top-level config envelope with a status, an error number and a ResponseData payload, converted
 * to and from JSON with Gson; isAvailable decides whether the payload can be used.
 */
package com.unity3d.ads.plugins.debugger.data;

import android.text.TextUtils;

import com.google.gson.Gson;

public class ConfigResponse {
    private String status = "ok";

    private Integer errno = 0;

    private ResponseData data = new ResponseData();

    /**
     * Gson returns null for null or empty input, and keys missing from the JSON keep the field
     * defaults above.
     */
    public static ConfigResponse createFromJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, ConfigResponse.class);
    }

    public ResponseData getData() {
        return data;
    }

    public Integer getErrno() {
        return errno;
    }

    public String getStatus() {
        return status;
    }

    /**
     * True only with a payload, a non-empty app_id and at least one controller; for example, an
     * app_id of "" gives false.
     */
    public boolean isAvailable(){
        return  data != null && !TextUtils.isEmpty(data.getApp_id()) && !data.getController().isEmpty();
    }

    public void setData(ResponseData data) {
        this.data = data;
    }

    public void setErrno(Integer errno) {
        this.errno = errno;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
