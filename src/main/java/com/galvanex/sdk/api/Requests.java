/*
 * Maps each SDK server operation to a POST request. Every method builds the full URL for its fixed
 * path and hands the caller's parameters and callback to HttpUtil.post, so results arrive through
 * IRequestCallback rather than as return values. No state is kept; the host and API version are
 * read from SdkConstant on each call.
 */
package com.galvanex.sdk.api;

import com.galvanex.sdk.GalvaNexCallback.IRequestCallback;
import com.galvanex.sdk.data.SdkConstant;
import com.galvanex.sdk.utils.Base64Utils;
import com.galvanex.sdk.utils.HttpUtil;

import java.util.HashMap;

public class Requests {

    private static String getAbsoluteUrl(String relativeUrl) {
        return "https://" + Base64Utils.decodeToString(SdkConstant.SDK_API_KEY) + "/v" + SdkConstant.SDK_VER + relativeUrl;
    }


    /**
     * The params map is sent as given; which keys each endpoint needs is not checked here.
     */
    public static void userInit(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/init"), params, httpCallback);

    }

    public static void userQuickRegister(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/quickreg"), params, httpCallback);

    }

    public static void userRegister(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/reg"), params, httpCallback);
    }

    public static void userLogin(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/login"), params, httpCallback);

    }

    public static void userQuickLogin(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/quicklogin"), params, httpCallback);

    }

    public static void userBind(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/bind"), params, httpCallback);
    }

    public static void userExtData(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/extdata"), params, httpCallback);
    }

    public static void userModifyPassword(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/mofpwd"), params, httpCallback);
    }

    public static void userSendCode(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/user/sendcode"), params, httpCallback);
    }

    public static void userResetPassword(HashMap<String, String> params,IRequestCallback httpCallback){
        HttpUtil.post(getAbsoluteUrl("/user/resetpwd"),params,httpCallback);
    }

    public static void userConfirmCode(HashMap<String, String> params,IRequestCallback httpCallback){
        HttpUtil.post(getAbsoluteUrl("/user/confirmcode"),params,httpCallback);
    }

    public static void registerOrder(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/order/regorder"), params, httpCallback);
    }

    public static void confirmOrder(HashMap<String, String> params, IRequestCallback httpCallback) {
        HttpUtil.post(getAbsoluteUrl("/order/confirmorder"), params, httpCallback);
    }

    /**
     * Unlike the other methods, this sends nothing and only returns the full URL for the order
     * path, leaving the request to the caller.
     */
    public static String getOrderPath() {
        return getAbsoluteUrl("/order/reqserverorder");
    }
}
