/*
 * Loads every row of the effect resource table, in ascending _id order, into EffectResourceEntity
 * objects. Each entity holds a product id, an effect name and six float adjustment values. The
 * single query binds no parameters. The cursor is closed in a finally block whether mapping
 * succeeds or throws. An empty table gives null instead of an empty list.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.picutecommon.model.dao.EffectResourceDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;
import jp.co.velmetia.picutecommon.model.entity.EffectResourceEntity;

/**
 * Daoクラスです。
 */
public class EffectResourceDaoImpl extends BaseDao implements EffectResourceDao {

    private static final String dbName = DatabaseManager.TABLE_NAME_EFFECT_RESOURCE;

    /**
     * _id is used only for ordering and is not copied into the entity.
     */
    private static final String SELECT_SQL_ALL = "select productId, effectName, saturation, contrast, hue_r, hue_g, hue_b, brightness "
            + "from " + dbName + " " + "order by _id asc";

    public EffectResourceDaoImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public List<EffectResourceEntity> getEffectResource() {
        List<EffectResourceEntity> entities = null;
        Cursor c = null;
        try {
            // Null selection arguments are acceptable because this SQL has no placeholders.
            c = getDatabase().rawQuery(SELECT_SQL_ALL, null);
            // On an empty table the fresh cursor already reports isAfterLast, so entities stays
            // null and null is returned.
            if (!c.isAfterLast()) {
                entities = new ArrayList<EffectResourceEntity>();
                while (c.moveToNext()) {
                    EffectResourceEntity entity = new EffectResourceEntity();
                    entity.setProductId(c.getString(c.getColumnIndex("productId")));
                    entity.setEffectName(c.getString(c.getColumnIndex("effectName")));
                    // The six adjustment columns are read with getFloat, so a stored integer such
                    // as 1 comes back as 1.0f.
                    entity.setSaturation(c.getFloat(c.getColumnIndex("saturation")));
                    entity.setContrast(c.getFloat(c.getColumnIndex("contrast")));
                    entity.setHue_r(c.getFloat(c.getColumnIndex("hue_r")));
                    entity.setHue_g(c.getFloat(c.getColumnIndex("hue_g")));
                    entity.setHue_b(c.getFloat(c.getColumnIndex("hue_b")));
                    entity.setBrightness(c.getFloat(c.getColumnIndex("brightness")));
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
