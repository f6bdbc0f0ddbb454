/*
 * Builds the form's submit button and, when the form is sent, validates every component, gathers
 * their values into one ordered map and posts it as JSON on a background task. submitForm drives
 * the flow: a failed validation only shows a toast, and otherwise SubmitFormTask performs the HTTP
 * POST. Back on the main thread, the task reports the outcome and resets the components after a
 * 200 response. The styling fields are set once at construction and read each time getView builds
 * a view.
 */
package rs.wm.appbuilder.library.components.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public class FormSubmit {

    private String buttonText;

    /**
     * The constructor always overwrites these defaults, so only its arguments take effect.
     */
    private int buttonTextColor = Color.WHITE;
    private int buttonFontSize = 14;

    private Typeface buttonFont = Typeface.DEFAULT;

    private String buttonBgImageDefault;
    private String buttonBgImageActive;

    /**
     * Nullable: null leaves the layout's card colour in place, while a value is passed to the
     * image loader and set on the card.
     */
    private Integer buttonBgColor;


    public FormSubmit(String buttonText, int buttonTextColor, int buttonFontSize, Typeface buttonFont,
                      Integer buttonBgColor, String buttonBgImageDefault, String buttonBgImageActive) {
        this.buttonText = buttonText;
        this.buttonTextColor = buttonTextColor;
        this.buttonFontSize = buttonFontSize;
        this.buttonFont = buttonFont;

        this.buttonBgColor = buttonBgColor;

        this.buttonBgImageDefault = buttonBgImageDefault;
        this.buttonBgImageActive = buttonBgImageActive;
    }


    public View getView(Context context, LayoutInflater inflater, LinearLayout itemContainer) {

        // attachToRoot is false, so the card gets layout params from itemContainer but is not
        // added to it; the caller must add the returned view.
        CardView buttonView = (CardView) inflater.inflate(R.layout.form_submit, itemContainer, false);

        ImageView button = (ImageView) buttonView.findViewById(R.id.button_form);
        TextView text = (TextView) buttonView.findViewById(R.id.button_text_form);

        text.setText(buttonText);
        text.setTextColor(buttonTextColor);
        text.setTypeface(buttonFont);
        // The size is in scaled pixels, so a value of 14 follows the user's font scale setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);

        // With a default image URL, the image view is given both state images along with bundled
        // fallback names; without one, the text view gets the drawable background instead.
        if (!TextUtils.isEmpty(buttonBgImageDefault)) {
            ImageLoadingUtils.loadStateImage(context, button,
                    buttonBgImageDefault, "default_send_btn.png",
                    buttonBgImageActive, "default_send_btn_active.png",
                    buttonBgColor);
        } else {
            text.setBackgroundResource(R.drawable.card_button_background);
        }

        // This runs after the image branch, so a set colour always reaches the card whichever
        // branch ran.
        if (buttonBgColor != null) {
            buttonView.setCardBackgroundColor(buttonBgColor);
        }

        return buttonView;
    }

    public void submitForm(Context context, String formName, String formEmail, List<AbstractFormComponent> formComponents) {

        Map<String,String> data = new LinkedHashMap<String, String>();

        boolean isValid = true;
        // There is no early exit: validate() is called on every component even after one fails, so
        // each gets its own check before the single toast.
        for(AbstractFormComponent formComponent : formComponents) {
            if (!formComponent.validate()) {
                isValid = false;
            }
        }

        if (!isValid) {
            Toast.makeText(context,R.string.form_required_field,Toast.LENGTH_LONG).show();
        }
        else {
            // Components write into one shared map in list order; the LinkedHashMap keeps that
            // order, and a key added twice keeps the later value.
            for(AbstractFormComponent formComponent : formComponents) {
                formComponent.addData(data);
            }

            // The URL is built from the form name and email and passed as the task's only
            // parameter, which is read back as params[0].
            new SubmitFormTask(context, formComponents, data).execute(UrlManager.getFormUrl(formName, formEmail));
        }
    }

    public static class SubmitFormTask extends AsyncTask<String, Void, Boolean> {

        private final Gson gson = new Gson();
        /**
         * The context is held weakly so the pending request does not keep the screen's context
         * alive; onPostExecute checks it for null.
         */
        private WeakReference<Context> contextReference;
        private List<AbstractFormComponent> formComponents;

        private Map<String, String> data;

        public SubmitFormTask(Context context, List<AbstractFormComponent> formComponents, Map<String, String> data) {
            contextReference = new WeakReference<Context>(context);
            this.formComponents = formComponents;
            this.data = data;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // This runs off the main thread. Any exception, from building the request to reading
            // the response, lands in the catch and yields false, as does any status other than
            // 200, e.g. 201 or 302.
            HttpClient httpclient = new DefaultHttpClient();
            String url = params[0];
            HttpPost httppost;
            try {
                httppost = new HttpPost(url);
                httppost.addHeader("source", "WMAppBuilderApp");
                httppost.addHeader("secretKey", Headers.SECRET_KEY_VALUE);

                JsonObject dataJson = new JsonObject();
                // Every map value is added as a JSON string property, so numbers or checkbox
                // values arrive as strings.
                for(String key : data.keySet()) {
                    dataJson.addProperty(key, data.get(key));
                }

                String jsonString = gson.toJson(dataJson);
                ALog.d(FormSubmit.class, "Sending josn: " + jsonString + " To url: " + url);

                StringEntity entity = new StringEntity(jsonString,"UTF-8");
                entity.setContentType("application/json; charset=UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);

                int statusCode = response.getStatusLine().getStatusCode();

                // The rest of the body is read so the connection is released; the status code was
                // taken first.
                response.getEntity().consumeContent();

                ALog.d(FormSubmit.class, "Got status code: " + statusCode);

                if (statusCode == 200) {
                    return true;
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
            //failed
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            Context context = contextReference.get();
            // the screen that started the submission may already be gone
            if (context == null) {
                return;
            }
            // Components are reset only on success, so a failed send keeps the entered values for
            // a retry.
            if (isSuccess) {
                Toast.makeText(context,R.string.form_submitted,Toast.LENGTH_SHORT).show();
                for(AbstractFormComponent formComponent : formComponents) {
                    formComponent.resetViews();
                }
            }
            else {
                Toast.makeText(context,R.string.form_not_submitted,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
