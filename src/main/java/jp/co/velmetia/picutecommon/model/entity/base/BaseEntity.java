package jp.co.velmetia.picutecommon.model.entity.base;

/**
 * 実体基底クラス
 * 
 */
public abstract class BaseEntity {

    // 特徴がない
}
