/*
 * Plain holder for one gallery's summary text, total count, cover URI and item URIs; the list
 * starts empty so later pages can be appended to it.
 */
package rs.wm.appbuilder.library.components.gallery;

import java.util.ArrayList;

public class Gallery {

	public String info;
	public int count;
	public String subInfo;
	public String coverUri;
	public ArrayList<String> items;

	public Gallery() {
		info = "";
		count = 0;
		subInfo = "";
		coverUri = null;
		items = new ArrayList<String>();
	}
}
