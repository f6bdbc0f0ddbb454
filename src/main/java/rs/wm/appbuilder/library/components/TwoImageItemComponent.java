/*
 * Shows a row of two images side by side, each opening its own URL with its own URL type when
 * tapped. A static component reads its content from XML child elements in parseNode. A dynamic
 * component receives its content later from a JSON response in handleDynamicResponse. getView
 * inflates the row and keeps its views in viewHolder, and populateView applies padding, tap
 * actions, size limits and image loading from the stored fields. handleDynamicResponse writes into
 * the views that getView stored, so getView has to run first, and onDestroy drops that reference.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageJsonProperties;
import rs.wm.appbuilder.library.page.PageProperties;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.IOUtils;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class TwoImageItemComponent extends DynamicComponent 
{
	private static final String COMPONENT_NAME = "twoimageitem";

	private ViewHolder viewHolder;

	private int padding;
	/**
	 * Null means no background colour; every use checks for null or passes it on to the image
	 * loader.
	 */
	private Integer bgColor;

	private String urlLeft;
	private String urlTypeLeft;
	private String imageLeft;

	private String urlRight;
	private String urlTypeRight;
	private String imageRight;

	public TwoImageItemComponent(String nodeName) 
	{
		super(nodeName);
	}

	public void parseNode(Context context, Element element)
	{
		super.parseNode(context, element);

		// Dynamic components skip the XML content here; handleDynamicResponse fills their fields
		// later.
		if ( ! isDynamic() )
		{
			try 
			{
				NodeList nodes = element.getChildNodes();
		
				padding = getProperties().getPadding(PageAttrs.PADDING, ThemeAttr.HEADING_PADDING);

				bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
	
				for (int i = 0; i < nodes.getLength(); i++) 
				{
					Node node = nodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) 
					{
						Element childElement = (Element) node;
						// Child tags are the component name plus a suffix, such as
						// "twoimageitemimageleft"; other children are ignored, and a repeated side
						// overwrites the earlier one.
						if(childElement.getNodeName().equals(COMPONENT_NAME+"imageleft"))
						{
							PageProperties properties = IOUtils.getProperties(childElement);
							
							urlLeft = properties.getString(PageAttrs.URL);
							urlTypeLeft = properties.getString(PageAttrs.URL_TYPE);
							imageLeft = ImageUtils.getImageLoaderUrl(properties.getString(PageAttrs.SRC));						
						}
						else if(childElement.getNodeName().equals(COMPONENT_NAME+"imageright"))
						{
							PageProperties properties = IOUtils.getProperties(childElement);
							
							urlRight = properties.getString(PageAttrs.URL);
							urlTypeRight = properties.getString(PageAttrs.URL_TYPE);
							imageRight = ImageUtils.getImageLoaderUrl(properties.getString(PageAttrs.SRC));						
						}
					}
				}
			} 
			catch (Throwable t) 
			{
				t.printStackTrace();
			}
		}
	}

	public void handleDynamicResponse(PageJsonProperties amlJson) throws JSONException 
	{
		padding = amlJson.getPadding(PageAttrs.PADDING, ThemeAttr.HEADING_PADDING);

		bgColor = amlJson.getColor(PageAttrs.BG_COLOR);
		
		// The JSON carries both sides in one object under separate left and right keys rather than
		// as child elements.
		urlLeft = amlJson.getString(PageAttrs.LEFT_URL);
		urlTypeLeft = amlJson.getString(PageAttrs.LEFT_URL_TYPE);
		imageLeft = ImageUtils.getImageLoaderUrl(amlJson.getString(PageAttrs.LEFT_IMAGE));
		
		urlRight = amlJson.getString(PageAttrs.RIGHT_URL);
		urlTypeRight = amlJson.getString(PageAttrs.RIGHT_URL_TYPE);
		imageRight = ImageUtils.getImageLoaderUrl(amlJson.getString(PageAttrs.RIGHT_IMAGE));
		
		populateView();
		// getView set the row's background before the colour came
		if ( bgColor != null )
			((View) viewHolder.layoutLeft.getParent()).setBackgroundColor(bgColor);
	}

	@Override
	public int numberOfViews(Context context) 
	{
		return 1;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) 
	{
		super.getView(context, inflater, position, convertView, parent);

		// A new row is inflated on every call and convertView is ignored, so viewHolder always
		// refers to the most recently created row.
		View componentView = inflater.inflate(R.layout.component_twoimageitem, parent, false);
		viewHolder = new ViewHolder();
		viewHolder.layoutLeft = (LinearLayout)componentView.findViewById(R.id.two_image_item_left_block);
		viewHolder.layoutRight = (LinearLayout)componentView.findViewById(R.id.two_image_item_right_block);
		viewHolder.twoImageLeft = (ImageView) componentView.findViewById(R.id.two_image_item_left);
		viewHolder.twoImageRight = (ImageView) componentView.findViewById(R.id.two_image_item_right);
		
		if ( bgColor != null )
			componentView.setBackgroundColor(bgColor);

		// Dynamic rows stay empty until handleDynamicResponse calls populateView.
		if ( ! isDynamic() )
			populateView();

		return componentView;
	}

	private void populateView() 
	{
		viewHolder.layoutLeft.setPadding(padding, padding, padding, padding);
		viewHolder.layoutRight.setPadding(padding, padding, padding, padding);
		// Caps each image at half the screen width less 15 pixels; on a 1080-pixel-wide screen
		// that is 540 - 15 = 525, so each image is at most 525 by 525.
		int maxSize = (Theme.getTheme().getWidthPixels() / 2) - 15;

		setClickAction(urlLeft, urlTypeLeft, viewHolder.layoutLeft);
		viewHolder.twoImageLeft.setMaxWidth(maxSize);
		viewHolder.twoImageLeft.setMaxHeight(maxSize);
		// The named placeholder and the background colour go to the loader along with the image
		// URL.
		ImageLoadingUtils.loadImage(MainApplication.getApp(), viewHolder.twoImageLeft, imageLeft, "null_image_wide.jpg", bgColor);

		setClickAction(urlRight, urlTypeRight, viewHolder.layoutRight);
		viewHolder.twoImageRight.setMaxWidth(maxSize);
		viewHolder.twoImageRight.setMaxHeight(maxSize);
		ImageLoadingUtils.loadImage(MainApplication.getApp(), viewHolder.twoImageRight, imageRight, "null_image_wide.jpg", bgColor);
	}

	/**
	 * The listener captures url and urlType as they are at this call, so it changes only when
	 * populateView runs again.
	 */
	private void setClickAction(final String url, final String urlType, LinearLayout itemView) 
	{
		itemView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
				{
				ActivityManager.getManager().openUrl(url, urlType);
			}
		});
	}

	@Override
	public void onDestroy(Context context)
	{
		// After this populateView has no views to work on, so neither it nor handleDynamicResponse
		// may run until getView runs again.
		viewHolder = null;
	}

	/**
	 * Used to populate view data of newly inflated views.
	 *
	 */
	private static class ViewHolder {
		LinearLayout layoutLeft;
		LinearLayout layoutRight;
		ImageView twoImageLeft;
		ImageView twoImageRight;
	}

	@Override
	public String getName() 
	{
		// The same name forms the prefix of the child tags that parseNode looks for.
		return COMPONENT_NAME;
	}
}
