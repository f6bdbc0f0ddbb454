/*
 * Provides the plain text form field: it hands AbstractTextComponent a view holder built from the
 * form_text layout. The holder binds the label, the required-field text, the views with ids
 * view_up and view_down, and the EditText. All other behaviour comes from the base class.
 */
package rs.wm.appbuilder.library.components.form;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.form.model.FormItem;

public class FormText extends AbstractTextComponent {

    public FormText(FormItem formItem, int textColor, int fontSize, Typeface font,
                    int align) {
        super(formItem, textColor, fontSize, font, align);
    }

    @Override
    protected ViewHolder getViewHolder(LayoutInflater inflater, LinearLayout itemContainer) {
        ViewHolder viewHolder = new ViewHolder();
        // The view is inflated without attaching, so it is the returned container, not
        // itemContainer, that must later be added to the form.
        viewHolder.container = inflater.inflate(R.layout.form_text, itemContainer, false);

        viewHolder.labelView = (TextView) viewHolder.container.findViewById(R.id.form_text_label);
        viewHolder.errorView = (TextView) viewHolder.container.findViewById(R.id.required_text);
        viewHolder.up = viewHolder.container.findViewById(R.id.view_up);
        viewHolder.down = viewHolder.container.findViewById(R.id.view_down);

        viewHolder.textInput = (EditText) viewHolder.container.findViewById(R.id.form_edit_text_label);

        return viewHolder;
    }
}
