/*
 * Draws the scanning overlay: a dark mask outside the frame, L-shaped corner marks, and a sweeping
 * horizontal line. setDecodeRect supplies the decode rect in image pixels and the image size.
 * onDraw scales them to the canvas on each draw and does nothing until they are set. startScan and
 * stopScan only decide whether the line moves. Each onDraw schedules another redraw 40 ms later
 * over the frame plus a POINT_SIZE margin, so the animation keeps running for as long as drawing
 * happens.
 */
package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {

    // 激光扫描线的透明度
    private static final int scannerAlpha = 0x80;

    // 扫描线移动速度
    private static final long ANIMATION_DELAY = 40;

    // 定位点边长
    private static final int CORNER_RATIO = 10;
    // 点的大小
    private static final int POINT_SIZE = 6;

    // 画笔
    private final Paint paint;
    // 阴影颜色
    private final int maskColor;
    // 激光线颜色
    private final int laserColor;

    // 解码区域
    private Rect decRect;
    // 图像分辨率宽高
    private Point imageRes;

    // 扫捕区域
    private Rect frame;
    // 描绘点
    private float[] linePoints;
    // 扫描线垂直位置
    private int scanLinePos = 50;
    // 是否正在扫描
    private int scan = 0;


    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = Color.parseColor("#60000000");
        laserColor = Color.parseColor("#ffffff");
    }

    /** 设置解码区域，图像分辨率宽高 */
    public void setDecodeRect(Rect rect, Point res) {
        // Copies are stored, so later changes to the caller's objects do not change what is drawn.
        decRect = new Rect(rect);
        imageRes = new Point(res);
        frame = new Rect();
    }

    /** 开始扫描 */
    public void startScan() {
        scan = 1;
    }

    
    /** 停止扫描 */
    public void stopScan() {
        scan = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (decRect == null || imageRes == null || frame == null) return;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Scales image pixels to canvas pixels. For the rect (120,400,600,880) in a 720x1280 image
        // on a 1080x1920 canvas, the frame is (180,600,900,1320).
        frame.left = width * decRect.left / imageRes.x;
        frame.right = width * decRect.right / imageRes.x;
        frame.top = height * decRect.top / imageRes.y;
        frame.bottom = height * decRect.bottom / imageRes.y;
        if (linePoints == null) {
            // 36 floats hold nine segments of four coordinates each: eight corner strokes, plus
            // slots 32–35 for the scan line.
            linePoints = new float[36];
        }
        // The corner stroke length is 10% of the frame width; for a 720 px wide frame it is 72.
        int m = frame.width() * CORNER_RATIO / 100;
        // 左上线
        linePoints[0] = frame.left;
        linePoints[1] = frame.top;
        linePoints[2] = frame.left + m;
        linePoints[3] = frame.top;
        // 左上点
        linePoints[4] = frame.left;
        linePoints[5] = frame.top;
        linePoints[6] = frame.left;
        linePoints[7] = frame.top + m;
        // 左下线
        linePoints[8] = frame.left;
        linePoints[9] = frame.bottom;
        linePoints[10] = frame.left;
        linePoints[11] = frame.bottom - m;
        // 左下点
        linePoints[12] = frame.left;
        linePoints[13] = frame.bottom;
        linePoints[14] = frame.left + m;
        linePoints[15] = frame.bottom;
        // 右上线
        linePoints[16] = frame.right;
        linePoints[17] = frame.top;
        linePoints[18] = frame.right - m;
        linePoints[19] = frame.top;
        // 右上点
        linePoints[20] = frame.right;
        linePoints[21] = frame.top;
        linePoints[22] = frame.right;
        linePoints[23] = frame.top + m;
        // 右下线
        linePoints[24] = frame.right;
        linePoints[25] = frame.bottom;
        linePoints[26] = frame.right - m;
        linePoints[27] = frame.bottom;
        // 右下点
        linePoints[28] = frame.right;
        linePoints[29] = frame.bottom;
        linePoints[30] = frame.right;
        linePoints[31] = frame.bottom - m;
        // 绘制阴影
        paint.setColor(maskColor);
        // Four strips cover everything outside the frame. The +1 also leaves the frame's bottom
        // and right edge pixels undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        paint.setColor(laserColor);
        // setColor also sets alpha, so the scan-line alpha has to be applied after the color.
        paint.setAlpha(scannerAlpha);
        paint.setStrokeWidth(10f);
        // 绘制扫描线
        if (scan > 0) {
            // scanLinePos is a percentage of the frame height that goes from 1 to 100 and wraps.
            // When scan is 0, slots 32–35 keep their previous values.
            scanLinePos++;
            if (scanLinePos > 100)
                scanLinePos -= 100;
            m = frame.top + frame.height() * scanLinePos / 100;
            linePoints[32] = frame.left;
            linePoints[33] = m;
            linePoints[34] = frame.right;
            linePoints[35] = m;
        }
        canvas.drawLines(linePoints, paint);
        // 过一段时间调用一次重绘
        postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE, frame.top - POINT_SIZE, frame.right + POINT_SIZE,
                frame.bottom + POINT_SIZE);
    }

}
