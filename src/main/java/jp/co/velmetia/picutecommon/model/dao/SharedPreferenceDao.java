package jp.co.velmetia.picutecommon.model.dao;

/**
 * シェアードプリファレンスインターフェイス。
 */
public interface SharedPreferenceDao {
    /**
     * キーバリュー値を追加する。
     * @param key key
     * @param value value
     */
    void saveStringValue(String key, String value);

    /**
     * ロングキーバリュー値を追加する。
     * @param key key
     * @param value value
     */
    void saveLongValue(String key, long value);

    /**
     * 文字タイプキーバリュー値を取得する。
     * @param key key
     * @return 値
     */
    String getStringValue(String key);

    /**
     * ロングキーバリュー値を取得する。
     * @param key key
     * @return 値
     */
    long getLongValue(String key);

    /**
     * キーバリュー値を削除する。
     * @param key key
     */
    void remove(String key);

}
