/*
 * Generic callback whose onValue receives, on the main thread, the typed result of a page script
 * call.
 */
package com.selrovex.jzrealestateregistrationapp.utils.dsbridge;

/**
 * 调用页面js方法后，接收页面返回的值（主线程）。
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
