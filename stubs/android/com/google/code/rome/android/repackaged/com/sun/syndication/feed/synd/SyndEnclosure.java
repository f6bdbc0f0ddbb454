/*
 * Stand-in for the Android repackage of ROME: hands on to rome 1.0's SyndEnclosure.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

public class SyndEnclosure {

    private final com.sun.syndication.feed.synd.SyndEnclosure enclosure;

    SyndEnclosure(com.sun.syndication.feed.synd.SyndEnclosure enclosure) {
        this.enclosure = enclosure;
    }

    public String getType() {
        return enclosure.getType();
    }

    public String getUrl() {
        return enclosure.getUrl();
    }
}
