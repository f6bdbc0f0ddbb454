/*
 * Turns a raw JSON response into a VideoList, reading a different layout per VideoType. YouTube
 * responses are an object with an items array and an optional page token, Vimeo responses are a
 * top-level array, and the app builder form is a single object giving one item. Parsing failures
 * are logged and swallowed, so the caller always gets a non-null list holding the items completed
 * before the failure.
 */
package rs.wm.appbuilder.library.components.video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.DateUtils;

/**
 * Parser of different types of video data
 */
public class VideoParser {

    /**
     * The video id is appended directly to this prefix, with no encoding.
     */
    public static final String YOUTUBE_VIDEO_URL = "https://www.youtube.com/watch?v=";

    /**
     * A null type throws inside the try and so also returns an empty list, which is what a failed
     * findByName lookup leads to.
     */
    public static VideoList parseVideoData(VideoType type, String data) {

        List<VideoItem> videoItems = new ArrayList<>();
        // The result wraps videoItems itself, so items added below appear in the returned list.
        VideoList videoList = new VideoList(videoItems);

        try {
            switch (type) {
                case YOUTUBE_SINGLE:
                case YOUTUBE_CHANNEL:
                case YOUTUBE_PLAYLIST:
                    JSONObject jsonObjectVideo = new JSONObject(data);

                    // The token is read before the items, so it is kept even when the items array
                    // is missing and the rest fails.
                    if (jsonObjectVideo.has("nextPageToken")) {
                        videoList.nextPageToken = jsonObjectVideo.getString("nextPageToken");
                    }

                    // The items, snippet and thumbnails objects are required: if any is missing,
                    // the exception ends parsing and keeps only the items already added.
                    JSONArray itemsArray = jsonObjectVideo.getJSONArray("items");

                    for (int i = 0; i < itemsArray.length(); i++) {
                        VideoItem video = new VideoItem();
                        JSONObject object = itemsArray.getJSONObject(i);

                        JSONObject snippetObject = object.getJSONObject("snippet");

                        if (snippetObject.has("title")) {
                            video.title = snippetObject.getString("title");
                        }

                        if (snippetObject.has("publishedAt")) {
                            video.date = DateUtils.formatDate(snippetObject.getString("publishedAt"));
                        }

                        // Single-video items carry the video id as their own id; channel and
                        // playlist items carry it in snippet.resourceId.videoId, and without
                        // resourceId the URL stays null.
                        if (type == VideoType.YOUTUBE_SINGLE) {
                            video.videoURL = YOUTUBE_VIDEO_URL + object.getString("id");
                        } else {
                            if (snippetObject.has("resourceId")) {
                                JSONObject resourceObject = snippetObject
                                        .getJSONObject("resourceId");
                                video.videoURL = YOUTUBE_VIDEO_URL + resourceObject.getString("videoId");
                            }
                        }

                        JSONObject thumbObject = snippetObject.getJSONObject("thumbnails");

                        if (thumbObject.has("medium")) {
                            video.thumbURL = thumbObject.getJSONObject("medium").getString("url");
                        }

                        // The large image prefers maxres and falls back to standard, staying null
                        // with neither, while the thumbnail comes only from medium.
                        if (thumbObject.has("maxres")) {
                            video.imageURL = thumbObject.getJSONObject("maxres").getString("url");
                        } else if (thumbObject.has("standard")) {
                            video.imageURL = thumbObject.getJSONObject("standard").getString("url");
                        }

                        videoItems.add(video);
                    }
                    break;

                case VIMEO_SINGLE:
                case VIMEO_PLAYLIST:
                    // Vimeo data is a bare array; every field is optional and the URLs are taken
                    // as given.
                    JSONArray videoArray = new JSONArray(data);

                    for (int i = 0; i < videoArray.length(); i++) {
                        JSONObject video = videoArray.getJSONObject(i);

                        VideoItem videoItem = new VideoItem();

                        if (video.has("title")) {
                            videoItem.title = video.getString("title");
                        }

                        if (video.has("upload_date")) {
                            // Vimeo dates go through their own DateUtils parser, unlike the
                            // YouTube and app builder dates.
                            videoItem.date = DateUtils.parseAndFormatVimeoDate(video.getString("upload_date"));
                        }

                        if (video.has("duration")) {
                            videoItem.duration = DateUtils.formatDuration(video.getString("duration"));
                        }

                        if (video.has("url")) {
                            videoItem.videoURL = video.getString("url");
                        }

                        if (video.has("thumbnail_medium")) {
                            videoItem.thumbURL = video.getString("thumbnail_medium");
                        }

                        if (video.has("thumbnail_large")) {
                            videoItem.imageURL = video.getString("thumbnail_large");
                        }

                        videoItems.add(videoItem);
                    }

                    break;

                // Exactly one item is produced here, and no large image is set in this form.
                case APPBUILDER_SINGLE:
                    JSONObject object = new JSONObject(data);

                    VideoItem videoItem = new VideoItem();

                    if (object.has("title")) {
                        videoItem.title = object.getString("title");
                    }

                    if (object.has("dateCreated")) {
                        videoItem.date = DateUtils.formatDate(object.getString("dateCreated"));
                    }

                    if (object.has("duration")) {
                        videoItem.duration = DateUtils.formatDuration(object.getString("duration"));
                    }

                    if (object.has("uri")) {
                        videoItem.videoURL = object.getString("uri");
                    }

                    if (object.has("thumbnailUri")) {
                        videoItem.thumbURL = object.getString("thumbnailUri");
                    }

                    videoItems.add(videoItem);
                    break;
            }
        } catch (Exception e) {
            ALog.e("Error while parsing video list: ", e);
        }

        return videoList;
    }

}
