package jp.co.velmetia.pixtylin.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.PictureEditorActivity;

/** Job 10: back closes menus and panels first, and leaves only on a second press within 3 s; an editor
 * without a readable image closes at once. */
@RunWith(RobolectricTestRunner.class)
public class EditorLeavingTest extends EditorBaseTest {

	@Test
	public void backClosesMenusAndPanelsThenLeavesOnSecondPressWithinThreeSeconds() throws Exception {
		openEditor();
		click(R.id.btnStamp);
		back();
		assertEquals(View.GONE, view(R.id.menubar_stamp).getVisibility());
		click(R.id.btnFrame);
		back();
		assertEquals(View.GONE, view(R.id.menubar_frame).getVisibility());

		// effect gallery, then its slider panel: back steps out one level at a time
		click(R.id.btnEffect);
		assertEquals(View.VISIBLE, view(R.id.effect_select).getVisibility());
		click(R.id.btnOk);
		assertEquals(View.VISIBLE, view(R.id.ok_reset_relative).getVisibility());
		back();
		assertEquals(View.GONE, view(R.id.ok_reset_relative).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.effect_select).getVisibility());
		back();
		assertEquals(View.GONE, view(R.id.effect_select).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.menubar_middle).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.menubar_bottom).getVisibility());
		assertEquals(null, ShadowToast.getLatestToast());
		assertFalse(editor.isFinishing());

		// first press only warns; after more than 3 s the next press warns again
		back();
		assertEquals(editor.getString(R.string.msg_back_key_dbclick), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		Thread.sleep(3100); // the editor reads the wall clock
		back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(editor.isFinishing());
		back();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void editorOnAMissingImageTellsSoAndCloses() {
		Bundle bundle = new Bundle();
		bundle.putString("img", Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg")).toString());
		PictureEditorActivity gone = Robolectric.buildActivity(PictureEditorActivity.class, new Intent().putExtras(bundle))
				.create().get();
		assertTrue(gone.isFinishing());
		assertEquals(gone.getString(R.string.msg_image_unavailable), ShadowToast.getTextOfLatestToast());
	}

	private void back() {
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}
}
