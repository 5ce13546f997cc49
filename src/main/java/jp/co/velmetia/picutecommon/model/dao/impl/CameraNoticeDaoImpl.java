/*
 * Fetches notice data over HTTP instead of from the database it is constructed with. getNoticeInfo
 * builds the URL by joining a scheme constant and two string resources with no separator between
 * them. It then sends a GET with fixed timeouts and a User-Agent header and returns the whole
 * response body as bytes. A non-200 status becomes an IOException. The client's connection manager
 * is shut down on every path, so each call creates and discards its own client.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.model.dao.CameraNoticeDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;
import jp.co.velmetia.pixtylin.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CameraNoticeDaoImpl extends BaseDao implements CameraNoticeDao {

    /**
     * コンストラクタ
     * 
     * @param db SQLiteDatabase
     * @param context Context
     */
    public CameraNoticeDaoImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public byte[] getNoticeInfo() throws IOException {

        /*
         * HTTPクライアント生成
         */
        DefaultHttpClient httpClient = new DefaultHttpClient();

        /*
         * タイムアウトの設定
         */
        HttpParams params = httpClient.getParams();
        // The connect timeout and the socket read timeout are both 15000 milliseconds, so the call
        // fails after 15 seconds without a connection or without incoming data.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        /*
         * URLの生成
         */
        String serverUrl = Constants.HTTP_SCHEME + getContext().getString(R.string.domain)
                + getContext().getString(R.string.notice_url);

        /*
         * HttpGetオブジェクト生成
         */
        HttpGet request = new HttpGet(serverUrl);

        /*
         * User-Agentの設定
         */
        request.setHeader("User-Agent", "Android");
        try {
            /*
             * レスポンスの取得
             */
            HttpResponse httpResponse = httpClient.execute(request);

            /*
             * ステータスチェック
             */
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // Any status other than 200 is reported with its code, for example 404 gives a
                // message ending in status=404, and the body is left unread.
                throw new IOException("Bad Status Code!: status="
                        + httpResponse.getStatusLine().getStatusCode());
            }

            /*
             * レスポンスの取得
             */
            ByteArrayOutputStream bao = new ByteArrayOutputStream();

            /*
             * レスポンスの出力
             */
            httpResponse.getEntity().writeTo(bao);

            // The entire body is buffered in memory before it is returned, so the caller gets the
            // complete array or an exception.
            return bao.toByteArray();
        } finally {
            // Runs after the byte array is built or after any exception, releasing the connection
            // so nothing stays open between calls.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
