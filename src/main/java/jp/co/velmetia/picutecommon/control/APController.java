/*
 * Application entry point that prepares shared state before any screen runs. onCreate starts
 * analytics tracking, registers the logic factory, DAO factory and environment with AppFactory,
 * opens the app database, and fills EnviromentConstants. The environment has to be registered
 * before the database is opened, because the database name is read from it. onTerminate stops
 * tracking and closes the database.
 */
package jp.co.velmetia.picutecommon.control;

import android.app.Application;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.common.EnviromentConstants;
import jp.co.velmetia.picutecommon.common.PicuteGoogleAnalyticsTracker;
import jp.co.velmetia.picutecommon.model.AppFactory;
import jp.co.velmetia.picutecommon.model.dao.base.DaoFactory;
import jp.co.velmetia.picutecommon.model.logic.base.AppEnvironment;
import jp.co.velmetia.picutecommon.model.logic.base.LogicFactory;

public class APController extends Application {

    /**
     * Static, so one handle is kept per process; it is opened once and closed in onTerminate.
     */
    private static SQLiteDatabase db;

    @Override
    public void onCreate() {
        super.onCreate();



        PicuteGoogleAnalyticsTracker.startTracker(this);

        // AppFactoryに各ファクトリと環境をセットする
        AppFactory.getInstance().setLogicFactory(LogicFactory.getInstance());
        AppFactory.getInstance().setDaoFactory(DaoFactory.getInstance());
        // This must run before initializeDatabase, which reads the database name through
        // AppFactory's environment.
        AppFactory.getInstance().setEnvironment(AppEnvironment.getInstance());

        // データベースオブジェクトの初期化
        initializeDatabase();

        // 環境変数の初期化
        initializeEnvConstant();


    }

    /**
     * データベースオブジェクトの初期化
     */
    private synchronized void initializeDatabase() {
        // The null check means a handle that is already open is reused rather than opened again.
        if (db == null) {
            db = this.openOrCreateDatabase(AppFactory.getInstance()
                    .getEnvironment().getDataBaseName(), MODE_PRIVATE, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        PicuteGoogleAnalyticsTracker.stopTracker();
        if (db != null) {
            db.close();
        }
        super.onTerminate();
    }

    /**
     * 環境変数の初期化
     */
    protected void initializeEnvConstant() {
        // Sets database version 2, package values, the share tag, word colour stops and label and
        // balloon sizes.
        EnviromentConstants.getInstance().setDbVersion(2);
        EnviromentConstants.getInstance().setPackageName(getPackageName());
        EnviromentConstants.getInstance().setPackageDir(getPackageName());
        EnviromentConstants.getInstance().setShareContext("#picute");
        // The colours and positions each have eight entries, with positions rising from 0.0 to
        // 1.0.
        EnviromentConstants.getInstance().setWordColors(new int[]{
                0xFF78BF87, 0xFF589CD5, 0xFF82CBF1, 0xFFB79FED, 0xFFE99FC5,
                0xFFFBB575, 0xFFFFFFF2, 0xFF636366});
        EnviromentConstants.getInstance().setWordPositions(
                new float[]{0.0f, 0.22f, 0.36f, 0.44f, 0.61f, 0.77f, 0.9f,
                        1.0f});
        // The label sizes are single-entry arrays, while the balloon sizes are plain ints.
        EnviromentConstants.getInstance().setLabelBgWidth(new int[]{440});
        EnviromentConstants.getInstance().setLabelBgHeight(new int[]{172});
        EnviromentConstants.getInstance().setLabelWidth(new int[]{304});
        EnviromentConstants.getInstance().setLabelHeight(new int[]{122});
        EnviromentConstants.getInstance().setBalloonBgWidth(440);
        EnviromentConstants.getInstance().setBalloonBgHeight(241);
        EnviromentConstants.getInstance().setBalloonWidth(304);
        EnviromentConstants.getInstance().setBalloonHeight(191);
    }
}
