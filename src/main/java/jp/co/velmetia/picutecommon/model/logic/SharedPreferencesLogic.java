/*
 * Contract for saving, reading and removing string and long values by key in shared preferences.
 */
package jp.co.velmetia.picutecommon.model.logic;

public interface SharedPreferencesLogic {

    public void saveStringValue(String key, String value);

    public String getStringValue(String key);

    public void saveLongValue(String key, long value);

    public long getLongValue(String key);

    public void remove(String key);
}
