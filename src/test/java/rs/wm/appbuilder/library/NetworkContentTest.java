/*
 * Robolectric tests, on a tall screen, of content the app loads over the network: dynamic text,
 * blocks, lists and a table filled from server replies, a SoundCloud page URL played as its
 * stream, galleries that page in and open a slider, video lists with load more, RSS stories, and
 * weather for a named city or the last saved location. Most tests open an .aml page and then poll
 * with waitFor until the loaded texts appear, because the loads finish after open returns. Two
 * tests call the video and weather parsers directly, and texts with collect gathers every visible
 * text for the containment checks.
 */
package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import rs.wm.appbuilder.library.components.gallery.GalleryEmbeddedActivity;
import rs.wm.appbuilder.library.components.gallery.GallerySliderActivity;
import rs.wm.appbuilder.library.components.video.VideoParser;
import rs.wm.appbuilder.library.components.video.VideoType;
import rs.wm.appbuilder.library.components.weather.WeatherHelper;
import rs.wm.appbuilder.library.components.weather.model.WeatherData;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

/**
 * The qualifier gives a screen 400dp wide and 2400dp high, so that rows further down the lists are
 * laid out and can be read by texts().
 */
@Config(qualifiers = "w400dp-h2400dp")
public class NetworkContentTest extends AppTest {

    @Test
    public void dynamicTagsShowWhatTheServerSends() {
        open("network.aml");
        waitFor("dynamic text", () -> find(root(), "Loaded from the server") != null);
        waitFor("blocks", () -> find(root(), "Right sub") != null);
        shown("Server left");
        shown("Left body");
        waitFor("list item", () -> find(root(), "Server text") != null);
        // A colour that comes with the content colours the row
        assertEquals(0xFFFFEEDD, ((ColorDrawable) ((View) shown("image_list_item_image").getParent()).getBackground()).getColor());
        WebView table = (WebView) shown("webViewTableComponent");
        // The table is rendered as HTML in a WebView, so the check reads the last
        // loadDataWithBaseURL call that Robolectric's shadow recorded, not any view text.
        waitFor("table", () -> shadowOf(table).getLastLoadDataWithBaseURL() != null
                && shadowOf(table).getLastLoadDataWithBaseURL().data.contains("Server cell"));
        assertEquals(0xFFDDEEFF, ((ColorDrawable) ((View) table.getParent()).getBackground()).getColor());
        waitFor("image", () -> ((ImageView) shown("two_image_item_right")).getDrawable() != null);
        tap("two_image_item_right");
        assertEquals("http://www.example.com", nextStarted().getDataString());
        // The text's link came with it
        tap("Loaded from the server");
        shown("The second page");
    }

    @Test
    public void soundCloudPageUrlPlaysTheResolvedStream() {
        open("network.aml");
        // The page is settled before the tap, so the song row has loaded by the time it is tapped.
        settle();
        tap("Cloud song");
        // played holds the data sources that were handed to playback; the first one must be the
        // stream URL built from the track id with the client id as a query parameter, not the page
        // URL behind the row.
        assertEquals(DataSource.toDataSource("http://api.soundcloud.com/tracks/77/stream?client_id=soundcloud-client"), played.get(0));
    }

