/*
 * Base for the app environment singleton. It stores the locale and the shared-preferences file
 * name, and it leaves the current date, external storage root, database name and data root to
 * subclasses. A subclass factory such as AppEnvironment.getInstance fills the static instance
 * field.
 */
package jp.co.velmetia.picutecommon.model.logic.base;

import java.util.Date;

import jp.co.velmetia.picutecommon.common.StringUtil;

/**
 * アプリ環境情報インタフェース。
 * 
 */
public abstract class AbstractAppEnvironment {

    /** シングルトン・オブジェクト */
    protected static AbstractAppEnvironment instance = null;

    /** ローカル */
    private String mLocale;

    private String mSharedPreferenceFileName;

    /**
     * ローカルを返します。
     * 
     * @return ローカル
     */
    public String getLocale() {
        return this.mLocale;
    }

    /**
     * ローカルを設定します。
     * 
     * @param newValue
     *            ローカル
     */
    public void setLocale(String newValue) {
        this.mLocale = newValue;
    }

    /**
     * 共通SharedPreferenceファイル名を返します。
     * 
     * @return 共通SharedPreferenceファイル名
     */
    public String getSharedPreferenceFileName() {
        // Falls back to "app_shared" when StringUtil.isEmpty reports the stored name as empty, and
        // keeps that default in the field for later calls.
        if (StringUtil.isEmpty(this.mSharedPreferenceFileName)) {
            this.mSharedPreferenceFileName = "app_shared";
        }
        return this.mSharedPreferenceFileName;
    }

    public String getSharedPreferenceFile() {
        // Appends the extension, so with the default name the result is app_shared.xml.
        return getSharedPreferenceFileName() + ".xml";
    }

    /**
     * 共通SharedPreferenceファイル名を設定します。
     * 
     * @param newValue
     *            共通SharedPreferenceファイル名
     */
    public void setSharedPreferenceFileName(String newValue) {
        this.mSharedPreferenceFileName = newValue;
    }

    public abstract Date getToday();

    public abstract String getSDCardRoot();

    public abstract String getDataBaseName();

    public abstract String getDataRoot();
}
