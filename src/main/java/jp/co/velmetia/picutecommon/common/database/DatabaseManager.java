/*
 * Keeps one shared SQLite database under the app data root and brings its schema up to a requested
 * version. On first construction it compares the file's stored version with the requested one.
 * Version 0 runs the full creation script; any other mismatch runs the upgrade scripts chosen by
 * app type. Both paths run inside one transaction that also records the new version. The scripts
 * are SQL resources on the classpath and are read one statement per line.
 */
package jp.co.velmetia.picutecommon.common.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.model.AppFactory;
import jp.co.velmetia.picutecommon.model.logic.base.AppEnvironment;

public class DatabaseManager {
    // データベースパス
    private static final String BASE_DATABASE_PATH = AppEnvironment.getInstance()
            .getDataRoot() + "/data/" + Constants.PACKAGE
            + "/databases/";

    private static final String APP_TYPE_PICUTE = "picute";

    /**
     * Singleton instance, created on the first getInstance call.
     */
    private static DatabaseManager databaseManager = null;

    /**
     * Stays null until the constructor assigns it, which is why every log call is guarded.
     */
    private ShowLog log = null;

    private SQLiteDatabase db;

    // ***********************************
    // *テーブル定義
    // ***********************************
    // 商品マスタ(アイコン、エフェクト、フォント以外)
    public static final String TABLE_NAME_AREA_PRODUCT = "area_product";
    // 商品マスタ(アイコン)
    public static final String TABLE_NAME_CODE_RESOURCE = "code_resource";
    // 商品マスタ(エフェクト)
    public static final String TABLE_NAME_EFFECT_RESOURCE = "effect_resource";
    // 商品マスタ(フォント)
    public static final String TABLE_NAME_FONT_RESOURCE = "font_resource";
    // リソース管理
    public static final String TABLE_NAME_RESOURCE_MANAGE = "resource_manage";
    // 購入履歴
    public static final String TABLE_NAME_PURCHASE_HISTORY = "purchase_history";

    /**
     * コンストラクタ. DatabaseManagerのinstance作成時に使用
     *
     * @param dbversion バージョン
     */
    private DatabaseManager(int dbversion) {
        log = new ShowLog(DatabaseManager.class.getSimpleName());

        // データベースを取得
        db = openDatabase();
        // SQLite reports version 0 for a file whose version was never set, which is how a new
        // database is detected.
        int onDbVersion = db.getVersion();
        if (onDbVersion != dbversion) {
            db.beginTransaction();
            try {
                if (onDbVersion == 0) {
                    // 初回（DBが存在しない場合）の処理
                    onCreate(db);
                } else {
                    // DB更新の処理
                    onUpgrade(db, onDbVersion, dbversion);
                }
                // The version is written inside the same transaction, so if a script throws, the
                // version change is rolled back along with the schema changes.
                db.setVersion(dbversion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * DatabaseManagerのinstanceを取得
     *
     * @param dbversion バージョン
     * @return DatabaseManagerのinstance
     */
    public static synchronized DatabaseManager getInstance(int dbversion) {


        // dbversion is only used here on the first call; later calls return the existing instance
        // whatever number they pass.
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(dbversion);
        }
        return databaseManager;
    }

    /**
     * データベースを開く
     *
     * @return db データベースオブジェクト
     */
    private SQLiteDatabase openDatabase() {
        // BASE_DATABASE_PATH is fixed when the class is initialized, and the database name is
        // fetched from the environment on each call.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(
                BASE_DATABASE_PATH
                        + AppFactory.getInstance().getEnvironment()
                        .getDataBaseName()), null);
        if (log != null) {
            log.showLogDebug("openDatabase#path = " + db.getPath());
        }
        return db;
    }

    /**
     * データベース新規作成
     *
     * @param db データベースオブジェクト
     */
    private void onCreate(SQLiteDatabase db) {
        if (log != null) {
            log.showLogDebug("onCreate start");
        }


        db.beginTransaction();
        try {
            // This transaction runs nested inside the constructor's, so on Android its work
            // commits only when the outer one does.
            executeDdl("mticamera");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 与えられた名前のSQLファイルを読み込み、1行ずつ実行する
     *
     * @param fileName SQLファイル名
     */
    private void executeDdl(String fileName) {
        String query = "";
        try {
            // Example: if the package were "a.b", the creation script would be loaded from
            // "/a/b/common/database/ddl/mticamera.sql".
            String ddlPath = "/" + Constants.PACKAGE.replace(".", "/") +
                    "/common/database/ddl/" + fileName + ".sql";
            InputStream is = getClass().getResourceAsStream(ddlPath);

            InputStreamReader in = new InputStreamReader(is);
            try (BufferedReader br = new BufferedReader(in)) {
                // Each non-empty line is executed as one whole statement, so a statement split
                // across lines would not run as written.
                while ((query = br.readLine()) != null) {
                    if (log != null) {
                        log.showLogDebug("executeDdl#query = " + query);
                    }
                    // 空行処理
                    if (query.length() != 0) {
                        getDatabase().execSQL(query);
                    }
                }
            }
        } catch (IOException ioe) {
            // The exception is logged and swallowed and the remaining lines are skipped, so
            // callers still mark their transaction successful.
            if (log != null) {
                log.showLogError("executeDdl " + ioe.getClass().getName());
            }
        }
    }

    /**
     * データベースを例外処理をして取得する
     *
     * @return データベースを開く
     */
    public SQLiteDatabase getDatabase() {
        // Reopens the file when the handle is null or closed; otherwise the shared handle is
        // returned.
        return (null == db || !db.isOpen()) ? openDatabase() : db;
    }

    /**
     * アプリのバージョンが変わった時のデータベース修正
     *
     * @param db データベースオブジェクト
     * @param oldVersion バージョン
     * @param newVersion バージョン
     */
    private void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (log != null) {
            log.showLogDebug("onUpgrade start");
        }

        // When newVersion is not greater, no script runs, though the constructor still records the
        // new version.
        if (newVersion > oldVersion) {
            db.beginTransaction();
            try {
                if (APP_TYPE_PICUTE.equals(Constants.APP_TYPE)) {

                    // Example: upgrading from 1 runs the common script and then the picute script,
                    // while upgrading from 2 or later runs only the picute script.
                    if (oldVersion >= 2) {
                        executeDdl("picuteUpdate");
                    } else {
                        executeDdl("mticameraUpdate"); // 共通テーブルを作成する
                        executeDdl("picuteUpdate"); // picute専用テーブルを作成する
                    }

                } else {
                    executeDdl("mticameraUpdate"); // 共通テーブルを作成する
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
