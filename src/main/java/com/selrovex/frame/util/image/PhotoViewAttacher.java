/*
 * Adds pinch zoom, drag, double-tap zoom and single-tap callbacks to a plain ImageView by drawing
 * it through a matrix. What is shown is the base matrix, which fits the drawable centred into the
 * padded view, followed by a supplementary matrix that gestures modify. After every change,
 * checkAndDisplayMatrix nudges the supplementary matrix so the image stays centred or edge-filled,
 * then recombines the two matrices. onTouch feeds each event to both detectors, and the scroll
 * handler decides when a parent such as a pager may take the drag back. Size changes rebuild the
 * base matrix, while update() also resets the zoom.
 */
package com.selrovex.frame.util.image;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给普通ImageView加上双指缩放、拖动、双击缩放和单击回调。
 * 图片先按FIT_CENTER摆放（基础矩阵），手势改变附加矩阵；换图后调用update()。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * These limits bound the supplementary scale only, so 1.0 means the fit-centre size, not the
     * image's pixel size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * mDrawMatrix and mDisplayRect are reused scratch objects. getDisplayRect returns the shared
     * rect, so callers must read it before the next call overwrites it.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Buffer for Matrix.getValues, reused by getScale to avoid allocating an array per call.
     */
    private final float[] mValues = new float[9];

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // A pinch passes unless it pushes further past a limit: at the maximum only
                // shrinking passes, and at the minimum only growing.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the step so the result lands inside the limits. For example, scale
                    // 2.5 with factor 1.5 gives min(1.5, 3/2.5 = 1.2) = 1.2, ending exactly at
                    // 3.0.
                    factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });

        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is needed for the detector to keep delivering scroll and tap
                // events for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is skipped while a pinch is running, so the two gestures do not fight
                // over the matrix.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The detector reports the previous position minus the current one, so the values
                // are negated to move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // 未放大或已拖到左右边缘时交给父控件（如ViewPager翻页）
                RectF rect = getDisplayRect();
                // Checked after clamping, with 1 px tolerance. A negative distanceX means the
                // finger moves right; if the left edge is already at the view's left, the image
                // cannot follow.
                boolean atLeft = rect != null && rect.left >= -1 && distanceX < 0;
                boolean atRight = rect != null && rect.right <= mImageView.getWidth() + 1 && distanceX > 0;
                // Once released, the parent may intercept the rest of this gesture; interception
                // is blocked again only at the next ACTION_DOWN in onTouch.
                if (getScale() <= MIN_SCALE || atLeft || atRight) {
                    requestDisallowIntercept(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the tap zooms to 2x; at or above 2x, including 3x after a pinch, it
                // returns to 1x.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                // The factor is relative to the current scale: at 1.0 it is 2.0, and at 3.0 it is
                // 1/3.
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.width() > 0 && rect.height() > 0) {
                        // Tap positions are not clamped, so a tap outside the image gives values
                        // outside 0..1. For example, rect.left 100, width 400 and a tap at x 300
                        // give 0.5.
                        float x = (e.getX() - rect.left) / rect.width();
                        float y = (e.getY() - rect.top) / rect.height();
                        mPhotoTapListener.onPhotoTap(mImageView, x, y);
                    }
                }
                return true;
            }
        });
        // At construction the view often has zero size, so the base matrix stays identity until
        // onLayoutChange rebuilds it.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * 图片改变后调用：重新按图片尺寸摆放并复位缩放
     */
    public void update() {
        // The scale type is set again so the image matrix is honoured even if the scale type was
        // changed after construction.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        updateBaseMatrix();
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height rebuilds the base matrix; a pure move does not. The
        // current zoom in mSuppMatrix is kept.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
            checkAndDisplayMatrix();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            // With no drawable, returning false leaves the event to the view's normal handling.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Blocks parent interception at the start of every gesture so the image gets the drag
            // first; onScroll hands it back when needed.
            requestDisallowIntercept(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void requestDisallowIntercept(boolean disallow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private float getScale() {
        // Reading only MSCALE_X works because every postScale here uses equal x and y factors and
        // no rotation is applied.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** 图片按FIT_CENTER居中 */
    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        // The base fit uses the content area inside the padding.
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            // While any size is unknown, the base matrix stays identity, so the drawable is drawn
            // at intrinsic size from the top-left until a later layout or update().
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER scales uniformly to fit entirely and then centres the image. For example, a
        // 2000x1000 image in a 1000x1000 area becomes 1000x500, offset 250 down.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The composition order matches checkAndDisplayMatrix: base first, then gestures in view
        // coordinates.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** 限制拖动范围：图片小于控件时居中，大于时不露出空白 */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = mImageView.getWidth();
            int viewHeight = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            // If the image fits vertically, it is centred: view 1000, image height 500 and top 100
            // give dy = 250 - 100 = 150. Otherwise any gap at the top or bottom is closed by
            // shifting that edge to the view border.
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The same rule as above, applied horizontally.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            // The correction goes into the supplementary matrix, so the next gesture starts from
            // the clamped position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        // This runs even with no drawable, so the view's matrix is still set to base times
        // supplementary.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    public interface OnPhotoTapListener {
        /**
         * @param x 点击位置在图片宽度上的比例（0~1）
         * @param y 点击位置在图片高度上的比例（0~1）
         */
        void onPhotoTap(View view, float x, float y);
    }
}
