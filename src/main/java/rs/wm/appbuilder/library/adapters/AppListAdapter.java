/*
 * Shows a list of AppItem entries in a RecyclerView, each row holding the item's name and a
 * circular icon loaded over HTTP with a session-token header. Tapping a row stores that item's
 * token as the application's current app id and then starts PageActivity. The adapter keeps the
 * caller's list by reference, and setData swaps it and redraws every row.
 */
package rs.wm.appbuilder.library.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.PageActivity;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.imageloader.CircleTransform;
import rs.wm.appbuilder.library.model.AppItem;
import rs.wm.appbuilder.library.utils.NumericUtils;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
	private ArrayList<AppItem> appItems;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The inflater is created only for a non-null context, and onCreateViewHolder depends on it,
	 * so an adapter built with a null context cannot create rows.
	 */
	public AppListAdapter(Context context, ArrayList<AppItem> appItems) {
		this.context = context;
		this.appItems = appItems;
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView appName;
		public ImageView appIcon;

		public ViewHolder(View itemView) {
			super(itemView);

			appName = (TextView) itemView.findViewById(R.id.app_list_title);
			appIcon = (ImageView) itemView.findViewById(R.id.app_list_icon);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// getLayoutPosition maps the tapped row back into appItems at click time. If setData
			// replaced the list after binding, the click reads the new list.
			MainApplication.getApp().setAppId(appItems.get(getLayoutPosition()).token);
			context.startActivity(new Intent(context, PageActivity.class));
		}
	}

	@Override
	public int getItemCount() {
		return appItems.size();
	}

	public void setData(ArrayList<AppItem> appItems) {
		this.appItems = appItems;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(AppListAdapter.ViewHolder holder, int position) {
		holder.appName.setText(appItems.get(position).getName());
		// The icon URL is derived from the item's token, and the session token is read from
		// preferences on every bind, so a refreshed token applies to icons loaded after it
		// changes.
		GlideUrl gUrl = new GlideUrl(UrlManager.getAppIconUrl(appItems.get(position).getToken()),
				new LazyHeaders.Builder()
						.addHeader("sessionToken", PreferenceUtils.getSessionToken())
						.build());
		// The circle crop size is 90 converted by dpiToPxInt, which keeps icons the same physical
		// size across screen densities.
		Glide.with(context).load(gUrl).transform(new CircleTransform(context, NumericUtils.dpiToPxInt(90))).into(holder.appIcon);
	}

	@Override
	public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AppListAdapter.ViewHolder(inflater.inflate(R.layout.preview_apps_list_item, parent, false));
	}
}
