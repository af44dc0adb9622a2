/*
 * Connects the game engine's Lua layer to the GalvaNex SDK. The engine calls the overridden
 * methods (sdkInit, login, pay, payok, submitExtraData, sdklog, switchAccount) with '#'-delimited
 * strings, which are split and passed to the SDK or its GalvaNexLog tracking. SDK results come
 * back through four callback objects, which report to Lua through sdkCallLuaFunc on the SDK's main
 * thread. Those callbacks are only built inside sdkInit, so they are null until it has run. The
 * user field holds the currently reported account, and login resets it so the next success counts
 * as a fresh login rather than a switch.
 */
package com.galvanex.hoachi2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.game.core.GameActivity;
import com.game.core.GameHelper;
import com.galvanex.sdk.GalvaNexCallback;
import com.galvanex.sdk.GalvaNexLog;
import com.galvanex.sdk.GalvaNexSdk;
import com.galvanex.sdk.data.model.OrderModel;
import com.galvanex.sdk.data.model.RoleModel;
import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.utils.LogUtil;

public class MainActivity extends GameActivity {

    /**
     * Tag for every Log call in this activity.
     */
    public static final String TAG = "NindoPeak";

    // Change the values to game's own
    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Returned by getChannel and embedded in the login result string sent to Lua.
     */
    static final String APP_CHANNEL = "001";

    /**
     * Guards the one-time callback setup in sdkInit. It stays false for the rest of this
     * instance's life, even after onDestroy clears the callbacks.
     */
    private boolean firstSdkInit = true;
    // Number of failed SDK init attempts
    private static int initTimes = 0;
    /**
     * Built in initSdkCallback and set to null in onDestroy.
     */
    GalvaNexCallback.IInitCallback initCallback;
    GalvaNexCallback.ILoginCallBack loginCallBack;
    GalvaNexCallback.IExitCallback exitCallback;
    GalvaNexCallback.IPayCallBack payCallBack;

