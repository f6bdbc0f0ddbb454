/*
 * Flattens a list of Components into ListView rows, where each component takes numberOfViews rows.
 * calculateViewCount builds a map from row to component and records each component's first row.
 * getView then gives the component a local index: the row number minus that first row.
 * notifyDataSetChanged rebuilds both maps before notifying, so changes in a component's row count
 * show up in the list.
 */
package rs.wm.appbuilder.library.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.wm.appbuilder.library.components.Component;

public class PageListAdapter extends BaseAdapter {
	private List<Component> mViewComponents;
	private Context mContext;
	private int viewItemsCount = 0;
	private SparseArray<Component> positionMap;
	private Map<Component, Integer> firstPositionMap;
	private LayoutInflater mInflater;

	public PageListAdapter(Context context, List<Component> viewComponents) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewComponents = viewComponents;

		calculateViewCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the component's index in the list, so each component gets its own
		// recycle pool and the type count equals the component count.
		return mViewComponents.indexOf(positionMap.get(position));
	}

	@Override
	public int getViewTypeCount() {
		return mViewComponents.size();
	}

	public Context getContext() {
		return mContext;
	}

	private void calculateViewCount() {
		viewItemsCount = 0;
		positionMap = new SparseArray<>();
		firstPositionMap = new HashMap<>();
		// For example, component A with 2 views and B with 3 give rows 0–1 for A and 2–4 for B.
		// The first rows are A=0 and B=2, and the count is 5.
		for (Component component : mViewComponents) {
			firstPositionMap.put(component, viewItemsCount);
			int viewCount = component.numberOfViews(mContext);
			for (int i = 0; i < viewCount; i++) {
				positionMap.put(viewItemsCount++, component);
			}
		}
	}

	@Override
	public int getCount() {
		return viewItemsCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Component getItem(int position) {
		return positionMap.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Component component = getItem(position);
		// A component with one fixed view keeps its recycled view unchanged; a recycled row of a
		// component with several may have shown another of its views.
		if (convertView == null || component.hasDynamicNumberOfViews() || component.numberOfViews(mContext) > 1) {
			// The index is local to the component: row 3, which belongs to B above, becomes 3 - 2
			// = 1.
			convertView = component.getView(mContext, mInflater, position - firstPositionMap.get(component), convertView, parent);
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public void notifyDataSetChanged() {
		calculateViewCount();
		// The maps are rebuilt before super notifies, so the ListView reads the new getCount and
		// row mapping when it refreshes.
		super.notifyDataSetChanged();
	}
}
