/*
 * Shows a single CMS item. The item export, background and header come from the saved state or the
 * launching intent. The item's JSON is fetched, merged into an HTML template and rendered in a
 * WebView. A social bar below offers comments, likes, going and add-to-calendar, each shown only
 * when the export enables it. Counts and the user's own like/going state are refetched on every
 * resume, and toggles send POST or DELETE before updating the bar locally. Every request is queued
 * under one Volley tag so onDestroy can cancel them together, and back navigation restores the
 * rendered item page after in-page browsing.
 */
package rs.wm.appbuilder.library.components.cms.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.HeaderComponent;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.http.CachedStringRequest;
import rs.wm.appbuilder.library.model.export.BackgroundExport;
import rs.wm.appbuilder.library.model.export.CmsExport;
import rs.wm.appbuilder.library.model.export.HeaderExport;
import rs.wm.appbuilder.library.profile.ProfilePageActivity;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ActivityUtils;
import rs.wm.appbuilder.library.utils.DateUtils;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import rs.wm.appbuilder.library.utils.TemplateUtils;
import rs.wm.appbuilder.library.utils.ViewUtils;

public class CmsItemActivity extends AppCompatActivity {

    /**
     * Key passed to TemplateUtils.get to fetch the HTML template that the item's fields are merged
     * into.
     */
    private static final String CMS_TEMPLATE = "cms_template";

    /**
     * Attached to every request queued here so onDestroy can cancel them all at once; also used as
     * the log tag.
     */
    private static final String VOLLEY_TAG = "CmsItemActivity";

    /**
     * The three exports are read and saved under the keys "cms_item", "background_extra" and
     * "header_extra", and are forwarded under the same keys to the comment and social list
     * screens.
     */
    protected CmsExport exportData;
    protected BackgroundExport backgroundData;
    protected HeaderExport headerData;

    private WebView webView;
    private View progressView;
    private String url;
    private String itemId;
    /**
     * Mirror the server's like and going state for this user; they choose DELETE versus POST and
     * are flipped only after a successful response.
     */
    private boolean liked;
    private boolean going;
    /**
     * Filled from the item JSON and used later by the add-to-calendar button; date keeps the raw
     * string because the template gets a formatted copy while the calendar parses the raw one.
     */
    private String title;
    private String date;
    private String address;
    /**
     * True while the WebView shows the rendered template; cleared when a link loads inside the
     * WebView, and checked by onBackPressed.
     */
    private boolean onCmsPage = true;
    /**
     * Kept so the item page can be re-rendered when back navigation returns to it.
     */
    private String html;
    /**
     * These views are looked up only when the matching social flag is on and stay null otherwise;
     * onResume touches each one only under the same flag.
     */
    private ImageView likeImageView;
    private TextView commentCount;
    private TextView likeCount;
    private ImageView goingImageView;
    private TextView goingCount;

    /**
     * Subclasses may return another layout, but it must contain every view id looked up in this
     * class.
     */
    protected int getViewLayout() {
        return R.layout.cms_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getViewLayout());

        // Restored state wins over intent extras; exportData and backgroundData must be present
        // because their members are read right away.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        exportData = bundle.getParcelable("cms_item");
        backgroundData = bundle.getParcelable("background_extra");
        headerData = bundle.getParcelable("header_extra");

        url = exportData.getUrl();
        itemId = exportData.getId();

        // Without a header export no toolbar is built and no action bar is set from here.
        if (headerData != null) {
            ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
            Toolbar toolbar = HeaderComponent.createView(LayoutInflater.from(this), toolbarContainer, headerData, true);
            toolbarContainer.addView(toolbar);

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        webView = (WebView) findViewById(R.id.cms_web_view);
        progressView = findViewById(R.id.cms_progress);

        // Clients are configured before the first load so progress and link handling apply to it;
        // setupSocial runs here so the count views exist before onResume writes into them.
        configureWebView(webView);
        setupSocial();
        loadCmsItem();
    }

