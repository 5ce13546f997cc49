/*
 * Robolectric tests of ShopActivity with the ContentServer that WithServer starts. Opening the
 * shop POSTs the top form into its WebView. Through the JavaScript interface named shop, which is
 * the activity itself, the page drives navigation, product status, purchase and pack download.
 * Results are checked in the database, in files on the emulated SD card, in toasts and dialogs,
 * and in the byte ranges the server logged. PostingWebView turns each POST into a page load posted
 * to the main looper, so tests must idle that looper (open, fromPage) before they read the title
 * or history. Downloads run in the background and are awaited with Wait.until. forgetPack clears
 * the pack's database rows, but it leaves any files on disk.
 */
package jp.co.velmetia.pixtylin.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;


import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import jp.co.velmetia.picutecommon.billing.Consts;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.ProductDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceFileDto;
import jp.co.velmetia.picutecommon.control.facade.PictureEditorFacade;
import jp.co.velmetia.picutecommon.control.facade.ShopFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.CameraTopActivity;
import jp.co.velmetia.pixtylin.control.activity.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The shop (ShopActivity) against the content server stand-in: opening, product status, buying, item-pack download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopActivityTest.PostingWebView.class)
public class ShopActivityTest extends WithServer {
	/**
	 * Pack used by the download tests; its plain pictures are read from PACK_DIR and compared with
	 * what the app stores.
	 */
	public static final String PACK = "stamp0001";
	static final File PACK_DIR = new File("stubs/content/packs/" + PACK);
	/**
	 * The page posted when the shop opens and when back is pressed on a detail page.
	 */
	static final String TOP = "http://localhost:18080/shop/top.html";

