package rs.wm.appbuilder.library.components.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rs.wm.appbuilder.library.theme.Theme;

/**
 * A web view sized in percent of the screen, which opens the links of its page in itself.
 */
public class CustomWebView extends WebView {

    private int width = 100;
    private int height = 100;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /**
     * Width in percent of the screen's width.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Height in percent of the screen's height.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        loadUrl(url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Theme.getTheme().getWidthPixels() * width / 100, Theme.getTheme().getHeightPixels() * height / 100);
    }
}
