/*
 * Turns a feed XML string into at most a set number of RssEntry items using ROME's SyndFeedInput,
 * then cleans each entry's HTML with Jsoup. The constructor stores the XML, the cap and the image
 * flag, and parseRss reads them. Each entry's description, or its first content block, has its img
 * and br tags stripped. When images are wanted, the first img src becomes the image URL, or else
 * the first image enclosure does.
 */
package rs.wm.appbuilder.library.components.rss;

import android.text.Html;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndContent;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEnclosure;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndEntry;
import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.google.code.rome.android.repackaged.com.sun.syndication.io.SyndFeedInput;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rs.wm.appbuilder.library.utils.ALog;

public class RssParser {
	
	private String xml;
	/**
	 * Entry cap, checked after each add; zero or a negative value never equals the count, so every
	 * entry is kept.
	 */
	private int size;
	private boolean fetchImages;
	
	public RssParser(String xml, int size, boolean fetchImages) {
		this.xml = xml;
		this.size = size;
		this.fetchImages = fetchImages;
		
		//use this class's loader as the context class loader of the current thread
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
	}
	
	public List<RssEntry> parseRss() {
		List<RssEntry> rssItems = new ArrayList<RssEntry>();
	
		try {
			SyndFeedInput input = new SyndFeedInput();
			
			SyndFeed feed = input.build(new StringReader(xml));
			List<?> feedEntries = feed.getEntries();
			for(int i=0;i< feedEntries.size() ;i++){
				RssEntry rssEntry = new RssEntry();
				SyndEntry entry = (SyndEntry) feedEntries.get(i);
				
				SyndContent content = entry.getDescription();
				
				// Entries without a description fall back to their first content block; with
				// neither, the entry is skipped and does not count toward size.
				if(content == null) {
					List<SyndContent> contents = entry.getContents();
					
					if(contents.size() > 0) content = contents.get(0);
					else continue;
				}
				
				String description = content.getValue();
				
				Document descriptionDocument = Jsoup.parse(description);
				
				Elements imageElements = descriptionDocument.getElementsByTag("img");
				// Every img is removed from the text even when fetchImages is false; only the
				// first src is kept as the image URL.
				for(int j=0;j<imageElements.size();j++) {
					Element imgElement = imageElements.get(j);
					if(fetchImages && rssEntry.imageUrl == null) rssEntry.imageUrl = imgElement.attr("src");
					imgElement.remove();
				}
				
				if(fetchImages && rssEntry.imageUrl == null) {
					List<SyndEnclosure> enclosures = entry.getEnclosures();
					for(int j=0;j<enclosures.size();j++) {
						SyndEnclosure enc = enclosures.get(j);
						String type = enc.getType();
						
						// A type such as image/jpeg matches; enclosures with no type are passed
						// over.
						if(type != null && type.contains("image/")) {
							rssEntry.imageUrl = enc.getUrl();
							break;
						}
					}
				}
				
				Elements brElements = descriptionDocument.getElementsByTag("br");
				for(int j=0;j<brElements.size();j++) {
					brElements.get(j).remove();
				}
				
				rssEntry.title = Html.fromHtml(entry.getTitle());
				rssEntry.desc = Html.fromHtml(descriptionDocument.html());
				
				rssEntry.storyUrl = entry.getLink();
				
				rssItems.add(rssEntry);
				
				if(size == rssItems.size()) return rssItems;
			}
		} catch (Throwable e) {
			// Any failure, including a parse error, is logged, and the entries built before it are
			// still returned.
			ALog.e(
				"Error while parsing rss:",
				e
				);
		}
		
		return rssItems;
	}
}
