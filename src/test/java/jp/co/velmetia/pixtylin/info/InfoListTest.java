/*
 * Robolectric tests of the info screen: they build InfoActivity, check its list's size and first
 * row text, then click each row and compare the activity it starts; they also check the About
 * screen's links and the Contact screen's mail intent. Tests that change the default locale rely
 * on restoreLocale to put the saved one back after each test, so later tests see the locale the
 * JVM started with.
 */
package jp.co.velmetia.pixtylin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.AppAboutActivity;
import jp.co.velmetia.pixtylin.control.activity.CautionSettingActivity;
import jp.co.velmetia.pixtylin.control.activity.ConsultationActivity;
import jp.co.velmetia.pixtylin.control.activity.InfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the info list and the About and Contact screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoListTest {
	/**
	 * Captured when the test instance is created, before any test body calls setDefault, so it
	 * holds the locale the run started with.
	 */
	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	@Test
	public void listOpensAboutContactAndCautionSetting() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ListView list = info.findViewById(R.id.info_list);
		assertEquals(3, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row; the cast holds only while the
		// adapter's rows are plain TextViews.
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		assertEquals(info.getString(R.string.info_item_appAbout), row.getText().toString());

		Class<?>[] opened = {AppAboutActivity.class, ConsultationActivity.class, CautionSettingActivity.class};
		// Row i must start opened[i]. getNextStartedActivity takes each intent off the queue, so
		// the next click's intent is the one read next.
		for (int i = 0; i < 3; i++) {
			shadowOf(list).performItemClick(i);
			Intent next = shadowOf(info).getNextStartedActivity();
			assertEquals(opened[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsPrivacyLinkOnlyInJapanese() {
		// The About screen sets the privacy link's visibility when it is built, so
		// privacyVisibility builds a fresh activity after each locale change.
		Locale.setDefault(Locale.JAPAN);
		assertEquals(View.VISIBLE, privacyVisibility());
		Locale.setDefault(Locale.US);
		assertEquals(View.GONE, privacyVisibility());
	}

	private int privacyVisibility() {
		Activity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
		TextView company = about.findViewById(R.id.appAbout_url_company);
		// The company link must be visible in both locales; only the privacy link depends on the
		// language.
		assertEquals(View.VISIBLE, company.getVisibility());
		return about.findViewById(R.id.appAbout_url_privacy).getVisibility();
	}

	@Test
	public void contactMailLinkWritesToTheContactAddress() throws Exception {
		Activity contact = Robolectric.buildActivity(ConsultationActivity.class).setup().get();
		contact.findViewById(R.id.maillink).performClick();

		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + contact.getString(R.string.contact_mail_url), mail.getDataString());
		assertEquals(contact.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body must hold the OS release, the app's versionName from the package manager and
		// the device model after a colon; passing the body as the message prints it when a check
		// fails.
		assertTrue(body, body.contains("Android " + Build.VERSION.RELEASE));
		assertTrue(body, body.contains(contact.getPackageManager()
				.getPackageInfo(contact.getPackageName(), 0).versionName));
		assertTrue(body, body.contains(": " + Build.MODEL));
	}
}
