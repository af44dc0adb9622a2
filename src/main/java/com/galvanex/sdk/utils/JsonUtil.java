/*
 * Wraps org.json and Gson conversions so that most failures are logged as warnings instead of
 * thrown. Serialisers fall back to an empty string, parsers to null, so callers must check
 * results. A new Gson is built on each call.
 */
package com.galvanex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Json util
 */
public class JsonUtil {
    public static String toJson(HashMap<String, String> map) {
        JSONObject object = null;
        try {
            object = new JSONObject(map);
        } catch (Exception e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        // An empty string signals that the JSONObject could not be built.
        return object != null ? object.toString() : "";
    }

    public static String toJson(Object value) {
        Gson gson = new Gson();
        String ret = "";
        try {
            ret = gson.toJson(value);
        } catch (Exception e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * Only JsonSyntaxException is caught; other Gson exceptions still propagate, and a null json
     * gives null without any log.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        T obj = null;
        try {
            obj = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        return obj;
    }

    public static JSONObject fromJson(String json) {
        JSONObject jsonObject = null;
        try {
            // Malformed text, or valid JSON that is not an object such as an array, ends up as a
            // logged warning and a null result.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            LogUtil.logWarn(e.getLocalizedMessage());
        }
        return jsonObject;
    }
}
