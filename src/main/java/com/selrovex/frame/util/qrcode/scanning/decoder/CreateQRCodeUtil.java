package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.selrovex.frame.util.toast.Toasty;
import com.garrovo.encoder.GM_Encoder;

import java.io.File;

/**
 * Builds a QR code for CONTENT, shows it in an ImageView and saves it to a file.
 */
public class CreateQRCodeUtil {

    /** 二维码的内容 */
    public final static String CONTENT = "123";


    public void createQRCode(ImageView qrCodeImg) {
        // 创建生成对象
        GM_Encoder gm_encoder = new GM_Encoder();
        gm_encoder.create();
        // 设置二维码的最低容错率等级
        gm_encoder.set_min_ecl(3);
        // 设置二维码的尺寸，0是自动，二维码尺寸最小为1，最大为40
        gm_encoder.set_encode_ver(0);
        // 设置二维码的模块尺寸
        gm_encoder.set_module_size(25);
        // 调整二维码分辨率
        gm_encoder.set_dpi(300);
        // 调整二维码外围空白尺寸
        gm_encoder.set_qz_size(16);
        // 生成二维码图片
        Bitmap bmp = gm_encoder.encode(CONTENT);
        // On failure the user only sees a toast. Nothing is shown and no file is written.
        if (bmp == null) {
            Toasty.error("生成二维码失败！");
        } else {
            // 将生成的二维码显示到指定ImageView中
            qrCodeImg.setImageBitmap(bmp);
            // 将生成的二维码存放到外部存储根目录下的gmcode.bmp
            gm_encoder.save_bmp(Environment.getExternalStorageDirectory().getPath() + File.separator + "gmcode.bmp");
        }
        // Runs on both paths, after save_bmp, so the encoder is released only once it is no longer
        // used.
        gm_encoder.destroy();
    }
}
