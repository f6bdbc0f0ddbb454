/*
 * Robolectric tests of the Facebook album features on albums.aml. An album card opens the album
 * screen, whose grid then opens the slider at the tapped photo. The camera screen asks for exactly
 * one capture, even after being recreated, and uploads the photo scaled down. The camera test acts
 * as the camera app itself: it writes a JPEG to the output URI from the capture intent, returns
 * RESULT_OK, and then polls the server's album store until the photo arrives.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import rs.wm.appbuilder.library.components.facebook.FacebookAlbumActivity;
import rs.wm.appbuilder.library.components.facebookcamera.FacebookCameraActivity;
import standin.StandInServer;

public class SocialAlbumsTest extends AppTest {

    @Test
    public void facebookAlbumCardOpensTheAlbumsPhotos() {
        open("albums.aml");
        tap("Summer");
        Intent intent = nextStarted();
        assertEquals("a1", intent.getStringExtra("facebook_album_id"));
        // Built from the card's intent, which carries the album id in facebook_album_id.
        FacebookAlbumActivity album = Robolectric.buildActivity(FacebookAlbumActivity.class, intent).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gallery_grid);
        waitFor("photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Position 1 is the second photo; the slider intent's galleryImages list must hold the
        // album's photos in order.
        grid.performItemClick(null, 1, 1);
        assertEquals("http://127.0.0.1/files/photo2.png", shadowOf(album).getNextStartedActivity().getStringArrayListExtra("galleryImages").get(1));
    }

    @Test
    public void facebookCameraUploadsTheResizedPhoto() throws Exception {
        open("albums.aml");
        tap("facebookcamera");
        ActivityController<FacebookCameraActivity> cameraScreen = Robolectric.buildActivity(FacebookCameraActivity.class, nextStarted()).setup();
        // The capture request is taken before recreation, and its intent is used afterwards both
        // to find the output URI and to return the result.
        ShadowActivity.IntentForResult capture = shadowOf(cameraScreen.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Turning the phone while the camera is open builds the screen again, with no second camera
        FacebookCameraActivity camera = cameraScreen.recreate().get();
        ShadowActivity.IntentForResult next = shadowOf(camera).getNextStartedActivityForResult();
        // After recreate, either nothing more was started or what was started is not a second
        // capture request.
        assertTrue(next == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()));
        // The camera app's part: it writes the photo to the media store entry it was given
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        // The JPEG is written to the EXTRA_OUTPUT URI through the activity's ContentResolver,
        // which is where the screen asked the camera to put the photo.
        try (OutputStream out = camera.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The new photo is the second one in album a2, so a size of two shows that the upload
        // reached the server.
        waitFor("upload", () -> StandInServer.store.object("facebook").getAsJsonObject("albums").getAsJsonObject("a2").getAsJsonArray("photos").size() == 2);
        waitFor("message", () -> "The photo was uploaded".equals(ShadowToast.getTextOfLatestToast()));
        String name = StandInServer.store.object("facebook").getAsJsonObject("albums").getAsJsonObject("a2").getAsJsonArray("photos").get(1).getAsJsonObject().get("file").getAsString();
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        byte[] uploaded = StandInServer.store.file(name);
        // With inJustDecodeBounds set, only the size is decoded into outWidth and no pixels are
        // allocated.
        android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        // The uploaded width must be a quarter of the display width; for example, on a display 480
        // px wide the photo is 120 px wide.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 4, size.outWidth);
    }
}
