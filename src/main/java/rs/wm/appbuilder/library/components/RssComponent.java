/*
 * Fetches an RSS feed over HTTP with Volley, parses it into entries and shows them as list rows in
 * one of three layouts picked by the page's type property. parseNode reads the configuration.
 * onResume and doRefresh start the request, and the response callback stores the entries,
 * recomputes the row count and calls notifyDataSetChanged so the host asks for views again. Until
 * a response arrives, numberOfItems is 1 and getItem returns null, so one empty row is drawn. The
 * double layout puts two entries in each row, so it asks the parser for twice the configured size,
 * and row n shows entries 2n and 2n+1.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.rss.RssEntry;
import rs.wm.appbuilder.library.components.rss.RssParser;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

/**
 * Represents RSS component type.
 */
public class RssComponent extends Component implements View.OnClickListener {

	/**
	 * Side of the square compact thumbnail, a quarter of the theme's screen width; as a static
	 * final it is computed once, when the class is initialized.
	 */
	private static final int IMAGE_SIZE_COMPACT = Theme.getTheme().getWidthPixels() / 4;

	/**
	 * Entries from the last successful response; null until then, which getItem reports as no
	 * entry.
	 */
	private List<RssEntry> feeds = null;
	/**
	 * Entry count handed to the parser and used to cap rows; reset from requestedSize on every
	 * request, then doubled for DOUBLE and possibly lowered by the response.
	 */
	private int size;
	// size as configured in the page, before any doubling
	private int requestedSize;
	private String url;
	private RssType rssType;
	/**
	 * Row count reported to the host through numberOfViews; stays 1 until the first response is
	 * handled.
	 */
	private int numberOfItems = 1;
	/**
	 * When null, inflated rows keep the background from their layout.
	 */
	private Integer bgColor;
	private int fontSize;

	public RssComponent(String tag) {
		super(tag);
	}

	@Override
	public void onCreate(Context context) {
	}

	@Override
	public void parseNode(Context context, Element node) {
		// findByName maps a missing or unknown type string to MINIMAL.
		String typeStr = getProperties().getString(PageAttrs.TYPE);
		rssType = RssType.findByName(typeStr);

		url = getProperties().getString(PageAttrs.URL);
		// Defaults to 0 when the page gives no size.
		size = getProperties().getInt(PageAttrs.SIZE, 0);
		// Kept apart from size because executeRssRequest overwrites size on each call.
		requestedSize = size;
		fontSize = getProperties().getInt(PageAttrs.FONT_SIZE, 14);
		bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
	}

	@Override
	public int numberOfViews(Context context) {
		return numberOfItems;
	}

	@Override
	public void onResume(Context context) {
		super.onResume(context);

		// With no url nothing is requested, so the component keeps its single empty row.
		if (!TextUtils.isEmpty(url)) {
			executeRssRequest();
		}
	}

	private void executeRssRequest() {
		// Passed to the parser as false only for MINIMAL, the one layout that draws no image.
		final boolean fetchImages = rssType != RssType.MINIMAL;
		// Resetting first keeps repeated refreshes from compounding: a requested size of 5 becomes
		// 10 on every DOUBLE request, not 10, then 20, then 40.
		size = requestedSize;
		if (rssType == RssType.DOUBLE) {
			// for double, we need double feed size...
			size = size * 2;
		}

		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// For DOUBLE, size is already the doubled value here.
				feeds = new RssParser(response, size, fetchImages).parseRss();

				if (rssType == RssType.DOUBLE) {
					// for double, each view will contain 2 posts...
					if (feeds.size() < size) {
						// the feed doesn't have enough entries to fill all the views, so the size is set
						// to the number of entries fetched
						size = feeds.size();
					}
					// Example: a requested size of 3 becomes 6; if the feed yields 5 entries, size
					// drops to 5, 5 / 2 gives 2 rows and the odd remainder adds a third row that
					// holds only entry 4. If the feed yields 8 entries, size stays 6 and there are
					// 3 rows.
					numberOfItems = size / 2;

					if (size % 2 != 0) {
						// if the size is odd (3 for example), we need 1 more item (third feed is left)...by inc here
						// our division didn't leave the remainder...
						numberOfItems++;
					}
				} else {
					// One row per entry, capped at size. With size 4, 7 entries give 4 rows and 2
					// entries give 2 rows. An empty feed gives 0 rows.
					numberOfItems = feeds.size();

					if (numberOfItems > size) {
						numberOfItems = size;
					}
				}

				// Makes the host read numberOfViews again and rebind rows with the new entries.
				notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			// Failures are ignored, so feeds and numberOfItems keep whatever the last success or
			// the initial state left.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		// The request completes later, so getView can run before feeds is set; getItem's null
		// check covers that window.
		MainApplication.getApp().addToRequestQueue(request);
	}