    /**
     * Fetches the item JSON from the export's URL, puts only the keys present into the variable
     * map, adds export-supplied distance and colours, and renders the filled template.
     */
    private void loadCmsItem() {
        CachedStringRequest request = new CachedStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String itemJSON) {
                try {
                    JSONObject jsonObject = new JSONObject(itemJSON);

                    Map<String, String> templateVariables = new HashMap<String, String>();
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                        templateVariables.put("title", title);
                    }

                    if (jsonObject.has("date")) {
                        date = jsonObject.getString("date");
                        // The template gets the formatted date while the field keeps the raw
                        // string for parseCmsDate.
                        templateVariables.put("date", DateUtils.formatDate(date));
                    }

                    if (jsonObject.has("address")) {
                        address = jsonObject.getString("address");
                        templateVariables.put("address", address);
                    }

                    if (jsonObject.has("lead")) {
                        templateVariables.put("lead", jsonObject.getString("lead"));
                    }

                    if (jsonObject.has("phone")) {
                        templateVariables.put("phone", jsonObject.getString("phone"));
                    }

                    if (jsonObject.has("body")) {
                        templateVariables.put("body", jsonObject.getString("body"));
                    }

                    // Distance comes from the export, not the JSON, and is added only when set.
                    if (exportData.getDistance() != null) {
                        templateVariables.put("distance", exportData.getDistance());
                    }

                    // Colours are turned into hex strings so the template can use them as text.
                    templateVariables.put("titleColor", ViewUtils.colorToHexString(exportData.getTitleColor()));
                    templateVariables.put("bodyColor", ViewUtils.colorToHexString(exportData.getDescColor()));
                    templateVariables.put("distanceColor", ViewUtils.colorToHexString(exportData.getDistanceColor()));
                    templateVariables.put("dateColor", ViewUtils.colorToHexString(exportData.getDateColor()));

                    String template = TemplateUtils.get(CMS_TEMPLATE);
                    html = TemplateUtils.replaceTemplateVariables(templateVariables, template);

                    // Using the item URL as base lets relative links and resources resolve against
                    // it; onBackPressed repeats this exact call.
                    webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
                } catch (Throwable e) {
                    ALog.e("Error while parsing cms item:", e);
                }

