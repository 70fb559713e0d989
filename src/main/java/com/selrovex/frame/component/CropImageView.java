/*
 * Lets the user pan and pinch an image under a fixed crop frame centred in the view, then saves
 * the framed part. One Matrix maps the drawable into the view: initMatrix centre-crops the image
 * into the frame when the drawable or the size changes, drag and scale gestures post-multiply it,
 * and fixMatrix then scales and shifts it so the image still covers the frame. onDraw darkens
 * everything outside the frame. saveBitmapToFile inverts the matrix to cut the framed area from
 * the source bitmap, writes it on a worker thread and reports on the main thread; mSaving blocks a
 * second save until then.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片裁剪：固定的裁剪框（矩形或圆形）居中显示，图片可拖动、双指缩放，
 * 保存时截取裁剪框下的部分
 */
public class CropImageView extends ImageView {

    // 裁剪框默认边长（dp），不超过View较短边的90%
    private static final int DEFAULT_FOCUS_SIZE = 250;
    private static final int MASK_COLOR = 0xAF000000;

    /**
     * Read only by onDraw; the saved shape is chosen separately by the isSaveRectangle argument.
     */
    private Style mStyle = Style.RECTANGLE;
    /**
     * Frame in view coordinates; it stays empty until the first onSizeChanged, and initMatrix
     * waits for that.
     */
    private RectF mFocusRect = new RectF();
    /**
     * The only image transform; every change to it is followed by setImageMatrix.
     */
    private Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Last pointer position; a drag moves the image by the difference since the previous event.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Set once a crop succeeds and cleared on the main thread in postResult.
     */
    private boolean mSaving;
    private OnBitmapSaveCompleteListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mMaskPath = new Path();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only in MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(MASK_COLOR);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Multiplying by density gives a border 1dp wide.
        mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the fingers' midpoint; fixMatrix then undoes any shrink that would
                // leave part of the frame uncovered.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fixMatrix();
                return true;
            }
        });
    }

    public enum Style {
        RECTANGLE, CIRCLE
    }

    /**
     * 裁剪框形状
     */
    public void setFocusStyle(Style style) {
        mStyle = style;
        invalidate();
    }

    public int getFocusWidth() {
        return Math.round(mFocusRect.width());
    }

    public int getFocusHeight() {
        return Math.round(mFocusRect.height());
    }

    public void setOnBitmapSaveCompleteListener(OnBitmapSaveCompleteListener l) {
        mListener = l;
    }

    /**
     * 按EXIF角度旋转图片，角度为0时返回原图
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        // Returns the same instance when nothing changes, otherwise a new bitmap; the input is
        // never recycled here.
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new image starts centre-cropped in the frame, which drops the previous pan and
        // zoom.
        initMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example at density 3 on a 1080×1920 view: min(750, 972) gives a 750px frame from
        // (165,585) to (915,1335).
        float size = Math.min(DEFAULT_FOCUS_SIZE * getResources().getDisplayMetrics().density, Math.min(w, h) * 0.9f);
        mFocusRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        initMatrix();
    }

    /**
     * 图片缩放到恰好铺满裁剪框并居中
     */
    private void initMatrix() {
        Drawable d = getDrawable();
        // 父类构造中设置图片时字段尚未初始化
        if (d == null || mFocusRect == null || mFocusRect.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the image cover the frame on both axes. Example: 750px frame and
        // a 1000×500 image give max(0.75, 1.5) = 1.5, so it shows at 1500×750, centred on the
        // frame.
        float scale = Math.max(mFocusRect.width() / d.getIntrinsicWidth(), mFocusRect.height() / d.getIntrinsicHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(mFocusRect.centerX() - d.getIntrinsicWidth() * scale / 2,
                mFocusRect.centerY() - d.getIntrinsicHeight() * scale / 2);
        setImageMatrix(mMatrix);
    }

    /**
     * 限制缩放和位置，使图片始终盖住裁剪框
     */
    private void fixMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // r becomes the image's current bounds in view coordinates.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(r);
        float minScale = Math.max(mFocusRect.width() / r.width(), mFocusRect.height() / r.height());
        // A factor above 1 means the image is smaller than the frame on some axis; scaling around
        // the frame centre restores cover, and r is recomputed for the edge checks.
        if (minScale > 1f) {
            mMatrix.postScale(minScale, minScale, mFocusRect.centerX(), mFocusRect.centerY());
            r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(r);
        }
        float dx = 0;
        float dy = 0;
        // After the scale step the image is at least as wide as the frame, so at most one side can
        // show a gap. Example: frame left 165 and image left 200 shift it by -35.
        if (r.left > mFocusRect.left) {
            dx = mFocusRect.left - r.left;
        } else if (r.right < mFocusRect.right) {
            dx = mFocusRect.right - r.right;
        }
        if (r.top > mFocusRect.top) {
            dy = mFocusRect.top - r.top;
        } else if (r.bottom < mFocusRect.bottom) {
            dy = mFocusRect.bottom - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can follow the fingers during a pinch.
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            // 按下或手指数变化时重新取起点，避免跳动
            int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            mLastX = event.getX(index);
            mLastY = event.getY(index);
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
            fixMatrix();
            mLastX = event.getX();
            mLastY = event.getY();
        }
        // Consuming every event keeps the whole gesture, DOWN included, coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 裁剪框外蒙一层半透明黑色
        mMaskPath.reset();
        // Under even-odd filling the frame shape lies inside the outer rectangle twice, so it is
        // left unpainted while the area around it is masked.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mStyle == Style.CIRCLE) {
            // The radius is width / 2 because onSizeChanged always makes the frame square.
            mMaskPath.addCircle(mFocusRect.centerX(), mFocusRect.centerY(), mFocusRect.width() / 2, Path.Direction.CW);
            canvas.drawPath(mMaskPath, mMaskPaint);
            canvas.drawCircle(mFocusRect.centerX(), mFocusRect.centerY(), mFocusRect.width() / 2, mBorderPaint);
        } else {
            mMaskPath.addRect(mFocusRect, Path.Direction.CW);
            canvas.drawPath(mMaskPath, mMaskPaint);
            canvas.drawRect(mFocusRect, mBorderPaint);
        }
    }

    /**
     * 截取裁剪框下的图片，缩放到width×height后写入savePath（不存在的目录会被创建）
     * 截图在调用线程完成，写文件在后台线程，结果在主线程通过监听回调
     *
     * @param isSaveRectangle false：裁成圆形，四角透明，保存为PNG
     */
    public void saveBitmapToFile(String savePath, int width, int height, boolean isSaveRectangle) {
        // A call made while a save is running returns without any callback.
        if (mSaving) {
            return;
        }
        final Bitmap cropped;
        try {
            // Cropping runs on the calling thread because it reads the live matrix and drawable.
            cropped = cropFocusArea(width, height, isSaveRectangle);
        } catch (RuntimeException e) {
            // A crop failure is still reported asynchronously, and mSaving is left unset.
            postResult(null, e);
            return;
        }
        mSaving = true;
        final File file = new File(savePath);
        // PNG keeps the transparent corners of a circle crop; the quality value 90 matters only
        // for JPEG.
        final Bitmap.CompressFormat format = isSaveRectangle ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                OutputStream out = null;
                try {
                    // If the directory still does not exist, opening the stream throws and that
                    // becomes the reported error.
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    out = new FileOutputStream(file);
                    if (!cropped.compress(format, 90, out)) {
                        error = new IllegalStateException("compress failed: " + file);
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            // The first failure wins; a close error is reported only when writing
                            // itself succeeded.
                            if (error == null) {
                                error = e;
                            }
                        }
                    }
                    // cropped is a bitmap made only for this save, so it is recycled whether or
                    // not the write worked.
                    cropped.recycle();
                }
                postResult(error == null ? file : null, error);
            }
        }).start();
    }

    private void postResult(final File file, final Throwable error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener may start another save.
                mSaving = false;
                // 监听可能已在onDestroy中置空
                if (mListener == null) {
                    return;
                }
                if (error == null) {
                    mListener.onBitmapSaveSuccess(file);
                } else {
                    mListener.onBitmapSaveError(error);
                }
            }
        });
    }

    /**
     * 截取裁剪框下的原图区域，缩放到width×height；圆形时把圆外的像素设为透明
     * 返回的是新建的图片，不引用原图
     */
    private Bitmap cropFocusArea(int width, int height, boolean isSaveRectangle) {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            throw new IllegalStateException("no bitmap to crop");
        }
        Bitmap source = ((BitmapDrawable) d).getBitmap();
        // 裁剪框换算到原图坐标
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to drawable coordinates. Example: scale 2 with
        // translation (100,50) maps the frame (300,250)-(700,650) to (100,100)-(300,300).
        mMatrix.invert(inverse);
        RectF r = new RectF(mFocusRect);
        inverse.mapRect(r);
        // Clamped to the bitmap's bounds, and each side is at least 1 so createBitmap always gets
        // a positive size.
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int right = Math.min(source.getWidth(), Math.round(r.right));
        int bottom = Math.min(source.getHeight(), Math.round(r.bottom));
        Bitmap part = Bitmap.createBitmap(source, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
        // Stretched to the requested output size even when its aspect ratio differs from the
        // frame's.
        Bitmap scaled = Bitmap.createScaledBitmap(part, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (!isSaveRectangle) {
            float a = width / 2f;
            float b = height / 2f;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Tests each pixel's centre against the inscribed ellipse. Example with width
                    // 4: a = 2, pixel (0,0) gives dx = dy = -0.75, and 0.5625 + 0.5625 > 1 makes
                    // it transparent.
                    float dx = (x + 0.5f - a) / a;
                    float dy = (y + 0.5f - b) / b;
                    if (dx * dx + dy * dy > 1f) {
                        pixels[y * width + x] = Color.TRANSPARENT;
                    }
                }
            }
        }
        // ARGB_8888 keeps the alpha that the circle mask wrote.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Both methods are called on the main thread through postResult.
     */
    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaveSuccess(File file);

        void onBitmapSaveError(Throwable throwable);
    }
}
