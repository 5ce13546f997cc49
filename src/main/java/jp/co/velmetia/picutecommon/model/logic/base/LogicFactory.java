/*
 * Concrete logic factory that maps each create call to its implementation class, passing the given
 * database or editor and the Context straight to the constructor. The private constructor leaves
 * getInstance as the only way to obtain it from outside. That instance is kept in the static field
 * inherited from AbstractLogicFactory. Each create method builds a new object on every call, so
 * nothing is cached or shared between callers.
 */
package jp.co.velmetia.picutecommon.model.logic.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import jp.co.velmetia.picutecommon.model.logic.CameraNoticeLogic;
import jp.co.velmetia.picutecommon.model.logic.DataMergeLogic;
import jp.co.velmetia.picutecommon.model.logic.FontResourceLogic;
import jp.co.velmetia.picutecommon.model.logic.PurchaseLogic;
import jp.co.velmetia.picutecommon.model.logic.ResourcesLogic;
import jp.co.velmetia.picutecommon.model.logic.SharedPreferencesLogic;
import jp.co.velmetia.picutecommon.model.logic.impl.CameraNoticeLogicImpl;
import jp.co.velmetia.picutecommon.model.logic.impl.DataMergeLogicImpl;
import jp.co.velmetia.picutecommon.model.logic.impl.FontResourceLogicImpl;
import jp.co.velmetia.picutecommon.model.logic.impl.PurchaseLogicImpl;
import jp.co.velmetia.picutecommon.model.logic.impl.ResourcesLogicImpl;
import jp.co.velmetia.picutecommon.model.logic.impl.SharedPreferencesLogicImpl;

/**
 * ロジックファクトリ・クラス。
 * 
 */
public final class LogicFactory extends AbstractLogicFactory {

    private LogicFactory() {
    }

    public static AbstractLogicFactory getInstance() {
        // Creates the factory lazily on first use, and later calls return the stored object. That
        // object may be another AbstractLogicFactory subclass if one set the field first.
        if (null == instance) {
            instance = new LogicFactory();
        }
        return instance;
    }

    @Override
    public ResourcesLogic createResourcesLogic(SQLiteDatabase pDb, Context pContext) {
        return new ResourcesLogicImpl(pDb, pContext);
    }

    @Override
    public SharedPreferencesLogic createSharedPreferencesLogic(SharedPreferences.Editor pEditor, Context pContext) {
        return new SharedPreferencesLogicImpl(pEditor, pContext);
    }

    @Override
    public DataMergeLogic createDataMergeLogic(SQLiteDatabase pDbh, Context pContext) {
        return new DataMergeLogicImpl(pDbh, pContext);
    }

    @Override
    public PurchaseLogic createPurchaseLogic(SQLiteDatabase pDbh, Context pContext) {
        // Builds a PurchaseLogicImpl from the same database and Context and returns it directly.
        PurchaseLogic resourcesLogic = new PurchaseLogicImpl(pDbh, pContext);
        return resourcesLogic;
    }

    @Override
    public FontResourceLogic createFontResourceLogic(SQLiteDatabase pDbh, Context pContext) {
        return new FontResourceLogicImpl(pDbh, pContext);
    }

    @Override
    public CameraNoticeLogic createCameraNoticeLogic(Context pContext) {
        return new CameraNoticeLogicImpl(pContext);
    }

}
