/*
 * Holds what a CMS item screen needs: the item id and url, three optional social toggles, a
 * distance label and four text colors. ActivityManager passes it to another activity as a
 * Parcelable under "cms_item". Instances come from the no-argument, two-argument or full
 * constructor, or from CREATOR, which reads a parcel in the exact order writeToParcel wrote it.
 * The boxed Boolean and Integer fields keep null as a distinct "not set" value.
 */
package rs.wm.appbuilder.library.model.export;

import android.os.Parcel;
import android.os.Parcelable;

import rs.wm.appbuilder.library.theme.Theme;
import rs.wm.appbuilder.library.theme.ThemeAttr;

public class CmsExport implements Parcelable {

    private String id;
    private String url;
    private Boolean showComments;
    private Boolean showLike;
    private Boolean showGoing;
    private String distance;

    /**
     * These initializers run before every constructor body, the Parcel constructor included, so
     * Theme.getTheme() must be ready whenever a CmsExport is made. The full and Parcel
     * constructors then overwrite these theme colors, possibly with null.
     */
    private Integer titleColor = Theme.getTheme().getColor(ThemeAttr.CMS_TITLE_COLOR);
    private Integer dateColor = Theme.getTheme().getColor(ThemeAttr.CMS_DATE_COLOR);
    private Integer descColor = Theme.getTheme().getColor(ThemeAttr.CMS_DESC_COLOR);
    private Integer distanceColor = Theme.getTheme().getColor(ThemeAttr.CMS_DISTANCE_COLOR);

    public static final Parcelable.Creator<CmsExport> CREATOR
            = new Parcelable.Creator<CmsExport>() {
        public CmsExport createFromParcel(Parcel in) {
            return new CmsExport(in);
        }

        public CmsExport[] newArray(int size) {
            return new CmsExport[size];
        }
    };

    public CmsExport() {
    }

    private CmsExport(Parcel in) {
        id = in.readString();
        url = in.readString();
        // The three toggles and the four colors go through readValue and writeValue so that null
        // is preserved, and readString likewise gives back null for a string written as null.
        showComments = (Boolean) in.readValue(null);
        showLike = (Boolean) in.readValue(null);
        showGoing = (Boolean) in.readValue(null);
        distance = in.readString();
        titleColor = (Integer) in.readValue(null);
        dateColor = (Integer) in.readValue(null);
        descColor = (Integer) in.readValue(null);
        distanceColor = (Integer) in.readValue(null);
    }

    public CmsExport(String id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * Unlike the shorter constructors, this one replaces the theme colors with the given values,
     * so passing null for a color leaves that color unset.
     */
    public CmsExport(String id, String url, Boolean showComments, Boolean showLike, Boolean showGoing, String distance, Integer titleColor, Integer dateColor, Integer descColor, Integer distanceColor) {
        this.id = id;
        this.url = url;
        this.showComments = showComments;
        this.showLike = showLike;
        this.showGoing = showGoing;
        this.distance = distance;
        this.titleColor = titleColor;
        this.dateColor = dateColor;
        this.descColor = descColor;
        this.distanceColor = distanceColor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getShowComments() {
        return showComments;
    }

    public void setShowComments(Boolean showComments) {
        this.showComments = showComments;
    }

    public Boolean getShowLike() {
        return showLike;
    }

    public void setShowLike(Boolean showLike) {
        this.showLike = showLike;
    }

    public Boolean getShowGoing() {
        return showGoing;
    }

    public void setShowGoing(Boolean showGoing) {
        this.showGoing = showGoing;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Integer getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(Integer titleColor) {
        this.titleColor = titleColor;
    }

    public Integer getDateColor() {
        return dateColor;
    }

    public void setDateColor(Integer dateColor) {
        this.dateColor = dateColor;
    }

    public Integer getDescColor() {
        return descColor;
    }

    public void setDescColor(Integer descColor) {
        this.descColor = descColor;
    }

    public Integer getDistanceColor() {
        return distanceColor;
    }

    public void setDistanceColor(Integer distanceColor) {
        this.distanceColor = distanceColor;
    }

    /**
     * Null toggles count as off. With showComments null, showLike FALSE and showGoing TRUE the
     * result is true; with all three null it is false.
     */
    public boolean isAnySocialFeatureEnabled() {
        return Boolean.TRUE.equals(getShowComments()) || Boolean.TRUE.equals(getShowGoing()) || Boolean.TRUE.equals(getShowLike());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This field order is the contract with the Parcel constructor, so adding or moving a
        // field means changing both in step.
        out.writeString(id);
        out.writeString(url);
        out.writeValue(showComments);
        out.writeValue(showLike);
        out.writeValue(showGoing);
        out.writeString(distance);
        out.writeValue(titleColor);
        out.writeValue(dateColor);
        out.writeValue(descColor);
        out.writeValue(distanceColor);
    }
}
