/*
 * Tests the camera screen with the ImageCamera shadow, which takes its pictures from the file
 * named by the ImageCamera.IMAGE system property. Each test starts with storage mounted, an
 * orientation sensor added and a 60x80 scene written whose red top-left quarter shows how a saved
 * picture was turned. open builds the activity and then calls the surface callbacks by hand,
 * optionally rewriting the camera's parameters between them; tests then click views, idle the main
 * looper and read the camera, the started intents, the broadcasts, the toasts and the saved files.
 */
package jp.co.velmetia.pixtylin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cameradevice.ImageCamera;
import jp.co.velmetia.picutecommon.control.facade.CameraFacade;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.view.CameraManager;
import jp.co.velmetia.picutecommon.view.OrientationManager;
import jp.co.velmetia.picutecommon.view.PicFrameImageView;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.CameraActivity;
import jp.co.velmetia.pixtylin.control.activity.PictureEditorActivity;

/** The camera screen: frames, flash, shutter and leaving, on the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageCamera.class)
public class CameraActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;
	/**
	 * Kept so hold can send its readings as coming from the same sensor the device lists.
	 */
	private Sensor orientationSensor;

	@Before
	public void device() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device has an orientation sensor (OrientationManager caches whether it has one).
		orientationSensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientationSensor);
		// Reset to null so that the next check looks for a sensor again and finds the one just
		// added rather than a value kept from an earlier test.
		ReflectionHelpers.setStaticField(OrientationManager.class, "isSupported", null);
		// The scene in front of the lens, held upright: red top-left quarter, the rest blue.
		Bitmap scene = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// The rectangle 0..30 by 0..40 of a 60x80 bitmap is exactly its top-left quarter.
		new Canvas(scene).drawRect(0, 0, 30, 40, red);
		File file = new File(app.getCacheDir(), "scene.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			scene.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty(ImageCamera.IMAGE, file.getPath());
	}

	@After
	public void noImage() {
		// Cleared after each test so the picture file does not carry over to later tests in the
		// same JVM.
		System.clearProperty(ImageCamera.IMAGE);
	}

	/** Opens the screen and makes its preview surface, as the window does once it is shown. */
	private void open() {
		open(null);
	}

	/**
	 * flashModes: the flash modes the device's camera lists ("" none, null as it is); more: further
	 * camera settings, as name and value pairs.
	 */
	private void open(String flashModes, String... more) {
		// setup runs the activity up to resumed, but the preview surface callbacks are not driven
		// by it, so surface() calls them.
		controller = Robolectric.buildActivity(CameraActivity.class).setup();
		activity = controller.get();
		surface(flashModes, more);
	}

	private void surface(String flashModes, String... more) {
		SurfaceView preview = activity.findViewById(R.id.cameraPreview);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		activity.surfaceCreated(holder);
		// The camera exists once surfaceCreated has run, so its parameters are changed here,
		// before surfaceChanged reads them.
		if (flashModes != null || more.length > 0) {
			Camera.Parameters settings = camera().getParameters();
			if (flashModes != null) {
				// Dropping the current flash mode and replacing the list makes the camera report
				// exactly the given modes; an empty string gives a camera with none.
				settings.remove("flash-mode");
				settings.set("flash-mode-values", flashModes);
			}
			// more is read as name and value pairs, so it must have an even length.
			for (int i = 0; i < more.length; i += 2) {
				settings.set(more[i], more[i + 1]);
			}
			camera().setParameters(settings);
		}
		activity.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	private Camera camera() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "camManager"), "camera");
	}

	private void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a drawable shows the given drawable resource (the skin's selector shows its normal state). */
	private boolean shows(Drawable drawable, int res) {
		// getCurrent picks the drawable a selector shows in its present state, which is then
		// compared pixel by pixel with the decoded resource.
		Bitmap shown = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
		return shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), res));
	}

	private static Bitmap decode(String path) {
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Accepts a difference of up to 59 in each of red, green and blue.
	 */
	private static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) < 60 && Math.abs(Color.green(pixel) - Color.green(color)) < 60
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
	}

	@Test
	public void framesFromTheDatabaseFillTheGalleryAndShowOverThePreview() {
		open();
		ListView styles = view(R.id.frame_sub_type);
		Gallery gallery = view(R.id.galleryFrame);
		SlidingDrawer drawer = view(R.id.slidingdrawer);
		// The drawer lists the frame styles, None first; the gallery starts on the style after None
		// (Cool, five frames, the third selected).
		for (int i = 0; i < 4; i++) {
			// The drawer's first four styles have ids 10, 11, 12 and 13 in that order.
			assertEquals(String.valueOf(10 + i), ((IconDto) styles.getAdapter().getItem(i)).getId());
		}
		assertEquals(5, gallery.getAdapter().getCount());
		// Position 2 of the five frames is the middle one.
		assertEquals(2, gallery.getSelectedItemPosition());

		click(R.id.imgViewFrame);
		assertTrue(drawer.isOpened());
		assertEquals(View.VISIBLE, view(R.id.frameShow).getVisibility());
		assertTrue(shows(((ImageView) view(R.id.frameHandleImg)).getDrawable(), R.drawable.frame_menu_close));
		assertTrue(shows(((ImageView) view(R.id.imgViewFrame)).getDrawable(), R.drawable.camera_frame_comp));

		// Choosing the style "12" (Natural, two frames) fills the gallery with its frames.
		styles.getChildAt(2).performClick();
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());

		// Picking frame 0 puts exactly one PicFrameImageView over the preview, as wide as the
		// preview.
		gallery.performItemClick(null, 0, 0);
		RelativeLayout overlay = view(R.id.relativeLayout);
		assertEquals(1, overlay.getChildCount());
		PicFrameImageView frame = (PicFrameImageView) overlay.getChildAt(0);
		assertEquals("frame_natural_d001", frame.getResourceDto().getId());
		assertEquals(view(R.id.cameraPreview).getLayoutParams().width, frame.getLayoutParams().width);

		click(R.id.imgViewFrame);
		assertFalse(drawer.isOpened());
		assertEquals(View.GONE, view(R.id.frameShow).getVisibility());
		assertTrue(shows(((ImageView) view(R.id.imgViewFrame)).getDrawable(), R.drawable.camera_frame));
	}

	@Test
	public void withOnlyTheNoneStyleTheScreenOpensWithAnEmptyGallery() {
		SQLiteDatabase db = new CameraFacade(app).getDatabaseConnection();
		try {
			// Deletes every frame style (typeId 01) except 10 before the screen opens; the gallery
			// then gets no adapter at all, not an empty one.
			db.delete("code_resource", "typeId = ? and styleId <> ?", new String[] {"01", "10"});
		} finally {
			db.close();
		}
		open();
		assertEquals(1, ((ListView) view(R.id.frame_sub_type)).getAdapter().getCount());
		assertNull(((Gallery) view(R.id.galleryFrame)).getAdapter());
	}

	@Test
	public void choosingNoneTakesTheFrameOffThePreview() {
		open();
		click(R.id.imgViewFrame);
		((Gallery) view(R.id.galleryFrame)).performItemClick(null, 0, 0);
		View none = ((ListView) view(R.id.frame_sub_type)).getChildAt(0);
		// The None row is pressed with a touch down and up pair; after it the overlay holds no
		// frame.
		none.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		none.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(0, ((RelativeLayout) view(R.id.relativeLayout)).getChildCount());
	}

	@Test
	public void flashButtonCyclesTheFlashModeAndItsIcon() {
		// The camera lists auto, on and off; three presses give on, off and then auto, each with
		// its own icon.
		open("auto,on,off");
		ImageView button = view(R.id.imgViewFlash);
		assertEquals(View.VISIBLE, button.getVisibility());
		String[] modes = {"on", "off", "auto"};
		int[] icons = {R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_auto};
		for (int i = 0; i < modes.length; i++) {
			click(R.id.imgViewFlash);
			assertEquals(modes[i], camera().getParameters().getFlashMode());
			assertTrue(modes[i], shows(button.getDrawable(), icons[i]));
		}
	}

	@Test
	public void flashButtonHidesWhenTheCameraHasNoFlash() {
		// An empty list of flash modes hides the flash button.
		open("");
		assertEquals(View.GONE, view(R.id.imgViewFlash).getVisibility());
	}

	private void hold(float pitch, float roll) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Values are azimuth, pitch and roll, so only pitch and roll vary here.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientationSensor).setValues(new float[] {0, pitch, roll}).build());
	}

	@Test
	public void shutterSavesTheTurnedPictureAndOpensTheEditorWithTheFrame() {
		open();
		click(R.id.imgViewFrame);
		((Gallery) view(R.id.galleryFrame)).performItemClick(null, 0, 0);
		// Held top up, right side up, upside down, left side up: the picture turns 0, -90, 180, 90
		// degrees, so the scene's red corner lands top-left, bottom-left, bottom-right, top-right.
		float[][] holds = {{-90, 0}, {0, 90}, {90, 0}, {0, -90}};
		// Each pair gives the x and y fractions where the red quarter's centre must land; for a
		// 480x640 picture at i = 0 that is pixel (120, 160), and the mirrored point (360, 480)
		// must be blue.
		float[][] red = {{.25f, .25f}, {.25f, .75f}, {.75f, .75f}, {.75f, .25f}};
		Intent editor = null;
		for (int i = 0; i < holds.length; i++) {
			hold(holds[i][0], holds[i][1]);
			click(R.id.imgViewTrigger);
			editor = shadowOf(activity).getNextStartedActivity();
			assertEquals(PictureEditorActivity.class.getName(), editor.getComponent().getClassName());
			assertEquals("frame_cool_d001", editor.getStringExtra("frame_id"));
			Uri image = Uri.parse(editor.getStringExtra("img"));
			assertTrue(image.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/"));
			// Each shot sends one scan broadcast for the saved file, so the broadcast at index i
			// belongs to shot i.
			Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(i);
			assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
			assertEquals(image, scan.getData());

			Bitmap saved = decode(image.getPath());
			int w = saved.getWidth(), h = saved.getHeight();
			// 640x480 picture, turned upright: 480x640, or 640x480 when held sideways.
			assertEquals(i % 2 == 0 ? 480 : 640, w);
			assertEquals(i % 2 == 0 ? 640 : 480, h);
			assertTrue("red corner " + i, near(saved.getPixel((int) (red[i][0] * w), (int) (red[i][1] * h)), Color.RED));
			assertTrue("blue corner " + i,
					near(saved.getPixel((int) ((1 - red[i][0]) * w), (int) ((1 - red[i][1]) * h)), Color.BLUE));
		}

		// The editor shows the photo with the frame, and can undo the frame.
		PictureEditorActivity edit = Robolectric.buildActivity(PictureEditorActivity.class, editor).setup()
				.windowFocusChanged(true).get();
		RelativeLayout frames = edit.findViewById(R.id.overlay_frame);
		assertEquals("frame_cool_d001", ((PicFrameImageView) frames.getChildAt(0)).getResourceDto().getId());
		View undo = edit.findViewById(R.id.btnUndo);
		undo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		undo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(0, frames.getChildCount());
	}

	@Test
	public void aPictureThatCannotBeSavedOpensNoEditorAndTheShutterWorksAgain() {
		open();
		// Storage is removed only after the screen has opened, so it is the save of the picture
		// that fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A second press while the first picture is on its way takes nothing more.
		view(R.id.imgViewTrigger).performClick();
		click(R.id.imgViewTrigger);
		assertEquals(activity.getString(R.string.msg_save_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage back, the same shutter opens the editor, so the failure left it usable.
		click(R.id.imgViewTrigger);
		assertEquals(PictureEditorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPictureTheCameraFailsToTakeLeavesTheShutterWorking() {
		open();
		// clearProperty returns the previous value, kept so the same file can be restored for the
		// second press.
		String image = System.clearProperty(ImageCamera.IMAGE);
		click(R.id.imgViewTrigger);
		assertEquals(activity.getString(R.string.msg_camera_cannot_use), ShadowToast.getTextOfLatestToast());
		// After the failed shot the camera manager reports ready again.
		assertTrue(((CameraManager) ReflectionHelpers.getField(activity, "camManager")).isCameraReady());

		System.setProperty(ImageCamera.IMAGE, image);
		click(R.id.imgViewTrigger);
		assertEquals(PictureEditorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCameraWithNoSizeNear4To3TakesPicturesAtItsOwnSize() {
		// A camera that lists only 16:9 sizes.
		open(null, "preview-size-values", "1280x720", "preview-size", "1280x720", "picture-size-values", "1280x720",
				"picture-size", "1280x720");
		click(R.id.imgViewTrigger);
		Intent editor = shadowOf(activity).getNextStartedActivity();
		Bitmap saved = decode(Uri.parse(editor.getStringExtra("img")).getPath());
		assertEquals(720, saved.getWidth());
		assertEquals(1280, saved.getHeight());
	}

	private void back() {
		// Sends only the key down event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void leavingCancelBackTwiceAndPauseResume() {
		open();
		Camera first = camera();
		// Pausing releases the camera; after resume the surface callbacks run again and a new
		// Camera object is previewing.
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		controller.resume();
		surface(null);
		assertNotSame(first, camera());
		assertTrue(shadowOf(camera()).isPreviewing());

		back();
		assertFalse(activity.isFinishing());
		// The second back press within the time limit finishes the screen; the first one only arms
		// it.
		back();
		assertTrue(activity.isFinishing());

		// A fresh activity, since the previous one is finishing; the cancel button finishes it on
		// a single press.
		open();
		click(R.id.imgViewCancel);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backPressesMoreThan3sApartAreSwallowed() throws InterruptedException {
		open();
		back();
		// The app reads the wall clock (System.currentTimeMillis), so the wait is real.
		Thread.sleep(3100);
		// After 3.1 s the first press no longer counts, so this press arms again and only the next
		// one finishes the screen.
		back();
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}
}
