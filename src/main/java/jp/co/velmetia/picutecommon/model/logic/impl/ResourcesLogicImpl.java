/*
 * Turns rows read through the resource, code-resource and effect DAOs into DTOs for the UI, and
 * writes product and style records back through the same DAOs. Each public method checks its IDs,
 * asks mDaoFactory for a new DAO bound to mDb and mContext, and hands the entities to a private
 * converter. The converter is chosen by type ID, pay flag or code flag. Converters build either
 * drawable-ID DTOs, resolved by resource name, or file DTOs, built from directory paths joined
 * with File.separator. The effect list is the odd case: DB rows are reordered by fixed index and
 * six built-in effects are inserted among them.
 */
package jp.co.velmetia.picutecommon.model.logic.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.IconFileDto;
import jp.co.velmetia.picutecommon.control.dto.IconRDto;
import jp.co.velmetia.picutecommon.control.dto.ProductDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceEffectDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceFileDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelFileDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelRDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceRDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceWordsDto;
import jp.co.velmetia.picutecommon.control.dto.StyleDto;
import jp.co.velmetia.picutecommon.model.dao.CodeResourceDao;
import jp.co.velmetia.picutecommon.model.dao.EffectResourceDao;
import jp.co.velmetia.picutecommon.model.dao.ResourceManageDao;
import jp.co.velmetia.picutecommon.model.entity.CodeResourceEntity;
import jp.co.velmetia.picutecommon.model.entity.EffectResourceEntity;
import jp.co.velmetia.picutecommon.model.entity.ResourceManageEntity;
import jp.co.velmetia.picutecommon.model.logic.ResourcesLogic;
import jp.co.velmetia.picutecommon.model.logic.base.BaseLogic;

/**
 * ResourcesLogicの実装クラスです。
 * 
 * 
 */
public class ResourcesLogicImpl extends BaseLogic implements ResourcesLogic {

	/**
	 * コンストラクター
	 * 
	 */
	public ResourcesLogicImpl() {
		super();
	}

	/**
	 * コンストラクター
	 * 
	 * @param db
	 * @param context
	 */
	public ResourcesLogicImpl(SQLiteDatabase db, Context context) {
		// Hands db and context to the base class; each method below passes mDb and mContext to the
		// DAOs it creates.
		super(db, context);
	}

	/**
	 * スタイルIDとスタイル詳細IDをもとに、リソースリストを取得します。
	 * 
	 * @param typeId スタイルID
	 * @param styleId スタイル詳細ID
	 * @return リソースリスト
	 */
	@Override
	public List<ResourceDto> getProductList(String typeId, String styleId) {
		// The result stays null, not an empty list, when the type ID is empty or the DAO returns
		// no list, so callers must null-check it.
		List<ResourceDto> productDtoList = null;

		if(StringUtil.isEmpty(typeId)) {
			return productDtoList;
		}

		// 表情処理の場合
		if(Constants.CODEBOOK_TYPE_ID_EFFECT.equals(typeId)) {
			// 表情リストを返す
			productDtoList = getEffectList();

		} else {

			// The effect branch never uses this DAO; every other type reads product rows filtered
			// by both type ID and style ID.
			ResourceManageDao resourceManageDao = mDaoFactory.createResourceManageDao(mDb, mContext);

			List<ResourceManageEntity> resourceManageEntityList = resourceManageDao.getResourceByType(typeId,styleId);

			if(resourceManageEntityList == null) {
				return productDtoList;
			}

			// テロップ用枠の場合
			if(Constants.CODEBOOK_TYPE_ID_LABEL.equals(typeId)) {
				// Label and words types get font data attached; any other type goes to the generic
				// converter, which picks drawable or file DTOs by pay flag.
				productDtoList = convertEntityToResourceLabelDto(resourceManageEntityList);
			} 
			// 言葉用枠の場合
			else if (Constants.CODEBOOK_TYPE_ID_ABC.equals(typeId)) {
				productDtoList = convertEntityToResourceWordsDto(resourceManageEntityList);
			} else {
				productDtoList = convertEntityToResourceDto(resourceManageEntityList);
			}
		}

		return productDtoList;
	}

