/*
 * Contract for the resource catalogue. It checks for and inserts style data, inserts product
 * lists, builds menu icons for a device category, lists and fetches products and their files, and
 * updates history records by product ID. LogicFactory.createResourcesLogic supplies an
 * implementation bound to a given database and Context.
 */
package jp.co.velmetia.picutecommon.model.logic;

import java.util.List;

import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.ProductDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceFileDto;
import jp.co.velmetia.picutecommon.control.dto.StyleDto;

public interface ResourcesLogic {

    public boolean isExistsStyleData(String pDeviceCtg, String pResourceId);

    public void insertStyleData(StyleDto pStyleDto);

    public void insertProductData(List<ProductDto> pProductDtos);

    public IconDto getMenuItem(String pDeviceCtg, String styleId, boolean isShowAll);

    public List<ResourceDto> getProductList(String pResourceId, String pFunctionMode);

    public ResourceDto getProductItem(String productId);

    /**
     * 指定されたIDを持っているリソースをヒストリエリアに入れ、状態を「ヒストリ済み」とします。
     * 
     * @param pProductId
     */
    public void updateHistoryRecordsByProductId(String pProductId);

    public List<IconDto> getMenuItemList(String pDeviceCtg, boolean isShowAll);

    public List<ResourceFileDto> getFileProductItem(String pProductId);

}
