/*
 * Displays a fixed bitmap stretched over the whole preview area as a view that cannot be clicked
 * or focused, whatever the stamp zoom. update sets the bitmap, takes the view's size from the
 * screen setup's zoom resolution and takes its margins from the positioning frame. This is the
 * same placement the frame view uses, but without any rotation, so a bitmap of the other
 * orientation is simply stretched.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;

public class PicKoroImageView extends PicBaseImageView {
	
	
	/**
	 *   コロ画像ビュー
	 *
	 * @param context  コンテキスト
	 * @param bitmap   ビットマップ
	 * @param scnSetup スクリーンセットアップ
	 */
	public PicKoroImageView(Context context, Bitmap bitmap, ScreenSetup scnSetup) {
		super(context, scnSetup, bitmap, true, 1.0f);

		// Logs under the fully qualified class name, unlike the sibling views, which use the
		// simple name.
		log = new ShowLog(PicKoroImageView.class.getName());
		setImageState(new PointF(0.5f, 0.5f), 1);
		setAdjustViewBounds(false);
		setClickable(false);
		setFocusable(false);
		setScaleType(ImageView.ScaleType.FIT_XY);

		setVisibility(View.VISIBLE);
		update();
	}

	/**
	 *   コロ画像を倍率関係なく更新
	 */
	@Override
	public void update() {
		// Skipped only when INVISIBLE or when there is no bitmap; a GONE view is still updated.
		if (getVisibility() != View.INVISIBLE && mBitmap != null) {
			
			setImageBitmap(mBitmap);

			int width = mState.getScreenSetup().getZoomResolution().x;
			int height = mState.getScreenSetup().getZoomResolution().y;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
	        if (params == null) {
	        	params = new RelativeLayout.LayoutParams(width, height);
	        } else {
		        params.width = width;
		        params.height = height;
	        }

	        // Margins come straight from the positioning frame, so this view lines up exactly with
	        // the frame view.
	        params.leftMargin = mState.getScreenSetup().getPositioningFrame().left;
	        params.topMargin = mState.getScreenSetup().getPositioningFrame().top;
	        params.rightMargin = mState.getScreenSetup().getPositioningFrame().right;
	        params.bottomMargin = mState.getScreenSetup().getPositioningFrame().bottom;

			log.showLogDebug("PicKoroImageView leftMargin:  " + params.leftMargin);
			log.showLogDebug("PicKoroImageView topMargin:   " + params.topMargin);
			log.showLogDebug("PicKoroImageView rightMargin: " + params.rightMargin);
			log.showLogDebug("PicKoroImageView bottomMargin:" + params.bottomMargin);

	        setLayoutParams(params);
		}
	}
}
