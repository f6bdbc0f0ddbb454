/*
 * Shows one shadow image whose direction comes from the "type" property, or from the theme's
 * shadow type when it is not set.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public class ShadowComponent extends Component {

	private static final String COMPONENT_NAME = "shadow";
	
	private String type;
	
	public ShadowComponent(String name) {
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
	public void parseNode(Context context, Element xmlNode) {
		type = getProperties().getShadowType(PageAttrs.TYPE, ThemeAttr.SHADOW_TYPE);
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup container) {
		View layout = inflater.inflate(R.layout.component_shadow, container, false);
		ImageView shadow = (ImageView) layout.findViewById(R.id.shadow);
		// The comparison ignores case: "down" or "DOWN" loads shadow_down.png, and any other
		// value, such as "up", loads shadow_up.png.
		ImageLoadingUtils.loadThemeImage(context, shadow, type.equalsIgnoreCase("down") ? "shadow_down.png" : "shadow_up.png");
		return layout;
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}
}
