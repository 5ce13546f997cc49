package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelDto;
import jp.co.velmetia.picutecommon.view.PicStampImageView;
import jp.co.velmetia.pixtylin.R;

/** Job 4: a label opens its font list; "no text" stamps it bare, a font asks for the text first. */
@RunWith(RobolectricTestRunner.class)
public class EditorLabelTest extends EditorBaseTest {

	@Test
	public void labelFontListGivesBareLabelOrLabelWithTextInThatFont() throws Exception {
		openEditor();
		RelativeLayout stamps = view(R.id.overlay_addons);

		// "no text": the label's picture goes straight onto the photo
		ListView fonts = openFontList();
		assertEquals(editor.getString(R.string.font_none), ((TextView) cell(fonts, 0).findViewById(R.id.label_list_text)).getText().toString());
		cell(fonts, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.label_ok_btn).performClick();
		settle();
		assertEquals(1, stamps.getChildCount());
		ResourceLabelDto bare = (ResourceLabelDto) ((PicStampImageView) stamps.getChildAt(0)).getResourceDto();
		assertEquals("label_word_none", bare.getId());

		// a font of the group: the text dialog, then a label carrying the text in that font
		fonts = openFontList();
		ResourceLabelDto chosen = (ResourceLabelDto) fonts.getAdapter().getItem(2);
		cell(fonts, 2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.label_ok_btn).performClick();
		settle();
		Dialog text = ShadowDialog.getLatestDialog();
		assertTrue(text.isShowing());
		((EditText) text.findViewById(R.id.inputlabeltext)).setText("Hello");
		settle();
		int colour = pick(text, R.id.wordsimageview, 0.3f, CommonUtil.getColorBitmap(editor));
		TextView shown = text.findViewById(R.id.labelText);
		assertEquals("Hello", shown.getText().toString());
		assertNotNull(shown.getTypeface());
		text.findViewById(R.id.label_ok_btn).performClick();
		settle();
		assertEquals(2, stamps.getChildCount());
		PicStampImageView label = (PicStampImageView) stamps.getChildAt(1);
		ResourceLabelDto dto = (ResourceLabelDto) label.getResourceDto();
		assertEquals(chosen.getId(), dto.getId());
		assertEquals("Hello", dto.getText());
		// the text shows in the chosen colour across more than a quarter of the label's height
		assertTrue(rows(dto.getPreview(), colour) > dto.getPreview().getHeight() / 4);
		assertEquals(column("select B.fontName from resource_manage A join font_resource B on A.fontId=B.fontId where A.productId=?",
				chosen.getId()).get(0), dto.getFont());
	}

	@Test
	public void okOnTheReopenedFontListAtOnceKeepsTheChosenFont() throws Exception {
		openEditor();
		ResourceLabelDto chosen = (ResourceLabelDto) ((EditText) openTextDialog().findViewById(R.id.inputlabeltext)).getTag();
		// back from the text dialog to the font list, whose OK is pressed before its rows are drawn
		ShadowDialog.getLatestDialog().findViewById(R.id.label_cancel_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.label_ok_btn).performClick();
		settle();
		EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.inputlabeltext);
		assertNotNull(input);
		assertEquals(chosen.getId(), ((ResourceLabelDto) input.getTag()).getId());
	}

	@Test
	public void textTooLongForOneLineShrinksToSize5AndNoFurther() throws Exception {
		openEditor();
		Dialog text = openTextDialog();
		((EditText) text.findViewById(R.id.inputlabeltext)).setText("Hello ".repeat(60));
		settle();
		TextView shown = text.findViewById(R.id.labelText);
		assertEquals(5 * editor.getResources().getDisplayMetrics().scaledDensity, shown.getTextSize(), 0.01f);
	}

	/** The text dialog of the third row (a font) of the first label's font list. */
	private Dialog openTextDialog() {
		ListView fonts = openFontList();
		cell(fonts, 2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.label_ok_btn).performClick();
		settle();
		return ShadowDialog.getLatestDialog();
	}

	/** On a big screen the label is under half its share, so its picture is drawn at twice its size. */
	@Test
	@Config(qualifiers = "w1600dp-h1280dp")
	public void labelOnBigScreenIsDoubled() throws Exception {
		openEditor();
		PicStampImageView label = bareLabel();
		Bitmap preview = ((ResourceLabelDto) label.getResourceDto()).getPreview();
		assertEquals(preview.getWidth() * 2, label.getBitmap().getWidth());
		assertEquals(preview.getHeight() * 2, label.getBitmap().getHeight());
	}

	/** On a small screen the label is over twice its share, so its picture is halved. */
	@Test
	@Config(qualifiers = "w320dp-h240dp-land")
	public void labelOnSmallScreenIsHalved() throws Exception {
		openEditor();
		PicStampImageView label = bareLabel();
		Bitmap preview = ((ResourceLabelDto) label.getResourceDto()).getPreview();
		assertEquals(preview.getWidth() / 2, label.getBitmap().getWidth());
		assertEquals(preview.getHeight() / 2, label.getBitmap().getHeight());
	}

	/** The first label with "no text", placed on the photo. */
	private PicStampImageView bareLabel() {
		cell(openFontList(), 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.label_ok_btn).performClick();
		settle();
		RelativeLayout stamps = view(R.id.overlay_addons);
		assertEquals(1, stamps.getChildCount());
		return (PicStampImageView) stamps.getChildAt(0);
	}

	/** Stamp menu, Label type, first label of the grid: its font list (none + the group's fonts). */
	private ListView openFontList() {
		click(R.id.btnStamp);
		click(R.id.btnStampLabel);
		GridView grid = view(R.id.stamp_grid);
		ResourceLabelDto first = (ResourceLabelDto) grid.getAdapter().getItem(0);
		cell(grid, 0).findViewById(R.id.image).performClick();
		settle();
		ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.label_font_list);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < fonts.getAdapter().getCount(); i++) ids.add(((ResourceLabelDto) fonts.getAdapter().getItem(i)).getId());
		String group = first.getId().substring(0, first.getId().lastIndexOf('_'));
		assertEquals("label_word_none", ids.get(0));
		assertEquals(column("select productId from resource_manage where productId like ? order by productId", group + "_%"),
				ids.subList(1, ids.size()));
		return fonts;
	}
}
