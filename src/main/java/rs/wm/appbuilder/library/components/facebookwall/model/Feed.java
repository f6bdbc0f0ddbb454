package rs.wm.appbuilder.library.components.facebookwall.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed model
 *
 *
 */
public class Feed {

	/**
	 * Constructor initializes items list
	 */
	public Feed() {

		// Items starts as an empty list, so callers can add to it without a null check.
		items = new ArrayList<FeedItem>();

	}

	/**
	 * List of {@link FeedItem}
	 */
	public List<FeedItem> items;

	/**
	 * Url that provides access to next set of results
	 * 
	 */
	public String nextUrl;
	/**
	 * Show load more button at the list view footer 
	 * */
	public boolean showLoadMore = true;
}
