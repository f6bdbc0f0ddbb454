package rs.wm.appbuilder.library.components.foursquare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.UrlManager;

/**
 * Foursquare's sign-in page in a dialog. The redirect to the callback url carries the access
 * token, or an error, in its fragment.
 */
public class FoursquareAuthDialog extends Dialog {

    public interface FsqDialogListener {
        void onComplete(String accessToken);

        void onError(String error);
    }

    private final FsqDialogListener listener;
    private ProgressDialog progress;
    private WebView webView;

    public FoursquareAuthDialog(Context context, FsqDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress = new ProgressDialog(getContext());
        progress.setMessage(getContext().getString(R.string.fq_loading));

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.loadUrl(UrlManager.getFoursquareAuthTokenUrl());
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * True when the url was the callback, which then ends the dialog.
     */
    private boolean handleCallback(String url) {
        if (url == null || !url.startsWith(UrlManager.getFoursquareCallbackUrl())) {
            return false;
        }
        String fragment = Uri.parse(url).getFragment();
        Uri values = Uri.parse("?" + (fragment == null ? Uri.parse(url).getQuery() : fragment));
        String token = values.getQueryParameter("access_token");
        dismissAll();
        if (token != null) {
            listener.onComplete(token);
        } else {
            listener.onError(values.getQueryParameter("error"));
        }
        return true;
    }

    private void dismissAll() {
        progress.dismiss();
        webView.stopLoading();
        dismiss();
    }

    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleCallback(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!handleCallback(url)) {
                progress.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!handleCallback(failingUrl)) {
                dismissAll();
                listener.onError(description);
            }
        }
    }
}
