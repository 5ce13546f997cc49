/*
 * Reads and writes SharedPreferences through a SharedPreferenceDao that each method creates fresh
 * from mDaoFactory, using the shared editor and context.
 */
package jp.co.velmetia.picutecommon.model.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao;
import jp.co.velmetia.picutecommon.model.logic.SharedPreferencesLogic;
import jp.co.velmetia.picutecommon.model.logic.base.BaseLogic;

public class SharedPreferencesLogicImpl extends BaseLogic implements SharedPreferencesLogic {
	
	public SharedPreferencesLogicImpl(){
		super();
	}
	
	/**
	 * The editor given here is the one every DAO is built with and the one each write commits.
	 */
	public SharedPreferencesLogicImpl(SharedPreferences.Editor editor, Context context){
		super(editor, context);
	}
	/*
	 * SharedPreferencesよりStringの取得
	 */
	@Override
	public String getStringValue(String key) {
		SharedPreferenceDao sharedPreferenceDao = 
				mDaoFactory.createSharedPreferenceDao(mEditor, mContext);
		// Reads pass straight through the DAO and never commit.
		return sharedPreferenceDao.getStringValue(key);
	}

	/*
	 * SharedPreferencesよりLongの取得
	 */
	@Override
	public long getLongValue(String key) {
		SharedPreferenceDao sharedPreferenceDao = 
				mDaoFactory.createSharedPreferenceDao(mEditor, mContext);
		return sharedPreferenceDao.getLongValue(key);
	}
	
	/*
	 * SharedPreferencesのStringの更新
	 */
	@Override
	public void saveStringValue(String key, String value) {
		SharedPreferenceDao sharedPreferenceDao = 
				mDaoFactory.createSharedPreferenceDao(mEditor, mContext);
		sharedPreferenceDao.saveStringValue(key, value);
		// commit() on mEditor follows every save and remove, so each call persists its own change
		// synchronously before returning.
		mEditor.commit();
	}

	/* 
	 * SharedPreferencesのLongの更新
	 */
	@Override
	public void saveLongValue(String key, long value) {
		SharedPreferenceDao sharedPreferenceDao = 
				mDaoFactory.createSharedPreferenceDao(mEditor, mContext);
		sharedPreferenceDao.saveLongValue(key, value);
		mEditor.commit();
	}

	/* 
	 * SharedPreferencesより任意のキーを削除
	 */
	@Override
	public void remove(String key) {
		SharedPreferenceDao sharedPreferenceDao = 
				mDaoFactory.createSharedPreferenceDao(mEditor, mContext);
		sharedPreferenceDao.remove(key);
		mEditor.commit();
	}
}
