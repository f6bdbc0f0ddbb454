/*
 * Callbacks for tilting toward a side, returning to base, and each new set of angles.
 */
package rs.wm.appbuilder.library.components.sensor;

public interface OrientationListener {
	public void onTopUp();
	public void onBottomUp();
	public void onRightUp();
	public void onLeftUp();
	public void onBase();
	public void onOrientationChanged(float azimuth, float pitch, float roll);
}
