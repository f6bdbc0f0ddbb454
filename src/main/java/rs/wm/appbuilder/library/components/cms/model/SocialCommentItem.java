/*
 * Holds one parsed comment and its author; a non-null parentCommentId marks it as a reply in the
 * comment list.
 */
package rs.wm.appbuilder.library.components.cms.model;

import rs.wm.appbuilder.library.model.SocialProvider;

public class SocialCommentItem {
    public String id;
    public String providerUserId;
    public SocialProvider provider;
    public String date;
    public String text;
    public String parentCommentId;
    public String userName;
    public String profileImage;
}
