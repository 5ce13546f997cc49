package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velmetia.picutecommon.view.EffectGallery;
import jp.co.velmetia.pixtylin.R;

/**
 * Job 7: the effect gallery, a tap that changes the photo, the sliders, Reset and Done. The icons
 * are drawn from the photo on a Canvas: needs Robolectric's native graphics (see the pom).
 */
@RunWith(RobolectricTestRunner.class)
public class EffectGalleryTest extends EditorBaseTest {

	@Test
	public void effectsShowChangeThePhotoAndDoneGoesIntoHistory() throws Exception {
		openEditor();
		int plain = photo(200, 150);
		click(R.id.btnEffect);
		assertEquals(View.VISIBLE, view(R.id.effect_select).getVisibility());
		assertEquals(View.GONE, view(R.id.menubar_middle).getVisibility());

		// eleven effects, named, each icon the photo with that effect
		EffectGallery gallery = view(R.id.gallery_effect);
		List<String> names = new ArrayList<>();
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			View cell = gallery.getAdapter().getView(i, null, gallery);
			names.add(((TextView) cell.findViewById(R.id.effect_name)).getText().toString());
			Bitmap icon = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.image)).getDrawable()).getBitmap();
			assertEquals(60, icon.getWidth());
			icons.add(icon.getPixel(30, 40));
		}
		assertEquals(Arrays.asList("Original", "Toy", "Old Pola", "Nostalgic", "Vivid", "Sunset", "Sunshine",
				"Sepia", "Cool", "Warm", "Mono"), names);
		assertEquals(plain, (int) icons.get(0));
		for (int i = 1; i < icons.size(); i++) assertNotEquals(names.get(i), plain, (int) icons.get(i));

		// Toy: stronger colour and dark corners (the native vignette)
		tap(gallery, 1);
		int centre = photo(200, 150), corner = photo(2, 2);
		assertTrue(Color.green(centre) > Color.green(plain) && Color.red(centre) < Color.red(plain));
		assertTrue(Color.green(corner) < Color.green(centre) / 2);
		assertFalse("a tap alone is not history", view(R.id.btnUndo).isEnabled());

		// Mono, from the original photo (effects do not stack): grey
		tap(gallery, 10);
		int mono = photo(200, 150);
		assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));
		assertEquals(mono, photo(2, 2));

		// OK opens the sliders at Mono's brightness 1.0 and contrast 1.15; a drag filters the
		// photo; Reset puts both to 1.0
		click(R.id.btnOk);
		assertEquals(View.VISIBLE, view(R.id.ok_reset_relative).getVisibility());
		SeekBar bright = view(R.id.brightBar), contrast = view(R.id.contrastBar);
		assertEquals(50, bright.getProgress());
		assertEquals(57, contrast.getProgress());
		bright.setProgress(80);
		shadowOf(bright).getOnSeekBarChangeListener().onProgressChanged(bright, 80, true);
		assertNotNull(editor.getIvPhoto().getColorFilter());
		click(R.id.btnReset);
		assertEquals(50, bright.getProgress());
		assertEquals(50, contrast.getProgress());
		assertNull(editor.getIvPhoto().getColorFilter());
		assertEquals(mono, photo(200, 150));

		// Done closes the panel and records the effect: undo gives the plain photo, redo Mono
		click(R.id.btnDone);
		assertEquals(View.GONE, view(R.id.ok_reset_relative).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.menubar_middle).getVisibility());
		assertTrue(view(R.id.btnUndo).isEnabled());
		history(R.id.btnUndo);
		assertEquals(plain, photo(200, 150));
		history(R.id.btnRedo);
		assertEquals(mono, photo(200, 150));
	}

	/** Saving with a slider filter on gives the filtered photo and leaves the shown photo as it was. */
	@Test
	public void savedPhotoCarriesTheFilterOnceAndTheShownPhotoStays() throws Exception {
		openToyBrightened();
		int shown = photo(200, 150);
		int saved = editor.getIvPhoto().getSaveBitmap().getPixel(200, 150);
		assertTrue(Color.green(saved) > Color.green(shown));
		assertEquals(shown, photo(200, 150));
		assertEquals(saved, editor.getIvPhoto().getSaveBitmap().getPixel(200, 150));
	}

	/** Setting no effect takes the slider filter off the photo. */
	@Test
	public void noEffectClearsTheFilter() throws Exception {
		openToyBrightened();
		editor.getIvPhoto().setMyColorFilter(null);
		assertNull(editor.getIvPhoto().getColorFilter());
	}

	/** Toy tapped, its sliders opened and the brightness dragged up: the photo shows a filter. */
	private void openToyBrightened() throws Exception {
		openEditor();
		click(R.id.btnEffect);
		tap(view(R.id.gallery_effect), 1);
		click(R.id.btnOk);
		SeekBar bright = view(R.id.brightBar);
		bright.setProgress(80);
		shadowOf(bright).getOnSeekBarChangeListener().onProgressChanged(bright, 80, true);
		assertNotNull(editor.getIvPhoto().getColorFilter());
	}

	private int photo(int x, int y) {
		return editor.getIvPhoto().getBitmap().getPixel(x, y);
	}

	private void tap(EffectGallery gallery, int position) {
		tap(this, gallery, position);
	}

	/** A finger tap on the gallery's cell for a position (scrolled to it first). */
	static void tap(EditorBaseTest test, EffectGallery gallery, int position) {
		gallery.setSelection(position);
		View cell = test.cell(gallery, position);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		gallery.dispatchTouchEvent(down);
		gallery.dispatchTouchEvent(up);
		test.settle();
	}

	private void history(int button) {
		stroke(view(button), 1, 1);
		settle();
	}
}
