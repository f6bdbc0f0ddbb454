/*
 * Robolectric tests for the image components on images.aml, one component per test. They cover a
 * slider that turns by itself, two-image items whose sides open a URL or the second page, an image
 * navigation and an image list item that open pages, a table shown as HTML, and a web view whose
 * URL, width and alignment come from the page. Each test opens the page through AppTest and checks
 * the views, started intents or web view loads.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;

import java.time.Duration;

import rs.wm.appbuilder.library.theme.Theme;

public class ImageTagsTest extends AppTest {

    @Test
    public void imageSliderShowsItsSlidesAndTurnsThem() {
        open("images.aml");
        ViewPager pager = (ViewPager) shown("slider_pager");
        assertEquals(2, pager.getAdapter().getCount());
        int first = pager.getCurrentItem();
        // After 1100 ms of looper time the slider has turned once; with two slides, 1 - first maps
        // slide 0 to 1 and slide 1 to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1 - first, pager.getCurrentItem());
    }

    @Test
    public void twoImageItemOpensEachImagesLink() {
        open("images.aml");
        waitFor("images", () -> ((ImageView) shown("two_image_item_right")).getDrawable() != null);
        tap("two_image_item_right");
        // The right image's link starts an activity that carries the URL as its data.
        assertEquals("http://www.example.com", nextStarted().getDataString());
        tap("two_image_item_left");
        // The left image opens the second page instead of starting a URL.
        shown("The second page");
    }

    @Test
    public void twoImageListItemShowsBothBlocks() {
        open("images.aml");
        shown("Left title");
        shown("Left body");
        shown("Right subtitle");
        tap("Right title");
        assertEquals("http://www.example.com", nextStarted().getDataString());
    }

    @Test
    public void imageNavigationOpensTheTilesPage() {
        open("images.aml");
        shown("This week");
        tap("Nav one");
        shown("The second page");
    }

    @Test
    public void imageListItemOpensItsPage() {
        open("images.aml");
        shown("Short description");
        tap("List item");
        shown("The second page");
    }

    @Test
    public void tableShowsItsHtml() {
        open("images.aml");
        WebView table = (WebView) shown("webViewTableComponent");
        assertTrue(shadowOf(table).getLastLoadDataWithBaseURL().data.contains("<td>A</td>"));
    }

    @Test
    public void webViewLoadsTheUrlSizedAndAligned() {
        open("images.aml");
        WebView web = (WebView) shown("web_view");
        assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        // The width is 80 percent of the theme's pixel width, using integer math: for 1000 px,
        // 1000 * 80 / 100 = 800.
        assertEquals(Theme.getTheme().getWidthPixels() * 80 / 100, params.width);
        // A rule that is not set reads 0, so a non-zero value means the web view is aligned to its
        // parent's right.
        assertTrue(params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
    }
}