	/**
	 * 商品IDをもとに、リソースを取得します。
	 * 
	 * @param productId 商品ID
	 * @return リソース
	 */
	@Override
	public ResourceDto getProductItem(String productId) {
		// Null when the product ID is empty or no row matches it.
		ResourceDto productItemDto = null;

		if(StringUtil.isEmpty(productId)) {
			return productItemDto;
		}

		ResourceManageDao resourceManageDao = mDaoFactory.createResourceManageDao(mDb, mContext);

		ResourceManageEntity resourceManageEntity = resourceManageDao.getResourceById(productId);

		if(resourceManageEntity == null) {
			return productItemDto;
		}

		// A row with pay flag 9 yields a drawable-based ResourceRDto; any other flag yields a
		// ResourceFileDto carrying low-res and high-res paths.
		productItemDto = convertEntityToResourceDto(resourceManageEntity);

		return productItemDto;
	}

	/**
	 * 購入商品IDをもとに、ファイルリソースを取得します。
	 * 
	 * @param purchaseId 購入商品ID
	 * @return リソース
	 */
	@Override
	public List<ResourceFileDto> getFileProductItem(String purchaseId) {
		// Null when the purchase ID is empty, or when the DAO returns null or an empty list.
		List<ResourceFileDto> productItemDto = null;

		if(StringUtil.isEmpty(purchaseId)) {
			return productItemDto;
		}

		ResourceManageDao resourceManageDao = mDaoFactory.createResourceManageDao(mDb, mContext);

		List<ResourceManageEntity> resourceManageEntity = resourceManageDao.getFileResourceById(purchaseId);

		if (resourceManageEntity == null  || resourceManageEntity.size() == 0){
			return productItemDto;
		}

		// Rows with pay flag 9 are dropped by this converter, so a non-empty query can still
		// produce an empty list.
		productItemDto = convertEntityToFileResourceDto(resourceManageEntity);

		return productItemDto;
	}

	/**
	 * 表情リストを返します。
	 * @return 表情リスト
	 */
	// リソース管理ＤＢから取得した値の並び替えなどを行う
	private List<ResourceDto> getEffectList() {
		List<ResourceDto> productDtoList = null;

		EffectResourceDao effectResourceDao = mDaoFactory.createEffectResourceDao(mDb, mContext);
		List<EffectResourceEntity> effectResourceEntityList = effectResourceDao.getEffectResource();

		// A null effect list makes the whole effect branch of getProductList return null.
		if(effectResourceEntityList == null) {
			return productDtoList;
		}
		
		List<ResourceDto> listDb = convertEntityToEffectResourceDto(effectResourceEntityList);
		// Requires at least eight effect rows, or get() throws IndexOutOfBoundsException. Index 7
		// goes first, then six built-in effects, then indices 6, 4, 5 and 2, giving eleven
		// entries. Rows 0, 1 and 3, and any row after index 7, are left out.
		List<ResourceDto> listSort = new ArrayList<ResourceDto>();

		// 1.DBから取得したリソースを先頭に追加する
		listSort.add(listDb.get(7));
		
		// 2.Toy
		ResourceEffectDto dtoToy = new ResourceEffectDto(
				mContext, 
				Constants.EFFECT_TOY, "Toy", ResourceEffectDto.TYPE.ECT0000014,
				1.0f, 1.0f );
		// Each built-in effect uses the ResourceEffectDto constructor that takes a TYPE constant
		// and two floats; all six pass 1.0f for both floats.
		listSort.add(dtoToy);

		// 3.Old_Pola
		ResourceEffectDto dtoOldPola = new ResourceEffectDto(
				mContext, 
				Constants.EFFECT_OLD_POLA, "Old_Pola", ResourceEffectDto.TYPE.ECT0000012,
				1.0f, 1.0f );
		listSort.add(dtoOldPola);

		// 4.Nostalgic
		ResourceEffectDto dtoNostalgic = new ResourceEffectDto(
				mContext, 
				Constants.EFFECT_NOSTALGiIC, "Nostalgic", ResourceEffectDto.TYPE.ECT0000009,
				1.0f, 1.0f );
		listSort.add(dtoNostalgic);

		// 5.Vivid
		ResourceEffectDto dtoVivid = new ResourceEffectDto(
				mContext, 
				Constants.EFFECT_VIVID, "Vivid", ResourceEffectDto.TYPE.ECT0000011,
				1.0f, 1.0f );
		listSort.add(dtoVivid);

		// 6.Sunset
		ResourceEffectDto dtoSunset = new ResourceEffectDto(
				mContext, 
				Constants.EFFECT_SUNSET, "Sunset", ResourceEffectDto.TYPE.ECT0000013,
				1.0f, 1.0f );
		listSort.add(dtoSunset);
		
		// 7.Sunshine
		ResourceEffectDto dtoSunshine = new ResourceEffectDto(
				mContext, 
				Constants.EFFECT_SUNSHINE, "Sunshine", ResourceEffectDto.TYPE.ECT0000010,
				1.0f, 1.0f );
		listSort.add(dtoSunshine);

		// 8.その他のリソースを挿入する
		listSort.add(listDb.get(6));
		listSort.add(listDb.get(4));
		listSort.add(listDb.get(5));
		listSort.add(listDb.get(2));
		
		productDtoList = listSort;
		
		return productDtoList;
	}

