/*
 * Reads and writes notice-related preferences: the answer state, the notice version and the start
 * and off URLs saved by CameraTopFacade.getNotice, and the notice state that getNotice checks.
 * Each call creates a new SharedPreferencesLogic with a new editor.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;

import jp.co.velmetia.picutecommon.common.Constants;

/**
 *
 * お知らせFacade
 *
 */
public class NoticeFacade extends BaseFacade {

	/**
	 * コンストラクタ
	 *
	 *
	 * @param context コンテキスト
	 */
	public NoticeFacade(Context context) {
		super(context);
	}

	/**
	 * 起動ダイアログステート取得
	 *
	 */
	public String getAnswerState() {
		return this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).getStringValue(Constants.SP_KEY_ANSWER_STATE);
	}

	/**
	 * 起動ダイアログステート設定
	 *
	 */
	public void setAnswerState(String answerState) {
		this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).saveStringValue(Constants.SP_KEY_ANSWER_STATE, answerState);
	}

	/**
	 * お知らせバージョン取得
	 *
	 */
	public String getNoticeVersion() {
		// Returns the raw stored string. getNotice treats an empty value as version 0.
		return this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).getStringValue(Constants.SP_KEY_NOTICE_VERSION);
	}

	/**
	 * 公開URL取得
	 *
	 */
	public String getStartUrl() {
		return this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).getStringValue(Constants.SP_KEY_NOTICE_STARTURL);
	}

	/**
	 * 終了URL取得
	 *
	 */
	public String getOffUrl() {
		return this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).getStringValue(Constants.SP_KEY_NOTICE_OFFURL);
	}
	/**
	 * お知らせステート設定
	 *
	 */
	public void setNoticeState(String noticeState) {
		// Storing SP_VALUE_NOTICE_YES here makes CameraTopFacade.getNotice return null for a
		// notice whose version equals the stored one.
		this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).saveStringValue(Constants.SP_KEY_NOTICE_STATE, noticeState);
	}

}
