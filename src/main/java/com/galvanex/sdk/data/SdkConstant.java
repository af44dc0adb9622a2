/*
 * Holds fixed values shared across the SDK: TAG labels log output, SDK_VER becomes the /v segment
 * of request URLs, SDK_BUILD is what getSdkVersion returns, and SDK_API_KEY is Base64-decoded into
 * the request host.
 */
package com.galvanex.sdk.data;

public class SdkConstant {

    public static final String TAG = "GalvaNex";

    public static final int SDK_VER = 1;

    public static final String SDK_BUILD = "1.0.0";
    public static final String SDK_AF_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static final String SDK_API_KEY = "b3Ktsa64vPbdrEwwiPUgF03z";
    public static final String SDK_SALT_KEY = "YOUR_SALT_KEY";

    public static final String SDK_PAY_FLAG_OK = "L3BheS9zdWNjZXNz";
    public static final String SDK_PAY_FLAG_FAIL = "L3BheS9mYWls";

    public static final int SDK_PAY_ENABLE_FLAG = 18;
    public static final int SDK_PAY_UNABLE_FLAG = 0;
}