	public RssEntry getItem(int position) {
		// Covers both no response yet and an index past the parsed entries, such as the missing
		// right half of a last DOUBLE row.
		if (feeds == null || position >= feeds.size()) {
			return null;
		}

		return feeds.get(position);
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view;

		// MINIMAL and any other value share the minimal layout.
		switch (rssType) {
		case DOUBLE:
			view = getDoubleView(inflater, position, convertView, parent);
			break;
		case COMPACT:
			view = getCompactView(inflater, position, convertView, parent);
			break;
		case MINIMAL:
		default:
			view = getMinimalView(inflater, position, convertView, parent);
			break;
		}

		return view;
	}

	public View getMinimalView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		// Inflation and styling from the page properties happen only for a new view; a recycled
		// view brings its holder back through its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.component_rss_minimal, parent, false);

			holder = new ViewHolder();
			holder.progress = (ProgressBar) view.findViewById(R.id.rss_minimal_progress);
			holder.title = (TextView) view.findViewById(R.id.rss_minimal_title);
			holder.description = (TextView) view.findViewById(R.id.rss_minimal_description);
			holder.separator = view.findViewById(R.id.rss_separator);
			holder.container = view.findViewById(R.id.rss_minimal_container);

			if (bgColor != null) {
				view.setBackgroundColor(bgColor);
			}

			int itemsColor = getProperties().getColor(PageAttrs.TITLE_COLOR, ThemeAttr.TEXT_COLOR);
			holder.title.setTextColor(itemsColor);
			holder.title.setTextSize(fontSize);

			itemsColor = getProperties().getColor(PageAttrs.DESCRIPTION_COLOR, ThemeAttr.RSS_DESCRIPTION_COLOR);
			holder.description.setTextColor(itemsColor);
			holder.description.setTextSize(fontSize);

			itemsColor = getProperties().getColor(PageAttrs.SEPARATOR_COLOR, ThemeAttr.RSS_SEPARATOR_COLOR);
			holder.separator.setBackgroundColor(itemsColor);

			Typeface font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
			holder.title.setTypeface(font, Typeface.BOLD);
			holder.description.setTypeface(font);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Recycled views may still show a previous entry's text, so both fields start hidden and
		// only non-empty ones are made visible again.
		holder.title.setVisibility(View.GONE);
		holder.description.setVisibility(View.GONE);

		RssEntry feed = getItem(position);

		if (feed != null) {
			if (!TextUtils.isEmpty(feed.title)) {
				holder.title.setText(feed.title);
				holder.title.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(feed.desc)) {
				holder.description.setText(feed.desc);
				holder.description.setVisibility(View.VISIBLE);
			}

			// The story URL travels on the container as a tag; onClick reads it back, with this
			// component as the single listener for every row.
			holder.container.setTag(R.id.url_tag, feed.storyUrl);
			holder.container.setClickable(true);
			holder.container.setOnClickListener(this);
		}

