/*
 * Flattens a TwitterData tweet into ten display-ready strings and flags that can be put in an
 * Intent as a Parcelable. The constructor does all lookups and formatting once, so the receiving
 * side needs no Twitter model classes. writeToParcel and the private Parcel constructor move the
 * fields in one shared order.
 */
package rs.wm.appbuilder.library.model.export;

import android.os.Parcel;
import android.os.Parcelable;

import rs.wm.appbuilder.library.components.twitterwall.model.TwitterData;
import rs.wm.appbuilder.library.components.twitterwall.model.TwitterUser;

public class TweetExport implements Parcelable {

    public String twitterProfileImage;
    public String twitterUserName;
    public String twitterScreenName;
    public String twitterTweet;
    public String twitterTime;
    public String twitterDate;
    public String twitterRTCount;
    public String twitterFavCount;
    public boolean twitterIsRetweet;
    public boolean twitterIsFavorite;

    public TweetExport(TwitterData data) {
        TwitterUser user;
        // For a retweet, the shown name, handle and avatar belong to the retweeted status's user,
        // while the text, times, counts and flags still come from data itself.
        if (data.getRetweetedStatus() != null) {
            user = data.getRetweetedStatus().getUser();
        } else {
            user = data.getUser();
        }
        twitterProfileImage = user.getRealProfileImageUrl();
        twitterUserName = user.getName();
        // A screen name of "jack" becomes "@jack".
        twitterScreenName = "@" + user.getScreenName();
        twitterTweet = data.getContent();
        twitterTime = data.getFormatedTime();
        twitterDate = data.getFormatedDate();
        twitterRTCount = data.getRetweetCount();
        // The favorite count is a long turned into text, so 42 becomes "42"; the retweet count is
        // stored just as getRetweetCount returns it.
        twitterFavCount = Long.toString(data.getFavoriteCount());
        twitterIsRetweet = data.isRetweeted();
        twitterIsFavorite = data.isFavorited();
    }

    public static final Parcelable.Creator<TweetExport> CREATOR
            = new Parcelable.Creator<TweetExport>() {
        public TweetExport createFromParcel(Parcel in) {
            return new TweetExport(in);
        }

        public TweetExport[] newArray(int size) {
            return new TweetExport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(twitterProfileImage);
        out.writeString(twitterUserName);
        out.writeString(twitterScreenName);
        out.writeString(twitterTweet);
        out.writeString(twitterTime);
        out.writeString(twitterDate);
        out.writeString(twitterRTCount);
        out.writeString(twitterFavCount);
        // Booleans go over as ints, 1 for true and 0 for false, and the reader treats only 1 as
        // true.
        out.writeInt(twitterIsRetweet ? 1 : 0);
        out.writeInt(twitterIsFavorite ? 1 : 0);
    }

    private TweetExport(Parcel in) {
        twitterProfileImage = in.readString();
        twitterUserName = in.readString();
        twitterScreenName = in.readString();
        twitterTweet = in.readString();
        twitterTime = in.readString();
        twitterDate = in.readString();
        twitterRTCount = in.readString();
        twitterFavCount = in.readString();
        twitterIsRetweet = in.readInt() == 1;
        twitterIsFavorite = in.readInt() == 1;
    }
}
