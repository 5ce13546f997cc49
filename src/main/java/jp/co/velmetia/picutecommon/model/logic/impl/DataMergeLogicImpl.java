/*
 * Reconciles downloaded resources with the database in two passes. merge first drops
 * resource-management records whose low-res or decrypted file is missing, and deletes that
 * record's low-res and high-res files. It then drops decoration code resources, with their icon
 * files, whose type and style no longer have any resource-management record. The second pass runs
 * after the first, so records removed in the first pass no longer count toward keeping a
 * decoration. deleteFile is the file remover both passes share.
 */
package jp.co.velmetia.picutecommon.model.logic.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.model.dao.CodeResourceDao;
import jp.co.velmetia.picutecommon.model.dao.ResourceManageDao;
import jp.co.velmetia.picutecommon.model.entity.CodeResourceEntity;
import jp.co.velmetia.picutecommon.model.entity.ResourceManageEntity;
import jp.co.velmetia.picutecommon.model.logic.DataMergeLogic;
import jp.co.velmetia.picutecommon.model.logic.base.BaseLogic;

/**
 * ロジックの実装クラス
 *
 */
public class DataMergeLogicImpl extends BaseLogic implements DataMergeLogic {

    /**
     * コンストラクター
     *
     * @param db
     *            SQLiteDatabase
     * @param context
     *            Context
     */
    public DataMergeLogicImpl(SQLiteDatabase db, Context context) {
        super(db, context);
    }

    /**
     * Constractor
     */
    public DataMergeLogicImpl() {
    }

    @Override
    public void merge() {
        ResourceManageDao resManageDao = mDaoFactory.createResourceManageDao(mDb, mContext);
        List<ResourceManageEntity> resourceList = resManageDao.getInitMergeResInfo();
        CodeResourceDao codeResDao = mDaoFactory.createCodeResourceDao(mDb, mContext);

        // レコードが無い、またはファイルが無いのリストの場合、該当リソースファイルとレコードを削除
        if (resourceList != null) {
            // A record is kept only when both the low-res file and the decrypted resource file
            // exist. The high-res path is built only so that it can be deleted when the record
            // goes.
            for (int i = 0; i < resourceList.size(); i++) {
                // 下ダウンロードファイルのローカルパス
                String lowresPath = CommonUtil.getLowresResourceDirByType(mContext, resourceList.get(i).getTypeId())
                        + File.separator + resourceList.get(i).getLowresResourceUrl();
                // 上ダウンロードファイルのローカル
                String highresPath = CommonUtil.getHighresResourceDirByType(mContext,
                        resourceList.get(i).getTypeId())
                        + File.separator + resourceList.get(i).getHighresResourceUrl();
                // 復号化ファイルローカルパス
                String resourcePath = CommonUtil.getResourceDirByType(resourceList.get(i).getTypeId())
                        + File.separator + FileUtil.getEncryptFileName(resourceList.get(i).getHighresResourceUrl());
                // いずれかのファイルが存在しない場合、レコードとファイルを削除
                if (FileUtil.checkFileExist(lowresPath) && FileUtil.checkFileExist(resourcePath)) {
                    // 処理なし
                } else {
                    // On removal the record is deleted by its _id, then the low-res and high-res
                    // downloads are deleted. The decrypted file at resourcePath is not deleted
                    // here.
                    int id = resourceList.get(i).get_id();
                    // レコード削除
                    resManageDao.removeResourceManageRecords(id);
                    // ファイル削除
                    deleteFile(lowresPath);
                    deleteFile(highresPath);
                }
            }
        }
        // デコレーションの追加されたレコードが無い場合、追加されたファイルとレコードを削除
        List<CodeResourceEntity> codeResList = codeResDao.getDownloadResource();
        // When getDownloadResource returns null, the decoration pass is skipped entirely.
        if (codeResList != null) {
            // A decoration is removed when getCountByTypeStyle returns 0 or less for its type and
            // style pair. Both the icon body and its watermark file under the style icon directory
            // are then deleted.
            for (CodeResourceEntity entity : codeResList) {
                // 分類ID
                String typeId = entity.getTypeId();
                // スタイルID
                String styleId = entity.getStyleId();
                // デコレーション本体のローカルパス
                String codePath = CommonUtil.getStyleIconDir(mContext) + File.separator + entity.getResourceName();
                // デコレーション透かしのローカル
                String codeDPath = CommonUtil.getStyleIconDir(mContext) + File.separator
                        + entity.getResourceDName();
                // 既存のレコードが存在するかどうかを確認する
                int existNum = resManageDao.getCountByTypeStyle(typeId, styleId);
                // 存在しないの場合、
                if (existNum <= 0) {
                    // レコード削除
                    codeResDao.deleteResourceByTypeStyle(typeId, styleId);
                    // ファイル削除
                    deleteFile(codePath);
                    deleteFile(codeDPath);
                }
            }
        }
    }

    /**
     * ファイル削除のメソッド
     *
     * @param filePath
     *            filePath
     */
    private void deleteFile(String filePath) {
        // Only files that exist are touched. The result of File.delete is not checked, so merge
        // carries on whether or not the file was removed.
        if (FileUtil.checkFileExist(filePath)) {
            // ファイル
            File file = new File(filePath);
            // ファイル削除
            file.delete();
        }
    }
}
