/*
 * Shows a list of videos from a YouTube channel, playlist or single video, from Vimeo, or from the
 * app's own single-media endpoint. parseNode reads the layout, source type, count and text
 * styling, and for single-video types it reduces the configured id to a bare video id. onCreate
 * starts the first asynchronous load. loadVideoPage builds a source-specific URL and queues a
 * Volley request; the response appends the parsed items, updates paging state (the YouTube page
 * token or the Vimeo page counter) and calls notifyDataSetChanged. getView maps each row to one or
 * two videos depending on the layout, binds them through cached holders, and shows a load-more
 * button on the last row while more pages are available. Until the first response arrives there is
 * one row, drawn with its video slots hidden.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.video.VideoItem;
import rs.wm.appbuilder.library.components.video.VideoList;
import rs.wm.appbuilder.library.components.video.VideoParser;
import rs.wm.appbuilder.library.components.video.VideoType;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.http.UnicodeStringRequest;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;

public class VideoListComponent extends Component {

    private static final String COMPONENT_NAME = "videolist";

    private static final String LAYOUT_CLASSIC = "classic";
    private static final String LAYOUT_SINGLE = "single";
    private static final String LAYOUT_DOUBLE = "double";
    private static final String LAYOUT_OVERLAY = "overlay";
    private static final String LAYOUT_DOUBLE_OVERLAY = "double_overlay";

    /**
     * A Vimeo page holding exactly this many items counts as full, meaning another page may exist.
     * VIMEO_MAX_PAGES caps how many pages are requested, and ITEM_COUNT is the default count when
     * none is configured.
     */
    private static final int VIMEO_ITEM_COUNT = 20;
    private static final int VIMEO_MAX_PAGES = 3;
    private static final int ITEM_COUNT = 20;

    private String id;
    private String layout;
    private boolean isDoubleItem;
    private int count;
    private int titleFontSize;
    private int titleFontColor;
    private int dateFontSize;
    private int dateFontColor;
    private Typeface font = Typeface.DEFAULT;

    private Integer bgColor;

    private VideoType videoType;

    private List<VideoItem> videoItems;

    /**
     * Holds the token from the last YouTube response. It is null before the first load, and a null
     * after a response ends paging.
     */
    private String youtubePageToken;

    /**
     * Counts the Vimeo pages requested so far. It is incremented before each request, so the first
     * request asks for page 1.
     */
    private int vimeoPage = 0;
    private boolean showLoadMore = false;

    public VideoListComponent(String name) {
        super(name);
    }

    @Override
    public int numberOfViews(Context context) {
        // Before any data there is one placeholder row. Double layouts pack two videos per row,
        // rounding up: 5 videos give (5+1)/2 = 3 rows, and the last row has an empty right slot.
        return videoItems == null ? 1 : isDoubleItem ? ((videoItems.size()+1)/2) : videoItems.size();
    }

    @Override
    public boolean hasDynamicNumberOfViews() {
        return true;
    }

    @Override
    public void parseNode(Context context, Element parent) {
        id = getProperties().getString(PageAttrs.ID);
        layout = getProperties().getString(PageAttrs.LAYOUT, LAYOUT_CLASSIC);

        // This flag drives the row count, the video-index arithmetic in getView, and which
        // container ids createItemViewHolder looks up.
        isDoubleItem = LAYOUT_DOUBLE.equals(layout) || LAYOUT_DOUBLE_OVERLAY.equals(layout);

        videoType = VideoType.findByName(getProperties().getString(PageAttrs.TYPE));
        count = getProperties().getInt(PageAttrs.COUNT, ITEM_COUNT);

        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
        titleFontSize = getProperties().getFontSize(PageAttrs.TITLE_FONT_SIZE, ThemeAttr.FONT_SIZE);
        dateFontSize = getProperties().getFontSize(PageAttrs.DATE_FONT_SIZE, ThemeAttr.FONT_SIZE);
        // Overlay layouts default to the dedicated video title and date color resources. The other
        // layouts default to the theme's text and subtext colors.
        if (LAYOUT_DOUBLE_OVERLAY.equals(layout) || LAYOUT_OVERLAY.equals(layout)) {
            titleFontColor = getProperties().getColor(PageAttrs.TITLE_COLOR, context.getResources().getColor(R.color.video_title_color));
            dateFontColor = getProperties().getColor(PageAttrs.DATE_COLOR,  context.getResources().getColor(R.color.video_date_color));
        } else {
            titleFontColor = getProperties().getColor(PageAttrs.TITLE_COLOR, ThemeAttr.TEXT_COLOR);
            dateFontColor = getProperties().getColor(PageAttrs.DATE_COLOR,  ThemeAttr.SUBTEXT_COLOR);
        }

        if (!TextUtils.isEmpty(id)) {
            if (VideoType.YOUTUBE_SINGLE == videoType) {
                try {
                    // The id may be a URL-encoded link, so it is decoded first and its v query
                    // parameter taken. If there is no v, the text after the last slash is used.
                    // For example, a query with v=abc gives abc, and a link ending in /abc with no
                    // v also gives abc. On any exception the error is logged and id keeps the
                    // value it last held.
                    String youtubeUrl = URLDecoder.decode(id, "UTF-8");

                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
                    sanitizer.setAllowUnregisteredParamaters(true);
                    sanitizer.parseUrl(youtubeUrl);

                    id = sanitizer.getValue("v");
                    if (TextUtils.isEmpty(id)) {
                        id = youtubeUrl.substring(youtubeUrl.lastIndexOf("/") + 1);
                    }
                } catch (Exception e) {
                    ALog.e("Error while getting youtube id", e);
                }
            } else if (VideoType.VIMEO_SINGLE == videoType) {
                try {
                    // Keeps the text after the last slash. With no slash, lastIndexOf gives -1,
                    // the substring starts at 0, and the whole id is kept.
                    id = id.substring(id.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    ALog.e("Error while getting vimeo id", e);
                }
            }
        }
    }

    @Override
    public void onCreate(Context context) {
        // The videoItems check means loading starts only while nothing has loaded yet. After a
        // failed request videoItems is still null, so a later onCreate tries again.
        if (videoType != null && id != null && videoItems == null) {
            loadVideoPage();
        }
    }

    private void loadVideoPage() {
        String url = null;
        switch (videoType) {
            case YOUTUBE_CHANNEL:
            // Channels and playlists share the playlist URL. A null token on the first call asks
            // for the first page.
            case YOUTUBE_PLAYLIST:
                url = UrlManager.getYoutubePlaylistUrl(id, youtubePageToken, count);
                break;
            case YOUTUBE_SINGLE:
                url = UrlManager.getYoutubeSingleUrl(id);
                break;
            case VIMEO_SINGLE:
                url = UrlManager.getVimeoSingleUrl(id);
                break;
            case VIMEO_PLAYLIST:
                // The pre-increment makes requests ask for pages 1, 2, 3 in turn.
                url = UrlManager.getVimeoChannelUrl(id, ++vimeoPage);
                break;
            case APPBUILDER_SINGLE:
                url = UrlManager.getSingleMediaUrl(id);
                break;
        }
        UnicodeStringRequest request = new UnicodeStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                VideoList videoList = VideoParser.parseVideoData(videoType, response);
                youtubePageToken = videoList.nextPageToken;

                // The first response adopts the parsed list itself; later pages are appended to
                // it.
                if (videoItems == null) {
                    videoItems = videoList.items;
                } else {
                    videoItems.addAll(videoList.items);
                }
                // YouTube offers more while a next-page token exists. Vimeo offers more while
                // fewer than 3 pages are loaded and the last page was full: page 2 with 20 items
                // gives true, page 3 gives false, and a page with 12 items gives false.
                // Single-video types leave the flag false.
                if (videoType == VideoType.YOUTUBE_CHANNEL || videoType == VideoType.YOUTUBE_PLAYLIST) {
                    showLoadMore = youtubePageToken != null;
                } else if (videoType == VideoType.VIMEO_PLAYLIST) {
                    showLoadMore = (vimeoPage < VIMEO_MAX_PAGES && videoList.items.size() == VIMEO_ITEM_COUNT);
                }
                notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the button and keeps whatever items are already loaded.
                showLoadMore = false;
                notifyDataSetChanged();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the single-media endpoint gets the app's API headers; every other source
                // uses Volley's default headers.
                if (videoType == VideoType.APPBUILDER_SINGLE) {
                    return Headers.getApiHeaders();
                }
                return super.getHeaders();
            }
        };
        MainApplication.getApp().addToRequestQueue(request);
    }

    public VideoItem getVideoItem(int index) {
        // Returns null before any data has arrived and for indexes past the end. getView treats
        // null as an empty slot.
        return videoItems != null && index < videoItems.size() ? videoItems.get(index) : null;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, final int index, View current, ViewGroup parent) {
        ViewHolder vh = null;

        if (current != null) {
            // The tag holds the ViewHolder. A recycled view from this component reuses it, and the
            // layout is the same for every row of one component.
            vh = (ViewHolder) current.getTag();
        }

        if (vh == null) {
            vh = new ViewHolder();

            int layoutResourceId = R.layout.component_video_item_classic;
            if (LAYOUT_SINGLE.equals(layout)) {
                layoutResourceId = R.layout.component_video_item_single;
            } else if (LAYOUT_DOUBLE.equals(layout)) {
                layoutResourceId = R.layout.component_video_item_double;
            } else if (LAYOUT_OVERLAY.equals(layout)) {
                layoutResourceId = R.layout.component_video_item_overlay;
            } else if (LAYOUT_DOUBLE_OVERLAY.equals(layout)) {
                layoutResourceId = R.layout.component_video_item_double_overlay;
            }

            current = inflater.inflate(layoutResourceId, parent, false);
            current.setTag(vh);

            if (bgColor != null) {
                current.setBackgroundColor(bgColor);
            }

            // The load-more view exists in every row, and getView sets its visibility on every
            // bind, so recycled rows never keep a stale button.
            vh.loadMore = current.findViewById(R.id.video_load_more);
            if (isDoubleItem) {
                vh.leftItem = createItemViewHolder(current.findViewById(R.id.video_container_left));
                vh.rightItem = createItemViewHolder(current.findViewById(R.id.video_container_right));
            } else {
                vh.leftItem = createItemViewHolder(current);
            }
        }

        // Converts a row index to the first video index. In a double layout, row 2 shows videos 4
        // and 5.
        int videoIndex = isDoubleItem ? index * 2 : index;
        VideoItem leftVideoItem = getVideoItem(videoIndex);
        if (leftVideoItem != null) {
            bindItem(vh.leftItem, leftVideoItem);
        } else {
            // Hiding is needed because a recycled row may still show an earlier video. bindItem
            // sets the slot VISIBLE again.
            vh.leftItem.itemView.setVisibility(View.GONE);
        }

        // rightItem exists only in double layouts, so single-column rows skip the second slot.
        if (vh.rightItem != null) {
            VideoItem rightVideoItem = getVideoItem(videoIndex+1);
            if (rightVideoItem != null) {
                bindItem(vh.rightItem, rightVideoItem);
            } else {
                vh.rightItem.itemView.setVisibility(View.GONE);
            }
        }

        // The button appears only on the last row. With 20 videos in a single-column layout that
        // is index 19; with 20 in a double layout it is index 9.
        if (showLoadMore && numberOfViews(context) == index + 1) {
            vh.loadMore.setVisibility(View.VISIBLE);
            vh.loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Off until the response, so a rebind before it shows no button
                    showLoadMore = false;
                    loadVideoPage();
                    // The button is hidden at once, without waiting for a rebind.
                    v.setVisibility(View.GONE);
                }
            });
        } else {
            vh.loadMore.setVisibility(View.GONE);
        }
        return current;
    }

    private ViewHolderItem createItemViewHolder(View v) {
        ViewHolderItem vhi = new ViewHolderItem();

        // In double layouts v is the left or right container, so each slot is bound and hidden on
        // its own.
        vhi.itemView = (ViewGroup) v;
        vhi.image = (ImageView) v.findViewById(R.id.video_image);
        vhi.imageContainer = (ViewGroup) v.findViewById(R.id.video_image_container);
        vhi.duration = (TextView) v.findViewById(R.id.video_duration);
        vhi.title = (TextView) v.findViewById(R.id.video_title);
        // Text color, size and typeface are applied once when the holder is created, not on every
        // bind.
        vhi.title.setTextColor(titleFontColor);
        vhi.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
        vhi.title.setTypeface(font, Typeface.BOLD);
        vhi.date = (TextView) v.findViewById(R.id.video_date);
        vhi.date.setTextColor(dateFontColor);
        vhi.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, dateFontSize);
        vhi.date.setTypeface(font);
        vhi.separator = v.findViewById(R.id.video_separator);

        // Classic rows size the image area to a third of the screen width. Double-overlay rows set
        // both the row and the image height to half the screen width.
        if(LAYOUT_CLASSIC.equals(layout)) {
            vhi.imageContainer.getLayoutParams().width = Theme.getTheme().getWidthPixels()/3;
        } else if(LAYOUT_DOUBLE_OVERLAY.equals(layout)) {
            vhi.itemView.getLayoutParams().height = Theme.getTheme().getWidthPixels()/2;
            vhi.image.getLayoutParams().height = Theme.getTheme().getWidthPixels()/2;
        }
        return vhi;
    }

    private void bindItem(ViewHolderItem vh, final VideoItem videoItem) {
        vh.itemView.setVisibility(View.VISIBLE);

        String imageUrl = videoItem.thumbURL;
        // Single and overlay layouts load imageURL; the other layouts use the thumbnail.
        if (LAYOUT_SINGLE.equals(layout) || LAYOUT_OVERLAY.equals(layout)) {
            imageUrl = videoItem.imageURL;
        }
        // Glide is given the application context, so the load follows the application lifecycle
        // rather than any activity's.
        Glide.with(MainApplication.getApp())
                .load(imageUrl)
                .fitCenter()
                .into(vh.image);
        vh.date.setText(videoItem.date);

        if (!TextUtils.isEmpty(videoItem.duration)) {
            vh.duration.setText(videoItem.duration);
            vh.duration.setVisibility(View.VISIBLE);
        } else {
            vh.duration.setVisibility(View.GONE);
        }

        // The separator and image container may be absent from a layout, so both are checked
        // before use.
        if (vh.separator != null) {
            vh.separator.setBackgroundColor(Theme.getTheme().getColor(ThemeAttr.SEPARATOR_COLOR));
        }

        if (vh.imageContainer != null) {
            vh.imageContainer.setBackgroundColor(Theme.getTheme().getColor(ThemeAttr.VIDEO_BG_COLOR));
        }

        String title = videoItem.title;
        vh.title.setText(title);
        // The listener is rebound on each bind, so a recycled slot opens the video it currently
        // shows.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getManager().openExternalUrl(videoItem.videoURL);
            }
        });
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    /**
     * One holder is cached per row view.
     */
    private static class ViewHolder {
        ViewHolderItem leftItem;
        ViewHolderItem rightItem;
        View loadMore;
    }

    private static class ViewHolderItem {
        ViewGroup itemView;
        TextView date;
        TextView title;
        TextView duration;
        ImageView image;
        ViewGroup imageContainer;
        View separator;
    }
}
