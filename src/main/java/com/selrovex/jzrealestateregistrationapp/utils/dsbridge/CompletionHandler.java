package com.selrovex.jzrealestateregistrationapp.utils.dsbridge;

/**
 * 异步js接口的回调：把结果返回给页面。
 */
public interface CompletionHandler<T> {
    /**
     * 返回结果并结束本次调用
     */
    void complete(T retValue);
}
