/*
 * Holds a dithering Paint for drawing bitmaps and a mutable list of destination rectangles. Both
 * getters return the live objects, so callers change them in place.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class KoroPaintDto {

	private List<Rect> destList = new ArrayList<Rect>();

	private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

	public Paint getBitmapPaint() {
		return bitmapPaint;
	}

	public List<Rect> getDestList() {
		return destList;
	}

}
