/*
 * Calls the shop screen's doDownload for the skin pack through the object the shop's WebView
 * registers as its "shop" JavaScript interface, then waits for the success toast. It then checks
 * what was stored in the type "06" resource folder against the source files under
 * SkinSwitchTest.PACK. Last, it checks that the skin screen's facade lists the new skin by the
 * name in its config.
 */
package jp.co.velmetia.pixtylin.skin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.control.facade.SkinSwitchFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.ShopActivity;
import jp.co.velmetia.pixtylin.shop.WithServer;

/** Job 1 of the skin packs: the shop's doDownload stores the catalogue's skin pack where the skin screen reads it. */
@RunWith(RobolectricTestRunner.class)
public class SkinDownloadTest extends WithServer {
	@Test
	public void doDownloadStoresConfigIconAndPack() throws Exception {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// The JavaScript interface is read from this WebView's shadow, so the call takes the same
		// path a page script would.
		WebView web = shop.findViewById(R.id.webViewinfo);
		((ShopActivity) shadowOf(web).getJavascriptInterface("shop")).doDownload("JP", SkinSwitchTest.SKIN, "ja");
		String ok = shop.getString(R.string.download_success);
		// doDownload returns before the download ends, so only the success toast shows that the
		// files are in place.
		Wait.until("the download to succeed", () -> ok.equals(ShadowToast.getTextOfLatestToast()));

		File dir = new File(CommonUtil.getResourceDirByType("06"), SkinSwitchTest.SKIN);
		// Exactly three entries are expected, named config, icon and <id>.zip, as the following
		// checks read them; any extra file fails here.
		assertEquals(3, dir.list().length);
		File pack = SkinSwitchTest.PACK;
		// The config is stored as it is, so its bytes match the source unchanged.
		assertArrayEquals(Files.readAllBytes(new File(pack, "config").toPath()), Files.readAllBytes(new File(dir, "config").toPath()));
		File icon = new File(shop.getCacheDir(), "icon.png");
		// The icon is stored encrypted, so it is decrypted into the cache directory before being
		// compared.
		FileUtil.fileDecrypt(new File(dir, "icon").getPath(), icon.getPath());
		assertArrayEquals(Files.readAllBytes(new File(pack, "icon.png").toPath()), Files.readAllBytes(icon.toPath()));
		File zip = new File(shop.getCacheDir(), "pictures.zip");
		FileUtil.fileDecrypt(new File(dir, SkinSwitchTest.SKIN + ".zip").getPath(), zip.getPath());
		File pictures = new File(shop.getCacheDir(), "pictures");
		// The stored zip is encrypted as a whole; once decrypted it holds the pictures as flat
		// entries, which unCompress writes out for comparison.
		FileUtil.unCompress(zip, pictures.getPath());
		assertArrayEquals(Files.readAllBytes(new File(pack, SkinSwitchTest.SKIN + "/bg_top.png").toPath()),
				Files.readAllBytes(new File(pictures, "bg_top.png").toPath()));
		// Equal file counts show that no picture was lost or added, on top of the byte check of
		// bg_top.png.
		assertEquals(new File(pack, SkinSwitchTest.SKIN).list().length, pictures.list().length);

		// what the skin screen lists
		String name = null;
		for (Map<String, String> skin : new SkinSwitchFacade(shop).getSkinConfigList()) {
			if (SkinSwitchTest.SKIN.equals(skin.get("skinId"))) {
				name = skin.get("skinName");
			}
		}
		// The listed name comes from the downloaded config, so this also shows the skin screen
		// reads the folder doDownload wrote.
		assertEquals("Sunset Orange", name);
	}
}
