/*
 * Shows a chat wall whose posts are loaded from the server a page at a time, polls for newer posts
 * every 30 seconds while the fragment is resumed, and lets a logged-in user post text or an image.
 * onCreateView builds the views from the page's configuration, and onResume starts a timer that
 * calls loadWallPostsPage with the adapter's latest id. Older pages are requested through
 * loadMore, which the adapter calls. New posts go into the adapter at once and are sent by
 * SendPostTask; failed ones are kept in unsentPosts, saved in onPause and merged into the list on
 * the first successful load. onDestroyView drops the adapter and views, so the later callbacks
 * that touch them check adapter for null first.
 */
package rs.wm.appbuilder.library.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.adapters.ChatWallAdapter;
import rs.wm.appbuilder.library.components.chatwall.ChatWallItem;
import rs.wm.appbuilder.library.components.chatwall.ChatWallParser;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.page.Page;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageFactory;
import rs.wm.appbuilder.library.profile.ProfilePageActivity;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import rs.wm.appbuilder.library.utils.ViewUtils;

public class ChatWallFragment extends Fragment implements ChatWallAdapter.ChatWallListener {

    /**
     * Posts requested per page; a response with at least this many posts turns load-more on, and a
     * shorter one turns it off.
     */
    private final static int PAGE_COUNT = 30;
    /**
     * Milliseconds between polls for newer posts (30 seconds).
     */
    private final static int REFRESH_PERIOD = 30 * 1000;

    /**
     * Request codes tell results apart in onActivityResult: only the login code is tested by name,
     * and any other OK result is treated as an image pick.
     */
    private final static int REQUEST_CODE_CAMERA = 1;
    private final static int REQUEST_CODE_GALLERY = 2;
    private final static int REQUEST_CODE_LOGIN = 3;

    private String pageName;
    private String backgroundUrl;
    private Integer bgColor;

    private RecyclerView chatList;
    private View progressView;
    private Timer timer;

    private ChatWallAdapter adapter;
    /**
     * Posts whose send failed. They are read from preferences in onCreateView, saved back in
     * onPause and shown once on the first load.
     */
    private List<ChatWallItem> unsentPosts;

    /**
     * Camera output file, set before the camera starts. It is set to null after the gallery
     * starts, so onActivityResult takes the picked uri from the result intent instead.
     */
    private Uri selectedUri;
    /**
     * Makes sure the stored unsent posts are merged, and the spinner hidden, only once per view.
     */
    private boolean unsentPostsAdded;

