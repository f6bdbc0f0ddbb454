/*
 * A Chronometer that counts down to the wall-clock time in mBase, showing what remains as days,
 * hours, minutes and seconds. Two clocks run side by side. A CountDownTimer is built on attach
 * according to the action; it ticks each second and drives start and stop. A Handler posts itself
 * each second to redraw the text and fire tick listeners. updateRunning runs that loop only while
 * the view is visible and started. When the CountDownTimer finishes in START, CONTINUE or RESET
 * with a URL set and the view visible, that page opens through ActivityManager.
 */
package rs.wm.appbuilder.library.components.timer;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Formatter;
import java.util.IllegalFormatException;
import java.util.Locale;

import rs.wm.appbuilder.library.managers.ActivityManager;

public class CountdownChronometer extends Chronometer {
	
	/**
	 * Maps 0 to START, 1 to CONTINUE, 2 to STOP and 3 to RESET; any other number falls back to
	 * CONTINUE, the default. The chosen action is acted on when the view is attached.
	 */
	public void setAction(int action) {
		switch(action) {
		case 0:
			this.action = Action.START;
			break;
		case 1:
			this.action = Action.CONTINUE;
			break;
		case 2:
			this.action = Action.STOP;
			break;
		case 3:
			this.action = Action.RESET;
			break;
		default:
			this.action = Action.CONTINUE;
			break;
		}
	}
	
