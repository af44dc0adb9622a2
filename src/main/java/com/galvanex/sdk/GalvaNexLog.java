/*
 * Reports player and purchase events to AppsFlyer through static calls that hold no state. Most
 * methods put one value into a new map under an AppsFlyer parameter name and log it with a
 * predefined AppsFlyer event type, while trackEvent forwards a caller-chosen name and map
 * unchanged. Role data and install data skip AppsFlyer here and are delegated to the SdkManager
 * singleton instead.
 */
package com.galvanex.sdk;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.galvanex.sdk.data.SdkConstant;
import com.galvanex.sdk.data.model.RoleModel;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Data Collection Api
 */
public class GalvaNexLog {

    /**
     * Goes to SdkManager rather than AppsFlyer, so what is done with the role is decided there.
     */
    public static void trackRole(Context context, RoleModel roleModel) {
        SdkManager.getInstance().onSetExtData(context, roleModel);
    }

    public static void trackSignup(Context context) {
        // Sign-up carries no parameters, so null is passed in place of a value map.
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, null);
    }

    public static void trackLogin(Context context, String uId) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.LEVEL, uId);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, eventValue);
    }

    public static void trackLevelup(Context context, String level) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.LEVEL, level);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
    }

    public static void trackFinishAchievement(Context context, String achieveId) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.ACHIEVEMENT_ID, achieveId);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, eventValue);
    }

    public static void trackFinishGuide(Context context, String guideId) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.TUTORIAL_ID, guideId);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
    }

    /**
     * Both the name and the map reach AppsFlyer exactly as given, so the caller chooses event
     * names and keys.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
    }

    public static void trackPurchase(Context context, String priceVal, String currency, String productId) {
        Log.d(SdkConstant.TAG, "trackPurchase: " + priceVal + "," + currency + "," + productId);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(AFInAppEventParameterName.REVENUE, priceVal);
        // Currency is added only when StringUtil.isEmpty rejects it, so ("4.99", "", "gem_pack")
        // logs revenue and content id with no currency key at all; priceVal is sent as the string
        // it arrives in.
        if (!StringUtil.isEmpty(currency))
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);
    }


    /**
     * Install data is stored in and read back from SdkManager, and this class keeps no copy of it.
     */
    public static void setInstallData(Map<String, Object> map) {
        SdkManager.getInstance().setInstallData(map);
    }

    public static Map<String, Object> getInstallData() {
        return SdkManager.getInstance().getInstallData();
    }
}
