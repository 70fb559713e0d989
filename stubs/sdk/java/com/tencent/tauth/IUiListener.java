package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (vendor jar, served by no
 * registry): the three callbacks a share or sign-in answers through.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
