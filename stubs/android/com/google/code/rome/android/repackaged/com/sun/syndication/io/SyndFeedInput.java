/*
 * Stand-in for the Android repackage of ROME under the name that the code imports: it hands on to
 * rome 1.0.
 */
package com.google.code.rome.android.repackaged.com.sun.syndication.io;

import com.google.code.rome.android.repackaged.com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;

import java.io.Reader;

public class SyndFeedInput {

    private final com.sun.syndication.io.SyndFeedInput input = new com.sun.syndication.io.SyndFeedInput();

    public SyndFeed build(Reader reader) throws IllegalArgumentException, FeedException {
        return new SyndFeed(input.build(reader));
    }
}
