/*
 * Plain data holder for a name and picture, both null until assigned.
 */
package rs.wm.appbuilder.library.components.facebookwall.model;

/**
 * Like model
 */
public class Like {

	public String name = null;
	public String picture = null;
}
