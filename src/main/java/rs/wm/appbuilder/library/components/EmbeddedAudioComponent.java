/*
 * Plays one audio clip per component, started and stopped by taps on a single view. parseNode
 * reads the source, images, text style and the loop and autoplay flags; onCreate builds the
 * MediaPlayer and, when src is a SoundCloud page link, starts a Volley request that fills
 * soundCloudId later. A start tap picks a data source and prepares it asynchronously, and
 * onPrepared starts playback. A stop tap or the end of playback resets the player to READY and
 * restores the off image. getView must run before any tap, because it assigns the imageView that
 * onClick and onCompletion draw into.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.FileDescriptor;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.constants.UrlManager;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

/**
 * Embeddable audio component for replaying audio/sound files using two
 * different states (active - play audio, not active - stop audio).
 */
public class EmbeddedAudioComponent extends Component implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    private static final String COMPONENT_NAME = "embededaudio";
    private static final String SOUND_CLOUD_BASE_URL = "//soundcloud.com";

    private String src;
    /**
     * Stays null until the Volley response arrives; a start tap before then falls through to the
     * other source branches.
     */
    private String soundCloudId;
    private boolean autoPlay;
    /**
     * True means the next tap starts playback, so the first tap plays.
     */
    private boolean clickOff = true;
    /**
     * Decides whether stop() runs before reset(); it is set true only when a start tap finds the
     * player already reporting playback.
     */
    private boolean isPlaying;
    private boolean loop;
    private String imageOn;
    private String imageOff;
    /**
     * Assigned in getView and nulled in onDestroy; each getView call replaces it, so only the
     * newest view's image is toggled.
     */
    private ImageView imageView;
    private String text;
    private Typeface font;
    private int textColor;
    private int fontSize;
    /**
     * Integer so that null can mean no background colour was configured.
     */
    private Integer bgColor;
    private int align;
    private MediaPlayer mediaPlayer;
    /**
     * Moves from READY to PREPARED when a source is set, then to STARTED in onPrepared; only READY
     * lets a tap set a new source.
     */
    private MediaPlayerState mediaPlayerState = MediaPlayerState.READY;

    public EmbeddedAudioComponent(String tagName) {
        super(tagName);
    }

    @Override
    public void parseNode(Context context, Element xmlNode) {
        // Defaults to "" so the startsWith and contains checks in onCreate and onClick never see
        // null.
        src = getProperties().getString(PageAttrs.SRC, "");
        autoPlay = getProperties().getBoolean(PageAttrs.AUTO_PLAY, false);
        imageOn = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_ACTIVE));
        imageOff = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
        text = getProperties().getString(PageAttrs.TEXT);
        textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
        fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.BUTTON_FONT_SIZE);
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
        loop = getProperties().getBoolean(PageAttrs.LOOP, false);
        align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);
    }

    @Override
    public void onCreate(Context context) {
        if (!src.startsWith("sounds/") && src.contains(SOUND_CLOUD_BASE_URL))
            loadSoundCloudId(src);

        mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayerState = MediaPlayerState.READY;
            isPlaying = false;

    }

    /**
     * Builds the lookup URL, URL-decodes it and queues a StringRequest; the "id" field of the JSON
     * reply becomes soundCloudId. Parse failures are only printed and network errors are ignored,
     * so in both cases soundCloudId stays null.
     */
    private void loadSoundCloudId(String nameOfTrack) {
        String url = UrlManager.getSoundCloudTrackUrl(nameOfTrack);
        try {
            url = URLDecoder.decode(url, "UTF-8");
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        soundCloudId = jsonObject.getString("id");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            MainApplication.getApp().addToRequestQueue(request);
        } catch (UnsupportedEncodingException e) {
            // Reached only if the UTF-8 charset is unsupported; the request is then never queued.
            ALog.e("Error while decoding url: " + url, e);
        }
    }

    @Override
    public int numberOfViews(Context context) {
        return 1;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is not reused.
        View container = inflater.inflate(R.layout.component_embedded_audio, parent, false);
        TextView textView = (TextView) container.findViewById(R.id.embedded_audio_text);
        imageView = (ImageView) container.findViewById(R.id.embedded_audio_image);
        ImageLoadingUtils.loadImage(context, imageView, imageOff, "default_embeddedaudio_on.png");
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTypeface(font);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            textView.setGravity(align);

        } else
            textView.setVisibility(View.GONE);

        container.setOnClickListener(this);
        if (bgColor != null)
            container.setBackgroundColor(bgColor);

        // auto play
        if (autoPlay) {
            // Forcing clickOff to true makes onClick take the start branch, so autoplay begins
            // each time getView runs.
            clickOff = true;
            onClick(imageView);
        }

        return container;
    }

    @Override
    public void onClick(View view) {
        if (clickOff) {
            ImageLoadingUtils.loadImage(MainApplication.getApp(), imageView, imageOn, "default_embeddedaudio_off.png");
            clickOff = false;

            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        isPlaying = true;
                    }

                    // A data source is set and prepared only from READY: a player already
                    // preparing or started keeps its source. The state is switched first, so if
                    // setDataSource throws, later start clicks skip preparing until a stop click
                    // returns it to READY.
                    if (mediaPlayerState == MediaPlayerState.READY) {
                        mediaPlayerState = MediaPlayerState.PREPARED;
                        if (soundCloudId != null) {
                            mediaPlayer.setDataSource(UrlManager.getSoundCloudStreamUrl(soundCloudId));
                        } else if (src.startsWith("http")) {
                            mediaPlayer.setDataSource(src);
                        } else if (MainApplication.getApp().isLivePreview()) {
                            mediaPlayer.setDataSource(MainApplication.getApp().getServerAddress() + "/" + src);
                        } else {
                            // For a packaged file, the properties resolve src to an
                            // AssetFileDescriptor, which gives an offset and length inside the
                            // package, or to a plain FileDescriptor. With null or any other type
                            // no source is set, prepareAsync throws IllegalStateException, and the
                            // catch below prints it.
                            Object mediaFile = getProperties().getObjectFileDescriptor(PageAttrs.SRC);
                            if (mediaFile != null) {
                                if (mediaFile instanceof AssetFileDescriptor) {
                                    AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) mediaFile;
                                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                            assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                                    // MediaPlayer lets the caller close the descriptor once
                                    // setDataSource has returned.
                                    assetFileDescriptor.close();
                                } else if (mediaFile instanceof FileDescriptor) {
                                    FileDescriptor descriptor = (FileDescriptor) mediaFile;
                                    mediaPlayer.setDataSource(descriptor);
                                }
                            }
                        }
                        mediaPlayer.setLooping(loop);
                        mediaPlayer.setVolume(100.0f, 100.0f);
                        // Returns at once; playback begins in onPrepared when preparation
                        // finishes.
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            ImageLoadingUtils.loadImage(MainApplication.getApp(), imageView, imageOff, "default_embeddedaudio_on.png");
            clickOff = true;

            // stop() runs only when isPlaying was recorded; reset() always runs and returns the
            // player to idle so the next start tap can set a source again.
            if (isPlaying) {
                mediaPlayer.stop();
                isPlaying = false;
            }
            mediaPlayer.reset();
            mediaPlayerState = MediaPlayerState.READY;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as preparation ends, so preparing and playing form one step from
        // the user's view.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.start();
            mediaPlayerState = MediaPlayerState.STARTED;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Matches a stop tap: it resets the player, returns it to READY, shows the off image and
        // arms the next tap to start.
        if (mediaPlayer != null) {
            if (isPlaying) {
                mediaPlayer.stop();
                isPlaying = false;
            }
            mediaPlayer.reset();
            mediaPlayerState = MediaPlayerState.READY;

            ImageLoadingUtils.loadImage(MainApplication.getApp(), imageView, imageOff, "default_embeddedaudio_on.png");
            clickOff = true;
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);

        try {
            imageView = null;
            if (mediaPlayer != null) {
                // Releases the native player; nulling the field makes the null checks in
                // onPrepared and onCompletion skip later callbacks.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    /**
     * Only READY is checked before setting a source; PREPARED and STARTED both block a new one
     * until a reset.
     */
    enum MediaPlayerState {
        STARTED, READY, PREPARED
    }
}
