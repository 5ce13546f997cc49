/*
 * Holds a label resource's settings (font code, thumbnail, text, balloon flag, text colour and
 * size index) on top of ResourceDto, with plain setters and getters. The low and high label image
 * getters return null here. Subclasses override them to decode bitmaps and cache them in the
 * imageLowBmp and imageHighBmp fields declared here.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * ラベルリソースデータ転送オブジェクトクラス
 *
 */
public class ResourceLabelDto extends ResourceDto {
	protected String font; /*フォントコード*/
	protected Bitmap preview; /*サムネイルBitmap*/
	/**
	 * Cache fields that only subclass overrides fill. In this class they stay null.
	 */
	protected Bitmap imageHighBmp;		// 画像High Bitmap情報
	protected Bitmap imageLowBmp;		// 画像Low Bitmap情報
	protected String text; /*文字列*/
	/**
	 * Chooses between plain text and balloon. Which boolean value means which is decided by the
	 * callers that set it.
	 */
	protected boolean isBalloon; /*テキスト/吹き出し*/
	protected int textColor; /*文字色*/
	/**
	 * Stored and returned as given, with no range check.
	 */
	protected int labelSizeIndex;
	
	/**
	 * コンストラクタ
	 */
	public ResourceLabelDto(Context context, String id, String name) {
		super(context, id, name);
	}
	/** PROPERTY ************************************************************** */
	/**
	 * 設定 フォントコード
	 */
	public void setFont(String font) {
		this.font = font;
	}
	/**
	 * 設定 サムネイルBitmap
	 */
	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}
	/**
	 * 設定 文字列
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * 設定 テキスト/吹き出し
	 */
	public void setIsBalloon(boolean isBalloon) {
		this.isBalloon = isBalloon;
	}
	/**
	 * 設定 文字色
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public void setLabelSizeIndex(int labelSizeIndex) {
		this.labelSizeIndex = labelSizeIndex;
	}
	/**
	 * 取得 フォントコード
	 */
	public String getFont() {
		return font;
	}
	/**
	 * 取得 サムネイルBitmap
	 */
	public Bitmap getPreview() {
		return preview;
	}

	/**
	 * 取得 文字列
	 */
	public String getText() {
		return text;
	}

	/**
	 * 取得 テキスト/吹き出し
	 */
	public boolean getIsBalloon() {
		return isBalloon;
	}

	/**
	 * 取得 文字色
	 */
	public int getTextColor() {
		return textColor;
	}
	/**
	 * ラベル低解像画像Bitmap情報取得
	 */
	public Bitmap getLabelLowImageBmp() {
		// With no image source at this level, the result is always null, so callers must handle
		// null unless a subclass overrides this.
		return null;
	}
	/**
	 * ラベル高解像画像Bitmap情報取得
	 */
	public Bitmap getLabelHighImageBmp() {
		// Always null here for the same reason as the low image getter.
		return null;
	}
	public int getLabelSizeIndex() {
		return labelSizeIndex;
	}
}