                // Hidden on both the success and failure paths, so the spinner never stays up
                // after a parse error.
                progressView.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress view is hidden and nothing is rendered.
                progressView.setVisibility(View.GONE);
            }
        });

        MainApplication.getApp().addToRequestQueue(request, VOLLEY_TAG);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        // bgColor may be null, in which case the WebView keeps its default background.
        if (backgroundData.bgColor != null) {
            webView.setBackgroundColor(backgroundData.bgColor);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shown while any page in the WebView loads and hidden once progress reaches 100,
                // so in-page navigation also shows it.
                progressView.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    // MailTo splits the link into recipient, subject, body and cc for the email
                    // intent.
                    MailTo mailTo = MailTo.parse(url);
                    Intent intent = ActivityUtils.createEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    startActivity(intent);
                } else {
                    onCmsPage = false;
                    result = false;
                }
                return result;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics sessions are paired with onStop, and both run only when the app reports
        // analytics as available.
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

    @Override
    protected void onResume() {
        super.onResume();

        // Refetched on every resume, so counts are current again after returning from the comment
        // or social list screens opened here.
        if (exportData.isAnySocialFeatureEnabled()) {
            StringRequest likeCountRequest = new StringRequest(UrlManager.getSocialInfoUrl(itemId), new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject object = new JSONObject(json);

                        // Each key is read only for an enabled feature, since the views for
                        // disabled ones are null.
                        if (exportData.getShowComments()) {
                            commentCount.setText(object.getString("commentCount"));
                        }
                        if (exportData.getShowLike()) {
                            likeCount.setText(object.getString("likeCount"));
                            // These flags are only set true here; a false from the server leaves
                            // the current flag and icon unchanged.
                            if (object.getBoolean("liked")) {
                                liked = true;
                                ImageLoadingUtils.loadThemeImage(getActivity(), likeImageView, "like_active.png");
                            }
                        }
                        if (exportData.getShowGoing()) {
                            goingCount.setText(object.getString("goingCount"));
                            if (object.getBoolean("going")) {
                                going = true;
                                ImageLoadingUtils.loadThemeImage(getActivity(), goingImageView, "going_active.png");
                            }
                        }
                    } catch (Exception e) {
                        Log.w(VOLLEY_TAG, "Unable to load social info");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Do nothing.
                }
            });

            MainApplication.getApp().addToRequestQueue(likeCountRequest, VOLLEY_TAG);
        }
    }

    /**
     * Builds the social bar once: shows the line and container with theme colours, then wires up
     * each feature the export enables.
     */
    private void setupSocial() {
        View line = findViewById(R.id.social_line_view);
        View socialContainer = findViewById(R.id.social_container);

        if (exportData.isAnySocialFeatureEnabled()) {
            int countColor = Theme.getTheme().getColor(ThemeAttr.SOCIAL_BAR_COUNT_COLOR);

            line.setVisibility(View.VISIBLE);
            line.setBackgroundColor(Theme.getTheme().getColor(ThemeAttr.SOCIAL_BAR_LINE_COLOR));

            socialContainer.setVisibility(View.VISIBLE);
            socialContainer.setBackgroundColor(Theme.getTheme().getColor(ThemeAttr.SOCIAL_BAR_BG_COLOR));

            if (exportData.getShowComments()) {
                ImageView commentImageView = (ImageView) findViewById(R.id.socialComment);
                commentCount = (TextView) findViewById(R.id.numberComment);

                commentImageView.setVisibility(View.VISIBLE);
                commentCount.setVisibility(View.VISIBLE);

                // The comment icon gets two theme images, a default and an active one, combined by
                // loadThemeStateImage.
                ImageLoadingUtils.loadThemeStateImage(this, commentImageView, "comment_default.png", "comment_active.png");
                commentCount.setTextColor(countColor);

                // One listener serves both the icon and the count, opening the comment list with
                // the same three exports.
                View.OnClickListener commentsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CommentListActivity.class);
                        intent.putExtra("cms_item", exportData);
                        intent.putExtra("background_extra", backgroundData);
                        intent.putExtra("header_extra", headerData);
                        startActivity(intent);
                    }
                };

                commentImageView.setOnClickListener(commentsListener);
                commentCount.setOnClickListener(commentsListener);
            }

            if (exportData.getShowLike()) {
                likeImageView = (ImageView) findViewById(R.id.socialLike);
                likeCount = (TextView) findViewById(R.id.numberLike);

                likeImageView.setVisibility(View.VISIBLE);
                likeCount.setVisibility(View.VISIBLE);

                // Starts with the inactive icon; onResume swaps it for the active one if the
                // server says the user already liked the item.
                ImageLoadingUtils.loadThemeImage(getActivity(), likeImageView, "like_default.png");
                likeCount.setTextColor(countColor);

                likeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreferenceUtils.isUserLoggedIn()) {
                            // DELETE removes an existing like and POST adds one, chosen from the
                            // current liked flag.
                            int method = liked ? Request.Method.DELETE : Request.Method.POST;
                            StringRequest request = new StringRequest(method, UrlManager.getLikeUrl(itemId), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    liked = !liked;
                                    String themeImage = liked ? "like_active.png" : "like_default.png";
                                    ImageLoadingUtils.loadThemeImage(getActivity(), likeImageView, themeImage);
                                    Toast.makeText(getActivity(), liked ? R.string.social_like : R.string.social_not_like, Toast.LENGTH_SHORT).show();

                                    // Adjusts the shown number instead of refetching: with "5"
                                    // shown and liked now true it becomes 6, and if liked is now
                                    // false it becomes 4. This assumes the text is a plain
                                    // integer, as set by onResume.
                                    int likeCountText = Integer.parseInt(likeCount.getText().toString()) + (!liked ? -1 : 1);
                                    likeCount.setText(Integer.toString(likeCountText));
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure the flag, icon and count stay unchanged and only
                                    // a toast appears.
                                    Toast.makeText(getActivity(), R.string.social_event_faild, Toast.LENGTH_SHORT).show();
                                }
                            });

                            MainApplication.getApp().addToRequestQueue(request, VOLLEY_TAG);
                        } else {
                            // Logged-out users get a login prompt instead of a request.
                            openLoginPromptDialog();
                        }
                    }
                });

                // Tapping the like count opens the list of likers; the going count below opens the
                // same screen with type GOING.
                likeCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SocialListActivity.class);
                        intent.putExtra("cms_item", exportData);
                        intent.putExtra("social_list_type", SocialListActivity.SocialListType.LIKE);
                        intent.putExtra("background_extra", backgroundData);
                        intent.putExtra("header_extra", headerData);
                        startActivity(intent);
                    }
                });
            }

            if (exportData.getShowGoing()) {
                goingImageView = (ImageView) findViewById(R.id.socialGoing);
                goingCount = (TextView) findViewById(R.id.numberGoing);
                ImageView calendarImageView = (ImageView) findViewById(R.id.add_to_calendar);

                goingImageView.setVisibility(View.VISIBLE);
                goingCount.setVisibility(View.VISIBLE);
                calendarImageView.setVisibility(View.VISIBLE);

                // The calendar button uses a state image like the comment icon, while the going
                // icon starts inactive until onResume reports otherwise.
                ImageLoadingUtils.loadThemeImage(getActivity(), goingImageView, "going_default.png");
                ImageLoadingUtils.loadThemeStateImage(this, calendarImageView, "add-to-calendar.png", "add-to-calendar-active.png");
                goingCount.setTextColor(countColor);

                goingImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreferenceUtils.isUserLoggedIn()) {
                            // Same toggle scheme as likes: DELETE when currently going, POST
                            // otherwise.
                            int method = going ? Request.Method.DELETE : Request.Method.POST;
                            StringRequest request = new StringRequest(method, UrlManager.getGoingUrl(itemId), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    going = !going;
                                    String themeImage = going ? "going_active.png" : "going_default.png";
                                    ImageLoadingUtils.loadThemeImage(getActivity(), goingImageView, themeImage);
                                    Toast.makeText(getActivity(), going ? R.string.social_going_on_event : R.string.social_not_going_on_event, Toast.LENGTH_SHORT)
                                            .show();

                                    // With "3" shown and going now true the count becomes 4; with
                                    // going now false it becomes 2.
                                    int goingCountText = Integer.parseInt(goingCount.getText().toString()) + (!going ? -1 : 1);
                                    goingCount.setText(Integer.toString(goingCountText));
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getActivity(), R.string.social_event_faild, Toast.LENGTH_SHORT).show();
                                }
                            });

                            MainApplication.getApp().addToRequestQueue(request, VOLLEY_TAG);
                        } else {
                            openLoginPromptDialog();
                        }
                    }
                });

                goingCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SocialListActivity.class);
                        intent.putExtra("cms_item", exportData);
                        intent.putExtra("social_list_type", SocialListActivity.SocialListType.GOING);
                        intent.putExtra("background_extra", backgroundData);
                        intent.putExtra("header_extra", headerData);
                        startActivity(intent);
                    }
                });

                calendarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Needs the title and raw date from the loaded JSON, so before the item
                        // loads, or if parseCmsDate returns null, the tap does nothing.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(date)) {
                            Date eventDate = DateUtils.parseCmsDate(date);
                            if (eventDate != null) {
                                Intent intent = new Intent(Intent.ACTION_EDIT);
                                // Opens a calendar editor for a new event, with beginTime in epoch
                                // milliseconds, not all-day, and a location only when the item had
                                // an address.
                                intent.setType("vnd.android.cursor.item/event");
                                intent.putExtra("beginTime", eventDate.getTime());
                                intent.putExtra("allDay", false);
                                intent.putExtra("title", title);
                                if (!TextUtils.isEmpty(address)) {
                                    intent.putExtra("eventLocation", address);
                                }
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a bottom dialog asking the user to log in; its OK button dismisses it and opens the
     * profile page.
     */
    private void openLoginPromptDialog() {
        final Dialog dialog = ViewUtils.createBottomDialog(getActivity(), R.layout.social_login_prompt_dialog);

        dialog.findViewById(R.id.social_login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(getActivity(), ProfilePageActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Lets the anonymous listeners refer to this activity without writing CmsItemActivity.this.
     */
    private Activity getActivity() {
        return this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys onCreate reads, so a recreated activity rebuilds from state
        // instead of the intent.
        outState.putParcelable("cms_item", exportData);
        outState.putParcelable("background_extra", backgroundData);
        outState.putParcelable("header_extra", headerData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still queued under the tag, so no callback runs against this
        // destroyed activity's views.
        MainApplication.getApp().cancelPendingRequests(VOLLEY_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls the superclass back handler directly, so the Up button leaves the screen even
            // while browsing inside the WebView.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While browsing away from the item page, back first walks the WebView history; otherwise
        // it leaves the activity.
        if (!onCmsPage && webView != null && webView.canGoBack()) {
            // The list is copied before goBack, so currentIndex is still the page being left.
            WebBackForwardList backList = webView.copyBackForwardList();
            int currentIndex = backList.getCurrentIndex();
            webView.goBack();

            int previousIndex = currentIndex - 1;
            // An entry with no title counts as the rendered item page. For example, item at index
            // 0 and link at 1 gives previousIndex 0, so the template is re-rendered and history
            // cleared, and the next back leaves the activity.
            if (previousIndex >= 0 && backList.getItemAtIndex(previousIndex).getTitle() == null) {
                onCmsPage = true;
                webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
                webView.clearHistory();
            }
        } else {
            super.onBackPressed();
        }
    }
}
