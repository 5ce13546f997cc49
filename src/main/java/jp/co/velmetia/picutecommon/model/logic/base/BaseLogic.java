/*
 * Base for logic classes. Each constructor stores whichever database, preferences editor and
 * Context it is given and leaves the rest null. Every instance also picks up the logic factory,
 * DAO factory and environment from the AppFactory singleton.
 */
package jp.co.velmetia.picutecommon.model.logic.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.model.AppFactory;
import jp.co.velmetia.picutecommon.model.dao.base.AbstractDaoFactory;

/**
 * ロジック基底クラス。
 * 
 */
public abstract class BaseLogic {

    protected SQLiteDatabase mDb;

    protected SharedPreferences.Editor mEditor;

    protected Context mContext;

    /**
     * These three field initialisers call AppFactory.getInstance() during construction, before any
     * constructor body runs.
     */
    protected AbstractLogicFactory mLogicFactory = AppFactory.getInstance().getLogicFactory();

    protected AbstractDaoFactory mDaoFactory = AppFactory.getInstance().getDaoFactory();

    protected AbstractAppEnvironment mEnvironment = AppFactory.getInstance().getEnvironment();

    /**
     * コンストラクタ。
     * 
     */
    public BaseLogic() {
        // Do nothing
    }

    /**
     * コンストラクタ。
     * 
     */
    public BaseLogic(Context pContext) {
        mContext = pContext;
    }

    /**
     * コンストラクタ。
     * 
     * @param pDb
     *            SQLiteデータベースのインスタンス。
     */
    public BaseLogic(SQLiteDatabase pDb, Context pContext) {
        // With this form, mEditor stays null.
        mDb = pDb;
        mContext = pContext;
    }

    /**
     * コンストラクタ。
     * 
     * @param pEditor
     *            SharedPreferenceのエディタ
     */
    public BaseLogic(SharedPreferences.Editor pEditor, Context pContext) {
        mEditor = pEditor;
        mContext = pContext;
    }

    /**
     * コンストラクタ。
     * 
     * @param pDb
     *            SQLiteデータベースのインスタンス
     * @param pEditor
     *            SharedPreferenceのエディタ
     */
    public BaseLogic(SQLiteDatabase pDb, SharedPreferences.Editor pEditor, Context pContext) {
        this.mDb = pDb;
        this.mEditor = pEditor;
        mContext = pContext;
    }
}
