/*
 * A generic resource whose low and high images come from drawable resource IDs. Each is decoded
 * with decodeResource on the first request and kept in cache fields from ResourceDto. Unlike
 * ResourceLabelRDto, the high image is decoded without any reduced-size options.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * リソースデータ転送オブジェクトクラス
 *
 */
public class ResourceRDto extends ResourceDto {
	protected int imageLowID;
	protected int imageHighID;

	/**
	 * コンストラクタ
	 */
	public ResourceRDto(Context context, String id, String name,
			int imageLowID, int imageHighID) {
		super(context, id, name);
		this.imageLowID = imageLowID;
		this.imageHighID = imageHighID;
	}

	/**
	 * 取得 小画像ID
	 */
	public int getImageLowID() {
		return imageLowID;
	}
	/**
	 * 取得 大画像ID
	 */
	public int getImageHighID() {
		return imageHighID;
	}

	/**
	 * 小画像Bitmap情報取得
	 */
	@Override
	public Bitmap getLowImageBmp() {
		// Decodes once per instance. A null decode result leaves the field null, so later calls
		// decode again.
		if (imageLowBmp == null) {
			imageLowBmp = BitmapFactory.decodeResource(context.getResources(), imageLowID);
		}
		return imageLowBmp;
	}
	/**
	 * 大画像Bitmap情報取得
	 */
	@Override
	public Bitmap getHighImageBmp() {
		// Full decode with default options. The result is held for the life of this object.
		if (imageHighBmp == null) {
			imageHighBmp = BitmapFactory.decodeResource(context.getResources(), imageHighID);
		}
		return imageHighBmp;
	}
}
