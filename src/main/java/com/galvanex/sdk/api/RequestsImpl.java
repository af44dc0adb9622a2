/*
 * Wraps each SDK server call as a small command object whose execute(String...) builds a parameter
 * map and passes it to Requests along with a response callback. The calls cover init, account
 * register, login and quick login, password change and reset, email codes, role data upload,
 * account binding, and order registration and confirmation. The requests share state held in
 * singletons: SdkManager supplies the app id, key, role and login flag, UserDataManager supplies
 * the current user id and token, and DeviceUtil supplies the package name and device id. Replies
 * are parsed by JsonUtil into model types, and error code 0 means success; account successes store
 * the user, close the SDK window and call the caller's callback. Payment runs in order:
 * RegisterOrderRequest fills the OrderModel and hands it either to GoogleIabManager or to
 * RegisterServerOrderRequest, and ConfirmOrderRequest later reports and consumes a Google
 * purchase.
 */
package com.galvanex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.galvanex.sdk.GalvaNexCallback;
import com.galvanex.sdk.GalvaNexLog;
import com.galvanex.sdk.data.model.GameModel;
import com.galvanex.sdk.data.model.OrderModel;
import com.galvanex.sdk.data.model.SOrderModel;
import com.galvanex.sdk.data.model.UserModel;
import com.galvanex.sdk.iabutils.Purchase;
import com.galvanex.sdk.manager.GoogleIabManager;
import com.galvanex.sdk.manager.SdkManager;
import com.galvanex.sdk.manager.UserDataManager;
import com.galvanex.sdk.manager.UserManager;
import com.galvanex.sdk.ui.toast.ToastUtils;
import com.galvanex.sdk.utils.DeviceUtil;
import com.galvanex.sdk.utils.HttpUtil;
import com.galvanex.sdk.utils.JsonUtil;
import com.galvanex.sdk.utils.ResUtil;
import com.galvanex.sdk.utils.StringUtil;
import com.galvanex.sdk.view.GalvaNexWv;

import java.io.IOException;
import java.util.HashMap;

/**
 * Has no fields of its own apart from the two result codes; all behaviour lives in the nested
 * request classes, which each capture a context and an optional callback when constructed.
 */
public class RequestsImpl {

	/**
	 * Init and account replies are compared against this value before any user or SDK data is
	 * stored. The payment classes compare against a literal 0, which has the same meaning.
	 */
	static final int PF_NO_ERROR = 0;		// 无错误
	/**
	 * Set on a freshly built UserModel when a reply body cannot be parsed. Login callbacks then
	 * still receive an object with an error code, unlike the null they get on validation or
	 * network failure.
	 */
	static final int PF_LOGIN_FAIL = 3;		// 登陆失败

    /**
     * Common entry point for all requests. Callers pass positional string arguments whose count
     * and meaning differ per class, so each caller must follow the index layout read by that
     * class's execute.
     */
    interface IRequestInterface {
        void execute(String... params);
    }

    /**
     * Fetches the app's SDK settings using the app id and key from SdkManager plus device details.
     * Nothing is read from params.
     */
    public static class UserInitRequest implements IRequestInterface {

        final GalvaNexCallback.IInitCallback callback;
        final Context context;

        public UserInitRequest(Context context, GalvaNexCallback.IInitCallback paramCallbackListener) {
            this.context = context;
            this.callback = paramCallbackListener;
        }

