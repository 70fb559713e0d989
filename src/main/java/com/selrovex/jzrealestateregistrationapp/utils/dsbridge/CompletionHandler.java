package com.selrovex.jzrealestateregistrationapp.utils.dsbridge;

/**
 * 异步js接口的回调：把结果返回给页面。
 */
public interface CompletionHandler<T> {
    /**
     * 返回结果并结束本次调用
     */
    void complete(T retValue);

    /**
     * 无返回值，结束本次调用
     */
    void complete();

    /**
     * 返回中间结果，本次调用不结束，之后还可再返回
     */
    void setProgressData(T value);
}
