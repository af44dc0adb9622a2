/*
 * Groups the listener interfaces through which SDK results reach the caller; each nested interface
 * has one method per outcome, so an implementer handles success, failure and any other case
 * separately. No state is held here.
 */
package com.galvanex.sdk;

import com.galvanex.sdk.data.model.UserModel;

import java.io.IOException;

/**
 * Sdk Callback
 */
public class GalvaNexCallback {

    public interface IBaseCallback {
        void success(String data);

        void fail(String data);

        void other(String data);
    }

    public interface IInitCallback {
        void initSuccess(String msg);

        void initFail(String msg);
    }

    public interface IExitCallback {
        void exitSuccess(String msg);

        void exitCancel();
    }

    public interface ILoginCallBack {
        void loginSuccess(UserModel user);

        void loginFail(UserModel user);

        void loginError();
    }

    public interface IPayCallBack {
        void paySuccess(String msg);

        void payFail(String msg);

        void payError(String msg);

        void payClose(String msg);
    }

    /**
     * Outcome of an HTTP call: either the response body as a string or the IOException that
     * stopped it; Requests passes an implementation of this to HttpUtil.post for every endpoint.
     */
    public interface IRequestCallback {

        void requestSuccess(String result);

        void requestFail(IOException e);

    }

}
