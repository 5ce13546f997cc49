/*
 * Places a stamp from the database onto the photo, drives its controls with raw touch events, and
 * checks that each change lands in undo history. stampControl() opens the editor, adds the first
 * stamp and drags it so that the controller appears. frame() draws the controller once, which is
 * when a held zoom or rotate gesture is applied, so tests interleave touch events with frames.
 * undo() taps the undo button, and zoom and angle are read from the stamp's mState.
 */
package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.view.PicControllerImageView;
import jp.co.velmetia.picutecommon.view.PicDeleteControllerImageView;
import jp.co.velmetia.picutecommon.view.PicStampImageView;
import jp.co.velmetia.pixtylin.R;

/** Job 2: stamps from the database onto the photo; move, zoom and delete each go into history. */
@RunWith(RobolectricTestRunner.class)
public class EditorStampTest extends EditorBaseTest {

	@Test
	public void stampMenuAddsStampAndEveryChangeCanBeUndone() throws Exception {
		openEditor();
		click(R.id.btnStamp);
		assertEquals(View.VISIBLE, view(R.id.menubar_stamp).getVisibility());

		// Null items of the style adapter are skipped. The remaining ids must equal the typeId
		// '02' styles from code_resource, excluding '00', in styleId order.
		ListView styles = view(R.id.stamp_style);
		List<String> styleIds = new ArrayList<>();
		for (int i = 0; i < styles.getAdapter().getCount(); i++) {
			IconDto style = (IconDto) styles.getAdapter().getItem(i);
			if (style != null) styleIds.add(style.getId());
		}
		assertEquals(column("select styleId from code_resource where typeId='02' and styleId<>'00' order by styleId"),
				styleIds);
		GridView grid = view(R.id.stamp_grid);
		List<String> itemIds = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			itemIds.add(((ResourceDto) grid.getAdapter().getItem(i)).getId());
		}
		// The grid opens on the first style, so its items must be exactly that style's products in
		// productId order.
		assertEquals(column("select productId from resource_manage where typeId='02' and styleId=? order by productId",
				styleIds.get(0)), itemIds);

		// tapping the first item closes the menu and puts the stamp on the photo
		cell(grid, 0).findViewById(R.id.image).performClick();
		settle();
		assertEquals(View.GONE, view(R.id.menubar_stamp).getVisibility());
		RelativeLayout stamps = view(R.id.overlay_addons);
		assertEquals(1, stamps.getChildCount());
		PicStampImageView stamp = (PicStampImageView) stamps.getChildAt(0);
		assertEquals(itemIds.get(0), stamp.getResourceDto().getId());
		assertTrue(view(R.id.btnUndo).isEnabled());
		// This is kept to check the drag offset, and later that undo returns the stamp to this
		// point.
		PointF placed = stamp.getCenter();

		// drag it: the controls come to the stamp
		float cx = stamp.getWidth() / 2f, cy = stamp.getHeight() / 2f;
		// The drag starts at the stamp's own centre and should move it by (30, 20), within 1
		// pixel. For example, a centre of (200, 150) must end within 1 of (230, 170).
		stroke(stamp, cx, cy, cx + 30, cy + 20);
		settle();
		PointF moved = stamp.getCenter();
		assertEquals(placed.x + 30, moved.x, 1);
		assertEquals(placed.y + 20, moved.y, 1);
		PicControllerImageView control = null;
		PicDeleteControllerImageView delete = null;
		// Picks the zoom/rotate controller and the delete control out of the control overlay by
		// their class.
		for (View v : children(view(R.id.overlay_control))) {
			if (v instanceof PicControllerImageView) control = (PicControllerImageView) v;
			if (v instanceof PicDeleteControllerImageView) delete = (PicDeleteControllerImageView) v;
		}
		assertEquals(View.VISIBLE, control.getVisibility());
		assertEquals(View.VISIBLE, delete.getVisibility());

