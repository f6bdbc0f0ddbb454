/*
 * Email text field. It inherits the view set-up and error handling from the text base class, and
 * here it supplies its layout's views and a stricter validate. An empty field fails only if the
 * item is required, but any non-empty text must match Android's EMAIL_ADDRESS pattern, even in an
 * optional field.
 */
package rs.wm.appbuilder.library.components.form;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.form.model.FormItem;

public class FormEmail extends AbstractTextComponent {

    public FormEmail(FormItem formItem, int textColor, int fontSize, Typeface font, int align) {
        super(formItem, textColor, fontSize, font, align);
    }

    @Override
    protected ViewHolder getViewHolder(LayoutInflater inflater, LinearLayout itemContainer) {
        // inflate the layout
        ViewHolder holder = new ViewHolder();
        // The view ids below must exist in form_email, or the casts or later calls on null views
        // fail.
        holder.container = inflater.inflate(R.layout.form_email, itemContainer, false);

        holder.labelView = (TextView) holder.container.findViewById(R.id.form_email_label);
        holder.errorView = (TextView) holder.container.findViewById(R.id.required_text);
        holder.up = holder.container.findViewById(R.id.view_up);
        holder.down = holder.container.findViewById(R.id.view_down);
        holder.textInput = (EditText) holder.container.findViewById(R.id.form_edit_email_label);

        return holder;
    }

    @Override
    public boolean validate() {
        ViewHolder holder = viewHolderReference.get();
        // A collected holder counts as valid, so no error is shown for views that are gone.
        if (holder != null) {
            String emailText = holder.textInput.getText().toString();
            if (TextUtils.isEmpty(emailText)) {
                if (formItem.isRequired()) {
                    setInputState(false, holder);
                    return false;
                }
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                setInputState(false, holder);
                return false;
            }
        }
        return true;
    }
}
