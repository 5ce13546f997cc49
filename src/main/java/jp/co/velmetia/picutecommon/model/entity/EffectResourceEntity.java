package jp.co.velmetia.picutecommon.model.entity;

import jp.co.velmetia.picutecommon.model.entity.base.BaseEntity;

/**
 * 装飾のエンティティ。
 * 
 */
public class EffectResourceEntity extends BaseEntity {
    /**
     * _id is an int and reads 0 until set_id is called, so an unset entity cannot be told apart
     * from one with id 0.
     */
    private int _id;
    /**
     * productId ties the effect to a product and stays null until set.
     */
    private String productId;
    private String effectName;
    /**
     * The adjustment values are floats with no range check. An entity that is never filled reports
     * 0.0f for each of them.
     */
    private float saturation;
    private float contrast;
    /**
     * Hue is held as three separate channel values, and each setter changes only one. A caller
     * replacing a hue must set all three.
     */
    private float hue_r;
    private float hue_g;
    private float hue_b;
    private float brightness;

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
     * 封装数据：effectName
     * 
     * @return String
     */
    public String getEffectName() {
        return effectName;
    }

    /**
     * 封装数据：saturation
     * 
     * @return float
     */
    public float getSaturation() {
        return saturation;
    }

    /**
     * 封装数据：contrast
     * 
     * @return float
     */
    public float getContrast() {
        return contrast;
    }

    /**
     * 封装数据：hue_r
     * 
     * @return float
     */
    public float getHue_r() {
        return hue_r;
    }

    /**
     * 封装数据：hue_g
     * 
     * @return float
     */
    public float getHue_g() {
        return hue_g;
    }

    /**
     * 封装数据：hue_b
     * 
     * @return float
     */
    public float getHue_b() {
        return hue_b;
    }

    /**
     * 封装数据：brightness
     * 
     * @return float
     */
    public float getBrightness() {
        return brightness;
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
     * 封装数据：effectName
     * 
     * @param newValue
     */
    public void setEffectName(String newValue) {
        effectName = newValue;
    }

    /**
     * 封装数据：saturation
     * 
     * @param newValue
     */
    public void setSaturation(float newValue) {
        saturation = newValue;
    }

    /**
     * 封装数据：contrast
     * 
     * @param newValue
     */
    public void setContrast(float newValue) {
        contrast = newValue;
    }

    /**
     * 封装数据：hue_r
     * 
     * @param newValue
     */
    public void setHue_r(float newValue) {
        hue_r = newValue;
    }

    /**
     * 封装数据：hue_g
     * 
     * @param newValue
     */
    public void setHue_g(float newValue) {
        hue_g = newValue;
    }

    /**
     * 封装数据：hue_b
     * 
     * @param newValue
     */
    public void setHue_b(float newValue) {
        hue_b = newValue;
    }

    /**
     * 封装数据：brightness
     * 
     * @param newValue
     */
    public void setBrightness(float newValue) {
        brightness = newValue;
    }

}
