/*
 * Shows a Twitter user's timeline as list rows, loaded one page at a time. onCreate takes a bearer
 * token from preferences or requests one from the OAuth2 token endpoint with client credentials,
 * stores it, and then loads the first page. loadNextPage sends the token and maxID, parses the
 * JSON reply with Gson into TwitterData, appends the items, moves maxID down and refreshes the
 * list. getView binds one tweet per row, and binding the last row asks for the next page. The
 * loading, maxID and showLoadMore fields tie these steps together, and the static token is shared
 * by every instance.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.twitterwall.TwitterWallPageActivity;
import rs.wm.appbuilder.library.components.twitterwall.model.TwitterData;
import rs.wm.appbuilder.library.components.twitterwall.model.TwitterUser;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.http.CachedStringRequest;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.model.export.TweetExport;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class TwitterWallComponent extends Component {

    private static final String COMPONENT_NAME = "twitterwall";
    /**
     * Static, so every instance uses one token; it is set in onCreate and again when a token
     * response arrives.
     */
    private static String accessToken;
    /**
     * One Gson instance, shared by all instances, parses every page.
     */
    private static Gson gson = new Gson();
    /**
     * Set when a page request is sent and cleared in both of its listeners, so at most one page
     * request runs at a time.
     */
    private boolean loading;
    private ArrayList<TwitterData> dataList = new ArrayList<TwitterData>();
    private String username;
    /**
     * 0 until the first page arrives; after that, one below the id of the last item loaded.
     */
    private long maxID = 0;
    /**
     * Set to false once a page comes back null or empty; nothing in this class sets it back to
     * true.
     */
    private boolean showLoadMore = true;
    /**
     * Falls back to the theme's chat wall background colour.
     */
    private Integer bgColor;

    public TwitterWallComponent(String name) {
        super(name);
    }

    @Override
    public void parseNode(Context context, Element xmlNode) {
        username = getProperties().getString(PageAttrs.USER_NAME);
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR, ThemeAttr.CHAT_WALL_BG_COLOR);
    }

    @Override
    public void onCreate(Context context) {
        // A token saved in preferences skips the token request, and the first page loads at once.
        accessToken = PreferenceUtils.getTwitterBearerToken();
        if (accessToken == null) {
            obtainBearerToken();
        } else {
            loadNextPage();
        }
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }

    private void obtainBearerToken() {
        // A form POST with grant_type=client_credentials, authenticated by the Basic header built
        // in getHeaders.
        CachedStringRequest strReq = new CachedStringRequest(Request.Method.POST,
                "https://api.twitter.com/oauth2/token",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when access_token is missing; the catch below logs
                            // the reply and no page is loaded.
                            accessToken = jsonObject.getString("access_token");

                            ALog.d("Got twitter bearer token");
                            PreferenceUtils.setTwitterBearerToken(accessToken);
                            // The first page is requested only after the token has been stored.
                            loadNextPage();

                        } catch (Exception e) {
                            ALog.e("Error while parsing token from json:" + response);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The wall stays empty after this, because no page request follows a failed token
                // request.
                ALog.e("Error while getting twitter bearer token");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("grant_type", "client_credentials");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                try {
                    // Key and secret are URL-encoded, joined by a colon and Base64-encoded; for
                    // key "k" and secret "s", "k:s" becomes "Basic azpz".
                    String urlApiKey = URLEncoder.encode(MainApplication.getApp().getTwitterConsumerKey(), "UTF-8");
                    String urlApiSecret = URLEncoder.encode(MainApplication.getApp().getTwitterConsumerSecret(), "UTF-8");
                    String combined = urlApiKey + ":" + urlApiSecret;
                    // NO_WRAP keeps the Base64 text on one line, with no newline inside the header
                    // value.
                    String base64Encoded = "Basic " + Base64.encodeToString(combined.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", base64Encoded);
                } catch (Exception e) {
                    ALog.e(e);
                }

                return headers;
            }
        };

        // Adding request to request queue
        MainApplication.getApp().addToRequestQueue(strReq);
    }

    private void loadNextPage() {
        // One page request at a time: binding the last row again while it runs asks for nothing
        if (loading) {
            return;
        }
        loading = true;
        // The page url is built from username and the current maxID.
        String url = UrlManager.getTwitterUserWall(this.username, this.maxID);
        ALog.i("Getting twitter wall from: " + url);

        CachedStringRequest strReq = new CachedStringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a reply that fails to parse does not block
                        // later page requests.
                        loading = false;
                        try {
                            Type collectionType = new TypeToken<List<TwitterData>>() {
                            }.getType();
                            // The TypeToken carries the generic List<TwitterData> type, which Gson
                            // needs to build the typed list.
                            List<TwitterData> newData = gson.fromJson(response, collectionType);
                            if (newData == null || newData.isEmpty()) {
                                // An empty page ends paging, and the next bind of the last row no
                                // longer shows the load-more row.
                                showLoadMore = false;

                            } else {
                                addItems(newData);
                            }

                            // Runs for both an empty page and a full one, so the list shows the
                            // new size and load-more state.
                            notifyDataSetChanged();

                        } catch (JsonParseException e) {
                            // A malformed reply is only printed; dataList and maxID stay as they
                            // were.
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // With the flag cleared, the next bind of the last row tries the same page again.
                loading = false;
                ALog.e("Error while getting twitter statuses from: " + url);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // accessToken is read here, when the request is sent, so it uses whatever token is
                // stored at that moment.
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };

        // Adding request to request queue
        MainApplication.getApp().addToRequestQueue(strReq);
    }

    @Override
    public int numberOfViews(Context context) {
        // Row count equals the tweets loaded so far, so it is 0 until the first page arrives.
        return dataList.size();
    }

    private void addItems(List<TwitterData> newData) {
        dataList.addAll(newData);
        // Runs only with a non-empty page, so the index is valid; if the last item's id is 851,
        // maxID becomes 850.
        maxID = dataList.get(dataList.size() - 1).getId() - 1;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // Rows are recycled, and the ViewHolder kept in the view's tag avoids repeating the
        // findViewById lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.component_twitter_wall, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.statusLayout = (RelativeLayout) view.findViewById(R.id.twitter_status_layout);
            viewHolder.statusIcon = (ImageView) view.findViewById(R.id.twitter_status_icon);
            viewHolder.time = (TextView) view.findViewById(R.id.twitter_time);

            viewHolder.progress = (ProgressBar) view.findViewById(R.id.twitter_image_progress);
            viewHolder.image = (ImageView) view.findViewById(R.id.twitter_image);
            viewHolder.user = (TextView) view.findViewById(R.id.twitter_user_name);
            viewHolder.name = (TextView) view.findViewById(R.id.twitter_name);
            viewHolder.tweet = (TextView) view.findViewById(R.id.twitter_tweet);
            viewHolder.tweetImage = (ImageView) view.findViewById(R.id.twitter_tweet_image);
            viewHolder.reTweetedLayout = (RelativeLayout) view.findViewById(R.id.id_retweet_twitter);
            viewHolder.reTweeted = (TextView) view.findViewById(R.id.twitter_retweeted);
            viewHolder.loadMore = (RelativeLayout) view.findViewById(R.id.load_more_layout);
            // The profile image is limited to a third of the screen width on both axes; a screen
            // width of 1080 px allows at most 360 px.
            viewHolder.image.setMaxWidth(Theme.getTheme().getWidthPixels() / 3);
            viewHolder.image.setMaxHeight(Theme.getTheme().getWidthPixels() / 3);

            view.setTag(viewHolder);

        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        if (bgColor != null)
            view.setBackgroundColor(bgColor);

        final TwitterData twitterData = dataList.get(position);
        if (twitterData != null) {

            TwitterUser user;
            // For a retweet the row shows the original author, and the retweeted-by line names the
            // account that posted the retweet.
            boolean retweeted = twitterData.getRetweetedStatus() != null;
            if (retweeted) {
                user = twitterData.getRetweetedStatus().getUser();
            } else {
                user = twitterData.getUser();
            }

            //set if retweeted and by who
            if (retweeted) {
                viewHolder.reTweetedLayout.setVisibility(View.VISIBLE);
                viewHolder.reTweeted.setText("Retweeted by " + twitterData.getUser().getName());
            } else {
                viewHolder.reTweetedLayout.setVisibility(View.GONE);
            }

            //status
            if (!retweeted && !twitterData.isFavorited()) {
                viewHolder.statusLayout.setVisibility(View.GONE);
            } else {
                viewHolder.statusLayout.setVisibility(View.VISIBLE);

                //set image
                if (retweeted && twitterData.isFavorited()) {
                    viewHolder.statusIcon.setImageResource(R.drawable.refav);
                } else {
                    viewHolder.statusIcon.setImageResource(retweeted ? R.drawable.retweet : R.drawable.favorit);
                }
            }

            viewHolder.user.setText(user.getName());
            viewHolder.name.setText("@" + user.getScreenName());

            viewHolder.time.setText(twitterData.getFormated());

            String profImageUrl = user.getRealProfileImageUrl();
            ImageLoadingUtils.loadImage(context, viewHolder.image, profImageUrl, "ic_profile_default.png", viewHolder.progress);

            // The formatted HTML is stored on the TwitterData, so each tweet's text is formatted
            // only once.
            String tweetFormated = twitterData.getContent();
            if (tweetFormated == null) {
                tweetFormated = formatTwitterContent(retweeted ? twitterData.getRetweetedStatus().getText() : twitterData.getText());
                twitterData.setContent(tweetFormated);
            }
            viewHolder.tweet.setText(Html.fromHtml(tweetFormated));

            // Hiding the image when there is no media matters because a recycled row could still
            // show an earlier tweet's picture.
            if (twitterData.getTwitterEntities().getFirstMedia() != null) {
                Glide.with(context)
                        .load(twitterData.getTwitterEntities().getFirstMedia().getMediaUrl())
                        .into(viewHolder.tweetImage);
                viewHolder.tweetImage.setVisibility(View.VISIBLE);
            } else
                viewHolder.tweetImage.setVisibility(View.GONE);

            // A new listener is set on each bind and captures this row's tweet, which the detail
            // activity receives as a TweetExport.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TweetExport export = new TweetExport(twitterData);
                    ActivityManager.getManager().openActivity(TwitterWallPageActivity.class, export);
                }
            });

            // Binding the last row asks for the next page while showLoadMore is true.
            if (position == dataList.size() - 1 && showLoadMore) {
                viewHolder.loadMore.setVisibility(View.VISIBLE);
                loadNextPage();
            } else {
                // Recycled rows may have shown the load-more row before, so every other row hides
                // it.
                viewHolder.loadMore.setVisibility(View.GONE);
            }

        }

        return view;
    }

    private String formatTwitterContent(String origText) {
        // Splits on single spaces and marks words: "#" words become bold, "@" words get a fixed
        // colour. "hi #a" becomes "hi <b>#a</b> ", with a space after every word, the last one
        // included.
        String[] array = origText.split(" ");
        StringBuilder strBuilder = new StringBuilder();
        for (String str : array) {
            if (str.startsWith("#")) {
                str = "<b>" + str + "</b>";
            } else if (str.startsWith("@")) {
                str = "<font color='" + "#695959" + "'>" + str + "</font>";
            }
            strBuilder.append(str).append(" ");
        }

        return strBuilder.toString();
    }

    @Override
    public boolean hasDynamicNumberOfViews() {
        // The row count grows as pages arrive.
        return true;
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    /**
     * Holds one row's child views so a recycled row can be rebound without looking them up again.
     */
    private static class ViewHolder {
        ImageView image, tweetImage, statusIcon;
        TextView user, name, tweet, time, reTweeted;
        ProgressBar progress;
        RelativeLayout reTweetedLayout, statusLayout, loadMore;

    }

}
