/*
 * A label whose images are read from filesystem paths and decoded once into the inherited bitmap
 * cache fields. The high-resolution file may not exist yet. Before its path is returned or
 * decoded, doDecodeBeforeUse decrypts an encrypted copy from the resource directory for type and
 * writes it to imageHighPath. The low image path is used as given, with no decryption step.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

import jp.co.velmetia.picutecommon.common.BitmapUtil;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;

/**
 * ラベルリソースデータ転送オブジェクトクラス
 */
public class ResourceLabelFileDto extends ResourceLabelDto {
	protected String imageLowPath;
	protected String imageHighPath;
	protected String type;
	protected String highImageFileName;
	/**
	 * コンストラクタ
	 */
	public ResourceLabelFileDto(Context context, String id, String name,
			String imageLowPath, String imageHighPath, String type, String highImageFileName) {
		super(context, id, name);
		this.imageLowPath = imageLowPath;
		this.imageHighPath = imageHighPath;
		this.type = type;
		this.highImageFileName = highImageFileName;
	}
	
	/**
	 * 取得 小画像パス
	 */
	public String getImageLowPath() {
		return imageLowPath;
	}
	/**
	 * 取得 大画像パス
	 */
	public String getImageHighPath() {
		/* 大画像が未復号の場合は復号してから返す */
		doDecodeBeforeUse();
		// Returned even when decryption failed, because doDecodeBeforeUse only logs errors, so the
		// file at this path may still be missing.
		return imageHighPath;
	}
	public String getType() {
		return type;
	}
	public String getHighImageFileName() {
		return highImageFileName;
	}
	/**
	 * ラベル低解像画像Bitmap情報取得
	 */
	@Override
	public Bitmap getLabelLowImageBmp() {
		// Decodes only on the first call. If decodeFile returns null because the file is missing
		// or unreadable, the field stays null and the next call tries again.
		if (imageLowBmp == null) {
			imageLowBmp = BitmapFactory.decodeFile(imageLowPath);
		}
		return imageLowBmp;
	}
	/**
	 * ラベル高解像画像Bitmap情報取得
	 */
	@Override
	public Bitmap getLabelHighImageBmp() {
		if (imageHighBmp == null) {
			// Decryption has to come first so that a file exists at imageHighPath when decodeFile
			// reads it.
			doDecodeBeforeUse();
			// Uses the same BitmapUtil arguments as ResourceLabelRDto, which there build options
			// for decoding at reduced resolution.
			BitmapFactory.Options options = BitmapUtil.getBmpOpt(true, true, true, false, 2, null);
			imageHighBmp = BitmapFactory.decodeFile(imageHighPath, options);
		}
		return imageHighBmp;
	}
	/**
	 * 画像の使用前に復号処理をする
	 */
	private void doDecodeBeforeUse() {
		// Runs only when the plain file is absent. The source is the resource directory for type,
		// joined by the file separator to the encrypted form of highImageFileName.
		if (!FileUtil.checkFileExist(imageHighPath)) {
			String path = CommonUtil.getResourceDirByType(type) + File.separator + FileUtil.getEncryptFileName(highImageFileName);
			try {
				File out = new File(imageHighPath);
				// Creates any missing parent directories so that fileDecrypt can write the output
				// file.
				if (!out.getParentFile().exists()) {
					out.getParentFile().mkdirs();
				}
				FileUtil.fileDecrypt(path, imageHighPath);
			} catch (Exception e) {
				Log.e("ResourceFileDto", e.getClass().getName(), e);
			}
		}
	}
}
