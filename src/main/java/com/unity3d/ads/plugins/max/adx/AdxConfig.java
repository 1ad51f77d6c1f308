/*
 * Gson-mapped ADX configuration holding an app id and a list of ad units, each pairing an ad
 * format with its unit ids. Field initializers supply empty values when a key is absent from the
 * JSON.
 */
package com.unity3d.ads.plugins.max.adx;

import com.google.gson.annotations.SerializedName;

/*
例子：
{
   "app_id": "",
   "ad_units": [
       {
           "ad_format": 0, // 0/1/2 banner/inter/reward
           "ids": [
              "xxx"
          ]
       }
  ]
}

ids 为空的广告位不会创建缓存。
*/
public class AdxConfig {
    @SerializedName("app_id")
    public String appId = "";
    @SerializedName("ad_units")
    public AdUnit[] adUnits = new AdUnit[0];

    public static class AdUnit {
        @SerializedName("ad_format")
        public int adFormat;
        @SerializedName("ids")
        public String[] ids = new String[0];
    }
}
