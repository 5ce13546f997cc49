/*
 * Base activity for the app's screens, giving them a shared options menu, back-key behaviour, an
 * image-pick flow, skin handling and view cleanup. onCreate installs the app exception handler.
 * onStart redraws the skin if its mode has changed. A selected menu item is sent to an overridable
 * hook; only the album hook does anything here, opening the image picker, and a successful pick is
 * stored in lastPhotoUri and passed on to moveToGalleryView. The skin exists only after a subclass
 * calls initSkin, and onDestroy frees the drawables under R.id.mainbg.
 */
package jp.co.velmetia.picutecommon.control.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jp.co.velmetia.picutecommon.common.ActivitySkinUtil;
import jp.co.velmetia.picutecommon.common.BitmapCacheUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.control.APController;
import jp.co.velmetia.picutecommon.control.APExceptionHandler;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuEffectGridAdapter;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.facade.BaseFacade;
import jp.co.velmetia.picutecommon.model.AppFactory;
import jp.co.velmetia.picutecommon.model.logic.base.AbstractAppEnvironment;
import jp.co.velmetia.picutecommon.view.PicBaseImageView;
import jp.co.velmetia.picutecommon.view.PicPhotoImageView;
import jp.co.velmetia.pixtylin.R;

/**
 * アプリ系用共通抽象Activity
 */
public abstract class AbstractBaseActivity extends Activity {
	
	/** ログ */
	protected ShowLog log = null;
	
	/** メニュの識別  */
	protected final int homeId = 1;		/* HOME */
	/**
	 * The ids 1 to 6 are final fields set from constants, so they are compile-time constants and
	 * can serve both as menu item ids and as switch case labels in onOptionsItemSelected.
	 */
	protected final int cameraId = 2;	/* カメラ */
	protected final int shopId = 3;		/* ショップ */
	protected final int albumId = 4;	/* アルバム */
	protected final int settingId = 5;	/* 設定 */
	protected final int infoId = 6;		/* 情報 */
	
	/** request code 「ギャラリー呼び出し」 */
	protected static final int REQUEST_BACK_GALLERY_CODE = 66;
	
	/** request code　元画像の選択 */
	protected static final int REQUEST_IMAGE_CODE = 77;
	/**
	 * Set only by a successful pick in onActivityResult, right before moveToGalleryView runs, so
	 * an override of that hook can read the chosen image's uri here.
	 */
	protected Uri lastPhotoUri;
	
	/** スキンクラス*/
	protected ActivitySkinUtil mSkin;
	/**
	 * The mode mSkin was last built or refreshed with; refreshSkin compares the current mode
	 * against it to decide whether a redraw is needed.
	 */
	protected String mSkinMode;
	
	/* 環境情報 */
	protected AbstractAppEnvironment mEnvironment = 
			AppFactory.getInstance().getEnvironment();
	
	/**
	 * APController取得
	 * @return APController
	 */
	public final APController getController() {
		// The cast succeeds only when the application object is an APController; otherwise it
		// throws ClassCastException.
		return (APController)this.getApplication();
	}
	
	/**
	 * アクティビティ機能名取得
	 * @return String アクティビティ機能名
	 */
	protected abstract String getActivityName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// log is null until this line runs, which is why other methods check it before logging.
		log = new ShowLog("AbstractBaseActivity");
		
