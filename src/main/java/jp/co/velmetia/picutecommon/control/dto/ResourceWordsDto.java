/*
 * A word resource holding font, thumbnail, bold flag, text colour, frame flag and frame colour,
 * set and read through plain accessors. Only a low image is supplied: setImageLowID stores a
 * resource ID, and getLowImageBmp decodes that ID once and caches the bitmap in a field from
 * ResourceDto.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * ワードリソースデータ転送オブジェクトクラス
 *
 */
public class ResourceWordsDto extends ResourceDto {
	/**
	 * These fields are private, unlike in ResourceLabelDto, so subclasses must go through the
	 * accessors.
	 */
	private String font; /*フォントコード*/
	private Bitmap preview; /*サムネイルBitmap*/
	private boolean isBold;
	private int textColor;
	private boolean havaFrame;
	private int frameColor;
	/**
	 * Stays 0 until setImageLowID is called, so it must be set before the first getLowImageBmp
	 * call.
	 */
	protected int imageLowID;
	
	/**
	 * コンストラクタ
	 */
	public ResourceWordsDto(Context context, String id, String name) {
		super(context, id, name);
	}
	/** PROPERTY ************************************************************** */
	/**
	 * 設定 サムネイルBitmap
	 */
	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}
	/**
	 * 設定 フォントコード
	 */
	public void setFont(String font) {
		this.font =font;
	}
	/**
	 * 設定 太字斜体
	 */
	public void setIsBold(boolean isBold) {
		this.isBold =isBold;
	}
	/**
	 * 設定 文字色
	 */
	public void setTextColor(int textColor) {
		this.textColor =textColor;
	}
	/**
	 * 設定 枠線有無
	 */
	public void setHavaFrame(boolean havaFrame) {
		this.havaFrame =havaFrame;
	}
	/**
	 * 設定 枠線色
	 */
	public void setFrameColor(int frameColor) {
		this.frameColor =frameColor;
	}
	/**
	 * 取得 フォントコード
	 */
	public String getFont() {
		return font;
	}
	/**
	 * 取得 太字斜体
	 */
	public boolean getIsBold() {
		return isBold;
	}
	/**
	 * 取得 文字色
	 */
	public int getTextColor() {
		return textColor;
	}
	/**
	 * 取得 枠線有無
	 */
	public boolean getHavaFrame() {
		return havaFrame;
	}
	/**
	 * 取得 枠線色
	 */
	public int getFrameColor() {
		return frameColor;
	}
	/**
	 * 取得 サムネイルBitmap
	 */
	public Bitmap getPreview() {
		return preview;
	}
	
	/**
	 * 小画像Bitmap情報取得
	 */
	@Override
	public Bitmap getLowImageBmp() {
		// Once a bitmap is cached, a later setImageLowID does not replace it, because this check
		// skips decoding whenever imageLowBmp is non-null.
		if (imageLowBmp == null) {
			imageLowBmp = BitmapFactory.decodeResource(context.getResources(), imageLowID);
		}
		return imageLowBmp;
	}
	/**
	 * 設定 小画像ID
	 */
	public void setImageLowID(int resId) {
		imageLowID = resId;
	}
}
