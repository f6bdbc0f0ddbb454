/*
 * Base for list components that page CMS items from a server and show them as rows. parseNode
 * reads page properties into style and paging fields. onCreate and doRefresh reset paging and call
 * nextPage, which queues a cached request for getItemsUrl, appends the parsed page to items,
 * recomputes numberOfItems and showLoadMore, and notifies the list. getView builds or reuses a row
 * holder through subclass hooks and styles it once. It then fills one or two items per row and
 * shows a load-more button on the last row, which fetches the next page. Subclasses supply
 * layouts, view lookups and URLs.
 */
package rs.wm.appbuilder.library.components.cms;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.components.Component;
import rs.wm.appbuilder.library.components.cms.constants.CmsConstants;
import rs.wm.appbuilder.library.components.cms.model.CmsItem;
import rs.wm.appbuilder.library.components.cms.utils.CmsItemsParser;
import rs.wm.appbuilder.library.components.locationmap.LocationPoi;
import rs.wm.appbuilder.library.http.CachedStringRequest;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.model.export.CmsExport;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public abstract class AbstractCmsComponent extends Component {

	/**
	 * Every item loaded so far across all pages; replaced with a new list on refresh.
	 */
	protected List<CmsItem> items = new ArrayList<CmsItem>();
	/**
	 * Number of the last requested page, starting at 1. nextPage increments it and a failed
	 * request decrements it again.
	 */
	protected int page;

	protected String category;
	protected String cmsUrl;
	protected String layout;
	protected String type;
	protected Typeface font;
	protected Integer bgColor;
	protected int titleColor;
	protected int dateColor;
	protected int descriptionColor;
	protected int distanceColor;
	protected int priceColor;
	protected int leadColor;
	protected int titleFontSize;
	protected int dateFontSize;
	protected int descriptionFontSize;
	protected int distanceFontSize;
	protected int priceFontSize;
	/**
	 * Items to display: items.size() capped at show. Its starting value of 1 makes numberOfViews
	 * report one row before any load, and getView leaves that row unfilled while items is empty.
	 */
	protected int numberOfItems = 1;
	protected boolean showLoadMore = true;
	/**
	 * Cap on the total items shown, from the SHOW property; 0 means no cap.
	 */
	protected int show = 0;
	/**
	 * Page size from COUNT, lowered to show when show is smaller.
	 */
	protected int count = 0;
	protected boolean showDistance;
	protected boolean showInnerPages;
	protected boolean doubleLayout;

	protected boolean showComments;
	protected boolean showLike;
	protected boolean showGoing;

	public AbstractCmsComponent(String name) {
		super(name);

	}

	@Override
	public boolean hasDynamicNumberOfViews() {
		return true;
	}

	protected static class ViewHolderWrapper {

		ImageButton loadMore;
		ImageView mapButton;
		ViewHolder leftItem = new ViewHolder();
		ViewHolder rightItem = new ViewHolder();

		public ViewHolderWrapper() {
		}
	}

	protected static class ViewHolder {

		ViewGroup layout;
		View line;
		ImageView image;
		TextView title;
		TextView lead;
		TextView date;
		TextView address;
		TextView phone;
		TextView distance;
		TextView price;
	}

	public String getDefaultImage() {
		return "icon_cms_null.png";
	}

	@Override
	public void parseNode(Context context, Element node) {
		// For example, COUNT 10 and SHOW 4 give count 4 and no load-more button, since one page
		// already reaches the cap. SHOW 20 leaves count at 10.
		count = getProperties().getInt(PageAttrs.COUNT, 1);
		show = getProperties().getInt(PageAttrs.SHOW, 0);

		if (show > 0) {
			if (show < count) {
				count = show;
				showLoadMore = false;
			}
		}

		category = getProperties().getString(PageAttrs.CATEGORY);
		cmsUrl = getProperties().getString(PageAttrs.CMS_URL);

		layout = getProperties().getString(PageAttrs.LAYOUT, "compact");

		type = getProperties().getString(PageAttrs.TYPE);
		font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
		bgColor = getProperties().getColor(PageAttrs.BG_COLOR);

		showInnerPages = getProperties().getBoolean(PageAttrs.SHOW_INNER_PAGES, true);

		// Overlay defaults title and date to white instead of the theme colors.
		if ("overlay".equals(layout)) {
			titleColor = getProperties().getColor(PageAttrs.TITLE_COLOR, "#ffffff");
			dateColor = getProperties().getColor(PageAttrs.DATE_COLOR, "#ffffff");
		} else {
			titleColor = getProperties().getColor(PageAttrs.TITLE_COLOR, ThemeAttr.CMS_TITLE_COLOR);
			dateColor = getProperties().getColor(PageAttrs.DATE_COLOR, ThemeAttr.CMS_DATE_COLOR);
		}

		titleFontSize = getProperties().getFontSize(PageAttrs.TITLE_FONT_SIZE, ThemeAttr.CMS_TITLE_FONT_SIZE);
		dateFontSize = getProperties().getFontSize(PageAttrs.DATE_FONT_SIZE, ThemeAttr.CMS_DATE_FONT_SIZE);
		descriptionColor = getProperties().getColor(PageAttrs.DESC_COLOR, ThemeAttr.CMS_DESC_COLOR);
		descriptionFontSize = getProperties().getFontSize(PageAttrs.DESC_FONT_SIZE, ThemeAttr.CMS_DESC_FONT_SIZE);
		showDistance = getProperties().getBoolean(PageAttrs.SHOW_DISTANCE, true);
		distanceColor = getProperties().getColor(PageAttrs.DISTANCE_COLOR, ThemeAttr.CMS_DISTANCE_COLOR);
		distanceFontSize = getProperties().getFontSize(PageAttrs.DISTANCE_FONT_SIZE, ThemeAttr.CMS_DISTANCE_FONT_SIZE);
		priceColor = getProperties().getColor(PageAttrs.PRICE_COLOR, ThemeAttr.CMS_PRICE_COLOR);
		priceFontSize = getProperties().getFontSize(PageAttrs.PRICE_FONT_SIZE, ThemeAttr.CMS_PRICE_FONT_SIZE);
		leadColor = getProperties().getColor(PageAttrs.LEAD_COLOR, ThemeAttr.RSS_DESCRIPTION_COLOR);

		// Comments, likes and going are read only when inner pages open and type is not "custom";
		// otherwise they stay false.
		if (showInnerPages && !"custom".equals(type)) {
			showComments = getProperties().getBoolean(PageAttrs.SHOW_COMMENT, false);
			showLike = getProperties().getBoolean(PageAttrs.SHOW_LIKE, false);
			showGoing = getProperties().getBoolean(PageAttrs.SHOW_GOING, false);
		}

		doubleLayout = layout.equalsIgnoreCase("double") || layout.equalsIgnoreCase("overlay");
	}

	@Override
	public int numberOfViews(Context context) {
		// Rows in a double layout are the item count halved and rounded up: 5 items give (5+1)/2 =
		// 3 rows, and the last row holds one item.
		return doubleLayout ? (numberOfItems + 1) / 2 : numberOfItems;
	}

	@Override
	public void onCreate(Context context) {
		doRefresh();
	}

	@Override
	public void doRefresh() {
		// Reset to 0 so that nextPage asks for page 1.
		page = 0;
		items = new ArrayList<CmsItem>();
		// Load more comes back, unless the show cap disabled it in parseNode
		showLoadMore = show == 0 || show > count;
		nextPage();
	}

	private void nextPage() {
		// Incremented before getItemsUrl is built, because subclasses read page when building the
		// URL.
		page++;
		CachedStringRequest request = new CachedStringRequest(getItemsUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<CmsItem> pageItems = CmsItemsParser.parseItems(response);
				// A null or empty page leaves items unchanged, but the counts below are still
				// recomputed.
				if (pageItems != null && !pageItems.isEmpty()) {
					items.addAll(pageItems);
				}
				numberOfItems = items.size();
				// Example with no cap and count 10: after page 2 with 15 items, 20 > 15 hides the
				// button. With exactly 20 items the button stays, and an empty page 3 hides it
				// next time because 30 > 20.
				if (show > 0 && numberOfItems >= show) {
					numberOfItems = show;
					showLoadMore = false;
				} else if (page * count > numberOfItems) {
					showLoadMore = false;
				}

				// Runs before the redraw so a subclass can update its own state from the new
				// items.
				onItemsLoaded();

				notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The page was not loaded: the list redraws its load more button to ask again
				page--;
				notifyDataSetChanged();
			}
		});
		MainApplication.getApp().addToRequestQueue(request);
	}

	protected void onItemsLoaded() {
	}

	/**
	 * Returns null past the show cap or past the loaded items; getView uses this to hide an empty
	 * right cell.
	 */
	public CmsItem getCmsItem(int position) {
		return position < numberOfItems && position < items.size() ? items.get(position) : null;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		// The holder is stored as the view's tag, so styling and image sizing run only for newly
		// inflated rows and recycled rows keep them.
		ViewHolderWrapper wrapper = null;

		if (convertView != null) {
			wrapper = (ViewHolderWrapper) convertView.getTag();
		}

		if (wrapper == null) {

			convertView = inflater.inflate(getContainerResources(doubleLayout), parent, false);

			wrapper = getViewHolder(convertView, doubleLayout);

			initViewStyle(wrapper.leftItem);
			if (doubleLayout) {
				initViewStyle(wrapper.rightItem);
			}

			initImageLayout(wrapper, doubleLayout);

			convertView.setTag(wrapper);
		}

		// Until the first page arrives, the row is returned as inflated, with no content.
		if (!items.isEmpty()) {

			// Only the first row gets the map button; recycled rows elsewhere hide it.
			if (wrapper.mapButton != null) {
				if (position == 0) {
					initMapButton(wrapper);
				} else {
					wrapper.mapButton.setVisibility(View.GONE);
				}

			}

			// In a double layout, row 2 shows items 4 and 5.
			int itemPosition = doubleLayout ? 2 * position : position;

			CmsItem itemLeft = getCmsItem(itemPosition);
			if (itemLeft != null) {
				initItemValues(itemLeft, wrapper.leftItem);
			}

			if (doubleLayout) {
				CmsItem itemRight = getCmsItem(itemPosition + 1);
				if (itemRight != null) {
					initItemValues(itemRight, wrapper.rightItem);
				} else if (wrapper.rightItem.layout != null) {
					wrapper.rightItem.layout.setVisibility(View.GONE);
				}
			}

			// Cleared first because a recycled row may still show the button from an earlier
			// position.
			wrapper.loadMore.setVisibility(View.GONE);

			if (showLoadMore) {

				// the button is shown only on the row holding the last loaded item, which in a
				// double layout may hold one item
				if (numberOfItems <= itemPosition + (doubleLayout ? 2 : 1)) {
					// For example, 5 items in a double layout: row 2 has itemPosition 4 and 5 <= 6
					// shows the button, while row 1 has 2 and 5 > 4 does not.
					wrapper.loadMore.setVisibility(View.VISIBLE);
					wrapper.loadMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							nextPage();

							// Hidden right away so it cannot request the same page twice; the
							// response or the error path redraws the list.
							v.setVisibility(View.GONE);

						}
					});
				}

				// With no BG_COLOR property, the button keeps its layout background.
				if (bgColor != null) {
					wrapper.loadMore.setBackgroundColor(bgColor);
				}

			}
		}

		return convertView;
	}

	/**
	 * Each view is optional because layouts differ in which fields they have; null views are
	 * skipped. The title is bold, and lead uses the description font size.
	 */
	private void initViewStyle(AbstractCmsComponent.ViewHolder viewHolder) {
		if (viewHolder.layout != null) {
			if (bgColor != null) {
				viewHolder.layout.setBackgroundColor(bgColor);
			}
		}
		if (viewHolder.line != null) {
			viewHolder.line.setBackgroundColor(titleColor);
		}

		if (viewHolder.title != null) {
			viewHolder.title.setTextColor(titleColor);
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
			viewHolder.title.setTypeface(font, Typeface.BOLD);
		}

		if (viewHolder.lead != null) {
			viewHolder.lead.setTextColor(leadColor);
			viewHolder.lead.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
			viewHolder.lead.setTypeface(font);
		}

		if (viewHolder.date != null) {
			viewHolder.date.setTextColor(dateColor);
			viewHolder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateFontSize);
			viewHolder.date.setTypeface(font);
		}

		if (viewHolder.address != null) {
			viewHolder.address.setTextColor(descriptionColor);
			viewHolder.address.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
			viewHolder.address.setTypeface(font);
		}

		if (viewHolder.phone != null) {
			viewHolder.phone.setTextColor(descriptionColor);
			viewHolder.phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
			viewHolder.phone.setTypeface(font);
		}

		if (viewHolder.distance != null) {
			viewHolder.distance.setTextColor(distanceColor);
			viewHolder.distance.setTextSize(TypedValue.COMPLEX_UNIT_SP, distanceFontSize);
			viewHolder.distance.setTypeface(font);
		}

		if (viewHolder.price != null) {
			viewHolder.price.setTextColor(priceColor);
			viewHolder.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, priceFontSize);
			viewHolder.price.setTypeface(font);
		}
	}

	/**
	 * Double layouts use both image views without a null check, so those layouts must contain
	 * both. In single layouts only compact and poster resize the image; other layouts keep their
	 * XML size.
	 */
	private void initImageLayout(ViewHolderWrapper wrapper, boolean doubleLayout) {
		if (doubleLayout) {
			LayoutParams layoutParamsLeft = wrapper.leftItem.image.getLayoutParams();
			LayoutParams layoutParamsRight = wrapper.rightItem.image.getLayoutParams();
			layoutParamsLeft.width = layoutParamsRight.width = CmsConstants.IMAGE_SIZE_DOUBLE;
			layoutParamsLeft.height = layoutParamsRight.height = CmsConstants.IMAGE_SIZE_DOUBLE;
			wrapper.leftItem.image.setLayoutParams(layoutParamsLeft);
			wrapper.rightItem.image.setLayoutParams(layoutParamsRight);
		} else {
			ImageView image = wrapper.leftItem.image;
			if (image != null) {
				LayoutParams layoutParams = image.getLayoutParams();
				if (layout.equalsIgnoreCase("compact")) {
					layoutParams.width = CmsConstants.IMAGE_SIZE_COMPACT;
					layoutParams.height = CmsConstants.IMAGE_SIZE_COMPACT;
					image.setLayoutParams(layoutParams);
				} else if (layout.equalsIgnoreCase("poster")) {
					layoutParams.width = CmsConstants.IMAGE_SIZE_POSTER;
					layoutParams.height = CmsConstants.IMAGE_SIZE_POSTER;
				}
				image.setLayoutParams(layoutParams);
			}
		}
	}

	private void initItemValues(final CmsItem item, AbstractCmsComponent.ViewHolder viewHolder) {

		if (viewHolder.image != null) {
			// Loads the thumbnail, with getDefaultImage as the fallback image name.
			ImageLoadingUtils.loadImage(MainApplication.getApp(), viewHolder.image, item.getThumbPath(), getDefaultImage());
		}

		setIfNotEmptyOrHide(viewHolder.title, item.getTitle());
		setIfNotEmptyOrHide(viewHolder.lead, item.getLead());
		setIfNotEmptyOrHide(viewHolder.date, item.getDate());
		setIfNotEmptyOrHide(viewHolder.address, item.getAddress());
		setIfNotEmptyOrHide(viewHolder.phone, item.getPhone());
		setIfNotEmptyOrHide(viewHolder.distance, item.getDistance());

		// Price and currency are joined with a space, e.g. 10 and EUR give "10 EUR"; a currency
		// without a price is not shown.
		if (viewHolder.price != null) {
			if (!TextUtils.isEmpty(item.getPrice())) {
				viewHolder.price.setVisibility(View.VISIBLE);
				String price = TextUtils.isEmpty(item.getCurrency()) ? item.getPrice() : item.getPrice() + " " + item.getCurrency();
				viewHolder.price.setText(price);
			} else {
				viewHolder.price.setVisibility(View.GONE);
			}
		}

		if (viewHolder.layout != null) {
			// Made visible because a recycled row may have hidden this cell as an empty right
			// item.
			viewHolder.layout.setVisibility(View.VISIBLE);
			if (showInnerPages) {
				viewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						CmsExport export = new CmsExport(item.getId(), getItemUrl(item), showComments, showLike, showGoing, item.getDistance(), titleColor, dateColor,
								descriptionColor, distanceColor);

						// Components named "location" open the location screen with the POI list,
						// own position and the item's coordinates. Those coordinates stay null
						// unless both latitude and longitude are set. Others open the CMS detail
						// screen.
						if (getName().equalsIgnoreCase("location")) {

							LatLng latLngItem = null;
							if (item.getLocationLatitude() != null && item.getLocationLongitude() != null) {
								latLngItem = new LatLng(item.getLocationLatitude(), item.getLocationLongitude());
							}

							ActivityManager.getManager().openLocationActivity(export, getPoiList(), getMyLocation(), latLngItem);
						} else {
							ActivityManager.getManager().openCmsActivity(export);
						}

					}
				});
			}
		}
	}

	private void setIfNotEmptyOrHide(TextView textView, String text) {
		if (textView != null) {
			if (!TextUtils.isEmpty(text)) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(text);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Hooks for location-style subclasses; by default no position, no POI list and no map button.
	 */
	protected LatLng getMyLocation() {
		return null;
	}

	protected ArrayList<LocationPoi> getPoiList() {
		return null;
	}

	protected void initMapButton(ViewHolderWrapper wrapper) {

	}

	/**
	 * Returns the row layout resource for single or double rows.
	 */
	protected abstract int getContainerResources(boolean doubleLayout);

	/**
	 * Must set loadMore, because getView calls it without a null check once items exist.
	 */
	protected abstract ViewHolderWrapper getViewHolder(View view, boolean doubleLayout);

	protected abstract String getItemUrl(CmsItem item);

	/**
	 * Called after page has been incremented, so it should request that page with count items.
	 */
	public abstract String getItemsUrl();

}
