/*
 * Checks the frame menu against the resource database. Each style's grid must list that style's
 * stored products, a tapped frame becomes the only view in the frame overlay, and position 0 of
 * the style list clears it. The test makes three switches, then walks undo and redo across all of
 * them.
 */
package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.view.PicFrameImageView;
import jp.co.velmetia.pixtylin.R;

/** Job 6: frames over the photo; "no frame" removes it; every switch undoes and redoes. */
@RunWith(RobolectricTestRunner.class)
public class EditorFrameTest extends EditorBaseTest {

	@Test
	public void framesSwitchClearAndUndoRedo() throws Exception {
		openEditor();
		// Frame styles are typeId '01'. List position i is expected to show styles.get(i), so
		// position 0 ("10") is the entry that clears the frame.
		List<String> styles = column("select styleId from code_resource where typeId='01' and styleId<>'00' order by styleId");
		assertEquals("10", styles.get(0));

		// the menu opens on the second style (the first is "no frame")
		click(R.id.btnFrame);
		assertEquals(View.VISIBLE, view(R.id.menubar_frame).getVisibility());
		ListView styleList = view(R.id.frame_style);
		assertEquals("10", ((IconDto) styleList.getAdapter().getItem(0)).getId());
		assertEquals(column("select productId from resource_manage where typeId='01' and styleId=? order by productId",
				styles.get(1)), ids(view(R.id.frame_grid)));
		String first = pick(0);

		// another style shows its frames
		click(R.id.btnFrame);
		// The position, id and view all refer to the same list row. cell() settles first, so the
		// row has been laid out before it is clicked.
		styleList.performItemClick(cell(styleList, 2), 2, 2);
		settle();
		assertEquals(column("select productId from resource_manage where typeId='01' and styleId=? order by productId",
				styles.get(2)), ids(view(R.id.frame_grid)));
		String second = pick(1);

		// "no frame"
		click(R.id.btnFrame);
		styleList.performItemClick(cell(styleList, 0), 0, 0);
		settle();
		assertEquals(View.GONE, view(R.id.menubar_frame).getVisibility());
		assertEquals(null, frame());

		// Three switches (none to first, first to second, second to none) mean three undos bring
		// back the starting empty overlay, and three redos replay them in order.
		history(R.id.btnUndo);
		assertEquals(second, frame());
		history(R.id.btnUndo);
		assertEquals(first, frame());
		history(R.id.btnUndo);
		assertEquals(null, frame());
		history(R.id.btnRedo);
		assertEquals(first, frame());
		history(R.id.btnRedo);
		assertEquals(second, frame());
		history(R.id.btnRedo);
		assertEquals(null, frame());
	}

	/** Taps a frame of the open grid; it is shown over the photo and the menu closes. */
	private String pick(int position) {
		GridView grid = view(R.id.frame_grid);
		String id = ((ResourceDto) grid.getAdapter().getItem(position)).getId();
		cell(grid, position).findViewById(R.id.image).performClick();
		settle();
		assertEquals(View.GONE, view(R.id.menubar_frame).getVisibility());
		assertEquals(id, frame());
		return id;
	}

	private String frame() {
		RelativeLayout frames = view(R.id.overlay_frame);
		// This fails if more than one frame view sits in the overlay, so a switch must replace the
		// previous frame rather than add to it.
		assertEquals(frames.getChildCount() > 0 ? 1 : 0, frames.getChildCount());
		return frames.getChildCount() == 0 ? null
				: ((PicFrameImageView) frames.getChildAt(0)).getResourceDto().getId();
	}

	/**
	 * Every adapter item is read through getCount, not only the cells drawn on screen, so the
	 * whole grid is compared with the query.
	 */
	private static List<String> ids(GridView grid) {
		List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((ResourceDto) grid.getAdapter().getItem(i)).getId());
		return ids;
	}

	private void history(int button) {
		// With one coordinate pair, stroke sends only ACTION_DOWN and ACTION_UP at (1, 1), a tap
		// inside the button's own coordinates.
		stroke(view(button), 1, 1);
		settle();
	}
}
