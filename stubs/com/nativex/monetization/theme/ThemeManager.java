// Stand-in for NativeX's ThemeManager: a built-in default theme (dark backgrounds, light text), drawn in code.
package com.nativex.monetization.theme;

import android.graphics.Color;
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
		if (name.contains("BUTTON")) return Color.rgb(0, 120, 200);
		return Color.rgb(40, 40, 48);
	}

	public static Drawable getDrawable(ThemeElementTypes type) {
		android.util.Log.d("Stub", "ThemeManager.getDrawable " + type);
		if (type.name().endsWith("TEXT_COLOR")) return null;
		GradientDrawable drawable = new GradientDrawable();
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
