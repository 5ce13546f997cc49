/*
 * Loads a caution page into a WebView with JavaScript and zoom enabled, using a URL built from
 * Constants.HTTP_SCHEME plus the domain and information_caution strings. The WebViewClient shows a
 * cancelable loading dialog when a page starts and dismisses it when the page finishes.
 * loadingDialog is the shared state and is null whenever no dialog is up. Canceling the dialog
 * also stops the load, and the back key steps back through WebView history before leaving.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

/**
 * 注意事項画面表示Activityクラス。<br>
 */
public class InfoCautionActivity extends AbstractBaseActivity {
	/** WebViewクラス */
	private WebView wView;

	/** プログレスバー用クラス */
	private ProgressDialog loadingDialog;

	/**
	 * WebViewClient<br>
	 */
	private WebViewClient webClient = new WebViewClient() {

		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			// The null check keeps a single dialog when another page start arrives before the
			// previous page has finished.
			if (loadingDialog == null) {
				// ダイアログ表示
				loadingDialog = getLoadingDialog();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// ダイアログ非表示
			if (null != loadingDialog && loadingDialog.isShowing()) {
				// Clearing the field lets the next page start create a fresh dialog.
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			super.onPageFinished(view, url);
		}

	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_caution);
		wView = (WebView) findViewById(R.id.webViewcaution);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.getSettings().setBuiltInZoomControls(true);
		wView.getSettings().setSupportZoom(true);
		wView.setWebViewClient(webClient);

		final StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(Constants.HTTP_SCHEME);
		sbUrl.append(getResources().getString(R.string.domain));
		sbUrl.append(getResources().getString(R.string.information_caution));

		wView.loadUrl(sbUrl.toString());

	}

	/**
	 * ローディングダイアログ取得 <br>
	 *
	 * @return ProgressDialog ローディングプログレスバー
	 */
	private ProgressDialog getLoadingDialog() {
		// The dialog is indeterminate and cancelable; its cancel listener clears the field and
		// stops loading, so onPageFinished then finds nothing to dismiss.
		return ProgressDialog.show(InfoCautionActivity.this,
				null,
				getResources().getString(R.string.loading_process), true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {
						if (null != loadingDialog) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						if (null != wView) {
							wView.stopLoading();
						}
					}
				});
	}

	@Override
	protected String getActivityName() {
		return getClass().getName();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Consumes the back key only while the WebView has history; otherwise default handling
		// leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)
						&& wView.canGoBack()) {
			wView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
