package jp.co.velmetia.pixtylin.shop;

import android.os.Environment;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Tests that download from the shop: a mounted SD card with room, and the content server stand-in. */
public abstract class WithServer {
	protected ContentServer server;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		server = ContentServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
