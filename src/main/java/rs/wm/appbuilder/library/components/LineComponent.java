/*
 * Draws a full-width horizontal line as the component's one view. parseNode reads its height,
 * falling back to the theme line height, and an optional background colour. getView then applies
 * both to a freshly inflated line.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;

public class LineComponent extends Component {
    
    private static final String COMPONENT_NAME = "line";
    
    private int height = 1;
    /**
     * Null when no colour is configured; getView then keeps the layout's own background.
     */
    private Integer bgColor = null;
    
    public LineComponent(String uid) {
        super(uid);
    }

    @Override
    public void parseNode(Context context, Element node) {
        height = getProperties().getHeight(PageAttrs.HEIGHT, ThemeAttr.LINE_HEIGHT);
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
    }

    @Override
    public void onCreate(Context context) {
        
    }

    @Override
    public int numberOfViews(Context context) {
        return 1;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.component_line, parent, false);
        LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
        
        // The height value is used directly as the layout height, and the width matches the
        // parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        line.setLayoutParams(params);
        line.setClickable(false);
        
        if (bgColor != null) {
           line.setBackgroundColor(bgColor);
        }
        
        return view;
    }
    
    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
}
