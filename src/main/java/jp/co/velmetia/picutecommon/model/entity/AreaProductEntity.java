package jp.co.velmetia.picutecommon.model.entity;

import jp.co.velmetia.picutecommon.model.entity.base.BaseEntity;

/**
 * Pairs an area code with a product id. Both are plain strings that stay null until set, and
 * nothing here checks either one.
 */
public class AreaProductEntity extends BaseEntity
{
	private String areaCd;
	private String productId;


	public String getAreaCd() {
		return areaCd;
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * @param newValue
	 *            The areaCd to set.
	 */
	public void setAreaCd(String newValue) {
		areaCd = newValue;
	}

	/**
	 * @param newValue
	 *            The productId to set.
	 */
	public void setProductId(String newValue) {
		productId = newValue;
	}

}
