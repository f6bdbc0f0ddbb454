/*
 * Stand-in for the Android repackage of ROME: hands on to rome 1.0's SyndContent.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd;

public class SyndContent {

    private final com.sun.syndication.feed.synd.SyndContent content;

    SyndContent(com.sun.syndication.feed.synd.SyndContent content) {
        this.content = content;
    }

    public String getValue() {
        return content.getValue();
    }
}
