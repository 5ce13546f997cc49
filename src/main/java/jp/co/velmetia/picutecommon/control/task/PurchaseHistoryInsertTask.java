/*
 * Sends a purchase record to the server as an HTTP POST on a background thread, carrying the
 * country code, product ID, user agent, a fixed device ID and the device model as request headers,
 * with no request body. The constructor builds the URL once from two string resources.
 * doInBackground runs the request with 30-second connect and read timeouts and turns the outcome
 * into TASK_SUCCESS or TASK_INSERT_ERROR. onPostExecute logs a resource message for that code and
 * shuts down the client's connection manager, and onCancelled does the same shutdown.
 */
package jp.co.velmetia.picutecommon.control.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import jp.co.velmetia.pixtylin.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 購入履歴をサーバーに登録するタスク。
 */
public class PurchaseHistoryInsertTask extends AsyncTask<Void, Integer, Integer> {
    /* 定数定義 */
    /** 処理成功のステータスコード */
    public static final int TASK_SUCCESS = 0;//処理成功

    /** 処理失敗のステータスコード */
    public static final int TASK_INSERT_ERROR = 1;//処理失敗
    //ログタグ
    private static final String LOGTAG = "PurchaseHistoryInsertTask";

    /* メンバー変数定義 */
    private String url;
    private String countryCd;
    private String purchaseId;
    private String userAgent;
    private HttpClient httpClient;
    private Activity owner;

    /**
     * コンストラクタ。
     * @param owner ホスト
     * @param countryCd 国コード
     * @param purchaseId 商品ID
     * @param userAgent UA
     */
    public PurchaseHistoryInsertTask(Activity owner, String countryCd, String purchaseId, String userAgent) {
        this.owner = owner;
        this.countryCd = countryCd;
        this.purchaseId = purchaseId;
        this.userAgent = userAgent;
        this.url = "http://" + this.owner.getResources().getString(R.string.domain)
            + this.owner.getResources().getString(R.string.purchase_history_insert);
    }

    @Override
    protected Integer doInBackground(Void...params) {
        Log.d(LOGTAG, "doInBackground start!");
        // The device ID header always carries the literal "none".
        String deviceId = "none";
        // HttpPostを生成
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Accept-Charset",  "utf-8");
        httppost.setHeader("User-Agent",  userAgent);
        httppost.setHeader("countryCd",  countryCd);
        // The purchaseId field is sent under the header name productId.
        httppost.setHeader("productId",  purchaseId);
        httppost.setHeader("deviceId",  deviceId);
        httppost.setHeader("modelId",  Build.MODEL);
        // HttpClientを生成
        httpClient = new DefaultHttpClient();
        // HTTPパラメータを取得
        HttpParams httpParams = httpClient.getParams();
        // 接続のタイムアウトを設定する
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        // データ取得のタイムアウトを設定する
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
        try {
            // 接続の実行と、Responseを受け取る
            HttpResponse response = httpClient.execute(httppost);

            // Status 200 / 206 の場合のみ応答を受け付ける
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
                && response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                // Only 200 and 206 count as success. Any other status, for example 404, is thrown
                // here so that the catch below returns TASK_INSERT_ERROR. The response body is
                // never read.
                throw new IOException("Bad Status Code!: status="
                    + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            // Connection errors, timeouts and bad status codes all end here and produce the same
            // error code.
            Log.e(LOGTAG, e.getMessage(), e);
            e.printStackTrace();
            return TASK_INSERT_ERROR;
        }
        Log.d(LOGTAG, "doInBackground end!");
        return TASK_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(LOGTAG, getMessage(result));
        // httpClient is assigned only in doInBackground, so it is null if that method never
        // reached that point.
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onCancelled() {
        Log.d(LOGTAG, "onCancelled");
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * ステータスコードに応じた文字列を取得する。
     * @param result ステータスコード
     * @return ステータスコードに応じた文字列
     */
    private String getMessage(final Integer result) {
        String message = null;
        // The Integer is unboxed and compared with 0, so any other value selects the failure
        // message.
        if (result == TASK_SUCCESS) {
            message = owner.getResources().getString(R.string.download_success);
        } else {
            message = owner.getResources().getString(R.string.download_failed);
        }
        return message;
    }
}
