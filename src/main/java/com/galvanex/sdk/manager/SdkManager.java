/*
 * Central singleton that a game calls for init, login, payment, role data, exit and lifecycle
 * events. doInit checks its arguments, stores the Activity and keys, sets the HTTP user agent and
 * sends UserInitRequest; only the request's success sets isInit and loads stored accounts. doLogin
 * hands mLoginCallback to UserManager. That callback sets isLogin, creates the floating ball, tags
 * AppsFlyer with the user id, forwards the result to the game and, on the first login, starts
 * billing. Payment and role updates are ignored until both flags are set, and release resets the
 * flags together with billing and the image cache.
 */
package com.galvanex.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvanex.sdk.GalvaNexCallback;
import com.galvanex.sdk.api.RequestsImpl;
import com.galvanex.sdk.data.model.GameModel;
import com.galvanex.sdk.data.model.OrderModel;
import com.galvanex.sdk.data.model.RoleModel;
import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.ui.UserCenterBall;
import com.galvanex.sdk.utils.DeviceUtil;
import com.galvanex.sdk.utils.HttpUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;
import com.galvanex.sdk.view.GalvaNexAl;

import java.util.Map;

public class SdkManager {
    private static volatile SdkManager _instance = null;
    /**
     * Activity saved by doInit; screens, the ball and billing all start from it.
     */
    public Activity appContext;
    private UserCenterBall sdkBall;
    private String appId;
    private String appKey;
    /**
     * Server-side game settings read by GoogleIabManager and by the feature checks below; assigned
     * from outside this class.
     */
    private GameModel sdkInfo;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private Map<String, Object> installData;
    private RoleModel roleModel;
    private boolean isInit;
    private boolean isLogin;
    private String userId;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public GameModel getSdkInfo() {
        return sdkInfo;
    }

