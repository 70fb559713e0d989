/*
 * Crops an image whose source path arrives in the launching intent and returns the saved file's
 * path as the activity result. The source is decoded at a reduced size for the screen and rotated
 * by the angle from BitmapUtil.getBitmapDegree before it is shown. The title bar's right button
 * saves the focus area to saveImagePath, and the save listener returns either the path or the
 * error. Leaving by the left title button or the back key also returns RESULT_OK, but with an
 * empty path, so callers must treat an empty string as cancel.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.CropImageView;
import com.selrovex.frame.util.BitmapUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;

import java.io.File;

/**
 * @Description: 裁剪图片
 */
@Inject(R.layout.a_crop_image)
public class CropImageActivity extends ClickActivity implements CropImageView.OnBitmapSaveCompleteListener {

    @Inject(R.id.cv_crop_image)
    private CropImageView mCropImageView;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    private boolean isSaveRectangle;
    private String saveImagePath;
    private Bitmap mBitmap;
    private String sourceImagePath;
    private Intent intent;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void init() {
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("saveImagePath", ""));
                finish();
            }
        });
        intent = getIntent();
        // This flag picks the focus shape and is also passed to saveBitmapToFile.
        isSaveRectangle = intent.getBooleanExtra("isSaveRectangle", false);
        sourceImagePath = intent.getStringExtra("sourceImagePath"); //获取原图地址
        saveImagePath = intent.getStringExtra("saveImagePath"); //裁剪后保存到文件的路径
        if (isSaveRectangle) {
            mCropImageView.setFocusStyle(CropImageView.Style.RECTANGLE); //设置矩形
        } else {
            mCropImageView.setFocusStyle(CropImageView.Style.CIRCLE); //设置圆形
        }

        baseTitleView.getLinearLayoutRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCropImageView.saveBitmapToFile(
                        saveImagePath,
                        mCropImageView.getFocusWidth(),
                        mCropImageView.getFocusHeight(),
                        isSaveRectangle
                );
            }
        });
        mCropImageView.setOnBitmapSaveCompleteListener(this);
        //压缩图片
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Two-pass decode: the first pass only fills the image size into opts,
        // calculateInSampleSize picks a reduction factor against the screen size, and the second
        // pass decodes the smaller bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceImagePath, opts);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, dm.widthPixels, dm.heightPixels);
        opts.inJustDecodeBounds = false;
        // Kept in a field so onDestroy can recycle it.
        mBitmap = BitmapFactory.decodeFile(sourceImagePath, opts);
        int degree = BitmapUtil.getBitmapDegree(sourceImagePath); //获取图片旋转角度
        mCropImageView.setImageBitmap(mCropImageView.rotate(mBitmap, degree));
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        //保存成功，返回保存后的图片路径
        setResult(RESULT_OK, new Intent().putExtra("saveImagePath", file.getAbsolutePath()));
        finish();
    }

    @Override
    public void onBitmapSaveError(Throwable throwable) {
        //保存失败
        setResult(2001, new Intent().putExtra("error", throwable));
        finish();
    }

    @Override
    public void onSingleClick(View view) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_DOWN is 0 and ACTION_UP is 1, so only key-down matches; returning true consumes
        // the event so the default back handling does not also run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
            setResult(RESULT_OK, new Intent().putExtra("saveImagePath", ""));
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the crop view's save callbacks before the bitmap is
        // released.
        mCropImageView.setOnBitmapSaveCompleteListener(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

}
