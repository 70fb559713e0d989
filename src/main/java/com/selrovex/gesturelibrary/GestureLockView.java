/*
 * Lets the user draw an unlock pattern on a 3x3 grid of circles. onSizeChanged fits a square grid
 * into the padded area, and onTouchEvent maps finger positions to circles through hitIndex and
 * selectAt. onDraw then paints circles and connecting lines from the selected list, the state and
 * the finger position. The state gates the gesture: only the drawing state accepts MOVE and UP,
 * and ERROR shows the pattern red until clearRunnable or a new touch clears it. Listener calls
 * arrive as onStarted at the first point, onProgress after each point, and onComplete when the
 * finger lifts.
 */
package com.selrovex.gesturelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrovex.gesturelibrary.listener.OnGestureLockListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码
 * 点的序号按行从左到右、从上到下为0..8，密码每个连接的点一个字符（该点的序号）
 */
public class GestureLockView extends View {

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_PRESSED = Color.parseColor("#1E88E5");
    private static final int COLOR_ERROR = Color.parseColor("#F5443A");

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAWING = 1;
    // 抬起手指后保持显示，直到clearView或showErrorStatus
    private static final int STATE_COMPLETE = 2;
    private static final int STATE_ERROR = 3;

    private boolean showLine = true;
    private boolean lineTop = true;
    private boolean useAnim;
    private long animationDuration = 200;
    private int animationScaleMode;
    private float animationScaleRate = 1.5f;
    private boolean useVibrate;
    private long vibrateDuration = 40;
    private float radiusRatio = 0.6f;
    private int lineThickness;

    private OnGestureLockListener listener;
    private int state = STATE_IDLE;
    /**
     * Indices 0..8 in the order connected, never duplicated because selectAt skips points already
     * in it.
     */
    private List<Integer> selected = new ArrayList<>();
    // 手指当前位置，连线的终点
    private float touchX;
    private float touchY;
    private boolean touching;
    // 最近选中点的动画缩放
    private int animIndex = -1;
    private float animScale = 1f;

