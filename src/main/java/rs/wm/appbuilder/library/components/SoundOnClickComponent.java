/*
 * Plays one configured sound each time its single view is tapped. parseNode reads text style,
 * background colour and images, and onCreate creates the MediaPlayer with this object as prepared
 * and completion listener. getView builds the view and sends taps to onClick, which resets the
 * player, picks a source from the src property and prepares it asynchronously. onPrepared starts
 * playback and onCompletion returns the state to READY. onDestroy releases the player, after which
 * all the callbacks do nothing.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileDescriptor;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class SoundOnClickComponent extends Component implements OnClickListener, OnPreparedListener, OnCompletionListener {

	private static final String COMPONENT_NAME = "soundonclick";
	
	private String text;
	/**
	 * Kept as an Integer so null can mean no colour; getView sets the layout background only when
	 * it is non-null.
	 */
	private Integer bgColor;
	private int textColor;
	private Typeface font;
	private int align;
	private int fontSize;
	
	private String imageDefault;
	private String imageActive;
	
	/**
	 * Media Player
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Becomes true only when a tap arrives while a sound is playing, and is never cleared here;
	 * onCompletion uses it to choose stop() over reset().
	 */
	private boolean isPlaying = false;
	/**
	 * READY means idle, PREPARED means asynchronous preparation is pending, and STARTED is set by
	 * onPrepared.
	 */
	private MediaPlayerState mediaPlayerState = MediaPlayerState.READY;
	
	public SoundOnClickComponent(String name) {
		super(name);
	}
	
	@Override
	public int numberOfViews(Context context) {
		return 1;
	}

	@Override
	public void parseNode(Context context, Element xmlNode) {
		// text
		text = getProperties().getString(PageAttrs.TEXT);
		// text, text color, font
		textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
		font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
		// The default size comes from the theme's button font size, and getView applies it in sp.
		fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.BUTTON_FONT_SIZE);
		align = getProperties().getAlign(PageAttrs.ALIGN, Gravity.CENTER);
		// bg
		bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
		
		imageDefault = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
		imageActive = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_ACTIVE));
	}

	@Override
	public void onCreate(Context context) {
		// media player
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayerState = MediaPlayerState.READY;
	}
	
	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup container) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.component_sound_on_click, container, false);

		
			ImageView image = (ImageView) layout.findViewById(R.id.sound_on_click_image);
			TextView textView = (TextView) layout.findViewById(R.id.sound_on_click_text);
			// images
			ImageLoadingUtils.loadStateImage(context, image, imageDefault, "default_soundonclickbackground.png", imageActive, "default_soundonclickbackground_active.png", bgColor);
			// text style
			if (!TextUtils.isEmpty(text)) {
				textView.setText(text);
				textView.setTextColor(textColor);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				textView.setTypeface(font);
				textView.setGravity(align);
			} else {
				textView.setVisibility(View.GONE);
			}
			layout.setOnClickListener(this);
		
		if (bgColor != null) {
			layout.setBackgroundColor(bgColor);
		}
		return layout;
	}
	
	@Override
	public void onClick(View v) {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					isPlaying = true;
				}
				// Taps made during preparation are ignored. A tap while STARTED falls through, so
				// the current sound is reset and the clip starts again from the beginning.
				if (mediaPlayerState != MediaPlayerState.PREPARED) {
					// reset() returns the player to idle, which setDataSource needs even after an
					// earlier playback.
					mediaPlayer.reset();
					mediaPlayerState = MediaPlayerState.PREPARED;
					String src = getProperties().getString(PageAttrs.SRC);
					// The source is chosen in this order: a value starting with "http" is used as
					// a URL; in live preview a relative path is joined to the server address, so
					// "sounds/a.mp3" becomes "<server>/sounds/a.mp3"; otherwise it is resolved to
					// a local file descriptor.
					if (src.startsWith("http")) {
						mediaPlayer.setDataSource(src);
					} else if (MainApplication.getApp().isLivePreview()) {
						mediaPlayer.setDataSource(MainApplication.getApp().getServerAddress() + "/" + src);
					} else {
						Object mediaFile = getProperties().getObjectFileDescriptor(PageAttrs.SRC);
						// A null descriptor, or one of another type, leaves no source set.
						if (mediaFile != null) {
							if (mediaFile instanceof AssetFileDescriptor) {
								AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) mediaFile;
								mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
								// Closed once setDataSource has the descriptor, offset and length.
								assetFileDescriptor.close();
							} else if (mediaFile instanceof FileDescriptor) {
								FileDescriptor fd = (FileDescriptor) mediaFile;
								mediaPlayer.setDataSource(fd);
							}
						}
					}
					mediaPlayer.setVolume(100, 100);
					mediaPlayer.setLooping(false);
					mediaPlayer.prepareAsync();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Nothing is preparing, so the next tap tries again
			mediaPlayerState = MediaPlayerState.READY;
		}
	}
	
	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mediaPlayer != null) {
			// Any current playback is stopped before the newly prepared sound starts.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.start();
			mediaPlayerState = MediaPlayerState.STARTED;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mediaPlayer != null) {
			if (isPlaying) {
				mediaPlayer.stop();
			} else {
				// Setting READY lets the next tap prepare the sound again.
				mediaPlayer.reset();
			}
			mediaPlayerState = MediaPlayerState.READY;
		}
	}

	enum MediaPlayerState {
		STARTED, READY, PREPARED
	}

	@Override
	public String getName() {
		return COMPONENT_NAME;
	}
}
