package jp.co.velmetia.picutecommon.common.camera;

import android.graphics.Bitmap;

/**
 * camera value
 */
public final class CameraConst {
	/** 图片默认宽 */
	public static final int BASE_PICTURE_WIDTH = 640;

	/** 图片默认高 */
	public static final int BASE_PICTURE_HEIGHT = 480;

	/** 默认原长宽 */
	public static final float DEFAULT_ASPECT_RATIO = 480f/640f;

	/** position 忽略空间最小值 */
	public static final float IGNORE_SPACE_MINMUM = -5f;
	/** position 忽略空间最大值 */
	public static final float IGNORE_SPACE_MAXIMUM = 5f;
	/** position zoom 最小值 */
	public static final float MINMUM_ZOOM = 0.2f;
	/** position zoom 最大值 */	
	public static final float MAXIMUM_ZOOM = 5f;
	/** 图片图片format */
	public static final Bitmap.Config IMAGE_FORMAT=Bitmap.Config.ARGB_8888;
}
