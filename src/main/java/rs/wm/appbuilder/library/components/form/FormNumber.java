/*
 * Numeric text field that only supplies its layout's views. Validation comes from the base class,
 * so a required field just needs non-empty text.
 */
package rs.wm.appbuilder.library.components.form;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.form.model.FormItem;

public class FormNumber extends AbstractTextComponent {

    public FormNumber(FormItem formItem, int textColor, int fontSize, Typeface font, int align) {
        super(formItem, textColor, fontSize, font, align);
    }

    @Override
    protected ViewHolder getViewHolder(LayoutInflater inflater, LinearLayout itemContainer) {
        // inflate the layout
        ViewHolder holder = new ViewHolder();
        // The ids below are looked up in form_number; the input is cast to EditText, so that id
        // must name one.
        holder.container = inflater.inflate(R.layout.form_number, itemContainer, false);

        holder.labelView = (TextView) holder.container.findViewById(R.id.form_number_label);
        holder.errorView = (TextView) holder.container.findViewById(R.id.required_text);
        holder.up = holder.container.findViewById(R.id.view_up);
        holder.down = holder.container.findViewById(R.id.view_down);
        // Any number-only input limits come from the layout; isTextValid here still checks only
        // that the text is non-empty.
        holder.textInput = (EditText) holder.container.findViewById(R.id.form_edit_number_label);

        return holder;
    }
}
