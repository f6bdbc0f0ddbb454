/*
 * Shows the stored user profile and one switch per social provider (Facebook, Google, Twitter),
 * letting the user log in or out of each. A tap on a switch checks PreferenceUtils: if that
 * provider is logged in, logOut clears its stored profile and tokens; otherwise the provider's
 * login activity is started for a result. Every redraw goes through updateViews, which first
 * resets all views to the logged-out look. It then fills them from the profile list that
 * PreferenceUtils holds, so the views always reflect stored state rather than switch state. On a
 * successful login the result is either passed back to the caller or the views are redrawn.
 */
package rs.wm.appbuilder.library.profile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import rs.wm.appbuilder.library.R;
import rs.wm.appbuilder.library.imageloader.CircleTransform;
import rs.wm.appbuilder.library.model.SocialProfile;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.profile.login.FacebookLoginActivity;
import rs.wm.appbuilder.library.profile.login.GoogleLoginActivity;
import rs.wm.appbuilder.library.profile.login.TwitterLoginActivity;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class ProfilePageActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_LOGIN = 1;
    /**
     * Computed once, when the class loads, from the theme width: a screen 1080 pixels wide gives
     * 360. It is used both for the picture view size and for the size Glide decodes to.
     */
    private static final int PROFILE_IMAGE_SIZE = Theme.getTheme().getWidthPixels() / 3;

    private ImageView userImage;
    private ImageView userCover;
    private TextView userName;
    private TextView userStatus;
    private ImageView facebookIcon;
    private ImageView googleIcon;
    private ImageView twitterIcon;
    private SwitchCompat facebookSwitch;
    private SwitchCompat googleSwitch;
    private SwitchCompat twitterSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, because a theme only styles views
        // inflated after it is applied.
        setTheme("dark".equalsIgnoreCase(Theme.getTheme().getThemeName()) ?
                R.style.Theme_AB_Profile_Dark : R.style.Theme_AB_Profile_Light);
        setContentView(R.layout.activity_profile_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        toolbar.setTitle(null);
        if ("dark".equalsIgnoreCase(Theme.getTheme().getThemeName())) {
            // Window background follows the same dark/light choice as the theme, so both must be
            // read from the same theme name.
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.main_dark_color));
        } else {
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.main_light_color));
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.main_light_color));
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView background = (ImageView) findViewById(R.id.background);
        userName = (TextView) findViewById(R.id.user_name);
        userStatus = (TextView) findViewById(R.id.user_status);
        userImage = (ImageView) findViewById(R.id.user_picuture);
        userCover = (ImageView) findViewById(R.id.user_cover);
        facebookIcon = (ImageView) findViewById(R.id.facebook_icon);
        googleIcon = (ImageView) findViewById(R.id.google_icon);
        twitterIcon = (ImageView) findViewById(R.id.twitter_icon);

        facebookSwitch = (SwitchCompat) findViewById(R.id.facebook_switch);
        googleSwitch = (SwitchCompat) findViewById(R.id.google_switch);
        twitterSwitch = (SwitchCompat) findViewById(R.id.twitter_switch);

        // Makes the picture a square one third of the screen width (360 for 1080), matching
        // PROFILE_IMAGE_SIZE.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) userImage.getLayoutParams();
        imageParams.width = Theme.getTheme().getWidthPixels() / 3;
        imageParams.height = Theme.getTheme().getWidthPixels() / 3;
        userImage.setLayoutParams(imageParams);

        // The background view is 5 pixels larger than the picture in each dimension: 365 against
        // 360 for a 1080-pixel screen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) background.getLayoutParams();
        params.width = Theme.getTheme().getWidthPixels() / 3 + 5;
        params.height = Theme.getTheme().getWidthPixels() / 3 + 5;
        background.setLayoutParams(params);

        // By the time onClick runs the switch has already flipped itself, so the choice reads the
        // stored login state, not isChecked(). If login is started, the flipped look stays until
        // onActivityResult redraws from storage. A cancelled login therefore unchecks the switch
        // again.
        facebookSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.isUserLoggedInWith(SocialProvider.FACEBOOK)) {
                    logOut(SocialProvider.FACEBOOK);
                } else {
                    logInFacebook();
                }
            }
        });

        googleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.isUserLoggedInWith(SocialProvider.GOOGLE)) {
                    logOut(SocialProvider.GOOGLE);
                } else {
                    logInGoogle();
                }
            }
        });

        twitterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceUtils.isUserLoggedInWith(SocialProvider.TWITTER)) {
                    logOut(SocialProvider.TWITTER);
                } else {
                    logInTwitter();
                }
            }
        });

        updateViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void updateViews() {
        // Reset is needed because the code below only turns things on. Without it, a provider that
        // was logged out would stay highlighted.
        resetViews();

        List<SocialProfile> socialProfileList = PreferenceUtils.getUserProfile().getProfiles();
        // An empty list leaves the reset state: name and status hidden, default picture, theme
        // cover colour, all switches off.
        if (!socialProfileList.isEmpty()) {
            userName.setVisibility(View.VISIBLE);
            userStatus.setVisibility(View.VISIBLE);

            for (int x = 0; x < socialProfileList.size(); x++) {
                // Only the last profile supplies the name, picture and cover. With profiles
                // [FACEBOOK, GOOGLE], the Google name and images are shown while both icons and
                // switches are lit.
                if (x == socialProfileList.size() - 1) {
                    SocialProfile profile = socialProfileList.get(x);
                    userName.setText(profile.getName());

                    // Glide decodes at PROFILE_IMAGE_SIZE square and crops to a circle. The
                    // default profile drawable shows while loading.
                    Glide.with(this)
                            .load(profile.getImageUrl())
                            .override(PROFILE_IMAGE_SIZE, PROFILE_IMAGE_SIZE)
                            .placeholder(R.drawable.ic_profile_default)
                            .bitmapTransform(new CircleTransform(this, PROFILE_IMAGE_SIZE))
                            .into(userImage);

                    Glide.with(this)
                            .load(profile.getCoverImageUrl())
                            .into(userCover);

                }

                // Runs for every profile, so each stored provider gets its active icon and checked
                // switch. A provider value other than these three changes nothing.
                switch (socialProfileList.get(x).getProvider()) {
                    case FACEBOOK:
                        facebookIcon.setImageResource(R.drawable.ic_social_facebook_active);
                        facebookSwitch.setChecked(true);
                        break;
                    case GOOGLE:
                        googleIcon.setImageResource(R.drawable.ic_social_googleplus_active);
                        googleSwitch.setChecked(true);
                        break;
                    case TWITTER:
                        twitterIcon.setImageResource(R.drawable.ic_social_twitter_active);
                        twitterSwitch.setChecked(true);
                        break;
                }
            }
        }
    }

    private void resetViews() {
        // Restores the logged-out look: default picture, a theme-dependent plain cover colour,
        // hidden empty texts, inactive icons and unchecked switches.
        userImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_profile_default));

        int coverColor = getResources().getColor("dark".equalsIgnoreCase(Theme.getTheme().getThemeName()) ?
                R.color.profile_cover_image_dark : R.color.profile_cover_image_light);
        userCover.setImageDrawable(new ColorDrawable(coverColor));

        userName.setText(null);
        userName.setVisibility(View.GONE);
        userStatus.setText(null);
        userStatus.setVisibility(View.GONE);

        facebookIcon.setImageResource(R.drawable.ic_social_facebook);
        googleIcon.setImageResource(R.drawable.ic_social_googleplus);
        twitterIcon.setImageResource(R.drawable.ic_social_twitter);

        facebookSwitch.setChecked(false);
        googleSwitch.setChecked(false);
        twitterSwitch.setChecked(false);
    }

    /**
     * All three login activities share REQUEST_CODE_LOGIN. onActivityResult never tells them
     * apart.
     */
    private void logInGoogle() {
        Intent intent = new Intent(this, GoogleLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    private void logInTwitter() {
        Intent intent = new Intent(this, TwitterLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    private void logInFacebook() {
        Intent intent = new Intent(this, FacebookLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Clears the stored profile for the provider, then its tokens (Twitter also keeps a secret).
     * It then redraws, so the name and images switch to whichever profile is now last, or to the
     * reset look if none remain.
     */
    private void logOut(SocialProvider socialProvider) {
        PreferenceUtils.logOutFrom(socialProvider);
        switch (socialProvider) {
            case FACEBOOK:
                PreferenceUtils.setFacebookToken(null);
                facebookSwitch.setChecked(false);
                break;
            case GOOGLE:
                PreferenceUtils.setGoogleToken(null);
                googleSwitch.setChecked(false);
                break;
            case TWITTER:
                PreferenceUtils.setTwitterToken(null);
                PreferenceUtils.setTwitterSecret(null);
                twitterSwitch.setChecked(false);
                break;
        }
        updateViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getCallingActivity is non-null only when this screen was itself started for a result. In
        // that case a successful login closes it and reports RESULT_OK upward. Any other outcome,
        // including a cancel, a failure or a normal launch, just redraws from storage. requestCode
        // is not checked.
        if ((resultCode == RESULT_OK) && (getCallingActivity() != null)) {
            setResult(RESULT_OK);  // Pass the successful login back to the activity that started this one
            finish();
        } else {
            updateViews();
        }
    }

}
