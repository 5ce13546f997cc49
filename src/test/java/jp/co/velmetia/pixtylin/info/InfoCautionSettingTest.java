/*
 * Checks the caution setting screen against the agreement state stored through
 * CautionSettingFacade, where "1" checks yes and "0" checks no. A click on the other radio button
 * opens a confirmation dialog. OK stores the new answer, while the cancel button or a cancelled
 * dialog leaves the stored answer and its button checked. The last test follows the caution text
 * to the caution page's web view and checks that a dialog shows only while the page loads. It then
 * fetches the page's URL from a local content server.
 */
package jp.co.velmetia.pixtylin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import contentserver.ContentServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jp.co.velmetia.picutecommon.common.PicuteGoogleAnalyticsTracker;
import jp.co.velmetia.picutecommon.control.facade.CautionSettingFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.Wait;
import jp.co.velmetia.pixtylin.control.activity.CautionSettingActivity;
import jp.co.velmetia.pixtylin.control.activity.InfoCautionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the caution setting (stored agreement, confirmation, analytics) and the caution page. */
@RunWith(RobolectricTestRunner.class)
public class InfoCautionSettingTest {

	@Test
	public void changedAnswerIsConfirmedStoredAndSwitchesTracking() throws Exception {
		// The facade is read again after each dialog to see what was stored; the activity reads
		// the same state when it is set up.
		CautionSettingFacade stored = new CautionSettingFacade(RuntimeEnvironment.getApplication());
		stored.setAgreementState("1");
		CautionSettingActivity setting = Robolectric.buildActivity(CautionSettingActivity.class).setup().get();
		RadioButton yes = setting.findViewById(R.id.agreement_radio_yes);
		RadioButton no = setting.findViewById(R.id.agreement_radio_no);
		assertTrue(yes.isChecked());

		no.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// The cancel button must undo the click, so yes stays checked and "1" stays stored.
		confirm.findViewById(R.id.change_set_cancel).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(yes.isChecked());
		assertEquals("1", stored.getAgreementState());

		no.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.change_set_ok).performClick();
		assertTrue(no.isChecked());
		assertEquals("0", stored.getAgreementState());
		// Sent while "0" is stored; the final check expects the tracker never to have recorded it.
		PicuteGoogleAnalyticsTracker.trackPageEvent("cautionTest", "off", "", 0);
		// The pause gives time for an event that would be recorded to arrive before its absence is
		// checked at the end.
		Thread.sleep(300);

		yes.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.change_set_ok).performClick();
		assertEquals("1", stored.getAgreementState());
		PicuteGoogleAnalyticsTracker.trackPageEvent("cautionTest", "on", "", 0);
		// Events are kept as category/action/label/value strings, so ("cautionTest", "on", "", 0)
		// appears as "cautionTest/on//0".
		Wait.until("the event to be tracked",
				() -> GoogleAnalyticsTracker.getInstance().getEvents().contains("cautionTest/on//0"));
		assertFalse(GoogleAnalyticsTracker.getInstance().getEvents().contains("cautionTest/off//0"));
	}

	@Test
	public void confirmDismissedByBackOrOutsideTapKeepsTheStoredAnswerChecked() {
		CautionSettingFacade stored = new CautionSettingFacade(RuntimeEnvironment.getApplication());
		stored.setAgreementState("1");
		CautionSettingActivity setting = Robolectric.buildActivity(CautionSettingActivity.class).setup().get();
		RadioButton yes = setting.findViewById(R.id.agreement_radio_yes);
		RadioButton no = setting.findViewById(R.id.agreement_radio_no);

		no.performClick();
		// cancel() stands for a Back press or an outside tap; idling the main looper runs the
		// cancel handling before the checks.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(yes.isChecked());
		assertEquals("1", stored.getAgreementState());

		// The same case from the other side: with "0" stored, a fresh activity and a click on yes,
		// cancelling must keep no checked.
		stored.setAgreementState("0");
		setting = Robolectric.buildActivity(CautionSettingActivity.class).setup().get();
		no = setting.findViewById(R.id.agreement_radio_no);
		((RadioButton) setting.findViewById(R.id.agreement_radio_yes)).performClick();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(no.isChecked());
		assertEquals("0", stored.getAgreementState());
	}

	@Test
	public void cautionTextOpensTheServersCautionPage() throws Exception {
		CautionSettingActivity setting = Robolectric.buildActivity(CautionSettingActivity.class).setup().get();
		setting.findViewById(R.id.caution_text_info).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(InfoCautionActivity.class.getName(), next.getComponent().getClassName());

		InfoCautionActivity caution = Robolectric.buildActivity(InfoCautionActivity.class, next).setup().get();
		WebView web = caution.findViewById(R.id.webViewcaution);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page address is on localhost port 18080, where the ContentServer started below
		// answers.
		assertEquals("http://localhost:18080/info/caution.html", url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client is called by hand: a dialog shows when the page starts and is gone when it
		// finishes.
		client.onPageStarted(web, url, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(web, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ContentServer server = ContentServer.start();
		try {
			HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, page.getResponseCode());
			try (InputStream in = page.getInputStream()) {
				// The served page must contain the words "usage data".
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("usage data"));
			}
		} finally {
			server.stop();
		}
	}
}
