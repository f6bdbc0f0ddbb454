package rs.wm.appbuilder.library.components.slider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that can turn to the next page by itself at a given interval, and back to the first
 * after the last.
 */
public class SliderViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable rotation;

    public SliderViewPager(Context context) {
        super(context);
    }

    public SliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the page every given number of milliseconds.
     */
    public void setAutoRotation(final int interval) {
        destroy();
        rotation = new Runnable() {
            @Override
            public void run() {
                int count = getAdapter() == null ? 0 : getAdapter().getCount();
                if (count > 1) {
                    setCurrentItem((getCurrentItem() + 1) % count, true);
                }
                handler.postDelayed(this, interval);
            }
        };
        handler.postDelayed(rotation, interval);
    }

    /**
     * Stops the rotation.
     */
    public void destroy() {
        if (rotation != null) {
            handler.removeCallbacks(rotation);
            rotation = null;
        }
    }
}
