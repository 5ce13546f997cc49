package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.velmetia.picutecommon.view.PicFrameImageView;
import jp.co.velmetia.picutecommon.view.PicStampImageView;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.PicturePreviewActivity;

/**
 * Job 9 from the editor: Complete composes photo, effect, frame and stamp into the preview (drawn
 * on a Canvas: needs Robolectric's native graphics, see the pom), and Back restores the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewComposeTest extends EditorBaseTest {

	@Test
	public void completeComposesThePreviewAndBackRestoresThePhoto() throws Exception {
		openEditor();
		click(R.id.btnEffect);
		EffectGalleryTest.tap(this, view(R.id.gallery_effect), 10); // Mono
		click(R.id.btnOk);
		click(R.id.btnDone);
		int mono = editor.getIvPhoto().getBitmap().getPixel(200, 150);
		click(R.id.btnFrame);
		pick(R.id.frame_grid);
		click(R.id.btnStamp);
		pick(R.id.stamp_grid);
		PicStampImageView stamp = (PicStampImageView) ((RelativeLayout) view(R.id.overlay_addons)).getChildAt(0);
		Bitmap stampBmp = stamp.getHighResBitmap();
		PicFrameImageView frame = (PicFrameImageView) ((RelativeLayout) view(R.id.overlay_frame)).getChildAt(0);
		Bitmap frameBmp = frame.getHighResBitmap();

		stroke(view(R.id.btnComplete), 1, 1);
		Wait.until("the preview to open", () -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(PicturePreviewActivity.class.getName(), open.getComponent().getClassName());
		String file = open.getStringExtra("preview_full_file_name");
		Bitmap out = BitmapFactory.decodeFile(file);

		// the photo's size; Mono grey between frame and stamp; the frame's border at the edge;
		// the stamp (drawn over all) at the centre where the photo was placed
		assertEquals(400, out.getWidth());
		assertEquals(300, out.getHeight());
		assertEquals(mono, out.getPixel(100, 150));
		assertEquals(frameBmp.getPixel(4, frameBmp.getHeight() / 2) | 0xff000000, out.getPixel(2, 150));
		assertEquals(stampBmp.getPixel(stampBmp.getWidth() / 2, stampBmp.getHeight() / 2) | 0xff000000,
				out.getPixel(200, 150));
		assertNotEquals(mono, out.getPixel(200, 150));

		// the preview shows that image
		PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, open).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.picPreview)).getDrawable()).getBitmap();
		assertEquals(out.getPixel(200, 150), shown.getPixel(200, 150));

		// Back: the editor gets RESULT_CANCELED and shows the photo (with its effect) again
		preview.findViewById(R.id.previewBack).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
		shadowOf(editor).receiveResult(open, Activity.RESULT_CANCELED, null);
		settle();
		assertFalse(editor.isFinishing());
		Bitmap photo = editor.getIvPhoto().getBitmap();
		assertFalse(photo.isRecycled());
		assertEquals(mono, photo.getPixel(200, 150));
	}

	@Test
	public void completeWithThePhotoRecycledRebuildsItAndOpensThePreview() throws Exception {
		openEditor();
		stroke(view(R.id.btnComplete), 1, 1);
		Wait.until("the preview to open", () -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		shadowOf(editor).getNextStartedActivityForResult();
		// the photo is recycled once the preview opens; Complete again builds it anew from the image
		assertTrue(editor.getIvPhoto().getBitmap().isRecycled());
		stroke(view(R.id.btnComplete), 1, 1);
		Wait.until("the preview to open again", () -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		assertEquals(400, BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivityForResult().intent
				.getStringExtra("preview_full_file_name")).getWidth());
	}

	private void pick(int grid) {
		cell((GridView) view(grid), 0).findViewById(R.id.image).performClick();
		settle();
	}
}