    public void setSdkInfo(GameModel sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public RoleModel getRoleModel() {
        return roleModel;
    }

    public void setRoleModel(RoleModel roleModel) {
        this.roleModel = roleModel;
    }

    public static SdkManager getInstance() {
        if (_instance == null) {
            synchronized (SdkManager.class) {
                if (_instance == null) {
                    _instance = new SdkManager();
                }
            }
        }
        return _instance;
    }

    private SdkManager() {
    }

    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            // Posting always queues the runnable, even when called on the main thread, so it runs
            // after the current message.
            mainThreadHandler.post(runnable);
        } else if (appContext != null) {
            appContext.runOnUiThread(runnable);
        }
    }

    public Map<String, Object> getInstallData() {
        return installData;
    }

    public void setInstallData(Map<String, Object> installData) {
        this.installData = installData;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets purchase results from the billing flow reach IabHelper; true means the result was
        // handled there.
        return GoogleIabManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate() {
    }

    public void onResume() {
        // The ball is only touched after a successful init.
        if (isInit && appContext != null) {
            if (sdkBall != null)
                sdkBall.onResume();
        }
    }

    public void onPause() {
        if (isInit && appContext != null) {
            if (sdkBall != null)
                sdkBall.onPause();
        }
    }

    /**
     * UserManager and the ball are released only after a successful init. Billing, the image cache
     * and the init and login state are cleared in every case.
     */
    public void release() {
        if (isInit) {
            UserManager.getInstance().release();
            if (sdkBall != null) {
                sdkBall.onDestroy();
                sdkBall = null;
            }
        }
        isInit = false;
        isLogin = false;
        // Does nothing if billing never started, because destroy checks for a helper first.
        GoogleIabManager.getInstance().destroy();
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();
    }

    public void doLogin(Context context, GalvaNexCallback.ILoginCallBack loginCallBack) {
        // Saved before login starts so mLoginCallback can forward results to the game.
        this.loginCallBack = loginCallBack;
        UserManager.getInstance().login(context, mLoginCallback);
    }

    public void onPayment(Context context, OrderModel args, GalvaNexCallback.IPayCallBack payCallBack) {
        // Before init or login the call is ignored and no pay callback runs.
        if (isInit && isLogin) {
            GoogleIabManager.getInstance().startBuy(context, args, payCallBack);
        }
    }

    public void onSetExtData(Context context, RoleModel role) {
        if (isInit && isLogin && role != null) {
            // The role is kept for later reads and also sent to the server; a null role is
            // ignored.
            roleModel = role;
            new RequestsImpl.UserExtDataRequest(context).execute(role.getRoleId(), role.getRoleName(), role.getZoneId(), role.getZoneName(), role.getRoleLevel(), role.getRoleVipLevel());
        }
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void doInit(Context context, String appId, String appKey, GalvaNexCallback.IInitCallback initCallback) {
        // Three outcomes: when already initialised, initSuccess("") is reported at once with no
        // request; a null context or an empty appId or appKey reports initFail; otherwise the
        // request decides.
        if (isInit) {
            if (initCallback != null) {
                initCallback.initSuccess("");
            }
        } else if (context == null || StringUtil.isEmpty(appId) || StringUtil.isEmpty(appKey)) {
            if (initCallback != null) {
                initCallback.initFail("context is null or appid / appkey is empty");
            }
        } else {
            // The context must be an Activity or the cast throws.
            appContext = (Activity) context;
            this.appId = appId;
            this.appKey = appKey;
            // The user agent is set before the init request is issued.
            HttpUtil.setUserAgent(Uri.encode(DeviceUtil.getUserAgent(context)));
            // isInit turns true only in the success branch, so a second doInit before the reply
            // arrives sends another request.
            new RequestsImpl.UserInitRequest(appContext, new GalvaNexCallback.IInitCallback() {
                @Override
                public void initSuccess(String ret) {
                    isInit = true;
                    // Stored accounts are loaded before the game hears of success, so a login
                    // right after init can find the current user.
                    UserDataManager.getInstance().initData(appContext);
                    if (initCallback != null) {
                        initCallback.initSuccess("");
                    }
                }

                @Override
                public void initFail(String ret) {
                    if (initCallback != null) {
                        initCallback.initFail(ret);
                    }
                }
            }).execute();
        }
    }

    /**
     * Wraps the game's callback; UserManager and its requests call this one.
     */
    private final GalvaNexCallback.ILoginCallBack mLoginCallback = new GalvaNexCallback.ILoginCallBack() {
        @Override
        public void loginSuccess(UserModel user) {
            // A null user changes nothing and the game is not told.
            if (user != null) {
                userId = user.getUserId();
                // Only the first successful login after init starts billing. Later logins, such as
                // an account switch, skip it.
                boolean firstLogin = !isLogin;
                isLogin = true;
                // The ball is created once, only when the feature check allows it, and stays until
                // release.
                if (isAssativeOpen() && sdkBall == null) {
                    sdkBall = new UserCenterBall(appContext);
                    sdkBall.onResume();
                }
                AppsFlyerLib.getInstance().setCustomerUserId(userId);
                if (loginCallBack != null)
                    loginCallBack.loginSuccess(user);
                if (firstLogin) {
                    // Billing setup starts on a new thread; its outcomes arrive later through
                    // GoogleIabManager's listeners.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GoogleIabManager.getInstance().init(appContext);

                        }
                    }).start();
                }
            }
        }

        @Override
        public void loginFail(UserModel user) {
            if (loginCallBack != null)
                loginCallBack.loginFail(user);
        }

        @Override
        public void loginError() {
            if (loginCallBack != null)
                loginCallBack.loginError();
        }
    };
    /**
     * The game's callback, replaced on every doLogin.
     */
    private GalvaNexCallback.ILoginCallBack loginCallBack;

    //Feature define
    public boolean isAssativeOpen() {
        // Store status 2 turns off the ball, the GalvaNexMv route in UserManager and support mail.
        // With sdkInfo null this check and isAppNormal both return false.
        return sdkInfo != null && sdkInfo.getAssativeOpen() == 1 && sdkInfo.getStoreStatus() != 2;
    }

    public boolean isAppNormal() {
        return sdkInfo != null && sdkInfo.getStoreStatus() != 2;
    }

    public boolean isSupportMailEnable() {
        // && binds tighter than ||, so null settings give true; otherwise the status must differ
        // from 2 and a support mail must be set.
        return sdkInfo == null || sdkInfo.getStoreStatus() != 2 && !StringUtil.isEmpty(sdkInfo.getSupportMail());
    }

    public void showAccoutList() {
        // Started from the Activity saved by doInit.
        Intent intent = new Intent(appContext, GalvaNexAl.class);
        appContext.startActivity(intent);
    }

    public void exit(Context context, String title, String message, GalvaNexCallback.IExitCallback exitCallback) {
        // Pauses the ball while the dialog is up; cancel resumes it.
        onPause();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ResUtil.string(context, "qm_txt_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitCallback != null) {
                            // The game is told before release runs.
                            exitCallback.exitSuccess("");
                        }
                        SdkManager.getInstance().release();
                    }
                })
                .setNegativeButton(ResUtil.string(context, "qm_txt_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SdkManager.getInstance().onResume();
                        if (exitCallback != null) {
                            exitCallback.exitCancel();
                        }
                    }
                })
                .create().show();
    }
}