    // 九宫格在View中的位置
    private float cellSize;
    private float offsetX;
    private float offsetY;

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A single shared instance, so removeCallbacks can cancel a pending delayed clear.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearView();
        }
    };

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default stroke is 2dp rounded half up, e.g. density 2.75 gives 5.5 + 0.5 = 6.
        lineThickness = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setLineTop(boolean lineTop) {
        this.lineTop = lineTop;
    }

    public void setUseAnim(boolean useAnim) {
        this.useAnim = useAnim;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * @param mode 0：放大后恢复；其他：放大后保持
     */
    public void setAnimationScaleMode(int mode) {
        this.animationScaleMode = mode;
    }

    public void setAnimationScaleRate(float rate) {
        this.animationScaleRate = rate;
    }

    public void setUseVibrate(boolean useVibrate) {
        this.useVibrate = useVibrate;
    }

    public void setVibrateDuration(long vibrateDuration) {
        this.vibrateDuration = vibrateDuration;
    }

    /**
     * @param ratio 圆的半径占格子一半的比例
     */
    public void setRadiusRatio(float ratio) {
        this.radiusRatio = ratio;
        invalidate();
    }

    /**
     * @param px 连线的宽度
     */
    public void setLineThickness(int px) {
        this.lineThickness = px;
        invalidate();
    }

    public void setGestureLockListener(OnGestureLockListener l) {
        this.listener = l;
    }

    /**
     * 清除图案，回到初始状态
     */
    public void clearView() {
        // Cancels any pending error clear so it cannot wipe a later pattern.
        removeCallbacks(clearRunnable);
        selected.clear();
        state = STATE_IDLE;
        touching = false;
        animIndex = -1;
        invalidate();
    }

    /**
     * 以错误颜色显示当前图案ms毫秒，之后自动清除
     */
    public void showErrorStatus(long ms) {
        // Only the latest delay counts; the selected points stay and are redrawn in the error
        // colour.
        removeCallbacks(clearRunnable);
        // Leaving the drawing state makes MOVE and UP ignored until the next ACTION_DOWN.
        state = STATE_ERROR;
        touching = false;
        invalidate();
        postDelayed(clearRunnable, ms);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps a delayed clear from running after the view is detached.
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: 1080x1500 with no padding gives size 1080, cellSize 360, offsetX 0 and offsetY
        // 210, which centres the grid vertically.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        cellSize = size / 3;
        offsetX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        offsetY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
    }

    private float centerX(int index) {
        // The column comes from index % 3 and the row from index / 3; in the example above, index
        // 4 sits at (540, 750).
        return offsetX + cellSize * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return offsetY + cellSize * (index / 3 + 0.5f);
    }

    private float radius() {
        // With the default ratio 0.6 and a cellSize of 360, this is 108.
        return cellSize / 2 * radiusRatio;
    }

    /**
     * @return 触点所在圆的序号，不在任何圆内返回-1
     */
    private int hitIndex(float x, float y) {
        float r = radius();
        // Circles are tested in index order and the first hit wins; with radiusRatio at most 1,
        // neighbouring circles can at most touch.
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so secondary-pointer events match no case and are simply
        // consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 新的一次绘制替换上一次仍在显示的图案
                clearView();
                state = STATE_DRAWING;
                touching = true;
                touchX = event.getX();
                touchY = event.getY();
                selectAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A pattern that is finished or shown in error ignores further movement.
                if (state != STATE_DRAWING) {
                    return true;
                }
                touchX = event.getX();
                touchY = event.getY();
                selectAt(touchX, touchY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != STATE_DRAWING) {
                    return true;
                }
                touching = false;
                // Lifting without touching any circle returns to idle, but onComplete still fires
                // with an empty password and an empty list.
                state = selected.isEmpty() ? STATE_IDLE : STATE_COMPLETE;
                invalidate();
                if (listener != null) {
                    // A copy is passed so the listener keeps the indices even after clearView
                    // empties the list.
                    listener.onComplete(getPassword(), new ArrayList<>(selected));
                }
                break;
        }
        // Returning true claims the whole gesture so MOVE and UP keep arriving.
        return true;
    }

    private void selectAt(float x, float y) {
        int index = hitIndex(x, y);
        if (index < 0 || selected.contains(index)) {
            return;
        }
        if (!selected.isEmpty()) {
            // 跨过中间未选的点时（如0直接连到2），中间的点一并选中
            int last = selected.get(selected.size() - 1);
            // Two points have a point exactly between them only when the summed rows and the
            // summed columns are both even. For example, 0 to 2 gives row 0, col 2 and middle 1; 0
            // to 8 gives row 2, col 2 and middle 4; 0 to 5 gives row 1 and no middle.
            int row = last / 3 + index / 3;
            int col = last % 3 + index % 3;
            if (row % 2 == 0 && col % 2 == 0) {
                int middle = row / 2 * 3 + col / 2;
                if (!selected.contains(middle)) {
                    // Added before index so the password keeps the path order.
                    addPoint(middle);
                }
            }
        }
        addPoint(index);
    }

    private void addPoint(int index) {
        selected.add(index);
        // Fires when the first point is added, which can be on a later MOVE if the DOWN missed
        // every circle.
        if (selected.size() == 1 && listener != null) {
            listener.onStarted();
        }
        if (useVibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(vibrateDuration);
            }
        }
        if (useAnim) {
            startScaleAnim(index);
        }
        invalidate();
        if (listener != null) {
            listener.onProgress(getPassword());
        }
    }

    private void startScaleAnim(int index) {
        animIndex = index;
        // Mode 0 scales up and back to 1, while any other mode ends at the enlarged size. Only
        // animIndex uses animScale, so an earlier point returns to normal size once a newer one
        // starts animating.
        ValueAnimator animator = animationScaleMode == 0
                ? ValueAnimator.ofFloat(1f, animationScaleRate, 1f)
                : ValueAnimator.ofFloat(1f, animationScaleRate);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private String getPassword() {
        StringBuilder sb = new StringBuilder();
        for (Integer i : selected) {
            // Each index is one digit, so [0, 1, 2, 5] becomes "0125".
            sb.append(i);
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // lineTop decides whether lines are painted under the circles (drawn first) or over them
        // (drawn last).
        if (!lineTop) {
            drawLines(canvas);
        }
        float r = radius();
        int activeColor = state == STATE_ERROR ? COLOR_ERROR : COLOR_PRESSED;
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            float radius = r;
            if (on && i == animIndex) {
                radius = r * animScale;
            }
            circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(lineThickness);
            canvas.drawCircle(centerX(i), centerY(i), radius, circlePaint);
            if (on) {
                // 选中的点画实心圆心
                circlePaint.setStyle(Paint.Style.FILL);
                // The inner dot is a third of the ring radius and scales along with it.
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, circlePaint);
            }
        }
        if (lineTop) {
            drawLines(canvas);
        }
    }

    private void drawLines(Canvas canvas) {
        if (!showLine || selected.isEmpty()) {
            return;
        }
        linePaint.setColor(state == STATE_ERROR ? COLOR_ERROR : COLOR_PRESSED);
        linePaint.setStrokeWidth(lineThickness);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        // The extra segment follows the finger only while it is down.
        if (touching) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
