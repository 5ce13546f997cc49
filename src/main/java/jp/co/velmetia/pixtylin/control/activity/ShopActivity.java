/*
 * Hosts a web shop page in a WebView and connects it to in-app billing and to image downloads.
 * Scripts on the page call the methods exposed under the "shop" interface name to check a
 * product's status, start a purchase or download, or move between screens. Purchase results arrive
 * later through ShopPurchaseObserver, registered with ResponseHandler; on RESULT_OK it records the
 * purchase history and starts a download. Each download reports a result code to the handler
 * field, which either calls back into the page or opens a dialog that can rebuild and retry the
 * task. The page's calls write countryCd, languageCd, mGAInfo and task, and the observer, dialogs
 * and navigation read those fields later, so doPurchase must store its arguments before the
 * purchase response comes back.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velmetia.picutecommon.billing.BillingService;
import jp.co.velmetia.picutecommon.billing.Consts;
import jp.co.velmetia.picutecommon.billing.PurchaseObserver;
import jp.co.velmetia.picutecommon.billing.ResponseHandler;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.PicuteGoogleAnalyticsTracker;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.facade.ShopFacade;
import jp.co.velmetia.picutecommon.control.task.FileDownloadTask;
import jp.co.velmetia.picutecommon.control.task.PurchaseHistoryInsertTask;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

import org.apache.http.util.EncodingUtils;

/**
 * ショップ画面
 *
 */
public class ShopActivity extends AbstractBaseActivity {

    /** チャーリスト表示画面から遷移 の ACTION */
    public final static String CHARALIST_ACTION = "charaList.action";

    /** Log用TAG */
    private static final String TAG = ShopActivity.class.getName();
    /** javascriptで使用するオブジェクト名 */
    private static final String JS_IF_NAME = "shop";
    /** ダイアログ(課金アイテム接続不可時)のID */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    /** ダイアログ(課金アイテム使用不可時)のID */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /** Download失敗の場合定数 */
    public static final int DIALOG_DOWNLOAD_ERROR = 11;
    /** SDカードDisable時のダイアログ */
    public static final int DIALOG_SDCARD_DISABLED = 3;

    /** 表示中のダイアログ */
    protected Dialog dialog;
    /** ダイアログ表示中フラグ */
    protected boolean isShowDialog;

    /**
     * Starts true. onCreate clears it when checkBillingSupported fails, and onBillingSupported
     * overwrites it. While it is false, doPurchase shows the not-supported dialog instead of
     * requesting a purchase.
     */
    private boolean mCanBilling = true;
    /** WebView */
    private WebView web;
    /** Facade */
    private ShopFacade mFacade;
    /** ProgressDialog */
    private ProgressDialog loadingDialog;
    /**
     * Created on the UI thread in onCreate and handed to the purchase observer's superclass
     * constructor.
     */
    private Handler mHandler;
    private ShopPurchaseObserver mShopPurchaseObserver;
    /**
     * Given this activity as its context in onCreate and unbound in onDestroy. It checks billing
     * support, requests purchases and restores transactions.
     */
    private BillingService mBillingService;
    /** 画面のタイトルテキスト */
    private TextView tilteText;

    /**
     * Empty for the shop top, then set by doPurchase. postPurchase, toShopTop and goBack all send
     * it back to the server, so they use the country from the latest doPurchase call.
     */
    private String countryCd;

    /**
     * Set only by doPurchase and read only by postPurchase, which passes it to doDownload. It
     * stays null until the first purchase request.
     */
    private String languageCd;
    /** GoogleAnalytics追加 S */
    /** 商品の追加時に投げるGA関連情報 */
    private String mGAInfo = null;
    /** 実行環境名（stg_ or rel_） */
    private String mGACategoryPrefix = "";
    /** GoogleAnalytics追加 E */