        @Override
        public void execute(String... params) {
            HashMap<String, String> args = new HashMap<>();
            args.put("appid", SdkManager.getInstance().getAppId());
            args.put("appkey", SdkManager.getInstance().getAppKey());
            args.put("appver", DeviceUtil.getVersion(context));
            args.put("idfa", DeviceUtil.getDeviceID(context));
            args.put("package", DeviceUtil.getPackageName(context));
            Requests.userInit(args, new GalvaNexCallback.IRequestCallback() {
                @Override
                public void requestSuccess(String body) {
                    // fromJson may return null for a body it cannot parse; that case falls into
                    // the else branch below.
                    GameModel game = JsonUtil.fromJson(body, GameModel.class);
                    if (game != null && game.getErrorCode() == PF_NO_ERROR) {
                        // 数据初始化成功。
                        SdkManager.getInstance().setSdkInfo(game);

                        if (null != callback) {
                            callback.initSuccess("");
                        }

                    } else {
                        if (null != callback) {
                            // Example: a null parse gives initFail(""), while a parsed reply with
                            // code 5 passes the server's own message.
                            String msg = game == null ? "" : game.getErrorMessage();
                            callback.initFail(msg);
                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {
                    if (null != callback) {
                        // Network errors also go through initFail, with the exception text
                        // appended, so callers handle a single failure path.
                        callback.initFail("init call error! error is: " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Creates an email account. params[0] is the email and params[1] the password, and both
     * indexes are read before any check, so the array must hold at least two items.
     */
    public static class UserRegisterRequest implements IRequestInterface {
        final GalvaNexCallback.ILoginCallBack loginCallBack;
        final Context context;

        public UserRegisterRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener) {
            this.context = context;
            this.loginCallBack = paramCallbackListener;
        }

        @Override
        public void execute(String... params) {
            String email = params[0];
            String pwd = params[1];
            // An invalid email or empty password fails locally with loginFail(null), and no
            // request is sent.
            if (StringUtil.isEmail(email) && !StringUtil.isEmpty(pwd)) {
                HashMap<String, String> args = new HashMap<>();
                args.put("email", email);
                args.put("password", pwd);
                // Registration also sends the device id, which the plain email login does not.
                args.put("idfa", DeviceUtil.getDeviceID(context));
                args.put("appid", SdkManager.getInstance().getAppId());
                args.put("package", DeviceUtil.getPackageName(context));

                Requests.userRegister(args, new GalvaNexCallback.IRequestCallback() {
                    @Override
                    public void requestSuccess(String body) {
                        UserModel user = JsonUtil.fromJson(body, UserModel.class);
                        // An unparsable body still reports failure, with PF_LOGIN_FAIL set, so the
                        // caller can tell it apart from the null used for bad input or network
                        // errors.
                        if (user == null) {
                            if (loginCallBack != null) {
                                UserModel u = new UserModel();
                                u.setErrorCode(PF_LOGIN_FAIL);
                                loginCallBack.loginFail(u);
                            }
                        } else {
                            // On success the user is stored, the analytics customer id is set and
                            // the window is closed, all before loginSuccess, so the callback sees
                            // the saved user.
                            if (user.getErrorCode() == PF_NO_ERROR) {
                                // 保存用户的信息
                                UserDataManager.getInstance().setCurUser(user);
								//添加数据统计代码
                                AppsFlyerLib.getInstance().setCustomerUserId(user.getUserId());
                                UserManager.getInstance().closeWindow(context);
                                if (loginCallBack != null) {
                                    loginCallBack.loginSuccess(user);
                                }
                            } else {
                                // 非忠告非success的其他状态
                                ToastUtils.show(user.getErrorMessage());
                                // The server's model is passed on, so the caller gets its error
                                // code and message as well as the toast shown above.
                                if (loginCallBack != null) {
                                    loginCallBack.loginFail(user);
                                }
                            }
                        }
                    }

                    @Override
                    public void requestFail(IOException e) {
                        if (loginCallBack != null) {
                            // A network failure looks to the caller the same as invalid input:
                            // loginFail(null).
                            loginCallBack.loginFail(null);
                        }
                    }
                });
            } else {
                if (loginCallBack != null) {
                    loginCallBack.loginFail(null);
                }

            }
        }
    }

    /**
     * Logs the stored user in again with its saved id and token. params is ignored.
     */
    public static class UserQuickLoginRequest implements IRequestInterface {
        final GalvaNexCallback.ILoginCallBack loginCallBack;
        /**
         * True when built with the two-argument constructor. When false, a successful login leaves
         * the SDK window open.
         */
        final boolean closeContext;
        final Context context;

        public UserQuickLoginRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener) {
            this.context = context;
            this.loginCallBack = paramCallbackListener;
            this.closeContext = true;
        }

        public UserQuickLoginRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener, boolean closeContext) {
            this.context = context;
            this.loginCallBack = paramCallbackListener;
            this.closeContext = closeContext;
        }

        @Override
        public void execute(String... params) {
            String uid = UserDataManager.getInstance().getCurUid();

            // Without a stored user id it fails at once with loginFail(null) and makes no request.
            if (StringUtil.isEmpty(uid)) {
                if (null != loginCallBack) {
                    loginCallBack.loginFail(null);
                }
            } else {
                HashMap<String, String> args = new HashMap<>();
                args.put("userId", UserDataManager.getInstance().getCurUid());
                args.put("appid", SdkManager.getInstance().getAppId());
                // Relies on getCurUser() returning the stored user whenever a uid exists, since
                // the token is read from it directly.
                args.put("access_token", UserDataManager.getInstance().getCurUser().getToken());
                args.put("package", DeviceUtil.getPackageName(context));

                Requests.userQuickLogin(args, new GalvaNexCallback.IRequestCallback() {
                    @Override
                    public void requestSuccess(String body) {
                        UserModel user = JsonUtil.fromJson(body, UserModel.class);
                        if (user == null) {
                            if (loginCallBack != null) {
                                UserModel u = new UserModel();
                                u.setErrorCode(PF_LOGIN_FAIL);
                                loginCallBack.loginFail(u);
                            }
                        } else {
                            // The stored user is replaced by the server's fresh copy, so later
                            // requests read their access token from this latest reply.
                            if (user.getErrorCode() == PF_NO_ERROR) {
                                // 保存用户的信息
                                UserDataManager.getInstance().setCurUser(user);
                                // Here the user is saved before the window closes, while
                                // UserLoginRequest closes the window first; both finish before
                                // loginSuccess.
                                if (closeContext) {
                                    // 关闭上下文
                                    UserManager.getInstance().closeWindow(context);
                                }

                                if (loginCallBack != null) {
                                    loginCallBack.loginSuccess(user);
                                }
                            } else {
                                // 非忠告非success的其他状态
                                ToastUtils.show(user.getErrorMessage());
                                if (loginCallBack != null) {
                                    loginCallBack.loginFail(user);
                                }
                            }
                        }
                    }

                    @Override
                    public void requestFail(IOException e) {
                        if (loginCallBack != null) {
                            loginCallBack.loginFail(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Email and password login: params[0] is the email and params[1] the password, checked the
     * same way as in registration. No device id is sent.
     */
    public static class UserLoginRequest implements IRequestInterface {
        final GalvaNexCallback.ILoginCallBack loginCallBack;
        final Context context;

        public UserLoginRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener) {
            this.context = context;
            this.loginCallBack = paramCallbackListener;
        }

        @Override
        public void execute(String... params) {
            String email = params[0];
            String pwd = params[1];

            if (StringUtil.isEmail(email) && !StringUtil.isEmpty(pwd)) {
                HashMap<String, String> args = new HashMap<>();
                args.put("email", email);
                args.put("password", pwd);
                args.put("appid", SdkManager.getInstance().getAppId());
                args.put("package", DeviceUtil.getPackageName(context));
                Requests.userLogin(args, new GalvaNexCallback.IRequestCallback() {
                    @Override
                    public void requestSuccess(String body) {
                        UserModel user = JsonUtil.fromJson(body, UserModel.class);
                        if (user == null) {
                            if (loginCallBack != null) {
                                UserModel u = new UserModel();
                                u.setErrorCode(PF_LOGIN_FAIL);
                                loginCallBack.loginFail(u);
                            }
                        } else {
                            // The window is closed first and the user saved afterwards; both
                            // happen before loginSuccess is called.
                            if (user.getErrorCode() == PF_NO_ERROR) {
                                // 关闭上下文
                                UserManager.getInstance().closeWindow(context);
                                // 保存用户的信息
                                UserDataManager.getInstance().setCurUser(user);

                                if (loginCallBack != null) {
                                    loginCallBack.loginSuccess(user);
                                }

                            } else {
                                // 非忠告非success的其他状态
                                ToastUtils.show(user.getErrorMessage());
                                if (loginCallBack != null) {
                                    loginCallBack.loginFail(user);
                                }
                            }
                        }
                    }

                    @Override
                    public void requestFail(IOException e) {
                        if (loginCallBack != null) {
                            loginCallBack.loginFail(null);
                        }
                    }
                });
            } else {
                if (loginCallBack != null) {
                    loginCallBack.loginFail(null);
                }
            }
        }
    }

    /**
     * Changes the current user's password, with params[0] as the old password and params[1] as the
     * new one. Every callback here fires only while SdkManager.isLogin() is false. An already
     * logged-in session therefore sees the result only through toasts and the updated stored user.
     */
    public static class UserModifyPasswordRequest implements IRequestInterface {
        final GalvaNexCallback.ILoginCallBack loginCallBack;
        final Context context;

        public UserModifyPasswordRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener) {
            this.context = context;
            this.loginCallBack = paramCallbackListener;
        }

        @Override
        public void execute(String... params) {
            // The stored uid is read before validation, because an empty uid counts as invalid
            // input just like an empty password.
            String userId = UserDataManager.getInstance().getCurUid();

            String oldPwd = params[0];
            String newPwd = params[1];

            // Any empty value returns without a request; loginFail(null) is sent only when not
            // logged in.
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(oldPwd) || StringUtil.isEmpty(newPwd)) {
                if (!SdkManager.getInstance().isLogin()) {
                    if (loginCallBack != null) {
                        loginCallBack.loginFail(null);
                    }
                }

                return;
            }

            HashMap<String, String> args = new HashMap<>();
            args.put("userId", userId);
            args.put("appid", SdkManager.getInstance().getAppId());
            args.put("oldPassword", oldPwd);
            args.put("newPassword", newPwd);
            args.put("package", DeviceUtil.getPackageName(context));
            // The token comes from the stored user. This line is reached only when the uid is
            // non-empty.
            args.put("access_token", UserDataManager.getInstance().getCurUser().getToken());
            Requests.userModifyPassword(args, new GalvaNexCallback.IRequestCallback() {
                @Override
                public void requestSuccess(String body) {
                    UserModel user = JsonUtil.fromJson(body, UserModel.class);
                    if (user == null) {
                        if (!SdkManager.getInstance().isLogin()) {
                            if (loginCallBack != null) {
                                UserModel u = new UserModel();
                                u.setErrorCode(PF_LOGIN_FAIL);
                                loginCallBack.loginFail(u);
                            }
                        }
                    } else {
                        // On success the window closes and the returned user replaces the stored
                        // one, whether or not the callback is then called.
                        if (user.getErrorCode() == PF_NO_ERROR) {
                            // 关闭上下文
                            UserManager.getInstance().closeWindow(context);

                            // 保存用户的信息
                            UserDataManager.getInstance().setCurUser(user);
                            if (!SdkManager.getInstance().isLogin()) {
                                if (loginCallBack != null) {
                                    loginCallBack.loginSuccess(user);
                                }
                            }
                        } else {
                            // 非忠告非success的其他状态
                            ToastUtils.show(user.getErrorMessage());
                            if (!SdkManager.getInstance().isLogin()) {
                                if (loginCallBack != null) {
                                    loginCallBack.loginFail(user);
                                }
                            }
                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {
                    // A network failure reports a PF_LOGIN_FAIL model here, whereas the login
                    // requests pass null.
                    if (!SdkManager.getInstance().isLogin()) {
                        if (loginCallBack != null) {
                            UserModel u = new UserModel();
                            u.setErrorCode(PF_LOGIN_FAIL);
                            loginCallBack.loginFail(u);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server to email a verification code to params[0]. There is no callback, so the
     * outcome is shown only through toasts.
     */
    public static class UserSendCodeRequest implements IRequestInterface {
        final Context context;

        public UserSendCodeRequest(Context context) {
            this.context = context;
        }

        @Override
        public void execute(String... params) {
            String email = params[0];
            // An empty email returns quietly; the format is not checked here.
            if (StringUtil.isEmpty(email)) {
                return;
            }

            HashMap<String, String> args = new HashMap<>();
            args.put("email", email);
            args.put("appid", SdkManager.getInstance().getAppId());
            args.put("package", DeviceUtil.getPackageName(context));
            Requests.userSendCode(args, new GalvaNexCallback.IRequestCallback() {
                @Override
                public void requestSuccess(String body) {
                    // A body that cannot be parsed produces no toast at all.
                    UserModel user = JsonUtil.fromJson(body, UserModel.class);
                    if (user != null) {
                        if (user.getErrorCode() == PF_NO_ERROR) {
                            // 发送成功
                            ToastUtils.show(ResUtil.getString(context, "qm_txt_code_sent_success"));
                        } else {
                            // 非忠告非success的其他状态
                            ToastUtils.show(user.getErrorMessage());
                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {
                    // A network failure shows the localized network-error string rather than the
                    // exception text.
                    ToastUtils.show(ResUtil.getString(context, "qm_txt_network_error"));
                }
            });
        }
    }

    /**
     * Checks an emailed code, with params[0] as the email and params[1] as the code. Only success
     * reaches the callback; server errors and network failures are shown as toasts, and loginFail
     * is never called.
     */
    public static class UserConfirmCodeRequest implements IRequestInterface {
        final GalvaNexCallback.ILoginCallBack loginCallBack;
        final Context context;

        public UserConfirmCodeRequest(Context context, GalvaNexCallback.ILoginCallBack loginCallBack) {
            this.context = context;
            this.loginCallBack = loginCallBack;
        }

        @Override
        public void execute(String... params) {
            String email = params[0];
            // An empty email returns before params[1] is read.
            if (StringUtil.isEmpty(email)) {
                // 邮箱为空
                return;
            }

            String code = params[1];

            HashMap<String, String> args = new HashMap<>();
            args.put("appid", SdkManager.getInstance().getAppId());
            args.put("email", email);
            // The code is sent without an emptiness check, so the server decides whether it is
            // valid.
            args.put("code", code);
            args.put("package", DeviceUtil.getPackageName(context));
            Requests.userConfirmCode(args, new GalvaNexCallback.IRequestCallback() {
                @Override
                public void requestSuccess(String body) {
                    UserModel user = JsonUtil.fromJson(body, UserModel.class);
                    if (user != null) {
                        if (user.getErrorCode() == PF_NO_ERROR) {
                            // 验证成功
                            if (loginCallBack != null) {
                                // On success the user is neither stored nor is the window closed;
                                // the model goes only to the callback.
                                loginCallBack.loginSuccess(user);
                            }
                        } else {
                            // 非忠告非success的其他状态
                            ToastUtils.show(user.getErrorMessage());
                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {
                    ToastUtils.show(ResUtil.getString(context, "qm_txt_network_error"));
                }
            });
        }
    }

    /**
     * Sets a new password, with params[0] as the email, params[1] as the code and params[2] as the
     * new password. A null array, fewer than three items or any empty value returns without a
     * request or callback.
     */
    public static class UserResetPasswordRequest implements IRequestInterface {
        final GalvaNexCallback.ILoginCallBack loginCallBack;
        final Context context;

        public UserResetPasswordRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener) {
            this.context = context;
            this.loginCallBack = paramCallbackListener;
        }

        @Override
        public void execute(String... params) {
            if (params == null || params.length < 3) {
                return;
            }

            String email = params[0];
            String code = params[1];
            String pwd = params[2];

            if (StringUtil.isEmpty(email) || StringUtil.isEmpty(code) || StringUtil.isEmpty(pwd)) {
                return;
            }

            HashMap<String, String> args = new HashMap<>();
            args.put("appid", SdkManager.getInstance().getAppId());
            args.put("email", email);
            // The emailed code is sent under the name resetPwdToken.
            args.put("resetPwdToken", code);
            args.put("newPassword", pwd);
            args.put("package", DeviceUtil.getPackageName(context));
            Requests.userResetPassword(args, new GalvaNexCallback.IRequestCallback() {
                @Override
                public void requestSuccess(String body) {
                    UserModel user = JsonUtil.fromJson(body, UserModel.class);
                    if (user != null) {
                        // On success the window closes and the returned user is stored as the
                        // current user, as a login would do, before loginSuccess.
                        if (user.getErrorCode() == PF_NO_ERROR) {
                            // 关闭上下文
                            UserManager.getInstance().closeWindow(context);

                            // 保存用户的信息
                            UserDataManager.getInstance().setCurUser(user);
                            if (loginCallBack != null) {
                                loginCallBack.loginSuccess(user);
                            }
                        } else {
                            // 非忠告非success的其他状态
                            ToastUtils.show(user.getErrorMessage());
                            if (loginCallBack != null) {
                                loginCallBack.loginFail(user);
                            }
                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {

                }
            });
        }
    }

	/**
	 * Uploads the player's role info. params must hold six values in this order: roleId, roleName,
	 * zoneId, zoneName, level, vipLevel. The reply is ignored on both paths, and there is no
	 * callback.
	 */
	public static class UserExtDataRequest implements IRequestInterface {
		final Context context;

		public UserExtDataRequest(Context context) {
			this.context = context;
		}

		@Override
		public void execute(String... params) {
			HashMap<String, String> args = new HashMap<>();
			args.put("roleId", params[0]);
			args.put("roleName", params[1]);
			args.put("zoneId", params[2]);
			args.put("zoneName", params[3]);
			args.put("level", params[4]);
			args.put("vipLevel", params[5]);
			// Tagged with whatever uid UserDataManager holds; no login check is made here.
			args.put("userId", UserDataManager.getInstance().getCurUid());
			args.put("appid", SdkManager.getInstance().getAppId());
			args.put("package", DeviceUtil.getPackageName(context));
			Requests.userExtData(args, new GalvaNexCallback.IRequestCallback() {
				@Override
				public void requestSuccess(String body) {
					// 提交成功
				}

				@Override
				public void requestFail(IOException e) {
					// 提交失败
				}
			});
		}
	}

	/**
	 * Creates an account tied to the device id alone. params is ignored.
	 */
	public static class UserQuickRegisterRequest implements IRequestInterface {
		final GalvaNexCallback.ILoginCallBack loginCallBack;
		final Context context;
		/**
		 * True when built with the two-argument constructor. When false, a successful registration
		 * leaves the SDK window open.
		 */
		final boolean closeContext;

		public UserQuickRegisterRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener) {
			this.context = context;
			this.loginCallBack = paramCallbackListener;
			this.closeContext = true;
		}

		public UserQuickRegisterRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener, boolean closeContext) {
			this.context = context;
			this.loginCallBack = paramCallbackListener;
			this.closeContext = closeContext;
		}

		@Override
		public void execute(String... params) {
			HashMap<String, String> args = new HashMap<>();
			args.put("idfa", DeviceUtil.getDeviceID(context));
			args.put("appid", SdkManager.getInstance().getAppId());
			args.put("package", DeviceUtil.getPackageName(context));
			Requests.userQuickRegister(args, new GalvaNexCallback.IRequestCallback() {

				@Override
				public void requestSuccess(String body) {
					UserModel user = JsonUtil.fromJson(body, UserModel.class);
					if (user == null) {
						if (loginCallBack != null) {
							UserModel u = new UserModel();
							u.setErrorCode(PF_LOGIN_FAIL);
							loginCallBack.loginFail(u);
						}
					} else {
						// On success the window optionally closes, the user is stored and the
						// analytics customer id is set, all before loginSuccess.
						if (user.getErrorCode() == PF_NO_ERROR) {
							if (closeContext) {
								// 关闭上下文
								UserManager.getInstance().closeWindow(context);
							}

							// 保存用户的信息
							UserDataManager.getInstance().setCurUser(user);
							//添加数据统计代码
							AppsFlyerLib.getInstance().setCustomerUserId(user.getUserId());
							if (loginCallBack != null) {
								loginCallBack.loginSuccess(user);
							}
						} else {
							// 非忠告非success的其他状态
							ToastUtils.show(user.getErrorMessage());
							if (loginCallBack != null) {
								loginCallBack.loginFail(user);
							}
						}
					}
				}

				@Override
				public void requestFail(IOException e) {
					// A network failure passes a PF_LOGIN_FAIL model rather than null.
					if (loginCallBack != null) {
						UserModel u = new UserModel();
						u.setErrorCode(PF_LOGIN_FAIL);
						loginCallBack.loginFail(u);
					}
				}
			});
		}
	}

	/**
	 * Attaches an email (params[0]) and password (params[1]) to the current account. As with the
	 * password change, callbacks fire only while isLogin() is false.
	 */
	public static class UserBindRequest implements IRequestInterface {
		final GalvaNexCallback.ILoginCallBack loginCallBack;
		final Context context;

		public UserBindRequest(Context context, GalvaNexCallback.ILoginCallBack paramCallbackListener) {
			this.context = context;
			this.loginCallBack = paramCallbackListener;
		}

		@Override
		public void execute(String... params) {
			String email = params[0];
			String pwd = params[1];

			// Only emptiness is checked; unlike registration, the email format is not validated
			// here.
			if (StringUtil.isEmpty(email) || StringUtil.isEmpty(pwd)) {
				if (!SdkManager.getInstance().isLogin()) {
					if (loginCallBack != null) {
						loginCallBack.loginFail(null);
					}
				}

				return;
			}

			HashMap<String, String> args = new HashMap<>();
			args.put("userId", UserDataManager.getInstance().getCurUid());
			args.put("appid", SdkManager.getInstance().getAppId());
			// The same stored token is sent under both token and access_token. Reading it requires
			// a stored user.
			args.put("token", UserDataManager.getInstance().getCurUser().getToken());
			args.put("access_token", UserDataManager.getInstance().getCurUser().getToken());
			args.put("email", email);
			args.put("password", pwd);
			args.put("package", DeviceUtil.getPackageName(context));
			Requests.userBind(args, new GalvaNexCallback.IRequestCallback() {

				@Override
				public void requestSuccess(String body) {
					UserModel user = JsonUtil.fromJson(body, UserModel.class);
					if (user == null) {
						if (!SdkManager.getInstance().isLogin()) {
							if (loginCallBack != null) {
								UserModel u = new UserModel();
								u.setErrorCode(PF_LOGIN_FAIL);
								loginCallBack.loginFail(u);
							}
						}
					} else {
						// On success the window closes and the returned user replaces the stored
						// one before the possible loginSuccess call.
						if (user.getErrorCode() == PF_NO_ERROR) {
							// 关闭上下文
							UserManager.getInstance().closeWindow(context);

							// 保存用户的信息
							UserDataManager.getInstance().setCurUser(user);
							if (!SdkManager.getInstance().isLogin()) {
								if (loginCallBack != null) {
									loginCallBack.loginSuccess(user);
								}
							}
						} else {
							// 非忠告非success的其他状态
							ToastUtils.show(user.getErrorMessage());
							if (!SdkManager.getInstance().isLogin()) {
								if (loginCallBack != null) {
									loginCallBack.loginFail(user);
								}
							}
						}
					}
				}

				@Override
				public void requestFail(IOException e) {
					if (!SdkManager.getInstance().isLogin()) {
						if (loginCallBack != null) {
							UserModel u = new UserModel();
							u.setErrorCode(PF_LOGIN_FAIL);
							loginCallBack.loginFail(u);
						}
					}
				}
			});
		}
	}

	/**
	 * First payment step. It registers the order with the server, writes the returned order id,
	 * price and unit into the caller's OrderModel, then follows the channel the server sent back.
	 */
	public static class RegisterOrderRequest implements IRequestInterface {
        final GalvaNexCallback.IPayCallBack payCallBack;
        final Context context;
        /**
         * The caller's OrderModel, changed in place. The next step receives this same object, so
         * the values set on success are visible to GoogleIabManager or RegisterServerOrderRequest.
         */
        OrderModel args;

        public RegisterOrderRequest(Context context, OrderModel args, GalvaNexCallback.IPayCallBack paramCallbackListener) {
            this.context = context;
            this.payCallBack = paramCallbackListener;
            this.args = args;
        }

        @Override
        public void execute(String... params) {
            // This local map shadows the field, so the field is reached as this.args.
            HashMap<String, String> args = new HashMap<>();
            args.put("userId", UserDataManager.getInstance().getCurUid());
            args.put("appid", SdkManager.getInstance().getAppId());
            args.put("serverId", this.args.getServerId());
            args.put("cpOrderId", this.args.getCpOrderId());
            args.put("goodsId", this.args.getGameGoodsId());
            // Asks for channel 18; the server's reply names the channel actually used in its own
            // czmethod.
            args.put("czmethod", String.valueOf(18));
            args.put("extParams", this.args.getExtData());
            // Needs a role model in SdkManager and a stored user, because both are dereferenced
            // here.
            args.put("roleId", SdkManager.getInstance().getRoleModel().getRoleId());
            args.put("package", DeviceUtil.getPackageName(context));
            args.put("access_token", UserDataManager.getInstance().getCurUser().getToken());
            Requests.registerOrder(args, new GalvaNexCallback.IRequestCallback() {

                @Override
                public void requestSuccess(String body) {
                    SOrderModel order = JsonUtil.fromJson(body, SOrderModel.class);
                    // A body that cannot be parsed reports payFail with an empty message.
                    if (order == null) {
                        if (payCallBack != null) {
                            payCallBack.payFail("");
                        }
                    } else {
                        if (order.getErrorCode() == 0) {
                            // 注册订单成功
                            RegisterOrderRequest.this.args.setOrderId(order.getOrderId());
                            RegisterOrderRequest.this.args.setGoodsPrice(order.getPrice());
                            RegisterOrderRequest.this.args.setGoodsPriceUnit(order.getUnit());

                            // Example: a reply czmethod of "18" calls
                            // GoogleIabManager.buyPurchase, while "17" or any other value is
                            // passed as params[0] to RegisterServerOrderRequest.
                            String pc = order.getCzmethod();
                            // 进行支付
                            if (String.valueOf(18).equals(pc)) {
                                // 使用谷歌支付
                                GoogleIabManager.getInstance().buyPurchase(RegisterOrderRequest.this.args);

                            } else {
                                // 服务器支付
                                (new RegisterServerOrderRequest(context, RegisterOrderRequest.this.args, payCallBack)).execute(pc);
                            }

                        } else {
                            // 非忠告非success的其他状态
                            ToastUtils.show(order.getErrorMessage());
                            if (null != payCallBack) {
                                // The server message is both shown as a toast and passed to
                                // payFail.
                                payCallBack.payFail(order.getErrorMessage());
                            }
                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {
                    if (null != payCallBack) {
                        // Network failure uses payError, while parse failures and server errors
                        // use payFail.
                        payCallBack.payError("");
                    }
                }
            });
        }
    }

    /**
     * Second step for non-Google channels. It sends no request itself; instead it encodes the
     * order into a query string and opens a payment page. The price and unit come from the
     * OrderModel that RegisterOrderRequest filled in.
     */
    public static class RegisterServerOrderRequest implements IRequestInterface {
        final GalvaNexCallback.IPayCallBack payCallBack;
        final Activity context;
        OrderModel args;

        public RegisterServerOrderRequest(Context context, OrderModel args, GalvaNexCallback.IPayCallBack paramCallbackListener) {
            // The given Context must be an Activity; otherwise this cast throws
            // ClassCastException.
            this.context = (Activity) context;
            this.payCallBack = paramCallbackListener;
            this.args = args;
        }

        @Override
        public void execute(String... params) {
            String pc = "";
            // Example: execute() or execute("") sends channel "0", and execute("17") takes the
            // browser branch below.
            if (null != params && params.length > 0) {
                // 支付通道
                pc = params[0];
            }

            if (StringUtil.isEmpty(pc)) {
                pc = String.valueOf(0);
            }

            HashMap<String, String> args = new HashMap<>();
            args.put("appid", SdkManager.getInstance().getAppId());
            args.put("userId", UserDataManager.getInstance().getCurUid());
            args.put("serverId", this.args.getServerId());
            args.put("gameOrderNo", this.args.getCpOrderId());
            args.put("productId", this.args.getGameGoodsId());
            // payAmount is the price the server returned during RegisterOrderRequest, converted to
            // text.
            args.put("payAmount", String.valueOf(this.args.getGoodsPrice()));
            args.put("extparams", this.args.getExtData());
            args.put("czmethod", pc);
            args.put("package", DeviceUtil.getPackageName(context));
            args.put("roleId", SdkManager.getInstance().getRoleModel().getRoleId());
            args.put("unit", this.args.getGoodsPriceUnit());
            args.put("access_token", UserDataManager.getInstance().getCurUser().getToken());

            // Channel "17" opens the order URL, with the encoded query appended, through
            // ACTION_VIEW. Every other channel opens GalvaNexWv and passes the same encoded
            // query in the "data" extra.
            if ("17".equals(pc)) {
				// 通过浏览器打开支付页面
				String orderPath = Requests.getOrderPath();
				String paramsUrl = HttpUtil.getUrlWithParamsMap(args);
				// When the encoded query is empty, the bare order path is opened with no "?"
				// added.
				if (!StringUtil.isEmpty(paramsUrl)) {
					orderPath = orderPath + "?" + paramsUrl;
				}
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(orderPath));

				SdkManager.getInstance().appContext.startActivity(intent);
			} else {
				Intent intent = new Intent();
				// The web view gets only the encoded query, not the order path.
				intent.putExtra("data", HttpUtil.getUrlWithParamsMap(args));
				// NEW_TASK lets startActivity run from a non-Activity context. SINGLE_TOP reuses a
				// GalvaNexWv already on top instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(SdkManager.getInstance().appContext, GalvaNexWv.class);
				SdkManager.getInstance().appContext.startActivity(intent);
			}
		}
	}
    
    /**
     * Reports a finished Google purchase to the server and consumes it once the server accepts it.
     */
    public static class ConfirmOrderRequest implements IRequestInterface {
        final GalvaNexCallback.IPayCallBack payCallBack;
        Purchase purchase;
        final Activity context;

        public ConfirmOrderRequest(Context context, Purchase purchase, GalvaNexCallback.IPayCallBack paramCallbackListener) {
            // The given Context must be an Activity; otherwise this cast throws
            // ClassCastException.
            this.context = (Activity) context;
            this.purchase = purchase;
            this.payCallBack = paramCallbackListener;
        }

        @Override
        public void execute(String... params) {
            HashMap<String, String> args = new HashMap<>();
            args.put("userId", UserDataManager.getInstance().getCurUid());
            args.put("appid", SdkManager.getInstance().getAppId());
            // The purchase's developer payload is sent as the order id, the signature as the
            // transaction number, and the raw JSON as purchaseData.
            args.put("orderId", this.purchase.getDeveloperPayload());
            // Always reports status "0" for the purchase.
            args.put("payStatus", "0");
            args.put("goodsId", this.purchase.getSku());
            args.put("transactionNumber", this.purchase.getSignature());
            args.put("purchaseData", this.purchase.getOriginalJson());
            args.put("package", DeviceUtil.getPackageName(this.context));
            args.put("access_token", UserDataManager.getInstance().getCurUser().getToken());

            Requests.confirmOrder(args, new GalvaNexCallback.IRequestCallback() {

                @Override
                public void requestSuccess(String body) {

                    SOrderModel order = JsonUtil.fromJson(body, SOrderModel.class);
                    if (order == null) {
                        // A body that cannot be parsed uses payError here, whereas
                        // RegisterOrderRequest uses payFail in the same case.
                        if (null != payCallBack) {
                            payCallBack.payError("");
                        }

                    } else {
                        if (order.getErrorCode() == 0) {
                            // 支付成功
                            // 进行消耗
                            GoogleIabManager.getInstance().consumePurchase(ConfirmOrderRequest.this.purchase);
                            // Example: a success whose message is "200" consumes the purchase but
                            // skips tracking and paySuccess; any other message is tracked and then
                            // reported.
                            if (!order.getErrorMessage().equals("200")) {
                                // 打点
                                GalvaNexLog.trackPurchase(ConfirmOrderRequest.this.context, String.valueOf(order.getPrice())
                                        , order.getUnit(), order.getGoodsId());
                                if (null != payCallBack) {
                                    payCallBack.paySuccess("");
                                }

                            }
                        } else {
                            // 非忠告非success的其他状态
                            if (payCallBack != null) {
                                // Both the toast and payFail sit inside the callback check, so
                                // with no callback a server error shows nothing.
                                ToastUtils.show(order.getErrorMessage());
                                payCallBack.payFail(order.getErrorMessage());
                            }

                        }
                    }
                }

                @Override
                public void requestFail(IOException e) {
                    if (null != payCallBack) {
                        // A network failure reports payError, and the purchase is not consumed on
                        // this path.
                        payCallBack.payError("");
                    }
                }
            });
        }
    }
}
