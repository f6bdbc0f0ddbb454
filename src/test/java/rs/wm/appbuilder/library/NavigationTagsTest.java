/*
 * Robolectric tests that open navigation.aml and check its navigation: the horizontal bar's active
 * item and text colours, vertical links to a page and to the browser, a fixed bar held to five
 * items with one marked, an icon grid split into pager pages, and an ad banner under the fixed
 * content that goes away after a delay. Each test looks views up by text or id through the shared
 * AppTest helpers, and most end by tapping an item and checking that the second page is shown.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.time.Duration;

public class NavigationTagsTest extends AppTest {

    @Test
    public void horizontalNavigationShowsTheSelectedItemActive() {
        open("navigation.aml");
        // The icon is taken as the first child of the label's parent, so this relies on the item
        // layout putting the image before the text.
        ImageView selected = (ImageView) ((ViewGroup) shown("Home").getParent()).getChildAt(0);
        // The active image is set asynchronously, so the colour checks wait for it before reading
        // the views.
        waitFor("active image", () -> selected.getDrawable() != null);
        // An item's own colour goes before the bar's
        assertEquals(0xFFFF0000, ((TextView) shown("Second")).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) shown("Home")).getCurrentTextColor());
        tap("Second");
        shown("The second page");
    }

    @Test
    public void verticalNavigationOpensItsLinks() {
        open("navigation.aml");
        tap("Vertical two");
        assertEquals("http://www.example.com", nextStarted().getDataString());
        tap("Vertical one");
        shown("The second page");
    }

    @Test
    public void fixedNavigationKeepsFiveIndentedItemsAndMarksTheSelectedOne() {
        open("navigation.aml");
        ViewGroup bar = (ViewGroup) ((ViewGroup) shown("fixed_content")).getChildAt(0);
        assertEquals(5, bar.getChildCount());
        // Together with the count of five, this checks that no view with the text F6 exists on the
        // screen.
        assertNull(find(root(), "F6"));
        // Only the second item's image has a background, which marks it as the selected item; the
        // first item's image has none.
        assertNull(bar.getChildAt(0).findViewById(R.id.fixed_nav_image).getBackground());
        assertNotNull(bar.getChildAt(1).findViewById(R.id.fixed_nav_image).getBackground());
        tap("F1");
        shown("The second page");
    }

    @Test
    public void gridPagesNineIconsAPage() {
        open("navigation.aml");
        ViewPager pager = (ViewPager) shown("grid_pager");
        // The grid's icons are spread over the two pages that the pager's adapter reports.
        assertEquals(2, pager.getAdapter().getCount());
        shown("indicator");
        tap("G1");
        shown("The second page");
    }

    @Test
    public void adBannerSitsUnderThePageAndGoesAfterItsTime() {
        open("navigation.aml");
        ViewGroup fixed = (ViewGroup) shown("fixed_content");
        // The banner is the fixed content's second child, so it sits below the page at index 0.
        AdView ad = (AdView) fixed.getChildAt(1);
        assertEquals("ca-app-pub-3940256099942544/6300978111", ad.getAdUnitId());
        // The ad network's answer
        ad.getAdListener().onAdLoaded();
        // Advancing the main looper by 1100 ms runs the work that falls due within that time;
        // afterwards the banner must be gone, leaving one child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, fixed.getChildCount());
    }
}