    /**
     * WebViewクライアント
     */
    private WebViewClient webClient = new WebViewClient() {

        /**
         * 画面遷移時に呼ばれるメソッド
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A dialog is created only when none is held. A redirect that fires onPageStarted
            // again during a load reuses the dialog already on screen instead of stacking a second
            // one.
            if (loadingDialog == null) {
                loadingDialog = getLoadingDialog();
            }
            // Runs for every URL the WebView starts, redirects included, so the title bar and the
            // notification state follow each page.
            setShopTitle(url);
            saveNoticeState(url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 画面表示時に呼ばれるメソッド
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // The field is cleared after dismissal so the next onPageStarted builds a new dialog.
            // If the user cancelled the dialog, the field is already null and this does nothing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            super.onPageFinished(view, url);
        }

        /**
         * 問い合わせ画面と切り替えるのメソッド
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean superShouldOverride;
            // URLs with this prefix are never loaded. They open NoticeActivity with
            // bundle_question set to "1" and return true, so the WebView stays on the current
            // page. Every other URL gets the default WebViewClient behaviour.
            String questionUrl = "http://toQuestion";
            if (url.startsWith(questionUrl)) {
                Intent intent = new Intent(ShopActivity.this, NoticeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bundle_question", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                superShouldOverride = true;
            } else {
                superShouldOverride = super.shouldOverrideUrlLoading(view, url);
            }
            return superShouldOverride; // web上リンクで画面遷移
        }
    };

    /**
     * The current download. doDownload and both buttons of the download error dialog replace it,
     * and onStop and onDestroy cancel it if it is still running.
     */
    private FileDownloadTask task;

    /**
     * Receives each download result as an Integer in msg.obj. TASK_SUCCESS shows a toast and runs
     * goBuyDown in the page. DIALOG_DOWNLOAD_SIZE_OVER opens the size dialog. Any other code opens
     * the retry dialog under DIALOG_DOWNLOAD_ERROR.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Integer resultCode = (Integer) msg.obj;
            // ダウンロードSuccess
            if (resultCode == FileDownloadTask.TASK_SUCCESS) {
                Toast.makeText(ShopActivity.this,
                        getResources().getString(R.string.download_success), Toast.LENGTH_SHORT)
                        .show();
                ShopActivity.this.postDownload();
            } else if (Constants.DIALOG_DOWNLOAD_SIZE_OVER == resultCode) {
                showDialog(Constants.DIALOG_DOWNLOAD_SIZE_OVER);
            } else {
                showDialog(DIALOG_DOWNLOAD_ERROR);
            }
        }
    };

    /*
     * (非 Javadoc)
     *
     * @see jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shop_web_view);
        Toast.makeText(this, getResources().getString(R.string.shop_toast), 3000).show();
        tilteText = (TextView) findViewById(R.id.shopTitle);
        mFacade = new ShopFacade(this);
        // log is the base-class field. The JavaScript-facing methods null-check it before they
        // write debug output.
        log = new ShowLog(TAG);

        // A missing SD card only triggers a warning here; setup continues so the shop still loads.
        // doPurchase and doDownload check the card again before they act.
        if (!CommonUtil.isSDCardExists()) {
            showDialog(DIALOG_SDCARD_DISABLED);
        }
        mHandler = new Handler();
        // The observer must exist before it is registered. onStart registers it again and onStop
        // unregisters it, so it is attached while the activity is started.
        mShopPurchaseObserver = new ShopPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        ResponseHandler.register(mShopPurchaseObserver);

        web = (WebView) findViewById(R.id.webViewinfo);

        // JavaScript has to be enabled for the page to reach the interface. From API 17 on, only
        // methods marked @JavascriptInterface can be called from the page; toPrettyTop is not
        // marked.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setSupportZoom(false);
        web.getSettings().setBuiltInZoomControls(true);
        // Exposes this activity to page scripts as the global object named by JS_IF_NAME. WebView
        // calls these methods on its own background thread, not the UI thread.
        web.addJavascriptInterface(this, JS_IF_NAME);
        web.setWebViewClient(webClient);

        tilteText.setText("  Picute Shop");
        // 課金がサポートされていない場合はダイアログを表示し、課金不可とする
        if (!mBillingService.checkBillingSupported()) {
            // Sets mCanBilling to false at once. A later onBillingSupported callback can set it
            // again.
            showDialog(DIALOG_CANNOT_CONNECT_ID);
            mCanBilling = false;
        }

        initSkin();

        /** GoogleAnalytics追加 S */
        // 実行環境がリリース版の場合
        if (getString(R.string.domain).equals("pi-cute.com/")) {
            // Chosen by comparing the domain resource with the release domain. Every analytics
            // category below carries this prefix: a purchase is tracked as "rel_billing" on
            // release and "stg_billing" otherwise.
            mGACategoryPrefix = "rel_";
        } else {
            mGACategoryPrefix = "stg_";
        }
        // GoogleAnalytics追加 E

        // urlの設定
        // Shopトップ画面(アプリ起動時に表示される画面)ではcountryCdが設定されていないため、空で送る
        countryCd = "";
        // The top page is requested by POST with an empty COUNTRY_CD and with LANGUAGE_CD set to
        // the device locale's country in lower case. For example, a ja_JP device sends
        // "COUNTRY_CD=&LANGUAGE_CD=jp".
        String baseUrl = Constants.HTTP_SCHEME + getApplication().getString(R.string.domain)
                + getApplication().getString(R.string.shop_top);
        // Handling languageCd
        web.postUrl(baseUrl,
                EncodingUtils.getBytes("COUNTRY_CD=" + countryCd + "&LANGUAGE_CD="
                        + Locale.getDefault().getCountry().toLowerCase(), "BASE64"));

    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so the observer is attached again each time the
        // activity returns to the foreground.
        ResponseHandler.register(mShopPurchaseObserver);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // ダイアログの破棄
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Dismissed and cleared so that onPageStarted builds a new loading dialog when the
            // activity returns.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // ダイアログの破棄
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // cancel(true) asks an unfinished download to stop, with interruption allowed, when the
        // activity leaves the screen.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.onStop();
        ResponseHandler.unregister(mShopPurchaseObserver);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // トラッキングをディスパッチする
        PicuteGoogleAnalyticsTracker.trackDispatch();

        // ダイアログの破棄
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // ダイアログの破棄
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        // The billing service is unbound last, after the dialogs and the download have been
        // cleaned up.
        mBillingService.unbind();
        super.onDestroy();
    }

