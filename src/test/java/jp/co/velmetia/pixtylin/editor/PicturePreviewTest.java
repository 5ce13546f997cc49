/*
 * Runs the preview activity on a 30x40 green PNG written to the cache under the name it expects,
 * and checks Save, Share, Back and the missing-file case. Save and Share do not finish within the
 * click, so the tests poll with Wait.until for a scan broadcast, a started activity or a toast.
 * open builds the activity through the shared controller and asserts the image was shown before
 * returning it. scanned reads the saved file's URI from the scan broadcast.
 */
package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.CameraTopActivity;
import jp.co.velmetia.pixtylin.control.activity.PicturePreviewActivity;

/** Job 9, the preview screen: Save, Share and Back. */
@RunWith(RobolectricTestRunner.class)
public class PicturePreviewTest {

	private Application app;
	private File preview;
	private byte[] previewBytes;

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted so the save folder can be used in every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		Bitmap bmp = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.GREEN);
		// PNG data under a .jpg name; previewBytes keeps the exact bytes so a saved copy can be
		// compared byte for byte.
		preview = new File(app.getCacheDir(), "previewImg.jpg");
		try (FileOutputStream os = new FileOutputStream(preview)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		previewBytes = Files.readAllBytes(preview.toPath());
	}

	/**
	 * Kept so the Back test can drive the activity through pause, stop and destroy.
	 */
	private ActivityController<PicturePreviewActivity> controller;

	private PicturePreviewActivity open() {
		controller = Robolectric.buildActivity(PicturePreviewActivity.class,
				new Intent().putExtra("preview_full_file_name", preview.getPath())).setup();
		PicturePreviewActivity activity = controller.get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.picPreview)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(Color.GREEN, shown.getPixel(5, 5));
		return activity;
	}

	/** The scan broadcast of a saved file, or null. */
	private Uri scanned() {
		// Only the first matching broadcast counts; the share test clears the list so that a later
		// null means no new save.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
				return i.getData();
			}
		}
		return null;
	}

	@Test
	public void saveWritesToExternalStorageScansToastsAndReturnsToTop() throws Exception {
		PicturePreviewActivity activity = open();
		activity.findViewById(R.id.previewSave).performClick();
		// Polls until the scan broadcast for the written file has been sent.
		Wait.until("the save to finish", () -> scanned() != null);

		File saved = new File(scanned().getPath());
		assertTrue(saved.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The saved file lies under external storage and matches the preview's bytes exactly.
		assertArrayEquals(previewBytes, Files.readAllBytes(saved.toPath()));
		assertEquals(app.getString(R.string.msg_save_completion), ShadowToast.getTextOfLatestToast());
		Intent top = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraTopActivity.class.getName(), top.getComponent().getClassName());
		// The return to the top screen must clear the activities above it.
		assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void shareSavesFirstThenSendsTheSavedFile() throws Exception {
		PicturePreviewActivity activity = open();
		activity.findViewById(R.id.previewShare).performClick();
		Wait.until("the share", () -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream is the URI the scan broadcast named, so Share sends the file that its
		// own save wrote.
		assertEquals(scanned(), stream);
		assertArrayEquals(previewBytes, Files.readAllBytes(new File(stream.getPath()).toPath()));
		assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));

		// a second Share sends the same file without saving again
		shadowOf(app).clearBroadcastIntents();
		activity.findViewById(R.id.previewShare).performClick();
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(stream, ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(null, scanned());
	}

	@Test
	public void aSaveOrShareThatFailsSaysSoAndStays() throws Exception {
		// a plain file stands where the save folder goes
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.SDCARD_DIR_ROOT);
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile());
		PicturePreviewActivity activity = open();
		for (int button : new int[] {R.id.previewSave, R.id.previewShare}) {
			// Reset for each button, so exactly one failure toast, no started activity and no scan
			// are expected per click.
			ShadowToast.reset();
			activity.findViewById(button).performClick();
			Wait.until("the save to fail", () -> ShadowToast.getLatestToast() != null);
			assertEquals(app.getString(R.string.msg_save_failure), ShadowToast.getTextOfLatestToast());
			assertEquals(1, ShadowToast.shownToastCount());
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertNull(scanned());
		}
	}

	@Test
	public void backCancelsAndTheTemporaryFileGoesOnDestroy() {
		PicturePreviewActivity activity = open();
		activity.findViewById(R.id.previewBack).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The temporary preview file must be gone only once the activity has been destroyed.
		controller.pause().stop().destroy();
		assertTrue(!preview.exists());
	}

	@Test
	public void withoutAFileTheScreenCloses() {
		// A path to a file that does not exist makes the activity finish at once with
		// RESULT_CANCELED.
		PicturePreviewActivity activity = Robolectric.buildActivity(PicturePreviewActivity.class,
				new Intent().putExtra("preview_full_file_name", new File(app.getCacheDir(), "none.jpg").getPath()))
				.setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
