/*
 * Concrete environment that reports the current time, the external storage path, a fixed database
 * file name and the device data directory.
 */
package jp.co.velmetia.picutecommon.model.logic.base;

import android.os.Environment;

import java.util.Date;

/**
 * アプリ環境クラス。
 * 
 */
public class AppEnvironment extends AbstractAppEnvironment {

    /** データベース名 */
    private static final String BASE_DATABASE_NAME = "mticamera.db";

    public static final AbstractAppEnvironment getInstance() {
        // Creates the object on the first call and then returns the shared static instance. If
        // another subclass has already stored itself there, that object is returned instead.
        if (null == instance) {
            instance = new AppEnvironment();
        }
        return instance;
    }

    @Override
    public Date getToday() {
        return new Date();
    }

    @Override
    public String getSDCardRoot() {
        // Only MEDIA_MOUNTED returns the external directory path. Any other storage state yields
        // null.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory()
                .getPath() : null;
    }

    @Override
    public String getDataBaseName() {
        return BASE_DATABASE_NAME;
    }

	@Override
	public String getDataRoot() {
		return Environment.getDataDirectory().getPath();
	}
}
