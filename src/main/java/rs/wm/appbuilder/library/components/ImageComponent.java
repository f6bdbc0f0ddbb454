/*
 * Shows one image that opens a link when tapped. Its values come either from the page XML or from
 * a dynamic JSON response handled through DynamicComponent. For a static component, parseNode
 * reads the source, link, size and alignment, and getView fills the view at once. For a dynamic
 * one, getView only creates the view, and handleDynamicResponse later sets the values and calls
 * populateView. populateView uses imageView, so it needs getView to have run first, and onDestroy
 * clears that reference.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONException;
import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageJsonProperties;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

/**
 * Component used to create image.
 */
public class ImageComponent extends DynamicComponent implements OnClickListener {

	private static final String COMPONENT_NAME = "image";

	private String src;

	private String url;

	private String urlType;

	/**
	 * A percentage of the screen width. Only values strictly between 0 and 100 cap the width. For
	 * example, with a 1080 px screen and size 50, the cap is setMaxWidth(540). Values of 0 or
	 * less, and 100 or more, leave the width uncapped.
	 */
	private double size;

	private int align;

	private ImageView imageView;

	public ImageComponent(String name) {
		super(name);
	}

	@Override
	public int numberOfViews(final Context context) {
		return 1;
	}

	@Override
	public void parseNode(final Context context, final Element tagNode) {
		super.parseNode(context, tagNode);
		// Dynamic components skip this and get the same fields, with the same defaults, in
		// handleDynamicResponse.
		if (!isDynamic()) {
			src = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.SRC));
			url = getProperties().getString(PageAttrs.URL);
			urlType = getProperties().getString(PageAttrs.URL_TYPE);
			size = getProperties().getInt(PageAttrs.SIZE, 100);
			align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.LEFT);
		}
	}

	@Override
	public void handleDynamicResponse(PageJsonProperties amlJson) throws JSONException {
		src = ImageUtils.getImageLoaderUrl(amlJson.getString(PageAttrs.SRC));
		url = amlJson.getString(PageAttrs.URL);
		urlType = amlJson.getString(PageAttrs.URL_TYPE);
		size = amlJson.getInt(PageAttrs.SIZE, 100);
		align = amlJson.getAlign(PageAttrs.ALIGN, Gravity.LEFT);
		// This uses the imageView created by getView, so the response has to arrive after the view
		// exists and before onDestroy.
		populateView();
	}

	@Override
	public View getView(final Context context, final LayoutInflater inflater, final int position, final View convertView, ViewGroup container) {
		super.getView(context, inflater, position, convertView, container);
		View view = inflater.inflate(R.layout.component_image, container, false);
		imageView = (ImageView) view.findViewById(R.id.image);

		// A dynamic image stays empty until handleDynamicResponse fills it.
		if (!isDynamic()) {
			populateView();
		}

		// The click listener is set even when url is null.
		view.setOnClickListener(this);
		return view;
	}

	private void populateView() {
		// "null_image_full.jpg" is passed to loadImage as its fallback asset name.
		ImageLoadingUtils.loadImage(MainApplication.getApp(), imageView, src, "null_image_full.jpg");
		// The cast requires the image's parent in component_image to be a FrameLayout. align is
		// written into the existing params object.
		FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) imageView.getLayoutParams());
		params.gravity = align;
		if (size > 0 && size < 100) {
			imageView.setMaxWidth((int) (Theme.getTheme().getWidthPixels() * size / 100));
		}
	}

	@Override
	public void onDestroy(final Context context) {
		imageView = null;
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}

	@Override
	public void onClick(View v) {
		ActivityManager.getManager().openUrl(url, urlType);
	}
}
