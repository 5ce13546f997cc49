/*
 * Declares the factory that builds each logic object from the Android handles it needs: a
 * SharedPreferences editor, a SQLite database and a Context. The static instance field holds the
 * one factory. LogicFactory.getInstance fills it, and BaseLogic reads the factory through
 * AppFactory.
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

/**
 * ロジックファクトリ・インターフェース。
 * 
 */
public abstract class AbstractLogicFactory {

    /** シングルトン・オブジェクト */
    protected static AbstractLogicFactory instance = null;

    public abstract SharedPreferencesLogic createSharedPreferencesLogic(SharedPreferences.Editor pEditor, Context pContext);

    public abstract ResourcesLogic createResourcesLogic(SQLiteDatabase pDb, Context pContext);

    public abstract DataMergeLogic createDataMergeLogic(SQLiteDatabase pDbh, Context pContext);

    public abstract PurchaseLogic createPurchaseLogic(SQLiteDatabase pDbh, Context pContext);

    public abstract FontResourceLogic createFontResourceLogic(SQLiteDatabase pDbh, Context pContext);

    /**
     * Of the six create methods, this is the only one that takes neither a database nor an editor,
     * just a Context.
     */
    public abstract CameraNoticeLogic createCameraNoticeLogic(Context pContext);
}
