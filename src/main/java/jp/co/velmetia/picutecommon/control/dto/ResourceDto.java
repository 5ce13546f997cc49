package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * リソースデータ転送オブジェクトの基底クラス
 *
 */
public class ResourceDto {
	protected Context context; /*コンテキスト*/
	protected String id; /*リソースID*/
	protected String name; /*リソース名*/
	/**
	 * Bitmap caches. The base class has no image source, so they stay null unless a subclass
	 * getter decodes into them.
	 */
	protected Bitmap imageLowBmp;		// 画像Low Bitmap情報
	protected Bitmap imageHighBmp;		// 画像High Bitmap情報

	/**
	 * コンストラクタ
	 */
	public ResourceDto(Context context, String id, String name) {
		this.context = context;
		this.id = id;
		this.name = name;
	}
	/** PROPERTY ************************************************************** */
	/**
	 * 取得 リソースID
	 */
	public String getId() {
		return id;
	}
	/**
	 * 取得 リソース名
	 */
	public String getName() {
		return name;
	}
	/**
	 * 小画像Bitmap情報取得
	 */
	public Bitmap getLowImageBmp() {
		// Subclasses that know where the image lives override this and fill the cache.
		return imageLowBmp;
	}
	/**
	 * 大画像Bitmap情報取得
	 */
	public Bitmap getHighImageBmp() {
		return imageHighBmp;
	}
}