    /**
     * showDialog calls this the first time each id is shown; Activity then caches and reuses that
     * dialog for the id. While isShowDialog is true, the dialog currently held is returned instead
     * of a new one. The size, SD card and download error dialogs are stored in the dialog field so
     * onStop and onDestroy can dismiss them; the two billing dialogs from createDialog are not
     * stored.
     */
    @Override
    protected synchronized Dialog onCreateDialog(int id) {
        // ダイアログ番号によって、ダイアログの内容を変更する
        if (isShowDialog) {
            return dialog;
        } else {
            switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                return createDialog(R.string.billing_error, R.string.cannot_connect_message);
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                return createDialog(R.string.billing_error, R.string.cannot_connect_message);
            case Constants.DIALOG_DOWNLOAD_SIZE_OVER:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.download_size_over).setPositiveButton(
                        R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog parameter shadows the field, so only the dialog that
                                // was clicked is dismissed.
                                isShowDialog = false;
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                return dialog;
            // This dialog is not cancelable, so only the OK button closes it.
            case DIALOG_SDCARD_DISABLED:
                /** 確認ダイアログ */
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // SDCARDがmountされていない場合
                alertDialog.setMessage(R.string.sdcard_unmount).setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isShowDialog = false;
                                dialog.dismiss();
                            }
                        });
                // AlertDialogを作成
                dialog = alertDialog.create();
                return dialog;
            case DIALOG_DOWNLOAD_ERROR:
                AlertDialog.Builder reDownloadBuilder = new AlertDialog.Builder(this);
                reDownloadBuilder.setTitle(R.string.connection_error_title);
                reDownloadBuilder
                        .setMessage(R.string.redownload)
                        .setPositiveButton(R.string.exit_download,
                                new DialogInterface.OnClickListener() {
                                    // Stop button: dismisses the dialog and shows the stop toast.
                                    // It then builds a new task from the failed one and attaches
                                    // the handler but does not execute it, so nothing downloads
                                    // until a later doDownload or retry.
                                    public void onClick(DialogInterface dialog, int id) {
                                        isShowDialog = false;
                                        dialog.dismiss();
                                        Toast.makeText(ShopActivity.this, R.string.download_stop,
                                                Toast.LENGTH_SHORT).show();
                                        ShopActivity.this.task = task.createReDownloadTask(task);
                                        task.setCallbackHandler(handler);
                                    }
                                })
                        .setNegativeButton(R.string.continue_download,
                                new DialogInterface.OnClickListener() {
                                    // Continue button: builds a new task from the failed one,
                                    // attaches the same handler so its result returns through the
                                    // same path, and starts it. A second failure brings back this
                                    // cached dialog.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ShopActivity.this.task = task.createReDownloadTask(task);
                                        task.setCallbackHandler(handler);
                                        task.execute();
                                    }
                                });
                dialog = reDownloadBuilder.create();
                return dialog;
            default:
                return null;
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down while the WebView has history goes to goBack, which decides whether
        // to reload the top, finish, or step back. Otherwise the default handling runs and the
        // activity finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (web.canGoBack()) {
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ダイアログの作成を行う
     *
     * @param titleStrId タイトルID
     * @param messageStrId メッセージID
     * @return
     */
    private Dialog createDialog(int titleStrId, int messageStrId) {
        // The help URL's placeholders are filled from the locale. Learn more opens it with
        // ACTION_VIEW, OK has no listener and only closes the dialog, and the dialog cannot be
        // cancelled.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleStrId).setIcon(android.R.drawable.stat_sys_warning).setMessage(
                messageStrId).setCancelable(false).setPositiveButton(R.string.dialog_ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent openHelp = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(openHelp);
                    }
                });
        return builder.create();
    }

    /**
     * Fills in the locale in lower case. For example, "%lang%/help_%region%.html" on ja_JP becomes
     * "ja/help_jp.html". A string without either placeholder is returned unchanged.
     */
    private String replaceLanguageAndRegion(String htmlName) {
        // Substitute language and or region if present in string
        if (htmlName.contains("%lang%") || htmlName.contains("%region%")) {
            Locale locale = Locale.getDefault();
            htmlName = htmlName.replace("%lang%", locale.getLanguage().toLowerCase());
            htmlName = htmlName.replace("%region%", locale.getCountry().toLowerCase());
        }
        return htmlName;
    }

    @Override
    protected String getActivityName() {
        // Uses the runtime class, so a subclass reports its own fully qualified name.
        return this.getClass().getName();
    }

    /**
     * ShopFacadeの取得
     *
     * @return
     */
    public ShopFacade getShopFacade() {
        return mFacade;
    }

    /**
     * ProgressDialogの取得
     *
     * @return
     */
    private ProgressDialog getLoadingDialog() {
        // ダイアログの作成
        return ProgressDialog.show(this, null, // タイトル
                getResources().getString(R.string.loading_process), // 内容
                true,
                true,
                new DialogInterface.OnCancelListener() {

                    // The dialog is cancelable, so pressing back while it shows lands here. It
                    // drops the dialog and stops the WebView load; the later onPageFinished then
                    // finds the field null.
                    public void onCancel(DialogInterface dialog) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (web != null) {
                            web.stopLoading();
                        }
                    }
                });
    }

    /**
     * 商品状態を取得し、ステータスを返す
     *
     * @param purchaseId 商品ID
     * @param typeId 種別ID
     * @return 商品状態ステータス
     */
    @JavascriptInterface
    public int checkProductStatus(String purchaseId, String typeId) {
        // Called from the JavaScript bridge thread. It returns the facade's status code to the
        // page synchronously.
        return mFacade.checkProductStatus(purchaseId, typeId);
    }

    /**
     * 商品の購入を実行する
     *
     * @param countryCd 国CD
     * @param purchaseId 商品ID
     * @param languageCd 言語CD
     */
    @JavascriptInterface
    public void doPurchase(String countryCd, String purchaseId, String languageCd) {
        if (log != null) {
            log.showLogDebug("doPurchase [countryCd=" + countryCd + ",purchaseId=" + purchaseId
                    + ",languageCd=" + languageCd + "]");
        }
        // These values are stored before the purchase request because the response comes back
        // asynchronously, and postPurchase reads these fields, not the arguments.
        this.countryCd = countryCd;
        this.languageCd = languageCd;
        // Moves to the UI thread for the dialogs and the billing request. SD card, then the
        // billing-support flag, then the result of requestPurchase are checked in that order; both
        // billing failures show the same dialog.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!CommonUtil.isSDCardExists()) {
                    showDialog(DIALOG_SDCARD_DISABLED);
                } else if (!mCanBilling) {
                    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                } else if (!mBillingService.requestPurchase(purchaseId, null)) {
                    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            }
        });
    }

    /**
     * 購入履歴情報を追加し、ダウンロード開始
     *
     * @param purchaseId 商品ID
     */
    private void postPurchase(String purchaseId) {
        /** GoogleAnalytics追加 S */
        /** GAのログ拡張対応 */
        if (!StringUtil.isEmpty(mGAInfo)) {
            // Tracked only once mGAInfo is known, meaning an earlier page URL carried COUNTRY_CD.
            if (log != null) {
                log.showLogDebug("billing [purchaseId=" + purchaseId + ",mGAInfo=" + mGAInfo + "]");
            }
            PicuteGoogleAnalyticsTracker.trackPageEvent(mGACategoryPrefix + "billing", purchaseId,
                    mGAInfo, 1);
        }
        /** GoogleAnalytics追加 E */
        PurchaseHistoryInsertTask task = new PurchaseHistoryInsertTask(this, countryCd, purchaseId,
                web.getSettings().getUserAgentString());
        // The history insert and the download below both start from this purchase, and both use
        // the countryCd field.
        task.execute();

        // Passes the fields rather than arguments, so the download uses the country and language
        // from the latest doPurchase call.
        doDownload(countryCd, purchaseId, languageCd);
    }

    /**
     * ダウンロードを実行する
     *
     * @param countryCd 国CD
     * @param purchaseId 商品ID
     * @param languageCd 言語CD
     */
    @JavascriptInterface
    public void doDownload(String countryCd, String purchaseId, String languageCd) {
        // Reached both from the page and from postPurchase after a successful purchase response.
        if (log != null) {
            log.showLogDebug("doDownload [countryCd=" + countryCd + ",purchaseId=" + purchaseId
                    + ",languageCd=" + languageCd + "]");
        }
        /** GoogleAnalytics追加 S */
        /** GAのログ拡張対応 */
        if (!StringUtil.isEmpty(mGAInfo)) {
            if (log != null) {
                log.showLogDebug("dl [purchaseId=" + purchaseId + ",mGAInfo=" + mGAInfo + "]");
            }
            // The "dl" event is sent before the SD card check, so it is recorded even when the
            // download cannot start.
            PicuteGoogleAnalyticsTracker.trackPageEvent(mGACategoryPrefix + "dl", purchaseId,
                    mGAInfo, 1);
        }
        /** GoogleAnalytics追加 E */
        runOnUiThread(new Runnable() {
            public void run() {
                if (!CommonUtil.isSDCardExists()) {
                    showDialog(DIALOG_SDCARD_DISABLED);
                } else {
                    // 画像ファイル取得Task実行
                    task = new FileDownloadTask(ShopActivity.this, countryCd, languageCd, purchaseId, web.getSettings()
                            .getUserAgentString());
                    task.setCallbackHandler(handler);
                    task.execute();
                }
            }
        });
    }

    private void postDownload() {
        // Runs the page's goBuyDown function through a javascript: URL after a successful
        // download, letting the page update its own state.
        web.loadUrl("javascript:goBuyDown()");
    }

    /**
     * Pretty画面の表示
     */
    public void toPrettyTop() {
    }

    /**
     * ショップトップ画面の表示
     */
    @JavascriptInterface
    public void toShopTop() {
        // ページからの呼び出しはUIスレッド外のため、WebViewの操作はUIスレッドで行う
        runOnUiThread(new Runnable() {
            // Posts the top again with the current countryCd, which a purchase may have set, and
            // then clears history so back does not return to the earlier pages.
            public void run() {
                // urlの設定
                String baseUrl = Constants.HTTP_SCHEME + getApplication().getString(R.string.domain)
                        + getApplication().getString(R.string.shop_top);
                // Handling languageCd
                web.postUrl(baseUrl,
                        EncodingUtils.getBytes("COUNTRY_CD=" + countryCd + "&LANGUAGE_CD="
                                + Locale.getDefault().getCountry().toLowerCase(), "BASE64"));
                web.clearHistory();
            }
        });
    }

    /**
     * アプリ画面の表示
     */
    @JavascriptInterface
    public void toAppTop() {
        // CameraTopActivityまでスタックを戻す。
        Intent intent = new Intent(this, CameraTopActivity.class);
        // CLEAR_TOP brings an existing CameraTopActivity to the front and removes the activities
        // above it. finish() then ends this activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Restores transactions only while the facade reports the database as not initialized.
     * onRestoreTransactionsResponse marks it initialized on RESULT_OK, so restores are requested
     * until one succeeds.
     */
    private void restoreDatabase() {
        if (!mFacade.isDatabaseInitialzed()) {
            mBillingService.restoreTransactions();
        }
    }

    /**
     * ShopActivityのタイトル設定
     *
     * @param url
     */
    private void setShopTitle(String url) {
        if (!StringUtil.isEmpty(url)) {
            String title = "";
            int parameterStartIdx = url.indexOf("?");
            Map<String, String> parameterMap = new HashMap<String, String>();
            // パラメータなし
            if (parameterStartIdx == -1) {
                parameterStartIdx = url.length();
                // パラメータあり
            } else {
                String parameterStr = url.substring(parameterStartIdx + 1);
                String[] parameters = parameterStr.split("&");
                for (String str : parameters) {
                    // "a=" splits to ["a"] and is stored as "a" mapped to "". A part with two "="
                    // signs splits into three and is dropped. A repeated key keeps its last value.
                    String[] keyValue = str.split("=");
                    if (keyValue.length == 2) {
                        parameterMap.put(keyValue[0], keyValue[1]);
                    } else if (keyValue.length == 1) {
                        parameterMap.put(keyValue[0], "");
                    }
                }
            }
            // urlの主要部分
            String mainUrl = url.substring(0, parameterStartIdx);

            /** GoogleAnalytics追加 S */
            // GAログ用にCOUNTRY_CDを保持する
            if (StringUtil.isEmpty(mGAInfo)) {
                // Filled once, from the first URL that carries COUNTRY_CD. The value is that code,
                // a space, then Build.MODEL, and it is then attached to every later analytics
                // event.
                if (parameterMap.containsKey("COUNTRY_CD")) {
                    /** GAのログ拡張対応 */
                    mGAInfo = parameterMap.get("COUNTRY_CD") + " " + Build.MODEL;
                }
            }
            /** GoogleAnalytics追加 E */
            // Shopトップの場合
            if (mainUrl.indexOf(getResources().getString(R.string.shop_top)) != -1) {
                // On the shop top, the title comes from the shop title map under kind "00", and
                // history is cleared so that back from the top finishes the activity.
                title = CommonUtil.getShopTitleMap().get("key_other_page_kind").get("00");
                web.clearHistory();
            } else if (parameterMap.containsKey("title")) {
                String titleStr = parameterMap.get("title");
                try {
                    // Decoded twice. For example, "%2541" becomes "%41" and then "A". If decoding
                    // throws UnsupportedEncodingException, the raw parameter is shown instead.
                    title = URLDecoder.decode(URLDecoder.decode(titleStr, "utf-8"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    title = titleStr;
                }
            }

            /** GoogleAnalytics追加 S */

            // 画面タイトルを取得した場合(Shopトップ・詳細画面)、GAのトラックを送出する
            if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(mGAInfo)) {
                // A page event is sent only when both a title and mGAInfo are present. Pages
                // without a title parameter, or seen before any COUNTRY_CD, are not tracked.
                if (log != null) {
                    log.showLogDebug("page [title=" + title + ",mGAInfo=" + mGAInfo + "]");
                }
                /** GAのログ拡張対応 */
                PicuteGoogleAnalyticsTracker.trackPageEvent(
                        mGACategoryPrefix + "page", title, mGAInfo, 1);
            }
            /** GoogleAnalytics追加 E */

            /* 設定するタイトル */
            tilteText.setText("  " + title);
        }
    }

    /**
     * バックキーが押された場合に実行する処理
     */
    private void goBack() {
        // 履歴の取得
        WebBackForwardList backForwardList = web.copyBackForwardList();
        // 現在いる画面の詳細情報
        WebHistoryItem currItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex());
        // 現在の画面のURL
        String currUrl = currItem.getUrl();

        // Stays null when the history holds only the current page.
        String backUrl = null;
        // 戻る画面が存在する場合
        if (backForwardList.getSize() > 1) {
            // 戻る画面の詳細情報
            WebHistoryItem backItem = backForwardList.getItemAtIndex(backForwardList
                    .getCurrentIndex() - 1);
            backUrl = backItem.getUrl();
        }

        String target = getApplication().getString(R.string.shop_top);
        // If the previous page is the shop top, the top is posted again with COUNTRY_CD and
        // LANGUAGE_CD instead of being restored from history. If the current page is the top, the
        // activity finishes. Otherwise the WebView steps back one page.
        if (StringUtil.isNotEmpty(backUrl) && backUrl.indexOf(target) > -1) {
            // Handling languageCd
            backUrl = Constants.HTTP_SCHEME + getApplication().getString(R.string.domain)
                    + getApplication().getString(R.string.shop_top);
            web.postUrl(backUrl,
                    EncodingUtils.getBytes("COUNTRY_CD=" + countryCd + "&LANGUAGE_CD="
                            + Locale.getDefault().getCountry().toLowerCase(), "BASE64"));
        } else if (currUrl.indexOf(target) > -1) {
            finish();
        } else {
            web.goBack();
        }
    }

    /**
     * Shopで通知バーを読んだ場合設定の処理
     * @param url
     */
    private void saveNoticeState(String url){
        // Needs an exact string match with the facade's off URL; a URL that differs even in its
        // query does not match. On a match, the notice state is set to "1" and the notification
        // with ID_NOTIFICATION is removed.
        String offUrl = mFacade.getOffUrl();
        if(!StringUtil.isEmpty(offUrl) && offUrl.equals(url)){
            mFacade.setNoticeState("1");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Constants.ID_NOTIFICATION);
        }
    }

    /**
     * 購入Observer
     *
     */
    private class ShopPurchaseObserver extends PurchaseObserver {

        /**
         * コンストラクタ
         *
         * @param handler
         */
        public ShopPurchaseObserver(Handler handler) {
            // Passes this activity and the UI-thread handler to the superclass.
            super(ShopActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // A supported result starts the transaction restore when needed; an unsupported one
            // blocks later purchases and shows the dialog.
            mCanBilling = supported;
            if (supported) {
                restoreDatabase();
            } else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        /**
         * Purchase state changes are ignored here. Completion is handled in
         * onRequestPurchaseResponse.
         */
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime,
                String developerPayload) {

        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK
                    || responseCode == Consts.ResponseCode.RESULT_USER_CANCELED
                    || responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE
                    || responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE
                    || responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE
                    || responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {

            }
            // Only RESULT_OK goes on to record and download the product named in the request.
            // Every other code leaves the page as it is.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                postPurchase(request.mProductId);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Marks the database initialized so that restoreDatabase stops requesting restores.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                mFacade.setDatabaseInitialzed();
            }
        }

    }

}
