package jp.co.velmetia.picutecommon.control.dto;

/**
 * スタイルデータ転送オブジェクトクラス
 *
 */
public class StyleDto {
	private String typeId; /*分類ID*/
	private String styleId; /*スタイルID*/
	private String countryCd; /*国コード*/
	private String title; /*タイトル*/
	private String resourceName; /*スタイルアイコン名*/
	private String resourceDName; /*スタイル透かしアイコン名*/
	private String copyright; /*著作権表示*/

	/** PROPERTY ************************************************************** */
	/**
	 * 設定 分類ID
	 */
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	/**
	 * 設定 スタイルID
	 */
	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}
	/**
	 * 設定 国コード
	 */
	public void setCountryCd(String countryCd) {
		this.countryCd = countryCd;
	}
	/**
	 * 設定 タイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 設定 スタイルアイコン名
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	/**
	 * 設定 スタイル透かしアイコン名
	 */
	public void setResourceDName(String resourceDName) {
		this.resourceDName = resourceDName;
	}
	/**
	 * 設定 著作権表示
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	/**
	 * 取得 分類ID
	 */
	public String getTypeId() {
		return typeId;
	}
	/**
	 * 取得 スタイルID
	 */
	public String getStyleId() {
		return styleId;
	}
	/**
	 * 取得 国コード
	 */
	public String getCountryCd() {
		return countryCd;
	}
	/**
	 * 取得 タイトル
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 取得 スタイルアイコン名
	 */
	public String getResourceName() {
		return resourceName;
	}
	/**
	 * 取得 スタイル透かしアイコン名
	 */
	public String getResourceDName() {
		return resourceDName;
	}
	/**
	 * 取得 著作権表示
	 */
	public String getCopyright() {
		return copyright;
	}
}
