/*
 * Plays an internet radio stream from a configured URL behind one play/stop image button. onCreate
 * makes a MediaPlayer and registers this object as its prepared and completion listener. getView
 * inflates the layout and binds the text, icon and background. Clicks ask for confirmation until
 * the user agrees; after that, togglePlay alternates between starting (set the data source,
 * prepare asynchronously, start in onPrepared) and stopping (stop, reset). onPause releases a
 * playing player, onResume creates a fresh one, and onDestroy releases it.
 */
package rs.wm.appbuilder.library.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.MainApplication;
import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class RadioPlayerComponent extends Component implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {
    
    private static final String COMPONENT_NAME = "radio";
    
    private String url;
    private String text;
    private String playButton;
    private String stopButton;
    private String bgImageDefault;
    private int textColor;
    private int fontSize;
    private Typeface font;
    private Integer bgColor;
    
    private View container;
    private ProgressBar progressBar;
    
    // use this flag to play, stop the audio
    private boolean playingState = true;
    private MediaPlayer mediaPlayer;
    /**
     * Set only when togglePlay finds the player already playing; the stop paths in onCompletion
     * and togglePlay call stop only while it is true.
     */
    private boolean isPlaying = false;
    /**
     * Cleared once the user accepts the dialog, so later clicks toggle directly.
     */
    private boolean promptToPlay = true;
    
    enum MediaPlayerState{
    	STARTED,READY,PREPARED;
    }
    /**
     * READY means the player is idle and can take a data source, PREPARED means a prepare was
     * requested, and STARTED means onPrepared began playback; reset paths return it to READY.
     */
    private MediaPlayerState mediaPlayerState = MediaPlayerState.READY;
    

    public RadioPlayerComponent(String uid) {
        super(uid);
    }
    
    @Override
    public int numberOfViews(Context context) {
        return 1; 
    }
    
    @Override
    public void parseNode(Context context, Element node) {
        text = getProperties().getString(PageAttrs.TEXT);
        url = getProperties().getString(PageAttrs.URL);
        playButton = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.PLAY_BUTTON));
        stopButton = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.STOP_BUTTON));
        bgImageDefault = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
        textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.BUTTON_FONT_SIZE);
        font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
        bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
    }

    @Override
    public void onCreate(Context context) {
        // onResume calls this again to replace a player that onPause or onDestroy released and set
        // to null.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call and stored in container, so initRadio binds to the
        // latest view and later callbacks update its progress bar.
        container = inflater.inflate(R.layout.component_radio, parent, false);
        initRadio();
        
        return container;
    }
    

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
    
    private void initRadio() {
        ImageView radioOnOff = (ImageView) container.findViewById(R.id.radio_button);
        TextView radioText = (TextView) container.findViewById(R.id.radio_text);
        progressBar = (ProgressBar)container.findViewById(R.id.radio_progress);
        
        // The icon follows playingState, so a view rebuilt while the stream plays still shows
        // stop.
        if(playingState) {
            ImageLoadingUtils.loadImage(MainApplication.getApp(), radioOnOff, playButton, "radio_playbtn.png");
        } else {
            ImageLoadingUtils.loadImage(MainApplication.getApp(), radioOnOff, stopButton, "radio_stopbtn.png");
        }

        radioText.setText(text);
        radioText.setTypeface(font);
        radioText.setTextColor(textColor);
        // setTextSize with one argument takes scaled pixels.
        radioText.setTextSize(fontSize);
        
        ImageLoadingUtils.loadBackgroundImage(MainApplication.getApp(), container, bgImageDefault,
                "default_radiobackground.png", bgColor);

        radioOnOff.setOnClickListener(this);
    }
    
    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // The player is released and set to null, so a later onResume builds a new one.
        try {
	    	progressBar = null;
	    	if(mediaPlayer != null) {
	    		mediaPlayer.release();
	        	mediaPlayer = null;
	    	}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public void onPause(Context context) {
        super.onPause(context);
        try {
        	if(mediaPlayer != null && mediaPlayer.isPlaying()){
        		mediaPlayer.stop();
        		mediaPlayer.release();
        		// A released player can't be used again; onResume makes a new, idle one
        		mediaPlayer = null;
        		isPlaying = false;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public void onResume(Context context) {
        super.onResume(context);
        // Only a released player is replaced, so an idle or prepared one survives a pause.
        if (mediaPlayer == null) {
            onCreate(context);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    	if (mediaPlayer != null) {
	        if (isPlaying) {
				mediaPlayer.stop();
				isPlaying = false;
	        }
	        // reset returns the player to idle, so the next start can call setDataSource again.
	        mediaPlayer.reset();
	        mediaPlayerState = MediaPlayerState.READY;
    	}

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    	if (mediaPlayer != null) {
	    	if (mediaPlayer.isPlaying()) {
	            mediaPlayer.stop();
	        }
	        // Playback begins only here, after prepareAsync finishes; togglePlay shows the spinner
	        // for that wait and this hides it.
	        mediaPlayer.start();
	        mediaPlayerState = MediaPlayerState.STARTED; 
    	}
        progressBar.setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        final ImageView radioOnOff = (ImageView) v;
        if (promptToPlay) {
            // The dialog is built on the view's own context. Because it is not cancelable, the
            // user must choose a button, and choosing no leaves promptToPlay set so the next click
            // asks again.
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage(MainApplication.getApp().getString(R.string.radio_internet))
                   .setCancelable(false)
                   .setPositiveButton(MainApplication.getApp().getString(R.string.radio_yes),
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   promptToPlay = false;
                                   togglePlay(radioOnOff);
                               }
                           })
                   .setNegativeButton(MainApplication.getApp().getString(R.string.radio_no),
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.cancel();
                               }
                           });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            togglePlay(radioOnOff);
        }
    }
    
    private void togglePlay(ImageView radioOnOff) {
        if (playingState) {
        	// The spinner and stop icon appear before preparing, so the button responds while the
        	// stream connects.
        	progressBar.setVisibility(View.VISIBLE);
        	ImageLoadingUtils.loadImage(MainApplication.getApp(), radioOnOff, stopButton, "radio_stopbtn.png");
            try {
            	if (mediaPlayer == null) return;
            	if(mediaPlayer.isPlaying()){
            		isPlaying = true;
            	}
            	// setDataSource is called only from READY. This early return skips it for a
            	// prepare already requested, and also leaves playingState unchanged.
            	if(mediaPlayerState == MediaPlayerState.PREPARED){
            		return;
            	}
            	mediaPlayerState = MediaPlayerState.PREPARED;
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
			} catch (Throwable e) {
				e.printStackTrace();
			}
        } else {
            ImageLoadingUtils.loadImage(MainApplication.getApp(), radioOnOff, playButton, "radio_playbtn.png");
            // Stops a playing player, then resets it so the next start can set the source again,
            // and returns the state to READY.
            if (isPlaying){
            	mediaPlayer.stop();
            	isPlaying = false;
            }
            mediaPlayer.reset();
            mediaPlayerState = MediaPlayerState.READY;
        }
        // Reached after either branch unless the start branch returned early, so the next click
        // does the opposite action.
        playingState = !playingState;
    }
}