	/**
	 * スタイルIDをもとに、アイコンのリストを取得します。
	 * 
	 * @param typeId スタイルID
	 * @param isFile ファイルフラグ
	 * @return リソースリスト
	 */
	@Override
	public List<IconDto> getMenuItemList(String typeId, boolean isFile) {
		// Null when the type ID is empty or the DAO returns no list.
		List<IconDto> iconDtoList = null;

		if(StringUtil.isEmpty(typeId)) {
			return iconDtoList;
		}

		CodeResourceDao codeResourceDao =mDaoFactory.createCodeResourceDao(mDb, mContext);

		List<CodeResourceEntity> codeResourceEntityList = codeResourceDao.getResourceByType(typeId);

		if(codeResourceEntityList == null) {
			return iconDtoList;
		}

		// isFile only matters for icons whose code flag differs from the download flag; downloaded
		// icons always become file DTOs.
		iconDtoList = convertEntityToIconDto(codeResourceEntityList,isFile);

		return iconDtoList;
	}

	/**
	 * スタイルIDとスタイル詳細IDをもとに、アイコンを取得します。
	 * 
	 * @param typeId スタイルID
	 * @param styleId スタイル詳細ID
	 * @param isFile ファイルフラグ
	 * @return リソース
	 */
	@Override
	public IconDto getMenuItem(String typeId, String styleId, boolean isFile) {
		IconDto iconItemDto = null;

		// Both IDs must be non-empty, and a missing row also yields null.
		if(StringUtil.isEmpty(typeId) || StringUtil.isEmpty(styleId)) {
			return iconItemDto;
		}

		CodeResourceDao codeResourceDao =mDaoFactory.createCodeResourceDao(mDb, mContext);

		CodeResourceEntity codeResourceEntity = codeResourceDao.getResourceByTypeStyle(typeId, styleId);

		if(codeResourceEntity == null) {
			return iconItemDto;
		}

		iconItemDto = convertEntityToIconDto(codeResourceEntity,isFile);

		return iconItemDto;
	}

	/**
	 * 商品IDをもとに、レコードの更新日時情報を更新します。
	 * 
	 * @param productId 商品ID
	 */
	@Override
	public void updateHistoryRecordsByProductId(String productId) {
		// No ID check here; the product ID goes to the DAO exactly as given.
		ResourceManageDao resManageDao = mDaoFactory.createResourceManageDao(mDb, mContext);
		resManageDao.updateHistoryRecordsByProductId(productId);
	}

