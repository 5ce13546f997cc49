/*
 * Base class for this app's activities. It fills in the navigation, menu and skinning hooks of the
 * common base activity. Each moveTo or open method starts its target screen, and most set
 * FLAG_ACTIVITY_CLEAR_TOP so a running instance is brought forward and the activities above it are
 * closed. Picking a photo and opening the gallery use startActivityForResult with request codes
 * from the base class. menuControl trims menu items by the name it is given, and initImage
 * registers view ids against skin image names on mSkin by matching getActivityName against full
 * class names.
 */
package jp.co.velmetia.pixtylin.control.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;

import java.util.List;

import jp.co.velmetia.picutecommon.control.facade.CameraTopFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.CameraActivity;
import jp.co.velmetia.pixtylin.control.activity.CameraTopActivity;
import jp.co.velmetia.pixtylin.control.activity.GalleryViewActivity;
import jp.co.velmetia.pixtylin.control.activity.InfoActivity;
import jp.co.velmetia.pixtylin.control.activity.PictureEditorActivity;
import jp.co.velmetia.pixtylin.control.activity.PicturePreviewActivity;
import jp.co.velmetia.pixtylin.control.activity.ShopActivity;
import jp.co.velmetia.pixtylin.control.activity.SkinSwitchActivity;

public abstract class AbstractBaseActivity extends jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity {

	@Override
	protected void menuControl(Menu menu, String name_ac) {
		// Runs before the branches, so the shop entry is gone on every screen whatever name_ac is.
		menu.removeItem(shopId);
		if (CameraTopActivity.class.getName().equals(name_ac)) {
			// The camera top screen also loses the home, camera and album entries; other screens
			// lose at most their own entry.
			menu.removeItem(homeId);
			menu.removeItem(cameraId);
			menu.removeItem(shopId);
			menu.removeItem(albumId);
		} else if (CameraActivity.class.getName().equals(name_ac)) {
			menu.removeItem(cameraId);
		} else if (ShopActivity.class.getName().equals(name_ac)) {
			menu.removeItem(shopId);
		} else if(InfoActivity.class.getName().equals(name_ac)) {
			menu.removeItem(infoId);
		}
	}

