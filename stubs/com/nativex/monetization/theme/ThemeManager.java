// Stand-in for NativeX's ThemeManager: a built-in default theme (dark backgrounds, light text), drawn in code.
package com.nativex.monetization.theme;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ThemeManager {

	public static int getColor(ThemeElementTypes type) {
		android.util.Log.d("Stub", "ThemeManager.getColor " + type);
		String name = type.name();
		if (name.contains("DESCRIPT")) return Color.LTGRAY;
		if (name.contains("REWARD") || name.contains("PUSHED")) return Color.rgb(255, 204, 0);
		if (name.endsWith("TEXT_COLOR")) return Color.WHITE;
		if (name.contains("CLOSE")) return Color.rgb(200, 40, 40);
		if (name.endsWith("PRESSED")) return Color.rgb(0, 70, 130);
		if (name.contains("BUTTON")) return Color.rgb(0, 120, 200);
		if (name.contains("DROPDOWN") || name.contains("OFFER_BACKGROUND")) return Color.rgb(72, 72, 96);
		if (name.contains("TOPBAR")) return Color.rgb(24, 48, 96);
		return Color.rgb(40, 40, 48);
	}

	public static Drawable getDrawable(ThemeElementTypes type) {
		android.util.Log.d("Stub", "ThemeManager.getDrawable " + type);
		if (type.name().endsWith("TEXT_COLOR")) return null;
		// a close button shows by its image alone: it carries the word
		final String word = type.name().contains("CLOSE") ? "Close" : null;
		GradientDrawable drawable = new GradientDrawable() {
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				if (word == null) return;
				Rect bounds = getBounds();
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.WHITE);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(Math.min(bounds.width(), bounds.height()) / 3f);
				canvas.drawText(word, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
			}
		};
		drawable.setColor(getColor(type));
		drawable.setCornerRadius(6);
		return drawable;
	}

	@SuppressWarnings("deprecation")
	public static void setViewBackground(View view, ThemeElementTypes type) {
		android.util.Log.d("Stub", "ThemeManager.setViewBackground " + type);
		view.setBackgroundDrawable(getDrawable(type));
	}
}
