/*
 * Checks the top screen's three buttons and the options menus of the top and info screens through
 * the intents they start; the started screens are never run. A menu is built by calling
 * onCreateOptionsMenu on a RoboMenu, and an item is chosen by calling onOptionsItemSelected with
 * the item found by id.
 */
package jp.co.velmetia.pixtylin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import jp.co.velmetia.pixtylin.control.activity.CameraActivity;
import jp.co.velmetia.pixtylin.control.activity.CameraTopActivity;
import jp.co.velmetia.pixtylin.control.activity.InfoActivity;
import jp.co.velmetia.pixtylin.control.activity.ShopActivity;
import jp.co.velmetia.pixtylin.control.activity.SkinSwitchActivity;

/** The top screen's buttons and the options menus. */
@RunWith(RobolectricTestRunner.class)
public class TopScreenTest {

	private static CameraTopActivity top() {
		CameraTopActivity top = Robolectric.buildActivity(CameraTopActivity.class).setup().get();
		// Clicks happen only after dialog 1 has closed, that is after the screen's background
		// init.
		Wait.until("the loading dialog to close", () -> shadowOf(top).getDialogById(1) == null);
		return top;
	}

	private static Menu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Keeps the menu's own order, so the string comparisons below check both the ids and their
	 * order.
	 */
	private static List<Integer> ids(Menu menu) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < menu.size(); i++) {
			ids.add(menu.getItem(i).getItemId());
		}
		return ids;
	}

	private static Intent select(Activity activity, Menu menu, int id) {
		activity.onOptionsItemSelected(menu.findItem(id));
		// Takes the next started intent off the shadow's queue, or null if the item started
		// nothing, so each call reads one new intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenCameraPickerAndShop() {
		CameraTopActivity top = top();
		ShadowActivity shadow = shadowOf(top);

		top.findViewById(R.id.takePictureBtn).performClick();
		assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		top.findViewById(R.id.getPictureBtn).performClick();
		// The picker is started for a result, which lands in a separate queue from plain starts,
		// together with its request code.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(77, pick.requestCode);

		top.findViewById(R.id.openShopBtn).performClick();
		assertEquals(ShopActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menusShowTheirItemsAndOpenTheirScreens() {
		CameraTopActivity top = top();
		Menu topMenu = menu(top);
		// The top menu has exactly two items, 5 and 6; item 5 opens SkinSwitchActivity and item 6
		// opens InfoActivity.
		assertEquals("[5, 6]", ids(topMenu).toString());
		assertEquals(top.getString(R.string.menu_setting), topMenu.findItem(5).getTitle().toString());
		assertEquals(SkinSwitchActivity.class.getName(), select(top, topMenu, 5).getComponent().getClassName());
		assertEquals(InfoActivity.class.getName(), select(top, topMenu, 6).getComponent().getClassName());

		// The info screen is built on its own, since the intent from item 6 is only inspected and
		// never run.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		Menu infoMenu = menu(info);
		assertEquals("[1, 2, 4, 5]", ids(infoMenu).toString());
		assertEquals(CameraTopActivity.class.getName(), select(info, infoMenu, 1).getComponent().getClassName());
		assertEquals(CameraActivity.class.getName(), select(info, infoMenu, 2).getComponent().getClassName());
		// Item 4 starts for a result, which select does not read, so its request code is checked
		// through getNextStartedActivityForResult.
		info.onOptionsItemSelected(infoMenu.findItem(4));
		assertEquals(77, shadowOf(info).getNextStartedActivityForResult().requestCode);
	}
}
