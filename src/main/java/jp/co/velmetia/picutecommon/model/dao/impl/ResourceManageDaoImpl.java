/*
 * Reads and writes rows of the resource manage table through the SQLiteDatabase kept by BaseDao,
 * turning each row into a ResourceManageEntity. The full-row queries left-join font_resource on
 * fontId and attach a FontResourceEntity only when the row has a fontId. The file and merge
 * queries copy only the columns they select. Every query closes its cursor in a finally block and
 * returns null, not an empty list, when no row matches. Writes are single execSQL calls with bound
 * arguments, and the timestamp set by updateHistoryRecordsByProductId is the key that
 * getHistoryResourceByType sorts on.
 */
package jp.co.velmetia.picutecommon.model.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.DateUtil;
import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.picutecommon.model.dao.ResourceManageDao;
import jp.co.velmetia.picutecommon.model.dao.base.BaseDao;
import jp.co.velmetia.picutecommon.model.entity.FontResourceEntity;
import jp.co.velmetia.picutecommon.model.entity.ResourceManageEntity;

/**
 * リソース管理DBアクセス
 */
public class ResourceManageDaoImpl extends BaseDao implements ResourceManageDao {

    /**
     * 操作対象DB
     */
    private static final String dbName = DatabaseManager.TABLE_NAME_RESOURCE_MANAGE;

    /**
     * Selectステートメント（ID）
     */
    private static final String SELECT_SQL_BY_ID = "select " + "A._id, " + "A.productId, " + "A.showName, "
                    + "A.typeId, " + "A.styleId, " + "A.historyFlag, " + "A.payFlag, " + "A.lowresResourceUrl, "
                    + "A.highresResourceUrl, " + "A.fontId, " + "B.fontName, " + "B.isBold, " + "B.fontColor, "
                    + "B.havaFrame, " + "B.frameColor from " + dbName + " A " + "left outer join font_resource B "
                    + "on " + "A.fontId = B.fontId " + "where A.productId = ? ";

    /**
     * Selectステートメント（ファイルのurl用ID）
     */
    private static final String SELECT_SQL_FILE_BY_ID = "select " + "productId, " + "showName, "
                    + "lowresResourceUrl, " + "highresResourceUrl " + " from " + dbName + " "
                    + "where purchaseId = ? and payFlag <> ? ";

    /**
     * Selectステートメント（タイプ/スタイル）
     */
    private static final String SELECT_SQL_BY_TYPE_STYLE = "select " + "A._id, " + "A.productId, " + "A.showName, "
                    + "A.typeId, " + "A.styleId, " + "A.historyFlag, " + "A.payFlag, " + "A.lowresResourceUrl, "
                    + "A.highresResourceUrl, " + "A.fontId, " + "B.fontName, " + "B.isBold, " + "B.fontColor, "
                    + "B.havaFrame, " + "B.frameColor from " + dbName + " A " + "left outer join font_resource B "
                    + "on " + "A.fontId = B.fontId " + "where A.typeId = ? and A.styleId = ? and A.payFlag <> ? "
                    + "order by A.productId asc ";

    /**
     * 履歴を取得する
     */
    private static final String SELECT_SQL_HISTORY_BY_TYPE = "select " + "A._id, " + "A.productId, " + "A.showName, "
                    + "A.typeId, " + "A.styleId, " + "A.historyFlag, " + "A.payFlag, " + "A.lowresResourceUrl, "
                    + "A.highresResourceUrl, " + "A.historyUpdateTime, " + "A.fontId, " + "B.fontName, "
                    + "B.isBold, " + "B.fontColor, " + "B.havaFrame, " + "B.frameColor from " + dbName + " A "
                    + "left outer join font_resource B " + "on " + "A.fontId = B.fontId "
                    + "where A.typeId = ? and A.historyFlag = ? and A.payFlag <> ? "
                    + "order by A.historyUpdateTime desc LIMIT 0, 30";

    /**
     * 製品IDで履歴を更新する
     */
    private static final String HISTORY_UPDATE_SQL = "update " + dbName
                    + " set historyFlag = ?, historyUpdateTime = ? where productId = ?";

    /**
     * 商品情報を削除する
     */
    private static final String DELETE_SQL = "delete from " + dbName + " where _id = ?";

    /**
     * 商品情報を作成する
     */
    private static final String INSERT_SQL = "INSERT INTO " + dbName + "(productId, purchaseId, showName, typeId, "
                    + "styleId, historyFlag, payFlag, lowresResourceUrl, " + "highresResourceUrl, fontId) " + "values "
                    + "(?, ?, ?, ?, ?, ?, ?, ?, " + "?, ?)";

