/*
 * Shows a photo as an image view whose size is the recorded bitmap size times the zoom and whose
 * centre is the state point, and keeps a raw pixel dump in a cache file. The constructor records
 * the bitmap's size and config, calls update and builds a 60x80 icon. update writes the pixels to
 * the file, reads them back into mBitmap, sets it on the view, and recomputes the layout margins
 * and the ScreenSetup positioning frame. Brightness and contrast exist only as a view color
 * filter: getSaveBitmap bakes that filter into a new bitmap, and setOriginBitmap clears it and
 * reloads the pixels from the file.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.dto.ResourceEffectDto;

public class PicPhotoImageView extends PicBaseImageView
{
    /**
     * Name of the raw pixel dump, placed directly under the context's cache directory; recycle
     * deletes it.
     */
    public static final String FILE_BUF = "photobuf.txt";
    public static final int ICON_WIDTH = 60;
    public static final int ICON_HEIGHT = 80;

    private final String mBufPath;
    /**
     * Captured once in the constructor, so backup, restore and layout use the same dimensions and
     * config even after mBitmap is recycled or replaced.
     */
    private final BitmapProperty mProperty;
    private Bitmap iconBmp;
    /**
     * Last filter given to the view, kept so getSaveBitmap can apply it to the pixels; null means
     * no filter.
     */
    private ColorFilter mColorFilter;

    /**
     * コンストラクタ
     * @param context
     * @param scn
     * @param uri
     */
    public PicPhotoImageView(Context context, ScreenSetup scn, Uri uri)
    {
        super(context, scn, uri, false, 1.0f, true);
        log = new ShowLog(PicPhotoImageView.class.getName());

        setImageState(new PointF(0.5f, 0.5f), 1.0f);

        setAdjustViewBounds(false);
        setClickable(false);
        setFocusable(false);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setVisibility(View.VISIBLE);

        // mBitmap is dereferenced as soon as super returns, so it must already be loaded;
        // mProperty and mBufPath must be set before update(), because backupBitmap and
        // restoreBitmap read both.
        mProperty = new BitmapProperty(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        mBufPath = mContext.getCacheDir() + File.separator + FILE_BUF;
        mColorFilter = null;
        update();

        //アイコンの作成
        createIconBmp();
    }

    private void createIconBmp(){
        // Compares aspect ratios without division: true when width/height exceeds 60/80.
        if ( mProperty.getWidth() * ICON_HEIGHT > mProperty.getHeight() * ICON_WIDTH ){
            iconBmp = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT, mProperty.getConfig());
            Canvas canvas = new Canvas(iconBmp);
            // For a 1200x800 photo: 1200*80 = 96000 > 800*60 = 48000, so offsetx = (1200 - 600) /
            // 2 = 300 and the central 600x800 strip is drawn into the 60x80 icon.
            int offsetx = (mProperty.getWidth() - (mProperty.getHeight() * ICON_WIDTH / ICON_HEIGHT)) / 2;
            Rect rect_src = new Rect(offsetx, 0, mProperty.getWidth()-offsetx, mProperty.getHeight());
            Rect rect_dst = new Rect(0, 0, ICON_WIDTH, ICON_HEIGHT);
            canvas.drawBitmap(mBitmap, rect_src, rect_dst, null);
        } else {
            // A photo no wider than 3:4 is scaled whole, so its aspect is stretched unless it is
            // exactly 3:4.
            iconBmp = Bitmap.createScaledBitmap(mBitmap, ICON_WIDTH, ICON_HEIGHT, false);
        }
    }

    /**
     * フィルターをかける
     * @param dto
     */
    public void setMyColorFilter(ResourceEffectDto dto){
        if ( dto != null ) {
            float cont = dto.getContrast();
            float bright = dto.getBrightness();
            ColorMatrix cm = new ColorMatrix();
            cm.reset();
            {
                ColorMatrix brightness = new ColorMatrix();
                brightness.reset();
                // Multiplies R, G and B by bright and leaves alpha alone; bright 1.2 turns 100
                // into 120.
                brightness.setScale(bright, bright, bright, 1);
                cm.postConcat(brightness);
            }
            {
                ColorMatrix cnt = new ColorMatrix();
                cnt.reset();
                // Scales each channel about the midpoint 127.5; with cont 2 the offset is -127.5,
                // so 127.5 stays put and 200 becomes 272.5, which the filter clamps to 255.
                cnt.set(new float[] {	cont, 0, 0, 0, 255*(-0.5f*cont + 0.5f),
                        0, cont, 0, 0, 255*(-0.5f*cont + 0.5f),
                        0, 0, cont, 0, 255*(-0.5f*cont + 0.5f),
                        0, 0, 0, 1, 0,
                });
                // postConcat applies this matrix after the brightness one, so contrast acts on the
                // already brightened values.
                cm.postConcat(cnt);
            }
            mColorFilter = new ColorMatrixColorFilter(cm);
            // Changes only how the view draws; mBitmap's pixels are unchanged.
            setColorFilter(mColorFilter);
        } else {
            mColorFilter = null;
            setColorFilter(mColorFilter);
        }
        invalidate();
    }

    @Override
    public void update()
    {
        // Only INVISIBLE skips the update; GONE still recomputes layout.
        if (getVisibility() == View.INVISIBLE || mBitmap == null) {
            return;
        }
        else{
            // Round-trips the pixels through the cache file, which also makes that file the state
            // setOriginBitmap later reloads.
            makeBitmapMutable();
            setImageBitmap(mBitmap);
        }

        int left;
        int top;
        int right;
        int bottom;


        // Uses the dimensions recorded at construction, not mBitmap's current ones.
        int newWidth = (int)(mProperty.getWidth() * mState.getZoom());
        int newHeight = (int)(mProperty.getHeight() * mState.getZoom());

        RelativeLayout.LayoutParams param
                = (RelativeLayout.LayoutParams) getLayoutParams();
        if (param == null) {
            param = new RelativeLayout.LayoutParams(newWidth, newHeight);

        } else {
            param.width = newWidth;
            param.height = newHeight;
        }


        // Screen 1080x1920, photo 1000x800, zoom 1, centre (540,960): left 40, top 560, right
        // 1080-40-1000 = 40, bottom 1920-560-800 = 560.
        left = (int)(mState.getX() - (float)newWidth/2.0f);
        top = (int)(mState.getY() - (float)newHeight/2.0f);
        right = mState.getScreenSetup().getScreenResolution().x - left - newWidth;
        bottom = mState.getScreenSetup().getScreenResolution().y - top - newHeight;
        // Publishes the zoomed size to the shared ScreenSetup before the positioning frame is
        // updated.
        mState.getScreenSetup().setZoomResolution(new Point(newWidth, newHeight));

        /*
         * 配置枠の更新
         */
        mState.getScreenSetup().updatePositioningFrame(left, top, right, bottom);

        param.leftMargin = left;
        param.topMargin = top;
        param.rightMargin = right;
        param.bottomMargin = bottom;

        /*
         * 画像の配置変更
         */
        setLayoutParams(param);

    }

    /**
     * 元の画像に戻す
     * @param scn
     */
    public void setOriginBitmap(ScreenSetup scn){
        mColorFilter = null;
        setColorFilter(mColorFilter);
        setDisplayImage(scn.getScreenResolution().x, scn.getScreenResolution().y, 1.0f);
        // Reloads the pixels that the most recent update() wrote to the cache file.
        restoreBitmap();
        setImageBitmap(mBitmap);
    }

    /**
     * アイコン画像を取得
     * @return
     */
    public Bitmap getIconBitmap(){
        return iconBmp;
    }

    /**
     * Without a filter, the caller gets the live mBitmap, not a copy, so recycling it also empties
     * this view.
     */
    public Bitmap getSaveBitmap(){
        if ( mBitmap == null ) return null;
        // Draws the filtered pixels onto a new bitmap; mBitmap stays as shown under the view's
        // filter.
        if ( mColorFilter != null ){
            Bitmap saveBmp = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
            Canvas canvas = new Canvas(saveBmp);
            Paint paint = new Paint();
            paint.setColorFilter(mColorFilter);
            canvas.drawBitmap(mBitmap, new Matrix(), paint);
            return saveBmp;
        }
        return mBitmap;
    }

    /**
     * 一時ファイルを経由してビットマップを作り直す
     */
    private void makeBitmapMutable(){
        backupBitmap();
        restoreBitmap();
    }

    /**
     * ビットマップを一時ファイルにバックアップ
     */
    private void backupBitmap(){
        // A missing or recycled bitmap leaves the previous dump in place.
        if ( mBitmap == null || mBitmap.isRecycled() ) return;
        try {
            File file = new File(mBufPath);
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(mBufPath);
            // The dump is raw pixels in the bitmap's own layout with no header, so restoreBitmap
            // relies on mProperty to know the shape.
            ByteBuffer buf = ByteBuffer.allocate(mProperty.getBitmapSize());
            mBitmap.copyPixelsToBuffer(buf);
            fos.write(buf.array(), 0, mProperty.getBitmapSize());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一時ファイルからビットマップを復旧
     */
    private void restoreBitmap(){
        File file = new File(mBufPath);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r");
                FileChannel fch = raf.getChannel()) {
            // The whole file is mapped read-only; a missing file throws FileNotFoundException,
            // which is caught below and leaves mBitmap untouched.
            MappedByteBuffer buf = fch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            buf.position(0);
            // A fresh bitmap is built from the recorded size and config only when none is usable;
            // otherwise the existing one is overwritten in place.
            if ( mBitmap == null || mBitmap.isRecycled() ){
                mBitmap = Bitmap.createBitmap(mProperty.getWidth(), mProperty.getHeight(), mProperty.getConfig());
            }
            mBitmap.copyPixelsFromBuffer(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recycle(){
        // Nulled so getIconBitmap returns null afterwards.
        if ( iconBmp != null && !iconBmp.isRecycled()){
            iconBmp.recycle();
            iconBmp = null;
        }
        File file = new File(mBufPath);
        // Removes the pixel dump before the base class releases the rest.
        file.delete();
        super.recycle();
    }

    /**
     * ビットマップのパラメータを保持するためのクラス
     */
    private class BitmapProperty{
        int width;
        int height;
        Bitmap.Config config;
        public BitmapProperty(int w, int h, Bitmap.Config c){
            width = w;
            height = h;
            config = c;
        }
        public int getWidth(){ return width; }
        public int getHeight(){ return height; }
        public Bitmap.Config getConfig() { return config; }
        /**
         * Bytes per pixel times the pixel count, e.g. 1000x800 ARGB_8888 gives 3,200,000; any
         * config not listed leaves the size at 0.
         */
        public int getBitmapSize(){
            int size = 0;
            switch(config){
                case ALPHA_8:
                    size = width * height;
                    break;
                case ARGB_4444:
                    size = width * height * 2;
                    break;
                case ARGB_8888:
                    size = width * height * 4;
                    break;
                case RGB_565:
                    size = width * height * 2;
                    break;
            }
            return size;
        }
    }
}
