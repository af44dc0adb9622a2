/*
 * Bridges a Lua-scripted game and the GalvaNexSdk: the game calls the overridden GameActivity
 * methods with '#'-separated strings, which are split and forwarded to the SDK or its logging
 * helpers. SDK outcomes come back through four callback objects that call named Lua functions,
 * each with a result code and a data string, via runOnMainThread. The callback fields stay null
 * until the first sdkInit builds them and are cleared again in onDestroy. The user field holds the
 * last account reported to Lua, and the static initTimes counts failed SDK inits. Back-key
 * handling and Android lifecycle and activity results are passed to the SDK as well.
 */
package com.fentalix.hoachi2;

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
     * Tag for every logcat line written directly by this activity.
     */
    public static final String TAG = "NindoPeak" ;
    /**
     * Built together in initSdkCallback on the first sdkInit; null before that and after
     * onDestroy.
     */
    GalvaNexCallback.IInitCallback initCallback;
    GalvaNexCallback.ILoginCallBack loginCallBack;
    GalvaNexCallback.IPayCallBack payCallBack;
    GalvaNexCallback.IExitCallback exitCallback;
    //NOTE：GalvaNexSdk官网申请的appId
    static final String APP_ID = "YOUR_APP_ID";
    //NOTE: GalvaNexSdk对接渠道号
    static final String APP_CHANNEL = "001";
    //NOTE：GalvaNexSdk官网申请的appkey
    static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * firstSdkInit limits callback setup to one run per activity instance, while initTimes is
     * static, so failed inits are counted across instances and the shown code never resets it.
     */
    private boolean firstSdkInit = true;
    private static int initTimes = 0;


    /**
     * Last account reported to Lua; login() clears it so the next success counts as a fresh login,
     * not an account switch.
     */
    private UserModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flags are set before the base class's onCreate runs; FLAG_KEEP_SCREEN_ON
        // stops the display from sleeping while the game is open.
        hideSystemBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    private void hideSystemBar(){
        // IMMERSIVE_STICKY only exists from KitKat (API 19), so older devices just hide the bars,
        // and a touch brings them back.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else {
            View decorView = getWindow().getDecorView();
            // The LAYOUT_* flags lay content out as if the bars were hidden, so the view does not
            // resize when sticky bars briefly reappear.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }


    }
    /**
     * The meaning of res depends on funcName: for sdkBackLogin 1 is success and 0 failure, for
     * sdkBackInit 0 is success and 1 failure, and sdkBackSwitchAccount uses 2.
     */
    private void sdkCallLuaFunc(final String funcName, final int res, final String data)
    {
        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GameHelper.callLuaFunction(funcName, res, data);
            }
        });
    }

    private void initSdkCallback(){
        initCallback = new GalvaNexCallback.IInitCallback() {
            @Override
            public void initSuccess(String msg) {
                Log.d(TAG, "initSuccess: " + msg);
                sdkCallLuaFunc("sdkBackInit",0, msg);
            }

            @Override
            public void initFail(String msg) {
                Log.e(TAG, "initFail: " + msg);
                // Retries at most twice: initTimes goes 1 (retry), 2 (retry), 3 (report code 1 to
                // Lua). Because the counter is static, a later activity that fails after three
                // counted failures reports at once.
                initTimes++;
                if (initTimes < 3){
                    sdkInit();
                }else{
                    sdkCallLuaFunc("sdkBackInit",1, msg);
                }
            }
        };

        exitCallback = new GalvaNexCallback.IExitCallback() {
            @Override
            public void exitSuccess(String msg) {
                // A confirmed exit both finishes the activity and ends the process with
                // System.exit(0).
                Log.d(TAG, "exitSuccess: " + msg);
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
            public void loginSuccess(UserModel userModel) {
                Log.d(TAG, "loginSuccess: " + (userModel != null ? userModel.getUserId() : ""));
                String userId = userModel.getUserId();
                String token = userModel.getToken();
                String tokenExpire = userModel.getTokenExpire();


                // Lua receives userId#token#tokenExpire#channel#appId#android, where the channel
                // comes from getChannel, e.g. "u1#tok#3600#001#YOUR_APP_ID#android".
                String res =userId+"#"+  token+"#"+  tokenExpire+"#"+  getChannel()+"#"+  APP_ID+"#"+  "android";

                // The first success after login() reports code 1; a success for a different userId
                // reports a switch with code 2; a repeat success for the same userId sends nothing
                // to Lua.
                if (user == null){
                    user = userModel;
                    Log.d(TAG, "sdkBackLogin:1");
                    sdkCallLuaFunc("sdkBackLogin",1, res);
                }else if (!user.getUserId().equals(userModel.getUserId())){
                    user = userModel;
                    Log.d(TAG, "sdkBackSwitchAccount:2");

                    sdkCallLuaFunc("sdkBackSwitchAccount",2, res);
                }
            }

            @Override
            public void loginFail(UserModel userModel) {
                Log.e(TAG, "loginFail: " + (userModel != null ? userModel.getErrorMessage() : ""));
                // Both failure paths send code 0 with the same fixed text, so Lua cannot tell them
                // apart.
                sdkCallLuaFunc("sdkBackLogin",0, "Login fail");
            }

            @Override
            public void loginError() {
                Log.d(TAG, "loginError: ");
                sdkCallLuaFunc("sdkBackLogin",0, "Login fail");
            }
        };

        // Payment outcomes are only logged; purchase tracking happens separately when the game
        // calls payok.
        payCallBack = new GalvaNexCallback.IPayCallBack() {
            @Override
            public void paySuccess(String msg) {
                Log.d(TAG, "paySuccess: " + msg);
            }

            @Override
            public void payFail(String msg) {
                Log.e(TAG, "payFail: " + msg);
            }

            @Override
            public void payClose(String msg) {
                Log.w(TAG, "payClose: " + msg);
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
        // The SDK is told about each resume and pause after the base class has handled it.
        GalvaNexSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalvaNexSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        initCallback = null;
        loginCallBack = null;
        exitCallback = null;
        // Only the activity's own references are dropped; a new activity builds its own callbacks.
        payCallBack = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        boolean ret = false;
        switch (keyCode){
            // Consumes Back and starts the SDK's exit flow on the UI thread; exitCallback then
            // either ends the process or ignores the cancel.
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GalvaNexSdk.getInstance().exit(MainActivity.this, exitCallback);
                    }
                });
                break;
        }
        if (!ret){
            ret = super.onKeyDown(keyCode,event);
        }
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: " + event.getKeyCode());
        boolean ret = false;
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                // Only the first ACTION_DOWN of Back (repeat count 0) is taken, and Lua decides
                // whether to show its exit dialog. Because super.dispatchKeyEvent is skipped for
                // that event, it does not reach onKeyDown; key-ups and repeats still go to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    ret = true;
                    sdkCallLuaFunc("sdkBackGamePopExitDialog",0, "退出游戏");
                }
                break;
        }
        if (!ret) {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public String getChannel() {
        return APP_CHANNEL;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every result first, and the base class gets it only when the SDK returns
        // false.
        if (!GalvaNexSdk.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sdkInit() {
        // Callbacks are built once per activity, on its first call. Retries from initFail reuse
        // the same initCallback.
        if (firstSdkInit) {
            firstSdkInit = false;
            // SDK debug logging is switched on during the first init of every instance, whatever
            // the DEBUG build flag says.
            GalvaNexSdk.getInstance().enableDebugLog(true);
            initSdkCallback();
        }
        GalvaNexSdk.getInstance().init(this, APP_ID, APP_KEY, initCallback);
    }

    @Override
    public void login() {
        // Cleared before the SDK login starts, so the result is reported as sdkBackLogin even if
        // the same account signs in again.
        user = null;
        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GalvaNexSdk.getInstance().login(MainActivity.this, loginCallBack);
            }
        });
    }

    @Override
    public void submitExtraData(String str){
        // Expected layout is type#serverId#serverName#roleId#roleName#?#level#?#vip. Fields 5 and
        // 7 are not read, fewer than nine fields throws ArrayIndexOutOfBoundsException, and a
        // non-numeric type throws NumberFormatException.
        String[] strings = str.split("#");
        int type = Integer.parseInt(strings[0]);
        String serverId = strings[1];
        String serverName = strings[2];
        String roleId = strings[3];
        String roleName = strings[4];
        String rolelevel = strings[6];
        String vip = strings[8];

        RoleModel rm = new RoleModel(roleId,roleName,serverId,serverName,rolelevel,vip);
        // The role is tracked for every type before the switch; types 1 and 5 only log, and values
        // outside 1 to 5 do nothing more.
        GalvaNexLog.trackRole(this, rm );
        switch (type) {
            case 1:
                //选择服务器
                Log.d(TAG, "submitExtraData: 1 选择服务器");
                break;
            case 2:
                //创建角色
                Log.d(TAG, "submitExtraData: 2 创角");
                GalvaNexLog.trackSignup(this);
                break;
            case 3:
                //进入游戏
                Log.d(TAG, "submitExtraData: 3 进入游戏");
                GalvaNexLog.trackLogin(this,rolelevel);
                break;
            case 4:
                Log.d(TAG, "submitExtraData: 4");
                GalvaNexLog.trackLevelup(this,rolelevel);
                break;
            case 5:
                Log.d(TAG, "submitExtraData: 5");
                break;
        }
    }

    @Override
    public void pay(String str){

        //id+区服标记+订单+购买商品+货币价格+币种+CUI
        String[] strings = str.split("#");
        String username = strings[0];
        String zone = strings[1];
        String billno = strings[2];
        String goodsid = strings[3];
        String goodsprice = strings[4];
        String currency = strings[5];
        String cui = strings[6];
        // The price is parsed as a float, e.g. "6.99" gives 6.99f; a value that cannot be parsed
        // throws before any order is built.
        float fPrice = Float.parseFloat(goodsprice);
        final OrderModel order = new OrderModel(username, zone, billno, goodsid, goodsid, fPrice, cui, currency);
        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The SDK pay call is posted to the main thread, and payCallBack receives its
                // outcome.
                GalvaNexSdk.getInstance().pay(MainActivity.this, order,
                        payCallBack);
            }
        });

    }
    @Override
    public void payok(String str){
        // The order here is price#currency#id, unlike pay().
        String[] strings = str.split("#");
        String goodsprice = strings[0];
        String currency = strings[1];
        String goodsid = strings[2];

        // Values are passed on as strings, with no parsing or checks.
        GalvaNexLog.trackPurchase(this,goodsprice,currency,goodsid);

    }


    @Override
    public boolean isSwitchAccount() {
        // Always reports that account switching is supported.
        return true;
    }

    @Override
    public void switchAccount(){
        GalvaNexSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GalvaNexSdk.getInstance().switchAccount(MainActivity.this);
            }
        });

    }


    @Override
    public void sdklog(String str){

        // Expects level#message, e.g. "warn#low memory" logs "GameLog:low memory" as a warning.
        // Unknown levels fall back to debug, text after a second '#' is dropped ("info#a#b" logs
        // only "a"), and input with no '#' is logged whole at debug level.
        String[] strings = str.split("#");
        if(strings.length > 1){
            String msg = "GameLog:" + strings[1];
            String level = strings[0];
            if(level.equals("info")){
                LogUtil.logInfo( msg);
            }else if(level.equals("error")){
                LogUtil.logError(msg);
            }else if(level.equals("warn")){
                LogUtil.logWarn(msg);
            }else{
                LogUtil.logDebug(msg);
            }
        }else {
            String msg = "GameLog:" + strings[0];
            LogUtil.logDebug(msg);
        }

    }
    @Override
    public String getSdkUserAgent(){
        // The user-agent string is taken from the SDK for this activity's context.
        return GalvaNexSdk.getInstance().getUserAgent(this);
    }
}
