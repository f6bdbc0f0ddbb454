/*
 * Shows a bold section heading between form fields. It keeps no state, adds nothing to submitted
 * data and always validates, so its position in the form matters only visually.
 */
package rs.wm.appbuilder.library.components.form;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.form.model.FormItem;

public class FormSectionHeader extends AbstractFormComponent {

    public FormSectionHeader(FormItem formItem, int textColor, int fontSize, Typeface font, int align) {
        super(formItem, textColor, fontSize, font, align);
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, LinearLayout itemContainer) {
        // Inflated without attaching, so the caller decides where it goes in the container.
        View sectionHeaderContainer = inflater.inflate(R.layout.form_sectionheader, itemContainer, false);
        TextView sectionHeader = (TextView) sectionHeaderContainer.findViewById(R.id.form_sectionheader_label);
        sectionHeader.setText(formItem.getLabel());
        sectionHeader.setTextColor(textColor);
        // Fixed at 18sp, which ignores the fontSize passed in, so headers keep one size whatever
        // the field size.
        sectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        sectionHeader.setTypeface(font, Typeface.BOLD);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sectionHeader.getLayoutParams();
        // Only gravity is changed; the rest of the layout params come from form_sectionheader.
        params.gravity = align;
        sectionHeader.setLayoutParams(params);

        return sectionHeaderContainer;
    }

    @Override
    public void addData(Map<String, String> itemsData) {

    }

    @Override
    public void resetViews() {

    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void clearErrors() {

    }
}
