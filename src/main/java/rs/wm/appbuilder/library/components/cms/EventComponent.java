/*
 * CMS list component for events. It builds the events list URL from category, page and count, and
 * picks an event row layout from the layout property. It maps that layout's view ids into the
 * shared holder and forms each event's detail URL from its id.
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

public class EventComponent extends AbstractCmsComponent {

	public EventComponent(String name) {
		super(name);
	}

	@Override
	public String getItemsUrl() {
		// page starts at 1 here, because nextPage increments it first; count is the page size,
		// possibly lowered to the show cap.
		return UrlManager.getEventsUrl(category, page, count);
	}

	@Override
	protected int getContainerResources(boolean doubleLayout) {
		// Double rows use the double layout when layout is "double" and the overlay layout
		// otherwise. Single rows use minimal, poster, or compact for any other name.
		return doubleLayout ? (layout.equalsIgnoreCase("double") ? R.layout.component_cms_event_double : R.layout.component_cms_event_overlay) : layout
				.equalsIgnoreCase("minimal") ? R.layout.component_cms_event_minimal : layout.equalsIgnoreCase("poster") ? R.layout.component_cms_event_poster
				: R.layout.component_cms_event_compact;
	}

	@Override
	protected ViewHolderWrapper getViewHolder(View convertView, boolean doubleLayout) {
		ViewHolderWrapper wrapper = new ViewHolderWrapper();
		// Double cells bind only layout, image, title, address and date. Lead, phone, line and the
		// map button stay null, so getView and styling skip them.
		if (doubleLayout) {
			wrapper.leftItem.layout = (ViewGroup) convertView.findViewById(R.id.layoutEventDoubleLeft);
			wrapper.leftItem.image = (ImageView) convertView.findViewById(R.id.imageViewEventDoubleLeft);
			wrapper.leftItem.title = (TextView) convertView.findViewById(R.id.textViewEventDoubleTitlelLeft);
			wrapper.leftItem.address = (TextView) convertView.findViewById(R.id.textViewEventDoubleAddressLeft);
			wrapper.leftItem.date = (TextView) convertView.findViewById(R.id.textViewEventDoubleDateLeft);

			wrapper.rightItem.layout = (ViewGroup) convertView.findViewById(R.id.layoutEventDoubleRight);
			wrapper.rightItem.image = (ImageView) convertView.findViewById(R.id.imageViewEventDoubleRight);
			wrapper.rightItem.title = (TextView) convertView.findViewById(R.id.textViewEventDoubleTitlelRight);
			wrapper.rightItem.address = (TextView) convertView.findViewById(R.id.textViewEventDoubleAddressRight);
			wrapper.rightItem.date = (TextView) convertView.findViewById(R.id.textViewEventDoubleDateRight);

		} else {

			wrapper.leftItem.layout = (ViewGroup) convertView.findViewById(R.id.layoutEventSingle);
			wrapper.leftItem.line = convertView.findViewById(R.id.viewEventSingleLine);
			wrapper.leftItem.image = (ImageView) convertView.findViewById(R.id.imageViewEventSingle);
			wrapper.leftItem.title = (TextView) convertView.findViewById(R.id.textViewEventSingleTitle);
			wrapper.leftItem.address = (TextView) convertView.findViewById(R.id.textViewEventSingleAddress);
			wrapper.leftItem.date = (TextView) convertView.findViewById(R.id.textViewEventSingleDate);
			wrapper.leftItem.phone = (TextView) convertView.findViewById(R.id.textViewEventSinglePhone);
		}

		// Looked up for both layouts; getView requires it to be present.
		wrapper.loadMore = (ImageButton) convertView.findViewById(R.id.load_more);
		return wrapper;
	}

	@Override
	protected String getItemUrl(CmsItem item) {
		// The item id is appended directly to the events article base URL.
		return UrlManager.getEventsArticalUrl() + item.getId();
	}

	@Override
	public String getName() {
		return "event";
	}

}
