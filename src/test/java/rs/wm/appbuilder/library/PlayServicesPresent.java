package rs.wm.appbuilder.library;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Play services, present: a Robolectric shadow for the start and the tests that name
 * it in their config. Robolectric's own module shadows-playservices (4.11.1 and 4.13 are served)
 * can't be used with Robolectric 4.18.1, whose ShadowProvider.reset(ClassTracker) it lacks.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesPresent {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
