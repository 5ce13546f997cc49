/*
 * Concrete factory that lazily creates one shared instance of itself and builds each DAO
 * implementation directly from the arguments it receives. Callers first obtain the factory from
 * getInstance, then call a create method for each DAO they need. Every create call constructs a
 * new DAO object, so only the factory is shared and DAOs are not cached. The database-backed DAOs
 * receive the caller's SQLiteDatabase and Context unchanged, while the SharedPreferences DAO
 * receives the Editor instead.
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
import jp.co.velmetia.picutecommon.model.dao.impl.AreaProductDaoImpl;
import jp.co.velmetia.picutecommon.model.dao.impl.CameraNoticeDaoImpl;
import jp.co.velmetia.picutecommon.model.dao.impl.CodeResourceDaoImpl;
import jp.co.velmetia.picutecommon.model.dao.impl.EffectResourceDaoImpl;
import jp.co.velmetia.picutecommon.model.dao.impl.FontResourceDaoImpl;
import jp.co.velmetia.picutecommon.model.dao.impl.PurchaseHistoryDaoImpl;
import jp.co.velmetia.picutecommon.model.dao.impl.ResourceManageDaoImpl;
import jp.co.velmetia.picutecommon.model.dao.impl.SharedPreferenceDaoImpl;

/**
 * Final, with a private constructor, so it cannot be subclassed and getInstance is the only way to
 * obtain an instance.
 */
public final class DaoFactory extends AbstractDaoFactory {

    /**
     * コンストラクタ
     */
    private DaoFactory() {
    }

    /**
     * ファクトリのインスタンスを返します。
     * 
     * @return ファクトリのインスタンス
     */
    public static AbstractDaoFactory getInstance() {
        // The first call creates the factory and stores it in the inherited static field; later
        // calls return that same object.
        if (instance == null) {
            instance = new DaoFactory();
        }
        return instance;
    }

    @Override
    public SharedPreferenceDao createSharedPreferenceDao(SharedPreferences.Editor editor,
            Context context) {
        return new SharedPreferenceDaoImpl(editor, context);
    }

    @Override
    public AreaProductDao createAreaProductDao(SQLiteDatabase db,
            Context context) {
        // A fresh DAO is built on each call, so two calls with the same handle give two distinct
        // DAOs working on the same database.
        return new AreaProductDaoImpl(db, context);
    }

    @Override
    public CodeResourceDao createCodeResourceDao(SQLiteDatabase db,
            Context context) {
        return new CodeResourceDaoImpl(db, context);
    }

    @Override
    public ResourceManageDao createResourceManageDao(SQLiteDatabase db,
            Context context) {
        return new ResourceManageDaoImpl(db, context);
    }

    @Override
    public EffectResourceDao createEffectResourceDao(SQLiteDatabase db,
            Context context) {
        return new EffectResourceDaoImpl(db, context);
    }

    @Override
    public PurchaseHistoryDao createPurchaseHistoryDao(SQLiteDatabase db,
            Context context) {
        return new PurchaseHistoryDaoImpl(db, context);
    }

    @Override
    public FontResourceDao createFontResourceDao(SQLiteDatabase db,
            Context context) {
        return new FontResourceDaoImpl(db, context);
    }

    @Override
    public CameraNoticeDao createCameraNoticeDao(SQLiteDatabase db,
            Context context) {
        return new CameraNoticeDaoImpl(db, context);
    }

}