    /**
     * The page name is stored under "aml_page" and read back in onCreate, so the fragment must be
     * created here for getArguments to be non-null.
     */
    public static ChatWallFragment newInstance(String pageName) {
        ChatWallFragment fragment = new ChatWallFragment();
        Bundle args = new Bundle();
        args.putString("aml_page", pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = getArguments().getString("aml_page");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_chat_wall, container, false);
        chatList = (RecyclerView) rootView.findViewById(R.id.chat_wall_list);
        progressView = rootView.findViewById(R.id.chat_wall_progress);

        // Resolve background image and color from the page
        Page page = PageFactory.loadPage(getActivity(), pageName, false);
        // With no page, bgColor and backgroundUrl stay null and no toolbar is added.
        if (page != null) {
            // The chat wall component's own color wins; otherwise the container background color
            // is used, with the theme's chat wall color as its default.
            bgColor = page.getChatWallComponent().getBgColor();
            if (bgColor == null) {
                bgColor = page.getContainerProperties().getColor(PageAttrs.BG_COLOR, ThemeAttr.CHAT_WALL_BG_COLOR);
            }
            backgroundUrl = page.getChatWallComponent().getBackgroundUrl();
            if (backgroundUrl == null) {
                // Same fallback for the image: the container's background image is used only when
                // the component sets no URL.
                backgroundUrl = ImageUtils.getImageLoaderUrl(page.getContainerProperties().getString(PageAttrs.BG_IMAGE));
            }

            // Render toolbar
            if (page.getHeaderComponent() != null) {
                ViewGroup toolbarContainer = (ViewGroup) rootView.findViewById(R.id.toolbar_container);
                Toolbar toolbar = page.getHeaderComponent().createView(inflater, toolbarContainer);
                // The casts below require the host activity to be an AppCompatActivity.
                toolbarContainer.addView(toolbar);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        // Load background image and color
        ImageLoadingUtils.loadBackgroundImage(getActivity(), rootView, backgroundUrl, null, bgColor);

        // Configure recycler
        chatList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));
        // reverseLayout is true, so position 0 sits at the bottom, and scrolling to position 0
        // brings the bottom of the list into view.
        chatList.setHasFixedSize(true);

        // Configure adapter
        unsentPosts = PreferenceUtils.getUnsentChatWallItems();
        // The unsent list is reloaded for each new view, so the merge flag starts over as well.
        unsentPostsAdded = false;
        adapter = new ChatWallAdapter(getActivity(), this);
        chatList.setAdapter(adapter);

        // Action buttons
        final ImageView sendButton = (ImageView) rootView.findViewById(R.id.chat_wall_send);
        ImageLoadingUtils.loadThemeImage(getActivity(), sendButton, "send.png");

        final EditText chatInput = (EditText) rootView.findViewById(R.id.chat_wall_input);
        int colorInt = Theme.getTheme().getColor(ThemeAttr.TEXT_COLOR);
        chatInput.setTextColor(colorInt);
        chatInput.setHintTextColor(colorInt);

        // Switch send icon depending on whether there is text
        chatInput.addTextChangedListener(new TextWatcher() {

            // Remembers the last empty or non-empty state, so the icon is reloaded only when the
            // input switches between the two, not on every keystroke.
            private boolean active = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean currentActive = s.length() > 0;
                if (active != currentActive) {
                    active = currentActive;
                    ImageLoadingUtils.loadThemeImage(getActivity(), sendButton, active ? "send_active.png" : "send.png");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden whether or not the user is logged in.
                imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);

                if (PreferenceUtils.isUserLoggedIn()) {
                    // Add new item into list
                    String text = chatInput.getText().toString().trim();
                    // Text that is only whitespace trims to empty and sends nothing.
                    if (!TextUtils.isEmpty(text)) {
                        // The post is shown at once in the sending state, before any network call;
                        // it joins unsentPosts only if the send fails.
                        ChatWallItem item = createChatItem();
                        item.setText(text);
                        adapter.addNewItem(item);
                        chatList.smoothScrollToPosition(0);

                        // Clear text field
                        chatInput.setText(null);

                        // Create request for item
                        new SendPostTask(item).execute();
                    }
                } else {
                    openLoginDialog();
                }
            }
        });

