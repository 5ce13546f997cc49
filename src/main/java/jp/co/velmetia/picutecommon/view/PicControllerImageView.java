/*
 * Shows a floating control icon that zooms and rotates a target stamp while it is held. Each touch
 * event is classified by its offset from the icon's centre. That classification also sets the step
 * size in zoomF or degrees. onTouch turns the mZooming or mRotating flag on, and onDraw applies
 * one step to the target and invalidates itself, so the change repeats every frame until the
 * finger lifts. On release, the target's zoom and angle are compared with those saved at
 * ACTION_DOWN, and any change goes to the history listener. setTargetView must be called before
 * the first touch, because every down event reads the target's state.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.dto.HistoryStampRotateDto;
import jp.co.velmetia.picutecommon.control.dto.HistoryStampZoomDto;

public class PicControllerImageView extends ImageView implements View.OnTouchListener {
	protected ShowLog log = null;
	
	/**
	 * Action codes returned by getAction; it returns -1 when the touch falls in no zone.
	 */
	private static final int ZOOM_INCREASE = 0;
	private static final int ZOOM_DECREASE = 1;
	private static final int ROTATE_LEFT = 2;
	private static final int ROTATE_RIGHT = 3;
	private static final int TOUCH_CENTER = 4;
	
	private ScreenSetup screenSetup;
	private PicStampImageView mTargetView;
	private boolean mZooming;
	private boolean mRotating;
	/**
	 * Step values set by getAction and applied by onDraw each frame; a touch in no zone leaves the
	 * previous values in place.
	 */
	private float zoomF;
	private float degrees;
	/**
	 * Angle-lock state: timerSet marks that the angle has entered the lock range and timeStart
	 * records when. zero_position makes onDraw rotate onto the exact multiple instead of by
	 * degrees.
	 */
	private boolean timerSet;
	private boolean zero_position;
	private long timeStart;
	private long timeEnd;
	private Vibrator vibrator;
	
	private ActionHistoryListener historyListener;
	/**
	 * Target zoom and angle captured at ACTION_DOWN; the release compares against them to decide
	 * what to record.
	 */
	private float origZoom;
	private float origAngle;
	
	/**
	 * Only the first listener is used, and with none no edits are recorded. The icon starts
	 * invisible and handles its own touches.
	 */
	public PicControllerImageView(Context context, ScreenSetup scnSetup, Bitmap bitmap, ActionHistoryListener... pHistoryListener) {
		super(context);
		log = new ShowLog(PicControllerImageView.class.getSimpleName());
		
		this.screenSetup = scnSetup;
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		setImageDrawable(new BitmapDrawable(bitmap));
		setAdjustViewBounds(true);
		setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil.dip2px(context, Constants.CONTROLLER_WIDTH), CommonUtil.dip2px(context, Constants.CONTROLLER_HEIGHT)));
		setVisibility(View.INVISIBLE);
		setOnTouchListener(this);
		
		if (pHistoryListener != null && pHistoryListener.length > 0) {
			historyListener = pHistoryListener[0];
		}
	}
	
	/**
	 * Puts the icon's left edge half its width right of center. If that overflows the screen, the
	 * icon moves left so its right edge is half a width left of center. For example, with screen
	 * width 1080, icon width 100 and center x 1000, the first try gives 1050 and overflows, so the
	 * result is 850. Vertically it is centred on center, clamped to the top and then the bottom.
	 * getWidth and getHeight are the laid-out size, which is 0 before the first layout.
	 */
	public void setPosition(PointF center) {
		int controlWidth = getWidth();
		int controlHeight = getHeight();
		float posX = center.x + controlWidth / 2.0f;
		if (posX + controlWidth > screenSetup.getScreenResolution().x) {
			posX = center.x - controlWidth / 2.0f - controlWidth;
		}
		if (posX < 0)
			posX = 0;
		
		float posY = center.y - controlHeight / 2.0f;
		if (posY < 0)
			posY = 0;
		if (posY + controlHeight > screenSetup.getScreenResolution().y) {
			posY = screenSetup.getScreenResolution().y - controlHeight;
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
		
		// Calls scale with the same zoomF on every frame, e.g. 1.1 for a touch 100 px right of
		// center, and invalidate keeps the frames coming while the flag is set.
		if (mZooming) {
			mTargetView.scale(zoomF, 0, false);
			invalidate();
		} else if (mRotating) {
			// 近い角度（５度以内）に90度の倍数がある場合、ロック機能を実装
			// The offset is from the nearest multiple of 90, above or below, in -45..45.
			float offset = (mTargetView.mState.getAngle() % Constants.STICKY_ANGLE + 135) % Constants.STICKY_ANGLE - 45;
			// Inside the lock range, the first frame vibrates and starts the timer. Later frames
			// hold the angle on the multiple until WAIT_ON_STICKY_ANGLE_MS has passed, and then
			// rotation by degrees resumes so the user can drag past it. Leaving the range clears
			// timerSet, so the next entry vibrates again.
			if (offset <= Constants.MIN_ANGLE && offset >= -Constants.MIN_ANGLE) {
				if (!timerSet) {
					timerSet = true;
					vibrator.vibrate(Constants.VIBRATE_MS);
					timeStart = System.currentTimeMillis();
				} else {
					timeEnd = System.currentTimeMillis();
					long duration = timeEnd - timeStart;
					if (duration < Constants.WAIT_ON_STICKY_ANGLE_MS) {
						zero_position = true;
					} else {
						zero_position = false;
					}
				}
			} else {
				timerSet = false;
			}
			if (zero_position) {
				// Passes the negated offset, e.g. -3 for an angle of 93 and 3 for 87.
				mTargetView.rotate(-offset, 0);
			} else {
				mTargetView.rotate(degrees, 0);
			}
			invalidate();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		PointF touchPoint = new PointF(event.getX(), event.getY());
		// Classified on every event, so a drag that moves between zones switches mode and updates
		// the step size as it goes.
		int actionType = getAction(touchPoint);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// オリジンの倍率と角度を保存しておく、編集履歴に使う
			origZoom = mTargetView.mState.getZoom();
			origAngle = mTargetView.mState.getAngle();
			switch (actionType) {
			case ZOOM_INCREASE:
				log.showLogDebug("action is ZOOM_INCREASE, zoomF=" + zoomF);
				mZooming = true;
				invalidate();
				break;
			case ZOOM_DECREASE:
				log.showLogDebug("action is ZOOM_DECREASE, zoomF=" + zoomF);
				mZooming = true;
				invalidate();
				break;
			case ROTATE_LEFT:
				mRotating = true;
				invalidate();
				break;
			case ROTATE_RIGHT:
				mRotating = true;
				invalidate();
				break;
			case TOUCH_CENTER:
				// A tap at the centre hides the controller and starts no zoom or rotation.
				fadeOut();
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move into the centre or into no zone changes neither flag, so the current mode
			// carries on.
			switch (actionType) {
			case ZOOM_INCREASE:
				mZooming = true;
				mRotating = false;
				invalidate();
				break;
			case ZOOM_DECREASE:
				mZooming = true;
				mRotating = false;
				invalidate();
				break;
			case ROTATE_LEFT:
				mRotating = true;
				mZooming = false;
				invalidate();
				break;
			case ROTATE_RIGHT:
				mRotating = true;
				mZooming = false;
				invalidate();
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag may have zoomed and then rotated; each change made is recorded.
			if (historyListener != null && mTargetView.mState.getZoom() != origZoom) {
				// 編集履歴に記録
				HistoryStampZoomDto zoomRecord = new HistoryStampZoomDto(mTargetView, origZoom, mTargetView.mState.getZoom());
				historyListener.recordHistory(zoomRecord);
			}
			if (historyListener != null && mTargetView.mState.getAngle() != origAngle) {
				// 編集履歴に記録
				HistoryStampRotateDto rotateRecord = new HistoryStampRotateDto(mTargetView, mTargetView.mState.getAngle() - origAngle);
				historyListener.recordHistory(rotateRecord);
			}
			mZooming = false;
			mRotating = false;
			break;
		}
		// Every event is consumed, so this view receives the whole gesture.
		return true;
	}
	
	/**
	 * Offsets are measured from the icon's centre in pixels. Anything within 10 px is the centre.
	 * Any other zone needs more than 20 px along one axis and more than 1.5 times the offset on
	 * the other axis, so diagonal touches return -1. Zoom changes by 0.1 per 100 px within
	 * 0.5..1.5, e.g. x 100 gives 1.1 and x -100 gives 0.9. Rotation is 1 degree per 20 px, capped
	 * at ±10, e.g. y 100 gives 5 and y -100 gives -5.
	 */
	private int getAction(PointF touchPoint) {
		PointF xy = new PointF(touchPoint.x - getWidth() / 2, touchPoint.y - getHeight() / 2);
		int result = -1;
		
		if (length(xy) < 10) {
			result = TOUCH_CENTER;
		} else if (xy.x > 20 && xy.x > ( Math.abs(xy.y) * 1.5f)) {
			zoomF = Math.min(xy.x / 1000,  0.5f) + 1;
			result = ZOOM_INCREASE;
		} else if (xy.x < -20 && -xy.x > Math.abs(xy.y) * 1.5f) {
			zoomF = Math.max(xy.x / 1000, -0.5f) + 1;
			result = ZOOM_DECREASE;
		} else if (xy.y > 20 && xy.y > Math.abs(xy.x) * 1.5f) {
			degrees = Math.min(xy.y / 20, 10);
			result = ROTATE_RIGHT;
		} else if (xy.y < -20 && -xy.y > Math.abs(xy.x) * 1.5f) {
			degrees = Math.max(xy.y / 20, -10);
			result = ROTATE_LEFT;			
		}
		return result;
	}
	
	private float length(PointF xy) {
		return (float)Math.sqrt(xy.x * xy.x + xy.y * xy.y);
	}
	
	public void setTargetView(PicStampImageView targetView) {
		mTargetView = targetView;
	}
	
	public void fadeIn(){
		AlphaAnimation fadein =new AlphaAnimation(0.f,1.f);
		fadein.setDuration(Constants.CONTROLLER_FADE_TIME_MS);
		// Animationの実行後、アルファ値を維持しない。
		fadein.setFillAfter(false);
		// Becomes visible right after the animation starts, so it plays in from transparent.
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
}
