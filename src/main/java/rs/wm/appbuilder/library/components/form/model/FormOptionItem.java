package rs.wm.appbuilder.library.components.form.model;

import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;

/**
 * One choice of a checkbox group or a select, from an &lt;option&gt; element.
 */
public class FormOptionItem {

    private String label;
    private boolean active;

    public FormOptionItem(PageProperties properties) {
        label = properties.getString(PageAttrs.LABEL, properties.getString(PageAttrs.VALUE));
        active = properties.getBoolean(PageAttrs.SELECTED, false);
    }

    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        return active;
    }
}