        ImageView attachButton = (ImageView) rootView.findViewById(R.id.chat_wall_attach);
        ImageLoadingUtils.loadThemeImage(getActivity(), attachButton, "chat_wall_photo.png");
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.isUserLoggedIn()) {
                    openImageChooseDialog();
                } else {
                    openLoginDialog();
                }
            }
        });

        rootView.findViewById(R.id.chat_wall_send_container).setBackgroundColor(Theme.getTheme().getColor(ThemeAttr.SOCIAL_SEND_BG_COLOR));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start refresh timer
        timer = new Timer();
        // A delay of 0 polls right away on resume, and that first response also merges the unsent
        // posts. The task runs on the Timer's thread and only queues a Volley request.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (adapter != null) loadWallPostsPage(adapter.getLatestItemId(), true);
            }
        }, 0, REFRESH_PERIOD);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            // A cancelled Timer can't be scheduled again, so onResume creates a new one each time.
            timer.cancel();
            timer = null;
        }
        // Unsent posts are saved only when the app reports it is built.
        if (MainApplication.getApp().isAppBuilt()) {
            PreferenceUtils.saveUnsentChatWallItems(unsentPosts);
        }
    }

    private void loadWallPostsPage(final String untilId, final boolean loadLatest) {
        // untilId and loadLatest choose the direction: newer than the id for polls, older than it
        // for load-more.
        String url = UrlManager.getChatWallListUrl(untilId, loadLatest, PAGE_COUNT);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The view is gone (onDestroyView dropped it)
                if (adapter == null) return;
                // Find top item
                int position = -1;
                if (loadLatest) {
                    LinearLayoutManager lm = (LinearLayoutManager) chatList.getLayoutManager();
                    // Records whether the user was at position 0 before the insert, so the view
                    // follows new posts only in that case.
                    position = lm.findFirstCompletelyVisibleItemPosition();
                }

                // Add items into adapter
                List<ChatWallItem> items = ChatWallParser.parseItems(response);
                // A null parse result adds nothing; the rest of the handler still runs.
                if (items != null) adapter.addItems(items, loadLatest);

                // Add unsaved posts
                if (!unsentPostsAdded) {
                    // Only the first load merges the stored unsent posts and hides the spinner.
                    unsentPostsAdded = true;
                    if (unsentPosts.size() > 0) adapter.addItems(unsentPosts, true);
                    progressView.setVisibility(View.GONE);
                }

                // Scroll if needed
                if (loadLatest && position == 0 && items != null) chatList.smoothScrollToPosition(0);

                // Load more
                if (loadLatest && untilId != null) return;
                if (items != null && items.size() >= PAGE_COUNT) {
                    adapter.enableLoadMore();
                } else {
                    adapter.disableLoadMore();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error still hides the spinner. Only a failed load-more page disables further
                // loading; a failed poll waits for the next tick. The merge flag stays false, so
                // unsent posts are merged on the next success.
                if (adapter == null) return;
                // Stop progress
                progressView.setVisibility(View.GONE);
                if (!loadLatest) adapter.disableLoadMore();
            }
        });
        MainApplication.getApp().addToRequestQueue(request);
    }

    @Override
    public void loadMore(String untilId) {
        // Called by the adapter with the id to load older posts from.
        loadWallPostsPage(untilId, false);
    }

    private class SendPostTask extends AsyncTask<Void, Void, String> {

        private HttpClient httpclient;
        private ChatWallItem item;

        public SendPostTask(ChatWallItem item) {
            // Each task creates its own client and sends one post.
            httpclient = new DefaultHttpClient();
            this.item = item;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = UrlManager.getChatWallPostUrl();
            ALog.d("Making chat send request to: " + url);
            try {
                // Create request
                HttpPost httppost = new HttpPost(url);

                // Add data
                if (item.getImageUri() != null) {
                    MultipartEntity reqEntity = new MultipartEntity();
                    // The uri may be the camera's file uri or a gallery content uri; the content
                    // resolver opens both.
                    InputStream is = getActivity().getContentResolver().openInputStream(item.getImageUri());
                    reqEntity.addPart("image", new InputStreamBody(is, "image.jpg"));
                    httppost.setEntity(reqEntity);
                } else {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("text", item.getText()));
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                // Codes below 203, such as 200, 201 and 202, count as success, and the body is
                // returned for parsing.
                if (statusCode < 203) {
                    return EntityUtils.toString(response.getEntity());
                } else {
                    // Consume content
                    response.getEntity().consumeContent();
                }
            } catch (Throwable t) {
                // Any throwable, such as one from a null activity or an unreadable image, ends as
                // a null result, which marks the post for resending.
                ALog.e("Error while sending chat post.", t);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The view is gone (onDestroyView dropped it and the unsent list)
            if (adapter == null) return;
            if (result != null) {
                // Update item
                item.setSending(false);
                // Removing the post covers a successful resend of a post that had failed before.
                unsentPosts.remove(item);

                // The same local object stays in the adapter and takes the server's id and date,
                // and the update checks for duplicates, since a poll running meanwhile can return
                // the same post.
                ChatWallItem sentItem = ChatWallParser.parseItem(result);
                if (sentItem != null) {
                    item.setId(sentItem.getId());
                    item.setDateString(sentItem.getDateString());
                    adapter.updateItemAndCheckDuplicates(item);
                } else {
                    // If the response can't be parsed, the post is still shown as sent, without a
                    // server id.
                    adapter.updateItem(item);
                }
            } else {
                // Mark item to be resent
                item.setSending(false);
                item.setResend(true);
                adapter.updateItem(item);
                // The contains check stops a post that fails again on resend from being listed
                // twice.
                if (!unsentPosts.contains(item)) unsentPosts.add(item);
            }
        }
    }

    /**
     * Requires an active social profile; both callers check isUserLoggedIn before calling this.
     */
    private ChatWallItem createChatItem() {
        ChatWallItem item = new ChatWallItem();
        item.setSending(true);
        item.setMyPost(true);

        // Fill social profile info
        SocialProfile profile = PreferenceUtils.getActiveSocialProfile();
        item.setProviderUserId(profile.getId());
        item.setProfileImage(profile.getImageUrl());
        item.setName(profile.getName());

        return item;
    }

    private void openLoginDialog() {
        // Open dialog
        final Dialog dialog = ViewUtils.createBottomDialog(getActivity(), R.layout.social_login_prompt_dialog);
        dialog.findViewById(R.id.social_login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(getActivity(), ProfilePageActivity.class);
                // Started from the fragment so the result comes to this fragment's
                // onActivityResult with REQUEST_CODE_LOGIN.
                startActivityForResult(i, REQUEST_CODE_LOGIN);
            }
        });
        dialog.show();
    }

    private void openImageChooseDialog() {
        // Open dialog
        final Dialog dialog = ViewUtils.createBottomDialog(getActivity(), R.layout.chat_wall_dialog_attach);
        dialog.findViewById(R.id.chat_wall_choose_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/jpg");
                // The uri is cleared after launch; the result comes later, so onActivityResult
                // finds it null and uses the returned uri.
                startActivityForResult(intent, REQUEST_CODE_GALLERY);

                // Clear uri
                selectedUri = null;
            }
        });

        dialog.findViewById(R.id.chat_wall_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The file name is a timestamp to the second, such as 20240101_120000.jpg, so
                // photos taken in different seconds get different files.
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                File photo = new File(photoDir, name.concat(".jpg"));
                selectedUri = Uri.fromFile(photo);
                Intent cameraPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes to this file, and the result intent may
                // carry no data.
                cameraPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedUri);
                startActivityForResult(cameraPhotoIntent, REQUEST_CODE_CAMERA);
            }
        });

        // Show dialog
        dialog.show();
    }

    @Override
    public void openResendDialog(final ChatWallItem item) {
        // Open dialog
        final Dialog dialog = ViewUtils.createBottomDialog(getActivity(), R.layout.chat_wall_dialog_resend);
        dialog.findViewById(R.id.chat_wall_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend reuses the same object, clearing its resend flag and setting it back to
                // sending before a new task starts.
                item.setSending(true);
                item.setResend(false);
                adapter.updateItem(item);
                new SendPostTask(item).execute();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.chat_wall_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                adapter.removeItem(item);
                // Deleting removes the post from the list and from the unsent list, so it is not
                // saved again in onPause.
                unsentPosts.remove(item);
            }
        });

        dialog.findViewById(R.id.chat_wall_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results are ignored; after a canceled camera shot, selectedUri stays set until
        // the gallery option clears it.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE_LOGIN) {
            for (ChatWallItem item : adapter.getItems()) {
                // After login, each post's own-post flag is worked out again against the new
                // profile, because posts added before login were not marked as the user's.
                item.setMyPost(PreferenceUtils.getUserProfile().isUserLoggedInWithId(item.getProviderUserId()));
            }
            adapter.notifyDataSetChanged();
        } else {
            // Use the picked image when no camera output uri was set
            if (selectedUri == null && data != null) {
                // The camera's uri is set before launch and wins; a gallery pick leaves it null,
                // so the returned uri is used.
                selectedUri = data.getData();
            }
            if (selectedUri != null) {
                // Create item
                ChatWallItem item = createChatItem();
                item.setImageUri(selectedUri);
                adapter.addNewItem(item);
                chatList.smoothScrollToPosition(0);

                // If took photo from camera then add it to gallery
                if (data == null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(selectedUri);
                    getActivity().sendBroadcast(intent);
                }
                new SendPostTask(item).execute();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later callbacks from the timer, Volley and SendPostTask see a null adapter and return
        // early.
        adapter = null;
        chatList = null;
        unsentPosts = null;
        progressView = null;
    }
}
