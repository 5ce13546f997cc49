/*
 * Shows a full-screen preview of the image file named in the "preview_full_file_name" extra and
 * lets the user save or share it. Both buttons go through saveData, which shows the progress
 * dialog and starts SaveImgBackground. That task saves the image on a worker thread into
 * savedImgUri, and onPostExecute on the main thread reads saveType to choose the next step.
 * savedImgUri is shared state: once it is set, share sends that Uri without saving again.
 * closeActivity frees the preview bitmap before finishing, and onDestroy deletes the source file.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.velmetia.picutecommon.common.BitmapUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.common.camera.ImageSaver;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

/**
 * 内プレビュー画面
 */
public class PicturePreviewActivity extends AbstractBaseActivity {

    /** 進度バー */
    private ProgressDialog loadingDialog;

    /** 進度ダイアログ */
    private static final int DIALOG_PROGRESS = 1;
    /** 保存ボタン用 */
    private static final int SAVE_TYPE_SAVE = 1;
    /** シェアボタン用 */
    private static final int SAVE_TYPE_SHARE = 2;
    
    /** 保存フラグ 1:保存 2：シェア */
    private int saveType;
    /** 保存イメージのUri */
    private Uri savedImgUri;
    /** 保存すーべきイメージのオリジナルのパス */
    private String imgFullFileName;

    /** 画面全体のイメージ  */
    private ImageView picPreview;
    /** 画面全体のイメージ(Bitmap) */
    private Bitmap previewBitmap;

    /**  写真保存 */
    private ImageSaver saver;
 
    /** 画像タイプ (シェアのイベントで使う) **/
    private static final String IMAGE_TYPE_JPG = "image/jpg";
    
    /**
     * onCreate呼び出し
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview);
        log = new ShowLog("PicturePreviewActivity");

        // 当前页面的处理
        pageControlEvent();
        initSkin();
    }

    /**
     * 各処理呼び出し
     */
    private void pageControlEvent() {
        //パネル初期化
        initPanel();
        //ボタン初期化
        setClickControll();
    }

    /**
     * プレビューパネル初期化
     */
    private void initPanel() {
        // The saver is created before any exit path, since a save always uses it.
        saver = new ImageSaver(this);
        Bundle pathBundle = getIntent().getExtras();

        // Missing extras, an empty path and an unreadable file each end the screen with
        // RESULT_CANCELED.
        if (pathBundle == null) {
            //前の画面に戻る
            closeActivity(RESULT_CANCELED);
            return;
        } else {
            imgFullFileName = pathBundle.getString("preview_full_file_name");
            if (StringUtil.isEmpty(imgFullFileName)) {
                //ファイルの存在がない場合
                //前の画面に戻る
                closeActivity(RESULT_CANCELED);
                return;
            } else {
                InputStream inputStream = FileUtil.fileToStream(imgFullFileName);
                if (inputStream == null) {
                    //前の画面に戻る
                    closeActivity(RESULT_CANCELED);
                    return;
                }
                // Decode options come from BitmapUtil and are applied to the full stream.
                BitmapFactory.Options options = BitmapUtil.getBmpOpt(true, true, true, false, -1,
                        null);
                previewBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // A failed close is only printed; the decoded bitmap is still shown.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                picPreview = (ImageView) findViewById(R.id.picPreview);
                //圖片bitmap交給ImageView
                picPreview.setImageBitmap(previewBitmap);
            }
        }
    }
    
