/*
 * Holds a player's account fields together with an error code and message from the same server
 * answer. Every field starts at null or 0 until parsing or a setter fills it. Only some fields
 * have setters, so the others can come only from parsing. getShowName picks the name to display
 * from the login name and the user id.
 */
package com.galvanex.sdk.data.model;

/**
 * A player's account as the server returns it; Gson maps the JSON fields by these names.
 */
public class UserModel {
    /**
     * userId is the fallback display name in getShowName when loginName is missing.
     */
    private String userId;
    private String token;
    private String tokenExpire;
    /**
     * loginName has a setter but no getter; only getShowName reads it.
     */
    private String loginName;
    private String email;
    /**
     * These int fields stay 0 when the answer leaves them out.
     */
    private int bindStatus;
    private int formalBind;
    private int status;
    private int tpOpen;
    private String resetPwdToken;
    /**
     * The account answer carries errorCode and errorMessage in the account itself; setErrorCode
     * lets a caller mark a result locally.
     */
    private int errorCode;
    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The login name, or the user id when the account has no login name.
     */
    public String getShowName() {
        // A null or empty login name both count as missing. For example, loginName null with
        // userId "42" shows "42".
        return loginName == null || "".equals(loginName) ? userId : loginName;
    }
}