    /**
     * Selectステートメント（数量取得）
     */
    private static final String SELECT_SQL_COUNT_BY_TYPE_STYLE = "select count(*) from " + dbName + " "
                    + "where typeId = ? and styleId = ? ";
    
    /**
     * Selectステートメント（マージ用リソース初期情報）
     */
    private static final String SELECT_SQL_INITMERGERESINFO = "SELECT _id, lowresResourceUrl, typeId, styleId, highresResourceUrl, productId FROM " +
    		dbName + " WHERE payFlag != ?";
    
    /**
     * コンストラクター。
     * 
     * @param database
     *            データベースインスタンス。
     * @param context
     *            コンテキストインスタンス。
     */
    public ResourceManageDaoImpl(SQLiteDatabase database, Context context) {
        // BaseDao keeps the database and context, and every method here reaches the database
        // through getDatabase().
        super(database, context);
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.ResourceManageDao#getResourceByType(java.lang.String,
    // java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public List<ResourceManageEntity> getResourceByType(String typeId, String styleId) {
        // Stays null unless the query returns at least one row, so callers must handle null for
        // "nothing found" rather than an empty list.
        List<ResourceManageEntity> entityList = null;

        Cursor cursor = null;
        try {

            // Android cannot bind null as a selection argument, so a missing style is matched as
            // the empty string. Rows whose styleId is SQL NULL are not matched by "= ''" either.
            if (styleId == null) {
                styleId = "";
            }
            // データベースを取得する
            cursor = getDatabase().rawQuery(
                            SELECT_SQL_BY_TYPE_STYLE,
                            new String[] {typeId, styleId,
                                String.valueOf(1) });
            // A fresh cursor sits before the first row, and isAfterLast is true there only when
            // the result has zero rows. This test therefore separates an empty result, which
            // returns null, from a result that has rows.
            if (!cursor.isAfterLast()) {
                entityList = new ArrayList<ResourceManageEntity>();

                // Starting from position -1, the first moveToNext lands on the first row, and the
                // call returns false after the last row, which ends the loop.
                while (cursor.moveToNext()) {

                    ResourceManageEntity entity = new ResourceManageEntity();
                    entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setProductId(cursor.getString(cursor.getColumnIndex("productId")));
                    entity.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                    entity.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
                    entity.setStyleId(cursor.getString(cursor.getColumnIndex("styleId")));
                    entity.setHistoryFlag(cursor.getInt(cursor.getColumnIndex("historyFlag")));
                    entity.setPayFlag(cursor.getInt(cursor.getColumnIndex("payFlag")));
                    entity.setLowresResourceUrl(cursor.getString(cursor.getColumnIndex("lowresResourceUrl")));
                    entity.setHighresResourceUrl(cursor.getString(cursor.getColumnIndex("highresResourceUrl")));
                    //
                    // fontIdがnullでない記録について、Fontエンティティを編集する
                    //
                    if (cursor.getString(cursor.getColumnIndex("fontId")) != null) {
                        // Reached only when A.fontId is non-null. The B columns come from the left
                        // join, so if font_resource has no row with that fontId, fontName reads as
                        // null and the integer columns read as 0.
                        entity.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
                        FontResourceEntity font = new FontResourceEntity();
                        font.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
                        font.setFontName(cursor.getString(cursor.getColumnIndex("fontName")));
                        font.setIsBold(cursor.getInt(cursor.getColumnIndex("isBold")));
                        font.setFontColor(cursor.getInt(cursor.getColumnIndex("fontColor")));
                        font.setHavaFrame(cursor.getInt(cursor.getColumnIndex("havaFrame")));
                        font.setFrameColor(cursor.getInt(cursor.getColumnIndex("frameColor")));
                        entity.setFontResource(font);
                    }

                    // Rows are appended in SQL order, which is productId ascending.
                    entityList.add(entity);
                }
            }

        } finally {
            // The cursor is still null if rawQuery threw. Closing it here also releases it when a
            // getter throws partway through the loop.
            if (cursor != null) {
                // カーソルを閉じる
                cursor.close();
            }
        }

        return entityList;
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.ResourceManageDao#getResourceById(java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public ResourceManageEntity getResourceById(String resouceId) {

        ResourceManageEntity entity = null;

        Cursor cursor = null;
        try {
            // データベースを取得する
            cursor = getDatabase().rawQuery(SELECT_SQL_BY_ID, new String[] {resouceId});

            // Only the first row is read. If several rows share the productId, the rest are
            // ignored, and with no match the method returns null.
            if (cursor.moveToNext()) {

                entity = new ResourceManageEntity();
                entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                entity.setProductId(cursor.getString(cursor.getColumnIndex("productId")));
                entity.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                entity.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
                entity.setStyleId(cursor.getString(cursor.getColumnIndex("styleId")));
                entity.setHistoryFlag(cursor.getInt(cursor.getColumnIndex("historyFlag")));
                entity.setPayFlag(cursor.getInt(cursor.getColumnIndex("payFlag")));
                entity.setLowresResourceUrl(cursor.getString(cursor.getColumnIndex("lowresResourceUrl")));
                entity.setHighresResourceUrl(cursor.getString(cursor.getColumnIndex("highresResourceUrl")));
                //
                // fontIdがnullでない記録について、Fontエンティティを編集する
                //
                if (cursor.getString(cursor.getColumnIndex("fontId")) != null) {
                    entity.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
                    FontResourceEntity font = new FontResourceEntity();
                    font.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
                    font.setFontName(cursor.getString(cursor.getColumnIndex("fontName")));
                    font.setIsBold(cursor.getInt(cursor.getColumnIndex("isBold")));
                    font.setFontColor(cursor.getInt(cursor.getColumnIndex("fontColor")));
                    font.setHavaFrame(cursor.getInt(cursor.getColumnIndex("havaFrame")));
                    font.setFrameColor(cursor.getInt(cursor.getColumnIndex("frameColor")));
                    entity.setFontResource(font);
                }
            }

        } finally {
            if (cursor != null) {
                // カーソルを閉じる
                cursor.close();
            }
        }

        return entity;
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.ResourceManageDao#getFileResourceById(java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public List<ResourceManageEntity> getFileResourceById(String purchaseId) {

        List<ResourceManageEntity> entityList = null;

        Cursor cursor = null;
        try {
            // データベースを取得する
            cursor = getDatabase().rawQuery(
                            SELECT_SQL_FILE_BY_ID,
                            new String[] {purchaseId, String.valueOf(9) });

            // Same empty-result rule as getResourceByType: no rows gives null.
            if (!cursor.isAfterLast()) {
                entityList = new ArrayList<ResourceManageEntity>();

                while (cursor.moveToNext()) {

                    ResourceManageEntity fileEntity = new ResourceManageEntity();

                    fileEntity.setProductId(cursor.getString(cursor.getColumnIndex("productId")));
                    fileEntity.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                    fileEntity.setLowresResourceUrl(cursor.getString(cursor.getColumnIndex("lowresResourceUrl")));
                    fileEntity.setHighresResourceUrl(cursor.getString(cursor.getColumnIndex("highresResourceUrl")));

                    entityList.add(fileEntity);
                }
            }
        } finally {
            if (cursor != null) {
                // カーソルを閉じる
                cursor.close();
            }
        }

        return entityList;
    }

    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.ResourceManageDao#getHistoryResourceByType(java.lang.String)
    // Javadocコメントを参照
    //
    @Override
    public List<ResourceManageEntity> getHistoryResourceByType(String typeId) {

        List<ResourceManageEntity> entityList = null;

        Cursor cursor = null;
        try {
            // データベースを取得する
            cursor = getDatabase().rawQuery(
                            SELECT_SQL_HISTORY_BY_TYPE,
                            new String[] {typeId, String.valueOf(Constants.CODEBOOK_HISTORY_FLAG_ON),
                                String.valueOf(1) });
            
            if (!cursor.isAfterLast()) {
                entityList = new ArrayList<ResourceManageEntity>();

                while (cursor.moveToNext()) {

                    ResourceManageEntity entity = new ResourceManageEntity();
                    entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    entity.setProductId(cursor.getString(cursor.getColumnIndex("productId")));
                    entity.setShowName(cursor.getString(cursor.getColumnIndex("showName")));
                    entity.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
                    entity.setStyleId(cursor.getString(cursor.getColumnIndex("styleId")));
                    entity.setHistoryFlag(cursor.getInt(cursor.getColumnIndex("historyFlag")));
                    entity.setPayFlag(cursor.getInt(cursor.getColumnIndex("payFlag")));
                    entity.setLowresResourceUrl(cursor.getString(cursor.getColumnIndex("lowresResourceUrl")));
                    entity.setHighresResourceUrl(cursor.getString(cursor.getColumnIndex("highresResourceUrl")));
                    // Read as a long because updateHistoryRecordsByProductId stores epoch
                    // milliseconds from DateUtil.getSysDate().getTime().
                    entity.setHistoryUpdateTime(cursor.getLong(cursor.getColumnIndex("historyUpdateTime")));
                    //
                    // fontIdがnullでない記録について、Fontエンティティを編集する
                    //
                    if (cursor.getString(cursor.getColumnIndex("fontId")) != null) {
                        entity.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
                        FontResourceEntity font = new FontResourceEntity();
                        font.setFontId(cursor.getString(cursor.getColumnIndex("fontId")));
                        font.setFontName(cursor.getString(cursor.getColumnIndex("fontName")));
                        font.setIsBold(cursor.getInt(cursor.getColumnIndex("isBold")));
                        font.setFontColor(cursor.getInt(cursor.getColumnIndex("fontColor")));
                        font.setHavaFrame(cursor.getInt(cursor.getColumnIndex("havaFrame")));
                        font.setFrameColor(cursor.getInt(cursor.getColumnIndex("frameColor")));
                        entity.setFontResource(font);
                    }

                    entityList.add(entity);
                }
            }

        } finally {
            if (cursor != null) {
                // カーソルを閉じる
                cursor.close();
            }
        }

        return entityList;
    }

