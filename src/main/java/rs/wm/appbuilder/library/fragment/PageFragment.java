/*
 * Renders one named page model as a fragment. newInstance puts the page name in the arguments,
 * onCreate reads it, and onCreateView loads the Page, sets a color-plus-image background, and lays
 * out the list components either in a ListView, when the page reports a dynamic view count, or in
 * a vertical LinearLayout inside a ScrollView. Header toolbar, fixed navigation, AdMob view,
 * live-preview pull-to-refresh and a competition banner are added when present. Lifecycle
 * callbacks are forwarded to every component, the scroll position is cached in onPause, saved in
 * onSaveInstanceState and restored in onViewStateRestored, and onDestroyView drops the views and
 * the page model.
 */
package rs.wm.appbuilder.library.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.Locale;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.PageActivity;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.adapters.PageListAdapter;
import rs.wm.appbuilder.library.competition.LoadBannerTask;
import rs.wm.appbuilder.library.components.Component;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.page.Page;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageFactory;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageUtils;
import rs.wm.appbuilder.library.utils.ViewUtils;

public class PageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private Page page;
	/**
	 * Holds a ListView item index or a ScrollView pixel offset, depending on useListView.
	 */
	private int scrollPosition;
	private ViewGroup rootView;
	private ListView listView;
	private SwipeRefreshLayout swipeView;
	private ScrollView scrollView;
	private String pageName;
	/**
	 * Decides which view is in use, and therefore how scrollPosition is read, saved and restored.
	 */
	private boolean useListView;

	public static PageFragment newInstance(String pageName) {
		PageFragment fragment = new PageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("aml_page", pageName);
		fragment.setArguments(bundle);
		// Not retained, so the fragment is rebuilt with its activity and the page name comes back
		// through the arguments bundle.
		fragment.setRetainInstance(false);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments exist only when the fragment was created through newInstance.
		pageName = getArguments().getString("aml_page");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate basic layout file
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page, container, false);
		ViewGroup mainContainer = (ViewGroup) rootView.findViewById(R.id.main_content);
		final ViewGroup fixedContainer = (ViewGroup) rootView.findViewById(R.id.fixed_content);

		// Retrieve model
		page = PageFactory.loadPage(getActivity(), pageName, false);

		// Call individual ON_CREATE method for each component
		for (Component component : page.getComponents())
			component.onCreate(getActivity());

		// Cache view decide if dynamic or static list size
		useListView = page.isDynamicViewCount();

		// Define background drawables to be used in glide
		Integer bgColor = page.getContainerProperties().getColor(PageAttrs.BG_COLOR, ThemeAttr.BG_COLOR);
		String bgImage = ImageUtils.getImageLoaderUrl(page.getContainerProperties().getString(PageAttrs.BG_IMAGE));
		// One color drawable is used by every background branch, alone or as the bottom layer.
		final Drawable colorDrawable = new ColorDrawable(bgColor);

		// If background image is not defined in page we use theme background image
		if (bgImage == null && MainApplication.getApp().isAppBuilt())
			bgImage = Theme.getTheme().getImageLoaderUrl("background.png");

		// Use Glide to set background image
		Glide
			.with(this)
			.load(bgImage)
			.asBitmap()
			.into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

					if (bitmap != null) {
						// Create a layer drawable for color + pattern background
						Drawable imageDrawable = new BitmapDrawable(rootView.getResources(), bitmap);
						// LayerDrawable draws in array order, so the color sits under the image
						// and shows through its transparent parts.
						LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
							colorDrawable,
							imageDrawable
						});
						ViewUtils.setBackgroundDrawable(rootView, layerDrawable);
					} else {
						ViewUtils.setBackgroundDrawable(rootView, colorDrawable);
					}

				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					ViewUtils.setBackgroundDrawable(rootView, colorDrawable);
				}

			});

		// Decide if it is ListView or ScrollView
		ViewGroup scrollContainer;
		if (useListView) {
			// The chained assignment sets both the shared local and the field; transparent
			// backgrounds and cache color hint let the rootView background show while scrolling.
			scrollContainer = listView = new ListView(getActivity());
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setBackgroundColor(Color.TRANSPARENT);
			PageListAdapter listAdapter = new PageListAdapter(getActivity(), page.getListComponents());
			for (Component c : page.getListComponents()) {
				// Every list component gets a reference to the same adapter that renders it.
				c.setListAdapter(listAdapter);
			}
			listView.setAdapter(listAdapter);
			listView.setDividerHeight(0);

		} else {

			scrollContainer = scrollView = new ScrollView(getActivity());
			scrollView.setBackgroundColor(Color.TRANSPARENT);
			scrollView.removeAllViews();

			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			int i = 0;
			for (Component component : page.getListComponents()) {
				// Each component builds its own view with its index starting at 0, with no view to
				// recycle, and the LinearLayout as parent.
				linearLayout.addView(component.getView(getActivity(), inflater, i++, null, linearLayout));
			}

			scrollView.addView(linearLayout);

		}

		// Set refresh
		View componentContainer = scrollContainer;
		// Pull-to-refresh exists only in live preview; a pull calls onRefresh, which asks the
		// PageActivity to reload the page.
		if (MainApplication.getApp().isLivePreview()) {

			swipeView = new SwipeRefreshLayout(getActivity());
			swipeView.setOnRefreshListener(this);
			swipeView.addView(scrollContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			swipeView.setColorSchemeColors(getResources().getColor(R.color.swipe_to_refresh_blue));
			componentContainer = swipeView;

		}

		// set it to view
		mainContainer.addView(componentContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Check for header component
		if (page.getHeaderComponent() != null) {
			ViewGroup toolbarContainer = (ViewGroup) rootView.findViewById(R.id.toolbar_container);
			// The toolbar becomes the support action bar, so the host must be an
			// AppCompatActivity.
			Toolbar toolbar = page.getHeaderComponent().createView(inflater, toolbarContainer);
			toolbarContainer.addView(toolbar);
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		}

		// Check for fixed navigation
		if (page.getFixedNavigationComponent() != null) {
			// Fixed navigation and the AdMob view both go into the fixed container, in that order.
			View view = page.getFixedNavigationComponent().getView(getActivity(), inflater, 0, null, fixedContainer);
			fixedContainer.addView(view);
		}

		// Check for AdMob component
		if (page.getAdMobComponent() != null) {
			View view = page.getAdMobComponent().getView(getActivity(), inflater, 0, null, fixedContainer);
			fixedContainer.addView(view);
		}

		// Check for possible competition.
		if (MainApplication.getApp().isCompetitionInstance()) {

			// Set locale
			String language = MainApplication.getApp().getLanguage();
			// Locale.setDefault changes the JVM default and updateConfiguration changes the
			// activity resources, so string lookups from here on, including the banner layout, use
			// the app language.
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());

			// Add competition baner
			View v = inflater.inflate(R.layout.competition_baner, scrollContainer, false);
			v.getLayoutParams().width = Theme.getTheme().getWidthPixels();
			ImageView imageView = (ImageView) v.findViewById(R.id.baner_image);
			LoadBannerTask bannerTask = new LoadBannerTask(imageView);
			bannerTask.execute(UrlManager.getBannerUrl());

			// Add banner to list header or scroll content
			if (useListView) {
				// For a ScrollView, child 0 is the LinearLayout added earlier, so the banner lands
				// after all components.
				listView.addHeaderView(v);
			} else {
				((ViewGroup) scrollView.getChildAt(0)).addView(v);
			}

		}

		if (swipeView != null) {
			// Clears the refresh indicator, which a pull may have started before the reload
			// rebuilt this view.
			swipeView.setRefreshing(false);
		}

		return rootView;

	}

	public void onRefresh() {
		((PageActivity) getActivity()).reloadPage();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved value is an item index for a ListView and a pixel offset for a ScrollView.
		// With the view destroyed (on the back stack), the value cached in onPause is kept.
		outState.putInt("aml_page_last_position", getView() != null ? getCurrentScrollPosition() : scrollPosition);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// The bundle is null on first creation and when the view is rebuilt from the back stack;
		// then the value cached in onPause is kept.
		if (savedInstanceState != null)
			scrollPosition = savedInstanceState.getInt("aml_page_last_position", 0);

		// Example: a ListView at 12 gets setSelection(12); a ScrollView at 840 gets scrollTo(0,
		// 840) after layout; 0 means the top, so nothing is done.
		if (scrollPosition > 0) {
			if (useListView) {
				listView.setSelection(scrollPosition);
			} else {
				// Scrolled once laid out; before that the content has no height to scroll in
				final ScrollView restoredView = scrollView;
				// Copied into finals so the posted Runnable can use them.
				final int position = scrollPosition;
				restoredView.post(new Runnable() {
					@Override
					public void run() {
						restoredView.scrollTo(0, position);
					}
				});
			}
		}

	}

	public int getCurrentScrollPosition() {

		// After onDestroyView both views are null, so this returns 0.
		if (useListView && listView != null)
			return listView.getFirstVisiblePosition();
		else
			return scrollView != null ? scrollView.getScrollY() : 0;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Component callbacks run after the fragment's own super call.
		for (Component component : page.getComponents())
			component.onResume(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		for (Component component : page.getComponents())
			component.onStart(getActivity());
	}

	@Override
	public void onPause() {
		// MUST BE CACHED HERE BEFORE CALLING SUPER.ONPAUSE()!
		scrollPosition = getCurrentScrollPosition();	
		super.onPause();
		for (Component component : page.getComponents())
			component.onPause(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		for (Component component : page.getComponents())
			component.onStop(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Components get onDestroy when the view is destroyed, not when the fragment is.
		for (Component component : page.getComponents())
			component.onDestroy(getActivity());

		// Cleanup ListView
		if (listView != null) {
			// Detaching the adapter drops the ListView's link to the components.
			listView.setAdapter(null);
			listView = null;
		}

		if (scrollView != null) {
			scrollView.removeAllViews();
			scrollView = null;
		}

		// Cleanup swipe layout
		swipeView = null;

		// Cleanup view
		rootView.removeAllViews();
		// From here until the next onCreateView, page, rootView and the views are null.
		rootView = null;

		// Cleanup model
		page = null;

	}

}