		APExceptionHandler exceptionHandler = APExceptionHandler.getInstance();
		exceptionHandler.initHanlder(this);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// refreshSkin does nothing while mSkin is null, so a screen that never calls initSkin has
		// no skin work done here.
		refreshSkin();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		
		// Back finishes the screen itself and reports the key as handled, so the framework's own
		// back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	/**
	 * 当画面を閉じる
	 */
	protected final void closeActivity() {
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (log != null) {
			log.showLogDebug("MenuItem:" + item.getItemId());
		}
		
		// メニューが選択された場合の処理を選択
		switch (item.getItemId()) {
		case homeId:
			moveToHome();
			break;
		case cameraId:
			// カメラ呼び出し
			moveToTakePhoto();
			break;
		case shopId:
			// ショップ呼び出し
			openShop();
			break;
		case albumId:
			// ギャラリー呼び出し
			moveToGetPhoto();
			break;
		case settingId:
			// 設定
			moveToSetting();
			break;
		case infoId:
			// 情報一覧
			moveToInfo();
			break;
		default:
			break;
		}
		// The framework's result is returned even when one of the ids above was handled.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 初回呼び出し時に各メニューアイテムを設定
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean result = false;
		
		String name_ac = this.getActivityName();
		
		// A screen whose getActivityName returns null or empty adds no items and returns false,
		// which tells Android not to show an options menu.
		if (name_ac != null && name_ac.length() != 0) {
			
			if (this.log != null) {
				this.log.showLogDebug("name_ac="+name_ac);
			}
			
			// 初期化
			Resources resource = this.getResources();
			
			// 各メニューを設定
			// home設定
			menu.add(0, this.homeId, 1, resource.getString(R.string.menu_home))
			.setIcon(R.drawable.ic_menu_home);
			
			// カメラ設定
			menu.add(0, this.cameraId, 2,
					resource.getString(R.string.menu_camera))
					.setIcon(android.R.drawable.ic_menu_camera);
			
			// ショップ設定
			menu.add(0, this.shopId, 3, resource.getString(R.string.menu_shop))
					.setIcon(R.drawable.ic_menu_shop);
			
			// アルバム設定
			menu.add(0, this.albumId, 4, resource.getString(R.string.menu_album))
					.setIcon(android.R.drawable.ic_menu_gallery);
			
			// 設定
			menu.add(0, this.settingId, 5, resource.getString(R.string.menu_setting))
					.setIcon(android.R.drawable.ic_menu_preferences);
			
			// 情報設定
			menu.add(0, this.infoId, 6, resource.getString(R.string.menu_info))
					.setIcon(android.R.drawable.ic_menu_info_details);
			
			// 各画面による各サブクラスメニューの個別調整
			this.menuControl(menu, name_ac);
			
			// menuControl runs after the base items are added, so subclasses can adjust them.
			result = super.onCreateOptionsMenu(menu);
		}
		
		return result;
	}
	
	@Override
	public void startActivity(Intent intent){
		
		if(intent != null){
			// setFlags replaces any flags the caller set with CLEAR_TOP alone, so if the target is
			// already in the task, the activities above it are closed. A null intent is ignored
			// without error.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			super.startActivity(intent);
		}
	}
	
	/**
	 * HOME画面表示
	 */
	public void moveToHome(){
		
	}
	
	/**
	 * カメラ呼び出し処理
	 */
	protected void moveToTakePhoto() {

	}
	
	/**
	 * 設定画面表示
	 */
	protected void moveToSetting(){
		
	}
	
	/**
	 * 情報画面表示
	 */
	protected void moveToInfo(){
		
	}
	
	/**
	 * ギャラリー呼び出し処理
	 */
	protected void moveToGetPhoto() {
		
		// The picker shows external image storage, and its answer comes back to onActivityResult
		// under REQUEST_IMAGE_CODE.
		final Intent getImgIntent = new Intent(Intent.ACTION_PICK);
		getImgIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		startActivityForResult(getImgIntent, REQUEST_IMAGE_CODE);
	}
	
