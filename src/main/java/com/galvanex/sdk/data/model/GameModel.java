/*
 * Plain mutable data holder: each field has a getter and a setter that store and return values
 * with no checks or conversion.
 */
package com.galvanex.sdk.data.model;

public class GameModel {
    private int errorCode;
    private String errorMessage;
    private String website;
    private String supportMail;
    private int assativeOpen;
    private String language;
    /**
     * Read through getFuQianList and written through setCzmethods; the array reference itself is
     * stored and returned, not copied, so later changes a caller makes to the array are visible
     * here.
     */
    private int[] czmethods;
    /**
     * Starts at 0 explicitly; the other int fields get the same value from Java defaults, and the
     * String and array fields stay null until set.
     */
    private int tpOpen = 0;
    private int storeStatus;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public void setSupportMail(String supportMail) {
        this.supportMail = supportMail;
    }

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public void setAssativeOpen(int assativeOpen) {
        this.assativeOpen = assativeOpen;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int[] getFuQianList() {
        return czmethods;
    }

    public void setCzmethods(int[] fuQianList) {
        this.czmethods = fuQianList;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }
}
