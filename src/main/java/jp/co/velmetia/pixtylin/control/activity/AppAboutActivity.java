/*
 * About screen that makes its two link text views clickable and shows the privacy link only when
 * CommonUtil reports a Japanese locale. The company link is shown for every locale.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

public class AppAboutActivity extends AbstractBaseActivity {
	private TextView privacyUrl = null;
	private TextView companyUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_about);
		privacyUrl = (TextView)findViewById(R.id.appAbout_url_privacy);
		// LinkMovementMethod lets links inside the text respond to taps.
		privacyUrl.setMovementMethod(LinkMovementMethod.getInstance());
		companyUrl = (TextView)findViewById(R.id.appAbout_url_company);
		companyUrl.setMovementMethod(LinkMovementMethod.getInstance());
		setLayoutShow();
	}
	
	/**
	 * The privacy view becomes GONE for other locales, so it also gives up its space in the
	 * layout.
	 */
	private void setLayoutShow(){
		if(CommonUtil.isJapaneseLocal()){
			privacyUrl.setVisibility(View.VISIBLE);
		}else{
			privacyUrl.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected String getActivityName() {
		return this.getClass().getName();
	}
}
