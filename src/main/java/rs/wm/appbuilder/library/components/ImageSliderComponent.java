/*
 * Shows the component's images in a paging slider, one slide per element child of its node. Slides
 * can rotate on a timer, and tapping a slide opens its URL. parseNode reads the rotation settings
 * and builds the item list. getView inflates the SliderViewPager and gives it a fresh
 * SliderPagerAdapter, which creates slides on demand and grows the pager's height to fit the
 * tallest loaded image after scaling it to the theme width. onDestroy tears down the pager kept
 * from the last getView call.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.slider.SliderViewPager;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class ImageSliderComponent extends Component {
    private static final String COMPONENT_NAME = "imageslider";
    private List<GalleryItem> items = new ArrayList<>();
    private SliderViewPager sliderViewPager;
    private boolean autoRotation;
    /**
     * Used only when autoRotation is true; otherwise it stays 0.
     */
    private int autoRotationInterval;

    public ImageSliderComponent(String tagName) {
        super(tagName);
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onDestroy(Context context) {
        // The null check lets onDestroy run before any getView call, or twice, without failing.
        if (sliderViewPager != null) {
            sliderViewPager.destroy();
            sliderViewPager = null;
        }
        super.onDestroy(context);
    }

    @Override
    public int numberOfViews(Context context) {
        return 1;
    }

    @Override
    public void parseNode(Context context, Element root) {

        // Rotation is off unless enabled. The interval defaults to 5000 and is raised to at least
        // 1000, so a value of 300 becomes 1000.
        autoRotation = getProperties().getBoolean(PageAttrs.AUTO_ROTATION, false);
        if (autoRotation) {
            autoRotationInterval = getProperties().getInt(PageAttrs.AUTO_ROTATION_INTERVAL, 5000);
            if (autoRotationInterval < 1000) {
                autoRotationInterval = 1000;
            }
        }

        try {
            NodeList childNodes = root.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element xmlNode = (Element) child;
                    // Any element child becomes a slide, whatever its name.
                    items.add(new GalleryItem(IOUtils.getProperties(xmlNode)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        View container = inflater.inflate(R.layout.component_imageslider, parent, false);
        // Kept so onDestroy can destroy the pager; a later getView call replaces the reference.
        sliderViewPager = (SliderViewPager) container.findViewById(R.id.slider_pager);

        Integer bgColor = getProperties().getColor(PageAttrs.BG_COLOR);

        if (bgColor != null) {
            sliderViewPager.setBackgroundColor(bgColor);
        }

        // Each getView call makes a new adapter, so its maxHeight starts again from 0.
        sliderViewPager.setAdapter(new SliderPagerAdapter());
        sliderViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (autoRotation) {
            sliderViewPager.setAutoRotation(autoRotationInterval);
        }

        return container;
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    private class GalleryItem {
        public String src = null;
        public String url = null;
        public String urlType = null;

        public GalleryItem(PageProperties properties) {
            src = ImageUtils.getImageLoaderUrl(properties.getString(PageAttrs.SRC));
            url = properties.getString(PageAttrs.URL);
            urlType = properties.getString(PageAttrs.URL_TYPE);
        }
    }

    private class SliderPagerAdapter extends PagerAdapter {

        /**
         * Tallest scaled slide height seen by this adapter; it only grows, and the pager's height
         * follows it.
         */
        private int maxHeight = 0;

        /**
         * Called only by instantiateItem; container must be a ViewPager because of the cast below.
         */
        public View getView(final int position, ViewGroup container) {
            Context context = container.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            final ViewPager pager = (ViewPager) container;
            View view = inflater.inflate(R.layout.imageslider_slide, container, false);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            final GalleryItem item = ImageSliderComponent.this.items.get(position);

            // A null src shows a theme placeholder image, which does not change the pager height.
            if (item.src != null) {

                Glide.with(context).load(item.src).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();

                        // Check if bitmap is larger than main page theme size, and then scale it down to fit the theme size
                        if (width > Theme.getTheme().getWidthPixels()) {
                            // Wider images are scaled to the theme width. For example, 2160 × 1200
                            // with a 1080 px theme gives 1200 × 1080 / 2160 = 600. Narrower images
                            // keep their raw height.
                            height = (int) ((double) height * Theme.getTheme().getWidthPixels() / width);
                        }

                        // The height only increases. Slides of 600 and then 400 leave the pager at
                        // 600, so the shorter image sits in the taller pager.
                        if (height > maxHeight) {
                            maxHeight = height;
                            pager.getLayoutParams().height = maxHeight;
                        }

                        imageView.setImageBitmap(resource);
                    }
                });
            } else {
                Glide.with(context).load(Theme.getTheme().getImageLoaderUrl("null_image_slider.jpg")).into(imageView);
            }

            // The listener is set even on placeholder slides and passes the item's url and urlType
            // as they are, null included.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager.getManager().openUrl(item.url, item.urlType);
                }
            });

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the View object that instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            // Reads the live list, so the count matches items at the time the pager asks.
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager pager = (ViewPager) container;
            View view = getView(position, pager);
            // The page must be added to the pager here before it is returned as the page key.
            pager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    }
}
