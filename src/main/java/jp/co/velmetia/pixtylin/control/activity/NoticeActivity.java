/*
 * Shows a notice or questionnaire page in a WebView and records when the user reaches its end
 * page. onCreate chooses the start URL. It opens the questionnaire "before" or "after" page when
 * the facade's notice version is "1" or the "bundle_question" extra is "1", and the facade's start
 * URL otherwise, then posts it with form parameters. From there the WebViewClient drives the
 * screen: every page start runs saveNoticeState and opens a progress dialog, every page finish
 * closes it, and special URLs are turned into screen changes. The loadingDialog field is shared by
 * the client, the cancel listener and onDestroy, and each of them nulls it after dismissing so the
 * next page start can create a new one.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.facade.NoticeFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

import org.apache.http.util.EncodingUtils;

/**
 * お知らせ・アンケート画面
 */
public class NoticeActivity extends AbstractBaseActivity {
    /** 加载url的进度条 */
    private ProgressDialog loadingDialog;

    /** アンケート表示フラグ */
    private String isForQuestion;

    //遷移先WEBビュー
    private WebView wView;
    
    /**
     * Reads and writes the notice and answer states; it must be created in onCreate before the
     * client is attached, because saveNoticeState uses it on the first page start.
     */
    private NoticeFacade mFacade;

    /**  页面显示时的处理 */
    private WebViewClient webClient = new WebViewClient() {

        /**
         * 当页面开始加载时调用
         */
        @Override
        public void onPageStarted(WebView view, String url,
                Bitmap favicon) {
            // Runs on every page start, so the state is written as soon as the end URL begins
            // loading, even if it never finishes.
            saveNoticeState(url);
            // Only one dialog at a time: redirects that fire several page starts reuse the dialog
            // already showing.
            if (loadingDialog == null) {
                loadingDialog = getLoadingDialog();
            }
            super.onPageStarted(view, url, favicon);
        }
     
        /**
         * 当页面加载完毕时调用
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadingDialog !=null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Nulling it lets the next page start create a fresh dialog.
                loadingDialog = null;
            }
            super.onPageFinished(view, url);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Questionnaire entry URLs carrying the qn_uniqueId placeholder get it replaced by the
            // current millisecond time, so each load has a distinct value (e.g. id=qn_uniqueId
            // becomes id=123456789); returning true means the app handled the load itself, as a
            // plain GET.
            if (url.startsWith("http://enq.mopita.com/el/entry")
                    && url.contains("qn_uniqueId")) {
                String newUrl = url.replace("qn_uniqueId",
                        String.valueOf(System.currentTimeMillis()));
                wView.loadUrl(newUrl);
                return true;
            } else if ("http://qn_toShop/".equals(url)) {
                Intent intent = new Intent(NoticeActivity.this, ShopActivity.class);
                startActivity(intent);
                finish();
                return true;
                
            } else if ("http://qn_toHome/".equals(url)) {
                Intent intent = new Intent(NoticeActivity.this, CameraTopActivity.class);
                startActivity(intent);
                finish();
                return true;
                
            } else if ("http://qn_toBack/".equals(url)) {
                //戻るボタン制御
                finish();
                return true;
                
            } else if (url.startsWith("http://www.velmetia.co.jp")) {
                //外部ブラウザ
                Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);             
             
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    };    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_questionnarie);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isForQuestion = bundle.getString("bundle_question");
        }

        mFacade = new NoticeFacade(this);
        
        wView = (WebView) this.findViewById(R.id.webViewQues);

        wView.getSettings().setJavaScriptEnabled(true);
        wView.getSettings().setBuiltInZoomControls(true);
        wView.getSettings().setSupportZoom(true);

        wView.setWebViewClient(webClient);
        
        String targetUrl;
        // Uses the same test as saveNoticeState, so the page opened here matches the state that
        // will later be written.
        if ("1".equals(mFacade.getNoticeVersion())
                || "1".equals(isForQuestion)) {
            String answerState = mFacade.getAnswerState();
            // The answer state "1" written by saveNoticeState leads here to the "after" page; an
            // empty or "0" state shows the "before" page.
            if (!StringUtil.isEmpty(answerState) && !"0".equals(answerState)) {
                targetUrl = Constants.HTTP_SCHEME + getResources().getString(R.string.domain)
                + getResources().getString(R.string.questionnaire_after);
            } else {
                targetUrl = Constants.HTTP_SCHEME + getResources().getString(R.string.domain)
                + getResources().getString(R.string.questionnaire_before);
            }
        } else {
            targetUrl = mFacade.getStartUrl();
        }

        // COUNTRY_CD is always sent empty; LANGUAGE_CD is the default locale's country code in
        // lower case, e.g. a Japan locale gives "jp".
        String countryCd = "";
        //パライメータを問い合わせURLに渡す。
        wView.postUrl(targetUrl, EncodingUtils.getBytes(
                "COUNTRY_CD=" + countryCd
                + "&LANGUAGE_CD="
                + Locale.getDefault().getCountry().toLowerCase(),
                "BASE64"));
    }

    /** 加载对话框 */
    private ProgressDialog getLoadingDialog() {
        String loadingText = getResources().getString(R.string.loading_process);
        // The dialog is indeterminate and cancelable: cancelling it dismisses it, clears the field
        // and stops the WebView's current load.
        return ProgressDialog.show(NoticeActivity.this, null,
                loadingText, true, true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (wView != null) {
                            wView.stopLoading();
                        }
                    }
                });
    }

    /**
     * 終了URLに到達したらお知らせ・アンケートの状態を「１」に更新
     * @param url URL
     */
    private void saveNoticeState(String url) {
        // The end URL is the questionnaire "after" page in question mode, and the facade's off URL
        // otherwise; only an exact string match counts.
        String offUrl;
        if ("1".equals(isForQuestion)) {
            //アンケート閲覧後
            offUrl = Constants.HTTP_SCHEME + getResources().getString(R.string.domain)
            + getResources().getString(R.string.questionnaire_after);
        } else {
            offUrl = mFacade.getOffUrl();
        }
        // An empty end URL never matches, so no state is written.
        if (!StringUtil.isEmpty(offUrl) && offUrl.equals(url)) {
            // In questionnaire mode the answer state is set, which makes later launches open the
            // "after" page.
            if ("1".equals(mFacade.getNoticeVersion())
                    || "1".equals(isForQuestion)) {
                mFacade.setAnswerState("1");
            } else {
                //お知らせSTATEを更新
                mFacade.setNoticeState("1");
            }
            
            //プッシュ通知を消す
            if ("1".equals(mFacade.getNoticeVersion())
                    || !"1".equals(isForQuestion)) {
                NotificationManager nm =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(Constants.ID_NOTIFICATION);
            }
        }
    }

    @Override
    protected String getActivityName() {
        return this.getClass().getName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; default handling runs only when there is
        // no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            
            if (wView.canGoBack()) {
                wView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it is not left attached to a finished window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        mFacade = null;
        super.onDestroy();
    }
}
