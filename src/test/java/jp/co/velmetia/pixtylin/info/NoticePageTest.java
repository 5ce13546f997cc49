/*
 * Robolectric tests of how a notice reaches the user. Starting CameraTopActivity fetches the
 * server's notice and posts a notification whose tap intent opens NoticeActivity, which POSTs a
 * start page or questionnaire page into its WebView. The tests call the WebViewClient that the
 * activity installs directly, through onPageStarted and shouldOverrideUrlLoading. They check which
 * URLs mark the notice read or the questionnaire answered, which links start another activity, and
 * which finish the page. PostRecordingWebView replaces the WebView shadow so the posted URL and
 * body can be asserted.
 */
package jp.co.velmetia.pixtylin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import contentserver.ContentServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.control.facade.CameraTopFacade;
import jp.co.velmetia.picutecommon.control.facade.NoticeFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.CameraTopActivity;
import jp.co.velmetia.pixtylin.control.activity.NoticeActivity;
import jp.co.velmetia.pixtylin.control.activity.ShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 4: the start posts a new notice; NoticeActivity shows it or the questionnaire and follows the
 * page's links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoticePageTest.PostRecordingWebView.class)
public class NoticePageTest {
	/**
	 * Base URL of the ContentServer; the expected notice and questionnaire URLs are built from it.
	 */
	private static final String SERVER = "http://localhost:18080/";

	/** Robolectric's WebView shadow does not record postUrl; this one does. */
	@Implements(WebView.class)
	public static class PostRecordingWebView extends ShadowWebView {
		/**
		 * These fields keep only the most recent postUrl call.
		 */
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The body is decoded as UTF-8 so its form fields can be compared as text.
			postedData = new String(postData, StandardCharsets.UTF_8);
		}
	}

	private ContentServer server;
	private Application app;

	@Before
	public void startServer() throws Exception {
		server = ContentServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startPostsTheNoticeWhosePageMarksItReadAtItsEnd() {
		// startTop triggers the fetch and returns the shadow notification manager; the
		// notification under Constants.ID_NOTIFICATION carries the notice title.
		Notification posted = startTop().getNotification(Constants.ID_NOTIFICATION);
		assertEquals("New frames in the shop", posted.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		// The tap intent has no extras, which is why open(null) below builds the same case: with
		// no bundle_question the activity shows the notice page, not the questionnaire.
		assertNull(tap.getExtras());
		NoticeActivity page = Robolectric.buildActivity(NoticeActivity.class, tap).setup().get();
		PostRecordingWebView web = Shadow.extract(web(page));
		assertEquals(SERVER + "notice/news3.html", web.postedUrl);
		// The POST body starts with an empty country code, followed by the language code field.
		assertTrue(web.postedData, web.postedData.startsWith("COUNTRY_CD=&LANGUAGE_CD="));

		// Starting the notice's off URL marks it read, so starting the top screen again posts no
		// notification.
		client(page).onPageStarted(web(page), SERVER + "notice/read.html", null);
		assertNull(startTop().getNotification(Constants.ID_NOTIFICATION));
	}

	/** Starts the top screen until its start-up task ends; returns the notification manager. */
	private ShadowNotificationManager startTop() {
		// setup runs create, start and resume. The start-up work then runs behind dialog 1, so the
		// test waits for that dialog to close before it reads notifications.
		CameraTopActivity top = Robolectric.buildActivity(CameraTopActivity.class).setup().get();
		Wait.until("the loading dialog to close", () -> shadowOf(top).getDialogById(1) == null);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void questionnaireFromTheShopLinkIsAnsweredOnce() {
		// bundle_question "1" opens the questionnaire; while it is unanswered, the before page is
		// posted.
		NoticeActivity page = open("1");
		assertEquals(SERVER + "questionnaire/before.html", ((PostRecordingWebView) Shadow.extract(web(page))).postedUrl);

		// The client takes over the questionnaire link and loads it again with the uid placeholder
		// replaced by a numeric id.
		assertTrue(client(page).shouldOverrideUrlLoading(web(page),
				"http://enq.mopita.com/el/entry?enq=pixtylin&uid=qn_uniqueId"));
		assertTrue(shadowOf(web(page)).getLastLoadedUrl(),
				shadowOf(web(page)).getLastLoadedUrl().matches("http://enq.mopita.com/el/entry\\?enq=pixtylin&uid=\\d+"));

		// Starting the after page records the answer state "1"; after that, opening the
		// questionnaire posts the after page instead of the before page.
		client(page).onPageStarted(web(page), SERVER + "questionnaire/after.html", null);
		assertEquals("1", new NoticeFacade(app).getAnswerState());
		assertEquals(SERVER + "questionnaire/after.html", ((PostRecordingWebView) Shadow.extract(web(open("1")))).postedUrl);
	}

	@Test
	public void questionnaireNoticeOpensTheQuestionnaire() {
		// The handler replaces the served notice with one whose start and off URLs are the
		// questionnaire pages, with no dates.
		server.handle("/notice/notice.xml", ex -> {
			byte[] body = ("<CameraNotice><Count>1</Count><MessageData><Version>1</Version><StartUrl>" + SERVER
					+ "questionnaire/before.html</StartUrl><OffUrl>" + SERVER + "questionnaire/after.html</OffUrl>"
					+ "<Message><LanguageCd>default</LanguageCd><Title>Q</Title><MessageContent>Q</MessageContent>"
					+ "</Message></MessageData></CameraNotice>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		// getNotice stores this notice's URLs, and NoticeActivity then posts them even without a
		// bundle_question extra.
		assertEquals(1, new CameraTopFacade(app).getNotice().getVersion());
		NoticeActivity page = open(null);
		assertEquals(SERVER + "questionnaire/before.html", ((PostRecordingWebView) Shadow.extract(web(page))).postedUrl);

		client(page).onPageStarted(web(page), SERVER + "questionnaire/after.html", null);
		assertEquals("1", new NoticeFacade(app).getAnswerState());
	}

	@Test
	public void specialLinksGoToShopHomeOrBack() {
		NoticeActivity page = open(null);
		// A link outside the server returns true and leaves through an ACTION_VIEW intent. The
		// notice's off URL returns false, so the WebView loads it itself and the page stays open.
		assertTrue(client(page).shouldOverrideUrlLoading(web(page), "http://www.velmetia.co.jp/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		assertFalse(client(page).shouldOverrideUrlLoading(web(page), SERVER + "notice/read.html"));
		assertFalse(page.isFinishing());

		// The qn_toHome, qn_toShop and qn_toBack hosts are handled by the client: home starts
		// CameraTopActivity, shop starts ShopActivity and back starts nothing. All three finish
		// the page, so each case needs a freshly opened page.
		assertTrue(client(page).shouldOverrideUrlLoading(web(page), "http://qn_toHome/"));
		assertEquals(CameraTopActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		page = open(null);
		client(page).shouldOverrideUrlLoading(web(page), "http://qn_toShop/");
		assertEquals(ShopActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		page = open(null);
		client(page).shouldOverrideUrlLoading(web(page), "http://qn_toBack/");
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}

	private NoticeActivity open(String question) {
		Intent intent = new Intent(app, NoticeActivity.class);
		if (question != null) {
			intent.putExtra("bundle_question", question);
		}
		return Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
	}

	private static WebView web(NoticeActivity page) {
		return page.findViewById(R.id.webViewQues);
	}

	/**
	 * Returns the WebViewClient that the activity set on webViewQues, so tests can call its
	 * callbacks directly.
	 */
	private static WebViewClient client(NoticeActivity page) {
		return shadowOf(web(page)).getWebViewClient();
	}
}
