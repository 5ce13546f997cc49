/*
 * Before each test, the skin pack is written to disk as a download would leave it. The tests then
 * drive the skin screen and the top screen through shared helpers. Those helpers open the skin
 * screen, tap a row, press OK, and wait for the asynchronous list, icon, toast and start-up work.
 * The tests check four things. Choosing the skin unpacks its pictures and applies its button
 * layout. Cancel, or OK with no tap, changes nothing. A missing or truncated pack fails and keeps
 * the skin in use. The top screen shows the skin, and the default again after switching back.
 */
package jp.co.velmetia.pixtylin.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.control.facade.CameraTopFacade;
import jp.co.velmetia.picutecommon.control.facade.SkinSwitchFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.CameraTopActivity;
import jp.co.velmetia.pixtylin.control.activity.SkinSwitchActivity;

/** Jobs 2 and 3 of the skin packs: switching skin on the skin screen, and the top screen it changes. */
@RunWith(RobolectricTestRunner.class)
public class SkinSwitchTest {
	/**
	 * Serves both as the skin id and as the name of the pack sub-folder that holds the pictures.
	 */
	static final String SKIN = "skin0001";
	/**
	 * A relative path, so it resolves against the working directory of the test run.
	 */
	static final File PACK = new File("stubs/content/packs/" + SKIN);

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted, so code that checks the storage state before
		// reading or writing skins goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		putDownloadedSkin();
	}

	/** The catalogue's skin pack stored as FileDownloadTask stores it: config as it is, icon and <id>.zip encrypted. */
	static void putDownloadedSkin() throws Exception {
		File dir = new File(CommonUtil.getResourceDirByType("06"), SKIN);
		dir.mkdirs();
		Files.copy(new File(PACK, "config").toPath(), new File(dir, "config").toPath(), StandardCopyOption.REPLACE_EXISTING);
		FileUtil.fileEncrypt(new File(PACK, "icon.png").getPath(), new File(dir, "icon").getPath());
		// The pictures are zipped as top-level entries, one per file in PACK/SKIN. putNextEntry
		// closes the previous entry, so no closeEntry call is needed.
		File zip = File.createTempFile("skin", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File f : new File(PACK, SKIN).listFiles()) {
				out.putNextEntry(new ZipEntry(f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
			}
		}
		FileUtil.fileEncrypt(zip.getPath(), new File(dir, SKIN + ".zip").getPath());
		// Only the encrypted copy is kept; the plain temporary zip is removed.
		zip.delete();
	}

	static CameraTopActivity startTop(Intent intent) {
		return waitLoaded(Robolectric.buildActivity(CameraTopActivity.class, intent).setup().get());
	}

	/** The top screen's start-up task ends with removeDialog (which Robolectric does not dismiss). */
	static CameraTopActivity waitLoaded(CameraTopActivity top) {
		// Polls until the activity's shadow has no dialog under id 1.
		Wait.until("the top screen's start-up task", () -> shadowOf(top).getDialogById(1) == null);
		return top;
	}

	static SkinSwitchActivity openSkinScreen(Intent intent) {
		SkinSwitchActivity screen = Robolectric.buildActivity(SkinSwitchActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.skinList);
		// The adapter is set only after the screen has loaded the skin configs, so an earlier tap
		// would find no rows.
		Wait.until("the skin list", () -> list.getAdapter() != null);
		return screen;
	}

	static void tapRow(SkinSwitchActivity screen, int row) {
		ListView list = screen.findViewById(R.id.skinList);
		// Builds the row's view from the adapter and passes the row as both position and id, as a
		// real tap on that row would.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Chooses a row on the skin screen and presses OK; returns the intent of the screen it moves to. */
	static Intent switchTo(int row) {
		SkinSwitchActivity screen = openSkinScreen(null);
		tapRow(screen, row);
		// Clears earlier toasts, so the wait below is met only by the toast this OK produces.
		ShadowToast.reset();
		screen.findViewById(R.id.skinOk).performClick();
		Wait.until("the switch's toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.skinswich_success), ShadowToast.getTextOfLatestToast());
		// The screen that OK starts, or null if none was started.
		return shadowOf(screen).getNextStartedActivity();
	}

	static int centre(Drawable d) {
		// getCurrent() picks the drawable actually shown when d is a container. A drawable that is
		// not a BitmapDrawable throws ClassCastException.
		Bitmap b = ((BitmapDrawable) d.getCurrent()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * A pack picture's centre as the app decodes it (BitmapFactory.decodeFile): the pack PNGs carry a
	 * gAMA chunk (2.2), so the decoded colour is not the palette's value (0x3B2417 reads 0x381F10).
	 */
	static int fromPack(String picture) {
		Bitmap b = BitmapFactory.decodeFile(new File(PACK, picture).getPath());
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int builtIn(int drawable) {
		// Decoded the same way as fromPack, so both sides of a comparison read the centre pixel
		// through BitmapFactory.
		Bitmap b = BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication().getResources(), drawable);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void settingsItemOpensSkinScreenWhichAppliesTheChosenSkin() throws Exception {
		CameraTopActivity top = startTop(new Intent());
		Menu menu = new RoboMenu(top);
		top.onCreateOptionsMenu(menu);
		// Selects the options item with id 5, which must start the skin screen.
		top.onOptionsItemSelected(menu.findItem(5));
		Intent settings = shadowOf(top).getNextStartedActivity();
		assertEquals(SkinSwitchActivity.class.getName(), settings.getComponent().getClassName());

		SkinSwitchActivity screen = openSkinScreen(settings);
		ListView list = screen.findViewById(R.id.skinList);
		// The default row comes first and the downloaded skin follows, under the title from its
		// config.
		assertEquals(2, list.getCount());
		assertEquals("default", list.getItemAtPosition(0));
		assertEquals("Sunset Orange", list.getItemAtPosition(1));
		// No skin has been chosen yet, so the default row starts checked.
		assertEquals(0, list.getCheckedItemPosition());

		tapRow(screen, 1);
		ImageView icon = screen.findViewById(R.id.skinIcon);
		// The icon is loaded after the tap, so the test waits for it and compares its centre pixel
		// with the pack's decoded icon.
		Wait.until("the skin's icon", () -> icon.getDrawable() instanceof BitmapDrawable
				&& centre(icon.getDrawable()) == fromPack("icon.png"));

		screen.findViewById(R.id.skinOk).performClick();
		Wait.until("the switch's toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.skinswich_success), ShadowToast.getTextOfLatestToast());
		SkinSwitchFacade facade = new SkinSwitchFacade(screen);
		assertEquals(SKIN, facade.getSkinType());
		// The first button position now comes from the skin's config.
		assertEquals("[0.05, 0.7, 0.45, 0.9]", java.util.Arrays.toString(new CameraTopFacade(screen).getButtonPosition().get(0)));
		assertTrue(new File(CommonUtil.getSkinDir(screen), "bg_top.png").isFile());
		// Both pictures exist in the skin folder, showing the pack zip was unpacked there.
		assertTrue(new File(CommonUtil.getSkinDir(screen), "stamp_menu_moji_p.png").isFile());
		assertEquals(CameraTopActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelAndUntappedOkChangeNothing() throws Exception {
		SkinSwitchFacade facade = new SkinSwitchFacade(org.robolectric.RuntimeEnvironment.getApplication());
		facade.setSkinType(SKIN);
		SkinSwitchActivity screen = openSkinScreen(null);
		ListView list = screen.findViewById(R.id.skinList);
		// setSkinType alone is enough for the screen to check the skin's row on opening.
		assertEquals(1, list.getCheckedItemPosition());
		tapRow(screen, 0);
		screen.findViewById(R.id.skinCancel).performClick();
		assertTrue(screen.isFinishing());

		SkinSwitchActivity again = openSkinScreen(null);
		again.findViewById(R.id.skinOk).performClick();
		assertTrue(again.isFinishing());
		// Runs work still posted to the main looper, so a late toast or file write would show up
		// in the checks below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(SKIN, facade.getSkinType());
		assertNull(ShadowToast.getLatestToast());
		// No skin folder was created: Cancel, OK with no tap, and setSkinType alone do not unpack
		// a pack.
		assertFalse(new File(CommonUtil.getSkinDir(screen)).exists());
	}

	@Test
	public void aSkinWhosePackIsGoneFailsAndKeepsTheDefault() throws Exception {
		// Removes only the encrypted picture zip; the config and icon stay, so the row is still
		// listed.
		new File(CommonUtil.getResourceDirByType("06"), SKIN + "/" + SKIN + ".zip").delete();
		SkinSwitchActivity screen = openSkinScreen(null);
		tapRow(screen, 1);
		screen.findViewById(R.id.skinOk).performClick();
		Wait.until("the switch's toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.skinswich_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("default", new CameraTopFacade(screen).getSkinMode());
		assertFalse(new File(CommonUtil.getSkinDir(screen)).exists());
		// After a failure the screen stays open and starts no other screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aSkinWhosePackIsBrokenFailsAndKeepsTheCurrentSkin() throws Exception {
		// Applies the skin first, so the failure below has a current skin to keep.
		switchTo(1);
		File pack = new File(CommonUtil.getResourceDirByType("06"), SKIN + "/" + SKIN + ".zip");
		byte[] bytes = Files.readAllBytes(pack.toPath());
		// Keeps the first half of the encrypted zip; for example, 1000 bytes become 500, which can
		// no longer be unpacked.
		Files.write(pack.toPath(), java.util.Arrays.copyOf(bytes, bytes.length / 2));
		SkinSwitchActivity screen = openSkinScreen(null);
		tapRow(screen, 1);
		ShadowToast.reset();
		screen.findViewById(R.id.skinOk).performClick();
		Wait.until("the switch's toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.skinswich_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(SKIN, new CameraTopFacade(screen).getSkinMode());
		// The pictures from the earlier switch are still in place.
		assertTrue(new File(CommonUtil.getSkinDir(screen), "bg_top.png").isFile());
	}

	static void assertTop(CameraTopActivity top, boolean skinned) {
		DisplayMetrics dm = top.getResources().getDisplayMetrics();
		ImageView camera = top.findViewById(R.id.takePictureBtn);
		ImageView shop = top.findViewById(R.id.openShopBtn);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shop.getLayoutParams();
		if (skinned) {
			assertEquals(fromPack(SKIN + "/bg_top.png"), centre(top.findViewById(R.id.mainbg).getBackground()));
			assertEquals(fromPack(SKIN + "/camera_btn.png"), centre(camera.getDrawable()));
			// Margins are truncated to whole pixels. For example, on a 320-pixel-wide screen, 0.25
			// gives a leftMargin of 80.
			assertEquals((int) (dm.widthPixels * 0.25f), lp.leftMargin);
			assertEquals((int) (dm.heightPixels * 0.08f), lp.topMargin);
		} else {
			assertEquals(builtIn(R.drawable.bg_top), centre(top.findViewById(R.id.mainbg).getBackground()));
			assertEquals(builtIn(R.drawable.camera_btn), centre(camera.getDrawable()));
			assertEquals((int) (dm.widthPixels * 0.100f), lp.leftMargin);
			// On a 480-pixel-high screen, 0.674 gives 323.52, so the expected topMargin is 323.
			assertEquals((int) (dm.heightPixels * 0.674f), lp.topMargin);
		}
	}

	@Test
	public void topScreenShowsTheSkinAndTheDefaultAgain() throws Exception {
		ActivityController<CameraTopActivity> first = Robolectric.buildActivity(CameraTopActivity.class).setup();
		waitLoaded(first.get());
		assertTop(first.get(), false);

		CameraTopActivity skinned = startTop(switchTo(1));
		assertTop(skinned, true);
		// The first top screen was created before the switch; after a restart and resume it must
		// show the skin too.
		first.pause().stop().restart().resume();
		assertTop(first.get(), true);

		CameraTopActivity plain = startTop(switchTo(0));
		assertTop(plain, false);
		// Switching back to the default row removes the unpacked skin folder.
		assertFalse(new File(CommonUtil.getSkinDir(plain)).exists());
	}
}
