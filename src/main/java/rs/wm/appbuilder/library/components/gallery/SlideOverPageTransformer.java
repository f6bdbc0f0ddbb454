/*
 * Animates pages during a swipe: a page sliding off to the left shrinks, fades and is held in
 * place under the incoming page, while every other page is reset to normal.
 */
package rs.wm.appbuilder.library.components.gallery;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class SlideOverPageTransformer implements ViewPager.PageTransformer
{
	private static final float MIN_ALPHA_SLIDE = 0.35f;
	private static final float SCALE_FACTOR_SLIDE = 0.85f;

	@Override
	@SuppressLint("NewApi")
	public void transformPage(View view, float position)
	{
		if (position < 0.0f && position > -1.0f) {
			// Scale runs linearly from 1 at position 0 to 0.85 at -1; for position -0.5 it is
			// 0.5*0.15+0.85 = 0.925.
			float scaleFactor = Math.abs(Math.abs(position) - 1.0f) * (1.0f - SCALE_FACTOR_SLIDE) + SCALE_FACTOR_SLIDE;
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			
			float alphaFactor = Math.max(MIN_ALPHA_SLIDE, 1 - Math.abs(position));
			view.setAlpha(alphaFactor);
			
			int pageWidth = view.getWidth();
			float translationX = position * -pageWidth;
			if(translationX > -pageWidth) {
				translationX = position * -pageWidth;
			} else {
				translationX = 0;
			}
			view.setTranslationX(translationX);
			
		}
		else {
			view.setAlpha(1.0f);
			view.setScaleX(1.0f);
			view.setScaleY(1.0f);
			view.setTranslationX(0f);
		}
	}
}
