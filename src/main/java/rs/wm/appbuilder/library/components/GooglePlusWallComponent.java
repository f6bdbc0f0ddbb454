/*
 * Shows a paged feed of posts as list rows, fetching each page as JSON over Volley and appending
 * it to one shared model. parseNode stores the context and user id, and onCreate reads the avatar
 * size and starts the first request, so parseNode must run first for that request to carry the id.
 * makeWallRequest parses a page, appends its items, keeps the next-page token and updates the row
 * count before notifying. getView binds one post by position, shows its first attachment by type,
 * and asks for the next page when the last loaded row is bound. The loading flag and the token are
 * the state shared between the callbacks and getView.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.gallery.ImagePagerAdapter;
import rs.wm.appbuilder.library.components.googleplus.GooglePlusPostActivity;
import rs.wm.appbuilder.library.components.googleplus.model.Attachment;
import rs.wm.appbuilder.library.components.googleplus.model.GooglePlusItem;
import rs.wm.appbuilder.library.components.googleplus.model.GooglePlusWallModel;
import rs.wm.appbuilder.library.components.googleplus.model.Thumbnail;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.imageloader.CircleTransform;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;

public class GooglePlusWallComponent extends Component {
    private static final String COMPONENT_NAME = "gpluswall";
    /**
     * These four values are compared, ignoring case, with the object type of a post's first
     * attachment to choose which section of the row to show.
     */
    private static final String CONST_VIDEO_TYPE = "video";
    private static final String CONST_IMAGE_TYPE = "photo";
    private static final String CONST_ALBUM_TYPE = "album";
    private static final String CONST_ARTICLE_TYPE = "article";

    /**
     * Holds the posts of every page fetched so far; pages are only appended, and numberOfItems
     * follows its size.
     */
    private GooglePlusWallModel googlePlusWallModel = new GooglePlusWallModel();
    /**
     * True while a page request is in flight; both the success and error callbacks clear it.
     */
    private boolean loading;
    /**
     * Empty before the first response, which selects the first-page URL; afterwards it holds
     * whatever token the last response carried.
     */
    private String nextPageToken;
    /**
     * Set in parseNode and used by the video and article click listeners to start the browse
     * intent.
     */
    private Context context;
    /**
     * Pixel size read in onCreate; used both as the sz value in the avatar URL and as Glide's
     * override size.
     */
    private int profileImageSize;
    /**
     * Starts at one so the list asks for one row before any data arrives; that row finds no item
     * and stays with every optional section hidden.
     */
    private int numberOfItems = 1;
    private Gson gson = new Gson();
    private String userId;

    /**
     * Caches the row's child views; stored as the row's tag so a recycled row skips the lookups.
     */
    private static class ViewHolder {
        ViewGroup profileContainer;
        ImageView userImage;
        TextView userName;
        TextView timePost;

        LinearLayout textLayout;
        TextView textPost;


        LinearLayout imageLayout;
        ImageView image;

        RelativeLayout imageGalleryLayout;
        ViewPager googlePlusImageGallery;

        TextView countPlus;
        ImageView countImage;
        TextView countComments;

        RelativeLayout videoLayout;
        ImageView videoThumbnail;
        TextView videoDisplayName;

        RelativeLayout articleLayout;
        ImageView articleThumbnail;
        TextView articleDisplayName;
        TextView articleDomain;

        ProgressBar loadMoreProgressBar;

    }

    public GooglePlusWallComponent(String tagName) {
        super(tagName);
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    @Override
    public void parseNode(Context context, Element xmlNode) {
        this.context = context;
        this.userId = getProperties().getString(PageAttrs.ID);
    }

    @Override
    public void onCreate(Context context) {
        profileImageSize = context.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
        makeWallRequest();
    }

    @Override
    public int numberOfViews(Context context) {
        return numberOfItems;
    }

    @Override
    public boolean hasDynamicNumberOfViews() {
        return true;
    }

    /**
     * Builds the URL from the token, queues the request and, on success, merges the page into the
     * shared model and refreshes the list.
     */
    private void makeWallRequest() {
        // One page request at a time: binding the last row again while it runs asks for nothing
        if (loading) {
            return;
        }
        loading = true;
        String url;
        // First time
        if (TextUtils.isEmpty(nextPageToken)) {
            url = UrlManager.getGooglePlusWallUrl(this.userId);
        } else {
            url = UrlManager.getGooglePlusWallNextpageUrl(nextPageToken, this.userId);
        }

        Log.d("GooglePlusWall", "Getting GWall from URL: " + url);

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The flag is cleared before parsing, so a later bind of the last row can start
                // another request.
                loading = false;
                GooglePlusWallModel googlePlusWallModelTemp = gson.fromJson(response, GooglePlusWallModel.class);
                // Appends rather than replaces: a first page of 20 posts and a second of 20 leave
                // 40 items, and numberOfItems becomes 40.
                for (GooglePlusItem googlePlusItem : googlePlusWallModelTemp.getItems()) {
                    googlePlusWallModel.getItems().add(googlePlusItem);
                }
                // Replaced on each page; when a response carries no token, getView stops asking
                // for more.
                nextPageToken = googlePlusWallModelTemp.getNextPageToken();
                numberOfItems = googlePlusWallModel.getItems().size();
                notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The token is left as it was, so rebinding the last row retries the same page.
                loading = false;
                notifyDataSetChanged();
            }
        });

        MainApplication.getApp().addToRequestQueue(request);
    }

    /**
     * Returns null for a position past the loaded posts, such as position 0 before the first page
     * arrives.
     */
    public GooglePlusItem getGoogleItem(int index) {
        return ((index >= googlePlusWallModel.getItems().size()) ? null : googlePlusWallModel.getItems().get(index));
    }

    @Override
    public View getView(final Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates and caches views only for a new row; a recycled row takes its holder from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.component_google_wall, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.profileContainer = (ViewGroup) convertView.findViewById(R.id.id_user_google_plus);
            viewHolder.userImage = (ImageView) convertView.findViewById(R.id.google_plus_image);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.google_plus_user_name);
            viewHolder.timePost = (TextView) convertView.findViewById(R.id.google_plus_time);

            viewHolder.textLayout = (LinearLayout) convertView.findViewById(R.id.google_plus_text);
            viewHolder.textPost = (TextView) convertView.findViewById(R.id.google_plus_text_feed);

            viewHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.google_plus_image_feed);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.google_plus_image_post);

            viewHolder.imageGalleryLayout = (RelativeLayout) convertView.findViewById(R.id.google_plus_image_gallery);
            viewHolder.googlePlusImageGallery = (ViewPager) convertView.findViewById(R.id.photobar);


            viewHolder.countPlus = (TextView) convertView.findViewById(R.id.google_plus_count_text);
            viewHolder.countImage = (ImageView) convertView.findViewById(R.id.google_plus_count_image);
            viewHolder.countComments = (TextView) convertView.findViewById(R.id.google_comment_count_text);

            // VIDEO
            viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.google_plus_video_layout);
            viewHolder.videoThumbnail = (ImageView) convertView.findViewById(R.id.google_plus_video_thumbnail);
            viewHolder.videoDisplayName = (TextView) convertView.findViewById(R.id.google_plus_video_display_name);

            // ARTICLE
            viewHolder.articleLayout = (RelativeLayout) convertView.findViewById(R.id.google_plus_article_layout);
            viewHolder.articleThumbnail = (ImageView) convertView.findViewById(R.id.google_plus_article_thumbnail);
            viewHolder.articleDisplayName = (TextView) convertView.findViewById(R.id.google_plus_article_display_name);
            viewHolder.articleDomain = (TextView) convertView.findViewById(R.id.google_plus_article_domain);


            // Load more
            viewHolder.loadMoreProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBarGooglePlusLoadMore);
            convertView.setTag(viewHolder);
        } else {// View recycle
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // INIT
        viewHolder.imageLayout.setVisibility(View.GONE);
        viewHolder.imageGalleryLayout.setVisibility(View.GONE);
        viewHolder.videoLayout.setVisibility(View.GONE);
        viewHolder.articleLayout.setVisibility(View.GONE);

        if(googlePlusWallModel != null) {
            final GooglePlusItem gWall = getGoogleItem(position);
            if (gWall != null) {
                String profileImageUrl = null;
                if (gWall.getActor().getImage().getUrl() != null) {
                    // Drops everything from "?sz" onward and appends the wanted size:
                    // ".../photo.jpg?sz=50" with size 120 becomes ".../photo.jpg?sz=120"; a URL
                    // without "?sz" is left as it is.
                    profileImageUrl = gWall.getActor().getImage().getUrl().replaceAll("\\?sz.*", "?sz=" + profileImageSize);
                }
                Glide.with(context).load(profileImageUrl)
                        .override(profileImageSize, profileImageSize)
                        .placeholder(R.drawable.ic_profile_default)
                        .bitmapTransform(new CircleTransform(context, profileImageSize))
                        .into(viewHolder.userImage);

                // A tap on the profile area opens the post screen with this item.
                viewHolder.profileContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityManager.getManager().openActivity(GooglePlusPostActivity.class, gWall);
                    }
                });

                viewHolder.userName.setText(gWall.getActor().getDisplayName());
                viewHolder.timePost.setText(gWall.getPublished());

                // Content is HTML, rendered with Html.fromHtml; empty content hides the text
                // section.
                if (!TextUtils.isEmpty(gWall.getObject().getContent())) {
                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.textPost.setText(Html.fromHtml(gWall.getObject().getContent()));
                } else {
                    viewHolder.textLayout.setVisibility(View.GONE);
                }

                List<Attachment> attachments = gWall.getObject().getAttachments();
                // Only the first attachment is shown, even if the post has more.
                if(attachments != null && !attachments.isEmpty() && attachments.get(0) != null) {
                    final Attachment attachment = attachments.get(0);
                    String postType = attachment.getObjectType();

                    // An album feeds every thumbnail URL, in order, to a new pager adapter on each
                    // bind.
                    if(CONST_ALBUM_TYPE.equalsIgnoreCase(postType)) {
                        viewHolder.imageGalleryLayout.setVisibility(View.VISIBLE);
                        ArrayList<String> galleryImgList = new ArrayList<>();
                        for(Thumbnail thumbnail : attachment.getThumbnails()) {
                            galleryImgList.add(thumbnail.getImage().getUrl());
                        }
                        viewHolder.googlePlusImageGallery.setAdapter(new ImagePagerAdapter(galleryImgList));
                    } else if(CONST_IMAGE_TYPE.equalsIgnoreCase(postType) && attachment.getImage() != null) {
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
                        viewHolder.image.setMaxWidth(Theme.getTheme().getWidthPixels());
                        viewHolder.image.setMaxHeight(Theme.getTheme().getWidthPixels());
                        viewHolder.image.setVisibility(View.VISIBLE);

                        final String imageUrl = attachment.getImage().getUrl();
                        Glide.with(context).load(imageUrl).into(viewHolder.image);
                        viewHolder.image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the gallery slider with this single image URL.
                                ActivityManager.getManager().openGallerySlider(imageUrl);
                            }
                        });
                    } else if(CONST_VIDEO_TYPE.equalsIgnoreCase(postType)) {
                        // The video thumbnail is center-cropped; a tap opens the embed URL with
                        // ACTION_VIEW through the component's stored context.
                        viewHolder.videoLayout.setVisibility(View.VISIBLE);
                        viewHolder.videoDisplayName.setText(attachment.getDisplayName());
                        ImageView videoThumbnail = viewHolder.videoThumbnail;
                        Glide.with(context).load(attachment.getImage().getUrl()).centerCrop().into(videoThumbnail);
                        viewHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(attachment.getEmbed().getUrl());
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                GooglePlusWallComponent.this.context.startActivity(viewIntent);
                            }
                        });
                    } else if(CONST_ARTICLE_TYPE.equalsIgnoreCase(postType)) {
                        viewHolder.articleLayout.setVisibility(View.VISIBLE);
                        viewHolder.articleDisplayName.setText(attachment.getDisplayName());
                        String domain = Uri.parse(attachment.getUrl()).getHost();
                        domain = domain.replace("www.","");
                        viewHolder.articleDomain.setText(domain);
                        
                        Glide.with(context).load(attachment.getImage().getUrl()).centerCrop().into(viewHolder.articleThumbnail);
                        viewHolder.articleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(attachment.getUrl());
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                GooglePlusWallComponent.this.context.startActivity(viewIntent);
                            }
                        });

                    }

                }

                // A positive count shows the plus icon and white text like "+ 5"; zero shows the
                // default icon and black text like " 0".
                if(gWall.getObject().getPlusoners().getTotalItems() > 0) {
                    viewHolder.countImage.setImageResource(R.drawable.plus);
                    viewHolder.countPlus.setTextColor(Color.WHITE);
                    viewHolder.countPlus.setText("+ " + gWall.getObject().getPlusoners().getTotalItems());
                } else {
                    viewHolder.countImage.setImageResource(R.drawable.plus_default);
                    viewHolder.countPlus.setTextColor(Color.BLACK);
                    viewHolder.countPlus.setText(" " + gWall.getObject().getPlusoners().getTotalItems());
                }

                viewHolder.countComments.setText("" + gWall.getObject().getReplies().getTotalItems());

                // load more items
                if (position == googlePlusWallModel.getItems().size() - 1) {

                    // The bar shows only on the last loaded row; with a token the next page is
                    // requested (the loading flag blocks duplicates), and once it arrives the
                    // refresh rebinds this row as no longer last, hiding the bar. No token means
                    // no more pages, so the bar is hidden at once.
                    viewHolder.loadMoreProgressBar.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        makeWallRequest();
                    } else {
                        viewHolder.loadMoreProgressBar.setVisibility(View.GONE);
                    }

                } else {
                    // Other rows hide the bar, since a recycled row may have been the last one
                    // before.
                    viewHolder.loadMoreProgressBar.setVisibility(View.GONE);
                }
            }
        }


        return convertView;
    }

}
