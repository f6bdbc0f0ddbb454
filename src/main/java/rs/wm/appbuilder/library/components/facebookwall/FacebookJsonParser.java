/*
 * Turns Graph API JSON into the wall and album models. parseFacebookData fills a caller-supplied
 * Feed in place. It records the next-page URL, turns off load-more for an empty or short page, and
 * appends one FeedItem per post whose type is not "status", with author, text fields, a photo URL,
 * likes and comments. parseAlbumData returns one AlbumPhoto per photo, pairing a source sized to
 * the screen with the first-listed source. Both methods log parse errors instead of throwing.
 */
package rs.wm.appbuilder.library.components.facebookwall;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.components.facebookwall.model.AlbumPhoto;
import rs.wm.appbuilder.library.components.facebookwall.model.Comment;
import rs.wm.appbuilder.library.components.facebookwall.model.Feed;
import rs.wm.appbuilder.library.components.facebookwall.model.FeedItem;
import rs.wm.appbuilder.library.components.facebookwall.model.Like;
import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.DateUtils;

public class FacebookJsonParser {

    /**
     * Posts of this type are skipped entirely.
     */
    private static final String STATUS_TYPE = "status";

    /**
     * get data from Facebook json
     *
     * @param json      response from server
     * @param minNumber page size; fewer items than this hides "load more"
     */
    public static void parseFacebookData(Feed feed, String json, int minNumber) {
        try {
            JSONObject jsonobj = new JSONObject(json);
            JSONArray jsonarray = null;

            if (jsonobj.has("data")) {
                jsonarray = jsonobj.getJSONArray("data");
            }

            // A missing or empty "data" array ends paging for this feed, and nextUrl is left
            // untouched.
            if (jsonarray == null || jsonarray.length() == 0) {
                feed.showLoadMore = false;
                return;
            }

            // getJSONObject throws when "paging" is absent. The catch below then ends parsing, so
            // a non-empty page without paging adds no items.
            JSONObject pagingObject = jsonobj.getJSONObject("paging");

            // nextUrl is overwritten only when the key exists; otherwise it keeps its previous
            // value.
            if (pagingObject.has("next")) {
                feed.nextUrl = Uri.decode(pagingObject.getString("next"));
            }

            // A short page still has its items parsed, but it is taken as the last page; e.g.
            // minNumber 25 with 10 items turns load-more off.
            if (jsonarray.length() < minNumber) {
                feed.showLoadMore = false;
            }

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String type = null;
                if (jsonobject.has("type")) {
                    type = jsonobject.getString("type");
                }
                // A post without "type" leaves type null, which is unequal to "status", so the
                // post is kept.
                if (!STATUS_TYPE.equals(type)) {

                    FeedItem feedItem = new FeedItem();

                    // "from" is required. When it is missing, the exception abandons this post and
                    // every later one on the page.
                    JSONObject fromObj = jsonobject.getJSONObject("from");

                    if (fromObj.has("name")) {
                        feedItem.userName = fromObj.getString("name");
                    }

                    if (fromObj.has("id")) {
                        feedItem.userId = fromObj.getString("id");
                    }

                    if (fromObj.has("picture")) {
                        // The author image sits under picture.data.url.
                        JSONObject pictureObject = fromObj.getJSONObject("picture").getJSONObject("data");

                        if (pictureObject.has("url")) {
                            feedItem.userImage = pictureObject.getString("url");
                        }
                    }

                    if (type != null) {
                        feedItem.type = type;
                    }

                    if (jsonobject.has("message")) {
                        feedItem.message = jsonobject.getString("message");
                    }

                    if (jsonobject.has("status_type")) {
                        feedItem.statusType = jsonobject.getString("status_type");
                    }

                    if (jsonobject.has("created_time")) {
                        // The displayed time is the formatted date string followed directly by the
                        // formatted time string.
                        feedItem.createdTime = DateUtils.formatFacebookDate(jsonobject.getString("created_time")) + DateUtils.formatFacebookTime(jsonobject.getString("created_time"));
                    }

                    if (jsonobject.has("object_id")) {
                        feedItem.objectId = jsonobject.getString("object_id");
                    }

                    if (jsonobject.has("name")) {
                        feedItem.name = jsonobject.getString("name");
                    }

                    if (jsonobject.has("link")) {
                        feedItem.link = jsonobject.getString("link");
                    }

                    if (jsonobject.has("description")) {
                        feedItem.description = jsonobject.getString("description");
                    }

                    if (jsonobject.has("caption")) {
                        feedItem.caption = jsonobject.getString("caption");
                    }

                    // A Graph picture URL built from object_id is preferred. Otherwise the "url"
                    // query parameter of the post's picture link is used, which is null if that
                    // parameter is absent.
                    if (!TextUtils.isEmpty(feedItem.objectId)) {
                        feedItem.photoUrl = "https://graph.facebook.com/" + feedItem.objectId + "/picture";
                    } else if (jsonobject.has("picture")) {
                        Uri externalPicture = Uri.parse(jsonobject.getString("picture"));

                        feedItem.photoUrl = externalPicture.getQueryParameter("url");
                    }

                    if (jsonobject.has("likes")) {
                        JSONObject likesObj = jsonobject.getJSONObject("likes");
                        JSONArray likesArray = likesObj.getJSONArray("data");
                        // The likes list is created only when "likes" exists; otherwise the field
                        // keeps the default from FeedItem.
                        feedItem.likes = new ArrayList<Like>(likesArray.length());

                        for (int k = 0; k < likesArray.length(); k++) {
                            JSONObject likeObj = likesArray.getJSONObject(k);

                            Like like = new Like();
                            if (likeObj.has("name")) {
                                like.name = likeObj.getString("name");
                            }

                            // Each level of picture.data.url is checked, so a like without a
                            // picture is still added with picture unset.
                            if (likeObj.has("picture") && likeObj.getJSONObject("picture").has("data") && likeObj.getJSONObject("picture").getJSONObject("data").has("url")) {
                                like.picture = likeObj.getJSONObject("picture").getJSONObject("data").getString("url");
                            }

                            feedItem.likes.add(like);
                        }
                    }

                    if (jsonobject.has("comments")) {
                        JSONObject commentsObj = jsonobject.getJSONObject("comments");
                        JSONArray commentsArray = commentsObj.getJSONArray("data");

                        feedItem.comments = new ArrayList<Comment>(commentsArray.length());
                        for (int l = 0; l < commentsArray.length(); l++) {
                            JSONObject commentObj = commentsArray.getJSONObject(l);
                            Comment comment = new Comment();
                            if (commentObj.has("name")) {
                                comment.name = commentObj.getString("name");
                            }
                            // Same nesting check as for likes: a comment lacking the picture path
                            // is kept with picture unset.
                            if (commentObj.has("picture") && commentObj.getJSONObject("picture").has("data") && commentObj.getJSONObject("picture").getJSONObject("data").has("url")) {
                                comment.picture = commentObj.getJSONObject("picture").getJSONObject("data").getString("url");
                            }

                            feedItem.comments.add(comment);
                        }
                    }

                    // Kept posts are appended after any items already in the feed, in array order.
                    feed.items.add(feedItem);
                }
            }
        } catch (Throwable e) {
            ALog.e(FacebookJsonParser.class, "Error while parsing facebook data: ", e);
        }
    }

    /**
     * Returns null when there is no "album" or "photos" key, or when there are fewer than two
     * photos. On a parse error it returns the photos built so far, or null if the failure came
     * before the list was created.
     */
    public static List<AlbumPhoto> parseAlbumData(String albumString) {
        List<AlbumPhoto> albumPhotos = null;

        try {
            JSONObject jsonObj = new JSONObject(albumString);
            if (jsonObj.has("album")) {
                JSONObject albumJsonObj = jsonObj.getJSONObject("album");
                if (albumJsonObj.has("photos")) {
                    JSONObject photosJsonObj = albumJsonObj.getJSONObject("photos");
                    JSONArray photosJsonArray = photosJsonObj.getJSONArray("data");

                    if (photosJsonArray.length() < 2) {
                        return null;
                    }

                    albumPhotos = new ArrayList<AlbumPhoto>(photosJsonArray.length());

                    for (int i = 0; i < photosJsonArray.length(); i++) {
                        JSONObject photoJson = photosJsonArray.getJSONObject(i);

                        String id = photoJson.getString("id");

                        String bestWidthSource = null;
                        // The target is two thirds of the screen width, e.g. 1080 px gives 720.
                        // diff holds the smallest qualifying width seen so far; with widths 2048,
                        // 960, 720 and 480, the 720 source is chosen.
                        int widthPixels = ((Theme.getTheme().getWidthPixels() * 2) / 3);
                        int diff = Integer.MAX_VALUE;

                        JSONArray images = photoJson.getJSONArray("images");

                        // smallest image that is still at least two thirds of the screen width
                        for (int j = 0; j < images.length(); j++) {
                            JSONObject json = images.getJSONObject(j);

                            int width = json.getInt("width");

                            if (width >= widthPixels && width < diff) {
                                diff = width;
                                bestWidthSource = json.getString("source");
                            }
                        }

                        // The first entry is the large source and the fallback when no image is
                        // wide enough. An empty images array throws here, which ends parsing
                        // through the catch.
                        String largeSource = images.getJSONObject(0).getString("source");

                        AlbumPhoto albumPhoto = new AlbumPhoto(id, bestWidthSource == null ? largeSource : bestWidthSource, largeSource);

                        albumPhotos.add(albumPhoto);
                    }
                }
            }
        } catch (Exception jsonException) {
            ALog.e(FacebookJsonParser.class, "Error while parsing facebook album: ", jsonException);
        }

        return albumPhotos;
    }
}
