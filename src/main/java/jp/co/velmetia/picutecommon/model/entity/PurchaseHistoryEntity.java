/*
 * Records one purchase: a String _id, the purchase ID, an int state, the developer payload and a
 * long purchase time, each set and read directly. Unlike ResourceManageEntity, this class uses a
 * String for _id. PurchaseLogic.updatePurchase takes the same data but with the state typed as
 * Consts.PurchaseState, while this class stores only an int, so any mapping between the two
 * happens outside it.
 */
package jp.co.velmetia.picutecommon.model.entity;

import jp.co.velmetia.picutecommon.model.entity.base.BaseEntity;

public class PurchaseHistoryEntity extends BaseEntity {
    private String _id;
    private String purchaseId;
    private int state;
    private String developerPayload;
    /**
     * Stored as a long with no unit or range check, and 0 until set.
     */
    private long purchaseTime;

    /**
     * 封装数据：_id
     * 
     * @return String
     */
    public String get_id() {
        return _id;
    }

    /**
     * 封装数据：purchaseId
     * 
     * @return String
     */
    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * 封装数据：state
     * 
     * @return int
     */
    public int getState() {
        return state;
    }

    /**
     * 封装数据：developerPayload
     * 
     * @return String
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * 封装数据：purchaseTime
     * 
     * @return long
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * 封装数据：_id
     * 
     * @param newValue
     */
    public void set_id(String newValue) {
        _id = newValue;
    }

    /**
     * 封装数据：purchaseId
     * 
     * @param newValue
     */
    public void setPurchaseId(String newValue) {
        purchaseId = newValue;
    }

    /**
     * 封装数据：state
     * 
     * @param state
     */
    public void setState(int state) {
        // The parameter shadows the field, so the this. prefix is what makes the assignment reach
        // the field.
        this.state = state;
    }

    /**
     * 封装数据：developerPayload
     * 
     * @param developerPayload
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * 封装数据：purchaseTime
     * 
     * @param purchaseTime
     */
    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
