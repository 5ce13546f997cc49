package jp.co.velmetia.picutecommon.model.dao;

import java.util.List;

import jp.co.velmetia.picutecommon.model.entity.CodeResourceEntity;

/**
 * コードリソーステーブルＤＡＯインターフェース。
 */
public interface CodeResourceDao {
    /**
     * リソースIDとリソースタイプからレコードを取得する。
     * @param mtiResourceId リソースID
     * @param resType リソースタイプ
     * @return CodeResourceEntityレコード
     */
    CodeResourceEntity getResourceByTypeStyle(String mtiResourceId, String resType);

    /**
     * ダウンロード完了のリソース情報を取得する。
     * @return CodeResourceEntityリスト
     */
    List<CodeResourceEntity> getDownloadResource();

    /**
     * リソースを取得する。
     * @param resType リソースタイプ
     * @return CodeResourceEntityリスト
     */
    List<CodeResourceEntity> getResourceByType(String resType);

    /**
     * コードリソースレコードを登録する。
     * @param entity コードリソースEntity
     */
    void insertCodeResourceRecord(CodeResourceEntity entity);

    /**
     * コードリソースレコードを削除する。
     * @param mtiResourceId リソースID
     * @param resType リソースタイプ
     */
    void deleteResourceByTypeStyle(String mtiResourceId, String resType);
}
