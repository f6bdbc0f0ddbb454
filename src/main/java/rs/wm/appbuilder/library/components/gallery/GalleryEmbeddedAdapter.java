/*
 * ArrayAdapter that shows each image URI as one grid cell. A cell is inflated once, keeps its
 * holder in the view tag and is reused after that. Its height comes from the screen width, the
 * column count and the grid spacing, and every bind loads the image for the current position.
 */
package rs.wm.appbuilder.library.components.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public class GalleryEmbeddedAdapter extends ArrayAdapter<String> {

	private ArrayList<String> images;

	public GalleryEmbeddedAdapter(Context context, ArrayList<String> items) {
		super(context, 0, items);
		// Keeps the caller's list, so items appended to it appear after notifyDataSetChanged.
		images = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.gallery_grid_item, parent, false);

			// Get resources for dynamic dimensions
			ImageView border = (ImageView) convertView.findViewById(R.id.gallery_border);
			// The themed border is set only when a cell is first inflated; recycled cells keep it.
			border.setImageResource(Theme.getTheme().getThemeDrawableResourceId("gallery_border"));

			int gridColumnCount = MainApplication.getApp().getResources().getInteger(R.integer.grid_column_count);
			// Spreads the grid spacing over the gaps between columns; for example, 8 px spacing
			// with 3 columns gives 12 px.
			int contentSpan = MainApplication.getApp().getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing) * gridColumnCount / (gridColumnCount - 1);

			// With a 1080 px width and 3 columns, this is 360 − 12 = 348 px.
			convertView.getLayoutParams().height = (Theme.getTheme().getWidthPixels() / gridColumnCount) - contentSpan;

			// Setting view holder
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gallery_image);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set data
		ImageLoadingUtils.loadImage(convertView.getContext(), viewHolder.imageView, images.get(position), "null_image.jpg");

		return convertView;
	}

	private static class ViewHolder {
		ImageView	imageView;
	}
}
