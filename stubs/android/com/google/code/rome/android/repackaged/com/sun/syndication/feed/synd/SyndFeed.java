/*
 * Stand-in for the Android repackage of ROME: hands on to rome 1.0's SyndFeed.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

import java.util.ArrayList;
import java.util.List;

public class SyndFeed {

    private final com.sun.syndication.feed.synd.SyndFeed feed;

    public SyndFeed(com.sun.syndication.feed.synd.SyndFeed feed) {
        this.feed = feed;
    }

    public List getEntries() {
        List<SyndEntry> entries = new ArrayList<SyndEntry>();
        for (Object entry : feed.getEntries()) {
            entries.add(new SyndEntry((com.sun.syndication.feed.synd.SyndEntry) entry));
        }
        return entries;
    }
}