	/**
	 * ショップ呼び出し処理
	 */
	protected void openShop() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A pick returning RESULT_OK with a uri stores it and calls moveToGalleryView; a cancelled
		// pick only logs; any result for request 66, whatever its resultCode, opens the picker
		// again.
		if (requestCode == REQUEST_IMAGE_CODE) {
			if (resultCode != RESULT_OK){
				if (this.log != null) {
					this.log.showLogDebug("resultCode error");
				}
			} else {
				if(data != null && data.getData() != null){
					lastPhotoUri = data.getData();
					moveToGalleryView();
				}
			}
		} else if (requestCode == REQUEST_BACK_GALLERY_CODE) {
			//ギャラリを呼び出す処理
			moveToGetPhoto();
		}
	}
	
	/**
	 * 編集画面遷移
	 */
	protected void moveToGalleryView() {
		
	}
	
	/**
	 * 編集画面遷移
	 * @param data
	 */
	public void moveToEditor(Bundle data) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// findViewById returns null when the layout has no R.id.mainbg, and unbindDrawables then
		// does nothing.
		unbindDrawables(findViewById(R.id.mainbg));
		
		// ガーベジコレクション
		System.gc();
	}
	
	/**
	 * ImageViewより、背景データ解放
	 * @param view
	 */
	private void unbindDrawables(View view) {
		
		// Detaches each background's callback, recycles PicBaseImageView instances without
		// descending into them, and for other groups recurses into the children before detaching
		// them.
		if (view != null) {
			
			if(view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			
			if(view instanceof PicBaseImageView) {
				((PicBaseImageView)view).recycle();
			} else  if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				// AdapterView throws UnsupportedOperationException from removeAllViews, so its
				// children are left attached.
				if (! (view instanceof AdapterView)) {
					((ViewGroup)view).removeAllViews();
				}
			}
		}
	}
	
	/**
	 * The subclass's initImage runs after mSkin exists but before mSkin.show(), so images it
	 * prepares are in place when the skin is first shown.
	 */
	protected void initSkin(){

		BaseFacade baseFacade = new BaseFacade(this);
		mSkinMode = baseFacade.getSkinMode();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mSkin = new ActivitySkinUtil(this, mSkinMode, dm.widthPixels, dm.heightPixels);

		initImage();
		
		mSkin.show();

	}

	/**
	 * Redraws only when the mode has changed since initSkin or the last refresh, for example after
	 * the mode was changed while this screen was stopped.
	 */
	protected void refreshSkin(){

		if(mSkin != null){

			BaseFacade baseFacade = new BaseFacade(this);
			String newSkinMod = baseFacade.getSkinMode();

			// スキンモドうが変更の場合
			if(!newSkinMod.equals(mSkinMode)){
				mSkinMode = newSkinMod;
				mSkin.refreshSkin(mSkinMode);
			}
		}
	}

	/**
	 * Hook for subclasses, called from initSkin before the skin is shown.
	 */
	protected void initImage(){}

	/**
	 * Hook called with the screen's name after the six shared items are added, so a screen can
	 * hide or change them.
	 */
	protected void menuControl(Menu menu, String name_nc){}

	public ActivitySkinUtil getSkin(){return this.mSkin;}

	/**
	 * 編集系画面のview部品クリア
	 */
	public void clearFrame(){}
	
	/**
	 * Default no-op bodies and empty results for editor operations. History entries such as
	 * HistoryEffectDto reach them through this base type, and editor screens override the ones
	 * they need. Returned -1 counts, empty ids and null views stand for nothing available.
	 */
	public void resetFrameGallery(String frameSubType, String copyright){}
	public BitmapCacheUtil getBitmapCache(){return null;}
	public PicPhotoImageView getIvPhoto(){return null;}
	public void hideMenuGrid(boolean isAnimation){}
	public void drawFrame(ResourceDto resourceDto){}
	public int getMenuFrameStyleFitCount(){return -1;}
	public String getCurrentFrameStyleId(){return "";}
	public void refreshGridStatus(String typeId, String styleId, String copyright){}
	public ListView getMenubarFrameStyle(){return null;}
	public boolean canClearBitmapCache(){return false;}
	public String getCurrentStampTypeId(){return "";};
	public void drawStamp(ResourceDto resourceDto){}
	public int getMenuStampStyleFitCount(){return -1;}
	public String getCurrentStampStyleId(){return "";}
	public ListView getMenubarStampStyle(){return null;}
	public void clearHistoryFromNow(){}
	public void refreshHistoryButtonStatus(){}
	
    /*エフェクトを実行*/
	public void effectGalleryClick(List<ResourceDto> list,MenuEffectGridAdapter adapter){}

	/*エフェクトを表示更新*/
	public void refreshPhotoEffect() {}
}
