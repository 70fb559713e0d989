/*
 * Draws a random numeric code onto a 100x35 white bitmap and keeps the text, so getCode returns
 * the code of the most recent image. Each createBitmap call makes a new code, places its
 * characters left to right with random colour and bold, then draws two random lines over them. The
 * instance is a lazily created shared singleton, so every caller sees the same latest code.
 */
package com.selrovex.frame.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class Code {
	private static Code bmpCode;
	/**
	 * Only the digits 2 to 9 are used; with a length of 4 that gives 8^4 = 4096 possible codes.
	 */
	private static final char[] CHARS = { '2', '3', '4', '5', '6', '7',
			'8', '9'};
	private static final int DEFAULT_CODE_LENGTH = 4;
	private static final int DEFAULT_FONT_SIZE = 25;
	private static final int DEFAULT_LINE_NUMBER = 2;
	private static final int BASE_PADDING_LEFT = 15,
			BASE_PADDING_TOP = 25;
	private static final int DEFAULT_WIDTH = 100, DEFAULT_HEIGHT = 35;
	private int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;
	private int base_padding_left = BASE_PADDING_LEFT,
			base_padding_top = BASE_PADDING_TOP;
	private int codeLength = DEFAULT_CODE_LENGTH;
	private int line_number = DEFAULT_LINE_NUMBER;
	private int font_size = DEFAULT_FONT_SIZE;
	private String code;
	private int padding_left, padding_top;
	private Random random = new Random();

	public static Code getInstance() {
		if (bmpCode == null) {
			bmpCode = new Code();
		}
		return bmpCode;
	}

	/**
	 * 创建验证码图片 并返回图片
	 * @return Bitmap
	 */
	public Bitmap createBitmap() {
		// randomPadding adds to this offset, so it must be reset or a second bitmap would start
		// where the first one ended; with the reset, the four characters land at x = 15, 30, 45,
		// 60.
		padding_left = 0;

		Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);

		code = createCode();

		c.drawColor(Color.WHITE);// 设置背景色
		Paint paint = new Paint();
		paint.setTextSize(font_size);

		for (int i = 0; i < code.length(); i++) {
			randomTextStyle(paint);
			randomPadding();
			c.drawText(code.charAt(i) + "", padding_left, padding_top, paint);
		}

		for (int i = 0; i < line_number; i++) {
			drawLine(c, paint);
		}

		c.save(Canvas.ALL_SAVE_FLAG);// 保存
		c.restore();

		return bp;
	}

	/**
	 * 获取验证码
	 * @return String
	 */
	public String getCode() {
		// Returns null until createBitmap has been called at least once.
		return code;
	}

	/**
	 * 创建指定长度的验证码
	 * @return String
	 */
	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < codeLength; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	/**
	 * 绘制干扰线
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawLine(Canvas canvas, Paint paint) {
		int color = randomColor();

		// Endpoints fall anywhere in 0..width-1 by 0..height-1, so the lines can cross the digits.
		int startX = random.nextInt(width);
		int startY = random.nextInt(height);
		int stopX = random.nextInt(width);
		int stopY = random.nextInt(height);

		paint.setStrokeWidth(1);
		paint.setColor(color);

		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	/**
	 * 随机颜色
	 * @return int
	 */
	private int randomColor() {
		return randomColor(1);
	}

	/**
	 * 随机颜色
	 * 
	 * @param rate rate
	 * @return int
	 */
	private int randomColor(int rate) {
		// rate divides each channel: rate 1 gives channels in 0 to 255, while rate 2 would cap
		// them at 127.
		int red =random.nextInt(256) / rate;
		int green =random.nextInt(256) / rate;
		int blue = random.nextInt(256) / rate;
		return Color.rgb(red, green, blue);
	}

	/**
	 * 随机文本样式
	 * 
	 * @param paint paint
	 */
	private void randomTextStyle(Paint paint) {
		int color = randomColor();
		paint.setColor(color);
		paint.setFakeBoldText(random.nextBoolean());// true为粗体，false为非粗体
		float skewX = random.nextInt(11) / 10;
		skewX = random.nextBoolean() ? skewX : -skewX;
		paint.setTextSkewX(0); // float类型参数，负数表示右斜，正数左斜
	}

	/**
	 * 随机间距
	 */
	private void randomPadding() {
		padding_left += base_padding_left;
		// The baseline stays at y = 25 for every character; only x moves.
		padding_top = base_padding_top;
	}

}
