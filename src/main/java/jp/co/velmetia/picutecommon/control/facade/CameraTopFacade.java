/*
 * Serves the camera top screen. It merges data into the database inside one transaction, and works
 * out three button rectangles from constants or skin preferences. It decides whether a notice
 * should be shown and reads and writes dialog and agreement flags in shared preferences. When a
 * notice is to be shown, getNotice records its version and URLs, which NoticeFacade later reads
 * back.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.PicuteGoogleAnalyticsTracker;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.dto.CameraNoticeDto;
import jp.co.velmetia.picutecommon.model.logic.CameraNoticeLogic;
import jp.co.velmetia.picutecommon.model.logic.DataMergeLogic;
import jp.co.velmetia.picutecommon.model.logic.SharedPreferencesLogic;

/**
 *
 * <PRE>
 * Facadeクラス
 * </PRE>
 *
 */
public class CameraTopFacade extends BaseFacade {
	/**
	 * 日付フォーマット
	 */
	private static final String DATE_FORMAT = "yyyyMMddHHmm";

	/**
	 * コンストラクタ
	 *
	 *
	 * @param context コンテキスト
	 */
	public CameraTopFacade(Context context) {
		super(context);
	}

	/**
	 * マージ
	 */
	public void dbMergeSdfile() {
		SQLiteDatabase db = null;

		try {
			db = getDatabaseConnection();
			// The transaction starts right after the connection opens so that the whole merge is
			// one unit.
			db.beginTransaction();

			DataMergeLogic dbSdMergeLogic =
				mLogicFactory.createDataMergeLogic(db, mContext);
			dbSdMergeLogic.merge();

			// Reached only if merge returns without throwing. Otherwise endTransaction in finally
			// rolls the work back instead of committing.
			db.setTransactionSuccessful();
		} finally {
			// A null db means the connection failed, so there is no transaction to end.
			// endTransaction must run before close.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * ボタンPosition取得
	 *
	 *
	 * @return ボタン位置
	 */
	public List<float[]> getButtonPosition() {
		String skinMode = this.getSkinMode();
		List<float[]> buttonPosition = new ArrayList<float[]>();
		// getSkinMode already turns an empty preference into the default, so an unset skin uses
		// the built-in constant positions.
		if (Constants.SP_VALUE_SKIN_MODE_DEFAULT.equals(skinMode)) {
			/* No.1 */
			buttonPosition.add(Constants.TOP_CAMERA_POSITION);
			/* No.2 */
			buttonPosition.add(Constants.TOP_GALLERY_POSITION);
			/* No.3 */
			buttonPosition.add(Constants.TOP_SHOP_POSITION);
		} else {
			// In a custom skin, each coordinate is stored as a string. A value that
			// Float.parseFloat can't read throws out of this method.
			SharedPreferencesLogic spLogic = mLogicFactory.createSharedPreferencesLogic(
					getSharedPreferencesEditor(), mContext);
			/* No.1 */
			float left = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_CAMERABTN_LEFT));
			float up = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_CAMERABTN_UP));
			float right = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_CAMERABTN_RIGHT));
			float down = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_CAMERABTN_DOWN));
			// Each array holds left, up, right and down, in that order, for buttons No.1 to No.3.
			buttonPosition.add(new float[] { left, up, right, down });
			/* No.2 */
			left = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_LEFT));
			up = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_UP));
			right = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_RIGHT));
			down = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_DOWN));
			buttonPosition.add(new float[] { left, up, right, down });
			/* No.3 */
			left = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_SHOPBTN_LEFT));
			up = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_SHOPBTN_UP));
			right = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_SHOPBTN_RIGHT));
			down = Float.parseFloat(spLogic.getStringValue(Constants.SP_KEY_SKIN_SHOPBTN_DOWN));
			buttonPosition.add(new float[] { left, up, right, down });
		}
		return buttonPosition;
	}

	/**
	 * 回答ステート取得
	 * @return 回答ステート
	 */
	public String getAnswerState() {
		return mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).getStringValue(Constants.SP_KEY_ANSWER_STATE);
	}

	/**
	 * ダイアログステート取得
	 * @return ダイアログステート
	 */
	public String getDialogState() {
		return mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).getStringValue(Constants.SP_KEY_DIALOG_STATE);
	}
	/**
	 * ダイアログステート設定
	 *
	 */
	public void setDialogState(String state) {
		// Stores the given string as it is, with no validation.
		mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).saveStringValue(Constants.SP_KEY_DIALOG_STATE, state);
	}
	/**
	 * お知らせ取得
	 * @return 表示対象のお知らせ、対象外の場合はnull
	 */
	public CameraNoticeDto getNotice() {
		CameraNoticeLogic noticeLogic = mLogicFactory.createCameraNoticeLogic(mContext);
		CameraNoticeDto dto = noticeLogic.getNoticeInfo();
		// With no notice info, null is returned without reading or writing any preference.
		if (dto == null) {
			return null;
		}
		SharedPreferencesLogic spLogic = mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext);
		int tempVersion=0;
		
		// An empty stored version counts as 0, so the first notice is compared against version 0.
		if(StringUtil.isEmpty(spLogic.getStringValue(Constants.SP_KEY_NOTICE_VERSION))){
			tempVersion=0;
		} else {
			tempVersion=Integer.parseInt(spLogic.getStringValue(Constants.SP_KEY_NOTICE_VERSION));
		}
		int version= tempVersion;
		int newVersion=dto.getVersion();
		SimpleDateFormat formater = new SimpleDateFormat(DATE_FORMAT);
		// 現在のシステム日付を取得
		Long date = Long.parseLong(formater.format(Calendar.getInstance().getTime()));
		// With no start date the window is open from the beginning, and with no end date it never
		// closes. The current time is a yyyyMMddHHmm number, so numeric order matches time order.
		long startDate = -1;
		long endDate = Long.MAX_VALUE;
		if (!StringUtil.isEmpty(dto.getStartDate())) {
			startDate = Long.parseLong(dto.getStartDate());
		}
		if (!StringUtil.isEmpty(dto.getEndDate())) {
			endDate = Long.parseLong(dto.getEndDate());
		}
		String noticeState=spLogic.getStringValue(Constants.SP_KEY_NOTICE_STATE);
		// Hidden if this version was already answered yes. For example, stored 3, new 3 and state
		// yes gives null, while stored 3, new 3 and state unset goes on to the window check.
		if ((version == newVersion) && Constants.SP_VALUE_NOTICE_YES.equals(noticeState)) {
			dto = null;
		} else if ((version > newVersion)
				|| (date < startDate)
				|| (date >= endDate)) {
			dto = null;
		} else {
			// Preferences are written only when the notice is shown. The notice state is left as
			// it is; NoticeFacade sets it.
			spLogic.saveStringValue(Constants.SP_KEY_NOTICE_VERSION, String.valueOf(newVersion));
			spLogic.saveStringValue(Constants.SP_KEY_NOTICE_STARTURL, dto.getStartUrl());
			spLogic.saveStringValue(Constants.SP_KEY_NOTICE_OFFURL, dto.getOffUrl());
		}
		return dto;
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
		// The flag is saved first and then passed to the analytics tracker.
		mLogicFactory
				.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext)
				.saveStringValue(Constants.SP_KEY_AGREEMENT_STATE, flag);
		// 注意事項に同意
		PicuteGoogleAnalyticsTracker.agreementSetting(flag,mContext);
	}
	/**
	 * 同意ダイアログフラグを取得
	 * @return 同意ダイアログフラグ
	 */
	public String getAgreementDialogState() {
		return mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).getStringValue(
						Constants.SP_KEY_AGREEMENT_DIALOG_STATE);
	}
	/**
	 * 同意ダイアログフラグを設定
	 * @param flag 同意ダイアログフラグ
	 */
	public void setAgreementDialogState(String flag) {
		mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).saveStringValue(
						Constants.SP_KEY_AGREEMENT_DIALOG_STATE, flag);
	}

	/**
	 * 復帰ダイアログフラグを取得
	 * @return 復帰ダイアログフラグ
	 */
	public String getResopenDialogState() {
		return mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).getStringValue(
						Constants.SP_KEY_RESOPEN_DIALOG_STATE);
	}
	/**
	 * 復帰ダイアログフラグを設定
	 * @param flag 復帰ダイアログフラグ
	 */
	public void setResopenDialogState(String flag) {
		mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).saveStringValue(
						Constants.SP_KEY_RESOPEN_DIALOG_STATE, flag);
	}
}