    /**
     * Last account reported to Lua. loginSuccess compares user ids against it to choose between a
     * login and an account-switch notification.
     */
    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hideSystemBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    private void hideSystemBar() {
        // IMMERSIVE_STICKY and the layout flags need API 19 (KitKat), so older devices get only
        // the hide flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Stable layout and hide-navigation layout keep content sized as if the bars were
            // absent. Sticky mode lets a swipe show the bars only temporarily.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Call lua function on main thread.
     */
    private void sdkCallLuaFunc(final String funcName, final int res, final String data) {
        // Whatever thread fires a callback, GameHelper.callLuaFunction is always invoked through
        // the SDK's main-thread runner.
        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GameHelper.callLuaFunction(funcName, res, data);
            }
        });
    }

    private void initSdkCallback() {
        // SDK init callback
        initCallback = new GalvaNexCallback.IInitCallback() {
            @Override
            public void initSuccess(String s) {
                Log.d(TAG, "initSuccess: " + s);
                // Result code 0 means init succeeded. Failure after retries reports 1.
                sdkCallLuaFunc("sdkBackInit", 0, s);
            }

            @Override
            public void initFail(String s) {
                Log.e(TAG, "initFail: " + s);
                // Trace with a fresh process: the first failure sets 1 and retries, the second
                // sets 2 and retries, the third sets 3 and reports sdkBackInit with code 1. That
                // is at most three init attempts.
                initTimes ++;
                if (initTimes < 3) {
                    sdkInit();  // init again
                } else {
                    sdkCallLuaFunc("sdkBackInit", 1, s);
                }
            }
        };

        exitCallback = new GalvaNexCallback.IExitCallback() {
            @Override
            public void exitSuccess(String s) {
                Log.d(TAG, "exitSuccess: " + s);
                // finish() closes the activity, then System.exit(0) ends the whole process.
                finish();
                System.exit(0);
            }

            @Override
            public void exitCancel() {
                Log.d(TAG, "exitCancel: ");
            }
        };


        loginCallBack = new GalvaNexCallback.ILoginCallBack() {
            @Override
            public void loginSuccess(UserModel sdkUser) {
                Log.d(TAG, "loginSuccess: " + (sdkUser != null ? sdkUser.getUserId() : ""));
                String uid = sdkUser.getUserId();
                String authToken = sdkUser.getToken();
                String tokenExpire = sdkUser.getTokenExpire();
                // Example result: uid "42", token "t", expire "e" gives "42#t#e#001#" followed by
                // APP_ID and "#android".
                String res = uid + "#" + authToken + "#" + tokenExpire + "#" + getChannel() + "#" + APP_ID + "#android";
                // First success after login() goes to sdkBackLogin with code 1. A later success
                // with a different user id goes to sdkBackSwitchAccount with code 2. A success
                // with the same id sends nothing to Lua.
                if (user == null) {
                    user = sdkUser;
                    Log.d(TAG, "sdkBackLogin:1");
                    sdkCallLuaFunc("sdkBackLogin", 1, res);
                } else {
                    if (!user.getUserId().equals(sdkUser.getUserId())) {
                        user = sdkUser;
                        Log.d(TAG, "sdkBackSwitchAccount:2");
                        sdkCallLuaFunc("sdkBackSwitchAccount", 2, res);
                    }
                }
            }

            @Override
            public void loginFail(UserModel sdkUser) {
                Log.e(TAG, "loginFail: " + (sdkUser != null ? sdkUser.getErrorMessage() : ""));
                // Lua always gets code 0 and fixed text. The SDK's error message only reaches the
                // log.
                sdkCallLuaFunc("sdkBackLogin", 0, "Login fail");
            }

            @Override
            public void loginError() {
                Log.d(TAG, "loginError: ");
                sdkCallLuaFunc("sdkBackLogin", 0, "Login fail");
            }
        };

        // Pay results are only logged and never passed to Lua. Purchase tracking happens
        // separately through payok.
        payCallBack = new GalvaNexCallback.IPayCallBack() {
            @Override
            public void paySuccess(String s) {
                Log.d(TAG, "paySuccess: " + s);
            }

            @Override
            public void payFail(String s) {
                Log.e(TAG, "payFail: " + s);
            }

            @Override
            public void payClose(String s) {
                Log.w(TAG, "payClose: " + s);
            }

            @Override
            public void payError(String s) {
                Log.e(TAG, "payError: " + s);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalvaNexSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalvaNexSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the callback references. A later sdkInit on this instance will not rebuild them,
        // because firstSdkInit is already false.
        initCallback = null;
        loginCallBack = null;
        exitCallback = null;
        payCallBack = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        // Back presses that dispatchKeyEvent lets through (for example, auto-repeats) open the SDK
        // exit flow, whose exitSuccess ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exit the game
                    GalvaNexSdk.getInstance().exit(MainActivity.this, exitCallback);
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: " + event.getKeyCode());
        // A back key-down with repeat count 0 is consumed here and sent to Lua as
        // sdkBackGamePopExitDialog, so it never reaches onKeyDown. Key-ups and repeats fall
        // through to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                sdkCallLuaFunc("sdkBackGamePopExitDialog", 0, "退出游戏");
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public String getChannel() {
        return APP_CHANNEL;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the result first. The superclass only sees results the SDK reports as
        // unhandled.
        if (!GalvaNexSdk.getInstance().onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sdkInit() {
        // Callbacks are built only on this activity's first call; retries from initFail reuse the
        // same callback objects.
        if (firstSdkInit) {
            // Set before initSdkCallback, so retries from initFail reuse the same callbacks and
            // skip setup.
            firstSdkInit = false;

            GalvaNexSdk.getInstance().enableDebugLog(true);

            initSdkCallback();
        }
        // init the SDK
        GalvaNexSdk.getInstance().init(this, APP_ID, APP_KEY, initCallback);
    }

    @Override
    public void login() {
        // Clearing user makes the next loginSuccess report sdkBackLogin, even if the same account
        // signs in again.
        user = null;
        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GalvaNexSdk.getInstance().login(MainActivity.this, loginCallBack);
            }
        });
    }

    @Override
    public void submitExtraData(String data) {
        // Expected layout: type#serverId#serverName#roleId#roleName#_#roleLv#_#roleVipLv, with at
        // least nine fields. Indices 5 and 7 are ignored. Example "3#s1#Alpha#r9#Kai#x#12#y#2"
        // gives type 3 and level "12". Fewer fields throw ArrayIndexOutOfBoundsException, and a
        // non-numeric type throws NumberFormatException.
        String[] infos = data.split("#");
        int type = Integer.parseInt(infos[0]);
        String serverId = infos[1];
        String serverName = infos[2];
        String roleId = infos[3];
        String roleName = infos[4];
        String roleLv = infos[6];
        String roleVipLv = infos[8];

        // The role is tracked for every type, before the switch picks any type-specific event.
        RoleModel role = new RoleModel(roleId, roleName, serverId, serverName, roleLv, roleVipLv);
        GalvaNexLog.trackRole(MainActivity.this, role);

        // Types 1 and 5 only log. Any other unknown type is silently ignored.
        switch (type) {
            case 1:
                // select server
                Log.d(TAG, "submitExtraData: 1 选择服务器");
                break;
            case 2:
                // create role
                Log.d(TAG, "submitExtraData: 2 创角");
                GalvaNexLog.trackSignup(MainActivity.this);
                break;
            case 3:
                // enter game
                Log.d(TAG, "submitExtraData: 3 进入游戏");
                GalvaNexLog.trackLogin(MainActivity.this, roleLv);
                break;
            case 4:
                // levelup
                Log.d(TAG, "submitExtraData: 4");
                GalvaNexLog.trackLevelup(MainActivity.this, roleLv);
                break;
            case 5:
                // exit current
                Log.d(TAG, "submitExtraData: 5");
                break;
            default:
                break;
        }
    }

    @Override
    public void pay(String orderInfo) {
        // Expected layout: roleId#serverId#orderId#goodsId#amount#currency#extra. Example
        // "r9#s1#o77#g5#4.99#USD#x" yields amount 4.99f and currency "USD". A non-numeric amount
        // throws NumberFormatException before any SDK call.
        String[] infos = orderInfo.split("#");
        String role_id = infos[0];
        String server_id = infos[1];
        String order_id = infos[2];
        String goods_id = infos[3];
        float amount = Float.parseFloat(infos[4]);
        String currency = infos[5];
        String extra = infos[6];

        // goods_id fills two consecutive constructor arguments.
        final OrderModel order = new OrderModel(role_id, server_id, order_id, goods_id, goods_id, amount, extra, currency);

        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GalvaNexSdk.getInstance().pay(MainActivity.this, order, payCallBack);
            }
        });
    }

    @Override
    public void payok(String orderInfo) {
        // Layout amount#currency#goodsId. Unlike pay, the amount stays a string when passed to
        // trackPurchase.
        String[] infos = orderInfo.split("#");
        String amount = infos[0];
        String currency = infos[1];
        String goods_id = infos[2];
        GalvaNexLog.trackPurchase(MainActivity.this, amount, currency, goods_id);
    }

    @Override
    public void switchAccount() {
        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GalvaNexSdk.getInstance().switchAccount(MainActivity.this);
            }
        });
    }

    @Override
    public void sdklog(String logInfo) {
        // Layout level#message, and only infos[1] is used, so any text after a second '#' is
        // dropped. "warn#low fps" logs "GameLog:low fps" as a warning. Unrecognized levels and
        // messages without '#' go to debug.
        String[] infos = logInfo.split("#");
        if (infos.length > 1) {
            String msg = "GameLog:" + infos[1];
            String level = infos[0];
            if (level.equals("info")) { // Lua Log info
                LogUtil.logInfo(msg);
            } else if (level.equals("error")) { // Lua Log error
                LogUtil.logError(msg);
            } else if (level.equals("warn")) { // Lua Log warn
                LogUtil.logWarn(msg);
            } else {
                LogUtil.logDebug(msg);
            }
        } else {
            String msg = "GameLog:" + infos[0];
            LogUtil.logDebug(msg);
        }
    }

    @Override
    public String getSdkUserAgent() {
        return GalvaNexSdk.getInstance().getUserAgent(this);
    }

    @Override
    public boolean isSwitchAccount() {
        // Always reports true, with no check against SDK state.
        return true;
    }

}
