package jp.co.velmetia.picutecommon.control.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.facade.SkinSwitchFacade;
import jp.co.velmetia.pixtylin.R;

/**
 * スキンを切り替えるタスク。ファイルをコピーする。
 */
public class SkinSwitchTask extends AsyncTask<Void, Integer, Integer> {

    /* 定数定義 */
    /** 処理成功のステータスコード */
    public static final int TASK_SUCCESS = 0;//処理成功

    /** 処理失敗のステータスコード */
    public static final int TASK_FAILURE = 1;//処理失敗
    //ログタグ
    private static final String LOGTAG = "SkinSwitchTask";
    //圧縮ファイルサフィックス名
    private static final String COMPRESS_SUFFIXAL = ".zip";

    /* メンバー変数定義 */
    //ホスト
    private AbstractBaseActivity owner;
    //スキンID
    private String skinId;
    //スキン構成情報Map
    private Map<String, String> configMap;
    //ロードダイアログ表示用
    private ProgressDialog dialog;
    //対象ディレクトリ
    private String targetDir;
    //作業ディレクトリ
    private String workDir;
    //一時ファイル名
    private String tmpFile;
    //スキンのパス
    private String skinPackagePath;
    //Handler
    private Handler callbackHandler;

    /**
     * コンストラクタ。
     * @param owner owner
     * @param skinId スキンID
     * @param configMap Map構成情報Map
     */
    public SkinSwitchTask(AbstractBaseActivity owner, String skinId, Map<String, String> configMap) {
        this.owner = owner;
        this.skinId = skinId;
        this.configMap = configMap;

        // tmpFile and workDir lie beside targetDir, which workDir replaces once the package is
        // unpacked. With skinId "abc", tmpFile is <skin dir>_abc.zip and skinPackagePath is
        // <type "06" dir>/abc/abc.zip.
        targetDir = CommonUtil.getSkinDir(owner);
        workDir = targetDir + "_new";
        tmpFile = targetDir + "_" + skinId + COMPRESS_SUFFIXAL;
        skinPackagePath = CommonUtil.getResourceDirByType(Constants.CODEBOOK_TYPE_ID_SKIN)
           + File.separator + skinId + File.separator + skinId + COMPRESS_SUFFIXAL;
    }

    @Override
    protected void onPreExecute() {
        Log.d(LOGTAG, "onPreExecute start");
        dialog = new ProgressDialog(owner);
        // The dialog cannot be dismissed by the user while skin files are being replaced.
        dialog.setCancelable(false);
        dialog.setTitle(owner.getResources().getString(R.string.load_data_title));
        dialog.setMessage(owner.getResources().getString(R.string.load_data_msg));
        dialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(LOGTAG, "doInBackground start");
        Integer ret = TASK_SUCCESS;
        // Only MEDIA_REMOVED counts as failure; other storage states go on to the copy.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
            ret = TASK_FAILURE;
        } else {
            // The current skin files are deleted only once the new package is unpacked, so a
            // failed copy leaves the current skin in targetDir.
            ret = copySkinToStorage(skinId);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(LOGTAG, "onPostExecute start");
        // The decrypted temporary zip is deleted whatever the result.
        File temF = new File(tmpFile);
        temF.delete();

        // On failure, the partly unpacked directory is removed. On success, the skin id and
        // configMap are stored.
        if (result.intValue() == TASK_FAILURE) {
            removeWorkFile();
        } else {
            //プリファレンスを更新
            updateShareperference(skinId);
        }

        dialog.dismiss();
        if (callbackHandler == null) {
            Toast.makeText(owner, getMessage(result), Toast.LENGTH_SHORT).show();
        } else {
            // The handler receives what = 0 and obj = the Integer result. The toast is shown only
            // when no handler is set.
            callbackHandler.sendMessage(Message.obtain(callbackHandler, 0, result));
        }
        if (result.intValue() == TASK_SUCCESS) {
            // Moving home happens only on success, after the preferences have been updated.
            switchFinishJump();
        }
    }

    @Override
    protected void onCancelled() {
        // On cancel, the temporary zip and the unpacked directory are discarded.
        removeWorkFile();
    }

    /**
     * ステータスコードに応じた文字列を取得する。
     * @param result ステータスコード
     * @return ステータスコードに応じた文字列
     */
    private String getMessage(final Integer result) {
        String message = null;
        if (result == TASK_SUCCESS) {
            message = owner.getResources().getString(R.string.skinswich_success);
        } else {
            message = owner.getResources().getString(R.string.skinswich_failed);
        }
        return message;
    }

    /**
     * 呼び出し元Handlerを設定する。
     * @param callbackHandler ハンドラー
     */
    public void setCallbackHandler(Handler callbackHandler) {
        // This is read in onPostExecute, so it takes effect only if set before the task finishes.
        this.callbackHandler = callbackHandler;
    }

    /**
     * スキンパッケージ を コピーする。
     * @param id スキンid
     * @return ステータスコード
     */
    private int copySkinToStorage(String id) {
        // "default" needs no package; only the current skin's directory is removed.
        if (Constants.SP_VALUE_SKIN_MODE_DEFAULT.equals(id)) {
            FileUtil.delDir(targetDir);
            return TASK_SUCCESS;
        } else {
            int ret = TASK_SUCCESS;
            File rootFile = new File(workDir);
            if (!rootFile.exists()) {
                // This creates the work directory, and the folder tmpFile goes in, before
                // unpacking into it.
                rootFile.mkdirs();
            }
            try {
                File zipFile = getZipfileById(id);
                if (zipFile == null) {
                    ret = TASK_FAILURE;
                } else {
                    FileUtil.unCompress(zipFile, workDir);
                    FileUtil.delDir(targetDir);
                    ret = rootFile.renameTo(new File(targetDir)) ? TASK_SUCCESS : TASK_FAILURE;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = TASK_FAILURE;
            }
            return ret;
        }
    }

    /**
     * スキン圧縮ファイルを取得する。
     * @param id スキンID
     * @return スキン圧縮ファイル
     * @throws IOException IO例外
     */
    private File getZipfileById(String id) throws IOException {
        // The decrypted package is written to tmpFile. Whether that file exists afterwards is the
        // only success check.
        FileUtil.fileDecrypt(skinPackagePath, tmpFile);
        File file = new File(tmpFile);
        if (file.exists()) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * 作業ファイルを削除する。
     */
    private void removeWorkFile() {
        if (tmpFile != null) {
            File temF = new File(tmpFile);
            if (temF.exists()) {
                temF.delete();
            }
        }
        if (workDir != null) {
            FileUtil.delDir(workDir);
        }
    }

    /**
     * プリファレンスを更新する。
     * @param id スキンID
     */
    private void updateShareperference(String id) {
        SkinSwitchFacade skinSwitchFacade = new SkinSwitchFacade(owner);
        skinSwitchFacade.setSkinType(id);
        skinSwitchFacade.setButtonInfo(configMap);
    }

    /**
     * スキン切り替え完了のジャンプ処理を行う。
     */
    private void switchFinishJump() {
        owner.moveToHome();
    }
}
