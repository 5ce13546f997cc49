package jp.co.velmetia.picutecommon.control.dto;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

import jp.co.velmetia.picutecommon.view.PicFrameImageView;

/**
 * 編集画像の保存情報データ転送オブジェクトクラス
 *
 */
public class PicEditInfoDto {
	private PicFrameImageView frame; /*フレーム*/
	/**
	 * Stamp, label, word and koro views in drawing order.
	 */
	private List<View> stamps; /*スタンプ一覧*/
	private Bitmap photo; /*写真Bitmap*/
	private int orientation; /*向き*/

	/** PROPERTY ************************************************************** */
	/**
	 * 設定 フレーム
	 */
	public void setFrame(PicFrameImageView frame) {
		this.frame = frame;
	}
	/**
	 * 設定 スタンプ一覧
	 */
	public void setStamps(List<View> stamps) {
		this.stamps = stamps;
	}
	/**
	 * 設定 写真Bitmap
	 */
	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
	/**
	 * 設定 向き
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	/**
	 * 取得 フレーム
	 */
	public PicFrameImageView getFrame() {
		return frame;
	}
	/**
	 * 取得 スタンプ一覧
	 */
	public List<View> getStamps() {
		return stamps;
	}
	/**
	 * 取得 写真Bitmap
	 */
	public Bitmap getPhoto() {
		return photo;
	}
	/**
	 * 取得 向き
	 */
	public int getOrientation() {
		return orientation;
	}
}
