/*
 * Shows a grid of icon-and-label cells as one list row, split into swipeable pages of up to nine
 * with a dot indicator. parseNode reads the background and turns each child element into an Item,
 * then splits the items into pages. getView builds a GridAdapter over those pages and sizes the
 * pager from the total item count, and each page's ImageAdapter lays out cells by screen width and
 * opens the cell's link on tap.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;
import rs.wm.appbuilder.library.widget.CirclePageIndicator;

public class GridComponent extends Component {
    private static final String COMPONENT_NAME = "grid";

    /**
     * Background image and color read in parseNode and applied to the row in getView.
     */
    private String bgImage;
    private Integer bgColor;

    /**
     * Every cell in document order; itemPages holds the same items in chunks of up to nine.
     */
    private List<Item> items = new ArrayList<Item>();

    public GridComponent(String tagName) {
        super(tagName);
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public int numberOfViews(Context context) {
        // The whole pager lives in a single row.
        return 1;
    }

    private List<List<Item>> itemPages = new ArrayList<List<Item>>();


    private class Item {
        public String icon;
        public String text;
        public int textColor;
        public Typeface font;
        public int fontSize;
        public int align;
        public String url;
        public String urlType;

        /**
         * Text, link and icon come from the child element's properties, while color, font size,
         * typeface and alignment are read from the component's own properties through the outer
         * instance, so every cell gets the same styling.
         */
        public Item(PageProperties properties) {
            this.url = properties.getString(PageAttrs.URL);
            this.urlType = properties.getString(PageAttrs.URL_TYPE);
            this.text = properties.getString(PageAttrs.TEXT);
            this.textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
            this.fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FIX_NAVIGATION_FONT_SIZE);
            this.font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
            this.align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);
            this.icon = ImageUtils.getImageLoaderUrl(properties.getString(PageAttrs.ICON));
        }
    }


    @Override
    public void parseNode(Context context, Element root) {
        bgImage = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE));
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);

        // Any failure while reading children is printed, and whatever items and pages were built
        // before it are kept.
        try {
            NodeList childList = root.getChildNodes();

            for (int i = 0; i < childList.getLength(); i++) {
                Node child = childList.item(i);
                // Only element children become items; text and comment nodes are skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element xmlNode = (Element) child;
                    items.add(new Item(IOUtils.getProperties(xmlNode)));
                }
            }
            List<Item> pageItems = new ArrayList<Item>();
            // A page closes at every ninth item, and the last partial page is added at the end: 20
            // items give pages of 9, 9 and 2; 18 give two full pages and no empty third; no items
            // give no pages.
            for (int j = 0; j < items.size(); j++) {
                pageItems.add(items.get(j));
                if ((j + 1) % 9 == 0) {
                    itemPages.add(pageItems);
                    pageItems = new ArrayList<Item>();
                }
                if (j + 1 == items.size()) {
                    if (items.size() % 9 != 0) {
                        itemPages.add(pageItems);
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View getView(final Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.component_grid, parent, false);
        }

        // A new adapter is built on every bind, over the same page lists.
        GridAdapter gridAdapter = new GridAdapter(context, itemPages);

        LinearLayout pagerLayout = (LinearLayout) convertView;

        ViewPager gridPager = (ViewPager) pagerLayout.findViewById(R.id.grid_pager);
        gridPager.setAdapter(gridAdapter);
        LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) gridPager.getLayoutParams();
        pagerParams.width = Theme.getTheme().getWidthPixels();
        // One row of cells for 1 to 3 items, two rows for 4 to 6, and otherwise full width plus 20
        // px; for a width of 1080 that is 360, 720 or 1100 px.
        if (items.size() > 0 && items.size() <= 3) {
            pagerParams.height = (Theme.getTheme().getWidthPixels() / 3  );
        } else if (items.size() > 3 && items.size() <= 6) {
            pagerParams.height = (Theme.getTheme().getWidthPixels() / 3) * 2 ;
        } else {
            pagerParams.height = Theme.getTheme().getWidthPixels() + 20 ;
        }
        gridPager.setLayoutParams(pagerParams);

        CirclePageIndicator circleIndicator = (CirclePageIndicator) pagerLayout.findViewById(R.id.indicator);
        circleIndicator.setViewPager(gridPager);

        ImageLoadingUtils.loadBackgroundImage(context, convertView, bgImage, null, bgColor);
        // A single page hides the indicator.
        if(itemPages.size() == 1) {
            circleIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Supplies one page per chunk of up to nine items, each shown as its own GridView.
     */
    private static class GridAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<List<Item>> items;

        public GridAdapter(Context context, List<List<Item>> items) {
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final View view = inflater.inflate(R.layout.grid_pager_item, container, false);

            GridView gridView = (GridView) view.findViewById(R.id.gridview);
            // With the GridView disabled, taps are handled by each cell's own listener set in
            // ImageAdapter.
            gridView.setEnabled(false);
            gridView.setAdapter(new ImageAdapter(items.get(position)));
            // The inflated view is both added to the container and returned as the page's key,
            // which isViewFromObject matches by identity and destroyItem removes.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Binds one page's items to grid cells; getItem and getItemId are not used to find cells,
     * which go through getImageItem.
     */
    public static class ImageAdapter extends BaseAdapter {
        private List<Item> gridItems;

        public ImageAdapter(List<Item> items) {
            gridItems = items;
        }

        public Item getImageItem(int position) {
            return gridItems.get(position);
        }

        public int getCount() {
            return gridItems.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (convertView == null) {
                view = inflater.inflate(R.layout.grid_item, parent, false);
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.image_adapter_thumb_grid);
            TextView textView = (TextView) view.findViewById(R.id.text_image_adapter_grid);
            RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container_adapter_grid);

            if (gridItems != null) {
                final Item item = getImageItem(position);
                if (item != null) {
                    // Each cell is a square a third of the screen wide, and its icon a square a
                    // fifth wide: with a width of 1080 that is 360 and 216 px.
                    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) container.getLayoutParams();
                    layoutParams.width = Theme.getTheme().getWidthPixels() / 3;
                    layoutParams.height = Theme.getTheme().getWidthPixels() / 3;
                    container.setLayoutParams(layoutParams);
                    Glide.with(MainApplication.getApp()).load(item.icon).into(imageView);

                    RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    imageParams.width = Theme.getTheme().getWidthPixels() / 5;
                    imageParams.height = Theme.getTheme().getWidthPixels() / 5;
                    imageView.setLayoutParams(imageParams);

                    // Text and its styling are applied only when the item has text.
                    if (!TextUtils.isEmpty(item.text)) {
                        textView.setText(item.text);
                        textView.setGravity(item.align);
                        textView.setTextColor(item.textColor);
                        textView.setTypeface(item.font);
                        textView.setTextSize(item.fontSize);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap passes the item's URL and URL type to ActivityManager to open.
                            ActivityManager.getManager().openUrl(item.url, item.urlType);
                        }
                    });
                }
            }
            return view;
        }
    }
}
