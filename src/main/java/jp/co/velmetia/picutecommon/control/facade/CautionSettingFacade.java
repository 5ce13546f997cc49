/*
 * Reads and writes the agreement flag under the same preference key that CameraTopFacade uses.
 * When the flag is set, it also reports it to the analytics tracker.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.PicuteGoogleAnalyticsTracker;

/**
 *
 * <PRE>
 * Facadeクラス
 * </PRE>
 *
 */
public class CautionSettingFacade extends BaseFacade {

	/**
	 * コンストラクタ
	 *
	 *
	 * @param context コンテキスト
	 */
	public CautionSettingFacade(Context context) {
		super(context);
	}
	/**
	 * 同意フラグを取得
	 * @return 同意フラグ
	 */
	public String getAgreementState() {
		return mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).getStringValue(
						Constants.SP_KEY_AGREEMENT_STATE);
	}
	/**
	 * 同意フラグを設定
	 * @param flag 同意フラグ
	 */
	public void setAgreementState(String flag) {
		// Stores the flag first and then passes the same value to the tracker.
		mLogicFactory
				.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext)
				.saveStringValue(Constants.SP_KEY_AGREEMENT_STATE, flag);
		// 注意事項に同意
		PicuteGoogleAnalyticsTracker.agreementSetting(flag,mContext);
	}
}
