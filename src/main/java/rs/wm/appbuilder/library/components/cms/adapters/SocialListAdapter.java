/*
 * Pages a list of people, either those who liked an item or those going to an event, into a
 * ListView with a trailing load-more row. The constructor fetches the first page at once. Each
 * response appends the parsed people, caches the count and shows the load-more row only when a
 * full page came back. Rendering that row calls nextPage, and the loading flag stops a second
 * request from starting while one is running. Each person row shows a name and a circular profile
 * image loaded through Glide.
 */
package rs.wm.appbuilder.library.components.cms.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.cms.activities.SocialListActivity;
import rs.wm.appbuilder.library.components.cms.model.SocialItem;
import rs.wm.appbuilder.library.components.cms.utils.SocialItemsParser;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.imageloader.CircleTransform;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;

public class SocialListAdapter extends BaseAdapter {

    /**
     * Page size sent to the server, also used to judge whether another page may exist.
     */
    private static final int ITEMS_PER_PAGE = 20;

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOAD_MORE = 1;

    /**
     * Profile image edge in pixels, used both when the parser sizes picture URLs and when Glide
     * sizes the loaded image.
     */
    private int profileImageSize;

    private List<SocialItem> socialItems;

    /**
     * Last requested page; it starts at 0, so the constructor's first nextPage asks for page 1.
     */
    private int page;
    private String itemId;
    private SocialListActivity.SocialListType type;
    private String url;

    /**
     * Row count taken from socialItems after each successful response; getCount and getItem read
     * this rather than the list.
     */
    private int numberOfItems;

    private boolean showLoadMore;

    /**
     * True while a request is in flight; both the success and the error callbacks clear it.
     */
    private boolean loading;

    public SocialListAdapter(SocialListActivity.SocialListType type, List<SocialItem> socialItems, String itemId) {
        this.type = type;
        this.socialItems = socialItems;
        this.itemId = itemId;

        profileImageSize = MainApplication.getApp().getResources().getDimensionPixelSize(R.dimen.profile_image_size);

        nextPage();
    }

    /**
     * Asks for the next page, unless a page request is still running.
     */
    public void nextPage() {
        if (loading) {
            return;
        }
        // Set before the request is queued, so repeated getView calls on the load-more row do not
        // queue the same page twice.
        loading = true;
        page++;
        doRequest();
    }

    private void doRequest() {
        // Only LIKE and GOING set a URL here; the current page and the page size are part of it.
        switch (type) {
            case LIKE:
                url = UrlManager.getLikeListUrl(itemId, page, ITEMS_PER_PAGE);
                break;
            case GOING:
                url = UrlManager.getEventAttendingListUrl(itemId, page, ITEMS_PER_PAGE);
                break;
        }

        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        // An empty body ends paging and leaves the list as it was.
                        if(!TextUtils.isEmpty(response)) {
                            List<SocialItem> items = SocialItemsParser.parseSocialListJson(response, profileImageSize);

                            if (socialItems == null) {
                                socialItems = items;
                            } else {
                                socialItems.addAll(items);
                            }

                            numberOfItems = socialItems.size();

                            // A full page means there may be more: 20 items keeps the load-more
                            // row, 7 hides it.
                            showLoadMore = items.size() == ITEMS_PER_PAGE;
                        } else {
                            showLoadMore = false;
                        }

                        notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the load-more row is dropped, so it stops triggering
                        // requests; the page counter has already advanced.
                        loading = false;
                        showLoadMore = false;
                        notifyDataSetChanged();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the app's API headers.
                return Headers.getApiHeaders();
            }

        };

        MainApplication.getApp().addToRequestQueue(request);
    }

    @Override
    public int getCount() {
        return numberOfItems + (showLoadMore ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The load-more position has no item and returns null.
        return position >= numberOfItems ? null : socialItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle load-more rows and person rows separately, so
        // convertView always has the layout its type expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showLoadMore && socialItems != null && position == socialItems.size() ? VIEW_TYPE_LOAD_MORE : VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        int viewType = getItemViewType(position);

        View retVal;

        if(viewType == VIEW_TYPE_LOAD_MORE) {
            if(convertView == null) {
                retVal = inflater.inflate(R.layout.load_more, parent, false);
            } else {
                retVal = convertView;
            }

            // Showing the load-more row starts the next page; while a request runs, the loading
            // guard turns this call into a no-op.
            nextPage();
        } else {
            ViewHolder holder;

            if(convertView == null) {
                retVal = inflater.inflate(R.layout.social_people_list_item, parent, false);
                holder = new ViewHolder(retVal);
            } else {
                retVal = convertView;
                // A recycled person row carries its holder in the view tag, set by the ViewHolder
                // constructor.
                holder = (ViewHolder) retVal.getTag();
            }

            SocialItem socialItem = socialItems.get(position);
            holder.textView.setText(socialItem.name);

            // The image is resized to the profile size, shows the default profile drawable while
            // loading and is cropped by CircleTransform.
            Glide.with(MainApplication.getApp())
                    .load(socialItem.pictureUrl)
                    .override(profileImageSize, profileImageSize)
                    .placeholder(R.drawable.ic_profile_default)
                    .bitmapTransform(new CircleTransform(MainApplication.getApp(), profileImageSize))
                    .into(holder.profileImage);
        }

        return retVal;
    }

    /**
     * Caches a person row's views and applies the theme text colour once, when the row is first
     * inflated.
     */
    private class ViewHolder {
        TextView textView;
        ImageView profileImage;

        public ViewHolder(View v) {
            textView = (TextView) v.findViewById(R.id.social_item_name);
            textView.setTextColor(Theme.getTheme().getColor(ThemeAttr.TEXT_COLOR));
            profileImage = (ImageView) v.findViewById(R.id.social_item_image);
            v.setTag(this);
        }
    }
}
