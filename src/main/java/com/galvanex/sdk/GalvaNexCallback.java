package com.galvanex.sdk;

import com.galvanex.sdk.data.model.UserModel;

import java.io.IOException;

/**
 * Sdk Callback
 */
public class GalvaNexCallback {

    /**
     * Generic result callback with three outcomes; each caller decides what the String payload
     * holds.
     */
    public interface IBaseCallback {
        void success(String obj);

        void fail(String obj);

        void other(String obj);
    }

    public interface IInitCallback {
        void initSuccess(String obj);

        void initFail(String obj);
    }

    public interface IExitCallback {
        void exitSuccess(String obj);

        void exitCancel();
    }

    /**
     * Login outcomes: loginFail still passes a UserModel, while loginError passes nothing.
     */
    public interface ILoginCallBack {
        void loginSuccess(UserModel obj);

        void loginFail(UserModel obj);

        void loginError();
    }

    public interface IPayCallBack {
        void paySuccess(String msg);

        void payFail(String msg);

        void payError(String msg);

        void payClose(String msg);
    }

    public interface IRequestCallback {

        void requestSuccess(String result);

        /**
         * Transport failures come back as the IOException itself rather than as a message string.
         */
        void requestFail(IOException e);

    }

}
