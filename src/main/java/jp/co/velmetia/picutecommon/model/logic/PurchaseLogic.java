/*
 * Contract for checking a font's purchase status and for recording a purchase's ID, state, time
 * and developer payload.
 */
package jp.co.velmetia.picutecommon.model.logic;

import jp.co.velmetia.picutecommon.billing.Consts;

public interface PurchaseLogic {

    public boolean checkPurchaseStatus(String fontId);

    public void updatePurchase(String fontId, String purchaseId, Consts.PurchaseState pState, long purchaseTime, String devPayload);
}
