/*
 * Reads and writes rows of the code resource table with parameterized SQL on the database handle
 * held by BaseDao. Lookups map rows into CodeResourceEntity objects and close their cursor in a
 * finally block. The single-row lookup returns null when nothing matches. The list lookups also
 * return null, not an empty list, when the query yields no rows. Inserts store the download flag
 * constant instead of the entity's own flag. The download query returns only rows whose codeFlg
 * differs from the default flag.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.picutecommon.model.dao.CodeResourceDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;
import jp.co.velmetia.picutecommon.model.entity.CodeResourceEntity;

/**
 * Daoクラスです。
 */
public class CodeResourceDaoImpl extends BaseDao implements CodeResourceDao {

    /**
     * The table name comes from DatabaseManager and is joined into each SQL string once, when the
     * class is loaded.
     */
    private static final String dbName = DatabaseManager.TABLE_NAME_CODE_RESOURCE;

    /**
     * Matches rows by a typeId and styleId pair; the caller reads only the first row if more than
     * one matches.
     */
    private static final String SELECT_SQL_BY_TYPE_STYLE = "select typeId, styleId, showName, resourceName, resourceDName, codeFlg, copyright "
            + "from "
            + dbName
            + " "
            + "where typeId = ? and styleId = ? ";

    /**
     * Selects every style of a type except the one bound as the second parameter, in ascending
     * styleId order; getResourceByType always binds "00" there.
     */
    private static final String SELECT_SQL_BY_TYPE = "select typeId, styleId, showName, resourceName, resourceDName, codeFlg, copyright "
            + "from "
            + dbName + " " + "where typeId = ? and styleId <> ? order by styleId asc ";

    /**
     * Columns are named explicitly, so the insert does not depend on the table's column order.
     */
    private static final String INSERT_SQL = "INSERT INTO " + dbName
            + "(typeId, styleId, showName, resourceName, resourceDName, codeFlg, copyright)"
            + " values " + "(?, ?, ?, ?, ?, ?, ?)";

    /**
     * Removes every row with the given typeId and styleId; if none exists, the statement simply
     * changes nothing.
     */
    private static final String DELETE_SQL = "delete from " + dbName + " where typeId = ? and styleId = ? ";
    
    private static final String SELECT_SQL_DOWNLOAD = "select typeId, styleId, showName, resourceName, resourceDName, codeFlg "
        + "from "
        + dbName
        + " "
        + "where codeFlg <> ? ";

    public CodeResourceDaoImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public CodeResourceEntity getResourceByTypeStyle(String typeId, String styleId) {
        CodeResourceEntity entity = null;
        Cursor c = null;
        try {
            // typeId and styleId are bound as strings in that order, matching the two
            // placeholders.
            c = getDatabase().rawQuery(SELECT_SQL_BY_TYPE_STYLE, new String[] {
                    typeId, styleId
            });
            // moveToNext steps from before the first row onto it and returns false when there are
            // no rows, in which case entity stays null.
            if (null != c && c.moveToNext()) {
                entity = new CodeResourceEntity();
                entity.setTypeId(c.getString(c.getColumnIndex("typeId")));
                entity.setStyleId(c.getString(c.getColumnIndex("styleId")));
                entity.setShowName(c.getString(c.getColumnIndex("showName")));
                entity.setResourceName(c.getString(c.getColumnIndex("resourceName")));
                entity.setResourceDName(c.getString(c.getColumnIndex("resourceDName")));
                entity.setCodeFlg(c.getString(c.getColumnIndex("codeFlg")));
                entity.setCopyright(c.getString(c.getColumnIndex("copyright")));
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return entity;
    }

    @Override
    public List<CodeResourceEntity> getResourceByType(String typeId) {
        List<CodeResourceEntity> entities = null;
        Cursor c = null;
        try {
            // With rows styled 00, 01 and 02 for one type, "00" is excluded and the list holds 01
            // then 02.
            c = getDatabase().rawQuery(SELECT_SQL_BY_TYPE, new String[] {
                    typeId, "00"
            });
            // A freshly opened cursor reports isAfterLast only when it has no rows, so this check
            // chooses between returning null and building a list of every row.
            if (!c.isAfterLast()) {
                entities = new ArrayList<CodeResourceEntity>();
                while (c.moveToNext()) {
                    CodeResourceEntity entity = new CodeResourceEntity();
                    entity.setTypeId(c.getString(c.getColumnIndex("typeId")));
                    entity.setStyleId(c.getString(c.getColumnIndex("styleId")));
                    entity.setShowName(c.getString(c.getColumnIndex("showName")));
                    entity.setResourceName(c.getString(c.getColumnIndex("resourceName")));
                    entity.setResourceDName(c.getString(c.getColumnIndex("resourceDName")));
                    entity.setCodeFlg(c.getString(c.getColumnIndex("codeFlg")));
                    entity.setCopyright(c.getString(c.getColumnIndex("copyright")));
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

    @Override
    public void insertCodeResourceRecord(CodeResourceEntity entity) {
        // The entity's own codeFlg is ignored, and the download flag constant is written in its
        // place for every inserted row.
        getDatabase().execSQL(
                INSERT_SQL,
                new Object[] {
                        entity.getTypeId(), entity.getStyleId(), entity.getShowName(),
                        entity.getResourceName(), entity.getResourceDName(),
                        Constants.CODEBOOK_CODE_FLAG_DOWNLOAD, entity.getCopyright()
                });
    }

    @Override
    public void deleteResourceByTypeStyle(String typeId, String styleId) {
        getDatabase().execSQL(DELETE_SQL, new Object[] {
                typeId, styleId
        });
    }

    @Override
    public List<CodeResourceEntity> getDownloadResource() {
        List<CodeResourceEntity> entities = null;
        Cursor c = null;
        try {
            // Binds the default flag so that only rows with a different codeFlg are returned;
            // because SQL <> on NULL is not true, rows with a NULL codeFlg are excluded as well.
            c = getDatabase().rawQuery(SELECT_SQL_DOWNLOAD, new String[] {
                    Constants.CODEBOOK_CODE_FLAG_DEFAULT
            });
            if (!c.isAfterLast()) {
                entities = new ArrayList<CodeResourceEntity>();
                while (c.moveToNext()) {
                    CodeResourceEntity entity = new CodeResourceEntity();
                    entity.setTypeId(c.getString(c.getColumnIndex("typeId")));
                    entity.setStyleId(c.getString(c.getColumnIndex("styleId")));
                    entity.setShowName(c.getString(c.getColumnIndex("showName")));
                    entity.setResourceName(c.getString(c.getColumnIndex("resourceName")));
                    entity.setResourceDName(c.getString(c.getColumnIndex("resourceDName")));
                    entity.setCodeFlg(c.getString(c.getColumnIndex("codeFlg")));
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
