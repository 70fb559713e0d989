/*
 * An ImageView that the user can drag with one finger and pinch-zoom with two, by changing its
 * image Matrix. init() must be called to attach the touch listener; showImage sets the matrix back
 * to identity before showing a bitmap. At the start of each gesture the current matrix is copied
 * into savedMatrix. Each move then rebuilds the matrix from that copy, adding the movement from
 * start or the scale about mid, so steps do not pile up event by event.
 */
package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends AppCompatImageView {

    /** 不移动 */
    private static final int NONE = 0;
    /** 拖动 */
    private static final int DRAG = 1;
    /** 放大或缩小 */
    private static final int ZOOM = 2;

    /** 模式 */
    private int mode = NONE;
    /** 显示、变换图片的matrix */
    private Matrix matrix = new Matrix();
    /** 保存前一个matrix */
    private Matrix savedMatrix = new Matrix();

    /** 动作起点 */
    private PointF start = new PointF();
    /** 缩放原点 */
    private PointF mid = new PointF();
    /** 双指焦距 */
    private float oldDist;

    public MyImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void init() {
        this.setOnTouchListener(mOnTouchListener);
    }

    /**
     * 显示图片
     *
     * @param bitmap 图片对象
     */
    public void showImage(Bitmap bitmap) {
        if (bitmap == null) return;
        // Resets to identity, so a new image is not shown with the previous pan or zoom.
        matrix.setScale(1.0f, 1.0f);
        matrix.postTranslate(0, 0);
        setImageMatrix(matrix);
        setImageBitmap(bitmap);
    }

    /** 双指距离 */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** 双指缩放中点 */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final ImageView view = (ImageView) v;
            // The mask removes the pointer index, so second-finger down and up events match the
            // POINTER cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // Two fingers 10 px apart or closer do not start a zoom, which keeps oldDist
                    // away from zero, where newDist/oldDist would jump.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Lifting either finger ends the gesture. The finger still down does not drag
                    // again until a new ACTION_DOWN.
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        // 移动
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    } else if (mode == ZOOM) {
                        // 缩放
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // The scale is measured against the spacing when the gesture began;
                            // for example, 200 px growing to 300 px gives 1.5 about the midpoint.
                            float scale = newDist / oldDist;
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
            }
            // Applied on every event, including down and up, so the view always shows the current
            // matrix.
            view.setImageMatrix(matrix);
            return true;
        }
    };
}