	@Override
	protected void moveToTakePhoto() {
		Intent intent = new Intent(this, CameraActivity.class);
		// CLEAR_TOP keeps a single CameraActivity on the back stack when the user returns to the
		// camera from a deeper screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void moveToHome() {
		Intent intent = new Intent(this, CameraTopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	
	@Override
	protected void moveToSetting() {
		Intent intent = new Intent(this, SkinSwitchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	

	@Override
	protected void moveToInfo() {
		Intent intent = new Intent(this, InfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void moveToGetPhoto() {
		// ACTION_PICK on external images opens the system picker. The chosen image comes back to
		// onActivityResult under REQUEST_IMAGE_CODE.
		Intent getImgIntent = new Intent(Intent.ACTION_PICK);
		getImgIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(getImgIntent, REQUEST_IMAGE_CODE);
	}

	@Override
	protected void openShop() {
		Intent intent = new Intent(this, ShopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	
	@Override
	protected void moveToGalleryView() {
		Bundle bundle = new Bundle();
		// lastPhotoUri must already be set, or toString throws. The gallery receives it as a
		// string under the key "img".
		bundle.putString("img", lastPhotoUri.toString());
		
		Intent intent = new Intent(this, GalleryViewActivity.class);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_BACK_GALLERY_CODE);
		
	}
	
	@Override
	public void moveToEditor(Bundle bundle) {		
		// Unlike the other moves this sets no CLEAR_TOP flag, and the caller's bundle is passed
		// through unchanged.
		Intent intent = new Intent(this, PictureEditorActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void initImage() {
		String name_ac = getActivityName();

		// Names are compared with full class names. A name that matches no branch, such as the
		// short name SkinSwitchActivity returns, registers nothing.
		if (CameraTopActivity.class.getName().equals(name_ac)) {
			mSkin.registImage(R.id.mainbg, "bg_top");
			CameraTopFacade facade = new CameraTopFacade(this);
			// The list needs at least three entries of four floats each. Entries 0, 1 and 2 place
			// the take, pick and shop buttons, and the four floats go to registButton by position.
			List<float[]> buttonList = facade.getButtonPosition();
			mSkin.registButton(R.id.takePictureBtn, "camera_btn", "camera_btn_p", buttonList.get(0)[0], buttonList.get(0)[1], buttonList.get(0)[2], buttonList.get(0)[3]);
			mSkin.registButton(R.id.getPictureBtn, "gallery_btn", "gallery_btn_p", buttonList.get(1)[0], buttonList.get(1)[1], buttonList.get(1)[2], buttonList.get(1)[3]);
			mSkin.registButton(R.id.openShopBtn, "shop_btn", "shop_btn_p", buttonList.get(2)[0], buttonList.get(2)[1], buttonList.get(2)[2], buttonList.get(2)[3]);
		} else if (CameraActivity.class.getName().equals(name_ac)) {
			mSkin.registImage(R.id.mainControl, "bg_menu_foot");
			// These buttons use the four-string form of registButton, which takes no position
			// values.
			mSkin.registButton(R.id.imgViewCancel, "camera_cancel", "camera_cancel_p", "", "");
			mSkin.registButton(R.id.imgViewTrigger, "camera_shutter", "camera_shutter_p", "", "");
			mSkin.registButton(R.id.imgViewFrame, "camera_frame", "camera_frame_p", "", "");
			mSkin.registImage(R.id.frameShow, "bg_black_board");
			mSkin.registButton(R.id.frameHandleImg, "", "", "frame_bar_topbg", "frame_bar_topbg_d");
			// Repeat buttons are registered by index 0 to 3 rather than by view id. The camera and
			// editor screens use the same four frame bar image pairs.
			mSkin.registRepeatButton(0, "", "", "frame_bar_bg01", "frame_bar_bg01_d");
			mSkin.registRepeatButton(1, "", "", "frame_bar_bg02", "frame_bar_bg02_d");
			mSkin.registRepeatButton(2, "", "", "frame_bar_bg03", "frame_bar_bg03_d");
			mSkin.registRepeatButton(3, "", "", "frame_bar_bg04", "frame_bar_bg04_d");
		} else if (GalleryViewActivity.class.getName().equals(name_ac)) {
			mSkin.registImage(R.id.galleryViewFootControl, "bg_menu_foot");
			mSkin.registButton(R.id.toEditPicture, "edit", "edit_p", "", "");
			mSkin.registButton(R.id.galleryShare, "share", "share_p", "", "");
		} else if (PictureEditorActivity.class.getName().equals(name_ac)) {
			mSkin.registImage(R.id.mainbg, "bg_kakou");
			mSkin.registImage(R.id.menubar_stamp_choose, "bg_stamp_choose");
			mSkin.registImage(R.id.menubar_frame_choose, "bg_stamp_choose");
			mSkin.registImage(R.id.menubar_bottom, "bg_menu_foot");
			// The editor's controls go through registSwitchButton, while the camera and preview
			// screens use registButton.
			mSkin.registSwitchButton(R.id.btnCancelAll, "delete", "delete_p", "", "");
			mSkin.registSwitchButton(R.id.btnUndo, "history_back", "history_back_p", "", "");
			mSkin.registSwitchButton(R.id.btnRedo, "history_forward", "history_forward_p", "", "");
			mSkin.registSwitchButton(R.id.btnComplete, "complete", "complete_p", "", "");
			mSkin.registSwitchButton(R.id.btnStamp, "stamp_choose_btn", "stamp_choose_btn_p", "", "");
			mSkin.registSwitchButton(R.id.btnEffect, "effect_choose_btn", "effect_choose_btn_p", "", "");
			mSkin.registSwitchButton(R.id.btnFrame, "flame_choose_btn", "flame_choose_btn_p", "", "");
			mSkin.registSwitchButton(R.id.btnStampStamp, "stamp_menu_stamp", "stamp_menu_stamp_p", "", "");
			mSkin.registSwitchButton(R.id.btnStampKoro, "stamp_menu_korokoro", "stamp_menu_korokoro_p", "", "");
			mSkin.registSwitchButton(R.id.btnStampLabel, "stamp_menu_label", "stamp_menu_label_p", "", "");
			mSkin.registSwitchButton(R.id.btnStampChar, "stamp_menu_moji", "stamp_menu_moji_p", "", "");
			mSkin.registRepeatButton(0, "", "", "frame_bar_bg01", "frame_bar_bg01_d");
			mSkin.registRepeatButton(1, "", "", "frame_bar_bg02", "frame_bar_bg02_d");
			mSkin.registRepeatButton(2, "", "", "frame_bar_bg03", "frame_bar_bg03_d");
			mSkin.registRepeatButton(3, "", "", "frame_bar_bg04", "frame_bar_bg04_d");
			mSkin.registSwitchButton(R.id.btnOk, "ok_bt", "ok_bt_d", "", "");
			mSkin.registSwitchButton(R.id.btnDone, "done_bt", "done_bt_d", "", "");
			mSkin.registSwitchButton(R.id.btnReset, "reset_bt", "reset_bt_d", "", "");
			mSkin.registImage(R.id.effect_select, "gray_base");
			mSkin.registImage(R.id.ok_reset_relative, "gray_base");
			mSkin.registImage(R.id.bar_two, "slider_base");
			mSkin.registImage(R.id.imgBright_01, "brightness_01");
			mSkin.registImage(R.id.imgBright_02, "brightness_02");
			mSkin.registImage(R.id.imgCon_01, "contrast_01");
			mSkin.registImage(R.id.imgCon_02, "contrast_02");
			mSkin.registImage(R.id.resetLine, "reset_line");
		} else if (PicturePreviewActivity.class.getName().equals(name_ac)) {
			mSkin.registImage(R.id.mainbg, "bg_kakou");
			mSkin.registImage(R.id.previewFootControl, "bg_menu_foot");
			mSkin.registButton(R.id.previewBack, "back", "back_p", "", "");
			mSkin.registButton(R.id.previewSave, "save", "save_p", "", "");
			mSkin.registButton(R.id.previewShare, "share", "share_p", "", "");
		} else if (ShopActivity.class.getName().equals(name_ac)) {
			// The shop screen only gets its title background skinned.
			mSkin.registImage(R.id.shopTitle, "camera_shop_title_bg");
		}
	}
}
