/*
 * Lists the comments for one social item in pages and posts new comments or replies to it.
 * onCreate reads the background, header and CMS item from the extras, takes the item's id as
 * socialItemId, builds the optional toolbar and the RecyclerView, and requests the first page. The
 * adapter calls loadMore and reply back through CommentListener. The loading flag stops a second
 * page request while one is pending, and a short page stops paging. Sending posts the typed text
 * with the stored user token and, in reply mode, parentCommentId. onDestroy nulls commentsAdapter,
 * and the paging callbacks and the post success callback check it to ignore late responses.
 */
package rs.wm.appbuilder.library.components.cms.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.HeaderComponent;
import rs.wm.appbuilder.library.components.cms.adapters.CommentListAdapter;
import rs.wm.appbuilder.library.components.cms.model.SocialCommentItem;
import rs.wm.appbuilder.library.components.cms.utils.SocialItemsParser;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.model.export.BackgroundExport;
import rs.wm.appbuilder.library.model.export.CmsExport;
import rs.wm.appbuilder.library.model.export.HeaderExport;
import rs.wm.appbuilder.library.profile.ProfilePageActivity;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import rs.wm.appbuilder.library.utils.ViewUtils;
import rs.wm.appbuilder.library.widget.DividerItemDecoration;

public class CommentListActivity extends AppCompatActivity
        implements View.OnClickListener, CommentListAdapter.CommentListener {

    /**
     * Sent in the URL as the page size and also used to detect the last page.
     */
    private static final int COMMENTS_PER_PAGE = 20;

    /**
     * Zero until the first request. loadNextPage increments it before building the URL, so the
     * first request asks for page 1.
     */
    private int page = 0;
    /**
     * True from the start of a page request until its response or error arrives. loadMore does
     * nothing while it is set.
     */
    private boolean loading;

    private RecyclerView listView;
    private String socialItemId;
    private EditText textInput;
    private ImageView commentsEmpty;
    private View progressView;
    private CommentListAdapter commentsAdapter;
    /**
     * Pixel size passed to the parser for profile images in each parsed comment.
     */
    private int profileImageSize;
    /**
     * Null means a top-level comment. When set, it is sent as "parent" and back clears it instead
     * of leaving.
     */
    private String parentCommentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_comments_layout);

        ViewGroup parentContainer = (ViewGroup) findViewById(R.id.comment_container);
        // dugme za slanje komentara
        ImageView sendComment = (ImageView) findViewById(R.id.comment_send);
        listView = (RecyclerView) findViewById(R.id.comment_list);
        textInput = (EditText) findViewById(R.id.comment_input);
        progressView = findViewById(R.id.comment_progress);
        commentsEmpty = (ImageView) findViewById(R.id.comment_empty);

        Bundle extras = getIntent().getExtras();
        // background_extra must be present, because bgColor is read without a null check.
        // header_extra may be missing, and then no toolbar is built.
        BackgroundExport backgroundData = extras.getParcelable("background_extra");
        // header selected, create toolbar
        HeaderExport headerData = extras.getParcelable("header_extra");
        CmsExport cmsItem = extras.getParcelable("cms_item");
        // The item's id keys both the comment list URL and the post URL.
        socialItemId = cmsItem.getId();

        if (backgroundData.bgColor != null) {
            parentContainer.setBackgroundColor(backgroundData.bgColor);
        }

        if (headerData != null) {
            ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
            Toolbar toolbar = HeaderComponent.createView(LayoutInflater.from(this), toolbarContainer, headerData, true);
            toolbarContainer.addView(toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // The activity is passed as the CommentListener, so the adapter calls back into loadMore
        // and reply.
        commentsAdapter = new CommentListAdapter(this, this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider));
        listView.setAdapter(commentsAdapter);

        profileImageSize = getResources().getDimensionPixelSize(R.dimen.profile_image_size);
        sendComment.setOnClickListener(this);
        ImageLoadingUtils.loadThemeImage(this, sendComment, "send.png");
        findViewById(R.id.comment_send_container).setBackgroundColor(
                Theme.getTheme().getColor(ThemeAttr.SOCIAL_SEND_BG_COLOR));
        int foregroundColor = Theme.getTheme().getColor(ThemeAttr.TEXT_COLOR);
        textInput.setTextColor(foregroundColor);

        textInput.addTextChangedListener(new TextWatcher() {

            // Remembers which icon is showing, so the image is reloaded only when the text moves
            // between empty and non-empty.
            private boolean active = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "a" switches to send_active.png, typing "ab" reloads
                // nothing, and deleting back to empty switches to send.png.
                boolean currentState = s.length() > 0;
                if (active != currentState) {
                    active = currentState;
                    ImageLoadingUtils.loadThemeImage(getApplicationContext(),
                            sendComment, active ? "send_active.png" : "send.png");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadNextPage();
    }

    public void loadNextPage() {
        // ne dozvoli upload narednih ako trenutno radi upload
        loading = true;
        // The page advances before the request is sent, so a failed page is not requested again by
        // later loads.
        page++;

        String url = UrlManager.getCommentsUrl(socialItemId, page, COMMENTS_PER_PAGE);
        ALog.d("Getting comment list from: " + url);

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The screen is gone (onDestroy dropped the adapter)
                if (commentsAdapter == null) return;
                List<SocialCommentItem> loadedItems = SocialItemsParser.parseCommentList(response,
                        profileImageSize);
                commentsAdapter.addComments(loadedItems);
                // The empty image shows only when page 1 came back with no items, and any later
                // page hides it.
                commentsEmpty.setVisibility(page == 1 && loadedItems.size() == 0 ? View.VISIBLE : View.GONE);

                // provera da li smo dobavili sve
                if (loadedItems.size() < COMMENTS_PER_PAGE) {
                    // potrosili smo sve, disejbluj ucitavanje narednih
                    commentsAdapter.disableLoadMore();
                }

                loading = false;
                progressView.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error stops further paging. The empty image shows only when the failed
                // request was for page 1.
                if (commentsAdapter == null) return;
                commentsAdapter.disableLoadMore();
                commentsEmpty.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
                loading = false;
                progressView.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the shared API headers.
                return Headers.getApiHeaders();
            }
        };

        MainApplication.getApp().addToRequestQueue(request);
    }

    @Override
    public void loadMore() {
        // Ignores load requests from the adapter while a page request is still pending.
        if (!loading) {
            loadNextPage();
        }
    }

    @Override
    public void reply(SocialCommentItem comment) {
        // reply on comment has id of a parent
        parentCommentId = comment.id;

        // Enters reply mode: the hint names the user being answered, and any typed text is
        // cleared.
        textInput.setHint("@" + comment.userName);
        textInput.setText(null);
    }

    @Override
    public void onClick(View v) {
        // onClick for send comment
        if (!PreferenceUtils.isUserLoggedIn()) {
            // ask user to login
            openLoginDialog();
        } else if (!TextUtils.isEmpty(textInput.getText().toString())) {

            // skloni tastaturu
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard and removes focus before the progress view appears.
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            textInput.clearFocus();

            // prikazi progress circular
            progressView.setVisibility(View.VISIBLE);

            // Volley calls getParams when it builds the request body, so the text and
            // parentCommentId are read then, not when the request is created.
            StringRequest request = new StringRequest(Request.Method.POST,
                    UrlManager.getPostCommentUrl(socialItemId),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (commentsAdapter == null) return;
                            // clear "edit text"
                            textInput.setHint(getString(R.string.comment_input_hint));
                            textInput.setText(null);

                            // pozicioniraj listu na vrh
                            parentCommentId = null;
                            listView.smoothScrollToPosition(0);
                            SocialCommentItem item = SocialItemsParser.parseCommentItem(response, profileImageSize);
                            commentsAdapter.addComment(item);
                            progressView.setVisibility(View.GONE);
                            commentsEmpty.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The text and reply target stay in place after an error, so the user can send
                    // again.
                    progressView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), R.string.social_comment_no_success,
                            Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    // The author field is the stored social user token, not a display name.
                    params.put("author", PreferenceUtils.getSocialUserToken());
                    params.put("text", textInput.getText().toString());
                    if (parentCommentId != null) {
                        params.put("parent", parentCommentId);
                    }

                    return params;
                }
            };

            MainApplication.getApp().addToRequestQueue(request);

        } else {
            // show error message
            Toast.makeText(this, R.string.social_no_comment, Toast.LENGTH_SHORT).show();
        }
    }

    private void openLoginDialog() {
        // Shown instead of sending when no user is logged in. Its OK button closes the dialog and
        // opens the profile page.
        final Dialog dialog = ViewUtils.createBottomDialog(this, R.layout.social_login_prompt_dialog);
        dialog.findViewById(R.id.social_login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(CommentListActivity.this, ProfilePageActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button calls the base back handling directly, which skips this class's
        // reply reset and leaves the screen even in reply mode.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In reply mode, back only cancels the reply and clears the input. A second back leaves
        // the screen.
        if (parentCommentId != null) {
            // reset reply state
            parentCommentId = null;
            textInput.setHint(getString(R.string.comment_input_hint));
            textInput.setText(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Signals the pending callbacks that check it to ignore responses that arrive after the
        // screen is gone.
        commentsAdapter = null;
    }
}