    /**
     * ボタン設定
     */
    private void setClickControll() {
        //前の機能画面に戻る
        ImageView backBtn = (ImageView) findViewById(R.id.previewBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity(RESULT_CANCELED);
            }
        });
        // 增加保存按钮功能
        ImageView saveBtn = (ImageView) findViewById(R.id.previewSave);
        // Every press saves again, because doSave does not check savedImgUri.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //写真保存
                saveType = SAVE_TYPE_SAVE;
                doSave();
            }
        });
        
        ImageView shareBtn = (ImageView) findViewById(R.id.previewShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //写真シェア
                saveType = SAVE_TYPE_SHARE;
                doShare();
            }
        });        
    }
    
    /**
     * CAMERA TOPに戻る
     */
    protected void moveToTOP() {
        // CLEAR_TOP brings an existing top screen forward and finishes the activities above it, if
        // it is already in the task.
        Intent intent = new Intent(this, CameraTopActivity.class);
        // 前表示ページをクリアしてTOPに戻る
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }        

    /**
     * 保存ボタン
     */
    private void doSave() {
        //保存機能
        saveData();
    }    
    
    /**
     * シェアボタン
     */
    private void doShare() {
        //未保存なら保存後にシェアする
        if (savedImgUri == null) {
            // The first share press only saves; the share sheet opens later from onPostExecute.
            saveData();
        } else {
            String title = getResources().getString(R.string.share_text_title);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type "image/jpg" tells the chooser which apps can accept the attached
            // stream.
            shareIntent.setType(IMAGE_TYPE_JPG);

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.SHARECONTEXT);
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedImgUri);
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string.share_list_title)));
        }
    }
        
    /**
     * 保存機能
     *
     */
    private void saveData() {
        // showDialog builds the dialog through onCreateDialog on first use and reuses it on later
        // calls.
        showDialog(DIALOG_PROGRESS);
        SaveImgBackground doSaveBackground;
        doSaveBackground = new SaveImgBackground();
        doSaveBackground.execute();
    }    

    /**
     * データ保存時の背景処理スレッド
     */
    private class SaveImgBackground extends AsyncTask<Object, Object, Object> {

        /**
         * Runs on the UI thread after doInBackground returns, so savedImgUri is already written
         * here.
         */
        protected void onPostExecute(Object result) {

            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    {
                        try {
                            // dismissDialog throws if the dialog was never managed through
                            // showDialog; that case is caught and printed.
                            dismissDialog(DIALOG_PROGRESS);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            if (savedImgUri != null) {
                //ギャラリーに保存
                sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImgUri));
            }       
            // A failed save (no Uri) shows the failure toast and stays. Otherwise save shows a toast
            // and returns to the top screen, and share re-enters doShare, which now finds the saved Uri.
            if (savedImgUri == null) {
                Toast.makeText(PicturePreviewActivity.this,
                        R.string.msg_save_failure, Toast.LENGTH_SHORT).show();
            } else if (saveType == SAVE_TYPE_SAVE) {
                Toast.makeText(PicturePreviewActivity.this,
                        R.string.msg_save_completion, Toast.LENGTH_SHORT).show();
                moveToTOP();
            } else if (saveType == SAVE_TYPE_SHARE) {
                doShare();
            }
        }

        protected Object doInBackground(Object... params) {
            // Runs on a worker thread and overwrites savedImgUri on each save; a null result is
            // treated as failure in onPostExecute.
            savedImgUri = saver.savePreviewImageSDcard(imgFullFileName, null);
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PROGRESS:
            // The instance is kept in the field so onPostExecute can check whether it is showing.
            loadingDialog = new ProgressDialog(this);
            // 設定對話方塊訊息
            loadingDialog.setMessage(getResources().getString(R.string.save_process_message));
            dialog = loadingDialog;
            break;
        default:
            break;
        }
        return dialog;
    }
    
    @Override
    protected String getActivityName() {
        return this.getClass().getName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes with RESULT_CANCELED instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity(RESULT_CANCELED);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void closeActivity(int res) {
        
        // The view is removed before the bitmap is recycled, so the ImageView never draws a
        // recycled bitmap.
        RelativeLayout mainbg = (RelativeLayout) findViewById(R.id.mainbg);
        mainbg.removeView(picPreview);
        
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        
        // The result is set before the base close finishes the activity.
        setResult(res);
        super.closeActivity();
    }

    protected void onDestroy() {
        // 一時ファイルを削除する
        if (!StringUtil.isEmpty(imgFullFileName)) {
            File f = new File(imgFullFileName);
            if (f.exists() && f.isFile()) {
                f.delete();
            }
        }
        loadingDialog = null;
        super.onDestroy();
    }    
}
