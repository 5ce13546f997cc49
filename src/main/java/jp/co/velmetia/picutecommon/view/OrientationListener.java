/*
 * Callback contract for device orientation: the raw angles on every reading, plus one call each
 * time a different edge of the device points up.
 */
package jp.co.velmetia.picutecommon.view;

public interface OrientationListener {

	public void onOrientationChanged(float azimuth, float pitch, float roll);
	public void onTopUp();
	public void onBottomUp();
	public void onLeftUp();
	public void onRightUp();
}
