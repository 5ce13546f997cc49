/*
 * Backs the shop screen in four ways: it decides a product's status from its purchase record and
 * its files on storage, records purchase results, loads product and style rows, and reads or
 * writes a few preference values. Database methods share one pattern: open a connection, get a
 * logic object from the shared factory on it, delegate, and close in finally. The write methods
 * updatePurchase, insertProductData and insertStyleData wrap the delegate in a transaction that
 * commits only if it returns normally. Preference methods build a shared-preferences logic over
 * the base class's editor and use no database. setDatabaseInitialzed writes the flag that
 * isDatabaseInitialzed later compares.
 */
package jp.co.velmetia.picutecommon.control.facade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import jp.co.velmetia.picutecommon.billing.Consts;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.control.dto.FontResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ProductDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceFileDto;
import jp.co.velmetia.picutecommon.control.dto.StyleDto;
import jp.co.velmetia.picutecommon.model.logic.FontResourceLogic;
import jp.co.velmetia.picutecommon.model.logic.PurchaseLogic;
import jp.co.velmetia.picutecommon.model.logic.ResourcesLogic;
import jp.co.velmetia.picutecommon.model.logic.SharedPreferencesLogic;

/**
 * ショップ画面のビジネスロジックを実装します.
 * 
 */
public class ShopFacade extends BaseFacade {

    /**
     * コンストラクタ.
     * 
     * @param context コンテキスト
     */
    public ShopFacade ( Context context ) {
        super( context );
    }