	/**
	 * 商品データを挿入します
	 * 
	 * @param productList 商品リスト
	 */
	@Override
	public void insertProductData(List<ProductDto> productList) {
		ResourceManageDao resManageDao = null;
		ResourceManageEntity entity = null;

		// A null or empty list returns before any DAO is created.
		if( productList != null && productList.size() > 0 ) {
			resManageDao =mDaoFactory.createResourceManageDao(mDb, mContext);
		} else {
			return;
		}

		// One record is inserted per product, in list order, with the product title stored as the
		// show name.
		for (ProductDto productDto : productList) {
			entity = new ResourceManageEntity();
			entity.setProductId(productDto.getProductId());
			entity.setPurchaseId(productDto.getPurchaseId());
			entity.setTypeId(productDto.getTypeId());
			entity.setStyleId(productDto.getStyleId());
			entity.setShowName(productDto.getTitle());
			entity.setLowresResourceUrl(productDto.getLowresResourceUrl());
			entity.setHighresResourceUrl(productDto.getHighresResourceUrl());
			entity.setFontId(productDto.getFontId());
			resManageDao.insertResourceManageRecord(entity);
		}
	}

	/**
	 * スタイルIDとスタイル詳細IDをもとに、コードリソースがDBに存在するかどうかを確認します。
	 * 
	 * @param typeId スタイルID
	 * @param styleId スタイル詳細ID
	 * @return 存在する場合true
	 */
	@Override
	public boolean isExistsStyleData(String typeId, String styleId) {
		// Returns false without touching the DB if either ID is empty; otherwise true exactly when
		// a code-resource row matches the pair.
		boolean result = false;

		if (StringUtil.isNotEmpty(typeId) && StringUtil.isNotEmpty(styleId)) {
			CodeResourceDao codeResourceDao = mDaoFactory.createCodeResourceDao(mDb, mContext);
			CodeResourceEntity codeResourceEntity = codeResourceDao.getResourceByTypeStyle(typeId, styleId);
			result = codeResourceEntity != null;
		}
		return result;
	}

	/**
	 * コードリソースへスタイルデータを挿入します。
	 * 
	 * @param styleDto スタイル情報
	 */
	@Override
	public void insertStyleData(StyleDto styleDto) {
		CodeResourceDao codeResourceDao;
		CodeResourceEntity entity;

		// A null style is ignored; otherwise one code-resource row is written, with the style
		// title stored as the show name.
		if (styleDto != null) {
			codeResourceDao = mDaoFactory.createCodeResourceDao(mDb, mContext);
			entity = new CodeResourceEntity();
			entity.setTypeId(styleDto.getTypeId());
			entity.setStyleId(styleDto.getStyleId());
			entity.setShowName(styleDto.getTitle());
			entity.setResourceName(styleDto.getResourceName());
			entity.setResourceDName(styleDto.getResourceDName());
			entity.setCopyright(styleDto.getCopyright());
			codeResourceDao.insertCodeResourceRecord(entity);
		}
	}

	/**
	 * アイコンEntityをIconDtoに変換します
	 * 
	 * @param codeResourceEntityList アイコンEntity
	 * @param isFile ファイルフラグ
	 * @return アイコンDtoリスト
	 */
	private List<IconDto> convertEntityToIconDto(List<CodeResourceEntity> codeResourceEntityList,boolean isFile) {

		// Output order matches the entity order, one DTO per row.
		List<IconDto> resourcesDtoList = new ArrayList<IconDto>();
		IconDto resourcesDto;

		for (CodeResourceEntity mEntity : codeResourceEntityList) {
			resourcesDto = convertEntityToIconDto(mEntity,isFile);
			resourcesDtoList.add(resourcesDto);
		}

		return resourcesDtoList;
	}

