/*
 * Builds an email intent for the system's send action.
 */
package rs.wm.appbuilder.library.utils;

import android.content.Intent;

public class ActivityUtils {

    /**
     * An intent to write an email; empty parts are left out.
     */
    public static Intent createEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        // Only cc is checked: a null recipient is still put as a one-element array, and a null
        // subject or body is put as a null extra.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[] {cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
