/*
 * Single-choice dropdown built from the item's option labels. When the item has a hint, the hint
 * is added after the options and hidden from the adapter's count, so it can be selected as the
 * initial "nothing chosen" state. getView must run first, because the other methods use the
 * spinner and error view it assigns. Reset selects the hint, or the first option without one, and
 * validate rejects a required field still on the hint.
 */
package rs.wm.appbuilder.library.components.form;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.form.model.FormItem;
import rs.wm.appbuilder.library.components.form.model.FormOptionItem;

public class FormSelect extends AbstractFormComponent {

    private Spinner spinner;
    private TextView errorView;

    /**
     * Worked out once in the constructor, so later hint changes on formItem are not picked up.
     */
    private boolean hasHint;

    public FormSelect(FormItem formItem, int textColor, int fontSize, Typeface font, int align) {
        super(formItem, textColor, fontSize, font, align);
        hasHint = !TextUtils.isEmpty(formItem.getHint());
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, LinearLayout itemContainer) {

        View formItemContainer = inflater.inflate(R.layout.form_select, itemContainer, false);
        TextView formItemTitle = (TextView) formItemContainer.findViewById(R.id.form_select_label);
        spinner = (Spinner) formItemContainer.findViewById(R.id.form_select_sinner);
        errorView = (TextView) formItemContainer.findViewById(R.id.required_text);

        // Safe to call only now, since errorView was assigned just above.
        setSpinnerState(true);

        formItemTitle.setVisibility(View.VISIBLE);
        formItemTitle.setText(formItem.getLabel());
        formItemTitle.setTextColor(textColor);
        formItemTitle.setTypeface(font);
        formItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) formItemTitle.getLayoutParams();
        params.gravity = align;
        formItemTitle.setLayoutParams(params);

        List<String> categories = new ArrayList<String>();
        if (formItem.getOptionItems() != null) {
            for (FormOptionItem opItem : formItem.getOptionItems()) {
                categories.add(opItem.getLabel());
            }
        }

        // Adds the hint last. For example, options A, B and C give [A, B, C, hint]: the real count
        // is 4, getCount reports 3, and the hint sits at index 3.
        if (hasHint) {
            categories.add(formItem.getHint());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, categories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Index getCount() is one past the visible range, which is exactly the hint's
                // position.
                if (hasHint && position == getCount()) {
                    // the trailing entry is the hint: show it as a hint instead of text
                    TextView tv = (TextView) v;
                    tv.setText(null);
                    tv.setHint(formItem.getHint());
                }
                return v;
            }

            @Override
            public int getCount() {
                // hide the trailing hint entry from the list
                return (hasHint) ? super.getCount() - 1 : super.getCount();
            }

        };
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        // Called after setAdapter so the selection refers to the new adapter.
        resetViews();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection, including the hint, clears a shown error; a hint selection is
                // only rejected again by validate.
                setSpinnerState(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setSpinnerState(false);
            }
        });

        return formItemContainer;
    }

    private void setSpinnerState(boolean isValid) {
        errorView.setVisibility(isValid ? View.GONE : View.VISIBLE);
    }

    @Override
    public void addData(Map<String, String> itemsData) {
        // Stores the selected label. If the hint is still selected, the hint text itself is
        // stored.
        itemsData.put(formItem.getLabel(), (String) spinner.getSelectedItem());
    }

    @Override
    public void resetViews() {
        // With the example above this selects index 3, which is the hint; without a hint it
        // selects 0, the first option.
        spinner.setSelection(hasHint ? spinner.getAdapter().getCount() : 0);
    }

    @Override
    public boolean validate() {
        if (formItem.isRequired()) {
            // Without a hint, a required select always passes, because some option is always
            // selected.
            if (hasHint && spinner.getSelectedItemPosition() == spinner.getAdapter().getCount()) {
                setSpinnerState(false);
                return false;
            }
        }

        return true;
    }

    @Override
    public void clearErrors() {
        // Hides the error but leaves the current selection as it is.
        setSpinnerState(true);
    }
}