	/**
	 * アイコンエンティエンをIconDTOに変えます
	 * 
	 * @param entity アイコンEntity
	 * @param isFile　ファイルかどうか
	 * @return アイコンDto
	 */
	private IconDto convertEntityToIconDto(CodeResourceEntity entity,boolean isFile) {
		IconDto iconDto = null;

		// The style ID must not be null. When it is "00", the type ID becomes the icon ID: type
		// "05" with style "00" gives "05", while style "03" gives "03".
		String strID = null;
		if (entity.getStyleId().equals("00")) {
			strID = entity.getTypeId();
		}else{
			strID = entity.getStyleId();
		}

		// Icons without the download flag are built from bundled names: with isFile they become
		// .png paths under the skin directory, otherwise drawable IDs looked up by name.
		if (!Constants.CODEBOOK_CODE_FLAG_DOWNLOAD.equals(entity.getCodeFlg())) {
			if (isFile) {
				String resourcePath = CommonUtil.getSkinDir(mContext) + File.separator;
				String resourceName = null;
				String resourceDName = null;

				// For example, resource name "btn" becomes the skin directory, a separator, then
				// "btn.png". The D-name path is built only when that name is non-empty; otherwise
				// null is passed.
				resourceName = resourcePath + entity.getResourceName() + ".png";
				if (StringUtil.isNotEmpty(entity.getResourceDName())) {
					resourceDName = resourcePath + entity.getResourceDName()
							+ ".png";
				}

				iconDto = new IconFileDto(mContext,strID, resourceName, resourceDName);

			} else {
				// The D name is looked up here even when empty; what the lookup returns then
				// depends on CommonUtil.
				int resourceID = CommonUtil.getResourdIdByResourdName(mContext,
						entity.getResourceName());
				int resourceDID = CommonUtil.getResourdIdByResourdName(
						mContext, entity.getResourceDName());
				iconDto = new IconRDto(mContext,strID, resourceID, resourceDID);
			}

		} else {
			// Downloaded icons resolve under the style icon directory using the stored name as is,
			// with no ".png" appended; an empty name stays null.
			String resourceName = null;
			String resourceDName = null;

			if (StringUtil.isNotEmpty(entity.getResourceName())) {
				resourceName = CommonUtil.getStyleIconDir(mContext)
						+ File.separator + entity.getResourceName();
			}

			if (StringUtil.isNotEmpty(entity.getResourceDName())) {
				resourceDName = CommonUtil.getStyleIconDir(mContext)
						+ File.separator + entity.getResourceDName();
			}
			iconDto = new IconFileDto(mContext,strID, resourceName, resourceDName);

			//アイコンの著作権情報をセットする。
			if (StringUtil.isNotEmpty(entity.getCopyright())) {
				iconDto.setCopyright(Constants.STR_COPYRIGHT_PRE + entity.getCopyright());
			}

		}

		return iconDto;
	}

	/**
	 * 商品リソースEntityをResourceDtoに変換します
	 * 
	 * @param resourceManageEntityList リソースEntity
	 * @return リソースルDto
	 */
	private List<ResourceDto> convertEntityToResourceDto(
			List<ResourceManageEntity> resourceManageEntityList) {

		List<ResourceDto> resourcesDtoList = new ArrayList<ResourceDto>();
		ResourceDto resourceDto;

		for (ResourceManageEntity mEntity : resourceManageEntityList) {
			resourceDto = convertEntityToResourceDto(mEntity);
			resourcesDtoList.add(resourceDto);
		}

		return resourcesDtoList;
	}

	/**
	 * 商品リソースEntityをResourceDtoに変換します
	 * 
	 * @param entity リソースEntity
	 * @return リソースルDto
	 */
	private ResourceDto convertEntityToResourceDto(ResourceManageEntity entity) {
		ResourceDto resourceDto = null;

		// 課金フラグが9以外の場合はファイルリソース
		if (entity.getPayFlag() != 9) {
			resourceDto = convertEntityToFileResourceDto(entity);
		}
		// 課金フラグが9の場合はアプリ内リソース
		else {
			// On this path the low-res and high-res URL fields hold resource names, which are
			// resolved to drawable IDs.
			int resourceLowID = CommonUtil.getResourdIdByResourdName(mContext,
					entity.getLowresResourceUrl());
			int resourceHighID = CommonUtil.getResourdIdByResourdName(mContext,
					entity.getHighresResourceUrl());

			resourceDto = new ResourceRDto(mContext, entity.getProductId(),
					entity.getShowName(), resourceLowID, resourceHighID);
		}

		return resourceDto;
	}

