package com.sdk.imp;

/**
 * The creative every banner shows while test data is on (AdSdk.setTestDataEnable).
 */
public class MockBannerData {
    public static String bannerMockData = "<html><body style=\"margin:0;background:#2E7D32;color:#FFFFFF;"
            + "font:16px sans-serif;text-align:center\">Test ad"
            + "<script>location.href='mobsdk://finishLoad';</script></body></html>";
}
