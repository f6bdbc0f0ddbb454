/*
 * Fixed set of keys for reading theme values: each constant carries the element name that
 * Theme.getString and the typed getters use as their map key. Theme fills that map from the names
 * of the root's child elements in theme.xml, so a constant yields a value only when the file has
 * an element spelled exactly the same. Otherwise the getters return null or their own defaults.
 */
package rs.wm.appbuilder.library.theme;

/**
 * Predefined theme attribute names.
 */
public enum ThemeAttr {
	BG_COLOR("bgcolor"),
	/**
	 * When read with Theme.getFontSize, a missing or non-integer value gives 14.
	 */
	FONT_SIZE("fontsize"),
	TEXT_COLOR("textcolor"),
	SUBTEXT_COLOR("subtextcolor"),
	SEPARATOR_COLOR("separatorcolor"),
	HEADING_FONT_SIZE("headingfontsize"),
	HEADING_PADDING("nopadding"),
	BUTTON_FONT_SIZE("buttonfontsize"),
	LINE_HEIGHT("lineheight"),
	LINE_COLOR("linecolor"),
	SHADOW_TYPE("shadowtype"),
	HEADER_FONT_SIZE("headerfontsize"),
	FOOTER_FONT_SIZE("footerfontsize"),
	RSS_DESCRIPTION_COLOR("rssdescriptioncolor"),
	RSS_SEPARATOR_COLOR("rssseparatorcolor"),
	RSS_BG_COLOR("rssbgcolor"),
	IMAGE_NAVIGATION_TEXT_COLOR("imagenavigationtextcolor"),
	NAVIGATION_FONT_SIZE("navigationfontsize"),
	FIX_NAVIGATION_FONT_SIZE("fixnavigfontsize"),
	TWO_IMAGE_LIST_ITEM_TITLE_SIZE("twoimagelistitemtitlesize"),
	TWO_IMAGE_LIST_ITEM_TEXT_SIZE("twoimagelistitemtextsize"),
	SOUND_ON_CLICK_PADDING("sound_on_click_padding"),
	TIMER_FONT_SIZE("timerfontsize"),
	CMS_SHOW("show"),
	CMS_COUNT("count"),
	CMS_HIGHLIGHT("highlight"),
	CMS_TITLE_COLOR("titlecolor"),
	CMS_TITLE_FONT_SIZE("titlefontsize"),
	CMS_DATE_COLOR("datecolor"),
	CMS_DATE_FONT_SIZE("datefontsize"),
	CMS_PRICE_COLOR("pricecolor"),
	CMS_PRICE_FONT_SIZE("pricefontsize"),
	CMS_DESC_COLOR("desccolor"),
	CMS_DESC_FONT_SIZE("descfontsize"),
	CMS_DISTANCE_COLOR("distancecolor"),
	CMS_DISTANCE_FONT_SIZE("distancefontsize"),
	SOCIAL_BAR_COUNT_COLOR("social_bar_count_color"),
	SOCIAL_BAR_LINE_COLOR("social_bar_line_color"),
	SOCIAL_BAR_BG_COLOR("social_bar_bg_color"),
	SOCIAL_SEND_BG_COLOR("social_send_bg_color"),
	VIDEO_BG_COLOR("video_bg_color"),
	HEADER_COLOR("header_color"),
	HEADER_TEXT_COLOR("header_text_color"),
	CHAT_WALL_BG_COLOR("chat_wall_bg_color"),
	CHAT_WALL_BUBBLE_USER("chat_wall_bubble_color_user"),
	CHAT_WALL_BUBBLE_RESEND("chat_wall_bubble_color_resend"),
	CHAT_WALL_BUBBLE("chat_wall_bubble_color"),
	CHAT_WALL_TEXT_COLOR_CAPTION("chat_wall_text_color_caption");
	
	
	/**
	 * Matched exactly and case-sensitively against XML element names, so editing a string changes
	 * which element is read, while renaming a constant does not.
	 */
	private String attrName;
	private ThemeAttr(String attrName){
		this.attrName = attrName;
	}
	
	public String getAttrName(){
		return this.attrName;		
	}
}
