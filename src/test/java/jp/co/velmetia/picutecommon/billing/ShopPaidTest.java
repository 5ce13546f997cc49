/*
 * Buys a pack through ShopActivity's JavaScript-facing object, then feeds the store's answers
 * straight into ResponseHandler and checks what each one changes. The product status moves from 0
 * after a cancel, to 2 once purchased, to 1 after the download, while the server from WithServer
 * records exactly one purchase history entry carrying the product and country.
 */
package jp.co.velmetia.picutecommon.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import java.util.Map;

import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.ShopActivity;
import jp.co.velmetia.pixtylin.shop.ShopActivityTest;
import jp.co.velmetia.pixtylin.shop.WithServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The paid path of a purchase. The billing stand-in never pays, so this test answers as the store would,
 * through ResponseHandler's package-private relay (hence this package).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopActivityTest.PostingWebView.class)
public class ShopPaidTest extends WithServer {
	@Before
	public void setUp() throws Exception {
		// Runs before each test, so the statuses asserted below do not depend on an earlier test's
		// purchase of the same pack.
		ShopActivityTest.forgetPack();
	}

	@Test
	public void paidAnswer_storesPurchase_sendsHistory_downloadsPack() {
		ShopActivity a = ShopActivityTest.open();
		// The activity registers itself on its WebView as the "shop" interface, so calls through
		// it take the same path as calls from the page.
		ShopActivity shop = (ShopActivity) ShopActivityTest.web(a).getJavascriptInterface("shop");
		shop.doPurchase("JP", ShopActivityTest.PACK, "ja");
		// Drains what doPurchase posted to the main looper before any store answer arrives.
		shadowOf(Looper.getMainLooper()).idle();

		// a cancelled order stores nothing; a purchased one is stored: bought, files not there yet
		ResponseHandler.purchaseResponse(a, Consts.PurchaseState.CANCELED, ShopActivityTest.PACK, "order-1", 1L, null);
		assertEquals(0, shop.checkProductStatus(ShopActivityTest.PACK, "02"));
		ResponseHandler.purchaseResponse(a, Consts.PurchaseState.PURCHASED, ShopActivityTest.PACK, "order-1",
				System.currentTimeMillis(), null);
		assertEquals(2, shop.checkProductStatus(ShopActivityTest.PACK, "02"));

		// Only this RESULT_OK answer to the request leads to the history post and the download,
		// which finish off the main looper, so both are waited for.
		ResponseHandler.responseCodeReceived(a, new BillingService.RequestPurchase(ShopActivityTest.PACK, null),
				Consts.ResponseCode.RESULT_OK);
		Wait.until("the purchase history", () -> server.getPurchaseHistory().size() == 1);
		Map<String, String> sent = server.getPurchaseHistory().get(0);
		assertEquals(ShopActivityTest.PACK, sent.get("productId"));
		assertEquals("JP", sent.get("countryCd"));
		// The status changes from 2 to 1 only after the pack's files have arrived.
		ShopActivityTest.waitForDownloadSuccess(a);
		assertEquals(1, shop.checkProductStatus(ShopActivityTest.PACK, "02"));
	}
}
