/*
 * Reads and writes skin preferences, namely the selected skin mode and twelve button position
 * values, and inspects skin folders on external storage. getSkinConfigList scans the skins
 * directory and returns one map per subfolder whose config reads to a non-null map, tagged with
 * the folder name as skin ID. getSkinIconPath makes sure a decrypted copy of a skin's icon exists
 * in the icon directory, decrypting it from the skin's resource folder when absent, and returns
 * that path or null. Each method builds its own preferences logic per call and keeps no state
 * between calls.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.model.logic.SharedPreferencesLogic;

/**
 * スキン切り替え画面のファサード.
 *
 */
public class SkinSwitchFacade extends BaseFacade {

	/**
	 * スキン切り替え画面のファサード.
	 *
	 * @param context コンテキスト
	 */
	public SkinSwitchFacade(Context context) {
		super(context);
	}

	/**
	 * 現在使用しているスキンのタイプを取得します.
	 *
	 * @return スキンタイプ
	 */
	public String getSkinType() {
		SharedPreferencesLogic logic = mLogicFactory.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext);
      	// Returns whatever string is stored under the skin-mode key. A caller compares it with
      	// SP_VALUE_SKIN_MODE_DEFAULT to tell the default skin.
      	return logic.getStringValue(Constants.SP_KEY_SKIN_MODE);
	}

	/**
	 * スキンタイプを保存する.
	 */
	public void setSkinType(String skinType) {
		SharedPreferencesLogic logic = mLogicFactory.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext);
		logic.saveStringValue(Constants.SP_KEY_SKIN_MODE, skinType);
	}

	/**
	 * スキンボタン位置情報を保存する。
	 */
	public void setButtonInfo(Map<String, String> configInfo) {
		SharedPreferencesLogic logic = mLogicFactory.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext);

		// A null or empty map resets all twelve camera, gallery and shop button edges to "0".
		if (configInfo == null || configInfo.size() == 0) {
			// デフォルト設定の場合は0をセット
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_LEFT, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_UP, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_RIGHT, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_DOWN, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_LEFT, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_UP, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_RIGHT, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_DOWN, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_LEFT, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_UP, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_RIGHT, "0");
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_DOWN, "0");
			
		} else {
			// Each value is looked up under the same key it is stored under. A key missing from
			// the map passes null to saveStringValue.
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_LEFT, configInfo.get(Constants.SP_KEY_SKIN_CAMERABTN_LEFT));
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_UP, configInfo.get(Constants.SP_KEY_SKIN_CAMERABTN_UP));
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_RIGHT, configInfo.get(Constants.SP_KEY_SKIN_CAMERABTN_RIGHT));
			logic.saveStringValue(Constants.SP_KEY_SKIN_CAMERABTN_DOWN, configInfo.get(Constants.SP_KEY_SKIN_CAMERABTN_DOWN));
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_LEFT, configInfo.get(Constants.SP_KEY_SKIN_GALLERYBTN_LEFT));
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_UP, configInfo.get(Constants.SP_KEY_SKIN_GALLERYBTN_UP));
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_RIGHT, configInfo.get(Constants.SP_KEY_SKIN_GALLERYBTN_RIGHT));
			logic.saveStringValue(Constants.SP_KEY_SKIN_GALLERYBTN_DOWN, configInfo.get(Constants.SP_KEY_SKIN_GALLERYBTN_DOWN));
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_LEFT, configInfo.get(Constants.SP_KEY_SKIN_SHOPBTN_LEFT));
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_UP, configInfo.get(Constants.SP_KEY_SKIN_SHOPBTN_UP));
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_RIGHT, configInfo.get(Constants.SP_KEY_SKIN_SHOPBTN_RIGHT));
			logic.saveStringValue(Constants.SP_KEY_SKIN_SHOPBTN_DOWN, configInfo.get(Constants.SP_KEY_SKIN_SHOPBTN_DOWN));
		}
		
	}

	/**
     * 利用可能なスキンのリストを取得します.
     *
     * @return スキン情報のリスト
     */
    public List<Map<String, String>> getSkinConfigList() {
    	List<Map<String, String>> skinConfigList = new ArrayList<Map<String, String>>();

    	// スキン置き場
    	String skinsDirPath = Environment.getExternalStorageDirectory().getPath() + Constants.SDCARD_DIR_SKINS;
    	// スキンディレクトリ取得
		File skinsDir = new File(skinsDirPath);
		// A missing path or a plain file returns null. This differs from an empty list, which
		// means the directory exists but holds no readable skin, so callers must handle both.
		if (!skinsDir.exists() || skinsDir.isFile()) {
			return null;
		}
		// listFiles gives no guaranteed order, so the list order follows the file system.
		for (File itemFile : skinsDir.listFiles()) {
			try {
				// スキンディレクトリ下のフォルダのみを取得
				if (itemFile.isDirectory()) {
					String skinId = itemFile.getName();
					// The config path is the skins directory, then the folder name, then
					// SKIN_CONFIG. A null map skips that folder without an error.
					Map<String, String> skinInfoMap = FileUtil.readSkinInfoFromConfig(skinsDirPath + File.separator + skinId + File.separator + Constants.SKIN_CONFIG);
					if (skinInfoMap == null) {
						continue;
					}
					// The folder name is stored as the skin ID so callers know which directory
					// each map came from. It overwrites any entry under the same key read from the
					// config.
					skinInfoMap.put(Constants.SKIN_CONFIG_SKINID, skinId);
					// スキン情報リストに格納
					skinConfigList.add(skinInfoMap);
				}
			} catch (IOException e) {
				// A skin whose config fails to read is left out; the others are still listed.
				e.printStackTrace();
			}
		}

    	return skinConfigList;
    }

    /**
     * スキンのアイコンパスを取得する。
     * 
     * @param skinId スキンID
     * @return スキンアイコンのパス
     */
    public String getSkinIconPath(String skinId) {
    	String iconPath = null;
    	// An empty ID or the default skin mode returns null at once, with no file access.
    	if (StringUtil.isEmpty(skinId) || Constants.SP_VALUE_SKIN_MODE_DEFAULT.equals(skinId)) {
    		return null;
    	}

		// パスの作成
		iconPath = CommonUtil.getSkinIconDir(mContext) + File.separator + skinId + ".png";
		String resourcePath = CommonUtil.getResourceDirByType(Constants.CODEBOOK_TYPE_ID_SKIN) + File.separator + skinId + File.separator + Constants.SKIN_ICON;

		// An existing cached icon is returned as is. The source is not compared with it again.
		if (!FileUtil.checkFileExist(iconPath)) {
			// スキンアイコンが存在しない
			if (FileUtil.checkFileExist(resourcePath)) {
				// スキンリソースが存在する
				try {
					File iconDir = new File(CommonUtil.getSkinIconDir(mContext));
					// The icon directory is created first so that the decrypted file has somewhere
					// to be written.
					if (!iconDir.exists() || iconDir.isFile()) { 
						iconDir.mkdirs();
					}
					// 復号したアイコンを保存先フォルダに出力する。
					FileUtil.fileDecrypt(resourcePath, iconPath);

				} catch (IOException e) {
					// A decrypt failure returns null, so callers treat it the same as having no
					// icon.
					iconPath = null;
				}
			} else {
				// With neither a cached icon nor a source file, there is nothing to decrypt, so
				// null is returned.
				iconPath = null;
			}
		}
    	return iconPath;
	}

}
