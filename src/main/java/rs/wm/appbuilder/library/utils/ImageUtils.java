package rs.wm.appbuilder.library.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;

import rs.wm.appbuilder.library.MainApplication;

/**
 * Helper class which processes image assets.
 */
public class ImageUtils {
	/**
	 * Add default state to {@link StateListDrawable} based on a provided image {@link Bitmap}.
	 * Method is used for processing of non-Drawable images into {@link StateListDrawable}, for example we can get an image from
	 * the server and we can transform it to {@link BitmapDrawable} and add it as a default state for {@code drawable}.
	 *
	 * @param drawable a drawable to which we want to add the provided default state
	 * @param image an image used in creation of {@link BitmapDrawable} which is a default state for the provided {@code drawable}
	 */
	public static void addDefaultStateToDrawable(StateListDrawable drawable, Bitmap image) {
		if (image != null) {
			// Passing the application resources lets the BitmapDrawable take its target density
			// from the display, so the bitmap is scaled for the screen.
			Resources resources = MainApplication.getApp().getResources();
			addDefaultStateToDrawable(drawable, new BitmapDrawable(resources, image));
		}
	}

	/**
	 * Add default state to provided {@link StateListDrawable} if the drawable is not {@code null}.
	 *
	 * @param stateDrawable  a drawable to which we want to add the provided default state
	 * @param defaultStateDrawable the drawable which is added as a default state for the provided {@code stateDrawable}
	 */
	public static void addDefaultStateToDrawable(StateListDrawable stateDrawable, Drawable defaultStateDrawable) {
		if (defaultStateDrawable != null) {
			// WILD_CARD matches any state, so a state added after this one on the same drawable
			// can never be selected.
			stateDrawable.addState(StateSet.WILD_CARD, defaultStateDrawable);
		}
	}

	/**
	 * Add pressed state to {@link StateListDrawable} based on a provided image {@link Bitmap}.
	 * Method is used for processing of non-Drawable images into {@link StateListDrawable}, for example we can get an image from
	 * the server and we can transform it to {@link BitmapDrawable} and add it as a pressed state for {@code drawable}.
	 *
	 * @param image an image used in creation of {@link BitmapDrawable} which is a pressed state for the provided {@code drawable}
	 * @param drawable a drawable to which we want to add the provided pressed state
	 */
	public static void addPressedStateToDrawable(StateListDrawable drawable, Bitmap image) {
		if (image != null) {
			Resources resources = MainApplication.getApp().getResources();
			addPressedStateToDrawable(drawable, new BitmapDrawable(resources, image));
		}
	}

	/**
	 * Add pressed state to provided {@link StateListDrawable} if the drawable is not {@code null}.
	 *
	 * @param drawable  a drawable to which we want to add the provided pressed state
	 * @param pressedDrawable the drawable which is added as a pressed state for the provided {@code drawable}
	 */
	public static void addPressedStateToDrawable(StateListDrawable drawable, Drawable pressedDrawable) {
		if (pressedDrawable != null) {
			// Focused reuses the pressed image, so keyboard or D-pad focus looks the same as a
			// touch press. A view both pressed and focused matches the pressed entry first, which
			// shows the same image.
			drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
			drawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
		}
	}

	/**
	 * Add pressed and default states to {@link StateListDrawable} based on a provided {@link Bitmap}s.
	 * Method is used for processing of non-Drawable images into {@link StateListDrawable}, for example we can get an image from
	 * the server and we can transform it to {@link BitmapDrawable} and add it as a default state and pressed state for {@code drawable}.
	 *
	 * @param drawable a drawable to which we want to add the provided default and pressed states
	 * @param defaultImage an image used in creation of {@link BitmapDrawable} which is a default state for the provided {@code drawable}
	 * @param pressedImage an image used in creation of {@link BitmapDrawable} which is a pressed state for the provided {@code drawable}
	 */
	public static void addStatesToDrawable(StateListDrawable drawable, Bitmap defaultImage, Bitmap pressedImage) {
		// StateListDrawable uses the first state set that matches, and the wildcard default
		// matches every state. Pressed states must therefore be added before the default; swapping
		// these two calls would keep the pressed image from ever showing.
		addPressedStateToDrawable(drawable, pressedImage);
		addDefaultStateToDrawable(drawable, defaultImage);
	}

	/**
	 * Create {@link StateListDrawable} from provided {@link Bitmap}s.
	 * {@link Bitmap}s are transformed into {@link BitmapDrawable}s and used for pressed states and default state of resulting {@link StateListDrawable}.
	 *
	 * @param defaultImage image of default state drawable
	 * @param pressedImage image of pressed state drawable
	 * @return created {@link StateListDrawable}
	 */
	public static StateListDrawable createStateDrawable(Bitmap defaultImage, Bitmap pressedImage) {
		// If both bitmaps are null, no states are added and an empty drawable is returned.
		StateListDrawable drawable = new StateListDrawable();
		addStatesToDrawable(drawable, defaultImage, pressedImage);

		return drawable;
	}

	/**
	 * Get URL used by ImageLoader for loading the images either from the server or from the application assets.
	 * Source of the image depends from application mode. If in live preview mode, image will be loaded from the server.
	 * Otherwise it will be loaded from the assets.
	 *
	 * @param url name of the asset or URL which will be loaded
	 * @return asset 'file:///' URL or server URL, depending on the working mode
	 */
	public static String getImageLoaderUrl(String url) {
		// Null and "" both come out as null, so callers check a single empty value.
		if (TextUtils.isEmpty(url)) {
			url = null;
		} else if (!url.startsWith("http")) {
			if (MainApplication.getApp().isLivePreview()) {
				url = MainApplication.getApp().getServerAddress() + "/" + url;
			} else {
				url = "file:///android_asset/www/" + url;
			}
		}

		return url;
	}
}
