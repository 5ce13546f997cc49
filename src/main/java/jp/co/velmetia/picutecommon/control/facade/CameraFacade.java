/*
 * Serves the camera screen. It reads the frame menu and frame products from the database through
 * the resources logic. It also builds four list-background icon pairs, using bundled drawables or
 * PNG files in the skin folder depending on the stored skin mode. Each database method opens a
 * connection, delegates, and closes it in finally.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.IconFileDto;
import jp.co.velmetia.picutecommon.control.dto.IconRDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.pixtylin.R;

/**
 *
 * <PRE>
 * Facadeクラス
 * </PRE>
 *
 */
public class CameraFacade extends BaseFacade {

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public CameraFacade(Context context) {
		super(context);
	}

	/**
	 * フレームメニュー取得
	 *
	 * @return IconDtoのList
	 */
	public List<IconDto> getFrameMenu() {
		SQLiteDatabase db = null;
		try {
			// The list is built before finally runs, and the connection is closed even when the
			// logic throws.
			db = getDatabaseConnection();
			return mLogicFactory.createResourcesLogic(db, mContext).getMenuItemList(Constants.CODEBOOK_TYPE_ID_FRAME, false);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * リスト背景リソース取得
	 *
	 * @return リスト背景のIconDtoのList
	 */
	public List<IconDto> getListViewBgResources() {
		List<IconDto> iconList = new ArrayList<IconDto>();
		// Reads the raw preference rather than calling getSkinMode, so the empty case is handled
		// by the check below.
		String skinMode = mLogicFactory.createSharedPreferencesLogic(
				getSharedPreferencesEditor(), mContext).getStringValue(Constants.SP_KEY_SKIN_MODE);
		// An empty value or the default mode selects the bundled drawables. Any other mode value
		// loads the images from files.
		if (StringUtil.isEmpty(skinMode) || skinMode.equals(Constants.SP_VALUE_SKIN_MODE_DEFAULT)) {
			iconList.add(new IconRDto(mContext,
									  null,
									  R.drawable.frame_bar_bg01,
									  R.drawable.frame_bar_bg01_d));
			iconList.add(new IconRDto(mContext,
									  null,
									  R.drawable.frame_bar_bg02,
									  R.drawable.frame_bar_bg02_d));
			iconList.add(new IconRDto(mContext,
									  null,
									  R.drawable.frame_bar_bg03,
									  R.drawable.frame_bar_bg03_d));
			iconList.add(new IconRDto(mContext,
									  null,
									  R.drawable.frame_bar_bg04,
									  R.drawable.frame_bar_bg04_d));
		} else {
			// The base is the app files directory plus SUB_FOLDER_SKIN plus a separator. For
			// example, the first icon becomes that base followed by "frame_bar_bg01.png". The
			// files are not checked for existence here.
			String filePath = mContext.getFilesDir().getPath()
							+ Constants.SUB_FOLDER_SKIN
							+ File.separator;
			iconList.add(new IconFileDto(mContext,
										 null,
										 filePath + "frame_bar_bg01.png",
										 filePath + "frame_bar_bg01_d.png"));
			iconList.add(new IconFileDto(mContext,
										 null,
										 filePath + "frame_bar_bg02.png",
										 filePath + "frame_bar_bg02_d.png"));
			iconList.add(new IconFileDto(mContext,
										 null,
										 filePath + "frame_bar_bg03.png",
										 filePath + "frame_bar_bg03_d.png"));
			iconList.add(new IconFileDto(mContext,
										 null,
										 filePath + "frame_bar_bg04.png",
										 filePath + "frame_bar_bg04_d.png"));
		}
		return iconList;
	}

	/**
	 * フレームリソース取得
	 *
	 * @param styleId スタイルID
	 * @return ResourceDtoのList
	 */
	public List<ResourceDto> getFrameResource(String styleId) {
		SQLiteDatabase db = null;
		try {
			db = getDatabaseConnection();
			// styleId is passed through unchanged to select which frame products are returned.
			return mLogicFactory.createResourcesLogic(db, mContext).getProductList(Constants.CODEBOOK_TYPE_ID_FRAME, styleId);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
