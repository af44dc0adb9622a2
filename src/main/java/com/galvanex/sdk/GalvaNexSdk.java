package com.galvanex.sdk;

import android.content.Context;
import android.content.Intent;

import com.galvanex.sdk.GalvaNexCallback.IExitCallback;
import com.galvanex.sdk.GalvaNexCallback.IInitCallback;
import com.galvanex.sdk.GalvaNexCallback.ILoginCallBack;
import com.galvanex.sdk.GalvaNexCallback.IPayCallBack;
import com.galvanex.sdk.data.SdkConstant;
import com.galvanex.sdk.data.model.OrderModel;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.utils.DeviceUtil;
import com.galvanex.sdk.utils.LogUtil;
import com.galvanex.sdk.utils.ResUtil;

/**
 * Start Sdk Api
 */
public class GalvaNexSdk {
    /**
     * volatile, so other threads that read the field see a fully built instance.
     */
    private static volatile GalvaNexSdk instance = null;

    private GalvaNexSdk() {
    }

    /**
     * The method itself is synchronized, so the null checks below always run under a lock and only
     * one instance is ever created.
     */
    public static synchronized GalvaNexSdk getInstance() {
        if (instance == null) {
            synchronized (GalvaNexSdk.class) {
                if (instance == null) {
                    instance = new GalvaNexSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Call these from the matching host Activity lifecycle callbacks; each one just forwards to
     * SdkManager.
     */
    public void onResume() {
        SdkManager.getInstance().onResume();
    }

    public void onPause() {
        SdkManager.getInstance().onPause();
    }

    public void onDestroy() {
        // onDestroy maps to SdkManager.release, not to a method of the same name.
        SdkManager.getInstance().release();
    }

    public void onCreate() {
        SdkManager.getInstance().onCreate();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whatever SdkManager.onActivityResult reports for this request.
        return SdkManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }
    /**
     * Enables or disables SDK debug logging
     * @param enable Use debug log
     */
    public void enableDebugLog(boolean enable) {
        LogUtil.setLogEnable(enable);
    }

    /**
     * SDK initialization
     * @param context
     * @param appId APP ID
     * @param appKey APP key
     * @param callback
     */
    public void init(Context context, String appId, String appKey, IInitCallback callback) {
        SdkManager.getInstance().doInit(context,appId,appKey,callback);
    }

    /**
     * Login
     * @param context
     */
    public void login(Context context, ILoginCallBack callback) {
        SdkManager.getInstance().doLogin(context, callback);
    }

    /**
     * Show payment window
     * @param context
     * @param args Payment data
     * @param callback The result callback of payment
     */
    public synchronized void pay(Context context, OrderModel args, IPayCallBack callback) {
        // pay is synchronized on the singleton, so two calls cannot enter onPayment at the same
        // time.
        SdkManager.getInstance().onPayment(context, args, callback);
    }

    /**
     * Run on UI thread
     * @param runnable
     */
    public void runOnMainThread(Runnable runnable) {
        SdkManager.getInstance().runOnMainThread(runnable);
    }

    /**
     * Exit game
     * @param context
     * @param exitTitle Exit window title
     * @param exitMsg Exit window message
     * @param callback The result callback of exit
     */
    public void exit(Context context, String exitTitle, String exitMsg, IExitCallback callback) {
        SdkManager.getInstance().exit(context, exitTitle, exitMsg, callback);
    }

    /**
     * Exit game  (Exit window is displayed with default title message)
     * @param context
     * @param callback
     */
    public void exit(Context context, IExitCallback callback) {
        // The default exit window has an empty title and uses the qm_txt_exit_game_tip string
        // resource as its message.
        SdkManager.getInstance().exit(context, "", ResUtil.string(context, "qm_txt_exit_game_tip"),
                callback);
    }

    /**
     * Switch account
     * @param context
     */
    public void switchAccount(Context context) {
        // Does nothing unless the SDK is initialized and a user is logged in, and no callback
        // reports the skip.
        if (SdkManager.getInstance().isInit() && SdkManager.getInstance().isLogin())
            SdkManager.getInstance().showAccoutList();
    }

    /**
     * Get user agent
     * @param context
     * @return UA
     */
    public String getUserAgent(Context context) {
        return DeviceUtil.getUserAgent(context);
    }

    /**
     * Obtain SDK version
     * @return Version
     */
    public String getSdkVersion() {
        // This is the build string such as "1.0.0", not SDK_VER, which goes into request URLs.
        return SdkConstant.SDK_BUILD;
    }

}
