/*
 * A label whose images come from app resource IDs rather than files. The low image is decoded with
 * decodeResource, and the high image is decoded from a raw resource stream with BitmapUtil
 * options. Both are cached in fields inherited from ResourceLabelDto after the first successful
 * decode.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velmetia.picutecommon.common.BitmapUtil;

/**
 * ラベルリソースデータ転送オブジェクトクラス
 */
public class ResourceLabelRDto extends ResourceLabelDto {
	protected int imageLowID;
	protected int imageHighID;
	
	/**
	 * コンストラクタ
	 */
	public ResourceLabelRDto(Context context, String id, String name,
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
	 * ラベル低解像画像Bitmap情報取得
	 */
	@Override
	public Bitmap getLabelLowImageBmp() {
		if (imageLowBmp == null) {
			// Uses the context passed to the constructor. A null result is not cached, so the
			// decode is tried again on the next call.
			imageLowBmp = BitmapFactory.decodeResource(context.getResources(), imageLowID);
		}
		return imageLowBmp;
	}
	/**
	 * ラベル高解像画像Bitmap情報取得
	 */
	@Override
	public Bitmap getLabelHighImageBmp() {
		if (imageHighBmp == null) {
			// 画像解像度縮小のオプションを作成します
			BitmapFactory.Options options = BitmapUtil.getBmpOpt(true, true, true, false, 2, null);
			// Inputstreamの作成 
			InputStream is;
			// Only IOException is caught, and it is printed. If close throws, the bitmap was
			// already assigned and stays cached.
			try {
				is = context.getResources().openRawResource(imageHighID);
				imageHighBmp = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imageHighBmp;
	}
}
