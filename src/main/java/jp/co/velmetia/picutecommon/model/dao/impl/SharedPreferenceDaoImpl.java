/*
 * Stores and reads key/value settings in the app's private SharedPreferences file, whose name
 * comes from the environment held by AppFactory. Reads open that file through the context on each
 * call and return "" or 0 for missing keys. Writes and removals only stage changes on the Editor
 * given to the constructor, so getters see them only after that editor is committed or applied.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.velmetia.picutecommon.model.AppFactory;
import jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;

/**
 * 端末設定
 */
public class SharedPreferenceDaoImpl extends BaseDao implements SharedPreferenceDao {

    /**
     * Editorを基に、インスタンス生成。
     * 
     * @param editor
     *            エディターインスタンス。
     * @param context
     *            コンテキストインスタンス。
     */
    public SharedPreferenceDaoImpl(SharedPreferences.Editor editor, Context context) {
        // BaseDao keeps the editor and context that getEditor and getContext return below.
        super(editor, context);
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao#getStringValue(java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public String getStringValue(String key) {
        // 保存された文字列値を取得する
        return getSharedPreferences().getString(key, "");
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao#getLongValue(java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public long getLongValue(String key) {
        // 保存された整数値を取得する
        return getSharedPreferences().getLong(key, 0);
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao#saveStringValue(java.lang.String, java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public void saveStringValue(String key, String value) {
        // 文字列値を保存する
        getEditor().putString(key, value);
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao#saveLongValue(java.lang.String, long)
    // Javadocコメントを参照
    //
    @Override
    public void saveLongValue(String key, long value) {
        // 整数値を保存する
        getEditor().putLong(key, value);
    }

    //
    // (非 Javadoc)
    // @see jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao#remove(java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public void remove(String key) {
        // 設定値を削除する
        getEditor().remove(key);
    }

    /**
     * アプリ設定用ファイルを取得します。
     * 
     * @return アプリ設定用ファイル。
     */
    private SharedPreferences getSharedPreferences() {
        // The file name is looked up again on every call, and MODE_PRIVATE limits the file to this
        // app. Android returns the same cached SharedPreferences instance for the same name, so
        // repeated calls do not reload the file.
        return getContext().getSharedPreferences(
                        AppFactory.getInstance().getEnvironment().getSharedPreferenceFileName(), Context.MODE_PRIVATE);
    }

}
