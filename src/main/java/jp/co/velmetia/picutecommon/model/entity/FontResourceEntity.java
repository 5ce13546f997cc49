/*
 * Holds one font definition: a String ID and name plus four int attributes for boldness, text
 * colour, frame presence and frame colour, each read and written by a getter and setter pair with
 * no checks. ResourceManageEntity keeps a reference to an instance of this class alongside its own
 * fontId. Strings default to null and ints to 0 until set.
 */
package jp.co.velmetia.picutecommon.model.entity;

import jp.co.velmetia.picutecommon.model.entity.base.BaseEntity;

public class FontResourceEntity extends BaseEntity {
    private String fontId;
    private String fontName;
    /**
     * An int rather than a boolean, so any integer is accepted, and the code here gives no meaning
     * to particular values.
     */
    private int isBold;
    /**
     * A colour held as a single int, with no packing or range enforced.
     */
    private int fontColor;
    private int havaFrame;
    private int frameColor;

    /**
     * 封装数据：fontId
     * 
     * @return String
     */
    public String getFontId() {
        return fontId;
    }

    /**
     * 封装数据：fontName
     * 
     * @return String
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * 封装数据：isBold
     * 
     * @return int
     */
    public int getIsBold() {
        return isBold;
    }

    /**
     * 封装数据：fontColor
     * 
     * @return int
     */
    public int getFontColor() {
        return fontColor;
    }

    /**
     * 封装数据：havaFrame
     * 
     * @return int
     */
    public int getHavaFrame() {
        return havaFrame;
    }

    /**
     * 封装数据：frameColor
     * 
     * @return int
     */
    public int getFrameColor() {
        return frameColor;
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
     * 封装数据：fontName
     * 
     * @param newValue
     */
    public void setFontName(String newValue) {
        fontName = newValue;
    }

    /**
     * 封装数据：isBold
     * 
     * @param newValue
     */
    public void setIsBold(int newValue) {
        isBold = newValue;
    }

    /**
     * 封装数据：fontColor
     * 
     * @param newValue
     */
    public void setFontColor(int newValue) {
        fontColor = newValue;
    }

    /**
     * 封装数据：havaFrame
     * 
     * @param newValue
     */
    public void setHavaFrame(int newValue) {
        havaFrame = newValue;
    }

    /**
     * 封装数据：frameColor
     * 
     * @param newValue
     */
    public void setFrameColor(int newValue) {
        frameColor = newValue;
    }
}
