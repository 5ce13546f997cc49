/*
 * Drives the editor through the word-stamp path. It opens the character stamp grid, taps the first
 * entry that has a frame, types text in the dialog and picks a text colour and a frame colour from
 * the colour bar. It then confirms and checks the single stamp placed on the addons overlay. The
 * helpers openEditor, click, view, column, cell, pick, settle and rows come from EditorBaseTest.
 * Each pick call returns the colour it chose, which the test then expects on the preview, on both
 * colour labels and in the stamp's pixels.
 */
package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.control.dto.ResourceWordsDto;
import jp.co.velmetia.picutecommon.view.PicStampImageView;
import jp.co.velmetia.pixtylin.R;

/** Job 5: a typed word with the chosen text and frame colours becomes a word stamp. */
@RunWith(RobolectricTestRunner.class)
public class EditorWordsTest extends EditorBaseTest {

	@Test
	public void typedWordWithChosenColoursBecomesWordStamp() throws Exception {
		openEditor();
		click(R.id.btnStamp);
		click(R.id.btnStampChar);
		assertEquals(View.GONE, view(R.id.stamp_style).getVisibility());
		GridView grid = view(R.id.stamp_grid);
		// The grid must hold exactly as many entries as there are resource_manage rows with typeId
		// '05', read straight from the database.
		assertEquals(column("select productId from resource_manage where typeId='05' order by productId").size(),
				grid.getAdapter().getCount());
		// framed stays -1 until an entry with a frame is found, and the loop stops at the first
		// one; with no framed entry, -1 is passed as the position below.
		int framed = -1;
		for (int i = 0; i < grid.getAdapter().getCount() && framed < 0; i++) {
			if (((ResourceWordsDto) grid.getAdapter().getItem(i)).getHavaFrame()) framed = i;
		}
		ResourceWordsDto word = (ResourceWordsDto) grid.getAdapter().getItem(framed);
		cell(grid, framed).findViewById(R.id.image).performClick();
		settle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.frameImgViewLayout).getVisibility());
		((EditText) dialog.findViewById(R.id.inputFontText)).setText("Hi");
		Bitmap bar = CommonUtil.getColorBitmap(editor);
		int textColour = pick(dialog, R.id.wordsimageview, 0.2f, bar);
		int frameColour = pick(dialog, R.id.frameimageview, 0.7f, bar);
		TextView preview = dialog.findViewById(R.id.textPreview);
		assertEquals("Hi", preview.getText().toString());
		assertEquals(textColour, preview.getCurrentTextColor());
		// The frame colour is carried as the preview's text shadow colour.
		assertEquals(frameColour, preview.getShadowColor());
		assertEquals(textColour, ((TextView) dialog.findViewById(R.id.textcolor)).getCurrentTextColor());
		assertEquals(frameColour, ((TextView) dialog.findViewById(R.id.fontcolor)).getCurrentTextColor());

		dialog.findViewById(R.id.word_ok_btn).performClick();
		settle();
		assertTrue(!dialog.isShowing());
		RelativeLayout stamps = view(R.id.overlay_addons);
		assertEquals(1, stamps.getChildCount());
		PicStampImageView stamp = (PicStampImageView) stamps.getChildAt(0);
		// The stamp keeps the resource id of the tapped grid entry.
		assertEquals(word.getId(), stamp.getResourceDto().getId());
		// the stamp is the preview drawn at its measured size
		Bitmap made = ((ResourceWordsDto) stamp.getResourceDto()).getPreview();
		assertEquals(preview.getMeasuredWidth(), made.getWidth());
		assertEquals(preview.getMeasuredHeight(), made.getHeight());
		// the word shows in the text colour, framed in the frame colour
		assertTrue(rows(made, textColour) > 0);
		assertTrue(rows(made, frameColour) > 0);
	}
}
