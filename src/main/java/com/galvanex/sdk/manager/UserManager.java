/*
 * Entry point for logins started by SdkManager. login refuses null arguments, reports loginError
 * before init, and keeps the game-facing callback; the quick login and quick register requests
 * receive it through getParamCallbackListener. closeWindow ends the Activity it is given.
 */
package com.galvanex.sdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galvanex.sdk.GalvaNexCallback;
import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.view.GalvaNexMv;

/**
 * Singleton that routes login to quick login, the GalvaNexMv screen, or quick register.
 */
public class UserManager {
    private static volatile UserManager instance = null;
    private final Dialog dialog = null;
    private GalvaNexCallback.ILoginCallBack mLoginCallBack;

    private UserManager() {
    }

    public void release() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void login(Context context, GalvaNexCallback.ILoginCallBack loginCallBack) {

        // With a null callback or context it returns and reports nothing.
        if (loginCallBack == null || context == null)
            return;
        if (!SdkManager.getInstance().isInit()) { //未初始化
            if (loginCallBack != null)
                loginCallBack.loginError();
        } else {
            // Stored before routing, even when a screen is opened, so whatever finishes the login
            // later can read it.
            this.mLoginCallBack = loginCallBack;
            // A known current user gets quick login with the stored callback. Otherwise a normal
            // app opens GalvaNexMv, and any other state registers directly.
            if (UserDataManager.getInstance().getCurUser() != null) { //当前账号在玩家账户id中，则直接登录
                new RequestsImpl.UserQuickLoginRequest(context, getInstance().getParamCallbackListener(), false).execute();
            } else { //当前账号不存在用户id中
                if (SdkManager.getInstance().isAppNormal()) {
                    Intent intent = new Intent(context, GalvaNexMv.class);
                    context.startActivity(intent);
                } else {
                    new RequestsImpl.UserQuickRegisterRequest(context, getInstance().getParamCallbackListener(), false).execute();
                }
            }
        }
    }

    public void closeWindow(Context context) {
        // Dismisses the dialog only if one is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A non-null context must be an Activity or the cast throws.
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    public GalvaNexCallback.ILoginCallBack getParamCallbackListener() {
        // Returns the callback of the latest login, or null before the first one.
        return mLoginCallBack;
    }
}
