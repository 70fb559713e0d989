package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.UiError (vendor jar, served by no registry):
 * the error handed to IUiListener.onError.
 */
public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
