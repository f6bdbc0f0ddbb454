/*
 * Turns a JSON array of CMS objects into CmsItem instances, copying each known key only when it is
 * present. Dates and prices are formatted on the way in, and distance becomes text with two
 * decimals. Parse errors are logged rather than thrown, so callers always get a list, which may be
 * shorter than the input.
 */
package rs.wm.appbuilder.library.components.cms.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.wm.appbuilder.library.components.cms.model.CmsItem;
import rs.wm.appbuilder.library.utils.ALog;
import rs.wm.appbuilder.library.utils.DateUtils;
import rs.wm.appbuilder.library.utils.NumericUtils;

public class CmsItemsParser {

    public static List<CmsItem> parseItems(String content) {
        List<CmsItem> retVal = new ArrayList<>();

        try {
            // Content that is not a JSON array, or an element that is not an object, ends parsing
            // through the outer catch; the items already added are still returned.
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                CmsItem cmsItem = new CmsItem();
                if (jsonObject.has("id")) {
                    cmsItem.setId(jsonObject.getString("id"));
                }

                if (jsonObject.has("title")) {
                    cmsItem.setTitle(jsonObject.getString("title"));
                }

                if (jsonObject.has("thumbPath")) {
                    cmsItem.setThumbPath(jsonObject.getString("thumbPath"));
                }

                if (jsonObject.has("url")) {
                    cmsItem.setUrl(jsonObject.getString("url"));
                }

                if (jsonObject.has("lead")) {
                    cmsItem.setLead(jsonObject.getString("lead"));
                }

                if (jsonObject.has("address")) {
                    cmsItem.setAddress(jsonObject.getString("address"));
                }

                if (jsonObject.has("phone")) {
                    cmsItem.setPhone(jsonObject.getString("phone"));
                }

                if (jsonObject.has("currency")) {
                    cmsItem.setCurrency(jsonObject.getString("currency"));
                }

                if (jsonObject.has("date")) {
                    // The stored date is the text returned by DateUtils.formatDate, not the raw
                    // value.
                    cmsItem.setDate(DateUtils.formatDate(jsonObject.getString("date")));
                }

                // Numeric fields have their own catch: a bad value skips the numeric fields after
                // it but keeps the item, so a non-numeric price leaves latitude, longitude and
                // distance unset.
                try {
                    if (jsonObject.has("price")) {
                        cmsItem.setPrice(NumericUtils.formatPrice(jsonObject.getDouble("price")));
                    }

                    if (jsonObject.has("locationLatitude")) {
                        cmsItem.setLocationLatitude(jsonObject.getDouble("locationLatitude"));
                    }

                    if (jsonObject.has("locationLongitude")) {
                        cmsItem.setLocationLongitude(jsonObject.getDouble("locationLongitude"));
                    }

                    if (jsonObject.has("distance")) {
                        // Two decimals in the default locale, so 3.456 becomes 3.46 km.
                        cmsItem.setDistance(String.format("%.2f", jsonObject.getDouble("distance")) + " km");
                    }
                } catch (JSONException e) {
                    ALog.w("Unable to get items price, location, distance: " + content);
                }

                retVal.add(cmsItem);
            }
        } catch (Exception e) {
            ALog.e("Error while parsing cms item: " + content, e);
        }

        return retVal;
    }
}
