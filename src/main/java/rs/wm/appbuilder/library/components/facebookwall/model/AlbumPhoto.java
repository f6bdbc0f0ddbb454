/*
 * Holds one album photo's id and two image source strings, set through the full constructor or
 * directly.
 */
package rs.wm.appbuilder.library.components.facebookwall.model;

public class AlbumPhoto {
	
	public String id;
	
	public String source;
	
	public String sourceLarge;

	public AlbumPhoto(String id, String source, String sourceLarge) {
		this.id = id;
		this.source = source;
		this.sourceLarge = sourceLarge;
	}
	
	public AlbumPhoto() {
		
	}
}
