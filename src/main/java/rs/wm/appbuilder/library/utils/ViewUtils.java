package rs.wm.appbuilder.library.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.View;

public class ViewUtils {

	public static void setBackgroundDrawable(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	/**
	 * A dialog with the given layout at the bottom of the screen, not shown yet.
	 */
	public static Dialog createBottomDialog(Context context, int layoutRes) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRes);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * CSS colour "#RRGGBB", or "" for no colour.
	 */
	public static String colorToHexString(Integer color) {
		return color == null ? "" : String.format("#%06X", 0xFFFFFF & color);
	}

	public static int getSpanColor(String style, int defaultColor) {
		try {
			return Color.parseColor(getStyleValue(style, "color"));
		} catch (Throwable e) {
			return defaultColor;
		}
	}

	public static int getSpanFontSize(String style, int defaultSize) {
		try {
			return Integer.parseInt(getStyleValue(style, "font-size").replaceAll("[^0-9].*$", ""));
		} catch (Throwable e) {
			return defaultSize;
		}
	}

	/**
	 * The value of a property in an inline style, e.g. "color" in "background: x; color: #ff0000".
	 */
	private static String getStyleValue(String style, String property) {
		for (String declaration : style.split(";")) {
			String[] parts = declaration.split(":", 2);
			if (parts.length == 2 && parts[0].trim().equalsIgnoreCase(property)) {
				return parts[1].trim();
			}
		}
		return null;
	}
}
