/*
 * Lists CMS price list entries, each with an image, a title and a price, in one of five layouts.
 * The list URL is always built from category, page and count. Each entry opens a price list
 * article URL formed from its id.
 */
package rs.wm.appbuilder.library.components.cms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.cms.model.CmsItem;
import rs.wm.appbuilder.library.constants.UrlManager;

public class PricelistComponent extends AbstractCmsComponent {

	public PricelistComponent(String tagName) {
		super(tagName);
	}

	@Override
	public String getItemsUrl() {
		// There is no cmsUrl fallback here as in the news component; category is passed through as
		// it is, even when null.
		return UrlManager.getPricelistUrl(category, page, count);
	}

	@Override
	protected int getContainerResources(boolean doubleLayout) {
		// layout must be non-null. "double" or overlay in double mode; "minimal", "poster", or
		// compact otherwise.
		return doubleLayout ? 
				(layout.equalsIgnoreCase("double") ? R.layout.component_cms_pricelist_double : R.layout.component_cms_pricelist_overlay) : 
				(layout.equalsIgnoreCase("minimal") ? R.layout.component_cms_pricelist_minimal : 
							(layout.equalsIgnoreCase("poster") ? R.layout.component_cms_pricelist_poster : R.layout.component_cms_pricelist_compact));
	}

	@Override
	protected ViewHolderWrapper getViewHolder(View container, boolean doubleLayout) {
		ViewHolderWrapper holder = new ViewHolderWrapper();
		if (doubleLayout) 
		{
			holder.leftItem.layout = (ViewGroup) container.findViewById(R.id.layoutPricelistDoubleLeft);
			holder.leftItem.image = (ImageView) container.findViewById(R.id.imageViewPricelistDoubleLeft);
			holder.leftItem.title = (TextView) container.findViewById(R.id.textViewPricelistDoubleTitlelLeft);
			// Price text goes into the price field of the shared holder, in place of the news lead
			// or the location address.
			holder.leftItem.price = (TextView) container.findViewById(R.id.textViewPricelistDoublePriceLeft);
			holder.rightItem.layout = (ViewGroup) container.findViewById(R.id.layoutPricelistDoubleRight);
			holder.rightItem.image = (ImageView) container.findViewById(R.id.imageViewPricelistDoubleRight);
			holder.rightItem.title = (TextView) container.findViewById(R.id.textViewPricelistDoubleTitlelRight);
			holder.rightItem.price = (TextView) container.findViewById(R.id.textViewPricelistDoublePriceRight);
		} 
		else 
		{
			holder.leftItem.layout = (ViewGroup) container.findViewById(R.id.layoutPricelistSingle);
			holder.leftItem.image = (ImageView) container.findViewById(R.id.imageViewPricelistSingle);
			holder.leftItem.title = (TextView) container.findViewById(R.id.textViewPricelistSingleTitle);
			holder.leftItem.price = (TextView) container.findViewById(R.id.textViewPricelistSinglePrice);
		}
		// The load-more button is looked up in both modes, and no map button is wired for price
		// lists.
		holder.loadMore = (ImageButton) container.findViewById(R.id.load_more);
		return holder;
	}

	@Override
	protected String getItemUrl(CmsItem item) {
		// The id is appended directly to the price list article base URL, with no separator added
		// here.
		return UrlManager.getPricelistArticalUrl() + item.getId();
	}

	@Override
	public String getName() {
		return "pricelist";
	}
}
