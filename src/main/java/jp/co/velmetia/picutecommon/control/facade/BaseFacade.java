/*
 * Base class for the facades. The constructor takes the logic factory and app environment from the
 * AppFactory singleton and keeps the context. Subclasses open a database through
 * getDatabaseConnection and close it themselves. They reach preference values by giving
 * getSharedPreferencesEditor's editor to a SharedPreferencesLogic created by the factory.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.picutecommon.model.AppFactory;
import jp.co.velmetia.picutecommon.model.logic.base.AbstractAppEnvironment;
import jp.co.velmetia.picutecommon.model.logic.base.AbstractLogicFactory;

/**
 * Facade基底クラス
 */
public class BaseFacade {
	/**
	 * ロジックファクトリー
	 */
	protected AbstractLogicFactory mLogicFactory;

	/**
	 * 共通情報
	 */
	protected AbstractAppEnvironment mEnvironment;

	/**
	 * コンテキスト
	 */
	protected Context mContext;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public BaseFacade(Context context) {
		/* ロジックファクトリー */
		mLogicFactory = AppFactory.getInstance().getLogicFactory();

		/* 共通情報 */
		mEnvironment = AppFactory.getInstance().getEnvironment();

		/* コンテキスト */
		mContext = context;
	}

	/**
	 * データベース接続取得
	 *
	 * @return SQLiteDatabase
	 */
	public final SQLiteDatabase getDatabaseConnection() {
		// Gets the manager for Constants.DB_VERSION. Closing the returned database is the caller's
		// job, which the subclasses do in finally blocks.
		DatabaseManager dm = DatabaseManager.getInstance(Constants.DB_VERSION);
		return dm.getDatabase();
	}

	/**
	 * SharedPreferences設定
	 *
	 * @return SharedPreferences設定
	 */
	public final SharedPreferences.Editor getSharedPreferencesEditor() {
		// Opens the preference file named by the environment in private mode and returns a new
		// editor on each call.
		return mContext.getSharedPreferences(mEnvironment.getSharedPreferenceFileName(), Context.MODE_PRIVATE).edit();
	}

	/**
	 * スキンモード取得
	 */
	public String getSkinMode() {
		String mode = mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).getStringValue(Constants.SP_KEY_SKIN_MODE);

		// A missing or empty stored value falls back to the default skin mode, so callers never
		// receive an empty mode.
		if (StringUtil.isEmpty(mode)) {
			mode = Constants.SP_VALUE_SKIN_MODE_DEFAULT;
		}
		return mode;
	}
}