	public Action getAction() {
		return action;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Countdown length in milliseconds given to the CountDownTimer; the START and CONTINUE timers
	 * overwrite it with the time left on each tick.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	public long getTimeToFinish() {
		return timeToFinish;
	}

	public void setTimeToFinish(long timeToFinish) {
		this.timeToFinish = timeToFinish;
	}

	/**
	 * Message code for the Handler's once-a-second redraw, used both to post pending ticks and to
	 * remove them.
	 */
	private final static int TICK_WHAT = 3;
	/**
	 * The three-part formatRemainingTime helpers match these by equals to take the hand-built path
	 * instead of String.format.
	 */
	private static final String FAST_FORMAT_MMSS = "%1$02d:%2$02d";
	private static final String FAST_FORMAT_HMMSS = "%1$02d:%2$02d:%3$02d";
	private static final String FAST_FORMAT_DHHMMSS = "%1$02d:%2$02d:%3$02d:%4$02d";
	private static final char TIME_PADDING = '0';
	private static final char TIME_SEPARATOR = ':';

	/**
	 * Target time in milliseconds on the System.currentTimeMillis clock; the text shows the whole
	 * seconds from now until then.
	 */
	private long mBase = 0;
	/**
	 * mVisible follows window visibility, mStarted follows start and stop, and mRunning records
	 * whether the Handler loop is active.
	 */
	private boolean mVisible;
	private boolean mStarted;
	private boolean mRunning;
	private boolean mLogged;

	private OnChronometerTickListener mOnChronometerTickListener;
	private OnChronometerTickListener mOnCountdownCompleteListener;

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private Locale mFormatterLocale;
	/**
	 * One-slot argument array, reused on every redraw, that passes the time text to mFormat.
	 */
	private Object[] mFormatterArgs = new Object[1];
	/**
	 * mFormat wraps the whole time text as a single argument; mChronoFormat, when set, replaces
	 * the fast layouts and receives days, hours, minutes and seconds as four long arguments.
	 */
	private String mFormat;
	private String mChronoFormat;

	/**
	 * Created anew on each attach and cancelled on detach.
	 */
	private CountDownTimer countDownTimer;
	
	/**
	 * Page opened through ActivityManager when the countdown ends while the view is visible; null
	 * opens nothing.
	 */
	private String url = null;
	private long time = 0;
	private long timeToFinish = 0;
	private Action action = Action.CONTINUE;
	
	/**
	 * Whole seconds left and whether any remain, as of the latest updateText.
	 */
	private long seconds;
	private boolean stillRunning;
	/**
	 * Shared buffer for the fast formats; each helper clears it before writing, and toString
	 * copies the text out before the next use.
	 */
	private StringBuilder mRecycle = new StringBuilder(8);

	public CountdownChronometer(Context context) {
		this(context, null, 0, 0);
	}

	public CountdownChronometer(Context context, long base) {
		this(context, null, 0, base);
	}

	public CountdownChronometer(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	/**
	 * Every constructor ends here; base is the wall-clock target, so the default 0 shows 00:00
	 * straight away.
	 */
	public CountdownChronometer(Context context, AttributeSet attrs, int defStyle, long base) {
		super(context, attrs, defStyle);
		init(base);
	}

	private void init(long base) {
		mBase = base;
		updateText(System.currentTimeMillis());
	}

	/**
	 * Fires a tick to listeners before redrawing, so a listener that reads the text sees the
	 * previous value.
	 */
	public void setBase(long base) {
		mBase = base;
		dispatchChronometerTick();
		updateText(System.currentTimeMillis());
	}

	public long getBase() {
		return mBase;
	}

	/**
	 * mFormatBuilder is created on the first non-null format and kept; updateText relies on it
	 * existing whenever mFormat is set.
	 */
	public void setFormat(String format) {
		
		mFormat = format;
		if (format != null && mFormatBuilder == null) {
			mFormatBuilder = new StringBuilder(format.length() * 2);
		}
	}

	public String getFormat() {
		return mFormat;
	}
	
	public void setCustomChronoFormat(String format) {
		mChronoFormat = format;
	}
	
	public String getCustomChronoFormat() {
		return mChronoFormat;
	}

	public void setOnChronometerTickListener(OnChronometerTickListener listener) {
		mOnChronometerTickListener = listener;
	}

	public OnChronometerTickListener getOnChronometerTickListener() {
		return mOnChronometerTickListener;
	}

	public void setOnCompleteListener(OnChronometerTickListener listener) {
		mOnCountdownCompleteListener = listener;
	}

	public OnChronometerTickListener getOnCompleteListener() {
		return mOnCountdownCompleteListener;
	}

	/**
	 * Only marks the countdown as wanted; the Handler loop starts only if the window is also
	 * visible.
	 */
	public void start() {
		mStarted = true;
		
		updateRunning();
	}

	public void stop() {
		mStarted = false;
		
		updateRunning();
	}

	public void setStarted(boolean started) {
		mStarted = started;
		updateRunning();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Each attach builds a new one-second CountDownTimer over the current time value.
		switch (this.action) {
		case START:
			countDownTimer = new CountDownTimer(time, 1000) {

			    public void onTick(long millisUntilFinished) {
			    	// Calling start on every tick restarts the Handler loop if the view became
			    	// visible again after a stop.
			    	CountdownChronometer.this.start();
			    	time = millisUntilFinished;
			    	// Under two seconds left counts as zero; for example, millisUntilFinished 1500
			    	// stores 0.
			    	if(time < 2000)
			    		time = 0;
			    	setTime(time);
			    	
			    	// Clearing mRunning first makes any queued Handler message a no-op, since
			    	// handleMessage checks it.
			    	if(!mVisible) {
						mRunning = false;
						stop();
					}
			    }

			    // Opens the URL page only if the view is still visible when the countdown ends.
			    public void onFinish() {			    	
			    	stop();
			    	time = 0;
			    	setTime(time);
			    	if(url != null && mVisible)
			    		  ActivityManager.getManager().openAMLPage(url);
			     }
			  };
			  countDownTimer.start();
			break;
		case CONTINUE:
			// Identical to START; both resume from the time field as it stands.
			countDownTimer = new CountDownTimer(time, 1000) {

			    public void onTick(long millisUntilFinished) {
			    	CountdownChronometer.this.start();
			    	time = millisUntilFinished;
			    	if(time < 2000)
			    		time = 0;
			    	setTime(time);
			    	
			    	if(!mVisible) {
						mRunning = false;
						stop();
					}
			    }

			    public void onFinish() {
			    	stop();
			    	time = 0;
			    	setTime(time);
			    	if(url != null && mVisible)
			    		ActivityManager.getManager().openAMLPage(url);
			     }
			  };
			  countDownTimer.start();
			break;
		// Keeps the display stopped on every tick and leaves time unchanged, so a later attach
		// starts over from the same value.
		case STOP:
			countDownTimer = new CountDownTimer(time, 1000) {

			    public void onTick(long millisUntilFinished) {
			    	stop();
			    	if(!mVisible) {
						mRunning = false;
						stop();
					}
			    }

			    public void onFinish() {
			    	stop();
			    	setTime(time);
			     }
			  };
			  countDownTimer.start();
			break;
		// Starts the display each tick but never writes time back, so the next attach runs the
		// full length again.
		case RESET:
			countDownTimer = new CountDownTimer(time, 1000) {

			    public void onTick(long millisUntilFinished) {
			    	CountdownChronometer.this.start();
			    	if(!mVisible) {
						mRunning = false;
						stop();
					}
			    }

			    public void onFinish() {
			    	stop();
			    	if(url != null && mVisible)
				    	ActivityManager.getManager().openAMLPage(url);
			     }
			  };
			  countDownTimer.start();
			break;
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A new one starts from the time left when the view is attached again
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Clearing mVisible makes updateRunning switch the Handler loop off.
		mVisible = false;
		updateRunning();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Any state other than VISIBLE, such as INVISIBLE or GONE, counts as hidden.
		if(visibility == Chronometer.VISIBLE) 
			mVisible = true;
		else 
			mVisible = false;
		
		updateRunning();
	}

	/**
	 * Computes whole seconds from now to mBase, formats them, and returns false once none remain.
	 * For example, mBase 90500 ms ahead gives 90 seconds, shown as 01:30. Integer division means
	 * any gap under one second already counts as finished, and negative gaps clamp to 0.
	 */
	protected synchronized boolean updateText(long now) {
		
		seconds = mBase - now;

		seconds /= 1000; // Seconds
		stillRunning = true;

		if (seconds <= 0) {
			stillRunning = false;
			// Reset
			seconds = 0;
		}

		String text = formatRemainingTime(mRecycle, seconds);

		if (mFormat != null) {
			Locale loc = Locale.getDefault();
			// The Formatter is rebuilt when the default locale changes, so the wrapping follows
			// the current locale.
			if (mFormatter == null || !loc.equals(mFormatterLocale)) {
				mFormatterLocale = loc;
				mFormatter = new Formatter(mFormatBuilder, loc);
			}
			mFormatBuilder.setLength(0);
			mFormatterArgs[0] = text;
			try {
				mFormatter.format(mFormat, mFormatterArgs);
				text = mFormatBuilder.toString();
			} catch (final IllegalFormatException ex) {
				if (!mLogged) {
					mLogged = true;
				}
			}
		}

		setText(text);
		return stillRunning;
	}

	/**
	 * Refreshes the running state, then returns true while the display loop is running.
	 */
	protected boolean isFinished() {
		updateRunning();
		return mRunning;
	}

	/**
	 * Acts only when visible-and-started differs from mRunning. When switching on, a first redraw
	 * decides: time left starts the one-second loop, while none left keeps mRunning false and
	 * clears pending ticks.
	 */
	private void updateRunning() {
		boolean running = mVisible && mStarted;
		if (running != mRunning) {
			if (running) {
				if (updateText(System.currentTimeMillis())) {

					dispatchChronometerTick();

					mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 1000);
				} else {
					running = false;
					if(!mRunning) 
						countDownTimer.cancel();
					mHandler.removeMessages(TICK_WHAT);
				}

			} else {
				mHandler.removeMessages(TICK_WHAT);
			}

			mRunning = running;
		}
	}

	/**
	 * Self-posting loop: each message redraws and reposts itself one second later while time
	 * remains; at zero it fires the complete listener and stops.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

			// Messages still queued after the loop was switched off are ignored here.
			if (mRunning) {
				if (updateText(System.currentTimeMillis())) {
					dispatchChronometerTick();
					sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000);
					
				} else {
					dispatchCountdownCompleteEvent();
					stop();
				}
			}
		}
	};

	void dispatchChronometerTick() {
		if (mOnChronometerTickListener != null) {
			mOnChronometerTickListener.onChronometerTick(this);
		}
	}

	/**
	 * The complete listener reuses the tick listener interface and receives this view.
	 */
	void dispatchCountdownCompleteEvent() {
		if (mOnCountdownCompleteListener != null) {
			mOnCountdownCompleteListener.onChronometerTick(this);
		}
	}

	/**
	 * Splits the seconds into days, hours, minutes and seconds; for example, 93784 gives 1 day, 2
	 * h, 3 min, 4 s, shown as 1:02:03:04 in the fast layout. When mChronoFormat is set it always
	 * gets all four parts; otherwise the largest non-zero unit picks the layout.
	 */
	private String formatRemainingTime(StringBuilder recycle, long elapsedSeconds) {
		long days = 0;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;

		if (elapsedSeconds >= 86400) {
			days = elapsedSeconds / 86400;
			elapsedSeconds -= days * 86400;
		}

		if (elapsedSeconds >= 3600) {
			hours = elapsedSeconds / 3600;
			elapsedSeconds -= hours * 3600;
		}

		if (elapsedSeconds >= 60) {
			minutes = elapsedSeconds / 60;
			elapsedSeconds -= minutes * 60;
		}

		seconds = elapsedSeconds;

		String text = null;
		if(mChronoFormat != null) {
			text = formatRemainingTime(recycle, mChronoFormat, days, hours, minutes, seconds);
		} else {
			if (days > 0)
				text = formatRemainingTime(recycle, FAST_FORMAT_DHHMMSS, days, hours, minutes,
					seconds);
			else if (hours > 0)
				text = formatRemainingTime(recycle, FAST_FORMAT_HMMSS, hours, minutes, seconds);
			else {
				text = formatRemainingTime(recycle, FAST_FORMAT_MMSS, minutes, seconds);
			}
		}

		return text;
	}

	/**
	 * When format is exactly the fast constant, builds the text by hand with two-digit fields and
	 * an unpadded leading unit; any other format goes to String.format with the parts as longs.
	 */
	private static String formatRemainingTime(StringBuilder recycle, String format, long days,
			long hours, long minutes, long seconds) {
		String text = null;

		if (FAST_FORMAT_DHHMMSS.equals(format)) {
			StringBuilder sb = recycle;
			if (sb == null) {
				sb = new StringBuilder(8);
			} else {
				sb.setLength(0);
			}

			sb.append(days);
			sb.append(TIME_SEPARATOR);

			// After the split, hours stay below 24 and minutes and seconds below 60, so two digits
			// always suffice; for example, hours 7 gives 07.
			if (hours < 10)
				sb.append(TIME_PADDING);
			else
				sb.append(toDigitChar(hours / 10));
			sb.append(toDigitChar(hours % 10));
			sb.append(TIME_SEPARATOR);

			if (minutes < 10)
				sb.append(TIME_PADDING);
			else
				sb.append(toDigitChar(minutes / 10));
			sb.append(toDigitChar(minutes % 10));
			sb.append(TIME_SEPARATOR);

			if (seconds < 10)
				sb.append(TIME_PADDING);
			else
				sb.append(toDigitChar(seconds / 10));
			sb.append(toDigitChar(seconds % 10));

			text = sb.toString();
		} else {
			text = String.format(format, days, hours, minutes, seconds);
		}
		return text;
	}

	/**
	 * The same hand-built path for hours:minutes:seconds, used when no days remain; for example,
	 * 3725 seconds gives 1:02:05.
	 */
	private static String formatRemainingTime(StringBuilder recycle, String format, long hours,
			long minutes, long seconds) {
		String text = null;

		if (FAST_FORMAT_HMMSS.equals(format)) {
			StringBuilder sb = recycle;
			if (sb == null) {
				sb = new StringBuilder(8);
			} else {
				sb.setLength(0);
			}

			sb.append(hours);
			sb.append(TIME_SEPARATOR);

			if (minutes < 10)
				sb.append(TIME_PADDING);
			else
				sb.append(toDigitChar(minutes / 10));
			sb.append(toDigitChar(minutes % 10));
			sb.append(TIME_SEPARATOR);

			if (seconds < 10)
				sb.append(TIME_PADDING);
			else
				sb.append(toDigitChar(seconds / 10));
			sb.append(toDigitChar(seconds % 10));

			text = sb.toString();
		} else {
			text = String.format(format, hours, minutes, seconds);
		}
		return text;
	}

	/**
	 * Two-field layout used when less than an hour remains; for example, 65 seconds gives 01:05,
	 * and 0 gives 00:00.
	 */
	private static String formatRemainingTime(StringBuilder recycle, String format, long minutes,
			long seconds) {
		String text = null;

		if (FAST_FORMAT_MMSS.equals(format)) {
			StringBuilder sb = recycle;
			if (sb == null) {
				sb = new StringBuilder(8);
			} else {
				sb.setLength(0);
			}

			if (minutes < 10)
				sb.append(TIME_PADDING);
			else
				sb.append(toDigitChar(minutes / 10));
			sb.append(toDigitChar(minutes % 10));
			sb.append(TIME_SEPARATOR);

			if (seconds < 10)
				sb.append(TIME_PADDING);
			else
				sb.append(toDigitChar(seconds / 10));
			sb.append(toDigitChar(seconds % 10));

			text = sb.toString();
		} else {
			text = String.format(format, minutes, seconds);
		}
		return text;
	}

	/**
	 * Turns a value from 0 to 9 into its ASCII digit by offset from '0'.
	 */
	private static char toDigitChar(long digit) {
		return (char) ('0' + digit);
	}

	/**
	 * Countdown modes chosen by setAction and applied when the view is attached.
	 */
	enum Action {
		START, STOP, RESET, CONTINUE
	}
}
