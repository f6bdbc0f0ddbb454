package rs.wm.appbuilder.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rs.wm.appbuilder.library.adapters.ChatWallAdapter;
import rs.wm.appbuilder.library.components.chatwall.ChatWallItem;
import rs.wm.appbuilder.library.components.gallery.GallerySliderActivity;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.profile.ProfilePageActivity;
import rs.wm.appbuilder.library.utils.PreferenceUtils;
import standin.StandInServer;

/**
 * A fixed 400 by 800 dp screen gives the list the same height on each run, so the same rows get
 * laid out and bound.
 */
@Config(qualifiers = "w400dp-h800dp")
public class ChatWallTest extends AppTest {

    /** Signs in as the data's user of that token (Ann's is g1 at Google). */
    private static void signIn(String id, String token) {
        // Only the id and the token vary. The posts' author fields name tokens, and the tests
        // expect the token to decide which posts are marked as the user's.
        SocialProfile profile = new SocialProfile(SocialProvider.GOOGLE);
        profile.setId(id);
        profile.setName("Ann");
        profile.setUserToken(token);
        PreferenceUtils.addSocialProfile(profile);
    }

    private static JsonArray wall() {
        // Read anew on each call, so it shows what the server has stored so far. The tests add to
        // and remove from this array to change what the server answers.
        return StandInServer.store.object("social").getAsJsonObject("chatwall").getAsJsonArray("demo-app");
    }

    private ChatWallAdapter adapter() {
        // The shown lookup fails the test if the list is not visible.
        return (ChatWallAdapter) ((RecyclerView) shown("chat_wall_list")).getAdapter();
    }

    private ChatWallItem item(String text) {
        // Returns the first item with exactly this text, or null. Calling equals on the argument
        // keeps items with no text from failing.
        for (ChatWallItem item : adapter().getItems()) {
            if (text.equals(item.getText())) {
                return item;
            }
        }
        return null;
    }

    private ChatWallAdapter openWall() {
        open("chatwall.aml");
        // Uses find rather than shown so the wait can poll before the list exists. The first load
        // counts as done once the adapter holds at least as many items as the server's wall.
        waitFor("posts", () -> find(root(), "chat_wall_list") != null && adapter().getItems().size() >= wall().size());
        return adapter();
    }

    private void post(String text) {
        ((TextView) shown("chat_wall_input")).setText(text);
        tap("chat_wall_send");
    }

    /** The wall's poll timer stops when the screen does. */
    @After
    public void leave() {
        // Without the pause, the poll timer of one test would keep running into the next.
        controller.pause();
    }

    private static void dialogTap(int id) {
        // Taps a button of the dialog opened last, then runs what the tap posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void postsShowWithYoursMarkedAndYourTextIsPosted() {
        signIn("g1", "tok-ann");
        openWall();
        assertTrue(item("Hello from Ann").isMyPost());
        assertFalse(item("Welcome to the chat wall").isMyPost());

        // The non-ASCII letters check that the text reaches the server as UTF-8 and comes back
        // unchanged.
        post("Zdravo čćšž");
        waitFor("post", () -> wall().size() == 4);
        // Posted as UTF-8
        assertEquals("Zdravo čćšž", wall().get(3).getAsJsonObject().get("text").getAsString());
        ChatWallItem mine = item("Zdravo čćšž");
        assertEquals("4", mine.getId());
        assertTrue(mine.isMyPost());
        // The post leaves the sending state once the server's answer has given it its id.
        assertFalse(mine.isSending());
    }

