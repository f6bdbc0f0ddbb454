/*
 * An image gallery fetched by ID, filling in the hooks that AbstractGalleryComponent declares.
 * loadUserProperties reads the ID, and getUrl builds a paged request URL from it. parseGalleryData
 * turns the JSON reply into a Gallery: for the preview it takes only a cover image. When embedded,
 * it takes a thumbnail list and also collects the full-size URIs in fullscreenImages, which
 * getSliderImages returns. openEmbeddedGallery starts GalleryEmbeddedActivity with the ID and the
 * count.
 */
package rs.wm.appbuilder.library.components;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.components.gallery.AbstractGalleryComponent;
import rs.wm.appbuilder.library.components.gallery.Gallery;
import rs.wm.appbuilder.library.components.gallery.GalleryEmbeddedActivity;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.DateUtils;

public class ImageGalleryComponent extends AbstractGalleryComponent {

	private static final String COMPONENT_NAME = "imagegallery";

	/**
	 * Each embedded item appends its full-size uri here, in the same order its thumbnail goes into
	 * Gallery.items. Successive embedded parses keep appending to the same list.
	 */
	private ArrayList<String> fullscreenImages = new ArrayList<String>();

	private String id;

	public ImageGalleryComponent(String name) {
		super(name);
	}

	@Override
	public void loadUserProperties() {
		id = getProperties().getString(PageAttrs.ID);
	}

	@Override
	protected String getUrl(int page, int count) {
		// For example, id "42" with page 2 and count 20 gives getGalleryUrl() +
		// "42?page=2&count=20".
		return UrlManager.getGalleryUrl() + id + "?page=" + page + "&count=" + count;
	}

	@Override
	public void openEmbeddedGallery() {
		Intent intent = new Intent(MainApplication.getApp(), GalleryEmbeddedActivity.class);
		intent.putExtra("gallery_id", id);
		// count is a field inherited from the base class.
		intent.putExtra("gallery_count", count);
		ActivityManager.getManager().startActivity(intent);
	}

	@Override
	protected Gallery parseGalleryData(String result, boolean embedded) {
		Gallery imageGallery = new Gallery();
		// Any parse error is logged, and the partly filled Gallery is still returned. For example,
		// a missing "items" array in embedded mode keeps the title, count and date but leaves the
		// item list empty.
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("title")) {
				imageGallery.info = jsonObject.getString("title");
			}
			if (jsonObject.has("count")) {
				imageGallery.count = jsonObject.getInt("count");
			}
			if (jsonObject.has("dateCreated")) {
				imageGallery.subInfo = DateUtils.formatDate(jsonObject.getString("dateCreated"));
			}
			if (embedded) {
				List<String> imageGalleryItems = imageGallery.items;
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonImage = jsonArray.getJSONObject(i);
					String image = jsonImage.getString("uri");
					// The thumbnail, if there is one, is used for the grid, while the full "uri"
					// always goes to the fullscreen list.
					if (jsonImage.has("thumbnailUri")) {
						imageGalleryItems.add(jsonImage.getString("thumbnailUri"));
					} else {
						imageGalleryItems.add(image);
					}
					fullscreenImages.add(image);
				}
			} else {
				if (jsonObject.has("coverUri")) {
					imageGallery.coverUri = jsonObject.getString("coverUri");
				}
			}
		} catch (Exception e) {
			ALog.e("Error while parsing gallery data: ", e);
		}
		return imageGallery;
	}

	@Override
	protected ArrayList<String> getSliderImages() {
		return fullscreenImages;
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}

}
