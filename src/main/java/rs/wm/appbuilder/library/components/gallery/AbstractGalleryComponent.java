/*
 * Shows a remote image gallery as a page component, fetched page by page over HTTP with Volley and
 * merged into one Gallery. It renders either as one tappable summary row or as an inline grid with
 * a load more button. parseNode reads styling and page size, then calls the subclass hook.
 * onCreate starts the first request only while nothing has been loaded. Each successful response
 * fills whichever view holder the last getView built. Subclasses supply the URL, the parsing, the
 * slider images and what opening the gallery does.
 */
package rs.wm.appbuilder.library.components.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.Component;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public abstract class AbstractGalleryComponent extends Component {

	/**
	 * Replaced on every getView, so the network callbacks always write into the most recently
	 * built views.
	 */
	private ViewHolder viewHolder;

	private boolean embedded = false;
	private Integer bgColor;
	private int titleColor;
	private int descriptionColor;
	private int titleFontSize;
	private int descriptionFontSize;
	private Typeface font = Typeface.DEFAULT;

	/**
	 * Read only in parseNode to choose between description and date property keys, so a subclass
	 * must set it before parseNode runs; setting it in loadUserProperties is too late.
	 */
	protected boolean isInstagram = false;

	/**
	 * Number of pages requested so far; it is incremented before each request, so the first
	 * request asks for page 1.
	 */
	protected int page = 0;
	/**
	 * Page size, read in parseNode with a default of 15 and passed to getUrl.
	 */
	protected int count;

	private Gallery gallery;

	public AbstractGalleryComponent(String name) {
		super(name);
	}

	@Override
	public int numberOfViews(Context context) {
		return 1;
	}

	@Override
	public void parseNode(Context context, Element n) {
		embedded = getProperties().getBoolean(PageAttrs.EMBEDDED, false);
		bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
		titleColor = getProperties().getColor(PageAttrs.TITLE_COLOR, ThemeAttr.CMS_TITLE_COLOR);
		descriptionColor = getProperties().getColor(isInstagram ? PageAttrs.DESCRIPTION_COLOR : PageAttrs.DATE_COLOR, ThemeAttr.CMS_DATE_COLOR);
		font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
		titleFontSize = getProperties().getFontSize(PageAttrs.TITLE_FONT_SIZE, ThemeAttr.CMS_TITLE_FONT_SIZE);
		descriptionFontSize = getProperties().getFontSize(isInstagram ? PageAttrs.DESCRIPTION_FONT_SIZE : PageAttrs.DATE_FONT_SIZE, ThemeAttr.CMS_DATE_FONT_SIZE);
		count = getProperties().getInt(PageAttrs.COUNT, 15);

		loadUserProperties();
	}

	public abstract void loadUserProperties();

	@Override
	public void onCreate(Context context) {
		// onCreate runs each time the page view is built; the gallery is kept across them
		if (gallery == null) {
			loadGallery();
		}
	}

	protected void loadGallery() {
		// The error callback decrements this again, so a failed page is requested again next time.
		page++;
		String url = getUrl(page, count);
		ALog.d("Getting images from: " + url);

		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				// A null parse result is ignored: nothing is merged and no view is refreshed.
				Gallery loadedItem = parseGalleryData(data, embedded);
				if (loadedItem != null) {
					if (gallery == null) {
						gallery = loadedItem;
					} else {
						// Later pages only append items; info, count, subInfo and cover stay as
						// the first page set them.
						gallery.items.addAll(loadedItem.items);
					}
					// If no view exists yet, getView applies the loaded values itself when it
					// finds gallery non-null.
					if (viewHolder != null) {
						if (embedded) {
							initEmbeddedValues();
						} else {
							initNotEmbeddedValues();
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Undo the increment so the next call requests this page again, and show the
				// load more button for it again.
				page--;
				// With page restored, initEmbeddedValues shows the load more button again. For
				// example, with count 15 a failed page 2 sets page back to 1, and 15 items equal 1
				// × 15.
				if (viewHolder != null && embedded && gallery != null) {
					initEmbeddedValues();
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Headers.getApiHeaders();
			}
		};

		MainApplication.getApp().addToRequestQueue(request);
	}

	protected abstract String getUrl(int page, int count);

	protected abstract Gallery parseGalleryData(String jsonString, boolean embedded);

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		return embedded ? getEmbeddedView(inflater, parent) : getNotEmbeddedView(inflater, parent);
	}

	private View getNotEmbeddedView(LayoutInflater inflater, ViewGroup parent) {
		View container = inflater.inflate(R.layout.gallery_button_item, parent, false);

		// Setting view holder
		viewHolder = new ViewHolder();
		viewHolder.thumbImage = (ImageView) container.findViewById(R.id.gallery_thumb);
		viewHolder.progressBar = (ProgressBar) container.findViewById(R.id.gallery_image_progress);
		viewHolder.titleText = (TextView) container.findViewById(R.id.gallery_title);
		viewHolder.countText = (TextView) container.findViewById(R.id.gallery_count);
		viewHolder.dateText = (TextView) container.findViewById(R.id.gallery_info);

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEmbeddedGallery();
			}
		});

		// Setting view attributes
		if (bgColor != null) {
			container.setBackgroundColor(bgColor);
		}
		viewHolder.titleText.setTextColor(titleColor);
		viewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
		viewHolder.titleText.setTypeface(font, Typeface.BOLD);
		viewHolder.countText.setTextColor(titleColor);
		viewHolder.countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
		viewHolder.countText.setTypeface(font);
		viewHolder.dateText.setTextColor(descriptionColor);
		viewHolder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
		viewHolder.dateText.setTypeface(font);

		// Set values from loaded data
		if (gallery != null) {
			initNotEmbeddedValues();
		}

		return container;
	}

	public void initNotEmbeddedValues() {
		ImageLoadingUtils.loadImage(MainApplication.getApp(), viewHolder.thumbImage, gallery.coverUri, "null_image.jpg", viewHolder.progressBar);
		viewHolder.titleText.setText(gallery.info);
		viewHolder.dateText.setText(gallery.subInfo);
		// The count label shows the smaller of the server total and the items requested so far.
		// With count 15 on page 1, a total of 40 shows "(15)" and a total of 8 shows "(8)".
		if (gallery.count < (page * count)) {
			viewHolder.countText.setText("(" + gallery.count + ")");
		} else {
			viewHolder.countText.setText("(" + (page * count) + ")");
		}
	}

	private View getEmbeddedView(LayoutInflater inflater, ViewGroup parent) {
		View container = inflater.inflate(R.layout.gallery_embedded, parent, false);

		// Setting view holder
		viewHolder = new ViewHolder();
		viewHolder.container = container;
		viewHolder.galleryGrid = (GridView) container.findViewById(R.id.gallery_grid);
		viewHolder.loadMore = container.findViewById(R.id.gallery_load_more);

		// Setting view attributes
		if (bgColor != null) {
			container.setBackgroundColor(bgColor);
		}

		// Gallery grid click listener
		viewHolder.galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tapped grid position indexes into the subclass's slider list, so that list
				// must follow the same order as gallery.items.
				ActivityManager.getManager().openGallerySlider(getSliderImages(), position);
			}
		});

		// Set load more button click listener
		viewHolder.loadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button hides itself at once, and initEmbeddedValues shows it again only if
				// the new page comes back full.
				loadGallery();
				v.setVisibility(View.GONE);
				notifyDataSetChanged();
			}
		});

		// Set values from loaded data
		if (gallery != null) {
			initEmbeddedValues();
		}

		return container;
	}

	protected abstract ArrayList<String> getSliderImages();

	public void initEmbeddedValues() {
		// The button shows only while every page so far has come back full. With count 15 on page
		// 2, 30 items show it and 27 hide it.
		boolean needsLoadMoreButtonToBeVisible = (gallery.items.size() == page * count);
		int loadMoreHeight = needsLoadMoreButtonToBeVisible ? MainApplication.getApp().getResources().getDimensionPixelSize(R.dimen.gallery_load_more_height) : 0;
		int gridColumnCount = MainApplication.getApp().getResources().getInteger(R.integer.grid_column_count);
		// Rows are rounded up; for example, 16 items in 3 columns need 6 rows.
		int gridRowCount = (int) Math.ceil(((double) gallery.items.size() / (double) gridColumnCount));
		int itemHeight = (Theme.getTheme().getWidthPixels() / gridColumnCount);
		int gridSpacing = MainApplication.getApp().getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
		// Half the row count times the spacing is subtracted from the height. With 6 rows, 8 px
		// spacing and a 1080 px width over 3 columns, the height is 6 × 360 − 24 plus the button
		// height.
		int rowSpacing = (gridRowCount / 2) * gridSpacing;
		viewHolder.container.getLayoutParams().height = (gridRowCount * itemHeight) - rowSpacing + loadMoreHeight;
		// A new adapter is built on each refresh over the shared items list.
		viewHolder.galleryGrid.setAdapter(new GalleryEmbeddedAdapter(MainApplication.getApp(), gallery.items));
		if (needsLoadMoreButtonToBeVisible) {
			viewHolder.loadMore.setVisibility(View.VISIBLE);
		}
	}

	public abstract void openEmbeddedGallery();

	/**
	 * Only the group for the current mode is filled; the other group's fields stay null.
	 */
	private static class ViewHolder {

		// Embedded variables
		View			container;
		GridView		galleryGrid;
		View			loadMore;

		// Not embedded variables
		ImageView		thumbImage;
		ProgressBar		progressBar;
		TextView		titleText;
		TextView		countText;
		TextView		dateText;

	}

}
