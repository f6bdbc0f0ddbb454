/*
 * Opens the Foursquare venue map, first getting an access token through an auth dialog when none
 * is stored. The constructor reads the stored token and prepares the dialog; init then either
 * shows the dialog or opens the map directly. A successful auth saves the token both to the field
 * and to FoursquarePreference before opening the map, so later instances skip the dialog.
 */
package rs.wm.appbuilder.library.components.foursquare;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.managers.ActivityManager;

public class FoursquareApp {

    private ArrayList<String> venues;

    private String accessToken;

    private FoursquareAuthDialog authorizeDialog;

    public FoursquareApp(Context context, ArrayList<String> venues) {
        this.venues = venues;
        // The token is read only once here; a null value makes init show the dialog.
        accessToken = FoursquarePreference.getAccessToken();
        authorizeDialog = new FoursquareAuthDialog(context, new FoursquareAuthDialog.FsqDialogListener() {
            @Override
            public void onComplete(String accessToken) {
                FoursquareApp.this.saveAccessToken(accessToken);
                FoursquareApp.this.openMap();
            }

            @Override
            public void onError(String error) {
                // The application context is used because it outlives the dialog's context; the
                // map is not opened on error.
                Toast.makeText(MainApplication.getApp(),R.string.fq_auth_faild,Toast.LENGTH_LONG).show();
            }
        });
    }

    public void init() {
        if (accessToken == null) {
            // need to auth
            authorizeDialog.show();
        }
        else {
            openMap();
        }
    }

    private void saveAccessToken(String accessToken) {
        this.accessToken = accessToken;
        FoursquarePreference.storeAccessToken(accessToken);
    }

    protected void openMap() {
        ActivityManager.getManager().openFoursquareMapActivity(venues);
    }
}
