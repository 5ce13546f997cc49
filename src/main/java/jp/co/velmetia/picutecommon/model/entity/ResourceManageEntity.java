/*
 * Describes one managed decoration resource. It holds product, purchase, type and style
 * identifiers, a display name, int history and pay flags, low- and high-resolution resource URLs
 * and a long history update time. Font data is held both as a fontId string and as a
 * FontResourceEntity reference. Every accessor reads or writes its field directly, with no
 * validation and no derived values. Nothing links the fields to each other, so callers must keep
 * related values, such as fontId and the attached font entity, consistent themselves.
 */
package jp.co.velmetia.picutecommon.model.entity;

import jp.co.velmetia.picutecommon.model.entity.base.BaseEntity;

/**
 * 装飾のエンティティ。
 * 
 */
public class ResourceManageEntity extends BaseEntity {
    /**
     * An int key here, whereas PurchaseHistoryEntity uses a String _id; it is 0 until set.
     */
    private int _id;
    private String productId;
    private String purchaseId;
    private String showName;
    private String typeId;
    private String styleId;
    /**
     * Both flags are plain ints, and this class attaches no meaning to their values and does no
     * toggling.
     */
    private int historyFlag;
    private int payFlag;
    /**
     * Two separate URL strings with no format check, so either may be null while the other is set.
     */
    private String lowresResourceUrl;
    private String highresResourceUrl;
    /**
     * A long with no unit or range enforced here, and 0 until set.
     */
    private long historyUpdateTime;
    /**
     * Not kept in sync with fontResource: setting fontId does not load or replace the attached
     * FontResourceEntity, and the reverse also holds.
     */
    private String fontId;
    private FontResourceEntity fontResource;

    /**
     * 封装数据：_id
     * 
     * @return int
     */
    public int get_id() {

        return _id;
    }

    /**
     * 封装数据：productId
     * 
     * @return String
     */
    public String getProductId() {

        return productId;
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
     * 封装数据：showName
     * 
     * @return String
     */
    public String getShowName() {

        return showName;
    }

    /**
     * 封装数据：typeId
     * 
     * @return String
     */
    public String getTypeId() {

        return typeId;
    }

    /**
     * 封装数据：styleId
     * 
     * @return String
     */
    public String getStyleId() {

        return styleId;
    }

    /**
     * 封装数据：historyFlag
     * 
     * @return int
     */
    public int getHistoryFlag() {

        return historyFlag;
    }

    /**
     * 封装数据：payFlag
     * 
     * @return int
     */
    public int getPayFlag() {

        return payFlag;
    }

    /**
     * 封装数据：lowresResourceUrl
     * 
     * @return String
     */
    public String getLowresResourceUrl() {

        return lowresResourceUrl;
    }

    /**
     * 封装数据：highresResourceUrl
     * 
     * @return String
     */
    public String getHighresResourceUrl() {

        return highresResourceUrl;
    }

    /**
     * 封装数据：fontId
     * 
     * @return String
     */
    public String getFontId() {

        return fontId;
    }

    /**
     * フォント・エンティティ。
     * 
     * @return フォント・エンティティ。
     */
    public FontResourceEntity getFontResource() {

        // Returns the stored reference itself, so changes made through the returned entity are
        // visible to every holder of this object.
        return fontResource;
    }

    /**
     * 封装数据：historyUpdateTime
     * 
     * @return long
     */
    public long getHistoryUpdateTime() {

        return historyUpdateTime;
    }

    /**
     * 封装数据：_id
     * 
     * @param newValue
     */
    public void set_id(int newValue) {

        _id = newValue;
    }

    /**
     * 封装数据：productId
     * 
     * @param newValue
     */
    public void setProductId(String newValue) {

        productId = newValue;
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
     * 封装数据：showName
     * 
     * @param newValue
     */
    public void setShowName(String newValue) {

        showName = newValue;
    }

    /**
     * 封装数据：typeId
     * 
     * @param newValue
     */
    public void setTypeId(String newValue) {

        typeId = newValue;
    }

    /**
     * 封装数据：styleId
     * 
     * @param newValue
     */
    public void setStyleId(String newValue) {

        styleId = newValue;
    }

    /**
     * 封装数据：historyFlag
     * 
     * @param newValue
     */
    public void setHistoryFlag(int newValue) {

        historyFlag = newValue;
    }

    /**
     * 封装数据：payFlag
     * 
     * @param newValue
     */
    public void setPayFlag(int newValue) {

        payFlag = newValue;
    }

    /**
     * 封装数据：lowresResourceUrl
     * 
     * @param newValue
     */
    public void setLowresResourceUrl(String newValue) {

        lowresResourceUrl = newValue;
    }

    /**
     * 封装数据：highresResourceUrl
     * 
     * @param newValue
     */
    public void setHighresResourceUrl(String newValue) {

        highresResourceUrl = newValue;
    }

    /**
     * 封装数据：historyUpdateTime
     * 
     * @param newValue
     */
    public void setHistoryUpdateTime(long newValue) {

        historyUpdateTime = newValue;
    }

    /**
     * 封装数据：fontId
     * 
     * @param newValue
     */
    public void setFontId(String newValue) {

        fontId = newValue;
    }

    /**
     * フォント・エンティティ。
     * 
     * @param newValue
     */
    public void setFontResource(FontResourceEntity newValue) {

        // Stores the caller's reference without copying. Passing null detaches any font entity but
        // leaves fontId unchanged.
        fontResource = newValue;
    }

}