    @Test
    public void signingInFromThePromptMarksYourPosts() {
        // Nobody is signed in, so sending prompts for a sign-in, and its OK button starts the
        // profile screen for a result.
        openWall();
        assertFalse(item("Hello from Ann").isMyPost());
        post("Hi");
        dialogTap(R.id.social_login_ok);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfilePageActivity.class.getName(), login.intent.getComponent().getClassName());
        // The profile is stored before the result is delivered, as a finished sign-in would leave
        // it.
        signIn("g1", "tok-ann");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(item("Hello from Ann").isMyPost());
    }

    @Test
    public void aFailedPostCanBeResentOrDeleted() {
        // A user that the server does not know yet
        signIn("g9", "tok-new");
        openWall();
        post("First try");
        waitFor("failure", () -> item("First try").isResend());
        // The failed post never reached the server, so the wall still holds its three posts.
        assertEquals(3, wall().size());
        JsonObject user = new JsonObject();
        user.addProperty("token", "tok-new");
        user.addProperty("app", "demo-app");
        user.addProperty("provider", "google");
        user.addProperty("providerUserId", "g9");
        // Registers the user in the store under social, users, so that the resend is accepted.
        StandInServer.store.array("social", "users").add(user);
        tap("chat_wall_resend_button");
        dialogTap(R.id.chat_wall_resend);
        waitFor("resent", () -> wall().size() == 4 && !item("First try").isResend());
        assertEquals("4", item("First try").getId());

        // Unregistering the user makes the next post fail again. Delete then removes the item from
        // the list without any call to the server.
        StandInServer.store.array("social", "users").remove(user);
        post("Second try");
        waitFor("failure", () -> item("Second try").isResend());
        tap("chat_wall_resend_button");
        dialogTap(R.id.chat_wall_delete);
        assertEquals(null, item("Second try"));
    }

    @Test
    public void storedUnsentPostsAreAddedOnceAndNewerPostsComeWithThePoll() {
        // A wall with no posts on the server, only one unsent post of the user's
        wall().remove(0);
        wall().remove(0);
        wall().remove(0);
        signIn("g1", "tok-ann");
        ChatWallItem unsent = new ChatWallItem();
        unsent.setText("Unsent");
        unsent.setMyPost(true);
        unsent.setResend(true);
        unsent.setImageUri(Uri.parse("content://media/1"));
        List<ChatWallItem> stored = new ArrayList<>();
        stored.add(unsent);
        PreferenceUtils.saveUnsentChatWallItems(stored);
        open("chatwall.aml");
        waitFor("unsent post", () -> find(root(), "Unsent") != null);
        // The next polls find no newer posts
        controller.pause().resume();
        settle();
        controller.pause().resume();
        settle();
        assertEquals(1, adapter().getItems().size());
        assertEquals("content://media/1", PreferenceUtils.getUnsentChatWallItems().get(0).getImageUri().toString());
        // A newer post of someone else comes with the next poll
        JsonObject post = new JsonObject();
        post.addProperty("id", "1");
        post.addProperty("text", "Newer");
        // The id and the newer time make it arrive with the next poll.
        post.addProperty("created", "2026-12-04T10:00:00.000");
        post.addProperty("author", "tok-bob");
        wall().add(post);
        controller.pause().resume();
        waitFor("newer post", () -> item("Newer") != null);
        assertEquals(2, adapter().getItems().size());
    }

    @Test
    public void olderPostsLoadInPagesOfThirty() {
        // Posts 4 to 65 join the data's three, for 65 posts in all. They load newest first, in
        // pages of 30, 30 and 5.
        for (int i = 4; i <= 65; i++) {
            JsonObject post = new JsonObject();
            post.addProperty("id", String.valueOf(i));
            post.addProperty("text", "Post " + i);
            post.addProperty("created", "2026-12-04T10:00:00.000");
            post.addProperty("author", "tok-bob");
            wall().add(post);
        }
        open("chatwall.aml");
        RecyclerView list = (RecyclerView) shown("chat_wall_list");
        // What the list was told, which must stay in step with the adapter
        int[] told = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[0] -= itemCount;
            }
        });
        // Rows scrolled far past are bound again when they come back, as after a long scroll
        list.setItemViewCacheSize(0);
        waitFor("first page", () -> adapter().getItems().size() == 30);
        assertEquals("Post 65", adapter().getItems().get(0).getText());
        for (int size : new int[]{60, 65}) {
            // Down to the newest post and up to the footer, which asks for older posts
            list.scrollToPosition(0);
            idle();
            list.scrollToPosition(adapter().getItemCount() - 1);
            waitFor("older posts", () -> adapter().getItems().size() == size);
            assertEquals(adapter().getItemCount(), told[0]);
        }
        assertEquals("Welcome to the chat wall", adapter().getItems().get(64).getText());
        // Once the last page is in, the item count equals the 65 posts, with no footer row left.
        assertEquals(65, adapter().getItemCount());
    }

    @Test
    public void aRowShowsOnlyItsOwnPostsTime() {
        openWall();
        ChatWallItem dated = item("Welcome to the chat wall");
        ChatWallItem undated = new ChatWallItem();
        undated.setText("No time yet");
        // The new item goes to position 0, where the bind below finds it.
        adapter().addNewItem(undated);
        RecyclerView list = (RecyclerView) shown("chat_wall_list");
        RecyclerView.ViewHolder row = adapter().onCreateViewHolder(list, adapter().getItemViewType(0));
        // Binds one holder to a dated post, then to the undated one. The time must be cleared, not
        // left over from the earlier bind.
        adapter().onBindViewHolder(row, adapter().getItems().indexOf(dated));
        adapter().onBindViewHolder(row, 0);
        assertEquals("", ((ChatWallAdapter.ViewHolder) row).time.getText().toString());
    }

    @Test
    public void anImageFromTheGalleryIsPostedAndOpensInTheSlider() throws Exception {
        signIn("g1", "tok-ann");
        openWall();
        tap("chat_wall_attach");
        dialogTap(R.id.chat_wall_choose_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The gallery's part: the picked image
        File photo = new File("src/test/data/files/photo2.png");
        // Returns a file uri, as the gallery would hand back a picked image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo.getAbsoluteFile())));
        waitFor("image post", () -> wall().size() == 4);
        String name = wall().get(3).getAsJsonObject().get("image").getAsString();
        // The server must store the image's bytes unchanged under the name the post gives.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), StandInServer.store.file(name)));
        // The new post is the newest, so it sits at position 0 once the server has given it id 4.
        waitFor("posted", () -> "4".equals(adapter().getItems().get(0).getId()));

        tap("chat_wall_image");
        Intent slider = nextStarted();
        assertEquals(GallerySliderActivity.class.getName(), slider.getComponent().getClassName());
        // The slider gets the wall's images, which now count two.
        assertEquals(2, slider.getStringArrayListExtra("galleryImages").size());
    }
}
