/*
 * Serves the photo editor with product and menu data from the resource tables and records product
 * use. Each method opens a connection through the base class and gets a resources logic object
 * from the shared factory bound to that connection. It hands one call to that object and closes
 * the connection in a finally block, so the connection is released even when the logic throws.
 * Only the history update runs inside a transaction.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.model.logic.ResourcesLogic;

/**
 * 写真編集用ファサード.
 */
public class PictureEditorFacade extends BaseFacade {

	/**
	 * 写真編集用ファサード.
	 * @param context コンテキスト
	 */
	public PictureEditorFacade(Context context) {
		super(context);
	}

	/**
	 * 指定プロダクトIDから商品リソース情報を取得します。
	 * @param productId プロダクトID<br>
	 * @return 商品リソースDTO
	 */
	public ResourceDto getProductItem(String productId) {
		SQLiteDatabase db = null;
		try {
			db = getDatabaseConnection();
			ResourcesLogic logic = mLogicFactory.createResourcesLogic(db, mContext);
			return logic.getProductItem(productId);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * カテゴリ情報を取得します.
	 *
	 * @param typeId リソースの種別
	 * @param skinMode スキンモード
	 * @return カテゴリ情報のリスト
	 */
	public List<IconDto> getSubMenuResources(String typeId, String skinMode) {
		if (skinMode == null) {
			skinMode = getSkinMode();
		}
		
		List<IconDto> resultList = new ArrayList<IconDto>();
		SQLiteDatabase db = null;
		try {
			db = getDatabaseConnection();
			ResourcesLogic logic = mLogicFactory.createResourcesLogic(db, mContext);
			// A null typeId throws NullPointerException here. For the stamp-top type the menu is
			// built by hand as four entries in a fixed order: stamp, koro, label, abc. Each is
			// fetched with the same "00" and false arguments.
			if (typeId.equals(Constants.CODEBOOK_TYPE_ID_STAMP_TOP)) {
				resultList.add(logic.getMenuItem(Constants.CODEBOOK_TYPE_ID_STAMP, "00", false));
				resultList.add(logic.getMenuItem(Constants.CODEBOOK_TYPE_ID_KORO, "00", false));
				resultList.add(logic.getMenuItem(Constants.CODEBOOK_TYPE_ID_LABEL, "00", false));
				resultList.add(logic.getMenuItem(Constants.CODEBOOK_TYPE_ID_ABC, "00", false));
			} else {
				// In this branch the preallocated empty list is replaced by whatever the logic
				// returns.
				resultList = logic.getMenuItemList(typeId, false);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return resultList;
	}

	/**
	 * リソース情報をDBから取得します.
	 *
	 * @param typeId リソースの種別
	 * @param styleId スタイルID
	 * @return リソース情報のリスト
	 */
	public List<ResourceDto> getGridResources(String typeId, String styleId) {
		SQLiteDatabase db = null;
		try {
			db = getDatabaseConnection();
			ResourcesLogic logic = mLogicFactory.createResourcesLogic(db, mContext);
			return logic.getProductList(typeId, styleId);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 利用したプロダクトの使用回数、使用日時を変更する.
	 * @param productId 変更対象のプロダクトID
	 */
	public void updateHistoryRecordsByProductId(String productId) {
		SQLiteDatabase db = null;
		try {
			db = getDatabaseConnection();
			// トランザクションの開始
			db.beginTransaction();

			ResourcesLogic logic = mLogicFactory.createResourcesLogic(db, mContext);
			logic.updateHistoryRecordsByProductId(productId);

			// Marking success before the finally block means that a throw from the logic skips
			// this line, and endTransaction then rolls the history update back.
			db.setTransactionSuccessful();
		} finally {
			if (db != null) {
				// endTransaction has to run before close, because the transaction belongs to this
				// connection.
				db.endTransaction();
				db.close();
			}
		}
	}

}
