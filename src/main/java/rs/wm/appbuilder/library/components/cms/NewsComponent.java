/*
 * Lists CMS news entries in one of five layouts and picks the list source from configuration. A
 * category-based news URL is used when a category is set; otherwise the configured CMS URL is used
 * with paging parameters added. Each entry opens its own URL when it has one, and otherwise an
 * article URL built from its id.
 */
package rs.wm.appbuilder.library.components.cms;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.cms.model.CmsItem;
import rs.wm.appbuilder.library.constants.UrlManager;

public class NewsComponent extends AbstractCmsComponent {

	public NewsComponent(String tagName) {
		super(tagName);
	}

	@Override
	public String getItemsUrl() {
		// Stays null when neither category nor cmsUrl is set.
		String url = null;
		// A category wins over cmsUrl when both are set.
		if (category != null) {
			url = UrlManager.getNewsUrl(category, page, count);
		} else if (cmsUrl != null) {
			// Uri.Builder keeps any query already in cmsUrl and appends the paging pair. For
			// example, a cmsUrl ending in feed?x=1 with count 10 and page 2 becomes
			// feed?x=1&count=10&page=2.
			Uri.Builder builder = Uri.parse(cmsUrl).buildUpon();
			builder.appendQueryParameter("count", String.valueOf(count));
			builder.appendQueryParameter("page", String.valueOf(page));
			url = builder.build().toString();
		}
		return url;
	}

	@Override
	protected int getContainerResources(boolean doubleLayout) {
		// Same mapping as the other CMS components. "double" or overlay in double mode; "minimal",
		// "poster", or compact otherwise. layout must be non-null.
		return doubleLayout ? (layout.equalsIgnoreCase("double") ? R.layout.component_cms_news_double
				: R.layout.component_cms_news_overlay)
				: (layout.equalsIgnoreCase("minimal") ? R.layout.component_cms_news_minimal : (layout
						.equalsIgnoreCase("poster") ? R.layout.component_cms_news_poster
						: R.layout.component_cms_news_compact));
	}

	@Override
	protected ViewHolderWrapper getViewHolder(View container, boolean doubleLayout) {
		ViewHolderWrapper holder = new ViewHolderWrapper();
		if (doubleLayout) {
			holder.leftItem.layout = (ViewGroup) container.findViewById(R.id.layoutNewsDoubleLeft);
			holder.leftItem.image = (ImageView) container.findViewById(R.id.imageViewNewsDoubleLeft);
			holder.leftItem.title = (TextView) container.findViewById(R.id.textViewNewsDoubleTitlelLeft);
			// News cards fill the lead field of the shared holder, where location cards use
			// address and phone and price lists use price.
			holder.leftItem.lead = (TextView) container.findViewById(R.id.textViewNewsDoubleLeadLeft);
			holder.rightItem.layout = (ViewGroup) container.findViewById(R.id.layoutNewsDoubleRight);
			holder.rightItem.image = (ImageView) container.findViewById(R.id.imageViewNewsDoubleRight);
			holder.rightItem.title = (TextView) container.findViewById(R.id.textViewNewsDoubleTitlelRight);
			holder.rightItem.lead = (TextView) container.findViewById(R.id.textViewNewsDoubleLeadRight);
		} else {
			holder.leftItem.layout = (ViewGroup) container.findViewById(R.id.layoutNewsSingle);
			holder.leftItem.image = (ImageView) container.findViewById(R.id.imageViewNewsSingle);
			holder.leftItem.title = (TextView) container.findViewById(R.id.textViewNewsSingleTitle);
			holder.leftItem.lead = (TextView) container.findViewById(R.id.textViewNewsSingleLead);
		}
		// Only the load-more button is looked up; no map button is wired for news.
		holder.loadMore = (ImageButton) container.findViewById(R.id.load_more);
		return holder;
	}

	@Override
	protected String getItemUrl(CmsItem item) {
		// An item's own URL takes precedence. Only when it is null is the id appended to the news
		// article base URL.
		return (item.getUrl() != null) ? item.getUrl() : UrlManager.getNewsArticalUrl() + item.getId();
	}

	@Override
	public String getName() {
		return "news";
	}
}
