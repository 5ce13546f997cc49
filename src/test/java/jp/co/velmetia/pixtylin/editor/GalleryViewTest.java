/*
 * Checks the gallery viewer on an image reached through a content URI. The nested provider serves
 * a 40x20 PNG and reports an orientation column. The activity must show the image turned, share
 * the picked URI unchanged and hand the editor a file URI to a turned copy. The provider's static
 * fields are set by the test before it is registered, so each query and openFile call reads that
 * shared state.
 */
package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.GalleryViewActivity;
import jp.co.velmetia.pixtylin.control.activity.PictureEditorActivity;

/** Job 1: a picked gallery image opens rotated, is shared as picked and edited as the saved copy. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

	/** A gallery as the picker's content URI reaches it: the image file and its orientation column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Opened read-only on every openFile call, whatever URI is asked for.
		 */
		static File file;
		/**
		 * Returned as the one row of every query, which ignores the URI, projection, selection and
		 * sort order.
		 */
		static int orientation;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"orientation"});
			c.addRow(new Object[] {orientation});
			return c;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * The write operations do nothing; the test only reads through the provider.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void pickedImageOpensRotatedSharesOriginalAndEditsSavedCopy() throws Exception {
		// 40x20, and the gallery says it is turned by 90 degrees: shown and saved as 20x40
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Gallery.file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		try (FileOutputStream os = new FileOutputStream(Gallery.file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Gallery.orientation = 90;
		// Registers the provider under the media.test authority, which the picked URI below names.
		Robolectric.setupContentProvider(Gallery.class, "media.test");
		Uri picked = Uri.parse("content://media.test/images/1");

		GalleryViewActivity activity = Robolectric.buildActivity(GalleryViewActivity.class,
				new Intent().putExtra("img", picked.toString())).setup().get();

		// With orientation 90, the 40x20 image must appear 20 wide and 40 high.
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.galleryPreview))
				.getDrawable()).getBitmap();
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());

		activity.findViewById(R.id.galleryShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Share sends the picked content URI itself, together with the fixed share text and
		// subject.
		assertEquals(picked, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(Constants.SHARECONTEXT, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(activity.getString(R.string.share_text_title), send.getStringExtra(Intent.EXTRA_SUBJECT));

		activity.findViewById(R.id.toEditPicture).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureEditorActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries a file URI as a string extra. Decoding that file at 20x40 shows
		// the copy was saved already turned.
		Uri copy = Uri.parse(edit.getStringExtra("img"));
		assertEquals("file", copy.getScheme());
		Bitmap saved = BitmapFactory.decodeFile(copy.getPath());
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
	}
}
