/*
 * Turns server JSON text into ChatWallItem objects for a chat wall. parseItems reads a JSON array
 * and passes each element to the JSONObject overload of parseItem, which copies id, image, text,
 * the formatted creation date and the nested appUser fields onto a new item. The String overload
 * of parseItem runs the same path for a single object. Each failure is logged and swallowed, so
 * callers get null or a shorter list instead of an exception.
 */
package rs.wm.appbuilder.library.components.chatwall;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.wm.appbuilder.library.model.SocialProvider;
import rs.wm.appbuilder.library.utils.DateUtils;
import rs.wm.appbuilder.library.utils.NumericUtils;
import rs.wm.appbuilder.library.utils.PreferenceUtils;

public class ChatWallParser {

	/**
	 * Computed once when the class loads, from the pixel size NumericUtils gives for 180, and kept
	 * as text so it can be spliced into profile photo URLs.
	 */
	private static final String IMAGE_SIZE = Integer.toString(NumericUtils.getPixelSize(180));

	/**
	 * Returns null for null or empty input and a list otherwise. The catch sits outside the loop,
	 * so an element that is not an object stops the loop but keeps the items added before it.
	 * Elements whose own parse fails come back null and are skipped.
	 */
	public static List<ChatWallItem> parseItems(String responseString) {
		List<ChatWallItem> items = null;
		if (TextUtils.isEmpty(responseString)) {
			return items;
		}
		items = new ArrayList<ChatWallItem>();
		try {
			JSONArray jsonArray = new JSONArray(responseString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ChatWallItem item = parseItem(jsonObject);
				if (item != null) {
					items.add(item);
				}
			}
		} catch (Throwable t) {
			Log.e("JSONChatHelper", t.getMessage());
		}
		return items;
	}

	/**
	 * Returns null when the text is not a JSON object or cannot be parsed.
	 */
	public static ChatWallItem parseItem(String responseString) {
		ChatWallItem item = null;
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			item = parseItem(jsonObject);
		} catch (Throwable t) {
			Log.e("JSONChatHelper", t.getMessage());
		}
		return item;
	}

	/**
	 * Absent keys are skipped and leave the item's fields at their defaults. Any exception, such
	 * as appUser not being an object, discards the whole item and returns null rather than a
	 * half-filled one.
	 */
	public static ChatWallItem parseItem(JSONObject jsonObject) {
		ChatWallItem item = null;
		try {
			item = new ChatWallItem();
			if (jsonObject.has("id")) {
				item.setId(jsonObject.getString("id"));
			}
			if (jsonObject.has("image")) {
				item.setImage(jsonObject.getString("image"));
			}
			if (jsonObject.has("text")) {
				item.setText(jsonObject.getString("text"));
			}
			if (jsonObject.has("created")) {
				item.setDateString(DateUtils.formatSocialDate(jsonObject.getString("created")));
			}

			if (jsonObject.has("appUser")) {
				JSONObject jsonUserObject = jsonObject.getJSONObject("appUser");
				if (jsonUserObject.has("provider")) {
					item.setProvider(SocialProvider.findByName(jsonUserObject.getString("provider")));
				}
				if (jsonUserObject.has("providerUserId")) {
					item.setProviderUserId(jsonUserObject.getString("providerUserId"));

					// Flags the item as the current user's own post when the logged-in profile
					// matches this provider user id.
					item.setMyPost(PreferenceUtils.getUserProfile().isUserLoggedInWithId(item.getProviderUserId()));
				}
				// The provider is read first because the size rewrite below depends on
				// item.getProvider().
				if (jsonUserObject.has("providerUserPhotoUrl")) {
					String profileImage = jsonUserObject.getString("providerUserPhotoUrl");
					// request a larger profile picture from the provider
					if (SocialProvider.FACEBOOK.equals(item.getProvider())) {
						// For example, a photo URL ending in /picture becomes
						// /picture?width=N&height=N, where N is IMAGE_SIZE.
						profileImage += "?width=" + IMAGE_SIZE + "&height=" + IMAGE_SIZE;
					}
					if (SocialProvider.GOOGLE.equals(item.getProvider())) {
						// Only the literal text sz=50 is replaced; a URL without it is left
						// unchanged.
						profileImage = profileImage.replace("sz=50", "sz=" + IMAGE_SIZE);
					}
					item.setProfileImage(profileImage);
				}
				if (jsonUserObject.has("providerUserName")) {
					item.setName(jsonUserObject.getString("providerUserName"));
				}
			}

		} catch (Throwable t) {
			Log.e("JSONChatHelper", t.getMessage());
			item = null;
		}
		return item;
	}

}
