/*
 * Loads a page's Facebook wall and shows it as a list with one row per post. A cached request
 * first fetches an access token from a backend URL. On success, the first feed page URL is built
 * and fetched, and the response is parsed into the shared `feed`. Each newly parsed post that has
 * an `objectId` and no album yet triggers its own album request. The list is refreshed once after
 * each feed page and once more when the last pending album request answers. `getView` binds rows
 * from `feed`, and the load-more button on the last row fetches `feed.nextUrl` through the same
 * path.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.facebookwall.FacebookJsonParser;
import rs.wm.appbuilder.library.components.facebookwall.model.AlbumPhoto;
import rs.wm.appbuilder.library.components.facebookwall.model.Feed;
import rs.wm.appbuilder.library.components.facebookwall.model.FeedItem;
import rs.wm.appbuilder.library.components.gallery.ImagePagerAdapter;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.http.CachedStringRequest;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public class FacebookWallComponent extends Component {

    private static final String COMPONENT_NAME = "facebookwall";

    private static final String DEFAULT_BG_COLOR = "#e9eaed";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which is 24 hours if read as milliseconds; it is passed as
     * both timing arguments of the token request only, not of the feed or album requests.
     */
    private static final int CACHE_TIMEOUT = 1000 * 60 * 60 * 24;

    /**
     * Posts per page: used both when building the first feed URL and when parsing each feed
     * response.
     */
    private static final int FEED_SIZE = 25;

    /**
     * Compared with `FeedItem.type` in `showContentByType`; a post of any other type gets no media
     * container, only its header, text and counts.
     */
    private static final String PHOTO_TYPE = "photo",
                                VIDEO_TYPE = "video",
                                LINK_TYPE = "link";

    /**
     * Set only from a non-empty token response, before any feed URL is built, so every feed and
     * album URL is built after it is known.
     */
    private String accessToken;

    private String pageId;

    /**
     * May be null; `getView` then falls back to `DEFAULT_BG_COLOR`.
     */
    private Integer bgColor;

    /**
     * Shared by the network callbacks, which fill it, and by `numberOfViews`/`getView`, which read
     * it; `nextUrl` and `showLoadMore` drive paging.
     */
    private Feed feed = new Feed();

    /**
     * Starts as the first page URL built from the token and is replaced with `feed.nextUrl` when
     * load more is clicked; the error log reads it at failure time.
     */
    private String currentPageUrl;


    /**
     * `albumsToLoad` counts album requests still unanswered; `albumProcessIndex` is the first feed
     * position not yet scanned for albums, and it carries over between pages.
     */
    private int albumsToLoad = 0, albumProcessIndex = 0;

    public FacebookWallComponent(String moduleName) {
        super(moduleName);
    }

    @Override
    public void parseNode(Context context, Element element) {
        // Only the component properties are read; the element itself is not used.
        pageId = getProperties().getString(PageAttrs.PAGE_ID);
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR, ThemeAttr.CHAT_WALL_BG_COLOR);
    }

    @Override
    public void onCreate(Context context) {
        // onCreate runs each time the page is shown; the feed loaded before is kept
        if (feed.items.isEmpty()) {
            // If the token request fails or returns an empty body, no feed is requested and the
            // list keeps its single progress row.
            loadAccessToken();
        }
    }

    private void loadAccessToken() {
        final String url = UrlManager.getFacebookAccessTokenUrl();
        CachedStringRequest stringRequest = new CachedStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    accessToken = response;
                    ALog.v(FacebookWallComponent.class, "Got access token");
                    // Builds the first page URL from the page id, token and page size; later pages
                    // come from `feed.nextUrl` instead.
                    currentPageUrl = UrlManager.getFacebookFeedsUrl(pageId, accessToken, FEED_SIZE);
                    loadTimelinePage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ALog.e("Unable to get facebook access token from: " + url);
            }
        }, CACHE_TIMEOUT, CACHE_TIMEOUT) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Headers.getApiHeaders();
            }
        };
        MainApplication.getApp().addToRequestQueue(stringRequest);
    }

    /**
     * Load facebook data by provided access token.
     */
    private void loadTimelinePage() {
        ALog.d("Getting feeds from url: " + currentPageUrl);
        CachedStringRequest stringRequest = new CachedStringRequest(currentPageUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parses the page into the shared `feed`; the scan below starts at
                        // `albumProcessIndex`, so only items past the previously scanned positions
                        // are examined.
                        FacebookJsonParser.parseFacebookData(feed, response, FEED_SIZE);
                        // Example: the first page fills positions 0–24 and leaves the index at 25.
                        // After load more, if the list grows to 50, the scan covers only 25–49.
                        while (albumProcessIndex < feed.items.size()) {
                            FeedItem item = feed.items.get(albumProcessIndex);
                            // Album lookups are skipped for posts without an object id and for
                            // posts whose album is already filled.
                            if (!TextUtils.isEmpty(item.objectId) && (item.albumPhotos == null || item.albumPhotos.isEmpty())) {
                                makeAlbumForPictureRequest(item);
                            }
                            albumProcessIndex++;
                        }
                        // Refreshes right away so posts show before their albums arrive;
                        // `albumAnswered` refreshes again once every album request has answered.
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ALog.e(FacebookWallComponent.class, "Error while loading feed from: " + currentPageUrl);
            }
        });

        MainApplication.getApp().addToRequestQueue(stringRequest);
    }

    public void makeAlbumForPictureRequest(final FeedItem item) {
        final String albumUrl = UrlManager.getFacebookAlbumForPictureUrl(item.objectId, accessToken);
        // The counter is raised before the request is queued, so each answer's decrement in
        // `albumAnswered` has a matching increment.
        albumsToLoad++;
        CachedStringRequest stringRequest = new CachedStringRequest(albumUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        List<AlbumPhoto> photos = FacebookJsonParser.parseAlbumData(response);
                        // An empty or unparsable album leaves the post unchanged; it then renders
                        // as a single photo if it has `photoUrl`, but the answer is still counted.
                        if (photos == null || photos.isEmpty()) {
                            albumAnswered();
                            return;
                        }
                        item.albumPhotos = photos;
                        // Finds the post's own photo in the album by id so the pager can open on
                        // it.
                        for (int a = 0; a < photos.size(); a++) {
                            if (item.objectId.equals(photos.get(a).id)) {
                                item.photoIndexInAlbum = a;
                                break;
                            }
                        }
                        // If the post's photo was not found in the album, it is inserted at the
                        // front, with `photoUrl` used for both sizes, and the pager opens on it.
                        if (item.photoIndexInAlbum == -1) {
                            item.albumPhotos.add(0, new AlbumPhoto(item.objectId, item.photoUrl, item.photoUrl));
                            item.photoIndexInAlbum = 0;
                        }
                        albumAnswered();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ALog.e(FacebookWallComponent.class, "Error while loading album for post: " + item.objectId +
                                " from url: " + albumUrl);
                        // Failures are counted too; otherwise the counter would never reach zero
                        // and the batched refresh would be lost.
                        albumAnswered();
                    }
                });
        MainApplication.getApp().addToRequestQueue(stringRequest);
    }

    /**
     * Counts one album answer, whatever it brought. Batches the refresh: only the answer that
     * brings the count to zero updates the list.
     */
    private void albumAnswered() {
        // Example: three album requests raise the count to 3, and the answers lower it to 2, 1 and
        // 0; only the third answer refreshes the list.
        albumsToLoad--;
        if (albumsToLoad == 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasDynamicNumberOfViews() {
        return true;
    }

    @Override
    public int numberOfViews(Context context) {
        // While no posts are loaded, one row is reported; `getView` shows it as a progress
        // indicator.
        return feed.items.isEmpty() ? 1 : feed.items.size();
    }

    public FeedItem getFeedItem(int position) {
        // Positions past the end give null; `getView` then leaves that row in its progress state.
        if (position >= feed.items.size()) {
            return null;
        }
        return feed.items.get(position);
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a holder stored in the recycled view's tag is reused, and a new row
        // is inflated only when no holder is found.
        ViewHolder viewHolder = null;
        View item = convertView;
        if (item != null) {
            viewHolder = (ViewHolder) item.getTag();
        }
        if (viewHolder == null) {
            item = inflater.inflate(R.layout.facebook_feed_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.progress = (ProgressBar) item.findViewById(R.id.progress);
            viewHolder.userInfoLayout = (RelativeLayout) item.findViewById(R.id.facebook_user);
            viewHolder.userImageProgress = (ProgressBar) item.findViewById(R.id.image_progress);
            viewHolder.userImage = (ImageView) item.findViewById(R.id.image_item);
            viewHolder.userName = (TextView) item.findViewById(R.id.name_item);
            viewHolder.timePost = (TextView) item.findViewById(R.id.date_item);
            viewHolder.textLayout = (LinearLayout) item.findViewById(R.id.facebook_text);
            viewHolder.textPost = (TextView) item.findViewById(R.id.fb_message);
            viewHolder.containerLikeComment = (LinearLayout) item.findViewById(R.id.face_like_comment_container);
            viewHolder.likeNumbers = (TextView) item.findViewById(R.id.fb_like_num);
            viewHolder.commentNumbers = (TextView) item.findViewById(R.id.fb_comm_num);
            viewHolder.relativeLayoutComment = (RelativeLayout) item.findViewById(R.id.relativeLayoutComment);
            viewHolder.relativeLayoutLike = (RelativeLayout) item.findViewById(R.id.relativeLayoutLike);
            viewHolder.relativeLayoutShare = (RelativeLayout) item.findViewById(R.id.relativeLayoutShare);
            viewHolder.photoContainer = (ViewGroup) item.findViewById(R.id.facebook_feed_photo_container);
            viewHolder.singleImage = (ImageView) item.findViewById(R.id.facebook_feed_single_image);
            viewHolder.albumContainer = (ViewGroup) item.findViewById(R.id.facebook_feed_album_container);
            viewHolder.albumPager = (ViewPager) item.findViewById(R.id.facebook_album_pager);
            viewHolder.videoContainer = (ViewGroup) item.findViewById(R.id.facebook_feed_video_container);
            viewHolder.videoImage = (ImageView) item.findViewById(R.id.facebook_feed_video_image);
            viewHolder.linkContainer = (ViewGroup) item.findViewById(R.id.facebook_feed_link_container);
            viewHolder.linkImage = (ImageView) item.findViewById(R.id.facebook_feed_link_image);
            viewHolder.linkName = (TextView) item.findViewById(R.id.facebook_feed_link_name);
            viewHolder.linkCaption = (TextView) item.findViewById(R.id.facebook_feed_link_caption);
            viewHolder.linkDescription = (TextView) item.findViewById(R.id.facebook_feed_link_description);
            viewHolder.loadMore = (ImageView) item.findViewById(R.id.load_more);
            item.setTag(viewHolder);
        }

        item.setBackgroundColor(bgColor != null ? bgColor : Color.parseColor(DEFAULT_BG_COLOR));

        // Every bind resets visibility because a recycled row may still show the media container
        // or load-more button of a different post; the progress indicator stays visible unless a
        // post is bound.
        viewHolder.progress.setVisibility(View.VISIBLE);
        viewHolder.userInfoLayout.setVisibility(View.VISIBLE);
        viewHolder.loadMore.setVisibility(View.GONE);
        viewHolder.photoContainer.setVisibility(View.GONE);
        viewHolder.albumContainer.setVisibility(View.GONE);
        viewHolder.videoContainer.setVisibility(View.GONE);
        viewHolder.linkContainer.setVisibility(View.GONE);

        if (!feed.items.isEmpty()) {
            final FeedItem feedItem = getFeedItem(position);
            /* Display feed. */
            if (feedItem != null) {
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.userName.setText(feedItem.userName);
                viewHolder.timePost.setText(feedItem.createdTime);
                // The counts are the sizes of the parsed `likes` and `comments` lists, with 0 when
                // a list is null.
                viewHolder.likeNumbers.setText(Integer.toString(feedItem.likes != null ? feedItem.likes.size() : 0));
                viewHolder.commentNumbers.setText(Integer.toString(feedItem.comments != null ? feedItem.comments.size() : 0));
                if (!TextUtils.isEmpty(feedItem.message)) {
                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.textPost.setText(feedItem.message);
                } else {
                    viewHolder.textLayout.setVisibility(View.GONE);
                }

                /* Load user image. */
                final int pixel = (int) (50 * Theme.getTheme().getDensity());
                viewHolder.userImage.setMaxWidth(pixel);
                viewHolder.userImage.setMaxHeight(pixel);
                ImageLoadingUtils.loadImage(context, viewHolder.userImage, feedItem.userImage, "ic_profile_default.png");

                showContentByType(feedItem, viewHolder);

                /* Add load more button. */
                if (feed.showLoadMore && feed.items.size() - 1 == position) {
                    viewHolder.loadMore.setVisibility(View.VISIBLE);
                    viewHolder.loadMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentPageUrl = feed.nextUrl;
                            /* Load next page. */
                            loadTimelinePage();
                            v.setVisibility(View.GONE);
                        }
                    });
                } else {
                    viewHolder.loadMore.setVisibility(View.GONE);
                }
            }
        }

        return item;
    }

    private void showContentByType(final FeedItem feedItem, ViewHolder viewHolder) {
        // A photo post with an album gets a pager; without one it falls back to a single image
        // from `photoUrl`; with neither, nothing is shown.
        if (PHOTO_TYPE.equals(feedItem.type)) {
            if (feedItem.albumPhotos != null) {
                viewHolder.albumContainer.setVisibility(View.VISIBLE);
                // Builds parallel lists of normal and large sources, index for index with the
                // album, for a pager one third of the screen height tall.
                final ArrayList<String> photos = new ArrayList<>(feedItem.albumPhotos.size());
                final ArrayList<String> photosLarge = new ArrayList<>(feedItem.albumPhotos.size());
                for (int a = 0; a < feedItem.albumPhotos.size(); a++) {
                    AlbumPhoto photo = feedItem.albumPhotos.get(a);
                    photos.add(photo.source);
                    photosLarge.add(photo.sourceLarge);
                }
                viewHolder.albumPager.setAdapter(new ImagePagerAdapter(photos, photosLarge, Theme.getTheme().getHeightPixels() / 3));
                // Opens without animation on the post's own photo, found or inserted in
                // `makeAlbumForPictureRequest`.
                viewHolder.albumPager.setCurrentItem(feedItem.photoIndexInAlbum, false);
            } else if (feedItem.photoUrl != null) {
                viewHolder.photoContainer.setVisibility(View.VISIBLE);
                // Both limits are the screen width, so the image is bounded by a square as wide as
                // the screen.
                viewHolder.singleImage.setMaxWidth(Theme.getTheme().getWidthPixels());
                viewHolder.singleImage.setMaxHeight(Theme.getTheme().getWidthPixels());
                // The URL is captured so the click opens the gallery slider on this post's photo.
                final String url = feedItem.photoUrl;
                Glide.with(MainApplication.getApp()).load(feedItem.photoUrl).into(viewHolder.singleImage);
                viewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityManager.getManager().openGallerySlider(url);
                    }
                });
            }
        } else if (VIDEO_TYPE.equals(feedItem.type)) {
            // A video post shows its thumbnail from `photoUrl`, and a tap opens the post link in
            // the browser.
            viewHolder.videoContainer.setVisibility(View.VISIBLE);
            Glide.with(MainApplication.getApp()).load(feedItem.photoUrl).into(viewHolder.videoImage);
            viewHolder.videoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager.getManager().openBrowser(feedItem.link);
                }
            });
        } else if (LINK_TYPE.equals(feedItem.type)) {
            // A link post shows image, name, caption and description, and the whole container
            // opens the link.
            viewHolder.linkContainer.setVisibility(View.VISIBLE);
            Glide.with(MainApplication.getApp()).load(feedItem.photoUrl).into(viewHolder.linkImage);
            viewHolder.linkName.setText(feedItem.name);
            viewHolder.linkCaption.setText(feedItem.caption);
            viewHolder.linkDescription.setText(feedItem.description);
            viewHolder.linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager.getManager().openBrowser(feedItem.link);
                }
            });
        }
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    /**
     * Holds the row's child views found when the row is inflated, so rebinding a recycled row
     * skips the lookups.
     */
    private static class ViewHolder {
        ProgressBar progress;
        ViewGroup photoContainer;
        ImageView singleImage;
        ViewGroup albumContainer;
        ViewPager albumPager;
        RelativeLayout userInfoLayout;
        ProgressBar userImageProgress;
        ImageView userImage;
        TextView userName;
        TextView timePost;
        LinearLayout textLayout;
        TextView textPost;
        LinearLayout containerLikeComment;
        RelativeLayout relativeLayoutLike;
        RelativeLayout relativeLayoutComment;
        RelativeLayout relativeLayoutShare;
        TextView likeNumbers, commentNumbers;
        ViewGroup videoContainer;
        ImageView videoImage;
        ViewGroup linkContainer;
        ImageView linkImage;
        TextView linkName;
        TextView linkCaption;
        TextView linkDescription;

        ImageView loadMore;
    }
}
