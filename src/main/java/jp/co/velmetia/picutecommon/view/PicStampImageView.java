/*
 * Shows a stamp or word resource as a square view that can be rotated without clipping. update
 * makes the square's side the diagonal of the zoomed bitmap and centres the square on the state
 * point. onDraw scales the bitmap, shifts it to the middle of the square and rotates it about the
 * view centre. dispatchTouchEvent undoes that rotation, shift and zoom to find the touched bitmap
 * pixel, and refuses a press outside the bitmap or, for stamps, on a transparent pixel. draw
 * reloads the bitmap if it has been lost.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.IllustrationSetup;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.dto.ResourceWordsDto;

/**
 * スタンプ表示クラス
 *
 *
 */
public class PicStampImageView extends PicBaseImageView {

    //ビットマップがそのまま画面横幅にあるbmpを使っている場合にもタッチを検知するか否かによって変更
    //ワードのときは、４角もタッチ検知させる
    private boolean mIsNeedSetTouch = true;

    /**
     * Where the zoomed bitmap's top-left sits inside the square; written by update and read by
     * onDraw and by the touch mapping.
     */
    private float bmOffsetImgLeft;
    private float bmOffsetImgTop;


    /**
     * コンストラクタ
     * @param context
     * @param setup
     * @param scnSetup
     */
    public PicStampImageView(Context context, IllustrationSetup setup, ScreenSetup scnSetup, ActionHistoryListener...historyListener) {
        super(context, scnSetup, setup.getResourceDto(), true, setup.getRelWidth(), historyListener);
        log = new ShowLog("PicStampImageView");
        if ( setup.getResourceDto() instanceof ResourceWordsDto ){
            // For word resources only the bitmap bounds limit touches; transparent pixels still
            // count as hits.
            mIsNeedSetTouch = false;
        }
        //スタンプの名前をセット
        this.setMyName(setup.getResourceDto().getName());
        setImageState(setup.getRelInitPos(), setup.getRelWidth());
        setAdjustViewBounds(false);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setVisibility(View.VISIBLE);

        update();

    }

