/*
 * Tracks where an image sits on screen, how far it is zoomed and its angle, measured against a
 * shared ScreenSetup. Position is kept as a fraction of the screen resolution. getX/getY turn it
 * into screen pixels, and getHighResPosition turns it into pixels of the full image resolution.
 * Zoom is relative to the display resolution, bounded by min and max limits, and the starting zoom
 * and position are kept so they can be restored. setImageDisplayResolution must come before
 * setZoom, because setZoom does nothing while the display resolution is null.
 */
package jp.co.velmetia.picutecommon.common.camera;

import android.graphics.Point;
import android.graphics.PointF;

public class ImageState {

    private ScreenSetup screenSetup;

    private float minZoom = CameraConst.MINMUM_ZOOM;
    private float maxZoom = CameraConst.MAXIMUM_ZOOM;
    private float initZoom = 1;

    private Point imageRealResolution; //同じのもう1個あるからどっちかに統一したい
    private Point imageDisplayResolution;
    /**
     * Fractions of the screen resolution, starting at the centre (0.5, 0.5); initPosition is the
     * point that resetRelPos returns to.
     */
    private PointF relPosition = new PointF(0.5f, 0.5f);
    private PointF initPosition = new PointF(0.5f, 0.5f);
    private float angle;
    private float zoom; //1.0 - unzoomed; == size of an image in the original resolution relatively to the screen size (width)


    public ImageState(ScreenSetup screenSetup) {
        this.screenSetup = screenSetup;
    }

    public float getInitZoom() {
        return this.initZoom;
    }


    public void setImageRealResolution(Point imageRealResolution) {
        this.imageRealResolution = imageRealResolution;
    }

    public Point getImageRealResolution() {
        return imageRealResolution;
    }


    public void setImageDisplayResolution(Point imageDisplayResolution) {
        this.imageDisplayResolution = imageDisplayResolution;
    }

    public Point getImageDisplayResolution() {
        return imageDisplayResolution;
    }


    public ScreenSetup getScreenSetup() {
        return screenSetup;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    public int getWidth() {
        // Pixel width at the current zoom; this throws if the display resolution was never set.
        return (int) (zoom * imageDisplayResolution.x);
    }

    public Point getHighResPosition() {
        return new Point((int) (relPosition.x * screenSetup.getImageResolution().x), (int) (relPosition.y * screenSetup.getImageResolution().y));
    }


    public float getHighResZoom(int high_res_width) {
        // Worked example: display width 1000, zoom 0.5, zoom-resolution width 500 gives relative
        // width 1.0; with image width 2000 the absolute width is 2000, and for high_res_width 4000
        // the result is 0.5.
        float relative_width = imageDisplayResolution.x * zoom / screenSetup.getZoomResolution().x; //x size of an imageresource in relation to the screen screenSetup.getScreenResolution().
        float absoluteHighResWidth = screenSetup.getImageResolution().x * relative_width; //x size of the highres imageresource image relative to the screen screenSetup.getScreenResolution().
        float highResZoom = absoluteHighResWidth / high_res_width; //value for for the high resoultion image that when multiplied the the image size yields absoluteHighResWidth
        return highResZoom;
    }


    public float getX() {
        return relPosition.x * screenSetup.getScreenResolution().x;
    }

    public float getY() {
        return relPosition.y * screenSetup.getScreenResolution().y;
    }

    public void setAbsX(float newX, boolean changeOverLimit) {
        // 制限内に収める場合は画面の範囲にクランプする
        if (!changeOverLimit) {
            // Example: with screen width 1080, newX -20 clamps to 0 and newX 1200 clamps to 1080,
            // so the stored fraction stays within 0 to 1.
            newX = Math.min(Math.max(0, newX), screenSetup.getScreenResolution().x);
        }
        this.relPosition.x = newX / screenSetup.getScreenResolution().x;
    }

    public void setAbsY(float newY, boolean changeOverLimit) {
        // 制限内に収める場合は画面の範囲にクランプする
        if (!changeOverLimit) {
            newY = Math.min(Math.max(0, newY), screenSetup.getScreenResolution().y);
        }
        this.relPosition.y = newY / screenSetup.getScreenResolution().y;
    }


    public void setZoom(float width) { //Width is the new width relatively to the width of the screen
        if (imageDisplayResolution != null) {
            // Example: screen width 1080, requested width 0.5 and display width 540 give zoom 1.0,
            // which also becomes the initial zoom.
            this.zoom = screenSetup.getScreenResolution().x * width / imageDisplayResolution.x;
            changeZoom(1, true);
            this.initZoom = zoom;
        }
    }

    public boolean changeZoom(float factor, boolean changeOverLimit) {

        float oldZoom = zoom;
        // Example: with limits 0.5 and 4, zoom 3 and factor 2, the result 6 is clamped to 4 and
        // true is returned because the zoom changed.
        zoom = zoom * factor;

        if (changeOverLimit) {
            // Going over the limit scales both bounds by the same factor, so the allowed range
            // moves with the new zoom.
            minZoom = minZoom * factor;
            maxZoom = maxZoom * factor;
        } else {
            // A limit of zero or less switches that bound off.
            if (minZoom > 0) zoom = Math.max(minZoom, zoom);
            if (maxZoom > 0) zoom = Math.min(zoom, maxZoom);
        }

        return zoom != oldZoom;
    }

    public float getZoom() {
        return zoom;
    }

    public void setRelPos(PointF rel) {
        // The caller's PointF is stored itself, but initPosition copies its values, so later moves
        // do not shift the restore point.
        relPosition = rel;
        initPosition.x = rel.x;
        initPosition.y = rel.y;
    }

    public void resetRelPos() {
        // A fresh PointF keeps later edits to relPosition from changing initPosition.
        relPosition = new PointF(initPosition.x, initPosition.y);
    }

    public void setMinZoom() {
        // Restores the zoom recorded by setZoom rather than using the minZoom field.
        zoom = initZoom;
    }

    public void setMaxZoom() {
        zoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

}
