package jp.co.velmetia.picutecommon.control.dto;

/**
 * 運営からのお知らせデータ転送オブジェクトクラス
 *
 */
public class CameraNoticeDto {
	private int version; /*バージョン*/
	private String title; /*タイトル*/
	private String message; /*メッセージ*/
	private String startUrl; /*開始URL*/
	private String offUrl; /*オフURL*/
	/**
	 * Dates are kept as the notice XML gives them, in the form yyyyMMddHHmm. Either may be null.
	 */
	private String startDate; /*開始日時*/
	private String endDate; /*終了日時*/

	/** PROPERTY ************************************************************** */
	/**
	 * 設定 バージョン
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	/**
	 * 設定 タイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 設定 メッセージ
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * 設定 開始URL
	 */
	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}
	/**
	 * 設定 オフURL
	 */
	public void setOffUrl(String offUrl) {
		this.offUrl = offUrl;
	}
	/**
	 * 設定 開始日時
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	/**
	 * 設定 終了日時
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * 取得 バージョン
	 */
	public int getVersion() {
		return version;
	}
	/**
	 * 取得 タイトル
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 取得 メッセージ
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * 取得 開始URL
	 */
	public String getStartUrl() {
		return startUrl;
	}
	/**
	 * 取得 オフURL
	 */
	public String getOffUrl() {
		return offUrl;
	}
	/**
	 * 取得 開始日時
	 */
	public String getStartDate() {
		return startDate;
	}
	/**
	 * 取得 終了日時
	 */
	public String getEndDate() {
		return endDate;
	}
}
