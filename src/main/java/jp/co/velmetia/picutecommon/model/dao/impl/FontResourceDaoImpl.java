/*
 * Looks up font settings in the font resource table and maps each row to a FontResourceEntity.
 * Each entity holds an id, a name and four integer settings. One method fetches a single font by
 * exact id. The other fetches every font whose id begins with labeldef, ordered by id. Both close
 * their cursor in a finally block and return null when no row qualifies.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.picutecommon.model.dao.FontResourceDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;
import jp.co.velmetia.picutecommon.model.entity.FontResourceEntity;

/**
 * Daoクラスです。
 */
public class FontResourceDaoImpl extends BaseDao implements FontResourceDao {

    private static final String dbName = DatabaseManager.TABLE_NAME_FONT_RESOURCE;

    /**
     * Binds one id for an exact match; since every match shares that fontId, the order by clause
     * does not decide which row is read first.
     */
    private static final String SELECT_SQL_BY_FONDID = "select fontId, fontName, isBold, fontColor, havaFrame, frameColor "
            + "from " + dbName + " where fontId = ?  order by fontId asc";

    /**
     * LIKE with the labeldef% pattern matches ids starting with that prefix, and SQLite's default
     * LIKE ignores ASCII case, so an id such as LabelDef1 also matches.
     */
    private static final String SELECT_SQL_LABEL_DEF = "select fontId, fontName, isBold, fontColor, havaFrame, frameColor "
            + "from " + dbName + " where fontId like 'labeldef%'  order by fontId asc";

    public FontResourceDaoImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public FontResourceEntity getFontResourceById(String fondId) {
        FontResourceEntity entity = null;
        Cursor c = null;
        try {
            c = getDatabase().rawQuery(SELECT_SQL_BY_FONDID, new String[] {
                fondId
            });
            // moveToNext is false when no font has this id, so entity stays null and null is
            // returned.
            if (c.moveToNext()) {
                entity = new FontResourceEntity();
                entity.setFontId(c.getString(c.getColumnIndex("fontId")));
                entity.setFontName(c.getString(c.getColumnIndex("fontName")));
                // The bold flag, frame flag and both colors are read as plain ints and stored
                // without conversion.
                entity.setIsBold(c.getInt(c.getColumnIndex("isBold")));
                entity.setFontColor(c.getInt(c.getColumnIndex("fontColor")));
                entity.setHavaFrame(c.getInt(c.getColumnIndex("havaFrame")));
                entity.setFrameColor(c.getInt(c.getColumnIndex("frameColor")));
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return entity;
    }

    @Override
    public List<FontResourceEntity> getLabelDefFontResource() {
        List<FontResourceEntity> entities = null;
        Cursor c = null;
        try {
            c = getDatabase().rawQuery(SELECT_SQL_LABEL_DEF, null);
            // On an empty result the fresh cursor reports isAfterLast, so null is returned instead
            // of an empty list.
            if (!c.isAfterLast()) {
                entities = new ArrayList<FontResourceEntity>();
                while (c.moveToNext()) {
                    FontResourceEntity entity = new FontResourceEntity();
                    entity.setFontId(c.getString(c.getColumnIndex("fontId")));
                    entity.setFontName(c.getString(c.getColumnIndex("fontName")));
                    entity.setIsBold(c.getInt(c.getColumnIndex("isBold")));
                    entity.setFontColor(c.getInt(c.getColumnIndex("fontColor")));
                    entity.setHavaFrame(c.getInt(c.getColumnIndex("havaFrame")));
                    entity.setFrameColor(c.getInt(c.getColumnIndex("frameColor")));
                    entities.add(entity);
                }
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return entities;
    }
}
