/*
 * Base for free-text fields. A subclass inflates its layout and fills a ViewHolder, and getView
 * styles it and keeps it through a weak reference. The other methods read that reference, so
 * getView must run first. If the holder has since been collected, those methods do nothing and
 * validate returns true. Validity is stored as a Boolean tag on the input, and setInputState keeps
 * that tag in step with the error view's visibility.
 */
package rs.wm.appbuilder.library.components.form;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Map;

import rs.wm.appbuilder.library.components.form.model.FormItem;

public abstract class AbstractTextComponent extends AbstractFormComponent {

    /**
     * Weak, so this component does not keep the inflated views alive on its own.
     */
    protected WeakReference<ViewHolder> viewHolderReference;

    public AbstractTextComponent(FormItem formItem, int textColor, int fontSize, Typeface font, int align) {
        super(formItem, textColor, fontSize, font, align);
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, LinearLayout itemContainer) {

        final ViewHolder holder = getViewHolder(inflater, itemContainer);
        viewHolderReference = new WeakReference<ViewHolder>(holder);

        final View wrapper = holder.container;
        final TextView formItemText = holder.textInput;
        final TextView label = holder.labelView;

        // Sets the Boolean tag before the watcher is attached; the watcher unboxes that tag, and a
        // null tag would throw.
        setInputState(true, holder);

        formItemText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first keystroke after a failed validation marks the field valid again and
                // hides the error. Later keystrokes skip this because the tag is already true.
                if (!(Boolean) holder.textInput.getTag()) {
                    setInputState(true, holder);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (!TextUtils.isEmpty(formItem.getHint())) {
            formItemText.setHint(formItem.getHint());
        }

        // A rows value of 1 or less keeps the layout's own line settings; for example, 3 fixes the
        // box at three lines.
        if (formItem.getRows() > 1) {
            formItemText.setMaxLines(formItem.getRows());
            formItemText.setLines(formItem.getRows());
        }

        formItemText.setTextColor(textColor);
        formItemText.setTypeface(font);

        label.setText(formItem.getLabel());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        label.setTypeface(font);
        // The cast assumes the label sits inside a LinearLayout, so that align can work as its
        // gravity.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) label.getLayoutParams();
        params.gravity = align;
        label.setLayoutParams(params);

        return wrapper;
    }

    @Override
    public void addData(Map<String, String> itemsData) {
        ViewHolder holder = viewHolderReference.get();
        if (holder != null) {
            itemsData.put(formItem.getLabel(), holder.textInput.getText().toString());
        }
    }

    @Override
    public void resetViews() {
        ViewHolder holder = viewHolderReference.get();
        if (holder != null) {
            holder.textInput.setText("");
            setInputState(true, holder);
        }
    }

    @Override
    public boolean validate() {
        ViewHolder holder = viewHolderReference.get();
        // Optional fields always pass here; required ones pass only if isTextValid accepts the
        // current text.
        if (holder != null && formItem.isRequired() && !isTextValid(holder.textInput.getText().toString())) {
            setInputState(false, holder);
            return false;
        }
        return true;
    }

    @Override
    public void clearErrors() {
        ViewHolder holder = viewHolderReference.get();
        if (holder != null) {
            setInputState(true, holder);
        }
    }

    protected abstract ViewHolder getViewHolder(LayoutInflater inflater, LinearLayout itemContainer);

    /**
     * Default rule is simply non-empty; subclasses may override it or validate itself.
     */
    protected boolean isTextValid(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * The tag written here is what the text watcher reads to decide whether it has an error to
     * clear.
     */
    protected void setInputState(boolean isValid, ViewHolder holder) {
        holder.errorView.setVisibility(isValid ? View.GONE : View.VISIBLE);
        holder.textInput.setTag(isValid);
    }

    protected class ViewHolder {
        public View container;
        public TextView labelView;
        public TextView errorView;
        public View up;
        public View down;
        public TextView textInput;
    }
}
