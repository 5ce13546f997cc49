/*
 * Plain mutable bean describing one font choice: id, name, bold flag, text colour, and whether
 * there is a frame, with its own colour. There is no validation, and each field keeps its Java
 * default (null, false, 0) until set.
 */
package jp.co.velmetia.picutecommon.control.dto;

public class FontResourceDto {
	
	private String fontId;
	private String fontName;
	private boolean isBold;
	/**
	 * Colours are stored and returned as raw ints without conversion.
	 */
	private int fontColor;
	private boolean havaFrame;
	private int frameColor;
	
	public String getFontId() {
		return fontId;
	}
	public String getFontName() {
		return fontName;
	}
	public boolean getIsBold() {
		return isBold;
	}
	public int getFontColor() {
		return fontColor;
	}
	public boolean getHavaFrame() {
		return havaFrame;
	}
	public int getFrameColor() {
		return frameColor;
	}
	public void setFontId(String fontId) {
		this.fontId = fontId;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public void setIsBold(boolean isBold) {
		this.isBold = isBold;
	}
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}
	public void setHavaFrame(boolean havaFrame) {
		this.havaFrame = havaFrame;
	}
	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}
}
