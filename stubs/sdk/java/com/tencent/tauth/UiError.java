package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError (vendor jar, served by no registry):
 * the error handed to IUiListener.onError.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