	/**
	 * 商品リソースEntityをResourceFileDtoに変換します
	 * 
	 * @param entity リソースEntity
	 * @return リソースFileDto
	 */
	private ResourceFileDto convertEntityToFileResourceDto(
			ResourceManageEntity entity) {
		// Returns null for pay flag 9. The single-entity caller above only calls this for other
		// flags, so from there the result is never null.
		ResourceFileDto resourceDto = null;

		// 課金フラグが9以外の場合
		if (entity.getPayFlag() != 9) {
			// Each path is the type-specific low-res or high-res directory, a separator, then the
			// stored URL. The raw high-res URL is also passed on with the type ID.
			String lowPath = CommonUtil.getLowresResourceDirByType(
					mContext, entity.getTypeId()) + File.separator
					+ entity.getLowresResourceUrl();

			String highPath = CommonUtil.getHighresResourceDirByType(
					mContext, entity.getTypeId()) + File.separator
					+ entity.getHighresResourceUrl();

			resourceDto = new ResourceFileDto(mContext, entity.getProductId(),
					entity.getShowName(), lowPath, highPath,
					entity.getTypeId(), entity.getHighresResourceUrl());

		}

		return resourceDto;
	}
	
	/**
	 * 商品リソースEntityをResourceFileDtoに変換します
	 * 
	 * @param entityList リソースEntityリスト
	 * @return リソースFileDtoリスト
	 */
	private List<ResourceFileDto> convertEntityToFileResourceDto(
			List<ResourceManageEntity> entityList) {
		List<ResourceFileDto> resourceDtoList = new ArrayList<ResourceFileDto>();
		
		for (ResourceManageEntity mEntity : entityList) {
			// 課金フラグが9以外の場合
			if (mEntity.getPayFlag() != 9) {
				String lowPath = CommonUtil.getLowresResourceDirByType(
						mContext, mEntity.getTypeId()) + File.separator
						+ mEntity.getLowresResourceUrl();

				String highPath = CommonUtil.getHighresResourceDirByType(
						mContext, mEntity.getTypeId()) + File.separator
						+ mEntity.getHighresResourceUrl();

				ResourceFileDto resourceDto = new ResourceFileDto(mContext, mEntity.getProductId(),
						mEntity.getShowName(), lowPath, highPath,
						mEntity.getTypeId(), mEntity.getHighresResourceUrl());

				resourceDtoList.add(resourceDto);
			}
		}

		return resourceDtoList;
	}

	/**
	 * 商品リソースEntityをResourceLabelDtoに変換します
	 * 
	 * @param resourceManageEntityList リソースEntity
	 * @return リソースルDto
	 */
	private List<ResourceDto> convertEntityToResourceLabelDto(
			List<ResourceManageEntity> resourceManageEntityList) {

		List<ResourceDto> resourcesDtoList = new ArrayList<ResourceDto>();
		ResourceDto resourceDto;

		for (ResourceManageEntity mEntity : resourceManageEntityList) {
			resourceDto = convertEntityToResourceLabelDto(mEntity);
			resourcesDtoList.add(resourceDto);
		}

		return resourcesDtoList;
	}

	/**
	 * 商品リソースEntityをResourceLabelDtoに変換します
	 * 
	 * @param entity リソースEntity
	 * @return リソースルDto
	 */
	private ResourceDto convertEntityToResourceLabelDto(ResourceManageEntity entity) {
		ResourceLabelDto resourceDto = null;

		String resUrl = entity.getHighresResourceUrl();

		// 拡張子のないリソース名の場合はアプリ内リソース
		if(resUrl != null && resUrl.indexOf(".") == -1) {

			int resourceLowID = CommonUtil.getResourdIdByResourdName(mContext, entity.getLowresResourceUrl());
			int resourceHighID = CommonUtil.getResourdIdByResourdName(mContext, entity.getHighresResourceUrl());

			ResourceLabelRDto rDto = new ResourceLabelRDto(mContext, entity.getProductId(), entity.getShowName(), resourceLowID, resourceHighID);
			// Both branches call getFontResource() without a null check, so every label row is
			// expected to carry a font resource.
			rDto.setFont(entity.getFontResource().getFontName()); 
			rDto.setTextColor(entity.getFontResource().getFontColor());

			resourceDto = rDto;

		} else {
			String resourceLow = CommonUtil.getLowresResourceDirByType(mContext, entity.getTypeId()) 
					+ File.separator + entity.getLowresResourceUrl();

			String resourceHigh = CommonUtil.getHighresResourceDirByType(mContext, entity.getTypeId()) 
					+ File.separator + entity.getHighresResourceUrl();

			ResourceLabelFileDto fDto = new ResourceLabelFileDto(mContext, entity.getProductId(), entity.getShowName(),
					resourceLow, resourceHigh, entity.getTypeId(), entity.getHighresResourceUrl());
			fDto.setFont(entity.getFontResource().getFontName());
			fDto.setTextColor(entity.getFontResource().getFontColor());

			resourceDto = fDto;
		}

		return resourceDto;
	}