	/** The WebView as a browser would treat a POST: the page starts, enters the history, finishes; like a WebView it refuses calls off the UI thread. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * The WebView this shadow belongs to; it is passed to the client callbacks as their view.
		 */
		@RealObject WebView real;
		/**
		 * Each entry is the URL and the decoded body joined by one space, so splitting on the
		 * first space gives the URL back.
		 */
		final List<String> posts = new ArrayList<>();

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Throwing here fails any test in which a bridge-thread call reaches the WebView
			// without first moving to the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("A WebView method was called off the UI thread");
			}
			posts.add(url + " " + new String(postData));
			// The load is deferred to the main looper, so nothing happens until a test idles it.
			new Handler(Looper.getMainLooper()).post(() -> open(url));
		}

		void open(String url) {
			// Order matters here: onPageStarted lets the activity react (for example, set the
			// title), the history entry is what canGoBack later sees, and onPageFinished completes
			// the load.
			getWebViewClient().onPageStarted(real, url, null);
			pushEntryToHistory(url);
			getWebViewClient().onPageFinished(real, url);
		}
	}

	public static ShopActivity open() {
		ShopActivity a = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// Idling runs the deferred load of the top form, so posts, title and history are in place
		// when open returns.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The object the page reaches as `shop`. */
	static ShopActivity shop(ShopActivity a) {
		// The activity registers itself under the name shop, so this cast returns the same
		// activity.
		return (ShopActivity) web(a).getJavascriptInterface("shop");
	}

	public static PostingWebView web(ShopActivity a) {
		return Shadow.extract(a.findViewById(R.id.webViewinfo));
	}

	/** Forgets the pack (purchase, items, style) so a test starts as a first download. */
	public static void forgetPack() {
		// Removes the pack's purchase row, its resource rows and the type 02, style 21 rows. A
		// delete that matches nothing is harmless, and the finally block closes the connection
		// even if a delete throws.
		SQLiteDatabase db = new ShopFacade(RuntimeEnvironment.getApplication()).getDatabaseConnection();
		try {
			db.delete("purchase_history", "purchaseId = ?", new String[] {PACK});
			db.delete("resource_manage", "purchaseId = ? or (typeId = ? and styleId = ?)", new String[] {PACK, "02", "21"});
			db.delete("code_resource", "typeId = ? and styleId = ?", new String[] {"02", "21"});
		} finally {
			db.close();
		}
	}

	public static void waitForDownloadSuccess(ShopActivity a) {
		String ok = a.getString(R.string.download_success);
		// Polls until the latest toast shows the success text; by then the page must have been
		// told to run goBuyDown.
		Wait.until("the download to succeed", () -> ok.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("javascript:goBuyDown()", web(a).getLastLoadedUrl());
	}

	/** A call as the page makes it: on the script bridge thread, then the UI thread runs what it posted. */
	static void fromPage(Runnable call) throws InterruptedException {
		// Runs call on a new thread and joins it, as the JavaScript bridge would. Idling the main
		// looper afterwards runs whatever call posted to the UI thread.
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(ShopActivity a) {
		return ((TextView) a.findViewById(R.id.shopTitle)).getText().toString();
	}

	@Test
	public void openShop_postsTopForm_restoresOnce_backAndNavigation() {
		// The shop database starts uninitialised; the restore that open triggers is what marks it
		// initialised.
		assertFalse(new ShopFacade(RuntimeEnvironment.getApplication()).isDatabaseInitialzed());
		ShopActivity a = open();
		PostingWebView web = web(a);
		// The language code is the lowercased country of the default locale, and the country code
		// field is empty.
		String form = TOP + " COUNTRY_CD=&LANGUAGE_CD=" + Locale.getDefault().getCountry().toLowerCase();
		assertEquals(Arrays.asList(form), web.posts);
		assertEquals("  Picute Shop", title(a));
		// billing supported -> restore transactions -> database marked initialised
		assertTrue(new ShopFacade(a).isDatabaseInitialzed());

		// a page link to a detail page: its title comes from the (twice encoded) title parameter
		web.open("http://localhost:18080/shop/detail.html?id=" + PACK + "&title=Sweets%2520Stamps");
		assertEquals("  Sweets Stamps", title(a));
		// back from the detail page posts the top form again, and the top page has no history
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(form, form), web.posts);
		assertEquals("  Picute Shop", title(a));
		assertFalse(web.real.canGoBack());
		// back at the top page leaves the shop
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		ShopActivity b = open();
		web = web(b);
		// Called here on the main thread, so the guard in postUrl passes. toShopTop posts the top
		// form again and clears the history.
		shop(b).toShopTop();
		assertEquals(2, web.posts.size());
		assertEquals(TOP, web.posts.get(1).split(" ")[0]);
		assertTrue(web.wasClearHistoryCalled());
		shop(b).toAppTop();
		Intent next = shadowOf(b).getNextStartedActivity();
		assertEquals(CameraTopActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(b.isFinishing());
	}

	@Test
	public void pageCallsOnBridgeThread_shopTopLoads_downloadRuns_purchaseShowsDialog() throws Exception {
		forgetPack();
		ShopActivity a = open();
		// The same call made from a bridge thread must reach the WebView through the UI thread, or
		// PostingWebView throws.
		fromPage(() -> shop(a).toShopTop());
		assertEquals(2, web(a).posts.size());
		assertTrue(web(a).wasClearHistoryCalled());
		fromPage(() -> shop(a).doDownload("JP", PACK, "ja"));
		waitForDownloadSuccess(a);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the SD card removed, the purchase stops at the sdcard_unmount dialog.
		fromPage(() -> shop(a).doPurchase("JP", PACK, "ja"));
		assertEquals(a.getString(R.string.sdcard_unmount),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void productStatus_notBought_bought_filesPresentOnlyWhenAllFilesExist() throws Exception {
		ShopActivity a = open();
		ShopFacade facade = new ShopFacade(a);
		// A fresh id on each run, so rows left by earlier runs cannot affect the status.
		String id = "t" + System.nanoTime();
		// The status codes this test pins down: 0 means not bought, 2 means bought but not every
		// file is present, and 1 means bought with every file present.
		assertEquals(0, shop(a).checkProductStatus(id, "02"));
		facade.updatePurchase("order-" + id, id, Consts.PurchaseState.PURCHASED, System.currentTimeMillis(), null);
		assertEquals(2, shop(a).checkProductStatus(id, "02"));

		// one item whose encrypted original is on the SD card
		ProductDto item = new ProductDto();
		item.setProductId(id + "0000");
		item.setPurchaseId(id);
		item.setTypeId("02");
		item.setStyleId("99"); // a style no menu shows
		item.setLowresResourceUrl("low_" + id + ".png");
		item.setHighresResourceUrl(id + ".png");
		facade.insertProductData(new ArrayList<>(Arrays.asList(item)));
		// The encrypted file goes into the type 02 resource directory under the encrypted form of
		// the high-res name; once it exists, the status becomes 1.
		File enc = new File(CommonUtil.getResourceDirByType("02"), FileUtil.getEncryptFileName(id + ".png"));
		enc.getParentFile().mkdirs();
		FileUtil.fileEncrypt(new File(PACK_DIR, "star.png").getPath(), enc.getPath());
		assertEquals(1, shop(a).checkProductStatus(id, "02"));

		// a second item whose file is gone: not every file present
		item.setProductId(id + "0001");
		item.setHighresResourceUrl(id + "_gone.png");
		facade.insertProductData(new ArrayList<>(Arrays.asList(item)));
		// A second item of the same purchase that points to a missing file sets the status back to
		// 2.
		assertEquals(2, shop(a).checkProductStatus(id, "02"));
	}

	@Test
	public void buy_unpaidByTheStore_downloadsNothing_sdCardMissingShowsDialog() {
		forgetPack();
		ShopActivity a = open();
		// The dialog count before the purchase. The store does not pay here, so no new dialog
		// appears, the server logs no purchase and the status stays 0.
		int dialogs = ShadowDialog.getShownDialogs().size();
		shop(a).doPurchase("JP", PACK, "ja");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(server.getPurchaseHistory().isEmpty());
		assertEquals(0, shop(a).checkProductStatus(PACK, "02"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shop(a).doPurchase("JP", PACK, "ja");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.sdcard_unmount), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void download_storesPack_newStyleAndItemsInEditorStampMenu_itemOpensDecrypted() throws Exception {
		forgetPack();
		ShopActivity a = open();
		shop(a).doDownload("JP", PACK, "ja");
		waitForDownloadSuccess(a);
		int size = server.getPackFile(PACK).length;
		// The pack arrives in two Range requests: the first 102400 bytes, then the rest. For
		// example, a 150000-byte pack gives 0-102399 and 102400-149999.
		assertEquals(Arrays.asList("0-102399", "102400-" + (size - 1)), server.getRanges());

		String[] pictures = {"candy", "cookie", "donut", "heart", "star"};
		for (String p : pictures) {
			File plain = new File(PACK_DIR, p + ".png");
			// Each picture is stored encrypted under its plain name, so its bytes differ from the
			// original; its low-res copy is scaled so that the longer side is 64 pixels.
			File enc = new File(CommonUtil.getResourceDirByType("02"), p);
			assertTrue("encrypted " + p, enc.isFile());
			assertFalse(Arrays.equals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(enc.toPath())));
			Bitmap low = BitmapFactory.decodeFile(CommonUtil.getLowresResourceDirByType(a, "02") + "/low_" + p + ".png");
			assertEquals(64, Math.max(low.getWidth(), low.getHeight()));
		}
		// The style icon must match the server's styles file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/styles/02_21_icon.png").toPath()),
				Files.readAllBytes(new File(CommonUtil.getStyleIconDir(a), "02_21_icon.png").toPath()));

		// what the editor's stamp menu reads: the new style, with its icon and copyright, and its items
		PictureEditorFacade editor = new PictureEditorFacade(a);
		IconDto style = null;
		// Keeps the last sub-menu icon of type 02 whose id is 21.
		for (IconDto icon : editor.getSubMenuResources("02", null)) {
			if ("21".equals(icon.getId())) {
				style = icon;
			}
		}
		assertNotNull("style 21 in the stamp menu", style);
		assertEquals("\u00a9Pixtylin Sweets", style.getCopyright());
		List<ResourceDto> items = editor.getGridResources("02", "21");
		Set<String> ids = new TreeSet<>();
		for (ResourceDto item : items) {
			ids.add(item.getId());
			assertEquals("Sweets Stamps", item.getName());
		}
		assertEquals(new TreeSet<>(Arrays.asList(PACK + "0000", PACK + "0001", PACK + "0002", PACK + "0003",
				PACK + "0004")), ids);
		// The check takes index 3 to be heart, the fourth item in the grid order. Its high-res
		// bitmap must decrypt to the original's width and pixel values.
		ResourceFileDto heart = (ResourceFileDto) items.get(3);
		assertNotNull(heart.getLowImageBmp());
		Bitmap chosen = heart.getHighImageBmp();
		Bitmap original = BitmapFactory.decodeFile(new File(PACK_DIR, "heart.png").getPath());
		assertEquals(original.getWidth(), chosen.getWidth());
		assertEquals(original.getPixel(100, 100), chosen.getPixel(100, 100));
		assertEquals(1, shop(a).checkProductStatus(PACK, "02"));
	}

	@Test
	public void download_serverError_showsRetryDialog_continueDownloads() throws Exception {
		forgetPack();
		ShopActivity a = open();
		// The next server request fails, so the download stops at a dialog titled
		// connection_error_title with the redownload message, and nothing is stored yet.
		server.failNext(1);
		shop(a).doDownload("JP", PACK, "ja");
		String retry = a.getString(R.string.redownload);
		Wait.until("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& retry.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.connection_error_title), shadowOf(dialog).getTitle().toString());
		assertEquals(0, shop(a).checkProductStatus(PACK, "02"));

		// The negative button goes on with the download, which then succeeds and sets the status
		// to 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForDownloadSuccess(a);
		assertEquals(1, shop(a).checkProductStatus(PACK, "02"));
	}

	@Test
	public void download_tooBigForFreeSpace_showsSizeDialog_storesNoItems() {
		forgetPack();
		ShopActivity a = open();
		// With only 10 free and 10 available blocks, there is not enough room. The size-over
		// dialog appears, and style 21 gets no grid rows, so getGridResources returns null.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		shop(a).doDownload("JP", PACK, "ja");
		String over = a.getString(R.string.download_size_over);
		Wait.until("the size dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& over.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(new PictureEditorFacade(a).getGridResources("02", "21"));
	}

	@Test
	public void download_afterTheSizeDialog_withRoomAgain_storesTheStyleIcon() {
		forgetPack();
		ShopActivity a = open();
		File icon = new File(CommonUtil.getStyleIconDir(a), "02_21_icon.png");
		icon.delete();
		// a full SD card: not even the style icon fits
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		shop(a).doDownload("JP", PACK, "ja");
		String over = a.getString(R.string.download_size_over);
		Wait.until("the size dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& over.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// With room restored, a second download succeeds and writes the icon that was deleted at
		// the start.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		shop(a).doDownload("JP", PACK, "ja");
		waitForDownloadSuccess(a);
		assertTrue(icon.isFile());
	}

	@Test
	public void download_afterARunStoppedMidBlock_resumesAtThatBlock() throws Exception {
		forgetPack();
		ShopActivity a = open();
		byte[] pack = server.getPackFile(PACK);
		File tmp = new File(Constants.BASE_PATH + "/downloadTemp/tmp_" + PACK + ".zip");
		tmp.getParentFile().mkdirs();
		// The temp file holds 102400 + 1000 bytes, as if an earlier run stopped inside the second
		// block. Only one range is then requested, and it starts at 102400, the start of that
		// block, rather than at 103400.
		Files.write(tmp.toPath(), Arrays.copyOf(pack, 102400 + 1000));
		shop(a).doDownload("JP", PACK, "ja");
		waitForDownloadSuccess(a);
		assertEquals(Arrays.asList("102400-" + (pack.length - 1)), server.getRanges());
		assertEquals(1, shop(a).checkProductStatus(PACK, "02"));
	}
}
