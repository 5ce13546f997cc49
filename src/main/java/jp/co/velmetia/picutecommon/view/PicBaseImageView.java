/*
 * Shows a movable, zoomable image as an ImageView whose bitmap comes from a given Bitmap, a
 * content URI or a resource DTO. Position and zoom live in an ImageState, and the subclass redraws
 * them in update(). The URI and DTO constructors decode at once through setDisplayImage, which
 * opens the source twice via getInputStream: a bounds-only pass to learn the size, then a sampled
 * decode. Touch handling drags the image by its grab offset and, for stamp views with a history
 * listener, records each finished move for undo. getHighResBitmap picks an output bitmap from the
 * held one, a label or words preview, or a fresh decode within the base size.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.co.velmetia.picutecommon.common.BitmapUtil;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.CameraConst;
import jp.co.velmetia.picutecommon.common.camera.ImageState;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.dto.HistoryStampMoveDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceFileDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceRDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceWordsDto;

public abstract class PicBaseImageView extends ImageView {
	/**
	 * Optional; every use is guarded, so logging is skipped while this stays null.
	 */
	protected ShowLog log = null;
	
	protected Context mContext;
	protected Bitmap mBitmap = null;
	protected Bitmap origBitmap = null;
	
	public ImageState mState;			// 画像（以下、基準項目）のセットアップ情報
	/**
	 * Center captured at ACTION_DOWN; it becomes the starting point of the undo record made at
	 * ACTION_UP.
	 */
	private PointF origP = new PointF();		// ドラッグ前の位置
	/**
	 * Set only for exact PicStampImageView instances that have a history listener; cleared on the
	 * next down event and after recording.
	 */
	private boolean stampMoveFlg = false;		// 画像の移動成否
	
	protected float mInitRel;			// 画像のセットアップ時の全画面に対する相対比率
	protected boolean mNeedResolution;	// 高解像度画像を出力するかどうか
	
	protected Uri mResourceUri = null;		// リソースのURI
	protected ResourceDto mResourceDto = null;
	private String mProductID;			// 商品ID
	private String myName;				// インスタンス区別用のID
	private boolean isPhoto = false;	// 撮影画像かどうか（撮影画像の場合には、アスペクト比の維持をする）

	protected ActionHistoryListener historyListener;	// Undoコントローラ
	
	/**
	 * Distance from the image center to the finger at ACTION_DOWN. Subtracting it while moving
	 * keeps the grabbed point under the finger instead of snapping the center to it.
	 */
	protected PointF touchOffset;
	
	/**
	 * コンストラクタ、ビットマップより画像をセットアップ
	 * <p>
	 * コンストラクタにより画像の作成を完了させる
	 * 
	 * @param context	コンテキスト
	 * @param scnSetup	スクリーン設定
	 * @param pBitmap	Bitmapデータ
	 * @param pNeedResolution	高解像度用処理の有無（回転・拡大/縮小時）
	 * @param initRel	初期化時のイメージサイズ比
	 * @param pHistoryListener Undoコントローラクラス
	 */
	public PicBaseImageView(Context context, ScreenSetup scnSetup, Bitmap pBitmap, boolean pNeedResolution, float initRel, ActionHistoryListener... pHistoryListener) {
		super(context);
		this.mContext = context;
        mState = new ImageState(scnSetup);
        this.mInitRel = initRel;
        this.mBitmap = pBitmap;
        this.mNeedResolution = pNeedResolution;
        this.touchOffset = new PointF(0, 0);
		// Only the first listener in the varargs is kept; with none, historyListener stays null
		// and no undo records are made.
		if (pHistoryListener != null && pHistoryListener.length > 0) {
			this.historyListener = pHistoryListener[0];
		}
        // The display resolution comes straight from the given bitmap, which therefore must not be
        // null.
        this.mState.setImageDisplayResolution(new Point(mBitmap.getWidth(), mBitmap.getHeight()));
	}
	
	/**
	 * コンストラクタ、リソースのURIより画像をセットアップ
	 * <p>
	 * コンストラクタにより画像の作成を完了させる
	 * 
	 * @param context	コンテキスト
	 * @param scnSetup	スクリーン設定
	 * @param pResourceUri リソースのURI
	 * @param pNeedResolution	高解像度用処理の有無（回転・拡大/縮小時）
	 * @param initRel	初期化時のイメージサイズ比
	 * @param isPhoto 撮影されたフォトかどうか
	 * @param pHistoryListener Undoコントローラクラス
	 */
	public PicBaseImageView(Context context, ScreenSetup scnSetup, Uri pResourceUri, boolean pNeedResolution, float initRel, boolean isPhoto, ActionHistoryListener... pHistoryListener) {
		super(context);
		this.mContext = context;
        mState = new ImageState(scnSetup);
        // The source, the resolution flag and the photo flag must be set before setDisplayImage,
        // because the decode reads all three through getInputStream, decodeStreamResolution and
        // getBitmapWithinBaseSize.
        this.mResourceUri = pResourceUri;
        this.mNeedResolution = pNeedResolution;
        this.touchOffset = new PointF(0, 0);
        this.isPhoto = isPhoto;
		if (pHistoryListener != null && pHistoryListener.length > 0) {
			this.historyListener = pHistoryListener[0];
		}
        this.setDisplayImage(scnSetup.getScreenResolution().x, scnSetup.getScreenResolution().y, initRel);
	}
	
	/**
	 * コンストラクタ、ResourceDtoより画像をセットアップ
	 * <p>
	 * コンストラクタにより画像の作成を完了させる
	 * 
	 * @param context	コンテキスト
	 * @param scnSetup	スクリーン設定
	 * @param resourceDto リソースDTO
	 * @param pNeedResolution	高解像度用処理の有無（回転・拡大/縮小時）
	 * @param initRel	初期化時のイメージサイズ比
	 * @param pHistoryListener Undoコントローラクラス
	 */
	public PicBaseImageView(Context context, ScreenSetup scnSetup, ResourceDto resourceDto, boolean pNeedResolution, float initRel, ActionHistoryListener... pHistoryListener) {
		super(context);
		this.mContext = context;
        mState = new ImageState(scnSetup);
        this.mInitRel = initRel;
        // The DTO must be stored before setDisplayImage, because the decode path is chosen from
        // its type.
        this.mResourceDto = resourceDto;
        this.mNeedResolution = pNeedResolution;
        this.touchOffset = new PointF(0, 0);
		if (pHistoryListener != null && pHistoryListener.length > 0) {
			this.historyListener = pHistoryListener[0];
		}
        this.setDisplayImage(scnSetup.getScreenResolution().x, scnSetup.getScreenResolution().y, initRel);
	}

	/**
	 * 商品IDのセット
	 *
	 * @param productID 商品ID
	 */
	public void setProductID(String productID) {
		this.mProductID = productID;
	}
	
	/**
	 * 商品IDの取得
	 * 
	 * @return 商品ID
	 */
	public String getProductID() {
		return this.mProductID;
	}
	
	/**
	 * 区別用IDのセット
	 *
	 * @param myName 区別用ID
	 */
	public void setMyName(String myName) {
		this.myName = myName;
	}
	
	/**
	 * 区別用IDの取得
	 * 
	 * @return 区別用ID
	 */
	public String getMyName() {
		return this.myName;
	}
	
	/**
	 * ビットマップの取得
	 * 
	 * @return イメージのビットマップデータ
	 */
	public Bitmap getBitmap() {
		return this.mBitmap;
	}
	
	/**
	 * リソースDTOの取得
	 * 
	 * @return イメージのリソースDTO
	 */
	public ResourceDto getResourceDto() {
		return this.mResourceDto;
	}
	
	/**
	 * 画像状態の設定
	 * 
	 * @param initPos		初期化時のイメージ中心位置
	 * @param relativeWidth	画像サイズの相対比
	 */
	public void setImageState(PointF initPos, float relativeWidth) {
		// 初期化オフセットと拡大率を設定
		mState.setRelPos(initPos);
		mState.setZoom(relativeWidth);
	}
	
	/**
	 * イメージの位置を更新
	 * 
	 * @param rawX X座標
	 * @param rawY Y座標
	 */
	public void updatePosition(float rawX, float rawY, boolean isOverall) {	
    	// ドラッグ時の画面更新処理
		mState.setAbsX(rawX, isOverall);
		mState.setAbsY(rawY, isOverall);
		if (log != null) {
			log.showLogDebug("realX=" + mState.getX());
			log.showLogDebug("realY=" + mState.getY());
		}

		// update() is the subclass hook that redraws, so every position change ends in a redraw.
		update();
	}
	
	/**
	 * イメージの位置を更新、現在のロジック位置から指定のオブジェクト位置を取得する
	 *
	 * @param x オフセットX座標
	 * @param y オフセットY座標
	 * @param isOverall 全体処理か個別処理か
	 */
	public void updatePositionByOffset(float x, float y, boolean isOverall) {
		// Shifts relative to the current center: center (100, 50) with offset (10, -5) moves to
		// (110, 45).
		updatePosition(mState.getX() + x, mState.getY() + y, isOverall);
	}
	
	/**
	 * イメージのサイズを更新
	 * 
	 * @param zoomFactor 変倍率
	 * @param time_ms 変倍時アニメの速さ
	 */
	public void scale(float zoomFactor, final int time_ms, boolean isOverall) {
		
		// Read before changeZoom, which changes the zoom and reports whether it changed; if
		// nothing changed, there is no animation and no redraw.
		final float currentScale = mState.getZoom();
		
		boolean isNeedChange = mState.changeZoom(zoomFactor, isOverall);
		
		if (isNeedChange) {
			// Ratio of old zoom to new zoom: going from 1.0 to 2.0 gives 0.5, so the animation
			// starts the already enlarged view at half size and grows it to 1 about its center,
			// which makes the change look continuous.
			final float before = currentScale / mState.getZoom();
			
			if (time_ms > 0) {
				ScaleAnimation anim = new ScaleAnimation(before, 1, before, 1,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				
				anim.setDuration(time_ms);
				// Without fill-after, the view settles at its own size when the animation ends,
				// and update() has already set that to the new zoom.
				anim.setFillAfter(false);
				this.startAnimation(anim);
			} 
			
			update();
		}
	}
	
	/**
	 * イメージの位置とサイズを更新
	 * 
	 * @param zoomFactor 変倍率
	 * @param time_ms 変倍時アニメの速さ
	 * @param x 原点などの基準位置X座標
	 * @param y 原点などの基準位置Y座標
	 */
	public void scale(float zoomFactor, final int time_ms, float x, float y, boolean isOverall) {
		// Moves the center away from the pivot by the same factor, so the pivot stays put on
		// screen: center 200, pivot 100 and factor 2 give 300.
		float rawX = x + (mState.getX() - x) * zoomFactor;
		float rawY = y + (mState.getY() - y) * zoomFactor;
		updatePosition(rawX, rawY, isOverall);
		// The position is updated before the zoom, and each call redraws on its own.
		scale(zoomFactor, time_ms, isOverall);
	}
	
	/**
	 * イメージを強制的に最大ズーム
	 */
	public void scaleMax(final int time_ms) {
		
		final float currentScale = mState.getZoom();
		
		mState.setMaxZoom();
		
		// Only a real change animates and redraws; if the image is already at maximum zoom,
		// nothing happens.
		if (currentScale != mState.getZoom()) {
			if (log != null) {
				log.showLogDebug("zoom scaleOn");
			}
			final float before = currentScale / mState.getZoom();
			
			if (time_ms > 0) {
				ScaleAnimation anim = new ScaleAnimation(before, 1, before, 1,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				
				anim.setDuration(time_ms);
				anim.setFillAfter(false);
				this.startAnimation(anim);
			} 
			
			update();
		}
	}
	
	/**
	 * イメージを強制的に最小ズーム
	 */
	public void scaleMin(final int time_ms) {
		
		final float currentScale = mState.getZoom();

		mState.setMinZoom();
		
		if (log != null) {
			log.showLogDebug("currentScale=" + currentScale);
			log.showLogDebug("mState.getInitZoom()=" + mState.getInitZoom());
		}
		// Unlike scaleMax, this check compares the old zoom with ImageState's initial zoom, not
		// with the zoom after setMinZoom.
		if (currentScale != mState.getInitZoom()) {
				
			if (log != null) {
				log.showLogDebug("zoom init");
			}
			final float before = currentScale / mState.getZoom();

			if (time_ms > 0) {
				ScaleAnimation anim = new ScaleAnimation(before, 1, before, 1,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				
				anim.setDuration(time_ms);
				anim.setFillAfter(false);
				this.startAnimation(anim);
			} 
			
			update();
		}
	}
	
	/**
	 * イメージの位置を取得
	 * 
	 * @return 中心位置
	 */
	public PointF getCenter() {
		float x = mState.getX();
		float y = mState.getY();
		
		return new PointF(x, y);
	}
	
	/**
	 * 画面更新処理
	 */
	abstract protected void update();
	
	/**
	 * 画像更新処理
	 * 
	 * @return 処理成否
	 */
	public boolean processTouchEvent(MotionEvent ev, boolean isOverall) {
		final int action = ev.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
        	stampMoveFlg = false;
			// Keeps the finger-to-center offset and the starting center for the drag and for its
			// undo record.
			touchOffset.x = ev.getRawX() - mState.getX();
			touchOffset.y = ev.getRawY() - mState.getY();
			origP.x = mState.getX();
			origP.y = mState.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// If the finger has moved from the current center, after removing the grab offset, by
			// an amount inside the IGNORE_SPACE range on both axes, the move counts as jitter and
			// is not applied.
			if (CameraConst.IGNORE_SPACE_MINMUM <= ev.getRawX() - touchOffset.x - mState.getX() && ev.getRawX() - touchOffset.x - mState.getX() <= CameraConst.IGNORE_SPACE_MAXIMUM
			     && CameraConst.IGNORE_SPACE_MINMUM <= ev.getRawY() - touchOffset.y - mState.getY() && ev.getRawY() - touchOffset.y - mState.getY() <= CameraConst.IGNORE_SPACE_MAXIMUM) {
				//イメージをスクロールする際の最小移動距離
			} else {
    			// This is an exact class check: only PicStampImageView itself, not a subclass, and
    			// only with a history listener, produces undo records.
    			if (this.getClass() == PicStampImageView.class && historyListener != null) {
    				stampMoveFlg = true;
    			}
    			this.updatePosition(ev.getRawX() - touchOffset.x, ev.getRawY() - touchOffset.y, isOverall);
    			// Returns true only when the event actually moved the image; every other path
    			// returns false.
    			return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (stampMoveFlg) {
				stampMoveFlg = false;
				// New PointF copies keep the record separate from origP and from later moves.
				HistoryStampMoveDto stampMoveDto = new HistoryStampMoveDto(
						this, new PointF(origP.x, origP.y), new PointF(mState.getX(), mState.getY()));
				historyListener.recordHistory(stampMoveDto);							
			}
			return false;
		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * イメージ画像データを指定したイメージサイズでデコードして、表示用イメージデータをセットします。
	 *
	 * @param screenWidth		全体画像の幅
	 * @param screenHeight		全体画像の高さ
	 * @param initRel			初期化時の相対サイズ（0.0～1.0)
	 */
	protected void setDisplayImage(int screenWidth, int screenHeight, float initRel) {
		if (mBitmap != null) {
			// The previous bitmap is recycled first, so if the decode fails the view is left with
			// no bitmap.
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
		
		// The target box is the screen scaled by initRel: 1080x1920 at 0.5 gives 540x960.
		int hopedWidth = (int) (screenWidth * initRel);
		int hopedHeight = (int) (screenHeight * initRel);
		try {
			mBitmap = this.decodeStreamResolution(hopedWidth, hopedHeight, mNeedResolution);
		} catch (IOException e) {
	        // IO errors are logged and swallowed; mBitmap then stays null and the display
	        // resolution keeps its earlier value.
	        if (log != null) {
	        	log.showLogError(e.toString());
	        }
	        e.printStackTrace();
		}
		
		if (mBitmap != null) {
	        mState.setImageDisplayResolution(new Point(mBitmap.getWidth(), mBitmap.getHeight()));
		}
	}
	
	/**
     * 指定したURIのリソースの入力ストリームを返します。
     * @return 指定したリソースの入力ストリーム
     */
	private InputStream getInputStream() throws FileNotFoundException {
		
		InputStream inputStream = null;
		// A URI takes precedence over the DTO; a DTO that is not exactly ResourceRDto or
		// ResourceFileDto yields null.
		if (mResourceUri != null) {
			inputStream = mContext.getContentResolver().openInputStream(mResourceUri);
		} else if (mResourceDto != null) {
			if (mResourceDto.getClass().equals(ResourceRDto.class)) {
				inputStream = mContext.getResources().openRawResource(((ResourceRDto) mResourceDto).getImageHighID());
			} else if (mResourceDto.getClass().equals(ResourceFileDto.class)) {
				inputStream = new FileInputStream(new File(((ResourceFileDto) mResourceDto).getImageHighPath()));
			}
		}
		
		return inputStream;
	}
	
    /**
     * 出力用のビットマップを返します。
     * @return 出力用のビットマップ
     */
	public Bitmap getHighResBitmap() throws IOException {
		// Checked in this order: a held low-resolution bitmap (not for stamps), a label preview, a
		// words preview, a PicKoroImageView's held bitmap even if it is null, and a stamp's held
		// bitmap. Anything else is decoded fresh within the base size.
		if (mNeedResolution == false && this.getClass() != PicStampImageView.class && mBitmap != null) {
			// 保有するビットマップがあればそれを返す
			return mBitmap;
		} else if(mResourceDto != null && mResourceDto instanceof ResourceLabelDto) {
			return (((ResourceLabelDto)mResourceDto).getPreview());
		} else if (mResourceDto != null && mResourceDto.getClass().equals(ResourceWordsDto.class)) {
			return (((ResourceWordsDto)mResourceDto).getPreview());
		} else if (this.getClass().equals(PicKoroImageView.class)) {
			return mBitmap;
		} else if (this.getClass() == PicStampImageView.class && mBitmap != null){
			return mBitmap;
		}

		return getBitmapWithinBaseSize();
	}
	
	/**
     * 指定した解像度（解像度変更する場合）で画像をデコードします。
     * @param hopedWidth 高解像化度時の希望幅
     * @param hopedHeight 高解像化度時の希望高さ
     * @param resolutionFlg 高解像度フラグ
     */
	public Bitmap decodeStreamResolution(int hopedWidth, int hopedHeight, boolean resolutionFlg) throws IOException{
		Bitmap retBmp = null;
		
		BitmapFactory.Options options = BitmapUtil.getBmpOpt(true, true, true, false, -1, null);
		
		if (resolutionFlg) {
			// 解像度変更時
			if(mResourceDto != null && mResourceDto instanceof ResourceLabelDto) {
				Bitmap bmp = ((ResourceLabelDto)mResourceDto).getPreview();
				float scale = CommonUtil.getScale(bmp.getWidth(), bmp.getHeight(), hopedWidth, hopedHeight);
				Matrix matrix = new Matrix();
				// The preview is resized by the reciprocal of the factor from CommonUtil.getScale,
				// so a factor of 2 halves each side, with filtering turned on.
				matrix.postScale(1 / scale, 1 / scale);
				retBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			} else if (mResourceDto != null && mResourceDto.getClass().equals(ResourceWordsDto.class)) {
				Bitmap bmp = ((ResourceWordsDto)mResourceDto).getPreview();
				float scale = CommonUtil.getScale(bmp.getWidth(), bmp.getHeight(), hopedWidth, hopedHeight);
				Matrix matrix = new Matrix();
				matrix.postScale(1 / scale, 1 / scale);
				retBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			} else {
		        int srcWidth, srcHeight;
		        
		        // 先にサイズのみを読み込み
		        options.inJustDecodeBounds = true;
		        // The bounds pass uses up the stream, so a second stream is opened for the real
		        // decode.
		        InputStream inputStream = getInputStream();
				try {
					BitmapFactory.decodeStream(inputStream, null, options);
				} finally {
					inputStream.close();
				}
				srcWidth = options.outWidth;
				srcHeight = options.outHeight;
		        
		        // Records the source's true size in ImageState before any sampling.
		        mState.setImageRealResolution(new Point(options.outWidth, options.outHeight));
		        
		        float scale = CommonUtil.getScale(srcWidth, srcHeight, hopedWidth, hopedHeight);
		        
		        // The decoder uses powers of two for inSampleSize; a value of 4 turns a 4000x3000
		        // source into 1000x750. Sampling only shrinks, so a scale below 1 decodes at full size.
		        options.inJustDecodeBounds = false;

		        // サンプルサイズを設定
		        options.inSampleSize = Math.max(1, (int) scale);

				inputStream = getInputStream();
				try {
					retBmp = BitmapFactory.decodeStream(inputStream, null, options);
				} finally {
					inputStream.close();
				}
			}
		
		} else {
			// 解像度変更時以外（ラベルか解像度が低い場合）には、リソースのBitmapを取得
			if(mResourceDto != null && mResourceDto instanceof ResourceLabelDto) {
				// Without resolution handling, labels use their preview as it is and everything
				// else, words DTOs included, goes through getBitmapWithinBaseSize.
				retBmp = ((ResourceLabelDto)mResourceDto).getPreview();
			} else {
				retBmp = getBitmapWithinBaseSize();
			}
		}

		return retBmp;
	}

    /**
     * 基準サイズ以内のビットマップを返します。
     * @return 基準サイズ以内のビットマップ
     */
    protected Bitmap getBitmapWithinBaseSize()  throws IOException {
		
		final int baseWidth = CameraConst.BASE_PICTURE_WIDTH;
		final int baseHeight = CameraConst.BASE_PICTURE_HEIGHT;
        final float pictureRatio = CameraConst.DEFAULT_ASPECT_RATIO;
        
        // As in decodeStreamResolution, a bounds-only pass comes first to read the source size,
        // then a second stream is decoded.
        BitmapFactory.Options options = BitmapUtil.getBmpOpt(true, true, true, true, -1, CameraConst.IMAGE_FORMAT);
        InputStream inputStream;
        // 先にサイズのみを読み込み
        inputStream = getInputStream();
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        
        // getScale2FitSize turns the source size and the base picture size into the whole-number
        // sample size given to inSampleSize.
        int scale = CommonUtil.getScale2FitSize(srcWidth, srcHeight, baseWidth, baseHeight);
        
		options.inJustDecodeBounds = false;
		// サンプルサイズを設定
		options.inSampleSize = scale;
		
		inputStream = getInputStream();
		Bitmap retBmp;
		try {
			retBmp = BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			inputStream.close();
		}
		
		Bitmap photoBmp = null;
		
		// 撮影された写真の場合にはサイズ拡大
		if (this.isPhoto && retBmp != null) {
			double dbw = retBmp.getWidth();
			double dbh = retBmp.getHeight();

			if (dbw > dbh) {
				if (dbh / dbw > pictureRatio) {
					dbw = dbh / pictureRatio;
				} else {
					dbh = dbw * pictureRatio;
				}
			} else {
				if (dbw / dbh > pictureRatio) {
					dbh = dbw / pictureRatio;
				} else {
					dbw = dbh * pictureRatio;
				}
			}

			// The margins center the decoded bitmap on the enlarged canvas; fractions are cut off
			// when drawing.
			double leftMargin = (dbw - retBmp.getWidth()) / 2.0;
			double topMargin = (dbh - retBmp.getHeight()) / 2.0;

			photoBmp = Bitmap.createBitmap((int)dbw, (int)dbh, CameraConst.IMAGE_FORMAT);
		    Canvas bitmapCanvas = new Canvas(photoBmp);
		    bitmapCanvas.drawBitmap(retBmp, (int)leftMargin, (int)topMargin, new Paint());
		    // The decoded bitmap is released once it has been copied, and the padded bitmap is
		    // returned instead.
		    retBmp.recycle();
		    System.gc();
		    
		} else {
			photoBmp = retBmp;
		}

        return photoBmp;
	}
	
	public void recycle() {
		// Each bitmap is recycled only if it is present and not already recycled, and its
		// reference is then cleared, so calling this again does nothing.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (origBitmap != null && !origBitmap.isRecycled()) {
			origBitmap.recycle();
			origBitmap = null;
		}
		System.gc();
	}
}
