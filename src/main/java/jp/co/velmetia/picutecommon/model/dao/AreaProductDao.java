package jp.co.velmetia.picutecommon.model.dao;

/**
 * エリア商品情報テーブルインタフェース。
 */
public interface AreaProductDao {
}
