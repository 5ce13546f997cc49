/*
 * Contact screen: tapping the mail link builds a prefilled email and hands it to a mail app, and
 * the explanatory texts are shown only for a Japanese locale. onCreate loads the layout and wires
 * the link to mailer. setLayoutShow then looks up the four notice views and sets their visibility.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

/**
 * フィードバックメール送信Activityクラス。<br>
 */
public class ConsultationActivity extends AbstractBaseActivity {

	/**ボタン レイアウト変数宣言*/
    private TextView mailLink;
	private TextView attention;
	private TextView mailInfo;
	private TextView infoDevice;
	private TextView infoOs;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultation);

		mailLink = (TextView) findViewById(R.id.maillink);
		mailLink.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View view) {
				mailer();
			}
		});
		setLayoutShow();
	}

	/**
	 * メーラ起動呼び出し処理<br>
	 * 件名はアプリ名<br>
	 * <br>本文記載事項：以下の項目が記載されていること<br>
	 * １OS名(android)<br>
	 *************************************************************<br>
	 * 2アプリケーションバージョン<br>
	 * ************************************************************<br>
	 * 3ご利用の端末機種名<br>
	 * ************************************************************<br>
	 * 4お問い合わせ内容<br>
	 * <br>
	 * 空白改行を２つつけるといい表示になります<br><br>
	 * ************************************************************
	 */
	private void mailer(){
		// The body is the OS label followed by Build.VERSION.RELEASE, the version label, the
		// device label followed by Build.MODEL, two empty lines and then the inquiry prompt. For
		// example, release "8.0" and model "ABC" give "<os label>8.0\n<version label>\n<device
		// label>ABC\n\n\n<prompt>".
		String mailBody = this.getString(R.string.contact_mailinfo_os)
		  					+ Build.VERSION.RELEASE + "\n"
							+ getString(R.string.contact_mailinfo_appliVer)+ "\n"
							+ getString(R.string.contact_mailinfo_device)
							+ Build.MODEL + "\n"+ "\n" + "\n"
							+ getString(R.string.contact_mailinfo_text);
		String subject = getString(R.string.app_name);
		// ACTION_SENDTO with a mailto: URI aims the intent at apps that handle email addresses;
		// the recipient comes from the contact_mail_url string.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("plain/text");
		intent.setData(Uri.parse("mailto:" + getString(R.string.contact_mail_url)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, mailBody);
		// NEW_TASK starts the mail app in its own task rather than on top of this activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	/**
	 * 画面共通処理：テキスト表示ロケール判定<br>
	 * 文字表示/非表示
	 */
	private void setLayoutShow() {

		attention = (TextView) findViewById(R.id.contact_attention);
		mailInfo = (TextView) findViewById(R.id.contact_mail_info);
		infoDevice = (TextView) findViewById(R.id.contact_info_device);
		infoOs = (TextView) findViewById(R.id.contact_info_os);

		// 日本語である場合表示させる
		if(CommonUtil.isJapaneseLocal()) {
			attention.setVisibility(View.VISIBLE);
			mailInfo.setVisibility(View.VISIBLE);
			infoDevice.setVisibility(View.VISIBLE);
			infoOs.setVisibility(View.VISIBLE);

		// 日本語以外の場合は文字を非表示にさせる
		} else {
			attention.setVisibility(View.GONE);
			mailInfo.setVisibility(View.GONE);
			infoDevice.setVisibility(View.GONE);
			infoOs.setVisibility(View.GONE);

		}
	}

	@Override
	protected String getActivityName() {
		return getClass().getName();
	}
}
