/*
 * Database-backed DAO that only keeps the database handle and Context through BaseDao and declares
 * no queries of its own.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.model.dao.AreaProductDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;

/**
 * Daoクラスです。
 */
public class AreaProductDaoImpl extends BaseDao implements AreaProductDao {

    public AreaProductDaoImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

}
