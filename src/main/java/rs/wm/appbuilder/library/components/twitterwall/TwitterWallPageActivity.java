/*
 * Shows a single tweet on a full page. The tweet arrives as a parcelable export in the launching
 * intent's extras, and onCreate binds its fields to the layout's views. onSaveInstanceState writes
 * the same object back under the same key, so a recreated activity rebuilds the page from the
 * saved state instead of the intent.
 */
package rs.wm.appbuilder.library.components.twitterwall;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.model.export.TweetExport;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.ImageLoadingUtils;

public class TwitterWallPageActivity extends Activity implements View.OnClickListener {

    /**
     * The tweet being shown; it is set in onCreate and is the only state carried across
     * recreation.
     */
    private TweetExport data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twitter_wall_page_activity);

        final ProgressBar profileImageProgress = (ProgressBar) findViewById(R.id.twitter_image_progress);
        final ImageView profileImage = (ImageView) findViewById(R.id.twitter_image);

        final TextView userName = (TextView) findViewById(R.id.twitter_user_name);
        final TextView screenName = (TextView) findViewById(R.id.twitter_name);

        final TextView tweet = (TextView) findViewById(R.id.twitter_tweet);

        TextView time = (TextView) findViewById(R.id.twitter_time);
        TextView date = (TextView) findViewById(R.id.twitter_date);

        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.twitter_tweet_content_id);

        final TextView reTweetCount = (TextView) findViewById(R.id.twitter_rt_count);
        final ImageView reTweetIcon = (ImageView) findViewById(R.id.twitter_rt_icon);

        final TextView favoriteCount = (TextView) findViewById(R.id.twitter_fav_count);
        final ImageView favoriteIcon = (ImageView) findViewById(R.id.twitter_fav_icon);

        // After recreation the saved bundle takes precedence over the intent; on first launch the
        // intent extras must hold the tweet under the key read below.
        final Bundle container = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        data = container.getParcelable("parcelable_extra");

        // Both bounds use a third of the screen width, so on a 1080-pixel-wide screen the avatar
        // is capped at 360 by 360.
        profileImage.setMaxWidth(Theme.getTheme().getWidthPixels() / 3);
        profileImage.setMaxHeight(Theme.getTheme().getWidthPixels() / 3);

        // Besides the URL, the loader receives a bundled fallback image name and the progress bar
        // for this slot.
        ImageLoadingUtils.loadImage(this, profileImage,
                data.twitterProfileImage, "ic_profile_default.png", profileImageProgress);

        userName.setText(data.twitterUserName);
        screenName.setText(data.twitterScreenName);

        // The tweet text is treated as HTML, so markup in it is rendered rather than shown
        // literally.
        tweet.setText(Html.fromHtml(data.twitterTweet));

        // The trailing dash separates the time from the date in the next view, reading as "time -
        // date".
        time.setText(data.twitterTime + " - ");
        date.setText(data.twitterDate);

        // The content area is hidden for every tweet shown on this page.
        contentLayout.setVisibility(View.GONE);

        reTweetCount.setText(data.twitterRTCount + " RETWEETS");
        // The active icon variants are chosen when the retweet or favorite flag is set, otherwise
        // the plain ones.
        reTweetIcon.setImageResource(data.twitterIsRetweet ? R.drawable.action_retweet_active : R.drawable.action_retweet);
        favoriteIcon.setImageResource(data.twitterIsFavorite ? R.drawable.action_favorite_active : R.drawable.action_favorite);

        favoriteCount.setText(data.twitterFavCount + " FAVORITES");

    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same key that onCreate reads, so the saved bundle feeds the next onCreate
        // directly.
        outState.putParcelable("parcelable_extra", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
    }

}
