/*
 * Holds the image resolution, screen resolution, zoom resolution and a positioning frame that
 * ImageState reads when it converts positions and zoom. The setters store the caller's Point
 * objects themselves, so later changes to those objects show through here.
 */
package jp.co.velmetia.picutecommon.common.camera;

import android.graphics.Point;
import android.graphics.Rect;

public class ScreenSetup {
    private Point imageResolution = new Point(0, 0);
    private Point screenResolution = new Point(0, 0);

    private Rect positioningFrame = new Rect(0, 0, 0, 0);

    public ScreenSetup() {
    }

    public Rect getPositioningFrame() {
        return positioningFrame;
    }

    public void updatePositioningFrame(int left, int top, int right, int bottom) {
        positioningFrame.left = left;
        positioningFrame.right = right;
        positioningFrame.top = top;
        positioningFrame.bottom = bottom;
    }

    public void setImageResolution(Point imageResolution) {
        this.imageResolution = imageResolution;
    }

    public Point getImageResolution() {
        return imageResolution;
    }

    public void setScreenResolution(Point screenResolution) {
        this.screenResolution = screenResolution;
        // A new screen resolution empties the positioning frame to all zeros.
        updatePositioningFrame(0, 0, 0, 0);
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    /**
     * Unlike the other resolutions this starts as null, and ImageState.getHighResZoom reads its x
     * value.
     */
    private Point zoomResolution;

    public void setZoomResolution(Point zoomResolution) {
        this.zoomResolution = zoomResolution;
    }

    public Point getZoomResolution() {
        return zoomResolution;
    }


}
