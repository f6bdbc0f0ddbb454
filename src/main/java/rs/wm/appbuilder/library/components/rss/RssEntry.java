/*
 * One parsed feed item: image URL, styled title and description, and story link.
 */
package rs.wm.appbuilder.library.components.rss;

import android.text.Spanned;

public class RssEntry {

    public String 	imageUrl;
    
    public Spanned title;
    public Spanned desc;
    
    public String storyUrl;

}
