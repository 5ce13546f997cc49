/*
 * Records and queries in-app purchase history through PurchaseHistoryDao. checkPurchaseStatus
 * answers whether a history row exists for a product id. updatePurchase writes a row for purchased
 * or refunded states only, and replaces any row found under the same purchase id.
 */
package jp.co.velmetia.picutecommon.model.logic.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.billing.Consts;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.model.dao.PurchaseHistoryDao;
import jp.co.velmetia.picutecommon.model.entity.PurchaseHistoryEntity;
import jp.co.velmetia.picutecommon.model.logic.PurchaseLogic;
import jp.co.velmetia.picutecommon.model.logic.base.BaseLogic;

/**
 * PurchaseHistory Logic Implement Class
 */
public class PurchaseLogicImpl extends BaseLogic implements PurchaseLogic {

    /**
     * Constructor
     *
     * @param db
     *            SQLiteDatabase
     * @param context
     *            Context
     */
    public PurchaseLogicImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    @Override
    public boolean checkPurchaseStatus(String productId) {
        boolean purchaseFlg = false;
        // Empty ids return false without touching the database. Otherwise any stored row counts as
        // purchased, whatever its state, so a REFUNDED row also yields true.
        if (StringUtil.isEmpty(productId)) {
            purchaseFlg = false;
        } else {
            PurchaseHistoryDao purchaseHistoryDao = mDaoFactory.createPurchaseHistoryDao(mDb, mContext);
            PurchaseHistoryEntity purchaseHistoryEntity = purchaseHistoryDao.selectRecordById(productId);
            if (purchaseHistoryEntity != null) {
                purchaseFlg = true;
            } else {
                purchaseFlg = false;
            }
        }
        return purchaseFlg;
    }

    @Override
    public void updatePurchase(String orderId, String purchaseId, Consts.PurchaseState purchaseState, long purchaseTime,
            String developerPayload) {
        // Calls with an empty orderId or purchaseId, or with any state other than PURCHASED or
        // REFUNDED, do nothing.
        if (!StringUtil.isEmpty(orderId) && !StringUtil.isEmpty(purchaseId)
                && (purchaseState == Consts.PurchaseState.PURCHASED || purchaseState == Consts.PurchaseState.REFUNDED)) {
            PurchaseHistoryEntity purchaseHistoryEntity = new PurchaseHistoryEntity();
            purchaseHistoryEntity.set_id(orderId);
            purchaseHistoryEntity.setPurchaseId(purchaseId);
            // The state is stored as the enum ordinal, so reordering the Consts.PurchaseState
            // constants would change what the stored numbers mean.
            purchaseHistoryEntity.setState(purchaseState.ordinal());
            purchaseHistoryEntity.setDeveloperPayload(developerPayload);
            purchaseHistoryEntity.setPurchaseTime(purchaseTime);
            PurchaseHistoryDao purchaseHistoryDao = mDaoFactory.createPurchaseHistoryDao(mDb, mContext);
            // 既存レコードがあれば削除してから登録し直す
            if (purchaseHistoryDao.selectRecordById(purchaseId) != null) {
                // The existing row is found and deleted by purchaseId, the same key
                // checkPurchaseStatus queries with, before insertRecord adds the new entity.
                purchaseHistoryDao.deleteRecord(purchaseId);
            }
            purchaseHistoryDao.insertRecord(purchaseHistoryEntity);
        }
    }
}
