/*
 * Takes a photo with the system camera and uploads it to an album. onCreate inserts an empty
 * MediaStore row and passes its URI to the camera as the output target. onActivityResult resolves
 * that row to a file, shrinks it and hands the path to the background Task, which calls uploadFile
 * to stream the file as a multipart POST while reporting the percent read to a progress dialog.
 * imageUri and fileName are kept in the saved instance state so a recreated activity can still
 * find the photo. The activity finishes after a cancelled capture or after the upload result,
 * showing a toast in either case.
 */
package rs.wm.appbuilder.library.components.facebookcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.Headers;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.BitmapUtils;

public class FacebookCameraActivity extends Activity {

    /**
     * Matched in onActivityResult so that only this camera request is handled.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 111;
    /**
     * Created in onCreate and shared with Task, which configures it, shows it and dismisses it.
     */
    private ProgressDialog bar;
    /**
     * Row that the camera writes the picture into; it is set in onCreate or restored from the
     * saved state.
     */
    private Uri imageUri;
    private String albumID;
    private String appId;
    /**
     * Used both as the MediaStore title and as the filename in the multipart upload.
     */
    private String fileName;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bar = new ProgressDialog(this);
        albumID = getIntent().getStringExtra("camera_param_album_id");
        appId = MainApplication.getApp().getAppId();
        // Recreated while the camera is open: its result goes to the row made before
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            fileName = savedInstanceState.getString("fileName");
            return;
        }
        // The name is made unique per capture with a millisecond timestamp, e.g.
        // "appbuilderphoto_" + millis + ".jpg".
        fileName = "appbuilderphoto_" + System.currentTimeMillis() + ".jpg";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.camera_image_capture));
        // The row is created before the camera starts so EXTRA_OUTPUT has a destination, and the
        // camera writes the full-size image there.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent,
                CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Stores what the restore branch in onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putString("fileName", fileName);
    }

    /**
     * The data intent is not consulted; the photo is located through imageUri.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                File file = convertImageUriToFile(imageUri, this);

                // The target width is a quarter of the screen width, e.g. 1080 px gives 270. If
                // resizing throws, file keeps the original path and the unresized photo is
                // uploaded.
                try {
                    file = new File(BitmapUtils.doResize(Theme.getTheme().getWidthPixels() / 4,
                            file.getAbsolutePath()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The server receives the generated fileName, not the name of the resized file.
                new Task(bar, this, albumID, appId, fileName).execute(file.getAbsolutePath());
            } else {
                Toast.makeText(this, getResources().getString(R.string.image_not_taken_msg), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Analytics sessions are opened here and closed in onStop, and only when analytics is
     * available.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (MainApplication.getApp().isAnalyticsAvailable()) {
            FlurryAgent.onStartSession(this, MainApplication.getApp().getAnalyticsId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MainApplication.getApp().isAnalyticsAvailable()) {
            FlurryAgent.onEndSession(this);
        }
    }


    /**
     * Queries the MediaStore row for its DATA path and returns a File for the first row, or null
     * when the cursor has no rows. The finally block closes the cursor on every path.
     */
    public File convertImageUriToFile(Uri imageUri, FacebookCameraActivity activity) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = activity.getContentResolver().query(imageUri, proj, null, null, null);
            int fileColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int orientationColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            if (cursor.moveToFirst()) {
                String orientation = cursor.getString(orientationColumnIndex);
                return new File(cursor.getString(fileColumnIndex));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Lets the static uploadFile report progress without depending on AsyncTask.
     */
    private interface Progress {
        void progress(int value);
    }

    /**
     * Runs the upload off the main thread. progress() is called on the worker thread and goes
     * through publishProgress, so the dialog is touched only on the UI thread.
     */
    private static class Task extends AsyncTask<String, Integer, Boolean> implements Progress {

        private ProgressDialog bar;
        private FacebookCameraActivity act;
        private String albumId;
        private String appId;
        private String fileName;


        public Task(ProgressDialog bar, FacebookCameraActivity act, String albumId, String appId, String fileName) {
            this.bar = bar;
            this.act = act;
            this.albumId = albumId;
            this.appId = appId;
            this.fileName = fileName;
        }

        protected Boolean doInBackground(String... urls) {
            return FacebookCameraActivity.uploadFile(urls[0], albumId, appId, fileName, this);
        }

        /**
         * The dialog is set up and shown on each update, so it first appears with the first chunk
         * read rather than when the task starts.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            bar.setMessage(act.getString(R.string.camera_image_upload));
            bar.setCancelable(false);
            bar.setProgress(progress[0]);
            bar.show();
        }

        public void progress(int progress) {
            publishProgress(progress);
        }

        /**
         * Runs on the UI thread: it dismisses the dialog, shows the outcome and finishes the
         * activity whether or not the upload succeeded.
         */
        protected void onPostExecute(Boolean result) {
            bar.dismiss();
            if (result) {
                Toast.makeText(act, act.getResources().getString(R.string.image_uploaded_msg), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(act, act.getResources().getString(R.string.image_not_uploaded_msg), Toast.LENGTH_LONG).show();
            }
            act.finish();
        }
    }

    /**
     * Returns true only when the server answers 200. Any exception, whether from the file or the
     * network, is printed and leaves the result false.
     */
    public static boolean uploadFile(String pathToOurFile, String albumID, String appId, String fileName, final Progress progress) {

        String urlServer = UrlManager.getUploadURL(albumID);
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        boolean status = false;

        try {
            File file = new File(pathToOurFile);
            final long fileLength = file.length();
            // Counts the bytes returned by each read and turns the running total into a percentage
            // of the file length. totalBytesRead is a double so the division is not truncated;
            // e.g. 512 of 2048 bytes gives 25.
            FileInputStream fileInputStream = new FileInputStream(file) {
                double totalBytesRead;

                @Override
                public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
                    int intData = super.read(buffer, byteOffset, byteCount);
                    totalBytesRead += intData;
                    double progressValue = (totalBytesRead / fileLength) * 100;

                    Log.d("", "progressValue: " + progressValue);
                    progress.progress((int) progressValue);
                    return intData;
                }
            };

            URL url = new URL(urlServer);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // The app id and a key from Headers travel as request headers rather than as form
            // fields.
            connection.setRequestProperty("appKey", appId);
            connection.setRequestProperty("source", "WMAppBuilderApp");
            connection.setRequestProperty("secretKey", Headers.SECRET_KEY_VALUE);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            // The body is built by hand: a boundary line, the Content-Disposition header for field
            // "image" with the file name, a blank line, the raw bytes, a CRLF and the closing
            // boundary ending in "--".
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\""
                    + fileName + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            int bytesRead, bufferSize;
            byte[] buffer;
            // Reading 1 KB at a time means a progress update is published for every kilobyte.
            int maxBufferSize = 1024;

            bufferSize = maxBufferSize;
            buffer = new byte[bufferSize];

            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();

            // The request is sent and the response awaited here, so this call must come after the
            // body is written and flushed.
            int serverResponseCode = connection.getResponseCode();

            fileInputStream.close();
            outputStream.close();
            status = (serverResponseCode == 200);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return status;
    }
}
