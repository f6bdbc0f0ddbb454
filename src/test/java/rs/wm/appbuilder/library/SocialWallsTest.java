/*
 * Robolectric tests, on a tall screen, of the social walls: a Facebook page wall that shows its
 * posts once after coming back, a Twitter wall loaded ten tweets at a time, Google+ posts with
 * their post screen, comment and video, an Instagram grid paged to its last photo, and 24-hour
 * times in the date helpers. texts and collect gather the trimmed text of every visible TextView.
 * authorOf walks up from a post's text to its list row and finds that row's author line, which
 * opens the post.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.components.googleplus.GooglePlusPostActivity;
import rs.wm.appbuilder.library.components.instagram.InstagramEmbeddedActivity;
import rs.wm.appbuilder.library.components.twitterwall.TwitterWallPageActivity;
import rs.wm.appbuilder.library.utils.DateUtils;

@Config(qualifiers = "w400dp-h2400dp")
public class SocialWallsTest extends AppTest {

    /** The texts shown, trimmed; the screen is tall enough for the rows of these walls. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        return texts;
    }

    /**
     * The same walk as in NetworkContentTest, except that each text is trimmed, so a text with
     * surrounding spaces matches its plain form.
     */
    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The author line of the post row that shows the text; a tap on it opens the post. */
    private View authorOf(String text) {
        View view = shown(text);
        // Climbs until the parent is the list itself, recognised by the id android.R.id.list or by
        // being a ListView; the view reached is then the row that holds the text.
        while (((View) view.getParent()).getId() != android.R.id.list && !(view.getParent() instanceof android.widget.ListView)) {
            view = (View) view.getParent();
        }
        // The author line is searched only inside that row, so the author of a different post
        // can't be picked.
        return find(view, "id_user_google_plus");
    }

    @Test
    public void facebookWallShowsThePagesPostsOnceAfterBack() {
        open("facebook.aml");
        waitFor("posts", () -> texts().containsAll(List.of("Our summer album", "Read this", "One photo", "Watch", "Jun 01 at 14:15", "An article", "2")));
        // A post with this text must not appear on the wall.
        assertTrue(!texts().contains("A status that is not shown"));
        // The photo post's album came, so it shows as a pager
        waitFor("album", () -> find(root(), "facebook_album_pager") != null);
        tap("An article");
        assertEquals("http://example.com/article", nextStarted().getDataString());
        activity.openPage("second.aml");
        idle();
        activity.onBackPressed();
        settle();
        // Coming back rebuilds the wall; a count of one shows that its posts were not added a
        // second time.
        assertEquals(1, texts().stream().filter("Our summer album"::equals).count());
    }

    @Test
    public void twitterWallPagesTenTweetsAtATime() {
        open("twitter.aml");
        // The first page runs from tweet 14 down to tweet 5, which is ten tweets; the next wait
        // covers the following page, with tweet 4, a retweet and the oldest tweet.
        waitFor("tweets", () -> texts().containsAll(List.of("Tweet number 14", "Tweet number 5", "@exampleuser")));
        waitFor("next page", () -> texts().containsAll(List.of("Tweet number 4", "Their tweet", "Retweeted by Example User", "First tweet #news")));
        // Across both pages, Second tweet must appear exactly once.
        assertEquals(1, texts().stream().filter("Second tweet"::equals).count());
        tap("First tweet #news");
        Intent intent = nextStarted();
        TwitterWallPageActivity page = Robolectric.buildActivity(TwitterWallPageActivity.class, intent).setup().get();
        TextView tweet = page.findViewById(R.id.twitter_tweet);
        assertEquals("First tweet #news", tweet.getText().toString().trim());
        // isShown also requires every ancestor to be visible, so the tweet text is really on the
        // screen and not just set.
        assertTrue(tweet.isShown());
        assertEquals("3 RETWEETS", ((TextView) page.findViewById(R.id.twitter_rt_count)).getText().toString());
    }

    @Test
    public void googlePlusWallShowsPostsAndThePostScreenItsComments() {
        open("gplus.aml");
        waitFor("posts", () -> texts().containsAll(List.of("Post number 1", "Post number 5", "Post number 7", "A clip", "An article", "example.com")));
        // Across the loaded posts, Post number 6 must appear exactly once.
        assertEquals(1, texts().stream().filter("Post number 6"::equals).count());
        authorOf("Post number 1").performClick();
        Intent intent = nextStarted();
        GooglePlusPostActivity post = Robolectric.buildActivity(GooglePlusPostActivity.class, intent).setup().get();
        // The comment appears only after the post screen has loaded it, so the test waits for it
        // in that screen's window.
        waitFor("comment", () -> find(post.getWindow().getDecorView(), "Nice post") != null);
    }

    @Test
    public void googlePlusPostOpensItsVideo() {
        open("gplus.aml");
        waitFor("posts", () -> texts().contains("Post number 2"));
        authorOf("Post number 2").performClick();
        GooglePlusPostActivity post = Robolectric.buildActivity(GooglePlusPostActivity.class, nextStarted()).setup().get();
        find(post.getWindow().getDecorView(), "google_plus_video_layout").performClick();
        // Tapping the video layout starts an activity whose data is the video's embed URL.
        assertEquals("http://example.com/embed/v", shadowOf(post).getNextStartedActivity().getDataString());
    }

    @Test
    public void instagramGridPagesToTheLastPhoto() {
        open("instagram.aml");
        GridView grid = (GridView) shown("gallery_grid");
        // The embedded grid holds only the first page of two photos; the full screen, opened from
        // the cover, loads them all.
        waitFor("photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        waitFor("cover", () -> texts().contains("Example User"));
        tap("Example User");
        InstagramEmbeddedActivity screen = Robolectric.buildActivity(InstagramEmbeddedActivity.class, nextStarted()).setup().get();
        GridView all = (GridView) screen.findViewById(R.id.gallery_grid);
        // Pages of 2; the last one, with no next page, keeps its photo
        waitFor("all photos", () -> all.getAdapter() != null && all.getAdapter().getCount() == 5);
    }

    @Test
    public void twentyFourHourTimesKeepTheirHour() {
        // An hour of 12 must stay 12 both in the Facebook time text and in the Google date
        // parser's result.
        assertEquals(" at 12:15", DateUtils.formatFacebookTime("2015-06-01T12:15:00+0000"));
        assertEquals(12, DateUtils.googleDateParser.parse("2015-06-01T12:15:00.000Z", new java.text.ParsePosition(0)).getHours());
    }
}
