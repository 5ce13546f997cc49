/*
 * Camera preview screen that lets the user lay a decorative frame over the live preview and take a
 * picture through CameraManager. onCreate wires the surface callback and the controls, and
 * onResume creates the CameraManager and starts the orientation listener. The SurfaceHolder
 * callbacks then set up, size and stop the camera. Choosing a frame sub type from the sliding
 * drawer reloads the frame gallery, and tapping a gallery item puts a single PicFrameImageView
 * into frameLayout. The trigger reads the frame and the latest orientation from that shared state
 * when it takes the picture.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import jp.co.velmetia.picutecommon.common.BitmapCacheUtil;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.activity.adapter.FrameSubTypeAdapter;
import jp.co.velmetia.picutecommon.control.activity.adapter.GalleryFrameAdapter;
import jp.co.velmetia.picutecommon.view.CameraManager;
import jp.co.velmetia.picutecommon.view.OrientationListener;
import jp.co.velmetia.picutecommon.view.OrientationManager;
import jp.co.velmetia.picutecommon.view.PicFrameImageView;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

public class CameraActivity extends AbstractBaseActivity implements
		SurfaceHolder.Callback, OrientationListener{
	private ShowLog log = null;

	/**
	 * Display aspect ratio passed to CameraManager on each surface change.
	 */
	private float displayAR = 0.75f;

	/**
	 * Created in onResume and set to null in onDestroy, so callbacks that run outside that span
	 * see null.
	 */
	private CameraManager camManager = null;

	private TranslateAnimation showAnimation = null;

	private TranslateAnimation hideAnimation = null;

	private SurfaceView cameraPreview = null;

	private RelativeLayout frameLayout = null;

	private ImageView imgViewFlash = null;

	private TextView txtViewCopyright = null;

	private ScreenSetup screenSetup = null;

	private SlidingDrawer slidingDrawer = null;

	private ListView frameSubTypelist = null;
	private FrameSubTypeAdapter mFrameSubTypeAdapter = null;

	private Gallery galleryFrame = null;

	private GalleryFrameAdapter mFrameAdapter = null;
	/**
	 * Rotation in degrees set by the four orientation callbacks: 0, -90, 180 or 90. It is passed
	 * to takePicture.
	 */
	private int orientation = 0;
	
	private BitmapCacheUtil mBitmapCache = null;
	/**
	 * Time in milliseconds of the last back press. It starts at 0, so the first back press after
	 * launch is always consumed.
	 */
	private long lastOnBackKeyDown = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new ShowLog("CameraActivity");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//非标题方式
		this.setContentView(R.layout.cameraview);// 设置cameraview.xml为View层
		// 根据xml取得Preview对象cameraPreview
		cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		// 取得cameraview.xml的relativeLayout的layout对象，后期通过addView方法来绘制画面
		frameLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		// 实例化ScreenSetup
		screenSetup = new ScreenSetup();
		SurfaceHolder holder = cameraPreview.getHolder();
		holder.addCallback(this);
		// Push-buffer surfaces are the type the camera preview writes into.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The saved flags are only applied if camManager already exists. It is created later, in
		// onResume.
		onRestoreInstanceState(savedInstanceState);
		//实例化BitmapCache
		mBitmapCache = new BitmapCacheUtil();
		setControlEvent();
		// 共通处理：皮肤
		initSkin();
	}

	private void setControlEvent() {
		// 设置与操作相关部分
		txtViewCopyright = (TextView) this.findViewById(R.id.txtViewCopyright);
		// 设置闪光灯事件
		imgViewFlash = (ImageView) this.findViewById(R.id.imgViewFlash);
		// resetFlash changes the mode and returns the new one. The icon changes only for auto, on
		// or off, so any other string leaves the old icon.
		imgViewFlash.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String flashMode = camManager.resetFlash();
				if ("auto".equals(flashMode)) {
					((ImageView) v).setImageResource(R.drawable.flash_auto);
				} else if ("on".equals(flashMode)) {
					((ImageView) v).setImageResource(R.drawable.flash_on);
				} else if ("off".equals(flashMode)) {
					((ImageView) v).setImageResource(R.drawable.flash_off);
				}
			}
		});
		
		// 设置触发按钮事件，实现照相功能
		ImageView imgViewTrigger = (ImageView) this
				.findViewById(R.id.imgViewTrigger);
		imgViewTrigger.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// isTakingEnd keeps a second tap from starting a capture while an earlier one is
				// still running.
				if (camManager != null && camManager.isTakingEnd()) {
					PicFrameImageView frame = null;
					if (frameLayout != null
							&& frameLayout.getChildCount() > 0) {
						// The loop does not stop early, so the last visible child whose class is
						// exactly PicFrameImageView wins. Subclasses do not match. If none is
						// visible, frame stays null.
						for (int i = 0; i < frameLayout.getChildCount(); i++) {
							View child = frameLayout.getChildAt(i);
							if (child.getClass() == PicFrameImageView.class) {
								if (child.isShown()) {
									frame = (PicFrameImageView) child;
								}
							}
						}
					}
					// The preview is started again before takePicture is called.
					camManager.startPreview();
					// 实现take picture 的功能
					camManager.takePicture(orientation, frame);
				}
			}
		});

		// 设置cancel事件
		ImageView imgViewCancel = (ImageView) this
				.findViewById(R.id.imgViewCancel);
		imgViewCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeActivity();
			}
		});

		// 设置种类相关事件
		frameSubTypelist = (ListView) findViewById(R.id.frame_sub_type);
		mFrameSubTypeAdapter = new FrameSubTypeAdapter(this);
		frameSubTypelist.setAdapter(mFrameSubTypeAdapter);
		// 设置SlidingDrawer相关事件
		slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		final ImageView handle = (ImageView) slidingDrawer
				.findViewById(R.id.frameHandleImg);
		// Relative to the view's own height, this slides it up from one full height below into
		// place, over 500 ms.
		showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(500);
		// The reverse movement, from in place down by one full height. The visibility set straight
		// after it still hides the view.
		hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnimation.setDuration(500);
		final View frameShow = findViewById(R.id.frameShow);
		final View frameControl = findViewById(R.id.frameControl);
		final ImageView imgViewFrame = (ImageView) findViewById(R.id.imgViewFrame);
		slidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						handle.setImageResource(R.drawable.frame_menu_close);
					}
				});

		slidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					public void onDrawerClosed() {
						// Closing the drawer by hand hides both panels and resets the frame button
						// skin, the same steps as the toggle below.
						frameShow.startAnimation(hideAnimation);
						frameShow.setVisibility(View.GONE);
						frameControl.startAnimation(hideAnimation);
						frameControl.setVisibility(View.GONE);
						mSkin.registButtonShow(R.id.imgViewFrame,
								"camera_frame", "camera_frame_p", "", "");
					}
				});

		imgViewFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The toggle follows the visibility of frameShow. Hiding closes the drawer first,
				// and showing opens it, so the panels and the drawer stay in step.
				if (frameShow.getVisibility() == View.VISIBLE) {
					if (slidingDrawer.isOpened()) {
						slidingDrawer.close();
					}
					frameShow.startAnimation(hideAnimation);
					frameShow.setVisibility(View.GONE);
					frameControl.startAnimation(hideAnimation);
					frameControl.setVisibility(View.GONE);
					mSkin.registButtonShow(R.id.imgViewFrame, "camera_frame",
							"camera_frame_p", "", "");

				} else {
					frameShow.startAnimation(showAnimation);
					frameShow.setVisibility(View.VISIBLE);
					frameControl.startAnimation(showAnimation);
					frameControl.setVisibility(View.VISIBLE);
					slidingDrawer.open();
					mSkin.registButtonShow(R.id.imgViewFrame,
							"camera_frame_comp", "camera_frame_comp_p", "", "");
				}
			}
		});

		// 设置相框画廊相关事件
		galleryFrame = (Gallery) findViewById(R.id.galleryFrame);
		// The gallery is seeded from sub type item 1, not item 0. With one or no sub types, no
		// adapter is set and nothing is selected here.
		if(mFrameSubTypeAdapter.getCount() > 1){
			mFrameAdapter = new GalleryFrameAdapter(this, mFrameSubTypeAdapter.getItem(1).getId());
			galleryFrame.setAdapter(mFrameAdapter);
			setInitSelectin();
		}

		galleryFrame.setCallbackDuringFling(false);
		registerForContextMenu(galleryFrame);
		// Disabling fling callbacks means only a real tap on an item selects a frame.
		galleryFrame.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 每次选择后先清除掉已添加的相框后，随后再添加选中的sprite到相框中
				frameLayout.removeAllViews();
				if (mFrameAdapter.getItem(position) != null) {
					final PicFrameImageView frameView = new PicFrameImageView(
							CameraActivity.this,
							mFrameAdapter.getItem(position), screenSetup);
					frameLayout.addView(frameView);
					if (log != null) {
						log.showLogDebug("galleryFrame onItemClick:position:"
								+ position);
					}
				} else {
					if (log != null) {
						log
								.showLogDebug("galleryFrame onItemClick:position set frame failed!"
										+ position);
					}
				}
				frameLayout.invalidate();
			}
		});
	}

	/**
	 * Removes the frame overlay, so the next capture finds no frame.
	 */
	public void clearFrame() {
		if (log != null) {
			log.showLogDebug("clearFrame");
		}
		frameLayout.removeAllViews();
	}
	
	public void resetFrameGallery(String frameSubType, String copyright){
		mFrameAdapter = new GalleryFrameAdapter(this, frameSubType);
		galleryFrame.setAdapter(mFrameAdapter);
		// 每个画廊加载时设置初始坐标
		setInitSelectin();
		CommonUtil.setCopyRightTextView(txtViewCopyright, copyright);
	}

	/**
	 * With five or more items the third item is selected. Otherwise the middle one is: 3 items
	 * select index 1, and 1 or 0 items select index 0.
	 */
	private void setInitSelectin() {
		if (mFrameAdapter.getCount() >= 5) {
			// Adjust the value of default selected Item
			galleryFrame.setSelection(2);
		} else {
			galleryFrame.setSelection(mFrameAdapter.getCount() / 2);
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		if (log != null) {
			log.showLogDebug("do surfaceCreated");
		}
		// If setup fails the activity closes, since no preview can be shown.
		if (!camManager.setup(surfaceholder)) {
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format,
			int width, int height) {
		if (log != null) {
			log.showLogDebug("do surfaceChanged");
		}
		
		// The surface width and height are combined with displayAR to fit the preview and
		// frameLayout. Preview restarts after each change.
		camManager.setCameraScreenPictureParams(width, height, displayAR, cameraPreview,
				frameLayout);
		camManager.startPreview();
		// The flash icon is only ever hidden here and never shown again by this class.
		if(View.GONE != imgViewFlash.getVisibility() && !camManager.isSupportFlash()) {//不支持flash时隐藏
			imgViewFlash.setVisibility(View.GONE);
		}
		
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		if (log != null) {
			log.showLogDebug("do surfaceDestroyed");
		}
		if (camManager != null) {
			camManager.stop();
		}
	}
	
	/**
	 * @return the mBitmapCache
	 */
	public BitmapCacheUtil getBitmapCache() {
		return mBitmapCache;
	}
	@Override
	public void onPause() {
		if (log != null) {
			log.showLogDebug("do onPause");
		}
		super.onPause();
		// The preview is hidden on pause and shown again in onResume. The camera is also stopped
		// in surfaceDestroyed. The orientation listener is registered again in onResume.
		cameraPreview.setVisibility(View.INVISIBLE);
		if (camManager != null) {
			camManager.stop();
		}
		// The listener is registered again in onResume, so it is only stopped while the activity
		// is not in front.
		if(OrientationManager.isListening()) {
			OrientationManager.stopListening();
		}
	}

	@Override
	public void onDestroy() {
		if (log != null) {
			log.showLogDebug("do onDestroy");
		}
		super.onDestroy();
		if (camManager != null) {
			camManager.stop();
			camManager = null;
		}
		// mSkin is cleared after the camera stops.
		mSkin = null;
		if(OrientationManager.isListening()) {
			OrientationManager.stopListening();
		}
	}

	@Override
	protected void onResume() {
		if (log != null) {
			log.showLogDebug("do onResume");
		}
		super.onResume();
		if (camManager == null) {
			// A CameraManager is reused across pause and resume. A new one is built only after
			// onDestroy or on the first resume.
			camManager = new CameraManager(this, screenSetup);
		}
		cameraPreview.setVisibility(View.VISIBLE);
		// Without orientation support, orientation keeps its last value, which starts at 0.
		if(OrientationManager.isSupported(this)) {
			OrientationManager.startListening(this, this);
		}
	}

	@Override
	protected void onRestart() {
		if (log != null) {
			log.showLogDebug("do onStart");
		}
		super.onRestart();
	}

	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
	    
	}

	/*
	 * (non-Javadoc)
	 * jp.co.velmetia.picutecommon.view.OrientationListener#onTopUp()
	 */
	public void onTopUp() {
		// Device held upright, so no rotation is applied.
		orientation = 0;
		if (log != null) {
			log.showLogDebug("onTopUp orientation="+orientation);
		}
	}

	/*
	 * (non-Javadoc)
	 * jp.co.velmetia.picutecommon.view.OrientationListener#onRightUp()
	 */
	public void onRightUp() {
		orientation = -90;
		if (log != null) {
			log.showLogDebug("onRightUp orientation="+orientation);
		}
	}

	/*
	 * (non-Javadoc)
	 * jp.co.velmetia.picutecommon.view.OrientationListener#onBottomUp()
	 */
	public void onBottomUp() {
		orientation = 180;
		if (log != null) {
			log.showLogDebug("onBottomUp orientation="+orientation);
		}
	}

	/*
	 * (non-Javadoc)
	 * jp.co.velmetia.picutecommon.view.OrientationListener#onLeftUp()
	 */
	public void onLeftUp() {
		orientation = 90;
		if (log != null) {
			log.showLogDebug("onLeftUp orientation="+orientation);
		}
	}
	protected String getActivityName() {
		return this.getClass().getName();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Example: a press at 10000 ms with the last press at 0 gives a gap over 3000, so it
			// is consumed and recorded. A press at 12000 gives a gap of 2000, so default back
			// handling runs.
			long thisOnBackKeyDown = System.currentTimeMillis();
			// 3秒内再次按下back键才执行默认处理
			if(thisOnBackKeyDown - lastOnBackKeyDown <= 3000L){
				lastOnBackKeyDown = thisOnBackKeyDown;
				return super.onKeyDown(keyCode, event);
			}else{
				lastOnBackKeyDown = thisOnBackKeyDown;
				return true;
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (camManager != null) {
				// Each flag is restored only when its key is present, so a bundle saved while
				// camManager was null leaves the defaults.
				if(savedInstanceState.containsKey("IsCameraInUsed"))
					camManager.setCameraInUsed(savedInstanceState.getBoolean("IsCameraInUsed"));
				if(savedInstanceState.containsKey("CameraReady"))
					camManager.setCameraReady(savedInstanceState.getBoolean("CameraReady"));
			}
			// The base restore runs only for a non-null bundle.
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Both flags are saved under the keys read back in onRestoreInstanceState.
		if (outState != null && camManager != null) {
			outState.putBoolean("IsCameraInUsed", camManager.isCameraInUsed());
			outState.putBoolean("CameraReady", camManager.isCameraReady());
		}
		super.onSaveInstanceState(outState);
	}
}