    @Test
    public void embeddedGalleryPagesAndOpensTheSlider() {
        open("gallery.aml");
        GridView grid = (GridView) shown("gallery_grid");
        waitFor("first page", () -> grid.getAdapter().getCount() == 2);
        tap("gallery_load_more");
        // Two items and then four: each tap on load more adds another page of two to the same
        // adapter.
        waitFor("second page", () -> grid.getAdapter().getCount() == 4);
        // A revisit builds the view again but keeps what was loaded
        tap("Holiday");
        nextStarted();
        activity.openPage("second.aml");
        idle();
        activity.onBackPressed();
        settle();
        assertEquals(4, ((GridView) shown("gallery_grid")).getAdapter().getCount());
        ((GridView) shown("gallery_grid")).performItemClick(null, 1, 1);
        Intent slider = nextStarted();
        assertEquals(GallerySliderActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals("http://127.0.0.1/files/photo2.png", slider.getStringArrayListExtra("galleryImages").get(1));
        // The slider is built from the captured intent, because Robolectric records started
        // activities instead of launching them.
        GallerySliderActivity screen = Robolectric.buildActivity(GallerySliderActivity.class, slider).setup().get();
        waitFor("slide", () -> ((ImageView) screen.findViewById(R.id.gallery_slider_image)).getDrawable() != null);
    }

    @Test
    public void galleryCoverOpensTheGalleryScreen() {
        open("gallery.aml");
        waitFor("cover", () -> find(root(), "Holiday") != null);
        tap("Holiday");
        Intent intent = nextStarted();
        // The cover passes the gallery's id to the gallery screen as the gallery_id extra.
        assertEquals("holiday", intent.getStringExtra("gallery_id"));
        GalleryEmbeddedActivity screen = Robolectric.buildActivity(GalleryEmbeddedActivity.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gallery_grid);
        // Pages of 2; the grid asks for the next while its end is in view
        waitFor("items", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
    }

    @Test
    public void videoListsShowEachSourcesVideosAndLoadMore() {
        open("videos.aml");
        // texts() sees only visible TextViews, so this waits until rows from every source,
        // including the own video and its duration, have been laid out.
        waitFor("videos", () -> texts().containsAll(List.of("First clip", "Second clip", "Third clip", "Vimeo one", "Vimeo two", "Our own video", "01:01:40")));
        // The playlist asks for 2 a page: the load more row brings the third
        tap("video_load_more");
        // Third clip is already shown once before the tap, so a count of two shows that the load
        // more page added it again.
        waitFor("next page", () -> texts().stream().filter("Third clip"::equals).count() == 2);
        tap("First clip");
        assertEquals("https://www.youtube.com/watch?v=yt1", nextStarted().getDataString());
    }

    @Test
    public void youtubeThumbnailsComeFromTheMediumImage() {
        String json = "{\"items\":[{\"snippet\":{\"title\":\"T\",\"resourceId\":{\"videoId\":\"v\"},"
                + "\"thumbnails\":{\"medium\":{\"url\":\"http://127.0.0.1/m.png\"}}}}]}";
        // The parser is given playlist JSON directly; thumbURL must come from
        // snippet.thumbnails.medium.url.
        assertEquals("http://127.0.0.1/m.png", VideoParser.parseVideoData(VideoType.YOUTUBE_PLAYLIST, json).items.get(0).thumbURL);
    }

    /** The texts shown; the screen is tall enough for every row of these pages. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(root(), texts);
        return texts;
    }

    /**
     * Depth-first walk in child order: a view that is not VISIBLE is skipped along with its whole
     * subtree, and each TextView adds its text untrimmed, an empty text included.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void rssShowsTheFeedsStories() {
        open("feeds.aml");
        // The trailing space in "The second story " matters, since collect does not trim and
        // containsAll compares exact strings.
        waitFor("stories", () -> texts().containsAll(List.of("First story", "Second story", "The second story ")));
        tap("Second story");
        assertEquals("http://127.0.0.1/stories/2", nextStarted().getDataString());
    }

    @Test
    public void forecastDaysAndIconsAreTheirOwn() {
        // West of GMT
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        WeatherData weather = WeatherHelper.parseWeather("{\"data\": {\"current_condition\": [{\"weatherCode\": \"122\"}], "
                + "\"request\": [{\"query\": \"Belgrade\"}], \"weather\": [{}, {\"date\": \"2015-06-02\"}]}}");
        // Overcast
        assertEquals("weather_cloudy.png", weather.icon);
        // The first of the two weather entries is empty and gives no item, so item 0 comes from
        // the dated entry.
        assertEquals("Tue", weather.weatherItems.get(0).date);
    }

    @Test
    public void weatherShowsTheCityOrTheLastLocation() {
        // A last location is saved before the page opens, so there is a position for the
        // location-based weather; the screen must show both that place and the named city with
        // their temperatures.
        PreferenceUtils.setLastLocation(new LatLng(45.25, 19.85));
        open("weather.aml");
        waitFor("weather", () -> texts().containsAll(List.of("BELGRADE", "18°", "NOVI SAD", "16°", "Tue", "21°/10°")));
    }

}
