/*
 * Base contract for one form field, holding the colour, size, typeface and gravity applied when
 * its view is built. getView creates and styles the view, and the shown subclasses keep references
 * from it that addData, validate, clearErrors and resetViews rely on. So getView has to run before
 * any of the others.
 */
package rs.wm.appbuilder.library.components.form;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import rs.wm.appbuilder.library.components.form.model.FormItem;

public abstract class AbstractFormComponent {
    protected FormItem formItem;
    protected int textColor;
    protected int fontSize;
    protected Typeface font;
    protected int align;

    public AbstractFormComponent(FormItem formItem, int textColor, int fontSize, Typeface font, int align) {
        this.formItem = formItem;
        this.textColor = textColor;
        this.fontSize = fontSize;
        this.font = font;
        this.align = align;
    }

    public abstract View getView(Context context, LayoutInflater inflater, LinearLayout itemContainer);

    /**
     * Each field writes its values into the one map shared by all fields, keyed by label, so a
     * repeated label overwrites the earlier entry.
     */
    public abstract void addData(Map<String, String> itemsData);

    public abstract void resetViews();

    public abstract void clearErrors();

    public abstract boolean validate();
}