    @Override
    public void updateHistoryRecordsByProductId(String productId) {
        // Updates every row with this productId, turning the history flag on and stamping the
        // current time, which moves the product to the top of getHistoryResourceByType. A
        // productId that matches no row changes nothing and raises no error.
        getDatabase().execSQL(
                        HISTORY_UPDATE_SQL,
                        new Object[] {Integer.valueOf(Constants.CODEBOOK_HISTORY_FLAG_ON),
                            Long.valueOf(DateUtil.getSysDate().getTime()), productId});

    }

    @Override
    public void removeResourceManageRecords(int id) {
        // Deletes by the _id column, not by productId, so exactly the row with that _id is
        // removed, or nothing if none has it.
        getDatabase().execSQL(DELETE_SQL, new Object[] {Integer.valueOf(id)});
    }
    
    //
    // (非 Javadoc)
    // @see
    // jp.co.velmetia.picutecommon.model.dao.ResourceManageDao#insertResourceManageRecord(jp.co.velmetia.picutecommon.model.entity.ResourceManageEntity)
    // Javadocコメントを参照
    //
    @Override
    public void insertResourceManageRecord(ResourceManageEntity entity) {
        // データベースを取得し、保存処理を実行します

        // 挿入のSQL文を実行
        getDatabase().execSQL(
                        INSERT_SQL,
                        new Object[] {entity.getProductId(), entity.getPurchaseId(), entity.getShowName(),
                            entity.getTypeId(), entity.getStyleId(), Integer.valueOf(Constants.CODEBOOK_HISTORY_FLAG_OFF),
                            Integer.valueOf(2), entity.getLowresResourceUrl(),entity.getHighresResourceUrl(),entity.getFontId()});
    }

