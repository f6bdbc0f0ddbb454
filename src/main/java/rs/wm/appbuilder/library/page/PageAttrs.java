/*
 * Lists the attribute keys used to read page XML elements and JSON attribute objects. Each
 * constant carries a lowercase key string. PageProperties and PageJsonProperties look values up
 * through getAttrName, never through the constant's own name. Several constants share one key and
 * so read the same stored value.
 */
package rs.wm.appbuilder.library.page;

public enum PageAttrs {

    /**
     * PageFactory reads this from the page's root element to set the page theme.
     */
    THEME("theme"),
    ALIGN("align"),
    TEXT("text"),
    BG_COLOR("bgcolor"),
    TEXT_COLOR("textcolor"),
    TEXT_COLOR_DESCRIPTION("desctextcolor"),
    /**
     * PageFactory copies FONT and TEXT_COLOR from the root element into any child element that
     * does not set them.
     */
    FONT("font"),
    FONT_SIZE("fontsize"),
    /**
     * Same key as TEXT_FONT_SIZE below, so both read one value; FONT_SIZE_DESCRIPTION likewise
     * shares its key with DESC_FONT_SIZE.
     */
    FONT_SIZE_TEXT("textfontsize"),
    FONT_SIZE_DESCRIPTION("descfontsize"),
    IMAGE("image"),
    BG_IMAGE("bgimage"),
    BG_IMAGE_DEFAULT("bgimagedefault"),
    BG_IMAGE_ACTIVE("bgimageactive"),
    ICON("icon"),
    PLAY_BUTTON("playbtn"),
    STOP_BUTTON("stopbtn"),
    PADDING("padding"),
    URL("url"),
    URL_TYPE("urltype"),
    HEIGHT("height"),
    WIDTH("width"),
    TRANSPARENT("transparent"),
    TYPE("type"),
    SELECTED("selected"),
    SRC("src"),
    TITLE("title"),
    DESCRIPTION("description"),
    SIZE("size"),
    LEFT_URL("lefturl"),
    RIGHT_URL("righturl"),
    LEFT_URL_TYPE("lefturltype"),
    RIGHT_URL_TYPE("righturltype"),
    DYNAMIC_CONTENT_URL("dynamiccontenturl"),
    LATITUDE("lat"),
    LONGITUDE("lng"),
    ADDRESS("address"),
    TEL("tel"),
    CENTER("center"),
    TITLE_COLOR("titlecolor"),
    DESCRIPTION_COLOR("descriptioncolor"),
    DESC_COLOR("desccolor"),
    LEAD_COLOR("leadcolor"),
    DISTANCE_COLOR("distancecolor"),
    SHOW_DISTANCE("showdistance"),
    SHOW_COMMENT("showcomment"),
    SHOW_LIKE("showlike"),
    /**
     * The key differs from the constant name; documents must use the key string.
     */
    SHOW_GOING("showrsvp"),
    SHOW_INNER_PAGES("innerpages"),
    SEPARATOR_COLOR("separatorcolor"),
    AUTO_PLAY("autoplay"),
    LOOP("loop"),
    THUMB("thumb"),
    AUTO_ROTATION("autorotation"),
    AUTO_ROTATION_INTERVAL("autorotationinterval"),
    ALBUM("album"),
    NAME("name"),
    COVER("cover"),
    COUNT("count"),
    TITLE_FONT_SIZE("titlefontsize"),
    DESCRIPTION_FONT_SIZE("descriptionfontsize"),
    DESC_FONT_SIZE("descfontsize"),
    DISTANCE_FONT_SIZE("distancefontsize"),
    CITY("city"),
    CHANGE_MODE("changemode"),
    VIBRATION_TOP("vibrationtop"),
    VIBRATION_BOTTOM("vibrationbottom"),
    VOLUME("volume"),
    LEFT("left"),
    RIGHT("right"),
    TOP("top"),
    BOTTOM("bottom"),
    TIME("time"),
    DISPLAY("display"),
    ACTION("action"),
    CATEGORY("category"),
    /**
     * Shares its key with URL, so both constants address the same attribute.
     */
    CMS_URL("url"),
    DATE_COLOR("datecolor"),
    DATE_FONT_SIZE("datefontsize"),
    PRICE_COLOR("pricecolor"),
    PRICE_FONT_SIZE("pricefontsize"),
    SHOW("show"),
    HIGHLIGHT("highlight"),
    ID("id"),
    PAGE_ID("pageid"),
    EMBEDDED("embedded"),
    USER_ID("userid"),
    USER_NAME("username"),
    DATE("date"),
    EMAIL("email"),
    VALUE("value"),
    LABEL("label"),
    HINT("hint"),
    ROWS("rows"),
    REQUIRED("required"),
    MARGIN_LEFT("marginleft"),
    MARGIN_RIGHT("marginright"),
    MARGIN_TOP("margintop"),
    MARGIN_BOT("marginbot"),
    LAYOUT("layout"),
    LEFT_TITLE("lefttitle"),
    LEFT_SUBTITLE("leftsubtitle"),
    LEFT_TEXT("lefttext"),
    LEFT_IMAGE("leftimage"),
    RIGHT_TITLE("righttitle"),
    RIGHT_SUBTITLE("rightsubtitle"),
    RIGHT_TEXT("righttext"),
    RIGHT_IMAGE("rightimage"),
    SUBTITLE_COLOR("subtitlecolor"),
    SUBTITLE_FONT_SIZE("subtitlefontsize"),
    TEXT_FONT_SIZE("textfontsize"),
    TITLE_TEXT_COLOR("titletextcolor"),
    ICON_COLOR("iconcolor"),
    DATA("data");


    /**
     * Key as written in the document. Lookups are exact and case-sensitive, since both property
     * classes match it as a map key or a JSON key.
     */
    private String attrName;

    PageAttrs(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrName() {
        return attrName;
    }
}