		return view;
	}

	public View getCompactView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.component_rss_compact, parent, false);

			if (bgColor != null) {
				view.setBackgroundColor(bgColor);
			}

			holder = new ViewHolder();
			holder.progress = (ProgressBar) view.findViewById(R.id.rss_compact_progress);
			holder.title = (TextView) view.findViewById(R.id.rss_compact_title);
			holder.description = (TextView) view.findViewById(R.id.rss_compact_description);
			holder.container = view.findViewById(R.id.rss_compact_container);
			holder.imageCompact = (ImageView) view.findViewById(R.id.rss_compact_image);

			int itemsColor = getProperties().getColor(PageAttrs.TITLE_COLOR, ThemeAttr.TEXT_COLOR);
			holder.title.setTextColor(itemsColor);
			holder.title.setTextSize(fontSize);

			itemsColor = getProperties().getColor(PageAttrs.DESCRIPTION_COLOR, ThemeAttr.RSS_DESCRIPTION_COLOR);
			holder.description.setTextColor(itemsColor);
			holder.description.setTextSize(fontSize);

			Typeface font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
			holder.title.setTypeface(font, Typeface.BOLD);
			holder.description.setTypeface(font);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setVisibility(View.GONE);
		holder.description.setVisibility(View.GONE);

		RssEntry feed = getItem(position);

		if (feed != null) {
			// Loads the entry's image into the thumbnail, giving the loader a placeholder asset
			// name and the row's progress bar.
			ImageLoadingUtils.loadImage(view.getContext(), holder.imageCompact, feed.imageUrl,
					"null_image_wide.jpg", holder.progress);

			// The square size is applied on every bind, to recycled views as well as new ones.
			holder.imageCompact.getLayoutParams().width = IMAGE_SIZE_COMPACT;
			holder.imageCompact.getLayoutParams().height = IMAGE_SIZE_COMPACT;

			if (!TextUtils.isEmpty(feed.title)) {
				holder.title.setText(feed.title);
				holder.title.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(feed.desc)) {
				holder.description.setText(feed.desc);
				holder.description.setVisibility(View.VISIBLE);
			}

			holder.container.setTag(R.id.url_tag, feed.storyUrl);
			holder.container.setClickable(true);
			holder.container.setOnClickListener(this);
		}

		return view;
	}

	public View getDoubleView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.component_rss_double, parent, false);

			if (bgColor != null) {
				view.setBackgroundColor(bgColor);
			}

			holder = new ViewHolder();
			holder.imageLeft = (ImageView) view.findViewById(R.id.rss_double_left_image);
			holder.titleLeft = (TextView) view.findViewById(R.id.rss_double_left_title);
			holder.descriptionLeft = (TextView) view.findViewById(R.id.rss_double_left_description);
			holder.leftContainer = view.findViewById(R.id.rss_double_left_container);

			holder.imageRight = (ImageView) view.findViewById(R.id.rss_double_right_image);
			holder.titleRight = (TextView) view.findViewById(R.id.rss_double_right_title);
			holder.descriptionRight = (TextView) view.findViewById(R.id.rss_double_right_description);
			holder.rightContainer = view.findViewById(R.id.rss_double_right_container);

			int itemsColor = getProperties().getColor(PageAttrs.TITLE_COLOR, ThemeAttr.TEXT_COLOR);
			holder.titleLeft.setTextColor(itemsColor);
			holder.titleRight.setTextColor(itemsColor);
			holder.titleLeft.setTextSize(fontSize);
			holder.titleRight.setTextSize(fontSize);

			Typeface font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
			holder.titleLeft.setTypeface(font, Typeface.BOLD);
			holder.titleRight.setTypeface(font, Typeface.BOLD);

			itemsColor = getProperties().getColor(PageAttrs.DESCRIPTION_COLOR, ThemeAttr.RSS_DESCRIPTION_COLOR);
			holder.descriptionLeft.setTextColor(itemsColor);
			holder.descriptionRight.setTextColor(itemsColor);
			holder.descriptionLeft.setTextSize(fontSize);
			holder.descriptionRight.setTextSize(fontSize);

			holder.descriptionLeft.setTypeface(font);
			holder.descriptionRight.setTypeface(font);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Containers are hidden too, so a half with no entry stays blank and can't be clicked.
		holder.titleLeft.setVisibility(View.GONE);
		holder.titleRight.setVisibility(View.GONE);
		holder.descriptionLeft.setVisibility(View.GONE);
		holder.descriptionRight.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.GONE);
		holder.rightContainer.setVisibility(View.GONE);

		// Row n maps to entries 2n (left) and 2n+1 (right); row 2 shows entries 4 and 5.
		position *= 2;

		RssEntry feed = getItem(position);

		if (feed != null) {
			ImageLoadingUtils.loadImage(view.getContext(), holder.imageLeft, feed.imageUrl,
					"null_image_wide.jpg");

			if (!TextUtils.isEmpty(feed.title)) {
				holder.titleLeft.setText(feed.title);
				holder.titleLeft.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(feed.desc)) {
				holder.descriptionLeft.setText(feed.desc);
				holder.descriptionLeft.setVisibility(View.VISIBLE);
			}

			holder.leftContainer.setTag(R.id.url_tag, feed.storyUrl);
			holder.leftContainer.setClickable(true);
			holder.leftContainer.setOnClickListener(this);
			holder.leftContainer.setVisibility(View.VISIBLE);
		}

		// When the entry count is odd, this is null on the last row and the right half stays
		// hidden.
		feed = getItem(position + 1);

		if (feed != null) {
			// there might not be enough items
			ImageLoadingUtils.loadImage(view.getContext(), holder.imageRight, feed.imageUrl,
					"null_image_wide.jpg");

			if (!TextUtils.isEmpty(feed.title)) {
				holder.titleRight.setText(feed.title);
				holder.titleRight.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(feed.desc)) {
				holder.descriptionRight.setText(feed.desc);
				holder.descriptionRight.setVisibility(View.VISIBLE);
			}

			holder.rightContainer.setTag(R.id.url_tag, feed.storyUrl);
			holder.rightContainer.setClickable(true);
			holder.rightContainer.setOnClickListener(this);
			holder.rightContainer.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Only containers bound in getMinimalView, getCompactView or getDoubleView register this
		// listener, and each gets the url_tag before that.
		String url = (String) v.getTag(R.id.url_tag);
		ActivityManager.getManager().openBrowser(url);
	}

	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
	}

	@Override
	public void doRefresh() {
		// Runs the same request as onResume; its response replaces feeds and the row count.
		executeRssRequest();
	}

	@Override
	public boolean hasDynamicNumberOfViews() {
		// The row count changes once a response is parsed, so the host must not treat it as fixed.
		return true;
	}

	@Override
	public String getName() {
		// Returns the enum constant's own name, such as DOUBLE, not the lowercase name field used
		// for matching.
		return rssType.name();
	}

	/**
	 * Maps the page's type string to one of the three layouts.
	 */
	private enum RssType {
		COMPACT("compact"), MINIMAL("minimal"), DOUBLE("double");

		public String name;

		private RssType(String name) {
			this.name = name;
		}

		/**
		 * Compares with equals, so matching is exact and case-sensitive; a null or unmatched name
		 * falls back to MINIMAL.
		 */
		public static RssType findByName(String name) {
			for (RssType rssType : values()) {
				if (rssType.name.equals(name)) {
					return rssType;
				}
			}

			return MINIMAL;
		}
	}

	/**
	 * ViewHolder implementation for all RSS types.
	 */
	private static class ViewHolder {
		/**
		 * progress, title, description and container are filled by both the minimal and compact
		 * layouts; separator only by the minimal one.
		 */
		ProgressBar progress;
		TextView title;
		TextView description;
		View container;
		View separator;

		// layout for compact
		ImageView imageCompact;

		// layout for double
		TextView titleLeft;
		ImageView imageLeft;
		TextView descriptionLeft;
		View leftContainer;
		TextView titleRight;
		ImageView imageRight;
		TextView descriptionRight;
		View rightContainer;
	}
}