    /**
     * 商品のステータス確認をする.
     * 
     * @param purchaseId プロダクトID
     * @param typeId リソース種別
     * @return 商品ステータス (1: ファイルあり, 2: 購入済でファイルなし, 0: 未購入でファイルなし)
     */
    public int checkProductStatus ( String purchaseId, String typeId ) {
        SQLiteDatabase db = null;

        try {
            db = getDatabaseConnection();

            PurchaseLogic purchaseLogic = mLogicFactory.createPurchaseLogic(db, mContext);
            // The purchase status is read up front even when the files turn out to be present. In
            // that case the result is 1 and the status is never used.
            boolean status = purchaseLogic.checkPurchaseStatus(purchaseId);

            boolean filesExist = true;
            // Any type other than "06" checks the product's file records. "06" checks a directory
            // layout on storage instead.
            if ( !"06".equals(typeId) ) {
                // SkinIDでない場合
                ResourcesLogic resourceLogic = mLogicFactory.createResourcesLogic(db, mContext);
                List<ResourceFileDto> fileList = resourceLogic.getFileProductItem(purchaseId);
                // No file records at all counts as files missing, so the result then depends only
                // on the purchase status.
                if (fileList == null || fileList.size() == 0) {
                    // ファイル情報が取得できなかった場合、画像ファイルが存在しない
                    filesExist = false;

                } else {
                    // filesExist stays true only if every record's high-resolution path exists.
                    // Example: three records where the second path is missing: the loop stops at
                    // the second, filesExist is false, and a purchased product returns 2.
                    for (ResourceFileDto file : fileList) {
                        // ファイルの存在確認
                        filesExist = FileUtil.checkFileExist(file.getImageHighPath());
                        if (!filesExist) {
                            // ファイルが１つでも存在しないと失敗にさせる。
                            break;
                        }
                    }
                }

            } else {
                // SkinID
                // SDカードフォルダの取得
                String skinDir = CommonUtil.getResourceDirByType("06") + File.separator + purchaseId;
                File skinFDir = new File(skinDir);
                // The directory must exist, be a directory and hold exactly three entries. A
                // folder with icon, config and one extra file fails here, even though the names
                // checked below are present.
                if (!skinFDir.exists() || !skinFDir.isDirectory() || skinFDir.listFiles().length != 3) {
                    // ファイルが存在しない
                    filesExist = false;

                } else {
                    List<String> fileList = FileUtil.getFileNameList(skinDir);
                    // With the count already fixed at three, the entries must be exactly "icon",
                    // "config" and a file named after the purchase ID itself.
                    if (!fileList.contains("icon") || !fileList.contains("config")
                            || !fileList.contains(purchaseId)) {
                        // スキンファイルが存在しない
                        filesExist = false;
                    }
                }
            }

            // Files present gives 1 whether or not the product was bought. Files missing gives 2
            // if bought and 0 if not.
            if (filesExist) {
                return 1;
            } else {
                if (status) {
                    return 2;
                } else {
                    return 0;
                }
            }

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 購入ステータスを更新する.
     * 
     * @param orderId 注文ID
     * @param productId プロダクトID
     * @param purchaseState 購入ステータス
     * @param purchaseTime 購入日時
     * @param developerPayload デベロッパペイロード
     */
    public synchronized void updatePurchase ( String orderId, String productId, Consts.PurchaseState purchaseState, long purchaseTime, String developerPayload ) {
        // synchronized locks this facade instance, so concurrent purchase updates through the same
        // ShopFacade run one at a time. Separate instances are not serialized against each other.
        SQLiteDatabase db = null;

        try {
            db = getDatabaseConnection();

            // トランザクションの開始
            db.beginTransaction();

            PurchaseLogic logic = mLogicFactory.createPurchaseLogic(db, mContext);
            // The purchase update runs inside the transaction, so a throw leaves no partial change
            // committed.
            logic.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);

            db.setTransactionSuccessful();

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * DB初期化が済んでいるかを返す.
     * 
     * @return 初期化済の場合はtrue
     */
    public boolean isDatabaseInitialzed () {
        SharedPreferencesLogic logic = mLogicFactory.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext);
        // Only a stored value equal to SP_VALUE_DB_INITIALIZED counts as initialized. Any other
        // value, including whatever getLongValue yields for an absent key, returns false.
        long isInit = logic.getLongValue(Constants.SP_KEY_DB_INITIALIZED);
        if (isInit == Constants.SP_VALUE_DB_INITIALIZED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * DB初期化完了をセットする.
     */
    public void setDatabaseInitialzed () {
        SharedPreferencesLogic logic = mLogicFactory.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext);
        // Writes the same constant that isDatabaseInitialzed compares against, so after this call
        // that check returns true.
        logic.saveLongValue(Constants.SP_KEY_DB_INITIALIZED, Constants.SP_VALUE_DB_INITIALIZED);
    }

    /**
     * 商品情報をDBに挿入する。
     * 
     * @param productList 挿入データ
     */
    public void insertProductData (List<ProductDto> productList) {
        SQLiteDatabase db = null;

        try {
            db = getDatabaseConnection();

            // トランザクションの開始
            db.beginTransaction();

            ResourcesLogic logic = mLogicFactory.createResourcesLogic(db, mContext);
            // The whole list is inserted in one transaction. If the logic throws partway through,
            // the rows already inserted are rolled back with the rest.
            logic.insertProductData(productList);

            db.setTransactionSuccessful();

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 既定のフォントスケール定義を取得する。
     * 
     * @return フォント定義クラス(リスト)
     */
    public List<FontResourceDto> getLabelDefFontResource () {
        SQLiteDatabase db = null;

        try {
            db = getDatabaseConnection();

            FontResourceLogic logic = mLogicFactory.createFontResourceLogic(db, mContext);
            return logic.getLabelDefFontResource();

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * スタイルデータが存在するかの判定を行う。
     * 
     * @param typeId リソースタイプ
     * @param styleId 判定対象となるスタイルID
     * @return データが存在する場合はtrue
     */
    public boolean isExistsStyleData (String typeId, String styleId) {
        SQLiteDatabase db = null;

        try {
            db = getDatabaseConnection();
            ResourcesLogic logic = mLogicFactory.createResourcesLogic(db, mContext);
            // A read-only lookup, so it needs no transaction. The connection is closed after the
            // result is taken.
            return logic.isExistsStyleData(typeId, styleId);

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * スタイルデータを挿入する。
     * 
     * @param styleDto 挿入データ
     */
    public void insertStyleData (StyleDto styleDto) {
        SQLiteDatabase db = null;

        try {
            db = getDatabaseConnection();

            // トランザクションの開始
            db.beginTransaction();

            ResourcesLogic logic = mLogicFactory.createResourcesLogic(db, mContext);
            // The style insert is committed only if the logic returns normally, the same as the
            // product insert.
            logic.insertStyleData(styleDto);

            db.setTransactionSuccessful();

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * お知らせを非表示するURLを取得する.
     * 
     * @return お知らせを非表示するURL
     */
    public String getOffUrl () {
        SharedPreferencesLogic logic = mLogicFactory.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext);
        // Reads from preferences through a fresh logic object. No database connection is opened.
        return logic.getStringValue(Constants.SP_KEY_NOTICE_OFFURL);
    }

    /**
     * 回答状態を保存する.
     * 
     * @param noticeState 回答
     */
    public void setNoticeState ( String noticeState ) {
        SharedPreferencesLogic logic = mLogicFactory.createSharedPreferencesLogic(getSharedPreferencesEditor(), mContext);
        // Stores the answer string under the notice-state key. Each call overwrites the previous
        // value.
        logic.saveStringValue(Constants.SP_KEY_NOTICE_STATE, noticeState);
    }
}
