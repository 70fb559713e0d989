package com.selrovex.frame.util.qrcode.scanning;

import com.google.zxing.Result;

/**
 * 扫码结果回调
 */
public interface OnRxScannerListener {

    /**
     * @param type   条码格式，如 QR_CODE
     * @param result 识别结果
     */
    void onSuccess(String type, Result result);

    /**
     * @param type    条码格式（未识别时为空）
     * @param message 失败原因
     */
    void onFail(String type, String message);
}
