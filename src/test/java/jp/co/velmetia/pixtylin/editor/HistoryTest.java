/*
 * Builds up four edits in order: a stamp, a frame, a roller stroke and the second gallery effect
 * confirmed with OK and Done. It then walks undo down to none and redo back up to four, checking
 * after each step through assertState which edits show. Next it checks that a new edit after an
 * undo disables redo. Last, it checks that a confirmed all-clear empties both overlays, restores
 * the photo's centre pixel and disables all three history buttons.
 */
package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.velmetia.picutecommon.view.FlingCanvasView;
import jp.co.velmetia.picutecommon.view.PicStampImageView;
import jp.co.velmetia.pixtylin.R;

/** Job 8: undo, redo and all clear over a stamp, a frame, a roller stroke and an effect. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends EditorBaseTest {

	/**
	 * Held from when they were added, because assertState judges them by visibility and paint
	 * count, not by presence in the overlay.
	 */
	private PicStampImageView stamp;
	private FlingCanvasView roller;
	/**
	 * Centre pixel of the photo before any edit; a different value means the effect is on.
	 */
	private int plain;

	@Test
	public void undoRedoAndAllClearOverAMixOfEdits() throws Exception {
		openEditor();
		plain = photo();

		click(R.id.btnStamp);
		pick(R.id.stamp_grid);
		stamp = (PicStampImageView) addons().getChildAt(0);

		click(R.id.btnFrame);
		pick(R.id.frame_grid);

		click(R.id.btnStamp);
		click(R.id.btnStampKoro);
		pick(R.id.stamp_grid);
		// The roller view is the second child of the addons overlay, after the first stamp.
		roller = (FlingCanvasView) addons().getChildAt(1);
		stroke(roller, 20, 40, 200, 40);

		click(R.id.btnEffect);
		EffectGalleryTest.tap(this, view(R.id.gallery_effect), 1);
		click(R.id.btnOk);
		click(R.id.btnDone);
		assertState(4);

		// Each undo takes off the latest remaining edit, so four edits go to 3, 2, 1 and then 0.
		for (int n = 3; n >= 0; n--) {
			history(R.id.btnUndo);
			assertState(n);
		}
		assertFalse(view(R.id.btnUndo).isEnabled());
		for (int n = 1; n <= 4; n++) {
			history(R.id.btnRedo);
			assertState(n);
		}
		assertFalse(view(R.id.btnRedo).isEnabled());

		// a new edit after an undo drops what could have been redone
		history(R.id.btnUndo);
		click(R.id.btnFrame);
		pick(R.id.frame_grid);
		assertFalse(view(R.id.btnRedo).isEnabled());

		// all clear asks first, then takes everything off
		history(R.id.btnCancelAll);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, addons().getChildCount());
		assertEquals(0, ((RelativeLayout) view(R.id.overlay_frame)).getChildCount());
		assertEquals(plain, photo());
		assertFalse(view(R.id.btnUndo).isEnabled());
		assertFalse(view(R.id.btnRedo).isEnabled());
		assertFalse(view(R.id.btnCancelAll).isEnabled());
	}

	/** The first n edits (stamp, frame, stroke, effect) are on the photo, the rest are not. */
	private void assertState(int n) {
		assertEquals("stamp", n >= 1, stamp.getVisibility() == View.VISIBLE);
		// The frame is judged by the frame overlay's child count, so undo must remove the frame
		// view, not merely hide it.
		assertEquals("frame", n >= 2 ? 1 : 0, ((RelativeLayout) view(R.id.overlay_frame)).getChildCount());
		assertEquals("stroke", n >= 3, roller.getVisibility() == View.VISIBLE && roller.getPaintCount() == 1);
		assertEquals("effect", n >= 4, photo() != plain);
		assertTrue(n == 0 || view(R.id.btnUndo).isEnabled());
	}

	private void pick(int grid) {
		cell((GridView) view(grid), 0).findViewById(R.id.image).performClick();
		settle();
	}

	private RelativeLayout addons() {
		return view(R.id.overlay_addons);
	}

	private int photo() {
		return editor.getIvPhoto().getBitmap().getPixel(200, 150);
	}

	/**
	 * History buttons are pressed with a touch stroke at (1,1) rather than a click.
	 */
	private void history(int button) {
		stroke(view(button), 1, 1);
		settle();
	}
}
