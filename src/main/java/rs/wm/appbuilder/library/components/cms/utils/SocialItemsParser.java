/*
 * Parses comment and people JSON into SocialCommentItem and SocialItem objects, logging errors
 * instead of throwing them. Comment lists and single comments share one private parser, which
 * reads the comment fields and a nested author object. People lists read the same author-style
 * fields at the top level. Both parsers rewrite profile photo URLs so that Facebook and Google
 * pictures are requested at the given pixel size.
 */
package rs.wm.appbuilder.library.components.cms.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.components.cms.model.SocialCommentItem;
import rs.wm.appbuilder.library.components.cms.model.SocialItem;
import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.DateUtils;

public class SocialItemsParser {

    public static List<SocialCommentItem> parseCommentList(String text, int imageSize) {
        List<SocialCommentItem> socialCommentItems = new ArrayList<>();

        try {
            // A failing element stops the loop, and the comments parsed before it are returned.
            JSONArray jsonArray = new JSONArray(text);
            for(int i = 0 ; i < jsonArray.length() ; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                socialCommentItems.add(parseCommentItem(jsonObject, imageSize));
            }
        } catch (Exception e) {
            ALog.e("Error while parsing social comment items: ", e);
        }

        return socialCommentItems;
    }

    public static SocialCommentItem parseCommentItem(String text, int imageSize) {
        // Returns null when the text is not valid JSON or the comment has no author object.
        SocialCommentItem socialComment = null;
        try {
            JSONObject jsonObject = new JSONObject(text);
            socialComment = parseCommentItem(jsonObject, imageSize);
        } catch (Exception e) {
            ALog.e("Error while parsing social comment item: ", e);
        }

        return socialComment;
    }

    private static SocialCommentItem parseCommentItem(JSONObject jsonObject, int imageSize) throws Exception {
        SocialCommentItem socialCommentItem = new SocialCommentItem();

        if(jsonObject.has("id")) {
            socialCommentItem.id = jsonObject.getString("id");
        }

        if(jsonObject.has("date")) {
            socialCommentItem.date = DateUtils.formatSocialDate(jsonObject.getString("date"));
        }

        if(jsonObject.has("text")) {
            socialCommentItem.text = jsonObject.getString("text");
        }

        // The isNull check keeps a JSON null from being read as text, which would make a top-level
        // comment look like a reply.
        if(jsonObject.has("parentCommentId") && !jsonObject.isNull("parentCommentId")) {
            socialCommentItem.parentCommentId = jsonObject.getString("parentCommentId");
        }

        // author is required: getJSONObject throws when it is missing, and the public callers
        // catch that.
        JSONObject authorJsonObject = jsonObject.getJSONObject("author");
        if(authorJsonObject.has("provider")) {
            socialCommentItem.provider = SocialProvider.findByName(authorJsonObject.getString("provider"));
        }

        if(authorJsonObject.has("providerUserId")) {
            socialCommentItem.providerUserId = authorJsonObject.getString("providerUserId");
        }

        if(authorJsonObject.has("providerUserName")) {
            socialCommentItem.userName = authorJsonObject.getString("providerUserName");
        }

        if(authorJsonObject.has("providerUserPhotoUrl")) {
            socialCommentItem.profileImage = authorJsonObject.getString("providerUserPhotoUrl");

            // Facebook photos get size parameters appended, so size 120 adds
            // ?width=120&height=120. Google photos have sz=50 replaced, so it becomes sz=120.
            // Other providers keep the URL as given.
            if(SocialProvider.FACEBOOK.equals(socialCommentItem.provider)) {
                socialCommentItem.profileImage += "?width=" + imageSize + "&height=" + imageSize;
            } else if(SocialProvider.GOOGLE.equals(socialCommentItem.provider)) {
                socialCommentItem.profileImage = socialCommentItem.profileImage.replace("sz=50", "sz=" + imageSize);
            }
        }

        return socialCommentItem;
    }

    public static List<SocialItem> parseSocialListJson(String json, int imageSize) {
        List<SocialItem> retVal = new ArrayList<>();
        try {
            // People objects hold the author fields directly, with no author wrapper; a bad
            // element stops the loop and the earlier items are kept.
            JSONArray jsonArray = new JSONArray(json);
            for(int i = 0 ; i < jsonArray.length() ; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SocialItem socialItem = new SocialItem();

                if(jsonObject.has("providerUserId")) {
                    socialItem.providerUserId = jsonObject.getString("providerUserId");
                }

                if(jsonObject.has("provider")) {
                    socialItem.provider = SocialProvider.findByName(jsonObject.getString("provider"));
                }

                if(jsonObject.has("providerUserName")) {
                    socialItem.name = jsonObject.getString("providerUserName");
                }

                if(jsonObject.has("providerUserPhotoUrl")) {
                    socialItem.pictureUrl = jsonObject.getString("providerUserPhotoUrl");

                    // Same photo resizing as for comments.
                    if(SocialProvider.FACEBOOK.equals(socialItem.provider)) {
                        socialItem.pictureUrl += "?width=" + imageSize + "&height=" + imageSize;
                    } else if(SocialProvider.GOOGLE.equals(socialItem.provider)) {
                        socialItem.pictureUrl = socialItem.pictureUrl.replace("sz=50", "sz=" + imageSize);
                    }
                }

                retVal.add(socialItem);
            }
        } catch (Exception e) {
            ALog.e("Error while parsing social item: ", e);
        }

        return retVal;
    }
}
