package rs.wm.appbuilder.library.components.facebookwall.model;

import java.util.List;

/**
 * FeedItem model
 *
 *
 */
public class FeedItem {

	/**
	 * All string fields default to null until filled in.
	 */
	public String type;
	
	/**
	 * Account id that posted the item
	 * */
	public String userId;
	
	/**
	 * Account name that posted the item
	 * */
	public String userName;
	
	/**
	 * Account image that posted the item
	 * */
	public String userImage;
	
	/**
	 * Photo image source url
	 * */
	public String photoUrl;
	
	/**
	 * Photo position in Album
	 * */
	public int photoIndexInAlbum = -1;
	
	public String objectId;

	/**
	 * Date and time when the item was added
	 */
	public String createdTime;

	/**
	 * Item content
	 */
	public String message;
	
	public String name;
	
	public String link;
	
	public String description;
	
	public String story;
	
	public String caption;
	
	public String statusType;
	
	/**
	 * Unlike Feed.items, these lists start null, so readers must check them before iterating.
	 */
	public List<Like> likes;
	public List<Comment> comments;
	public List<AlbumPhoto> albumPhotos;
}
