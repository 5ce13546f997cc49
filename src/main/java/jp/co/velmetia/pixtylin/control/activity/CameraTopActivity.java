/*
 * Start screen with buttons for the camera, the gallery and the shop. On create it shows a
 * progress dialog and runs InitDataBackground, which merges the SD-card database, unpacks
 * fonts.zip from assets when the font folder is empty, and posts a notice notification that opens
 * NoticeActivity. onPostExecute then removes the dialog. refreshSkin moves the three buttons to
 * the stored positions, but only when the stored skin mode differs from the one already applied.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.picutecommon.control.dto.CameraNoticeDto;
import jp.co.velmetia.picutecommon.control.facade.CameraTopFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

public class CameraTopActivity extends AbstractBaseActivity {
	private static final int DIALOG_PROGRESS = 1;
	
	// 设置能够打开Camera界面和Gallery界面的按钮
	private ImageView takePhotoBtn = null;

	private ImageView getPictureBtn = null;
	
	private ImageView openShopBtn = null;

	private ProgressDialog loadingDialog = null;

	/**
	 * Time the dialog was shown. The 30-second key block is measured from it.
	 */
	private long progressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cameratop);
		log = new ShowLog("CameraTopActivity");
		// 初始化该应用所需数据
		initAppData();
		// 设置页面相关业务
		setPageControll();
		// 共通处理：皮肤
		initSkin();
	}

	@Override
	protected void refreshSkin() {
		CameraTopFacade facade = new CameraTopFacade(this);
		// 读取设置
		String skinMode = facade.getSkinMode();
		// skinMode must not be null. Buttons are moved only when the mode changes.
		if (!skinMode.equals(mSkinMode)) {
			// 更新模式
			mSkinMode = skinMode;
			// The list needs at least three entries of four floats each. Entries 0, 1 and 2 map to
			// the camera, gallery and shop buttons.
			List<float[]> buttonList = facade.getButtonPosition();
			mSkin.setButtonPosition(R.id.takePictureBtn, buttonList.get(0)[0],
					buttonList.get(0)[1], buttonList.get(0)[2], buttonList
							.get(0)[3]);
			mSkin.setButtonPosition(R.id.getPictureBtn, buttonList.get(1)[0],
					buttonList.get(1)[1], buttonList.get(1)[2], buttonList
							.get(1)[3]);
			mSkin.setButtonPosition(R.id.openShopBtn, buttonList.get(2)[0],
					buttonList.get(2)[1], buttonList.get(2)[2], buttonList
							.get(2)[3]);
			// 刷新皮肤
			mSkin.refreshSkin(skinMode);
		}
	}

	private void setPageControll() {
		// 初始化面板相关
		initPanel();
		// 设置点击事件
		setClickControll();
	}

	private void initPanel() {
		if (log != null) {
			log.showLogDebug("initPanel start");
		}
		takePhotoBtn = (ImageView) findViewById(R.id.takePictureBtn);
		getPictureBtn = (ImageView) findViewById(R.id.getPictureBtn);
		openShopBtn = (ImageView) findViewById(R.id.openShopBtn);
	}

	private void setClickControll() {
		if (log != null) {
			log.showLogDebug("setClickControll start");
		}
		// 设置进入Camera界面的事件
		takePhotoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				moveToTakePhoto();
			}
		});

		// 设置进入Gallery界面的事件
		getPictureBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				moveToGetPhoto();
			}
		});
		
		openShopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openShop();
			}
		});
	}

	private void initAppData() {
		if (log != null) {
			log.showLogDebug("initCameraData start");
		}

		// 取得数据库后关闭
		DatabaseManager dbMana = DatabaseManager
				.getInstance(Constants.DB_VERSION);
		SQLiteDatabase db = dbMana.getDatabase();
		// The database is opened and closed right away, before the background work uses it.
		if(db.isOpen()){
			db.close();
		}
		progressTime = System.currentTimeMillis();
		// onCreateDialog builds this dialog. removeDialog later discards it, so the next call
		// builds it again.
		showDialog(DIALOG_PROGRESS);

		InitDataBackground doInitBackground = new InitDataBackground();
		doInitBackground.execute();
	}

	protected String getActivityName() {
		return this.getClass().getName();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_PROGRESS:

			// 生成progress dialog, 加载中30秒内屏蔽back和search键
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setTitle(R.string.load_data_title);
			loadingDialog
					.setMessage(getResources().getString(R.string.load_data_msg));
			loadingDialog.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// click search or back
					if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
							&& loadingDialog != null
							&& loadingDialog.isShowing()
							&& System.currentTimeMillis() - progressTime <= 30000L) {
						// dismiss cancel
						return true;
					}

					// default, do it
					return false;
				}
			});

			dialog = loadingDialog;
			break;

		default:
			break;
		}

		return dialog;
	}

	/**
	 * 此无参数类AsyncTask在后台异步处理
	 */
	private class InitDataBackground extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// 完成SDCard中SqliteFile的迁移
			CameraTopFacade mergeFacade = new CameraTopFacade(CameraTopActivity.this);
			mergeFacade.dbMergeSdfile();
			// 判断是否需要字体文件, 如果需要, 从/assets/目录取出;
			String fontsDir = CommonUtil.getFontDir(CameraTopActivity.this);
			List<File> fonts = FileUtil.getFileList(fontsDir);
			// A null list and an empty list both trigger unpacking, so fonts are unpacked only
			// when none are found.
			boolean needUnzip = (fonts == null || fonts.size() == 0) ? true
					: false;

			if (needUnzip) {
				if (log != null) {
					log.showLogDebug("Start unzip fonts.zip");
				}
				//对字体文件进行解压
				try {
					FileUtil.unCompress(CameraTopActivity.this.getAssets()
							.open("fonts.zip"), fontsDir);
				} catch (Exception e) {
					if (log != null) {
						log.showLogError(e.getMessage());
					}
					e.printStackTrace();
				}
			}

			// 新しいお知らせを通知バーに出す（タップでお知らせ画面を開く）
			CameraNoticeDto notice = mergeFacade.getNotice();
			if (notice != null) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(CameraTopActivity.this);
				// From Android O on, a notification needs a channel. Creating the same channel id
				// again does not add a second channel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					nm.createNotificationChannel(new NotificationChannel("notice",
							getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
					builder.setChannelId("notice");
				}
				PendingIntent open = PendingIntent.getActivity(CameraTopActivity.this, 0,
						new Intent(CameraTopActivity.this, NoticeActivity.class), PendingIntent.FLAG_IMMUTABLE);
				// A fixed id means a new notice replaces the earlier notification instead of
				// adding another.
				nm.notify(Constants.ID_NOTIFICATION, builder.setSmallIcon(R.drawable.icon)
						.setContentTitle(notice.getTitle()).setContentText(notice.getMessage())
						.setContentIntent(open).build());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// This runs on the UI thread. The check keeps removeDialog from running when the
			// dialog is not showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				try {
					removeDialog(DIALOG_PROGRESS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
