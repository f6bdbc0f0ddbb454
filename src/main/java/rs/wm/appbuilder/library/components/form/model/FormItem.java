package rs.wm.appbuilder.library.components.form.model;

import java.util.List;

import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.page.PageProperties;

/**
 * One field of a form, from an &lt;input&gt; element.
 */
public class FormItem {

    private FormItemType type;
    private String label;
    private String hint;
    private int rows;
    private boolean required;
    private List<FormOptionItem> optionItems;

    public FormItem(PageProperties properties) {
        type = FormItemType.findByNodeName(properties.getString(PageAttrs.TYPE));
        if (type == null) {
            type = FormItemType.TEXT;
        }
        label = properties.getString(PageAttrs.LABEL);
        hint = properties.getString(PageAttrs.HINT);
        rows = properties.getInt(PageAttrs.ROWS, 1);
        required = properties.getBoolean(PageAttrs.REQUIRED, false);
    }

    public FormItemType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public int getRows() {
        return rows;
    }

    public boolean isRequired() {
        return required;
    }

    public List<FormOptionItem> getOptionItems() {
        return optionItems;
    }

    public void setOptionItems(List<FormOptionItem> optionItems) {
        this.optionItems = optionItems;
    }
}
