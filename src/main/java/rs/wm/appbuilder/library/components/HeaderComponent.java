/*
 * Builds a page's native title bar as an Android Toolbar. parseNode wraps the component's
 * properties in a HeaderExport, which the instance createView and getExportData both hand out. The
 * static createView and setupToolbar take a HeaderExport directly, so they can be called without a
 * component instance. createView picks the light or dark layout from the theme, and setupToolbar
 * then fills in the logo, background, title and alignment. The logo and background image load
 * asynchronously through Glide, so they arrive after the toolbar has been returned. getView
 * returns null, so the toolbar is built through createView instead.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.model.export.HeaderExport;
import rs.wm.appbuilder.library.utils.ViewUtils;

/**
 * Component used to create device native title bar for page.
 */
public class HeaderComponent extends Component {

	public static final String COMPONENT_NAME = "titlebar";
	public static final String LIGHT_COLOR = "light";
	public static final String DARK_COLOR = "dark";

	/**
	 * Null until parseNode runs. Call parseNode before the instance createView, because the static
	 * createView reads headerData.getTheme() without a null check.
	 */
	private HeaderExport headerData;

	public HeaderComponent(String name) {
		super(name);
	}

	@Override
	public void parseNode(final Context context, final Element tagNode) {
		headerData = new HeaderExport(getProperties());
	}

	public Toolbar createView(final LayoutInflater inflater, final ViewGroup container) {
		return createView(inflater, container, headerData, false);
	}

	public static Toolbar createView(final LayoutInflater inflater, final ViewGroup container, HeaderExport headerData, boolean navigationExist) {
		// Only an exact, case-sensitive "light" selects the light layout. Any other theme,
		// including null or "Light", gets the dark layout, and DARK_COLOR is never compared.
		final Toolbar toolbar = (Toolbar) inflater.inflate(LIGHT_COLOR.equals(headerData.getTheme()) ? R.layout.component_header : R.layout.component_header_dark, container, false);
		setupToolbar(headerData, toolbar, navigationExist);
		return toolbar;
	}

	/**
	 * A null headerData leaves the toolbar exactly as inflated. navigationExist only affects the
	 * padding of a centered title at the end.
	 */
	public static void setupToolbar(HeaderExport headerData, final Toolbar toolbar, boolean navigationExist) {
		if (headerData != null) {
			final ImageView logoView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
			final TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
			// If the logo bitmap is null or fails to load (no logo given), the logo is hidden and
			// the title's padding is removed so the title takes the logo's space.
			Glide.with(MainApplication.getApp()).load(headerData.getLogo()).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(final Bitmap resource, final GlideAnimation<? super Bitmap> animation) {
					if (resource == null) {
						titleView.setPadding(0, 0, 0, 0);
						logoView.setVisibility(View.GONE);
					} else {
						logoView.setImageBitmap(resource);
					}
				}

				@Override
				public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
					titleView.setPadding(0, 0, 0, 0);
					logoView.setVisibility(View.GONE);
				}
			});
			// Unlike the logo, this load has no failure handler, so on failure the toolbar keeps
			// whatever background it already has. The drawable is set inside a Runnable posted to
			// the toolbar, which queues the change on the toolbar's message queue.
			Glide.with(MainApplication.getApp()).load(headerData.getBackgroundImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(final Bitmap resource, final GlideAnimation<? super Bitmap> animation) {
					if (resource != null) {
						toolbar.post(new Runnable() {
							@Override
							public void run() {
								ViewUtils.setBackgroundDrawable(toolbar, new BitmapDrawable(toolbar.getResources(), resource));
							}
						});
					}
				}
			});
			// The colour is applied at once, so a background image that finishes loading later
			// covers it.
			if (headerData.getBackgroundColor() != null ) {
				toolbar.setBackgroundColor( headerData.getBackgroundColor() );
			}
			// A null or empty title hides the title view, and the font size, colour and typeface
			// are only applied when a title exists.
			if (!TextUtils.isEmpty(headerData.getTitle())) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerData.getFontSize());
				titleView.setText(headerData.getTitle());
				titleView.setTextColor(headerData.getTitleColor());
				if (headerData.getFont() != null) {
					titleView.setTypeface(headerData.getFont());
				}
			} else {
				titleView.setVisibility(View.GONE);
			}
			LinearLayout linearLayout = (LinearLayout) toolbar.findViewById(R.id.toolbar_title_container);
			linearLayout.setGravity(headerData.getAlign());
			// This only happens when there is no navigation and the alignment is exactly
			// Gravity.CENTER. In that case the container's padding is cleared so that it does not
			// offset the centered title.
			if (!navigationExist && headerData.getAlign() == Gravity.CENTER) linearLayout.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public int numberOfViews(final Context context) {
		return 1;
	}

	@Override
	public View getView(final Context context, final LayoutInflater inflater, final int position, final View convertView, ViewGroup container) {
		//its not used in this component
		return null;
	}

	@Override
	public void onCreate(final Context context) {
	}

	@Override
	public Parcelable getExportData() {
		// The HeaderExport built in parseNode, or null before parseNode has run.
		return headerData;
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}
}
