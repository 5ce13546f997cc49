/*
 * Reads font settings through FontResourceDao and converts each FontResourceEntity into a
 * FontResourceDto, turning the integer bold and frame flags into booleans. Both public lookups
 * share getFontResourceDtoByEntity for that conversion.
 */
package jp.co.velmetia.picutecommon.model.logic.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.control.dto.FontResourceDto;
import jp.co.velmetia.picutecommon.model.dao.FontResourceDao;
import jp.co.velmetia.picutecommon.model.entity.FontResourceEntity;
import jp.co.velmetia.picutecommon.model.logic.FontResourceLogic;
import jp.co.velmetia.picutecommon.model.logic.base.BaseLogic;

/**
 * ロジックの実装クラス
 *
 */
public class FontResourceLogicImpl extends BaseLogic implements FontResourceLogic {

    /**
     * コンストラクター
     *
     * @param db
     *            SQLiteDatabase
     * @param context
     *            Context
     */
    public FontResourceLogicImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public FontResourceDto getFontResourceById(String fondId) {
        // A missing font is returned as null rather than as an empty DTO.
        FontResourceDao dao = mDaoFactory.createFontResourceDao(mDb, mContext);
        FontResourceEntity entity = dao.getFontResourceById(fondId);
        return getFontResourceDtoByEntity(entity);
    }

    @Override
    public List<FontResourceDto> getLabelDefFontResource() {
        // The returned list is never null; it is empty when the DAO returns no entities.
        List<FontResourceDto> dtoList = new ArrayList<FontResourceDto>();
        FontResourceDao dao = mDaoFactory.createFontResourceDao(mDb, mContext);
        List<FontResourceEntity> entityList = dao.getLabelDefFontResource();
        // The list keeps the DAO's order, one DTO per entity.
        for (FontResourceEntity entity : entityList) {
            dtoList.add(getFontResourceDtoByEntity(entity));
        }
        return dtoList;
    }

    private FontResourceDto getFontResourceDtoByEntity(FontResourceEntity entity) {
        FontResourceDto dto = null;
        if(entity == null) {
            dto = null;
        }else {
            dto = new FontResourceDto();
            // Only a value equal to the ON constant sets a flag to true; any other stored value,
            // not just 0, reads as false. The ID, name and colors are copied unchanged.
            dto.setFontId(entity.getFontId());
            dto.setFontName(entity.getFontName());
            // 1: 太字あり
            if(Constants.CODEBOOK_BOLD_FLAG_ON == entity.getIsBold()) {
                dto.setIsBold(true);
            }else {
                dto.setIsBold(false);
            }
            dto.setFontColor(entity.getFontColor());

            // 1: 枠あり
            if(Constants.CODEBOOK_FRAME_FLAG_ON == entity.getHavaFrame()) {
                dto.setHavaFrame(true);
            }else {
                dto.setHavaFrame(false);

            }
            dto.setFrameColor(entity.getFrameColor());
        }
        return dto;
    }
}
