/*
 * Shows a countdown in a CountdownChronometer built from the component's properties. parseNode
 * reads the type, the duration (given in seconds, stored in ms), the target url and the style. In
 * getView, a "global" timer is driven by its action property, and any other timer starts once
 * against an end time fixed on its first build. The chronometer field holds the latest view's
 * chronometer and is shared with the lifecycle methods: onPause stores the remaining time,
 * onResume restarts from it, and onStop and onDestroy stop it.
 */
package rs.wm.appbuilder.library.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.w3c.dom.Element;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.components.timer.CountdownChronometer;
import rs.wm.appbuilder.library.page.PageAttrs;
import rs.wm.appbuilder.library.theme.ThemeAttr;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;
import rs.wm.appbuilder.library.utils.ImageUtils;

public class TimerComponent extends Component {

    private static final String COMPONENT_NAME = "timer";
    private CountdownChronometer chronometer;
    private Typeface font;
    private int fontSize;
    private int textColor;
    private Integer bgColor;
    private String imageUrl;

    private String type;
    /**
     * Remaining duration in ms: parseNode sets it, onPause updates it, and onResume and the global
     * branch use it.
     */
    private long time = 0;
    private String url;
    /**
     * Lets the non-global branch of getView compute end only on the first build.
     */
    private boolean firstStart = true;
    /** When a non-global timer, started once, runs out (wall clock, ms). */
    private long end;

    public TimerComponent(String name) {
        super(name);
    }

    @Override
    public void parseNode(Context context, Element xmlNode) {
        type = getProperties().getString(PageAttrs.TYPE);
        // A TIME of 90 gives 90 * 1000 = 90000 ms; a missing value gives 0.
        time = getProperties().getInt(PageAttrs.TIME, 0) * 1000; //s to ms

        url = getProperties().getString(PageAttrs.URL);
        this.font = getProperties().getTypeface(PageAttrs.FONT, Typeface.DEFAULT);
        this.fontSize = getProperties().getFontSize(PageAttrs.FONT_SIZE, ThemeAttr.TIMER_FONT_SIZE);
        this.textColor = getProperties().getColor(PageAttrs.TEXT_COLOR, ThemeAttr.TEXT_COLOR);
        this.bgColor = getProperties().getColor(PageAttrs.BG_COLOR);
        // The default background image property is turned into a loader url here; getView passes
        // it on.
        this.imageUrl = ImageUtils.getImageLoaderUrl(getProperties().getString(PageAttrs.BG_IMAGE_DEFAULT));
    }

    @Override
    public void onCreate(Context context) {
        //nothing
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        if (chronometer != null) {
            // Restarts the count from the time onPause saved; with 30000 ms left, the base becomes
            // now plus 30 seconds.
            chronometer.setBase(System.currentTimeMillis() + time);
            chronometer.setTime(time);
        }
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        if (chronometer != null) {
            // Saves what is left on the chronometer so that onResume can restart from it.
            time = chronometer.getTime();
        }
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        if (chronometer != null) {
            chronometer.stop();
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        if (chronometer != null) {
            chronometer.stop();
            // Nulled so that later lifecycle calls skip their chronometer steps.
            chronometer = null;
        }
    }

    @Override
    public int numberOfViews(Context context) {
        return 1;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.component_timer, parent, false);
        chronometer = (CountdownChronometer) view.findViewById(R.id.timer);
        chronometer.setTypeface(this.font);
        // TextView.setTextSize(float) reads the value as sp.
        chronometer.setTextSize(this.fontSize);
        chronometer.setTextColor(this.textColor);

        //display background image
        ImageLoadingUtils.loadBackgroundImage(context, view, this.imageUrl, "default_timerbackground.png", bgColor);

        // For a global timer, the action property picks code 0 (start), 1 (continue), 2 (stop) or
        // 3 (reset); a missing or unknown action gets the same setup as continue.
        if (type != null && "global".equals(type)) {
            //parse action
            String action = getProperties().getString(PageAttrs.ACTION);
            if ("start".equals(action)) {
                chronometer.setAction(0);
                chronometer.setBase(System.currentTimeMillis() + time);
                chronometer.setTime(time);
                chronometer.setUrl(url);
            } else if ("continue".equals(action)) {
                chronometer.setAction(1);
                chronometer.setBase(System.currentTimeMillis() + time);
                chronometer.setTime(time);
                chronometer.setUrl(url);
            } else if ("stop".equals(action)) {
                chronometer.setAction(2);
                chronometer.setBase(System.currentTimeMillis() + time);
                chronometer.setTime(time);
                // Unlike the other actions, stop sets no url and stops the chronometer right away.
                chronometer.stop();
            } else if ("reset".equals(action)) {
                chronometer.setAction(3);
                chronometer.setBase(System.currentTimeMillis() + time);
                chronometer.setTime(time);
                chronometer.setUrl(url);
            } else {
                //continue
                chronometer.setAction(1);
                chronometer.setBase(System.currentTimeMillis() + time);
                chronometer.setTime(time);
                chronometer.setUrl(url);
            }
        } else {
            //in other case always start timer, but just once: a rebuilt view counts on to the
            //same end, and one built after it shows zero and opens nothing
            long now = System.currentTimeMillis();
            if (firstStart) {
                end = now + time;
                firstStart = false;
            }
            chronometer.setAction(0);
            // Example: with time = 60000 and a first build at T, end is T+60000; a view rebuilt at
            // T+20000 gets setTime(40000).
            chronometer.setBase(end);
            // Once end has passed, only the action and base are set, so no time and no url reach
            // the chronometer.
            if (end > now) {
                chronometer.setTime(end - now);
                chronometer.setUrl(url);
            }
        }

        return view;
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }
}
