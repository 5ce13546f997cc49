/*
 * Robolectric tests of CameraTopFacade.getNotice against a ContentServer. Each test either takes
 * the server's own notice or installs a handler that answers with the string in served, which
 * fetch builds from entry pieces. The tests then check the returned CameraNoticeDto and what
 * NoticeFacade has stored: version, start URL, off URL and read state. A null result means no
 * notice is to be shown. Stored values carry over between fetches within a test, so the order of
 * the fetches in onlyTheNewestNoticeInForceIsShown matters.
 */
package jp.co.velmetia.pixtylin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import contentserver.ContentServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import jp.co.velmetia.picutecommon.control.dto.CameraNoticeDto;
import jp.co.velmetia.picutecommon.control.facade.CameraTopFacade;
import jp.co.velmetia.picutecommon.control.facade.NoticeFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: CameraTopFacade.getNotice reads the server's notice XML. */
@RunWith(RobolectricTestRunner.class)
public class NoticeFetchTest {
	/**
	 * Timestamps in the notice XML's format: PAST has already been reached and FUTURE has not, so
	 * an entry running from PAST to FUTURE is in force.
	 */
	private static final String PAST = "201001010000";
	private static final String FUTURE = "209901010000";
	private final Locale saved = Locale.getDefault();
	private ContentServer server;
	private Application app;
	private NoticeFacade stored;
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile.
	 */
	private volatile String served;

	@Before
	public void startServer() throws Exception {
		server = ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		stored = new NoticeFacade(app);
	}

	@After
	public void stopServer() {
		server.stop();
		Locale.setDefault(saved);
	}

	@Test
	public void servedNoticeIsFetchedAndStored() {
		Locale.setDefault(Locale.US);
		CameraNoticeDto notice = new CameraTopFacade(app).getNotice();

		// Without serve(), the server answers with its own notice, version 3.
		assertEquals(3, notice.getVersion());
		assertEquals("New frames in the shop", notice.getTitle());
		assertEquals("New frames and stamps are waiting for you in the shop.", notice.getMessage());
		assertEquals("3", stored.getNoticeVersion());
		assertEquals("http://localhost:18080/notice/news3.html", stored.getStartUrl());
		assertEquals("http://localhost:18080/notice/read.html", stored.getOffUrl());
	}

	/** The server answers the notice XML with {@link #served}. */
	private void serve() {
		server.handle("/notice/notice.xml", ex -> {
			byte[] body = served.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
	}

	@Test
	public void onlyTheNewestNoticeInForceIsShown() {
		serve();
		// The first entry has already ended and the second has not started, so neither is in
		// force: nothing is returned and nothing is stored.
		assertNull(fetch(entry(2, PAST, "201101010000")));
		assertNull(fetch(entry(2, FUTURE, "")));
		assertEquals("", stored.getNoticeVersion());
		assertEquals("", stored.getStartUrl());

		Locale.setDefault(Locale.JAPAN);
		// Version 6 has empty dates yet is chosen over 4 and 5, so an empty date does not rule an
		// entry out; under Locale.JAPAN the ja title is picked.
		CameraNoticeDto newest = fetch(entry(4, PAST, FUTURE) + entry(6, "", "") + entry(5, PAST, FUTURE));
		assertEquals("ja6", newest.getTitle());
		assertEquals("6", stored.getNoticeVersion());
		assertEquals("http://s/6", stored.getStartUrl());

		// A version below the stored 6 gives null, and the stored off URL stays the one from
		// version 6.
		assertNull("older", fetch(entry(5, PAST, FUTURE)));
		assertEquals("http://o/6", stored.getOffUrl());
		// The same version as the stored one, not yet read, is shown again.
		assertEquals(6, fetch(entry(6, PAST, FUTURE)).getVersion());

		// Marking the notice read hides that version, while a higher version is shown and replaces
		// the stored version.
		stored.setNoticeState("1");
		assertNull("already read", fetch(entry(6, PAST, FUTURE)));
		assertEquals(7, fetch(entry(7, PAST, FUTURE)).getVersion());
		assertEquals("7", stored.getNoticeVersion());
	}

	@Test
	public void aCountWithSpaceAroundItIsRead() {
		serve();
		// The Count value has newlines and spaces around the 1; it is still read, and the one
		// entry is returned.
		assertEquals(2, fetch("\n  1\n  ", entry(2, PAST, FUTURE)).getVersion());
	}

	private CameraNoticeDto fetch(String entries) {
		// Count is the number of MessageData opening tags. Splitting with limit -1 keeps trailing
		// empty pieces, so three entries give four pieces and Count 3.
		return fetch(String.valueOf(entries.split("<MessageData>", -1).length - 1), entries);
	}

	private CameraNoticeDto fetch(String count, String entries) {
		served = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CameraNotice><Count>" + count + "</Count>"
				+ entries + "</CameraNotice>";
		return new CameraTopFacade(app).getNotice();
	}

	/**
	 * Each entry has a default-language message and a ja message. Titles are "t" or "ja" followed
	 * by the version, and both URLs end in the version, so assertions can tell which entry was
	 * stored.
	 */
	private static String entry(int version, String start, String end) {
		return "<MessageData><Version>" + version + "</Version><StartDate>" + start + "</StartDate><EndDate>" + end
				+ "</EndDate><StartUrl>http://s/" + version + "</StartUrl><OffUrl>http://o/" + version + "</OffUrl>"
				+ "<Message><LanguageCd>default</LanguageCd><Title>t" + version + "</Title><MessageContent>m"
				+ "</MessageContent></Message><Message><LanguageCd>ja</LanguageCd><Title>ja" + version
				+ "</Title><MessageContent>m</MessageContent></Message></MessageData>";
	}
}
