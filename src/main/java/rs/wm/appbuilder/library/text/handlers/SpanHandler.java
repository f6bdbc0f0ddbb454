/*
 * Turns a span tag's inline style attribute into one Android span over the tag's text range. Only
 * a style that names a single property among color, font-size and font-family gets that property.
 * Mixed styles, rgb() colors and tags with no style get Typeface.DEFAULT instead. Fonts load from
 * the assets folder by family name.
 */
package rs.wm.appbuilder.library.text.handlers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import org.htmlcleaner.TagNode;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.text.spans.CustomTypefaceSpan;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ViewUtils;

public class SpanHandler extends TagNodeHandler {

	@Override
	public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end) {
		String spanStyle = node.getAttributeByName("style");
		if (spanStyle != null) {
			// Each branch excludes the other two property names, so a style naming two of them
			// falls through to the default at the end.
			if(spanStyle.contains("color") && (!spanStyle.contains("color: rgb(")) && (!spanStyle.contains("font-family")) && (!spanStyle.contains("font-size"))){
				int color = ViewUtils.getSpanColor(spanStyle,Color.BLACK);
				builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			} else if(spanStyle.contains("font-size") && (!spanStyle.contains("color")) && (!spanStyle.contains("font-family"))){
				// 12 is the size used when none can be read, and the true flag makes
				// AbsoluteSizeSpan read it in dip.
				int size = ViewUtils.getSpanFontSize(spanStyle, 12);
				builder.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if(spanStyle.contains("font-family") && (!spanStyle.contains("font-size")) && (!spanStyle.contains("color"))){
				// Takes the first listed family with spaces removed, e.g. "font-family: ptsans,
				// serif" and "font-family: ptsans;" give "ptsans".
				String fontFamily = spanStyle.split("font-family:")[1].split("[,;]")[0].toString().replace(" ", "");
				// Maps lowercase names to the asset file names, e.g. "ptsans" loads
				// "www/fonts/PTSans.ttf"; other names pass through unchanged.
				if("sansation".equals(fontFamily)){
					fontFamily = "Sansation";
				} else if ("ptsans".equals(fontFamily)) {
					fontFamily = "PTSans";
				} else if ("ubuntumono".equals(fontFamily)) {
					fontFamily = "UbuntuMono";
				} else if ("dejavuserif".equals(fontFamily)) {
					fontFamily = "DejaVuSerif";
				} else if ("libertine".equals(fontFamily)) {
					fontFamily = "Libertine";
				}
				Log.d("", "FONT: " + fontFamily);
				if(IOUtils.isFontAvailable(fontFamily)) {
					try {
						Log.d("", "FONT PATH: www/fonts/" + fontFamily + ".ttf");
						CustomTypefaceSpan tfs = new CustomTypefaceSpan(fontFamily, Typeface.createFromAsset(MainApplication.getApp().getAssets(), "www/fonts/" + fontFamily + ".ttf"));
						builder.setSpan(tfs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch(Throwable t) {
						t.printStackTrace();
					}
				} else {
					builder.setSpan(Typeface.DEFAULT, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				builder.setSpan(Typeface.DEFAULT, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			builder.setSpan(Typeface.DEFAULT, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
