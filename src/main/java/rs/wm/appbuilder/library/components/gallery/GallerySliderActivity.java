/*
 * Full-screen pager showing one GallerySliderFragment per image URI from EXTRA_IMAGES, starting at
 * EXTRA_POSITION, with a slide-over page transformer.
 */
package rs.wm.appbuilder.library.components.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.R;

public class GallerySliderActivity extends FragmentActivity {

	/**
	 * Intent extra keys that callers use to pass the URI list and the starting index.
	 */
	public static final String EXTRA_IMAGES = "galleryImages";
	public static final String EXTRA_POSITION = "galleryPosition";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestFeature must run before setContentView, because Android rejects
		// requestFeature once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.gallery_slider);

		// Prepare view pager
		ViewPager galleryPager = (ViewPager) findViewById(R.id.gallery_pager);
		galleryPager.setPageTransformer(false, new SlideOverPageTransformer());

		// Get the data extras
		Bundle transmittedBundle = getIntent().getExtras();
		ArrayList<String> images = transmittedBundle.getStringArrayList(EXTRA_IMAGES);
		// Without the extra, the pager starts at the first image.
		int position = transmittedBundle.getInt(EXTRA_POSITION, 0);

		galleryPager.setAdapter(new GalleryAdapter(getSupportFragmentManager(), images));
		galleryPager.setCurrentItem(position);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Gallery adapter that provides a fragment for each element by passing the image uri in it.
	 */
	private static class GalleryAdapter extends FragmentStatePagerAdapter {

		/**
		 * The empty initial list is always replaced by the constructor's list.
		 */
		private List<String> images = new ArrayList<String>();

		public GalleryAdapter(FragmentManager fragmentManager, List<String> imageUris) {
			super(fragmentManager);

			images = imageUris;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built on demand for each page; FragmentStatePagerAdapter destroys
			// fragments that go off screen and saves their state.
			return GallerySliderFragment.newInstance(images.get(position));
		}

		@Override
		public int getCount() {
			return images.size();
		}

	}

}
