/*
 * Shows HTML content in a WebView, over an optional background image and colour. On a static page,
 * parseNode reads the background and takes the HTML from the first CDATA section of the first
 * "value" child, and getView fills the view at once. On a dynamic page, getView shows a progress
 * bar, and handleDynamicResponse later sets the background and data and fills the view. viewHolder
 * holds the views from the latest getView call and is shared with populateView and
 * handleDynamicResponse, so getView must run before them.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageJsonProperties;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class TableComponent extends DynamicComponent {

	private static final String COMPONENT_NAME = "table";
	
	private ViewHolder viewHolder;
	
	private String value;
	
	private Integer bgColor = null;
	private String bgImage = null;
	
	public TableComponent(String name) {
		super(name);
	}

	@Override
	public int numberOfViews(Context context) {
		return 1;
	}
	
	@Override
	public void onCreate(Context context) {
	}

	@Override
	public void parseNode(Context context, Element root) {
		// The base class parses first; isDynamic() is checked only after that call.
		super.parseNode(context, root);

		if (!isDynamic()) {
			// back color
			bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
			bgImage = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE));

			try {
				NodeList nodeList = root.getChildNodes();
				Node node;
				for (int i = 0; i < nodeList.getLength(); i++) {
					node = nodeList.item(i);
					if (node.getNodeType() == Element.ELEMENT_NODE) {
						Element xmlNode = (Element) node;
						// Only the first "value" element is read; the outer break skips any later
						// ones.
						if (xmlNode.getNodeName().equals("value")) {

							// value is taken from the first CDATA section
							NodeList valueNodeList = xmlNode.getChildNodes();
							Node valueNode;
							for (int j = 0; j < valueNodeList.getLength(); j++) {
								valueNode = valueNodeList.item(j);
								// Text and other child nodes are skipped, and if there is no CDATA
								// section, value stays null.
								if (valueNode.getNodeType() == Node.CDATA_SECTION_NODE) {
									value = valueNode.getNodeValue();
									break;
								}
							}
							break;
						}
					}
				}
			} catch (Throwable e) {
				// Errors are logged, and the component keeps whatever it had read up to that
				// point.
				ALog.e(e);
			}
		}
	}

	@Override
	public void handleDynamicResponse(PageJsonProperties amlJson) throws JSONException {
		bgColor = amlJson.getColor(PageAttrs.BG_COLOR);
		// The dynamic response reads the image from BG_IMAGE_DEFAULT, while the static path reads
		// BG_IMAGE.
		bgImage = ImageUtils.getImageLoaderUrl(amlJson.getString(PageAttrs.BG_IMAGE_DEFAULT));
		
		// value
		value = amlJson.getString(PageAttrs.DATA);

		populateView();
		// getView set the view's background before the colour came
		if (bgColor != null) {
			((View) viewHolder.webView.getParent()).setBackgroundColor(bgColor);
		}
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup container) {
		super.getView(context, inflater, position, convertView, container);

		View view = inflater.inflate(R.layout.component_table, container, false);
		viewHolder = new ViewHolder();
		viewHolder.imageView = (ImageView) view.findViewById(R.id.imageViewTableComponent);
		viewHolder.webView = (WebView) view.findViewById(R.id.webViewTableComponent);
		viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBarTableComponent);
		// A transparent WebView lets the background image and colour behind it show through.
		viewHolder.webView.setBackgroundColor(Color.TRANSPARENT);

		if (!isDynamic()) {
			populateView();
		} else {
			// The progress bar stays visible until populateView hides it, after the dynamic
			// response arrives.
			viewHolder.progressBar.setVisibility(View.VISIBLE);
		}

		if (bgColor != null) {
			view.setBackgroundColor(bgColor);
		}
		return view;
	}
	
	private void populateView() {
		Glide.with(MainApplication.getApp()).load(bgImage).into(viewHolder.imageView);
		// With a null base URL, the HTML is loaded from the string itself as UTF-8 text.
		viewHolder.webView.loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
		viewHolder.progressBar.setVisibility(View.GONE);
	}
	
	private class ViewHolder {
		ImageView imageView;
		WebView webView;
		ProgressBar progressBar;
	}
	
	@Override
	public String getName() {
		return COMPONENT_NAME;
	}
}
