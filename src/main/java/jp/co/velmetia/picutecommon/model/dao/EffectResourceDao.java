package jp.co.velmetia.picutecommon.model.dao;

import java.util.List;

import jp.co.velmetia.picutecommon.model.entity.EffectResourceEntity;

/**
 * エフェクトリソーステーブルＤＯＡのインターフェース。
 */
public interface EffectResourceDao {
    /**
     * エフェクトリソースを取得する。
     * @return EffectResourceEntityリスト
     */
    List<EffectResourceEntity> getEffectResource();
}
