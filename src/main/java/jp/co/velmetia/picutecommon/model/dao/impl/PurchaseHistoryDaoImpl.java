/*
 * Stores, finds and removes purchase records in the purchase_history table, matching them by
 * purchaseId for lookup and deletion. Reads map five columns into a PurchaseHistoryEntity, close
 * the cursor in a finally block and return null for an unknown purchase. Writes bind every value
 * as a string, with state and purchaseTime converted by String.valueOf. How those strings are
 * stored therefore depends on the table's column types.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.model.dao.PurchaseHistoryDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;
import jp.co.velmetia.picutecommon.model.entity.PurchaseHistoryEntity;

/**
 * Daoクラスです。
 */
public class PurchaseHistoryDaoImpl extends BaseDao implements PurchaseHistoryDao {

    /**
     * Unlike the other DAOs shown, the table name is a literal rather than a DatabaseManager
     * constant.
     */
    private static final String dbName = "purchase_history";

    private static final String SELECT_SQL_BY_ID = "select _id, purchaseId, state, developerPayload, purchaseTime  "
            + "from " + dbName + " " + "where purchaseId = ? ";

    /**
     * No column list is given, so the five values are matched to the table's columns by position,
     * and this order must match the table definition.
     */
    private static final String INSERT_SQL = "insert into " + dbName + " " + "values" + "(?, ?, ?, ?, ?) ";

    private static final String DELETE_SQL = "delete from " + dbName + " " + "where purchaseId = ? ";

    public PurchaseHistoryDaoImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public PurchaseHistoryEntity selectRecordById(String purchaseId) {
        PurchaseHistoryEntity entity = null;
        Cursor c = null;
        try {
            c = getDatabase().rawQuery(SELECT_SQL_BY_ID, new String[] {
                purchaseId
            });
            // Only the first row is read; with no order by, which row comes first is not fixed if
            // several share a purchaseId.
            if (c.moveToNext()) {
                entity = new PurchaseHistoryEntity();
                entity.set_id(c.getString(c.getColumnIndex("_id")));
                entity.setPurchaseId(c.getString(c.getColumnIndex("purchaseId")));
                entity.setState(c.getInt(c.getColumnIndex("state")));
                entity.setDeveloperPayload(c.getString(c.getColumnIndex("developerPayload")));
                entity.setPurchaseTime(c.getLong(c.getColumnIndex("purchaseTime")));
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return entity;
    }

    @Override
    public void insertRecord(PurchaseHistoryEntity entity) {
        // Numbers are bound as text, for example state 1 and purchaseTime 1234 become "1" and
        // "1234".
        getDatabase().execSQL(
                INSERT_SQL,
                new String[] {
                        entity.get_id(), entity.getPurchaseId(), String.valueOf(entity.getState()),
                        entity.getDeveloperPayload(), String.valueOf(entity.getPurchaseTime())
                });
    }

    @Override
    public void deleteRecord(String purchaseId) {
        // Deletes every row with this purchaseId; nothing changes if none exists.
        getDatabase().execSQL(DELETE_SQL, new String[] {
                purchaseId
        });
    }
}
