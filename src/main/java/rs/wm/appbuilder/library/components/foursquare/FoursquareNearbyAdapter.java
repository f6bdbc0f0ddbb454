/*
 * Backs the venue ListView with a growing list of FoursquareVenue objects, which addVenue appends
 * one at a time as answers arrive. getView reuses rows through a ViewHolder kept in each row's
 * tag, so a row's child views are looked up once. It fills in the name, address, checked-in count,
 * distance and category icon for each row.
 */
package rs.wm.appbuilder.library.components.foursquare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;

public class FoursquareNearbyAdapter extends BaseAdapter {

	private ArrayList<FoursquareVenue> venueList = new ArrayList<FoursquareVenue>();
	private LayoutInflater inflater;

	public FoursquareNearbyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Notifying after each add lets the list redraw as each venue arrives.
	 */
	public void addVenue(FoursquareVenue venue) {
		venueList.add(venue);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return venueList.size();
	}

	@Override
	public Object getItem(int position) {
		return venueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, because venue IDs are strings.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when no recycled row is given; a recycled row brings its
		// holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.foursquare_venue_info, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name_venue);
			holder.addressText = (TextView) convertView.findViewById(R.id.address_venue);
			holder.hereNowText = (TextView) convertView.findViewById(R.id.people);
			holder.distanceText = (TextView) convertView.findViewById(R.id.distance);
			holder.categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FoursquareVenue item = venueList.get(position);
		holder.nameText.setText(item.name);
		holder.addressText.setText(item.address);
		holder.hereNowText.setText(String.valueOf(item.hereNow) + " " + MainApplication.getApp().getString(R.string.fq_checked_people));

		// a distance of -1 means it is unknown
		if (item.distance != -1) {
			holder.distanceText.setText(formatDistance(item.distance));
			holder.distanceText.setVisibility(View.VISIBLE);
		} else {
			holder.distanceText.setVisibility(View.GONE);
		}
		// Glide takes over the recycled image view and replaces whatever load it held before.
		Glide.with(MainApplication.getApp()).load(item.thumbUrl).into(holder.categoryImage);
		return convertView;
	}

	private String formatDistance(double distance) {
		// "0.#" keeps at most one decimal, e.g. 432.56 gives "432.6 m" and 1280 gives "1.3 km".
		DecimalFormat df = new DecimalFormat("0.#");
		if (distance < 1000) {
			return df.format(distance) + " m";
		} else {
			return df.format(distance / 1000) + " km";
		}
	}

	/**
	 * Caches a row's child views, so findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder {
		TextView nameText;
		TextView addressText;
		TextView hereNowText;
		TextView distanceText;
		ImageView categoryImage;
	}
}
