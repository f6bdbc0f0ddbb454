/*
 * Builds a labelled group of checkboxes, one per option item, each starting at the option's active
 * flag. Every box carries its FormOptionItem as a tag, which is how addData later maps it back to
 * a label. The error view found in getView is used by validate and clearErrors, so getView must be
 * called before them.
 */
package rs.wm.appbuilder.library.components.form;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.form.model.FormItem;
import rs.wm.appbuilder.library.components.form.model.FormOptionItem;

public class FormCheckbox extends AbstractFormComponent {

    /**
     * Filled during getView, in the order the option items are listed.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    private TextView errorView;

    public FormCheckbox(FormItem formItem, int textColor, int fontSize, Typeface font, int align) {
        super(formItem, textColor, fontSize, font, align);
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, LinearLayout itemContainer) {

        LinearLayout formItemCheckbox = (LinearLayout) inflater.inflate(R.layout.form_checkbox_container, itemContainer, false);
        LinearLayout checkboxItems = (LinearLayout) formItemCheckbox.findViewById(R.id.container_checkbox_items);
        TextView checkboxLabel = (TextView) formItemCheckbox.findViewById(R.id.container_checkbox_label);

        // Shared by the whole group rather than by each box, so one message covers all the
        // options.
        errorView = (TextView) formItemCheckbox.findViewById(R.id.required_text);

        checkboxLabel.setVisibility(View.VISIBLE);
        checkboxLabel.setText(formItem.getLabel());
        checkboxLabel.setTextColor(textColor);
        checkboxLabel.setTypeface(font);
        checkboxLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkboxLabel.getLayoutParams();
        params.gravity = align;
        checkboxLabel.setLayoutParams(params);

        // With no option items, only the label is shown, and a required group can then never
        // validate.
        if (formItem.getOptionItems() != null) {

            for (FormOptionItem optionItem : formItem.getOptionItems()) {

                View checkbox = inflater.inflate(R.layout.form_checkbox, formItemCheckbox, false);

                final CheckBox formItemBox = (CheckBox) checkbox.findViewById(R.id.form_checkbox_label);
                TextView formBoxData = (TextView) checkbox.findViewById(R.id.text_check);

                boolean checked = optionItem.isActive();
                formItemBox.setChecked(checked);
                formItemBox.setTag(optionItem);

                formBoxData.setText(optionItem.getLabel());

                // Tapping the option text toggles its box, so the text works as part of the
                // checkbox's touch target.
                formBoxData.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean value = !formItemBox.isChecked();
                        formItemBox.setChecked(value);
                    }
                });

                formBoxData.setTextColor(textColor);
                formBoxData.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                formBoxData.setTypeface(font);

                checkBoxes.add(formItemBox);
                checkboxItems.addView(checkbox);
            }
        }

        return formItemCheckbox;
    }

    @Override
    public void addData(Map<String, String> itemsData) {
        // Emits one entry per box: the option label mapped to "true" or "false". Unchecked boxes
        // are included, not left out.
        for (CheckBox box : checkBoxes) {
            FormOptionItem optionItem = (FormOptionItem)box.getTag();
            if(optionItem != null) {
                itemsData.put(optionItem.getLabel(), Boolean.toString(box.isChecked()));
            }
        }
    }

    @Override
    public void resetViews() {

    }

    @Override
    public boolean validate() {
        if (formItem.isRequired()) {
            // check if any checkbox is checked
            boolean isAnyActive = false;
            // Stops at the first checked box. If none is checked, the flag is left as the last
            // box's false value, and an empty list leaves it false.
            for (CheckBox checkBox : checkBoxes) {
                isAnyActive = checkBox.isChecked();
                if (isAnyActive) {
                    // no use to check further
                    break;
                }
            }

            // The error shows only for a required group with nothing ticked; optional groups never
            // reach this line.
            errorView.setVisibility(isAnyActive ? View.GONE : View.VISIBLE);
            if(!isAnyActive) {
                return false;
            }
        }

        return true;
    }

    /**
     * Throws if getView has not yet assigned errorView.
     */
    @Override
    public void clearErrors() {
        errorView.setVisibility(View.GONE);
    }
}
