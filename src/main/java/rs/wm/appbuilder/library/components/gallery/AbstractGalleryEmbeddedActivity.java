/*
 * Full-screen activity that lists gallery images in a grid and loads more while the user scrolls.
 * onCreate reads the page size and the subclass extras, then requests the first page. Each
 * response appends to images and either creates the adapter or notifies it. The scroll listener is
 * attached only after a full first page and removed after a short page or a null URL. The loading
 * flag keeps scroll events from starting overlapping requests. Tapping an image opens
 * GallerySliderActivity with the subclass's full-screen list.
 */
package rs.wm.appbuilder.library.components.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Map;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;

public abstract class AbstractGalleryEmbeddedActivity extends AppCompatActivity implements AbsListView.OnScrollListener {

    private GridView         galleryGrid;
    private GalleryEmbeddedAdapter galleryAdapter;

    /**
     * Null until the first successful response; onScroll reads it, but it runs only after a
     * response has attached the listener.
     */
    protected ArrayList<String> images;
    protected int page = 0;
    protected int count = 10;

    /**
     * Set in onScroll before a request and cleared by either callback.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_embedded);

        View container = findViewById(R.id.gallery_container);
        galleryGrid = (GridView) findViewById(R.id.gallery_grid);

        // Apply background color
        container.setBackgroundColor(Theme.getTheme().getColor(ThemeAttr.BG_COLOR));

        // Gallery grid click listener
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), GallerySliderActivity.class);
                intent.putStringArrayListExtra(GallerySliderActivity.EXTRA_IMAGES, getFullscreenImages());
                intent.putExtra(GallerySliderActivity.EXTRA_POSITION, position);
                startActivity(intent);
            }
        });

        // Get extras
        Bundle transmittedBundle = getIntent().getExtras();
        // The extra overrides the field default of 10, falling back to 12 when it is absent.
        count = transmittedBundle.getInt("gallery_count", 12);
        // Runs before loadGallery because getUrl may depend on values read here.
        loadAdditionalExtras(transmittedBundle);

        loadGallery();
    }

    private void loadGallery() {
        page++;
        String url = getUrl(page, count);

        // If no more items to show return
        if (url == null) {
            galleryGrid.setOnScrollListener(null);
        } else {
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String jsonString) {
                    ArrayList<String> loadedImages = parseGalleryData(jsonString);
                    if (loadedImages != null) {
                        if (images == null) {
                            images = loadedImages;
                        } else {
                            images.addAll(loadedImages);
                        }
                        // With count 12, a first page of 12 turns on scroll loading, while 7
                        // leaves it off. Any later page shorter than 12 turns it off.
                        if (page == 1 && loadedImages.size() == count) {
                            galleryGrid.setOnScrollListener(AbstractGalleryEmbeddedActivity.this);
                        } else if (loadedImages.size() < count) {
                            galleryGrid.setOnScrollListener(null);
                        }

                        if (galleryAdapter == null) {
                            galleryAdapter = new GalleryEmbeddedAdapter(getApplicationContext(), images);
                            galleryGrid.setAdapter(galleryAdapter);
                        } else {
                            galleryAdapter.notifyDataSetChanged();
                        }
                        loading = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Restoring page makes the next scroll request the same page again.
                    page--;
                    loading = false;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Headers.getApiHeaders();
                }
            };

            MainApplication.getApp().addToRequestQueue(request);
        }
    }

    protected abstract void loadAdditionalExtras(Bundle bundle);

    protected abstract String getUrl(int page, int count);

    protected abstract ArrayList<String> parseGalleryData(String resp);

    protected abstract ArrayList<String> getFullscreenImages();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last visible cell reaches the loaded count. For example, with 24 images,
        // first visible 18 and 6 visible, 24 >= 24 triggers.
        if (!loading && (firstVisibleItem + visibleItemCount) >= images.size()) {
            loading = true;
            loadGallery();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, only when analytics is
        // configured.
        if (MainApplication.getApp().isAnalyticsAvailable()) {
            FlurryAgent.onStartSession(this, MainApplication.getApp().getAnalyticsId());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MainApplication.getApp().isAnalyticsAvailable()) {
            FlurryAgent.onEndSession(this);
        }
    }

}
