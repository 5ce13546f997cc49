package jp.co.velmetia.picutecommon.model.dao;

import jp.co.velmetia.picutecommon.model.entity.PurchaseHistoryEntity;

/**
 * 商品購入履歴テーブルのdaoのインターフェイス。
 */
public interface PurchaseHistoryDao {

    /**
     * 商品購入履歴テーブルにレコードを追加。
     * @param entity PurchaseHistory
     */
    void insertRecord(PurchaseHistoryEntity entity);

    /**
     * 履歴を取得する
     * @param productId productId
     * @return PurchaseHistoryEntity
     */
    PurchaseHistoryEntity selectRecordById(String productId);

    /**
     * レコードを削除
     * @param productId productId
     */
    void deleteRecord(String productId);

}
