package jp.co.velmetia.picutecommon.common.camera;

import android.graphics.PointF;

import jp.co.velmetia.picutecommon.control.dto.ResourceDto;

/**
 * IllustrationSetup
 */
public class IllustrationSetup {

	/**
	 * image resource
	 */
	private ResourceDto resourceDto;
	/**
	 * relative initial x square
	 */
	private float initRelX;
	/**
	 * relative initial y square
	 */
	private float initRelY;
	/**
	 * relative initial width
	 */
	private float initRelWidth;
	
	/**
	 * constract
	 * @param resourceDto image resource
	 * @param x relative initial x square
	 * @param y relative initial y square
	 * @param w relative initial width
	 */
	public IllustrationSetup(ResourceDto resourceDto, float x, float y, float w) {
		// Stored as given, with no range checks.
		this.resourceDto = resourceDto;
		this.initRelX = x;
		this.initRelY = y;
		this.initRelWidth = w;
	}
	
	/**
	 * @return image resource
	 */
	public ResourceDto getResourceDto() {
		return resourceDto;
	}
	
	/**
	 * @return relative initial position
	 */
	public PointF getRelInitPos() {
		// A new PointF on each call, so callers may change it without affecting the stored values.
		return new PointF(initRelX, initRelY);
	}
	
	/**
	 * @return relative initial width
	 */
	public float getRelWidth() {
		return initRelWidth;
	}
}
