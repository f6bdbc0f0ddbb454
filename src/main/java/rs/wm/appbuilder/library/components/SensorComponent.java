/*
 * Plays a configured sound when the device is tilted toward a side, driven by orientation
 * callbacks from the application's orientation listener. parseNode reads vibration flags,
 * background images and text style; onCreate builds one MediaPlayer that reports prepared and
 * completion events back to this object. onResume starts orientation listening once, and onDestroy
 * stops it and releases the player. Each tilt callback goes through prepare and playMedia, which
 * pick that side's source, may vibrate, and prepare the player asynchronously; onPrepared then
 * starts playback. mediaPlayerState gates this flow: while it is PREPARED, new tilts are ignored
 * until onCompletion, onClick, BASE or a failure sets it back to READY.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Vibrator;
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
import rs.wm.appbuilder.library.components.sensor.OrientationListener;
import rs.wm.appbuilder.library.components.sensor.SensorOrientationEventListener;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class SensorComponent extends Component implements OnPreparedListener, OnCompletionListener, OrientationListener, OnClickListener {

	private static final String COMPONENT_NAME = "sensor";
	
	private String bgImageDefault;
	private String bgImageActive;
	private String text;
	private Typeface font;
	private int textColor;
	private int fontSize;

	private boolean vibrationTop;
	private boolean vibrationBottom;
	
	/**
	 * Set to true in playMedia only when the player is already playing as a new tilt arrives, and
	 * never set back to false in this class; onClick and onCompletion use it to choose stop() over
	 * reset().
	 */
	private boolean isPlaying = false;
	/**
	 * Records whether startListeningOrientation succeeded, so onResume registers at most once and
	 * onDestroy unregisters only after a successful start.
	 */
	private boolean isStarted = false;
	/**
	 * READY means a tilt may prepare a new sound, PREPARED means asynchronous preparation is
	 * pending, and STARTED is set once onPrepared has begun playback.
	 */
	private MediaPlayerState mediaPlayerState = MediaPlayerState.READY;
	private MediaPlayer mediaPlayer;
	/**
	 * Receives this component as its OrientationListener, so tilt events reach onBase and the
	 * on...Up methods below.
	 */
	private SensorOrientationEventListener orientationEventListener = new SensorOrientationEventListener(this);
	
	public SensorComponent(String name) {
		super(name);
	}
	
	@Override
	public void parseNode(Context context, Element xmlNode) {
		// Both flags default to false, so the phone vibrates only for a top or bottom tilt that is
		// configured for it.
		vibrationTop = getProperties().getBoolean(PageAttrs.VIBRATION_TOP, false);
		vibrationBottom = getProperties().getBoolean(PageAttrs.VIBRATION_BOTTOM, false);
		
		// Empty image settings are allowed here; getView falls back to the bundled default and
		// active gyroscope background images.
		bgImageDefault = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
		bgImageActive = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_ACTIVE));
		text = getProperties().getString(PageAttrs.TEXT);
		font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
		textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
		fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.FONT_SIZE);
	}


	@Override
	public void onCreate(Context context) {
		// media
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);		
		// Starting in READY lets the first tilt prepare a sound.
		mediaPlayerState = MediaPlayerState.READY;
		
		isStarted = false;
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		// If startListeningOrientation returns false, isStarted stays false and the next onResume
		// tries again.
		if (MainApplication.getApp().isOrientationManagerSupported()) {
			if (!isStarted) {
				isStarted = MainApplication.getApp().startListeningOrientation(orientationEventListener);
			}
		}
	}
	
	@Override
	public void onDestroy(Context context) {
		super.onDestroy(context);
		if (isStarted) {
			MainApplication.getApp().stopListeningOrientation(orientationEventListener);
		}
		// media
		try {
			// Nulling the field makes onClick, onPrepared and onCompletion do nothing if they run
			// after release.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public int numberOfViews(Context context) {
		return 1;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup container) {
		View layout = inflater.inflate(R.layout.component_sensor, container, false);

		ImageView image = (ImageView) layout.findViewById(R.id.sensor_button);
		TextView textView = (TextView) layout.findViewById(R.id.sensor_text);
		// touch
		layout.setOnClickListener(this);
		// images
		ImageLoadingUtils.loadStateImage(context, image, bgImageDefault, "default_gyroscopebackground.png", bgImageActive, "default_gyroscopebackground_active.png", null);
		// text
		textView.setText(text);
		textView.setTypeface(font);
		textView.setTextColor(textColor);
		// The single-argument setTextSize reads the value as scaled pixels (sp).
		textView.setTextSize(fontSize);
		return layout;
	}

	@Override
	public void onClick(View v) {
		// A tap ends the current sound and sets READY, so the next tilt prepares its sound again.
		if (mediaPlayer != null) {
			if (isPlaying) {
				mediaPlayer.stop();
			} else {
				mediaPlayer.reset();
			}
			mediaPlayerState = MediaPlayerState.READY;
		}
	}

	@Override
	public void onOrientationChanged(final float azimuth, final float pitch, final float roll) {
	}
	
	/**
	 * The level position stops playback, through playMedia's BASE case.
	 */
	@Override
	public void onBase() {
		prepare(Position.BASE);
	}

	@Override
	public void onTopUp() {
		prepare(Position.TOP);
	}

	@Override
	public void onBottomUp() {
		prepare(Position.BOTTOM);
	}

	@Override
	public void onRightUp() {
		prepare(Position.RIGHT);
	}

	@Override
	public void onLeftUp() {
		prepare(Position.LEFT);
	}
	
	/**
	 * Synchronized so tilt callbacks run one at a time. A tilt is dropped while preparation is
	 * pending (PREPARED); if a sound is playing, the player is stopped and reset first so a new
	 * data source can be set. Errors are only printed.
	 */
	private synchronized void prepare(final Position side) {
		if (mediaPlayerState != MediaPlayerState.PREPARED) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				playMedia(side);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void playMedia(final Position side) {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					isPlaying = true;
				}
				// PREPARED is set before the source is chosen so later tilts are ignored
				// meanwhile; the catch block restores READY if anything here throws.
				mediaPlayerState = MediaPlayerState.PREPARED;
				Object mediaFile = null;
				switch (side) {
				case LEFT:
					// A value starting with "http" is passed on as a URL string; any other value
					// is resolved to a file descriptor. The same rule applies to each side.
					mediaFile = getProperties().getString(PageAttrs.LEFT).startsWith("http") ? getProperties().getString(PageAttrs.LEFT) : getProperties().getObjectFileDescriptor(PageAttrs.LEFT);
					break;
				case RIGHT:
					mediaFile = getProperties().getString(PageAttrs.RIGHT).startsWith("http") ? getProperties().getString(PageAttrs.RIGHT) : getProperties().getObjectFileDescriptor(PageAttrs.RIGHT);
					break;
				case TOP:
					if (vibrationTop) {
						Vibrator v = (Vibrator) MainApplication.getApp().getSystemService(Context.VIBRATOR_SERVICE);
						// Short 40 ms pulse, given only for top and bottom tilts.
						v.vibrate(40);
					}
					mediaFile = getProperties().getString(PageAttrs.TOP).startsWith("http") ? getProperties().getString(PageAttrs.TOP) : getProperties().getObjectFileDescriptor(PageAttrs.TOP);
					break;
				case BOTTOM:
					if (vibrationBottom) {
						Vibrator v = (Vibrator) MainApplication.getApp().getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(40);
					}
					mediaFile = getProperties().getString(PageAttrs.BOTTOM).startsWith("http") ? getProperties().getString(PageAttrs.BOTTOM) : getProperties().getObjectFileDescriptor(PageAttrs.BOTTOM);
					break;
				case BASE:
					// Level position stops playback; nothing new is prepared.
					mediaPlayer.stop();
					mediaPlayerState = MediaPlayerState.READY;
					return;
				}
				// An AssetFileDescriptor supplies an offset and length so only its slice is
				// played, and it is closed once the source is set; if the object is neither
				// descriptor type, no source is set.
				if (mediaFile instanceof String) {
					mediaPlayer.setDataSource((String) mediaFile);
				} else {
					AssetFileDescriptor assetFileDescriptor = null;
					FileDescriptor fd = null;
					if (mediaFile instanceof AssetFileDescriptor) {
						assetFileDescriptor = (AssetFileDescriptor) mediaFile;
					} else if (mediaFile instanceof FileDescriptor) {
						fd = (FileDescriptor) mediaFile;
					}
					if (assetFileDescriptor != null) {
						mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
						assetFileDescriptor.close();
					} else if (fd != null) {
						mediaPlayer.setDataSource(fd);
					}
				}
				mediaPlayer.setVolume(1, 1);
				mediaPlayer.setLooping(false);
				// Returns at once; playback begins in onPrepared.
				mediaPlayer.prepareAsync();
			}
		} catch (Throwable e) {
			mediaPlayerState = MediaPlayerState.READY;
			e.printStackTrace();
		}
	}
	
	/**
	 * BASE is the level position; the other four are the side tilted up.
	 */
	enum Position {
		TOP, BOTTOM, LEFT, RIGHT, BASE
	}

	enum MediaPlayerState {
		STARTED, READY, PREPARED
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Setting STARTED lets the next tilt stop this sound and replace it.
			mediaPlayer.start();
			mediaPlayerState = MediaPlayerState.STARTED;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mediaPlayer != null) {
			// Completion returns the state to READY so a later tilt can play again.
			if (isPlaying) {
				mediaPlayer.stop();
			} else {
				mediaPlayer.reset();
			}
			mediaPlayerState = MediaPlayerState.READY;
		}		
	}
	
	@Override
	public String getName() {
		return COMPONENT_NAME;
	}
}
