/*
 * Holds one person from a like or attending list, as filled in by the social parser.
 */
package rs.wm.appbuilder.library.components.cms.model;

import rs.wm.appbuilder.library.model.SocialProvider;

public class SocialItem {
    public String providerUserId;
    public SocialProvider provider;
    public String name;
    public String pictureUrl;
}
