package jp.co.velmetia.picutecommon.model.dao;

import java.util.List;

import jp.co.velmetia.picutecommon.model.entity.FontResourceEntity;

/**
 * フォントリソーステーブルのＤＡＯ。
 */
public interface FontResourceDao {
    /**
     * ラベルテーブルのフォントEntityを取得する。
     * @return EntityList
     */
    List<FontResourceEntity> getLabelDefFontResource();

    /**
     * フォントIdからレコード取得する。
     * @param fontId フォントID
     * @return レコード
     */
    FontResourceEntity getFontResourceById(String fontId);

}