    /**
     * Counts every row with the type and style whatever its payFlag, while getResourceByType
     * leaves out payFlag 1. The count can therefore be larger than that list's size.
     */
    @Override
    public int getCountByTypeStyle(String typeId, String styleId) {

        int count = 0;
        Cursor cursor = null;

        try {
            // As in getResourceByType, a missing style is matched as the empty string.
            if (styleId == null) {
                styleId = "";
            }
            cursor = getDatabase().rawQuery(SELECT_SQL_COUNT_BY_TYPE_STYLE, new String[] {typeId, styleId});

            // count(*) always yields one row, read by column position 0. If that row cannot be
            // reached, the method keeps the initial 0.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }
    
    /**
     * Returns every row whose payFlag is not 9, across all types and styles, with _id, productId,
     * type, style and both URLs filled in but not showName. An empty result gives null.
     */
    @Override
    public List<ResourceManageEntity> getInitMergeResInfo(){
    	List<ResourceManageEntity> mergeResManageEntityList = null;
    	Cursor cursor = null;
    	try {
    		cursor = getDatabase().rawQuery(SELECT_SQL_INITMERGERESINFO, new String[]{String.valueOf(9)});
    		if (cursor != null && cursor.moveToFirst()) {
    			mergeResManageEntityList = new ArrayList<ResourceManageEntity>();
    			while (!cursor.isAfterLast()) {
    				ResourceManageEntity mergeResEntity = new ResourceManageEntity();
    				mergeResEntity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
    				mergeResEntity.setProductId(cursor.getString(cursor.getColumnIndex("productId")));
    				mergeResEntity.setTypeId(cursor.getString(cursor.getColumnIndex("typeId")));
    				mergeResEntity.setStyleId(cursor.getString(cursor.getColumnIndex("styleId")));
    				mergeResEntity.setLowresResourceUrl(cursor.getString(cursor.getColumnIndex("lowresResourceUrl")));
    				mergeResEntity.setHighresResourceUrl(cursor.getString(cursor.getColumnIndex("highresResourceUrl")));
    				mergeResManageEntityList.add(mergeResEntity);
    				// Advancing at the end of the body pairs with the moveToFirst/isAfterLast
    				// loop. Without this call the loop would never end.
    				cursor.moveToNext();
    			}
    		}
    	}finally {
            if (cursor != null) {
                cursor.close();
            }
    	}
    	return mergeResManageEntityList;
    }

    
}
