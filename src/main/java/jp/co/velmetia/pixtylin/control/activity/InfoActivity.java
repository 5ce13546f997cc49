/*
 * Lists the info_items string array and opens a screen for the tapped row: position 0 opens
 * AppAboutActivity, 1 opens ConsultationActivity and 2 opens CautionSettingActivity. Any other
 * position does nothing.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

/**
 * アプリの情報表示Activity。<br>
 */
public class InfoActivity extends AbstractBaseActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// R.xml.info_items is passed as the row resource, and each string from the array is
		// rendered in it.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.xml.info_items,
				getResources().getStringArray(R.array.info_items));

		final ListView infoView = (ListView) findViewById(R.id.info_list);

		infoView.setAdapter(adapter);

		infoView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The case numbers follow the order of the info_items array, so reordering that
				// array means changing these cases too.
				switch (position) {
					case 0:
						final Intent infoIntent = new Intent(InfoActivity.this,
							AppAboutActivity.class);
						startActivity(infoIntent);
						break;

					case 1:
						final Intent contactusIntent = new Intent(InfoActivity.this,
							ConsultationActivity.class);
						startActivity(contactusIntent);
						break;
					case 2:
						final Intent cautionSettingintent = new Intent(
								InfoActivity.this, CautionSettingActivity.class);
						startActivity(cautionSettingintent);
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	protected String getActivityName() {
		return getClass().getName();
	}
}