    /*
	 * スタンプはサイズを変更する＊回転させるため正方形じゃないと回転の時困る
	 */
    @Override
    public void update(){
        if ( getVisibility() != View.INVISIBLE && mBitmap != null ){
            // Bitmap 300x400 at zoom 1: maxlen = sqrt(90000 + 160000) = 500, offsets 100 and 50,
            // and the view becomes 500x500.
            int newWidth = (int)((float)mBitmap.getWidth() * mState.getZoom());
            int newHeight = (int)((float)mBitmap.getHeight() * mState.getZoom());

            int maxlen = getMaxLength(newWidth, newHeight);
            bmOffsetImgLeft = ((float)(maxlen-newWidth))/2.0f;
            bmOffsetImgTop = ((float)(maxlen-newHeight))/2.0f;
            newWidth = newHeight = maxlen;

            RelativeLayout.LayoutParams param
                    = (RelativeLayout.LayoutParams) getLayoutParams();
            if (param == null) {
                param = new RelativeLayout.LayoutParams(newWidth, newHeight);

            } else {
                param.width = newWidth;
                param.height = newHeight;
            }

            //配置場所はmState.xyについて正方の位置を元におく
            param.leftMargin = (int)(mState.getX() - (float)newWidth/2.0f);
            param.topMargin = (int)(mState.getY() - (float)newHeight/2.0f);
            // The right and bottom margins take up whatever screen width and height the square
            // leaves.
            param.rightMargin = mState.getScreenSetup().getScreenResolution().x - param.leftMargin - newWidth;
            param.bottomMargin = mState.getScreenSetup().getScreenResolution().y - param.topMargin - newHeight;

            /*
             * 画像の配置変更
             */
            setLayoutParams(param);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order is scale, then centre in the square, then rotate about the view centre; this is
        // the mapping computeRotatePoint undoes.
        Matrix mtx = new Matrix();
        mtx.postScale(mState.getZoom(), mState.getZoom());
        mtx.postTranslate(bmOffsetImgLeft, bmOffsetImgTop);
        // 180度付近は少しずらして回転させる
        if ( Math.abs(mState.getAngle() - 180.0f) < 1.0f ){
            if ( mState.getAngle() < 180.0f ){
                mtx.postRotate(179.5f, getWidth()/2, getHeight()/2);
            } else {
                mtx.postRotate(180.5f, getWidth()/2, getHeight()/2);
            }
        } else {
            mtx.postRotate(mState.getAngle(), getWidth()/2, getHeight()/2);
        }
        canvas.drawBitmap(mBitmap, mtx, new Paint());
        super.onDraw(canvas);
    }

    public synchronized void rotate(float degree, int duration_ms){
        /*
         * アニメーションつき
         * ＊配置変更後にアニメーションつける
         * pivotは真ん中
         */
        if ( duration_ms > 0 ){
            RotateAnimation anime;
            //アニメーションのみ変更（実際の移動は移動後に行う）
            anime = new RotateAnimation(-degree,
                    0.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f );
            anime.setDuration(duration_ms);
            anime.setFillAfter(false);
            startAnimation(anime);
        }
        //状態のみ変更
        mState.setAngle( mState.getAngle() + degree ) ;
        /*
         * 配置変更
         */
        update();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //透過部分は検知しないようにする
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Only a press is filtered; moves and releases go straight to the base class.
                PointF rotPoi = computeRotatePoint(ev.getX(), ev.getY());
                // Angle 0, zoom 1, offsets (100,50): a touch at (150,60) hits bitmap pixel
                // (50,10).
                int x = (int)((rotPoi.x-bmOffsetImgLeft)/mState.getZoom());
                int y = (int)((rotPoi.y-bmOffsetImgTop)/mState.getZoom());


                // Returning false leaves the press unhandled, so a press in the square's empty
                // corners does not start a touch sequence in this view.
                if ( x < 0 || y < 0 || x >= mBitmap.getWidth() || y >= mBitmap.getHeight() ) return false;
                if ( mIsNeedSetTouch && (mBitmap.getPixel(x, y) == Color.TRANSPARENT) ) {
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        //途中で壊された場合リロードする
        if ( mBitmap == null || mBitmap.isRecycled() ){
            // Rebuilds at the initial relative width of the screen resolution, then update re-lays
            // out for the new bitmap.
            int reswidth = (int)((float)mState.getScreenSetup().getScreenResolution().x * mInitRel);
            int resheight = (int)((float)mState.getScreenSetup().getScreenResolution().y * mInitRel);
            try {
                mBitmap = decodeStreamResolution(reswidth, resheight, mNeedResolution);
                update();
            } catch (IOException e) {
                if ( log != null )log.showLogError(e.toString());
                e.printStackTrace();
                // Nothing to draw this time; the next draw tries the reload again.
                return;
            }
        }
        super.draw(canvas);
    }

    private int getMaxLength(int width, int height){
        // Truncated diagonal; width and height are multiplied as ints, so their squares must stay
        // within int range.
        return (int)Math.sqrt(width*width + height*height);
    }

    /**
     * Rotates the touch point by minus the current angle about the view centre, the inverse of the
     * rotation onDraw applies.
     */
    private PointF computeRotatePoint(float x, float y){
        PointF prePoint = new PointF();
        float centerx = (float)getWidth()/2.0f;
        float centery = (float)getHeight()/2.0f;
        double rad = ((double)mState.getAngle())*Math.PI/180.0;
        prePoint.x = (float)((x-centerx)*Math.cos(rad) + (y-centery)*Math.sin(rad) + centerx);
        prePoint.y = (float)(-(x-centerx)*Math.sin(rad) + (y-centery)*Math.cos(rad) + centery);
        return prePoint;
    }
}
