/*
 * Embeds a CustomWebView sized as a percentage of the screen and aligned inside its parent layout.
 * parseNode reads the URL and alignment, getView inflates the layout, sizes and aligns the web
 * view and gives it the URL, doRefresh reloads it, and onDestroy drops the reference. Because
 * mWebView is first assigned in getView, a refresh has to come after the view has been built.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.webview.CustomWebView;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.Theme;

public class WebViewComponent extends Component {
	
	private CustomWebView mWebView;
	private String align = "left";
	private String url = null;
	
	private static final String COMPONENT_NAME = "webview";

	public WebViewComponent(String name) {
		super(name);
	}

	@Override
	public void onCreate(Context context) {
	}
	
	@Override
	public int numberOfViews(Context context) {
		return 1;
	}
	
	@Override
	public void parseNode(Context context, Element item) {
		url = getProperties().getString(PageAttrs.URL);
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		align = getProperties().getString(PageAttrs.ALIGN);
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View oldView, ViewGroup container) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.component_webview, container, false);
		
		mWebView = (CustomWebView)view.findViewById(R.id.web_view);
		// Colour 0 is fully transparent, so the container's background shows behind the page.
		mWebView.setBackgroundColor(0);
		
		// width and height are percentages of the screen size
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
		int width = getProperties().getInt(PageAttrs.WIDTH, 100);
		int height = getProperties().getInt(PageAttrs.HEIGHT, 100);
		mWebView.setWidth(width);
		mWebView.setHeight(height);
		// The multiplication happens before the integer division, so a 1080-pixel-wide screen with
		// a width of 50 gives 1080 * 50 / 100 = 540 pixels.
		params.width = Theme.getTheme().getWidthPixels() * width / 100;
		params.height = Theme.getTheme().getHeightPixels() * height / 100;
		mWebView.setLayoutParams(params);
		
		// The rules go on the web view's own layout params, beside its size.
		// "right" and "center" are recognised; any other value means left.
		if ("right".equals(align)) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if ("center".equals(align)) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		
		mWebView.setUrl(url);
		
		return view;
	}
	
	@Override
	public void doRefresh() {
		super.doRefresh();
		// Uses the web view built in getView, so getView must have run before a refresh.
		mWebView.reload();
	}
	
	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		mWebView = null;
	}
	
	@Override
	public String getName() {
		return COMPONENT_NAME;
	}

}
