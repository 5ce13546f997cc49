package jp.co.velmetia.picutecommon.model.dao;

import java.util.List;

import jp.co.velmetia.picutecommon.model.entity.ResourceManageEntity;

/**
 * リソース管理テーブルのDAOインターフェース。
 */
public interface ResourceManageDao {
    /**
     * レコード検索。
     * @param mtiProductId 商品ID
     * @return レコード（ない場合null）
     */
    ResourceManageEntity getResourceById(String mtiProductId);

    /**
     * Productidからリソースレコードを取得する。
     * @param mtiProductId productId
     * @return ResourceManageEntityリスト
     */
    List<ResourceManageEntity> getFileResourceById(String mtiProductId);

    /**
     * タイプとタイトルからリソース情報レコードを取得する。
     * @param type タイプ
     * @param title タイトル
     * @return ResourceManageEntityリスト
     */
    List<ResourceManageEntity> getResourceByType(String type, String title);

    /**
     * 件数を取得する。
     * @param type タイプ
     * @param groupId グループID
     * @return 件数
     */
    int getCountByTypeStyle(String type, String groupId);

    /**
     * リソースタイプからリソースを取得。
     * @param type リソースタイプ
     * @return List
     */
    List<ResourceManageEntity> getHistoryResourceByType(String type);

    //状態を商品履歴に示す
    void updateHistoryRecordsByProductId(String productId);

    //パッケージリソースをマージし、マージしたリソース情報を取得
    List<ResourceManageEntity> getInitMergeResInfo();

    //リソース登録
    void insertResourceManageRecord(ResourceManageEntity entity);

    /**
     * リソース管理テーブルのレコードを削除する。
     * @param id _id
     */
    void removeResourceManageRecords(int id);
}
