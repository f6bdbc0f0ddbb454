/*
 * Plain data holder for a name, picture and message, all null until assigned.
 */
package rs.wm.appbuilder.library.components.facebookwall.model;

/**
 * Comment model
 */
public class Comment {

	public String name = null;
	public String picture = null;
	public String message = null;
}
