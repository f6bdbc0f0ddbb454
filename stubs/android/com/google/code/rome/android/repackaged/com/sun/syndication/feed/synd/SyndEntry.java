/*
 * Stand-in for the Android repackage of ROME: hands on to rome 1.0's SyndEntry.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.List;

public class SyndEntry {

    private final com.sun.syndication.feed.synd.SyndEntry entry;

    SyndEntry(com.sun.syndication.feed.synd.SyndEntry entry) {
        this.entry = entry;
    }

    public SyndContent getDescription() {
        return entry.getDescription() == null ? null : new SyndContent(entry.getDescription());
    }

    /**
     * ROME hands back the entry's own list; here it is a fresh list of wrappers, so edits to it
     * never reach the entry.
     */
    public List getContents() {
        List<SyndContent> contents = new ArrayList<SyndContent>();
        for (Object content : entry.getContents()) {
            contents.add(new SyndContent((com.sun.syndication.feed.synd.SyndContent) content));
        }
        return contents;
    }

    public List getEnclosures() {
        List<SyndEnclosure> enclosures = new ArrayList<SyndEnclosure>();
        for (Object enclosure : entry.getEnclosures()) {
            enclosures.add(new SyndEnclosure((com.sun.syndication.feed.synd.SyndEnclosure) enclosure));
        }
        return enclosures;
    }

    public String getTitle() {
        return entry.getTitle();
    }

    public String getLink() {
        return entry.getLink();
    }
}
