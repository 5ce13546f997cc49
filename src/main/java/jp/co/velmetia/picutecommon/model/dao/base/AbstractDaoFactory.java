/*
 * Declares the abstract factory through which callers obtain DAO objects, with one creator method
 * per DAO interface. Each creator takes the Android Context plus either a SharedPreferences.Editor
 * or a SQLiteDatabase. The protected static instance field holds the single factory object. The
 * concrete subclass fills that field lazily and returns it, so callers reach the creators only
 * through that shared reference.
 */
package jp.co.velmetia.picutecommon.model.dao.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.model.dao.AreaProductDao;
import jp.co.velmetia.picutecommon.model.dao.CameraNoticeDao;
import jp.co.velmetia.picutecommon.model.dao.CodeResourceDao;
import jp.co.velmetia.picutecommon.model.dao.EffectResourceDao;
import jp.co.velmetia.picutecommon.model.dao.FontResourceDao;
import jp.co.velmetia.picutecommon.model.dao.PurchaseHistoryDao;
import jp.co.velmetia.picutecommon.model.dao.ResourceManageDao;
import jp.co.velmetia.picutecommon.model.dao.SharedPreferenceDao;

/**
 * データアクセスオブジェクト（以下Dao）を生成するファクトリークラスです。
 */
public abstract class AbstractDaoFactory {

    /**
     * Static on the base class, so every subclass shares this one slot; it stays null until a
     * subclass accessor assigns it.
     */
    protected static AbstractDaoFactory instance;

    /**
     * SharedPreferenceDaoを生成します。
     *
     * @param editor SharedPreferences.Editor
     * @param context Context
     * @return SharedPreferenceDao
     */
    public abstract SharedPreferenceDao createSharedPreferenceDao(SharedPreferences.Editor editor,
            Context context);

    /**
     * Each database-backed creator takes the handle and Context that the new DAO will query with;
     * the factory neither opens nor closes the database.
     */
    public abstract AreaProductDao createAreaProductDao(SQLiteDatabase db, Context context);
    
    public abstract CodeResourceDao createCodeResourceDao(SQLiteDatabase db, Context context);

    public abstract ResourceManageDao createResourceManageDao(SQLiteDatabase db, Context context);
    
    public abstract EffectResourceDao createEffectResourceDao(SQLiteDatabase db, Context context);
    
    public abstract PurchaseHistoryDao createPurchaseHistoryDao(SQLiteDatabase db, Context context);
    
    public abstract FontResourceDao createFontResourceDao(SQLiteDatabase db, Context context);
    
    public abstract CameraNoticeDao createCameraNoticeDao(SQLiteDatabase db, Context context);
}
