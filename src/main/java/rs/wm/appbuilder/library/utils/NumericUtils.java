package rs.wm.appbuilder.library.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import java.text.DecimalFormat;

import rs.wm.appbuilder.library.MainApplication;

/**
 * Helper class which deals with numeric values. 
 */
public class NumericUtils {
	/** Format for digits with exactly 2 digits after the delimiter. */
	private static DecimalFormat priceDigitFormat = new DecimalFormat("#0.00");

	/**
	 * Format the {@code value} into string number according to format of digits
	 * consisted of the number with exactly 2 digits after the delimiter.
	 *
	 * @param value a number which we want to format
	 * @return  {@code value} formated into string number with the format consisted of the number with exactly 2 digits after the delimiter
	 */
	public static String formatPrice(double value) {
		// "#0.00" always prints two decimals and at least one integer digit, with no grouping: 3.5
		// gives "3.50" and 1234 gives "1234.00". The decimal separator follows the default locale.
		return priceDigitFormat.format(value);
	}

	/**
	 * Convert DPI value to pixels for proper scaling on the device.
	 *
	 * @param dpiValue value which requires scaling to pixels based on the resolution of the device
	 */
	public static float dpiToPx(float dpiValue) {
		Resources resources = MainApplication.getApp().getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpiValue, resources.getDisplayMetrics());
	}
	
	/**
	 * Convert absolute size (DPI) to pixel size
	 * 
	 * @param absoluteSize size in absolute size (DPI)
	 * @return size in pixels
	 */
	public static int getPixelSize(int absoluteSize) {
		// Zero and negative sizes give 0 instead of a scaled value.
		if (absoluteSize <= 0) {
			return 0;
		}
		float scale = MainApplication.getApp().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) ((absoluteSize * scale + 0.5f));
	}

	/**
	 * Convert DPI value to pixels for proper scaling on the device.
	 * <p>The result is truncated to a whole number of pixels.</p>
	 *
	 * @param dpiValue value which requires scaling to pixels based on the resolution of the device
	 */
	public static int dpiToPxInt(float dpiValue) {
		Resources resources = MainApplication.getApp().getResources();
		// The cast truncates, so 3 dp at density 1.5 gives 4, one less than getPixelSize returns.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpiValue, resources.getDisplayMetrics());
	}

}
