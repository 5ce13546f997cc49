/*
 * Shows the stored agreement state as a yes/no radio pair and asks for confirmation before storing
 * a change. onCreate creates the facade, then initPanel reads the state to pre-check a button,
 * then setClickControll attaches listeners. Because the initial setChecked runs before any
 * listener exists, it opens no dialog. Picking the other button opens a dialog whose OK writes "1"
 * or "0" through the facade and whose cancel flips the radios back under changeFlg. Tapping the
 * underlined detail text opens InfoCautionActivity.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.velmetia.picutecommon.control.facade.CautionSettingFacade;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

/**
 * 詳細設定表示Activity。<br>
 */
public class CautionSettingActivity extends AbstractBaseActivity {

	// 詳細設定同意Facadeクラス。
	private CautionSettingFacade mFacade;

	// 同意いただけますかラジオグループ。
	private RadioGroup settingGroup;

	// はいラジオボタン。
	private RadioButton yesRadioBtn;

	// いいえラジオボタン。
	private RadioButton noRadioBtn;

	// 詳細欄。
	private TextView infoText;

	// 画面タイトル。
	private TextView settingTitle;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; they only need to differ
	 * from each other.
	 */
	private static final int DIALOG_AGREE_YES = 1;

	private static final int DIALOG_AGREE_NO = 2;

	// ダイアログのキャンセルでラジオボタンを戻している間はtrue。
	private boolean changeFlg;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cautionsetting);

		// 詳細設定同意Facade生成
		mFacade = new CautionSettingFacade(this);

		// initPanel must run after the facade is created, because it reads the agreement state
		// from it.
		initPanel();
		//Button Layout Event Set
		setClickControll();
	}

	// 画面部品初期化。
	private void initPanel() {
		// ラジオグループ。
		settingGroup = (RadioGroup) findViewById(R.id.caution_setting_radio);

		// ラジオボタン。
		yesRadioBtn = (RadioButton) findViewById(R.id.agreement_radio_yes);
		noRadioBtn = (RadioButton) findViewById(R.id.agreement_radio_no);

		// 詳細表示。
		infoText = (TextView) findViewById(R.id.caution_text_info);

		// 画面タイトル。
		settingTitle = (TextView) findViewById(R.id.caution_setting_title);

		// 下線
		infoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		settingTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 同意状態取得。
		final String agreementState = mFacade.getAgreementState();

		// Only the exact string "1" counts as agreed; "0", null or any other value checks the no
		// button.
		if ("1".equals(agreementState)) {
			yesRadioBtn.setChecked(true);
		} else {
			noRadioBtn.setChecked(true);
		}
	}

	// 画面部品クリック処理イベント。
	private void setClickControll() {
		// ラジオグループイベント。
		settingGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(final RadioGroup group,
							final int checkedId) {
						// Ignores the programmatic re-checks made by the cancel handlers, which
						// would otherwise open the opposite dialog right after a cancel.
						if (!changeFlg) {
							if (checkedId == R.id.agreement_radio_yes) {
								// Managed dialogs are cached per id, so onCreateDialog builds each
								// dialog once and later showDialog calls reuse it; the listeners
								// keep working because they act on the same fields and views.
								showDialog(DIALOG_AGREE_YES);
							} else if (checkedId == R.id.agreement_radio_no) {
								showDialog(DIALOG_AGREE_NO);
							}
						}
					}
				});

		// 詳細テキストイベント。
		infoText.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				openCautionWebView();
			}
		});
	}

	@Override
	protected String getActivityName() {
		return getClass().getName();
	}


	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Stays null for an unknown id, which tells the framework there is no dialog for it.
		Dialog dialog = null;
		switch (id) {
			case DIALOG_AGREE_YES :
				final Dialog setDialog = new Dialog(this);
				setDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater factoriesYes = LayoutInflater.from(this);
				// 設定変更ダイアログのレイアウトを生成
				final View setChange = factoriesYes.inflate(
						R.layout.change_set, null);

				// The buttons live in the inflated change_set view, not in the activity layout, so
				// they are looked up on setChange.
				Button okBtn = (Button) setChange
						.findViewById(R.id.change_set_ok);
				Button cancelBtn = (Button) setChange
						.findViewById(R.id.change_set_cancel);

				// okボタン押下イベント。
				okBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						// The setting is persisted only here; the radio already shows yes, so the
						// screen needs no update.
						mFacade.setAgreementState("1");
						setDialog.dismiss();
					}
				});
				// キャンセルボタン押下イベント。
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						// changeFlg wraps both setChecked calls so the group listener skips them,
						// and it is reset before dismiss so later taps open dialogs again. For
						// example, the user taps yes and then cancels: no is re-checked and
						// DIALOG_AGREE_NO is not shown.
						changeFlg = true;
						yesRadioBtn.setChecked(false);
						noRadioBtn.setChecked(true);
						changeFlg = false;
						setDialog.dismiss();
					}
				});

				// 戻るキー・外側タップでの取消もキャンセルボタンと同じくラジオを戻す。
				setDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface d) {
						cancelBtn.performClick();
					}
				});
				setDialog.setContentView(setChange);
				setDialog.show();
				dialog = setDialog;
				break;
			// Mirrors the yes case, except that it stores "0" and its cancel re-checks yes.
			case DIALOG_AGREE_NO :
				final Dialog setDialogNo = new Dialog(this);
				setDialogNo.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater factoriesNo = LayoutInflater.from(this);
				// 設定変更ダイアログのレイアウトを生成
				final View setChangeNo = factoriesNo.inflate(
						R.layout.change_set, null);

				Button okBtnNo = (Button) setChangeNo
						.findViewById(R.id.change_set_ok);
				Button cancelBtnNo = (Button) setChangeNo
						.findViewById(R.id.change_set_cancel);

				// okボタン押下イベント。
				okBtnNo.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						mFacade.setAgreementState("0");
						setDialogNo.dismiss();
					}
				});
				// キャンセルボタン押下イベント。
				cancelBtnNo.setOnClickListener(new View.OnClickListener() {
					public void onClick(final View v) {
						changeFlg = true;
						yesRadioBtn.setChecked(true);
						noRadioBtn.setChecked(false);
						changeFlg = false;
						setDialogNo.dismiss();
					}
				});

				setDialogNo.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface d) {
						cancelBtnNo.performClick();
					}
				});
				setDialogNo.setContentView(setChangeNo);
				setDialogNo.show();
				dialog = setDialogNo;
				break;
			default :
				break;
		}
		return dialog;
	}

	private void openCautionWebView(){
		Intent intent = new Intent(CautionSettingActivity.this,
				InfoCautionActivity.class);
		// If InfoCautionActivity is already in the task, CLEAR_TOP finishes the activities above
		// it instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
