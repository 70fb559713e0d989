/*
 * Image view drawn as a circle: each draw clips the canvas to the largest circle that fits the
 * view and draws the image inside it.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）
 */
public class MLImageView extends ImageView {

    private Path clipPath = new Path();

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 以较短边为直径裁成圆形
        clipPath.reset();
        // Example: a 100×60 view gets radius 30 centred at (50,30), so both sides of the wider
        // axis are cut off.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save/restore keeps the clip from applying to anything drawn after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
