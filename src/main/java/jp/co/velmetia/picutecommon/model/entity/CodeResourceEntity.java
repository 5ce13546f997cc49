package jp.co.velmetia.picutecommon.model.entity;

import jp.co.velmetia.picutecommon.model.entity.base.BaseEntity;

/**
 * 装飾のエンティティ。
 * 
 */
public class CodeResourceEntity extends BaseEntity {
    private String typeId;
    private String styleId;
    private String showName;
    /**
     * resourceName and resourceDName are separate fields, and setting one leaves the other
     * unchanged.
     */
    private String resourceName;
    private String resourceDName;
    /**
     * Held as a String rather than a boolean, so callers compare its text, and no value is
     * enforced here.
     */
    private String codeFlg;
    private String copyright;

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
     * 封装数据：showName
     * 
     * @return String
     */
    public String getShowName() {
        return showName;
    }

    /**
     * 封装数据：resourceName
     * 
     * @return String
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * 封装数据：resourceDName
     * 
     * @return String
     */
    public String getResourceDName() {
        return resourceDName;
    }

    /**
     * 封装数据：codeFlg
     * 
     * @return String
     */
    public String getCodeFlg() {
        return codeFlg;
    }

    /**
     * 装飾の著作権を返します。
     * 
     * @return 装飾の著作権
     */
    public String getCopyright() {
        return copyright;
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
     * 封装数据：showName
     * 
     * @param newValue
     */
    public void setShowName(String newValue) {
        showName = newValue;
    }

    /**
     * 封装数据：resourceName
     * 
     * @param newValue
     */
    public void setResourceName(String newValue) {
        resourceName = newValue;
    }

    /**
     * 封装数据：resourceDName
     * 
     * @param newValue
     */
    public void setResourceDName(String newValue) {
        resourceDName = newValue;
    }

    /**
     * 封装数据：codeFlg
     * 
     * @param newValue
     */
    public void setCodeFlg(String newValue) {
        codeFlg = newValue;
    }

    /**
     * 装飾の著作権を設定します。
     * 
     */
    public void setCopyright(String newValue) {
        copyright = newValue;
    }
}
