/*
 * Drives the device's default camera for a capture screen. setup opens the camera on a surface
 * holder, and setCameraScreenPictureParams picks a preview and picture size near the default
 * aspect ratio and resizes the preview view. takePicture starts a capture whose JPEG bytes come
 * back to onPictureTaken. That method saves the image, asks the media scanner to index it and
 * hands its URI, with the chosen frame's id, to the activity's editor. The flags cameraReady,
 * takingEnd and isCameraInUsed are shared between these calls and the camera callbacks; they
 * record whether a preview runs, a capture is pending, or the camera is held. stop releases the
 * camera and the tone generator.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.common.camera.CameraConst;
import jp.co.velmetia.picutecommon.common.camera.ImageSaver;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.pixtylin.R;

public class CameraManager implements Camera.PictureCallback {

	/**
	 * Activity used for toasts, strings, broadcasts, the audio service and the editor hand-off;
	 * onPictureTaken calls its moveToEditor.
	 */
	private AbstractBaseActivity context = null;

	/** camera */
	private Camera camera = null;
	/** camera is ready or not */
	private boolean cameraReady = false;

	/** show log */
	private ShowLog log = null;

	/**
	 * Orientation given to the last takePicture call, passed on to ImageSaver when the picture
	 * arrives.
	 */
	private int orientation = 0;

	/**
	 * Frame chosen at the last takePicture call; when it carries a resource, its id is sent to the
	 * editor as frame_id.
	 */
	private PicFrameImageView mFrame = null;

	/**
	 * Flash mode wanted by the user; starts as auto, is cycled by resetFlash and written to the
	 * camera by isSupportFlash and setCameraScreenPictureParams.
	 */
	private String mFlashMode = null;

	/**
	 * Set by a successful open in setup and cleared by stop; stop leaves the camera alone while
	 * this is false.
	 */
	private boolean isCameraInUsed = false;

	/**
	 * True when no capture is pending; takePicture clears it, and onPictureTaken, the error
	 * callback or a failed start sets it again.
	 */
	private boolean takingEnd = true;

	/**
	 * Created on the first shutter and reused until stop releases it.
	 */
	private ToneGenerator tone;
	private MediaPlayer shootMP;

	private ImageSaver imageSaver;
	private ScreenSetup screenSetup;

	/**
	 * Kept from setup so startPreview can reattach the preview to the same surface.
	 */
	private SurfaceHolder mSurfaceHolder;

	public CameraManager(AbstractBaseActivity context, ScreenSetup scnSetup) {

		this.context = context;

		screenSetup = scnSetup;
		imageSaver = new ImageSaver(this.context);

		mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;

		log = new ShowLog("CameraManager");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// Saves the bytes with the orientation stored at takePicture; a null or empty URI is
		// treated as a failed save.
		String photoUri = imageSaver.saveImage(data, null, orientation);

		if (photoUri != null && photoUri.length() > 0) {
			// Asks the media scanner to index the new file so it appears in other apps.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(photoUri)));

			Bundle bundle = new Bundle();
			bundle.putString("img", photoUri);
			if (mFrame != null && mFrame.getResourceDto() != null) {
				bundle.putString("frame_id", mFrame.getResourceDto().getId());
			}
			// The editor receives the image URI under img and, when a frame resource exists, its
			// id under frame_id.
			context.moveToEditor(bundle);

			// The camera stops its preview after a capture, so it is restarted here before marking
			// the camera ready; on a failed save neither happens and cameraReady stays false.
			camera.startPreview();
			this.setCameraReady(true);
		} else {
			Toast.makeText(context, context.getString(R.string.msg_save_failure), Toast.LENGTH_SHORT).show();
		}

		// Runs in both branches so a later takePicture is not left looking pending.
		this.setTakingEnd(true);

	}

	public boolean isCameraReady() {
		return this.cameraReady;
	}

	public boolean isCameraInUsed() {
		return isCameraInUsed;
	}

	public boolean isTakingEnd() {
		return this.takingEnd;
	}

	@SuppressWarnings("deprecation")
	public void startPreview() {
		// Does nothing without an open camera; a failure is only logged and cameraReady keeps its
		// old value.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(mSurfaceHolder);
				camera.startPreview();
				cameraReady = true;
			} catch (Exception e) {
				if (log != null) {
					log.showLogError(e.toString());
				}
			}
		}
	}

	/**
	 * Opens the default camera and binds it to holder, returning false when it cannot be opened or
	 * attached. The preview itself is not started here, which is left to startPreview.
	 */
	@SuppressWarnings("deprecation")
	public boolean setup(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		boolean ret = true;

		try {
			camera = Camera.open();
			// A camera error ends any pending capture so takingEnd does not stay false when no
			// picture will arrive.
			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					setTakingEnd(true);
				}
			});
			isCameraInUsed = true;
			camera.setPreviewDisplay(holder);

		} catch (IOException e) {
			// setPreviewDisplay failed after the camera opened, so the camera is released before
			// the reference is dropped.
			ret = false;
			Log.d("Camera IOException: ", e.getMessage());
			camera.release();
			camera = null;
		} catch (RuntimeException e) {
			// Camera.open throws a RuntimeException when the camera cannot be connected, for
			// example while another app holds it; the user is told it cannot be used.
			ret = false;
			camera = null;
			Log.d("Camera RuntimeException: ", e.getMessage());
			Toast.makeText(context, R.string.msg_camera_cannot_use, Toast.LENGTH_SHORT).show();
		}

		return ret;
	}

	public void stop() {
		// Stops the preview before release; afterwards camera is null, so a repeated call skips
		// this block.
		if (camera != null && isCameraInUsed) {
			isCameraInUsed = false;
			stopPreview();
			camera.release();
			camera = null;
		}
		if (tone != null) {
			tone.release();
			tone = null;
		}
	}

	private void stopPreview() {
		if (camera != null) {
			cameraReady = false;
			camera.stopPreview();
		}
	}

	/**
	 * Starts a capture with the shutter callback and this object as the JPEG callback; does
	 * nothing if no camera is open.
	 */
	@SuppressWarnings("deprecation")
	public void takePicture(int orientation, PicFrameImageView frame) {

		if (this.camera != null) {
			// takingEnd stays false until onPictureTaken or the error callback runs, and readiness
			// is cleared once the capture has started; a capture that fails to start changes neither.
			this.setTakingEnd(false);
			this.orientation = orientation;
			this.mFrame = frame;

			try {

				System.gc();
				this.camera.takePicture(shutterCallback, null, this);
				this.setCameraReady(false);
			} catch (Exception e) {

				e.printStackTrace();
				this.setTakingEnd(true);
				// show error
				Toast.makeText(this.context, this.context.getString(R.string.msg_camera_cannot_use), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void setCameraReady(boolean isReady) {
		this.cameraReady = isReady;
	}

	public void setCameraInUsed(boolean pIsCameraInUsed) {
		this.isCameraInUsed = pIsCameraInUsed;
	}

	public void setTakingEnd(boolean pTakingEnd) {
		this.takingEnd = pTakingEnd;
	}

	/**
	 * Plays a beep at maximum volume on the music stream for each shot, and also the bundled click
	 * sound when the ringer is silent or on vibrate.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {

			// The tone generator is created once and reused for every shot until stop releases it.
			if (tone == null) {
				tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			}
			tone.startTone(ToneGenerator.TONE_PROP_BEEP2);
			AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// play the click sound only when the ringer is not in normal mode
			if (audioMgr.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				shootMP = MediaPlayer.create(context, Uri.parse(Constants.FILEPATH_SOUND_CAMERA_CLICK));
				if (shootMP != null) {
					shootMP.setVolume(1.0f, 1.0f);
					// Each player releases itself when its click finishes, because shootMP is
					// overwritten on the next shot.
					shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					shootMP.start();
				}
			}
		}
	};

	/**
	 * check if the camera supports flash, and apply the current flash mode.
	 * @return true if flash is supported, false else.
	 */
	public boolean isSupportFlash() {
		// Starts true and is turned false by a null camera or by any RuntimeException below,
		// including a setParameters call the camera rejects.
		boolean isSupportFlash = true;
		if (camera == null) {
			isSupportFlash = false;
		} else {
			try {
				Camera.Parameters parameters = camera.getParameters();
				String flashMode = parameters.getFlashMode();
				if (StringUtil.isEmpty(flashMode)) {
					if (log != null) {
						log.showLogError("flash mode is wrong");
					}
					// Empty and unknown modes are routed to the catch by throwing, so both report
					// no flash support.
					throw new RuntimeException();
				}
				if (!Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode) && !Camera.Parameters.FLASH_MODE_ON.equals(flashMode)
						&& !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
					if (log != null) {
						log.showLogError("flash mode is wrong");
					}
					throw new RuntimeException();
				}

				// Only when the camera reports auto, on or off is the wanted mode written back.
				parameters.setFlashMode(mFlashMode);
				camera.setParameters(parameters);
			} catch (RuntimeException e) {
				isSupportFlash = false;
				this.log.showLogError("Unsupported parameter \"FlashMode\"" + "is set.");
			}

		}
		return isSupportFlash;
	}

	/**
	 * reset the flash.
	 * @return current flash.
	 */
	public String resetFlash() {
		// The next mode follows the camera's current mode, not mFlashMode: auto goes to on, on to
		// off, off to auto.
		try {

			Camera.Parameters parameters = camera.getParameters();
			String flashMode = parameters.getFlashMode();
			if (StringUtil.isEmpty(flashMode)) {
				if (log != null) {
					log.showLogError("flash mode is wrong");
				}
				throw new RuntimeException();
			}
			if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
				mFlashMode = Camera.Parameters.FLASH_MODE_ON;
			} else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
				mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
			} else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
				mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
			} else {
				if (log != null) {
					log.showLogError("flash mode is wrong");
				}
				throw new RuntimeException();
			}

			parameters.setFlashMode(mFlashMode);
			camera.setParameters(parameters);
			// The preview is restarted after the change; cameraReady is not touched here.
			camera.startPreview();

			// Returns the mode read back from the local parameters object, which is the mode just
			// set.
			return parameters.getFlashMode();

		} catch (RuntimeException e) {
			this.log.showLogError("resetFlash parameter \"FlashMode\"" + "is set.");
			// Any failure, including a null camera, falls back to auto for both the wanted mode
			// and the returned value.
			mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
			return Camera.Parameters.FLASH_MODE_AUTO;
		}

	}

	/**
	 * set parameters for camera screen snap image.
	 * @param width of the screen size
	 * @param height of the screen size
	 * @param displayAR display aspect ratio.
	 */
	@SuppressWarnings("deprecation")
	public void setCameraScreenPictureParams(int width, int height, float displayAR, SurfaceView cameraPreview,
			RelativeLayout frameLayout) {
		// Without an open camera nothing changes. A running preview is stopped so the new preview
		// size can be applied; it is not restarted here.
		if (camera != null) {

			if (isCameraReady()) {
				stopPreview();
			}

			if (log != null) {
				log.showLogDebug("width = " + width);
				log.showLogDebug("height = " + height);
			}

			Camera.Parameters parameters = getParameters();

			parameters.setFlashMode(mFlashMode);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				// in the old android version, add orientation parameter
				// for auto screen roration.
				parameters.set("orientation", "portrait");
			} else {
				// From Froyo on, the preview is rotated 90 degrees on screen instead.
				camera.setDisplayOrientation(90);
			}

			// set preview size and picture size; with no size near 4:3 the camera keeps its own
			Camera.Size size = getPreferedCameraSize();

			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				parameters.setPictureSize(size.width, size.height);
			}

			if (log != null) {
				log.showLogDebug("Preview.width = " + parameters.getPreviewSize().width);
				log.showLogDebug("Preview.height = " + parameters.getPreviewSize().height);
				log.showLogDebug("Picture.width = " + parameters.getPictureSize().width);
				log.showLogDebug("Picture.height = " + parameters.getPictureSize().height);
			}

			// Values are applied one by one through setParameters, so a rejected value does not
			// undo the others.
			setParameters(parameters);

			// why set 90 degrees ?
			// because when execute function:
			// camera.setDisplayOrientation(90);
			// it changes the orientation of the camera preview in both 90
			// degrees
			int displayWidth = (int) (height * displayAR);

			// displayWidth is the width the full height would need at displayAR; when it equals
			// the view width the layout already fits.
			if (displayWidth == width) {
				if (log != null) {
					log.showLogDebug("no need change!");
				}
			} else {
				// The preview view's layout params must be FrameLayout.LayoutParams for this cast.
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) cameraPreview.getLayoutParams();

				// Fits the preview inside the view at displayAR. Example: width 1080, height 1920,
				// displayAR 0.75 gives displayWidth 1440, not 1080. Since 1080/1920 = 0.5625 <
				// 0.75, the preview becomes 1080 x 1440.
				if ((double) width / (double) height < displayAR) {
					// * when height to width of half
					p.width = width;
					p.height = (int) (width / displayAR);
				} else {
					// * when width to height of half
					p.width = (int) (height * displayAR);
					p.height = height;
				}
				if (log != null) {
					log.showLogDebug("p.width = " + p.width);
					log.showLogDebug("p.height = " + p.height);
				}
				cameraPreview.setLayoutParams(p);
				frameLayout.setLayoutParams(p);
				// The new preview size becomes both the screen and the zoom resolution.
				screenSetup.setScreenResolution(new Point(p.width, p.height));
				screenSetup.setZoomResolution(new Point(p.width, p.height));
			}
		}
	}

	/**
	 * Orders sizes by width plus height, smallest first; e.g. 640x480 (1120) sorts before 1280x720
	 * (2000).
	 */
	class CameraSizeComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size o1, Camera.Size o2) {

			int sum1 = o1.width + o1.height;
			int sum2 = o2.width + o2.height;

			return sum1 - sum2;
		}
	}

	/**
	 * Candidates are sizes near the default ratio that appear in both the preview and the picture
	 * list. Returns the first candidate at least BASE_PICTURE_WIDTH by BASE_PICTURE_HEIGHT;
	 * failing that, the largest candidate below the base on both axes; or null when there is none.
	 */
	private Camera.Size getPreferedCameraSize() {
		Camera.Parameters parameters = getParameters();

		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

		CameraSizeComparator comparator = new CameraSizeComparator();
		Collections.sort(previewSizes, comparator);
		Collections.sort(pictureSizes, comparator);

		int precision = 20;
		int ans = 0;
		float previewAR = 0;

		List<Camera.Size> candidateSizes = new ArrayList<Camera.Size>();

		for (Camera.Size previewSize : previewSizes) {
			previewAR = (float) previewSize.height / (float) previewSize.width;

			// ans等於precision表示比例接近4:3
			ans = Math.round(precision * previewAR / CameraConst.DEFAULT_ASPECT_RATIO);

			// Matches when previewAR / DEFAULT_ASPECT_RATIO lies in [0.975, 1.025), since only
			// then does 20 times it round to 20.
			if (ans == precision) {
				// A preview size is kept only if the picture list has the same width and height;
				// candidates stay in ascending order.
				for (Camera.Size pictureSize : pictureSizes) {
					if (previewSize.width == pictureSize.width && previewSize.height == pictureSize.height) {

						// 依序加入preview size搭配picture size也支援
						candidateSizes.add(previewSize);
						break;
					}
				}
			}
		}

		if (candidateSizes.isEmpty()) {
			// 找不到Preview和Picture支援一致的Size，則以Picture為主設定Preview Size
			log.showLogDebug("There is no available support size.");

			// These picture sizes may not be supported as preview sizes; setParameters logs and
			// skips a rejected preview size.
			for (Camera.Size pictureSize : pictureSizes) {
				previewAR = (float) pictureSize.height / (float) pictureSize.width;
				ans = Math.round(precision * previewAR / CameraConst.DEFAULT_ASPECT_RATIO);

				if (ans == precision) {
					candidateSizes.add(pictureSize);
				}
			}
		}

		Camera.Size fixedSize = null; // 最終取得的Size
		for (Camera.Size size : candidateSizes) { // 從最小的Size開始找
			// Smaller on both axes: remember it and keep looking for a larger one. Sizes past the
			// base on one axis only are skipped.
			if (size.height < CameraConst.BASE_PICTURE_HEIGHT && size.width < CameraConst.BASE_PICTURE_WIDTH) {
				fixedSize = size;
			} else if (size.height >= CameraConst.BASE_PICTURE_HEIGHT && size.width >= CameraConst.BASE_PICTURE_WIDTH) {
				// 取第一個不小於640*480的Size
				fixedSize = size;
				break;
			}
		}

		return fixedSize;
	}

	/**
	 * Assumes an open camera; its caller checks camera first.
	 */
	private Camera.Parameters getParameters() {
		return camera.getParameters();
	}

	/**
	 * Applies flash mode, preview size, picture size and, before Froyo, orientation in separate
	 * setParameters calls. After a rejected call the parameters are read back from the camera, so
	 * the next step builds on what the camera accepted.
	 */
	@SuppressWarnings("deprecation")
	private void setParameters(Camera.Parameters parameters) {
		if (camera != null) {
			Camera.Parameters currentParams = camera.getParameters();
			currentParams.setFlashMode(parameters.getFlashMode());
			try {
				camera.setParameters(currentParams);
			} catch (RuntimeException e) {
				this.log.showLogError("Unsupported parameter \"FlashMode\"" + "is set.");
				currentParams = camera.getParameters();
			}

			Camera.Size previewSize = parameters.getPreviewSize();
			currentParams.setPreviewSize(previewSize.width, previewSize.height);
			try {
				camera.setParameters(currentParams);
			} catch (RuntimeException e) {
				this.log.showLogError("Unsupported parameter \"PreviewSize\"" + "is set.");
				currentParams = camera.getParameters();
			}
			Camera.Size pictureSize = parameters.getPictureSize();
			currentParams.setPictureSize(pictureSize.width, pictureSize.height);
			try {
				camera.setParameters(currentParams);
			} catch (RuntimeException e) {
				this.log.showLogError("Unsupported parameter \"PictureSize\"" + "is set.");
				currentParams = camera.getParameters();
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO && parameters.get("orientation") != null) {
				currentParams.set("orientation", parameters.get("orientation"));
				try {
					camera.setParameters(currentParams);
				} catch (RuntimeException e) {
					this.log.showLogError("Unsupported parameter \"Orientation\"" + "is set.");
					currentParams = camera.getParameters();
				}
			}
		}
	}
}
