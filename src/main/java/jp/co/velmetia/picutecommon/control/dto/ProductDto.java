package jp.co.velmetia.picutecommon.control.dto;

/**
 * 商品データ転送オブジェクトクラス
 *
 */
public class ProductDto {
	private String productId; /*商品ID*/
	private String purchaseId; /*購入ID*/
	private String typeId; /*分類ID*/
	private String styleId; /*スタイルID*/
	private String countryCd; /*国コード*/
	private String title; /*タイトル*/
	/**
	 * Resource URLs are file names relative to the resource folders, and may hold one
	 * sub folder, e.g. "sub/low_a.png".
	 */
	private String lowresResourceUrl; /*低解像度リソースURL*/
	private String highresResourceUrl; /*高解像度リソースURL*/
	private String fontId; /*フォントID*/

	/** PROPERTY ************************************************************** */
	/**
	 * 設定 商品ID
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * 設定 購入ID
	 */
	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}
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
	 * 設定 低解像度リソースURL
	 */
	public void setLowresResourceUrl(String lowresResourceUrl) {
		this.lowresResourceUrl = lowresResourceUrl;
	}
	/**
	 * 設定 高解像度リソースURL
	 */
	public void setHighresResourceUrl(String highresResourceUrl) {
		this.highresResourceUrl = highresResourceUrl;
	}
	/**
	 * 設定 フォントID
	 */
	public void setFontId(String fontId) {
		this.fontId = fontId;
	}
	/**
	 * 取得 商品ID
	 */
	public String getProductId() {
		return productId;
	}
	/**
	 * 取得 購入ID
	 */
	public String getPurchaseId() {
		return purchaseId;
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
	 * 取得 低解像度リソースURL
	 */
	public String getLowresResourceUrl() {
		return lowresResourceUrl;
	}
	/**
	 * 取得 高解像度リソースURL
	 */
	public String getHighresResourceUrl() {
		return highresResourceUrl;
	}
	/**
	 * 取得 フォントID
	 */
	public String getFontId() {
		return fontId;
	}
}
