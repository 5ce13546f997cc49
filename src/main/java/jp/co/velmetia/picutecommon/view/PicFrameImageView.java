/*
 * Displays a frame image stretched over the preview area, turning it a quarter turn when its
 * orientation differs from the preview's. The constructor sets up a view that cannot be clicked or
 * focused, uses FIT_XY and calls update. update rotates the bitmap if needed, then sizes and
 * positions the view from the screen setup's zoom resolution and positioning frame.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;

public class PicFrameImageView extends PicBaseImageView {
	
	/**
	 * フレーム画像ビュー。
	 * 端末がとりうる向き（縦・横）と選択されたフレームの向きが異なる場合は回転する。
	 * 
	 * @param context
	 * @param resourceDto
	 * @param scnSetup
	 */
	public PicFrameImageView(Context context, ResourceDto resourceDto, ScreenSetup scnSetup) {
		super(context, scnSetup, resourceDto, false, 1.0f);
		
		log = new ShowLog(PicFrameImageView.class.getSimpleName());
		
		setImageState(new PointF(0.5f, 0.5f), 1);
		
		setProductID(resourceDto.getId());
		setMyName(resourceDto.getName());
		
		setAdjustViewBounds(false);
		setClickable(false);
		setFocusable(false);
		setScaleType(ImageView.ScaleType.FIT_XY);
		
		setVisibility(View.VISIBLE);
		update();
	}
	
	/**
	 * フレームの向きがプレビュー領域の向きと異なる場合は回転し、表示位置を更新する。
	 */
	@Override
	public void update() {
		// Skipped only when INVISIBLE or when there is no bitmap; a GONE view is still updated.
		if (getVisibility() != View.INVISIBLE && mBitmap != null) {
			// フレームの向きを端末の向きに合わせる
			boolean isWLayout = mState.getScreenSetup().getZoomResolution().x > mState.getScreenSetup().getZoomResolution().y;
			// Square bitmaps and square areas both count as portrait. After one rotation the
			// orientations match, so later calls do not rotate again unless the preview
			// orientation changes.
			boolean isWFrame = mBitmap.getWidth() > mBitmap.getHeight();
			if (isWLayout != isWFrame) {
				// 向きが同じでない場合
				int rotation;
				// For example, a 1080x1920 frame in a 1920x1080 area is turned -90 degrees to
				// become 1920x1080.
				if (isWLayout)  {
					// プレビュー領域が横長→イメージを -90
					rotation = -90;
				} else {
					// プレビュー領域が縦長→イメージを 90
					rotation = 90;
				}
				// フレームを回転させる
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				// The rotated copy is made before the source is recycled, because createBitmap
				// reads the source pixels.
				Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
				// 元のイメージを回収する
				mBitmap.recycle();
				mBitmap = null;
				System.gc();

				mBitmap = bitmap;
			}
			
			setImageBitmap(mBitmap);
			// FIT_XY stretches the bitmap to exactly this size, whatever its aspect ratio.
			int width = mState.getScreenSetup().getZoomResolution().x;
			int height = mState.getScreenSetup().getZoomResolution().y;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
	        if (params == null) {
	        	params = new RelativeLayout.LayoutParams(width, height);
	        } else {
		        params.width = width;
		        params.height = height;
	        }
	        
	        if (null != log) {
	        	log.showLogDebug("width=" + params.width);
	        	log.showLogDebug("height=" + params.height);
	        }
	        
	        params.leftMargin = mState.getScreenSetup().getPositioningFrame().left;
	        params.topMargin = mState.getScreenSetup().getPositioningFrame().top;
	        params.rightMargin = mState.getScreenSetup().getPositioningFrame().right;
	        params.bottomMargin = mState.getScreenSetup().getPositioningFrame().bottom;
	        
	        setLayoutParams(params);
		}
	}
}
