package rs.wm.appbuilder.library.components.twitterwall.model;

/**
 * Gson model of one entry of TwitterWithTags' "data": a tweet.
 */
public class TwitterWithData extends TwitterData {
}
