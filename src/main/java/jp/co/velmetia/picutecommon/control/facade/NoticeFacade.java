package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;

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
				this.getSharedPreferencesEditor(), this.mContext).getStringValue("answer_state");
	}

	/**
	 * 起動ダイアログステート設定
	 *
	 */
	public void setAnswerState(String answerState) {
		// This is the same answer_state key that CameraTopFacade.getAnswerState reads.
		this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).saveStringValue("answer_state", answerState);
	}

	/**
	 * お知らせバージョン取得
	 *
	 */
	public String getNoticeVersion() {
		// Written by CameraTopFacade.getNotice only when a notice is returned for display.
		return this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).getStringValue("notice_version");
	}

	/**
	 * 公開URL取得
	 *
	 */
	public String getStartUrl() {
		return this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).getStringValue("notice_start_url");
	}

	/**
	 * 終了URL取得
	 *
	 */
	public String getOffUrl() {
		return this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).getStringValue("notice_off_url");
	}
	/**
	 * お知らせステート設定
	 *
	 */
	public void setNoticeState(String answerState) {
		// getNotice hides a notice at the stored version only when this value is "1".
		this.mLogicFactory.createSharedPreferencesLogic(
				this.getSharedPreferencesEditor(), this.mContext).saveStringValue("notice_state", answerState);
	}

}
