package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.view.FlingCanvasView;
import jp.co.velmetia.pixtylin.R;

/** Job 3: a roller paints its picture along each stroke; undo takes the strokes back one by one. */
@RunWith(RobolectricTestRunner.class)
public class EditorRollerTest extends EditorBaseTest {

	@Test
	public void rollerPaintsAlongStrokesAndUndoRemovesOneStrokeAtATime() throws Exception {
		openEditor();
		FlingCanvasView canvas = chooseRoller();
		assertEquals(view(R.id.overlay_photo).getWidth(), canvas.getWidth());
		stroke(canvas, 20, 40, 120, 50, 220, 60);
		stroke(canvas, 20, 160, 220, 180);
		settle();
		assertTrue(view(R.id.btnUndo).isEnabled());

		// each stroke is a row of roller pictures from its start along to its end
		Bitmap picture = roller.getLowImageBmp();
		assertEquals(2, canvas.getPaintCount());
		for (int x = 20; x <= 220; x += 25) {
			assertTrue("first stroke at " + x, covered(canvas.getPaintList().get(0).getDestList(), x, 40 + (x - 20) / 10, picture));
			assertTrue("second stroke at " + x, covered(canvas.getPaintList().get(1).getDestList(), x, 160 + (x - 20) / 10, picture));
		}

		undo();
		assertEquals(1, canvas.getPaintCount());
		assertTrue(view(R.id.btnRedo).isEnabled());
		undo();
		assertEquals(0, canvas.getPaintCount());
		assertEquals(View.GONE, canvas.getVisibility());
		assertFalse(view(R.id.btnUndo).isEnabled());
	}

	@Test
	public void straightStrokesPaintAlongTheirLine() throws Exception {
		openEditor();
		FlingCanvasView canvas = chooseRoller();
		Bitmap picture = roller.getLowImageBmp();
		stroke(canvas, 20, 40, 220, 40);
		stroke(canvas, 60, 30, 60, 230);
		for (int i = 0; i <= 200; i += 25) {
			assertTrue("across at " + i, covered(canvas.getPaintList().get(0).getDestList(), 20 + i, 40, picture));
			assertTrue("down at " + i, covered(canvas.getPaintList().get(1).getDestList(), 60, 30 + i, picture));
		}
	}

	/** The roller chosen by {@link #chooseRoller()}. */
	private ResourceDto roller;

	/** Stamp menu, Roller type, first roller of the grid: the canvas it paints on over the photo. */
	private FlingCanvasView chooseRoller() {
		click(R.id.btnStamp);
		click(R.id.btnStampKoro);
		GridView grid = view(R.id.stamp_grid);
		roller = (ResourceDto) grid.getAdapter().getItem(0);
		assertTrue(roller.getId(), roller.getId().startsWith("roller_"));
		cell(grid, 0).findViewById(R.id.image).performClick();
		settle();
		assertEquals(View.GONE, view(R.id.menubar_stamp).getVisibility());
		RelativeLayout stamps = view(R.id.overlay_addons);
		return (FlingCanvasView) stamps.getChildAt(stamps.getChildCount() - 1);
	}

	/** The point lies in one of the stroke's rects, each the roller picture's size. */
	private static boolean covered(List<Rect> rects, int x, int y, Bitmap picture) {
		for (Rect r : rects) {
			assertEquals(picture.getWidth(), r.width());
			assertEquals(picture.getHeight(), r.height());
			if (r.contains(x, y)) return true;
		}
		return false;
	}

	private void undo() {
		stroke(view(R.id.btnUndo), 1, 1);
		settle();
	}
}
