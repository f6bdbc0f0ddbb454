/*
 * Robolectric tests of the page screen: starting on the index page, showing each kind of tag from
 * tags.aml with its title, spans and header export data, following a link to another page and
 * coming back, and turning website, mail and phone links into the matching system intents. One
 * test calls the HTML unescaper and the template placeholder replacement directly, using input
 * that ends partway through an entity or a placeholder.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import rs.wm.appbuilder.library.model.export.HeaderExport;
import rs.wm.appbuilder.library.utils.StringEscapeUtils;
import rs.wm.appbuilder.library.utils.TemplateUtils;

public class PageScreenTest extends AppTest {

    @Test
    public void startsOnTheIndexPage() {
        startApp();
        shown("App Builder");
        // The index page's title has to reach the toolbar as well as the page content.
        assertTrue(((TextView) shown("toolbar_title")).getText().toString().equals("App Builder"));
    }

    @Test
    public void showsEveryTagOfAPage() {
        open("tags.aml");
        assertEquals("Tags", ((TextView) shown("toolbar_title")).getText().toString());
        shown("A heading");
        shown("image");
        shown("Second page");
        shown("line");
        shown("The footer");
        // The paragraph's markup becomes a Spanned text, with one URLSpan that holds the link's
        // target and exactly one StyleSpan for the bold part.
        Spanned text = (Spanned) ((TextView) shown("Some bold text and a link.")).getText();
        assertEquals("http://example.com/more", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
        // The header export data has to carry the same title that the toolbar shows.
        assertEquals("Tags", ((HeaderExport) activity.getHeaderExportData()).getTitle());
    }

    @Test
    public void textEntitiesAndTemplatePlaceholders() {
        // A lone '&' leaves a later entity alone, and a number may end the text without its ';'
        assertEquals("Tom & Jerry & co", StringEscapeUtils.unescapeHtml("Tom & Jerry &amp; co"));
        assertEquals("AB", StringEscapeUtils.unescapeHtml("A&#66"));
        // A template may end where a placeholder starts
        assertEquals("Price in ", TemplateUtils.replaceTemplateVariables(Map.of("title", "Concert"), "Price in ${"));
    }

    @Test
    public void aLinkOpensThePageAndBackReturns() {
        open("tags.aml");
        tap("Second page");
        shown("The second page");
        // With the footer gone, the second page has replaced the first page's views rather than
        // being added beneath them.
        assertNull(find(root(), "The footer"));
        activity.onBackPressed();
        // The restored page is looked up only after idle, so that work still pending from the back
        // press has run first.
        idle();
        shown("The footer");
        assertNull(find(root(), "The second page"));
    }

    @Test
    public void externalMailAndNumberLinksStartTheirApps() {
        open("tags.aml");
        tap("Website");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com", browser.getDataString());
        tap("Mail");
        Intent chooser = nextStarted();
        // The mail link goes through a chooser; the mail intent itself is the chooser's
        // EXTRA_INTENT, and its first EXTRA_EMAIL address is the link's target.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap("Call");
        Intent dial = nextStarted();
        // The phone link opens the dialler with the number rather than placing a call, and the
        // number arrives as tel: data.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+381111111", dial.getDataString());
    }
}