		// zoom in with the right side of the control; each drawn frame grows the stamp
		float zoom = stamp.mState.getZoom();
		// A down 40 px right of the controller's centre falls on the zoom side. The zoom only
		// changes when the control is drawn, so one frame sits between down and up.
		touch(control, MotionEvent.ACTION_DOWN, control.getWidth() / 2f + 40, control.getHeight() / 2f);
		control.draw(new Canvas(Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(control, MotionEvent.ACTION_UP, control.getWidth() / 2f + 40, control.getHeight() / 2f);
		float zoomed = stamp.mState.getZoom();
		assertTrue(zoomed > zoom);

		// the delete control takes the stamp off
		stroke(delete, 5, 5);
		// The same view object is hidden (GONE), and undo later makes it visible again.
		assertEquals(View.GONE, stamp.getVisibility());

		// Four history entries are undone newest first: delete, zoom, move, then the placement
		// itself. After that the stamp is no longer visible and undo is disabled.
		undo();
		assertEquals(View.VISIBLE, stamp.getVisibility());
		undo();
		assertEquals(zoom, stamp.mState.getZoom(), 0.0001);
		undo();
		assertEquals(placed.x, stamp.getCenter().x, 0.5);
		assertEquals(placed.y, stamp.getCenter().y, 0.5);
		undo();
		assertNotEquals(View.VISIBLE, stamp.getVisibility());
		assertFalse(view(R.id.btnUndo).isEnabled());
	}

	/** A drag from the zoom side into the rotate side stops zooming and turns; undo takes back each. */
	@Test
	public void dragFromZoomIntoRotateTurnsTheStamp() throws Exception {
		PicControllerImageView control = stampControl();
		PicStampImageView stamp = (PicStampImageView) ((RelativeLayout) view(R.id.overlay_addons)).getChildAt(0);
		float zoom = stamp.mState.getZoom(), cx = control.getWidth() / 2f, cy = control.getHeight() / 2f;
		// (cx + 40, cy) is the zoom side. Moving to (cx, cy + 40), below the centre, reaches the
		// rotate side, where the next frame turns the stamp and leaves the zoom at its value from
		// the first frame.
		touch(control, MotionEvent.ACTION_DOWN, cx + 40, cy);
		frame(control);
		float zoomed = stamp.mState.getZoom();
		touch(control, MotionEvent.ACTION_MOVE, cx, cy + 40);
		frame(control);
		touch(control, MotionEvent.ACTION_UP, cx, cy + 40);
		assertEquals(zoomed, stamp.mState.getZoom(), 0.0001);
		assertTrue(stamp.mState.getAngle() > 0);
		// Zoom and rotation are separate history entries: the first undo takes back only the turn,
		// the second the zoom.
		undo();
		assertEquals(0, stamp.mState.getAngle(), 0.0001);
		assertEquals(zoomed, stamp.mState.getZoom(), 0.0001);
		undo();
		assertEquals(zoom, stamp.mState.getZoom(), 0.0001);
	}

	/** A gesture that ends cancelled (a parent takes the touch) stops zooming and goes into history. */
	@Test
	public void cancelledZoomStopsAndCanBeUndone() throws Exception {
		PicControllerImageView control = stampControl();
		PicStampImageView stamp = (PicStampImageView) ((RelativeLayout) view(R.id.overlay_addons)).getChildAt(0);
		float zoom = stamp.mState.getZoom(), cx = control.getWidth() / 2f, cy = control.getHeight() / 2f;
		touch(control, MotionEvent.ACTION_DOWN, cx + 40, cy);
		frame(control);
		// Cancel ends the gesture as an up would. The frame drawn afterwards must not zoom
		// further, and the zoom so far is still recorded for undo.
		touch(control, MotionEvent.ACTION_CANCEL, cx + 40, cy);
		float zoomed = stamp.mState.getZoom();
		assertTrue(zoomed > zoom);
		frame(control);
		assertEquals(zoomed, stamp.mState.getZoom(), 0.0001);
		undo();
		assertEquals(zoom, stamp.mState.getZoom(), 0.0001);
	}

	/** The first stamp on the photo, dragged a little so that its control shows; returns the control. */
	private PicControllerImageView stampControl() throws Exception {
		openEditor();
		click(R.id.btnStamp);
		cell(view(R.id.stamp_grid), 0).findViewById(R.id.image).performClick();
		settle();
		PicStampImageView stamp = (PicStampImageView) ((RelativeLayout) view(R.id.overlay_addons)).getChildAt(0);
		float cx = stamp.getWidth() / 2f, cy = stamp.getHeight() / 2f;
		stroke(stamp, cx, cy, cx + 30, cy + 20);
		settle();
		for (View v : children(view(R.id.overlay_control))) {
			if (v instanceof PicControllerImageView) return (PicControllerImageView) v;
		}
		// Reached only when no controller is in the control overlay.
		return null;
	}

	/** One drawn frame of the control, which applies the held gesture once. */
	private static void frame(View control) {
		// The bitmap takes the control's laid-out size. Bitmap.createBitmap rejects a zero width
		// or height, so the control must have been laid out first.
		control.draw(new Canvas(Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void undo() {
		// A down and up at (1, 1) on the undo button, then settle so that the undo is applied
		// before the next assertion.
		stroke(view(R.id.btnUndo), 1, 1);
		settle();
	}
}
