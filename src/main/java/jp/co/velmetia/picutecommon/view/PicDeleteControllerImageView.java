/*
 * Shows a delete icon beside a selected stamp. When released, it hides the stamp, the zoom and
 * rotate controller and itself, and records a delete in the edit history. setPosition places the
 * icon on the side of the stamp away from the controller, and also stores the controller that the
 * release later hides. setTargetView supplies the stamp. The icon starts invisible and is shown
 * and hidden with fadeIn and fadeOut.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.dto.HistoryItemAddRemoveDto;

public class PicDeleteControllerImageView extends ImageView implements View.OnTouchListener {
	protected ShowLog log = null;
	
	private ScreenSetup screenSetup;
	private PicStampImageView mTargetView;
	private PicControllerImageView mControlView;
	
	private ActionHistoryListener historyListener;

	/**
	 * Only the first listener is used; with none, a delete still hides the views but is not
	 * recorded.
	 */
	public PicDeleteControllerImageView(Context context, ScreenSetup scnSetup, Bitmap bitmap, ActionHistoryListener... pHistoryListener) {
		super(context);
		log = new ShowLog(PicDeleteControllerImageView.class.getSimpleName());
		
		screenSetup = scnSetup;
		
		setImageDrawable(new BitmapDrawable(bitmap));
		setAdjustViewBounds(true);
		setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil.dip2px(context, Constants.CONTROLLER_DELETE_WIDTH), CommonUtil.dip2px(context, Constants.CONTROLLER_DELETE_HEIGHT)));
		setVisibility(View.INVISIBLE);
		setOnTouchListener(this);
		
		if (pHistoryListener != null && pHistoryListener.length > 0) {
			historyListener = pHistoryListener[0];
		}
	}
	
	/**
	 * Stamp size is bitmap size times zoom, with rotation not taken into account. If the
	 * controller's left margin lies left of the stamp centre, the icon goes against the stamp's
	 * right edge; otherwise it goes against the left edge, clamped to the screen. For example,
	 * with centre x 500 and a 200 px bitmap at zoom 1.5, the stamp is 300 wide, so the right-side
	 * position is 650.
	 */
	public void setPosition(PicStampImageView stampView ,PicControllerImageView controlView) {
		mControlView = controlView;
		
		int deleteWidth = getWidth();
		int deleteHeight = getHeight();
		PointF stampCenter = stampView.getCenter();

		int stampWidth = (int)( stampView.getBitmap().getWidth() * stampView.mState.getZoom() );
		int stampHeight = (int)( stampView.getBitmap().getHeight() * stampView.mState.getZoom() );

		//コントロールアイコンのX座標値で前後判定
		int controlLeft = 0;
		RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlView.getLayoutParams();
		if( controlParams != null ) {
			// Without layout params it stays 0, which puts the delete icon on the right.
			controlLeft = controlParams.leftMargin;
		}

		float posX = 0f;
		if(controlLeft < stampCenter.x ) {
			//画像の右側（プラスの座標方向）に配置できるか判定
			posX = stampCenter.x + stampWidth / 2.0f;
			if (posX + deleteWidth > screenSetup.getScreenResolution().x) {
				//画面の右端より内側に配置
				posX = screenSetup.getScreenResolution().x - deleteWidth;
			}
		}
		else {
			posX = stampCenter.x - (stampWidth / 2.0f) - deleteWidth;
			if (posX < 0) {
				//画面の左端に配置
				posX = 0;
			}
		}
		// 縦は相対的に上にしとく
		float posY = stampCenter.y - stampHeight / 2.0f;
		//プレビュー領域をあふれる場合は下に持っていく
		if (posY < 0){
			posY = ( stampCenter.y + stampHeight / 2.0f ) - deleteHeight;
		}
		if (posY + deleteHeight > screenSetup.getScreenResolution().y) {
			posY = screenSetup.getScreenResolution().y - deleteHeight;
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
        if (params == null) {
        	params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
        } else {
        	params.width = getWidth();
	        params.height = getHeight();
        }
        // サイズを変更しても位置がペイントビューに対し同じになるように設定
        params.leftMargin = (int)posX;
        params.topMargin = (int)posY;
        // Right and bottom margins are derived so that margin, size and opposite margin add up to
        // the screen resolution.
        params.rightMargin = screenSetup.getScreenResolution().x - params.leftMargin - getWidth();
        params.bottomMargin = screenSetup.getScreenResolution().y - params.topMargin - getHeight();
        setLayoutParams(params);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			invalidate();
			break;

		// Only a release deletes; ACTION_CANCEL falls to default, so a cancelled press leaves
		// everything shown. The stamp view is set GONE here rather than removed from its parent.
		case MotionEvent.ACTION_UP:
			// ステートパーツと全コントロールを非表示にする
			this.setShowToGone(mTargetView);
			this.setShowToGone(mControlView);
			this.setShowToGone(this);
			// 編集履歴に記録
			HistoryItemAddRemoveDto addRemoveRecord = new HistoryItemAddRemoveDto(mTargetView, HistoryItemAddRemoveDto.VIEW_STAMP, HistoryItemAddRemoveDto.ACTION_DEL);
			if (historyListener != null) {
				historyListener.recordHistory(addRemoveRecord);
			}
			break;

		default:
			break;
		}
		return true;
	}
	
	public void setTargetView(PicStampImageView targetView) {
		mTargetView = targetView;
	}
	
	public void fadeIn(){
		AlphaAnimation fadein =new AlphaAnimation(0.f,1.f);
		fadein.setDuration(Constants.CONTROLLER_FADE_TIME_MS);
		// Animationの実行後、アルファ値を維持しない。
		fadein.setFillAfter(false);
		this.startAnimation(fadein);
		setVisibility(View.VISIBLE);
	}

	public void fadeOut(){
		AlphaAnimation fadeout =new AlphaAnimation(1.f,0.f);
		fadeout.setDuration(Constants.CONTROLLER_FADE_TIME_MS);
		// Animationの実行後、アルファ値を維持しない。
		fadeout.setFillAfter(false);
		this.startAnimation(fadeout);
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Only VISIBLE views become GONE; null or INVISIBLE views are left as they are, e.g. a
	 * controller that has already faded out stays INVISIBLE.
	 */
	private void setShowToGone( View view ) {
		if( view != null && view.getVisibility() == View.VISIBLE ) {
			view.setVisibility(View.GONE);
		}
	}
}
