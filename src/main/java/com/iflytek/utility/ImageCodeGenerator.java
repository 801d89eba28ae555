package com.iflytek.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture code for the login and order dialogs: draws a random code on a bitmap and keeps the
 * answer. Level 1 uses digits only, level 2 and up digits and capital letters, and level 3 and up
 * adds noise lines.
 */
public class ImageCodeGenerator {

	private static final int CODE_LENGTH = 4;
	private static final String DIGITS = "0123456789";
	// Letters that are easy to tell apart from digits.
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

	private final int level;
	private final Random random = new Random();
	private String code;

	public ImageCodeGenerator(int level) {
		this.level = level;
	}

	/**
	 * Draws a new code; getCode then returns its answer.
	 */
	public Bitmap createBitmap(int width, int height) {
		String chars = level >= 2 ? DIGITS + LETTERS : DIGITS;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height * 0.7f);
		paint.setFakeBoldText(true);
		float step = (float) width / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			float y = height * 0.75f + (random.nextFloat() - 0.5f) * height * 0.2f;
			canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), y, paint);
		}
		if (level >= 3) {
			paint.setStrokeWidth(2);
			for (int i = 0; i < 3; i++) {
				paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
				canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
						random.nextInt(height), paint);
			}
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