	/**
	 * 商品リソースEntityをResourceWordsDtoに変換します
	 * 
	 * @param resourceManageEntityList リソースEntity
	 * @return リソースルDto
	 */
	private List<ResourceDto> convertEntityToResourceWordsDto( List<ResourceManageEntity> resourceManageEntityList) {
		List<ResourceDto> resourcesDtoList = new ArrayList<ResourceDto>();
		ResourceDto resourceDto;

		for (ResourceManageEntity mEntity : resourceManageEntityList) {
			resourceDto = convertEntityToResourceWordsDto(mEntity);
			resourcesDtoList.add(resourceDto);
		}

		return resourcesDtoList;
	}

	/**
	 * 商品リソースEntityをResourceWordsDtoに変換します
	 * 
	 * @param entity リソースEntity
	 * @return リソースルDto
	 */
	private ResourceDto convertEntityToResourceWordsDto(ResourceManageEntity entity) {
		// ID and name are always set; font, bold, frame and image fields keep the DTO's defaults
		// when the row has no font resource.
		ResourceWordsDto wDto = new ResourceWordsDto(mContext, entity.getProductId(), entity.getShowName());

		if (entity.getFontResource() != null) {

			// フォント情報設定 フォント名/太さ/色
			wDto.setFont(entity.getFontResource().getFontName());
			// Flags are compared with == against the codebook ON constants, so only the ON value
			// maps to true and every other value maps to false.
			if(Constants.CODEBOOK_BOLD_FLAG_ON == entity.getFontResource().getIsBold()) {
				wDto.setIsBold(true);
			} else {
				wDto.setIsBold(false);
			}
			wDto.setTextColor(entity.getFontResource().getFontColor());

			// 囲い情報設定 有無/色
			if(Constants.CODEBOOK_FRAME_FLAG_ON == entity.getFontResource().getHavaFrame()) {
				wDto.setHavaFrame(true);
			} else {
				wDto.setHavaFrame(false);
			}
			wDto.setFrameColor(entity.getFontResource().getFrameColor());

			// 画像情報設定
			wDto.setImageLowID(CommonUtil.getResourdIdByResourdName(mContext, entity.getLowresResourceUrl()));
		}

		return wDto;
	}

	/**
	 * エフェクトリソースEntityをResourceDtoに変換します
	 * 
	 * @param effectResourceEntityList エフェクトリソースEntityリスト
	 * @return リソースルDto
	 */
	private List<ResourceDto> convertEntityToEffectResourceDto(List<EffectResourceEntity> effectResourceEntityList) {
		
		ResourceDto resourceDto;
		List<ResourceDto> resourcesDtoList = new ArrayList<ResourceDto>();
		
		// Order is preserved, which getEffectList relies on because it picks rows by fixed index.
		for (EffectResourceEntity mEntity : effectResourceEntityList) {
			resourceDto = convertEntityToEffectResourceDto(mEntity);
			resourcesDtoList.add(resourceDto);
		}

		return resourcesDtoList;
	}

	/**
	 * エフェクトリソースEntityをResourceDtoに変換します
	 * 
	 * @param entity エフェクトリソースEntity
	 * @return リソースルDto
	 */
	private ResourceDto convertEntityToEffectResourceDto(EffectResourceEntity entity) {
		// エフェクトDtoを作成
		return new ResourceEffectDto(
				mContext,
				entity.getProductId(), entity.getEffectName(),
				entity.getSaturation(), entity.getContrast(),
				entity.getHue_r(), entity.getHue_g(), entity.getHue_b(),
				entity.getBrightness());
	}
}
