/*
 * Holds the database handle, SharedPreferences editor and Context that a DAO works with, and hands
 * them to subclasses through getters. Each constructor sets only the references it is given, so a
 * DAO built without a database or an editor gets null back from the matching getter.
 */
package jp.co.velmetia.picutecommon.model.dao.base;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;

/**
 * すべてのDaoクラス（ * DaoImpl）が継承すべきクラス。
 */
public class BaseDao {

    private SQLiteDatabase mDatabase;
    
    /**
     * Null for DAOs built with the database-and-context constructor, which is the one used by the
     * database-backed DAOs in this package.
     */
    private Editor mEditor;

    private Context mContext;
    
    public BaseDao(SQLiteDatabase db, Context context) {
        mDatabase = db;
        mContext = context;
    }

    public BaseDao(SQLiteDatabase db, Editor editor, Context context) {
        mDatabase = db;
        mEditor = editor;
        mContext = context;
    }

    public BaseDao(Editor editor, Context context) {
        mEditor = editor;
        mContext = context;
    }

    /**
     * SQLiteDatabaseを返します。
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * Contextを返します。
     *
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }
    
    /**
     * SharedPreferences.Editorを返します。
     *
     * @return SharedPreferences.Editor
     */
    public Editor getEditor() {
        return mEditor;
    }
}
