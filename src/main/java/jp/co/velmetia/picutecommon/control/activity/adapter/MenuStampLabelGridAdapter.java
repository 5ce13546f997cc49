/*
 * Shows label stamps as a grid and runs the two dialogs that turn a chosen label into a stamp with
 * text. The constructor splits the incoming resources into groups of four and keeps the first
 * resource of each group as the grid cell, so grid position and group index are the same number.
 * Tapping a cell opens a list dialog with a generated "none" entry followed by that group's
 * variants. Picking a variant opens a text dialog with a color slider, and its OK button draws the
 * text onto the scaled background and passes the result to the activity's drawStamp.
 * initTextViewProperties must run before getBitmap because it sets the size and margin fields that
 * getBitmap reads. labelText links the open text dialog to the drawing step and is set to null
 * when that dialog closes.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.camera.CameraConst;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelFileDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelRDto;
import jp.co.velmetia.pixtylin.R;

/**
 *コラージュのスタンプを表示するAdapter
 * 
 */
public class MenuStampLabelGridAdapter extends
		MenuStampGridAdapter {

	/**
	 * ラベルプレビュー表示用
	 */
	private Dialog alertDialog;

	/**
	 * ラベル表示用Adapter
	 */
	private PhotoSingleChoiceListAdapter labelListAdapter;

	/**
	 * The group list dialog built by showItemsLabelDialog; the text dialog's OK button also
	 * dismisses it if it is still showing.
	 */
	private Dialog labelFontDialog;

	/**
	 * Slider pointer image, decoded on the first showAlertDialog call and reused by every later
	 * dialog.
	 */
	private Bitmap mBarBmp;

	/**
	 * Current text color. It starts at the center color of the color bar and changes on each touch
	 * that lands on a non-transparent pixel.
	 */
	private int mTouchColor;

	/**
	 * True until the input field first gains focus after a dialog is shown, so the slider's start
	 * position is placed once per dialog.
	 */
	private boolean mInitFlg = true;

	/**
	 * This and the next three sizes are set by initTextViewProperties as 0.6 times the background
	 * and text-area constants for the chosen label.
	 */
	private int bgBmpWidth = 0;

	private int bgBmpHeight = 0;

	private int textBmpWidth = 0;

	private int textBmpHeight = 0;

	private int textShowWidth;// ワード入力の時の文字表示の横幅

	/**
	 * TextView inside the open text dialog. getBitmap draws the text layer from it, and the OK,
	 * cancel and back paths set it to null.
	 */
	private TextView labelText;

	private int textLeftMargin = 0;// 文字表示の左マージン

	private int textTopMargin = 0;// 文字表示の上マージン

	/**
	 * Last size returned by refitText, fed back to it as the starting point. It is reset to 0 when
	 * a dialog opens and when text gets shorter.
	 */
	private int fontSize = 0;

	/**
	 * Text from the previous change event, compared with the new text to detect deletions.
	 */
	private String beforeString = "";

	/**
	 * 選択されているグループの位置
	 */
	private int selectedIndex = -1;

	/**
	 * 選択されているofindexResDtoMapの位置
	 */
	private int selectedFontIndex = -1;

	/**
	 * ラベル画像をグループごとに分類
	 * <1,[画像1、画像2、画像3、画像4]>
	 */
	private Map<Integer, List<ResourceDto>> indexResDtoMap;

	/**
	 * コンストラクタ
	 * 
	 * @param pActivity
	 *            関連Activity
	 * @param pResList
	 *            ラベル画像データリスト
	 */
	public MenuStampLabelGridAdapter(AbstractBaseActivity pActivity,
			List<ResourceDto> pResList) {
		// If the list is null or empty the constructor returns after this call, so indexResDtoMap
		// stays null and mResList keeps whatever the superclass gave it.
		super(pActivity, pResList);

		if (pResList == null || pResList.size() < 1) {
			return;
		}
		mResList = new ArrayList<ResourceDto>();
		// Group count is size / 4 + 1. With 8 items that gives 3 groups, and the last one stays
		// empty. With 9 items it also gives 3 groups, and the third holds one item.
		indexResDtoMap = new HashMap<Integer, List<ResourceDto>>(pResList
				.size()
				/ 4 + 1);
		List<ResourceDto> list = null;

		// Each group gets an empty list ahead of time so the fill loop below can add to it without
		// checking for null.
		for (int i = 0; i < pResList.size() / 4 + 1; i++) {
			list = new ArrayList<ResourceDto>();
			indexResDtoMap.put(i, list);
		}
		int size = pResList.size();
		// Item i goes to group i / 4, and only items 0, 4, 8, ... become grid cells. For example,
		// items 4 to 7 form group 1, shown by grid position 1.
		for (int i = 0; i < size; i++) {
			if (i % 4 == 0) {
				mResList.add(pResList.get(i));
			}
			indexResDtoMap.get(i / 4).add(pResList.get(i));
		}

	}

	/**
	 * ラベルメニュー の表示
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.stamp_grid_items, null);
		}
		// Every resource in the list is expected to be a ResourceLabelDto, otherwise this cast
		// throws.
		ResourceLabelDto resDto = (ResourceLabelDto) mResList.get(position);
		ImageView imgView = (ImageView) convertView.findViewById(R.id.image);
		// 画像を表示する
		if (mActivity.getBitmapCache().containsKey(resDto.getId())) {
			// Thumbnails are cached by resource id, so the low-resolution bitmap is only fetched
			// the first time an id is shown.
			imgView.setImageBitmap(mActivity.getBitmapCache()
					.get(resDto.getId()));
		} else {
			Bitmap bitmap = resDto.getLabelLowImageBmp();
			imgView.setImageBitmap(bitmap);
			mActivity.getBitmapCache().put(resDto.getId(), bitmap);
		}
		// 画像のリスナ－を処理する
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position is also the group index because mResList holds one item per group.
				showItemsLabelDialog(position);
			}
		});

		return convertView;
	}

	/**
	 * ラベルの文字入力処理
	 * 
	 * @param resDto
	 *            選択画像情報
	 */
	public void showAlertDialog(final ResourceLabelDto resDto) {
		// Starts each dialog with fontSize 0 so refitText does not carry over the size from an
		// earlier label.
		fontSize = 0;

		alertDialog = new Dialog(mActivity);
		// タイトルバーを非表示にする
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 表示画面規定
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View lableTextView = factory.inflate(R.layout.label_dialog_text,
				null);
		final EditText inputLabel = (EditText) lableTextView
				.findViewById(R.id.inputlabeltext);
		ImageView labelImage = (ImageView) lableTextView
				.findViewById(R.id.labelImage);
		final TextView textcolor = (TextView) lableTextView
				.findViewById(R.id.textcolor);
		final ImageView wordsimageview = (ImageView) lableTextView
				.findViewById(R.id.wordsimageview);
		final ImageView sildeImgWord = (ImageView) lableTextView
				.findViewById(R.id.sildeImgWord);
		Button okBtn = (Button) lableTextView.findViewById(R.id.label_ok_btn);
		Button cancelBtn = (Button) lableTextView
				.findViewById(R.id.label_cancel_btn);

		if (mBarBmp == null) {
			mBarBmp = BitmapFactory.decodeResource(mActivity.getResources(),
					R.drawable.pointer_color);
		}
		// テキスト表示の調整
		labelText = (TextView) lableTextView.findViewById(R.id.labelText);
		// Must run before the background is scaled below, because it sets bgBmpWidth and
		// bgBmpHeight. labelText is assigned just before it so the new TextView gets resized.
		initTextViewProperties(resDto.getIsBalloon(), resDto.getLabelSizeIndex(), labelText,
				resDto.getFont());

		// テキストを初期化する
		resDto.setText("");
		// 表示用画像の取込
		labelImage.setImageBitmap(Bitmap.createScaledBitmap(resDto.getLabelHighImageBmp(), bgBmpWidth,
				bgBmpHeight, true));

		// ラベルクラスの参照をテキスト入力エリアに保持
		inputLabel.setTag(resDto);

		// 色選択用の画像の表示
		final Bitmap colorBitmap = CommonUtil.getColorBitmap(mActivity);

		wordsimageview.setImageBitmap(colorBitmap);
		// The starting color is the center of the color bar, and it is shown on both the color
		// sample and, later, the label text.
		mTouchColor = CommonUtil.getCenterColor(colorBitmap);
		textcolor.setTextColor(mTouchColor);

		new AlertDialog.Builder(mActivity).setView(lableTextView);

		// ワードのフォーカスによってスライドバーの位置を調整
		inputLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Places the slider only on the first focus after show, because show resets
				// mInitFlg to true. A negative xPos means the color was not found and the slider
				// stays where it is.
				if (hasFocus && mInitFlg) {
					mInitFlg = false;
					// ワードのイニシャル位置取込
					float xPos = CommonUtil.getSlideBlockInitX(
							wordsimageview, colorBitmap, mTouchColor);
					// スライドの調整
					if (xPos >= 0) {
						CommonUtil.refishSlideBlock(mActivity,
								sildeImgWord, xPos, mTouchColor,
								mBarBmp);
					}
				}
			}
		});

		// ワードが変化した時にテキスト表示を調整
		inputLabel.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The resource comes from the field's tag, set above, rather than from the
				// enclosing parameter.
				ResourceLabelDto curStamp = (ResourceLabelDto) inputLabel
						.getTag();
				String curStr = s.toString();
				// When text gets shorter, fontSize is reset so refitText can grow the text again
				// instead of starting from the smaller size.
				if (beforeString.length() > curStr.length()
						|| curStr == null) {// 删除字符时
					fontSize = 0;
				}
				curStamp.setText(curStr);
				refreshTextState(curStamp.getText(), curStamp
						.getIsBalloon());
				beforeString = curStr;
			}

		});

		// Enterキーでソフトキーボードを閉じる
		inputLabel.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retFlg = false;
				// Only the key-down of Enter is consumed by returning true, and it hides the
				// keyboard. Every other key returns false and is handled normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager inputManager = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// ソフトキーボードを隠す
						if (inputManager.isActive()) {
							inputManager
									.hideSoftInputFromWindow(v
											.getApplicationWindowToken(),
											0);
						}
						retFlg = true;
						break;
					default:
						break;
					}
				}
				return retFlg;
			}
		});

		// テキストの色選択
		wordsimageview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Converts view x to bitmap x. For example, a 300 px wide bar shown in a 600 px
				// view gives ratio 0.5, so a touch at x 200 reads pixel 100.
				float XRatio = 1.0f;
				if (colorBitmap != null) {
					XRatio = (float) colorBitmap.getWidth() / v.getWidth();
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (colorBitmap == null) {
						break;
					}
					int x = (int) (event.getX() * XRatio);
					if (x < 0 || x >= colorBitmap.getWidth()) {
						break;
					}
					// The color is read from row 1 of the bar bitmap.
					int touchColor = colorBitmap.getPixel(x, 1);
					// 透明は選択不可
					if (touchColor != 0) {
						mTouchColor = touchColor;
						textcolor.setTextColor(touchColor);
						labelText.setTextColor(mTouchColor);
					}

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					int leftMargin = 0;
					if (params != null) {
						leftMargin = params.leftMargin;
					}
					// Adds the view's left margin so the slider is placed in the parent's
					// coordinates, not the touched view's.
					float xPos = event.getX() + leftMargin;
					CommonUtil.refishSlideBlock(mActivity,
							sildeImgWord, xPos, touchColor, mBarBmp);
				default:
					break;
				}
				return true;
			}
		});

		// OKボタンの処理
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK does nothing while the field is empty.
				if (inputLabel.getText().length() > 0 && null != labelText) {

					ResourceLabelDto curStamp = (ResourceLabelDto) inputLabel
							.getTag();
					// getBitmap runs before labelText is set to null because it draws the text
					// layer from that view.
					curStamp.setPreview(getBitmap(curStamp
							.getLabelHighImageBmp()));
					mActivity.hideMenuGrid(true);
					mActivity.drawStamp(curStamp);
					labelText = null;
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					if (labelFontDialog != null && labelFontDialog.isShowing()) {
						labelFontDialog.dismiss();
					}
				}

			}
		});

		// キャンセルボタンの処理
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				labelText = null;
				// Returns to the list dialog of the same group, which selectedIndex still holds.
				showItemsLabelDialog(selectedIndex);
			}
		});

		// 表示
		alertDialog.setContentView(lableTextView);
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				labelText = null;
				// ラベルフォント選択ダイアログを再表示する
				showItemsLabelDialog(selectedIndex);
			}
		});
		if (null != alertDialog && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog.show();
		// Reset after show so the first focus in this dialog positions the slider.
		mInitFlg = true;
	}

	/**
	 * 背景画像に入力文字を合成したビットマップデータを生成する
	 * 
	 * @param bmp
	 *            背景画像
	 * @return 合成したビットマップ
	 */
	private Bitmap getBitmap(Bitmap bmp) {

		Bitmap textBitmap = null;
		// The text layer is added only when labelText is set and both text sizes are positive;
		// otherwise only the scaled background is returned.
		if (labelText != null && textBmpWidth > 0 && textBmpHeight > 0) {
			// Draws the TextView at its measured size, then scales that image to the text-area
			// size so it matches the area on the scaled background.
			Bitmap textShowBmp = Bitmap.createBitmap(
					labelText.getMeasuredWidth(), labelText.getMeasuredHeight(),
					CameraConst.IMAGE_FORMAT);
			Canvas textCanvas = new Canvas(textShowBmp);
			labelText.draw(textCanvas);
			textBitmap = Bitmap.createScaledBitmap(textShowBmp, textBmpWidth,
					textBmpHeight, true);
			textShowBmp.recycle();
			System.gc();
		}

		// 背景を拡大する
		Bitmap retBmp = Bitmap.createScaledBitmap(bmp, bgBmpWidth,
				bgBmpHeight, true);

		// テキスト画像を背景に合わせる
		if (textBitmap != null) {
			Canvas c = new Canvas(retBmp);
			Rect src = new Rect(0, 0, textBmpWidth, textBmpHeight);
			// The text goes at the margins computed in initTextViewProperties. For example, a
			// 300x180 background with a 240x120 text area gives margins of 30 and 30, so dst is
			// (30,30,270,150).
			Rect dst = new Rect(textLeftMargin, textTopMargin, textLeftMargin
					+ textBmpWidth, textTopMargin + textBmpHeight);
			c.drawBitmap(textBitmap, src, dst, new Paint());
			textBitmap.recycle();
			System.gc();
		}

		return retBmp;
	}

	/**
	 * 文字のフォントメトリックを調整する
	 * 
	 * @param text
	 *            文字列
	 */
	private void refreshTextState(String text, boolean balloonFlg) {

		if (labelText != null) {
			// Fitting only happens when there is text and a positive display width; otherwise the
			// text is set as it is, without changing the size.
			if (text.length() > 0 && textShowWidth > 0) {
				// 幅を調整する
				labelText.setLineSpacing(1.0f, 0.8f);
				labelText.setText(text);
				labelText.setTextColor(mTouchColor);
				labelText.setLineSpacing(3.4f, 1.0f);
				// refitText gets the previous fontSize as its starting point, and the returned
				// size is stored for the next change event.
				float size = CommonUtil.refitText(labelText, text,
						textShowWidth, fontSize, balloonFlg);
				fontSize = (int) size;
				labelText.setTextSize(size);
			} else {
				labelText.setText(text);
			}

		}
	}

	/**
	 * textviewのプロパティを調整して、キャンバス上のテキスト倍率と一致する
	 * 
	 * @param BalloonFlg
	 *            バルロンフラグ
	 * @param labelSizeIndex
	 *            ラベルサイズIndex
	 * @param textview
	 *            TextView
	 * @param font
	 *            フォント
	 */
	private void initTextViewProperties(boolean BalloonFlg,
			int labelSizeIndex, TextView textview, String font) {

		// Balloons use fixed balloon constants, while other labels look up their sizes by
		// labelSizeIndex, which must be a valid index into the LABEL arrays.
		if (BalloonFlg) {
			// 0.6倍のバルロン背景を編集する
			bgBmpWidth = (int) (Constants.BALLOON_BG_WIDTH * 0.6f);
			bgBmpHeight = (int) (Constants.BALLOON_BG_HEIGHT * 0.6f);
			// テキスト部分の横幅に従って画像を編集する。
			textBmpWidth = (int) (Constants.BALLOON_WIDTH * 0.6f);
			textBmpHeight = (int) (Constants.BALLOON_HEIGHT * 0.6f);
			// テキストを表示する可能な幅
			textShowWidth = (int) (textBmpWidth * (CommonUtil.dip2px(
					mActivity, 100.0f) * 1.0f / bgBmpHeight));
			// テキスト部分の左マージンと上マージンの設定
			textLeftMargin = (bgBmpWidth - textBmpWidth) / 2;
			textTopMargin = (bgBmpHeight - textBmpHeight) / 2;

		} else {

			// 0.6倍のラベル背景を編集する
			bgBmpWidth = (int) (Constants.LABEL_BG_WIDTH[labelSizeIndex] * 0.6f);
			bgBmpHeight = (int) (Constants.LABEL_BG_HEIGHT[labelSizeIndex] * 0.6f);
			// テキスト部分の横幅に従って画像を編集する。
			textBmpWidth = (int) (Constants.LABEL_WIDTH[labelSizeIndex] * 0.6f);
			textBmpHeight = (int) (Constants.LABEL_HEIGHT[labelSizeIndex] * 0.6f);
			// テキストを表示する可能な幅
			textShowWidth = (int) (textBmpWidth * (CommonUtil.dip2px(
					mActivity, 100.0f) * 1.0f / bgBmpHeight));
			// テキスト部分の左マージンと上マージンの設定
			textLeftMargin = (bgBmpWidth - textBmpWidth) / 2;
			// The text area is centered, so each margin is half the difference between background
			// size and text-area size.
			textTopMargin = (bgBmpHeight - textBmpHeight) / 2;
		}

		// This sizes the labelText field, not the textview argument; when labelText is null only the
		// size fields change.
		if (labelText != null) {
			labelText.setWidth(textShowWidth);
			labelText.setHeight(textBmpHeight);
			// フォントサイズを仮設定する
			labelText.setTextSize(50);
			// フォントを設定する
			labelText.setTypeface(CommonUtil.getTypefaceByFileName(mActivity, font));
			labelText.refreshDrawableState();
		}
	}

	/**
	 * 絵文字をクリックするとフォントを選べるように
	 * 
	 * @param index
	 *            選択グループの位置
	 */
	private void showItemsLabelDialog(int index) {
		// Does nothing for a negative index or for a missing or empty group, including the empty
		// last group the constructor can create.
		if (index < 0 || indexResDtoMap.get(index) == null
				|| indexResDtoMap.get(index).size() == 0) {
			return;
		}
		selectedIndex = index;
		List<ResourceDto> listDtoList = new ArrayList<ResourceDto>();

		ResourceLabelDto noneLabelDto = null;
		ResourceLabelDto firstResDto = (ResourceLabelDto) indexResDtoMap.get(
				index).get(0);
		// The "none" entry is built as the same class as the group's first item and reuses its low
		// and high images, so it shows the bare background.
		if (firstResDto instanceof ResourceLabelRDto) {
			noneLabelDto = new ResourceLabelRDto(mActivity, Constants.LABEL_WORD_NONE,
					Constants.LABEL_WORD_NONE, ((ResourceLabelRDto) firstResDto)
							.getImageLowID(),
					((ResourceLabelRDto) firstResDto).getImageHighID());

		} else {
			noneLabelDto = new ResourceLabelFileDto(mActivity, Constants.LABEL_WORD_NONE,
					Constants.LABEL_WORD_NONE,
					((ResourceLabelFileDto) firstResDto).getImageLowPath(),
					((ResourceLabelFileDto) firstResDto).getImageHighPath(),
					((ResourceLabelFileDto) firstResDto).getType(),
					((ResourceLabelFileDto) firstResDto).getHighImageFileName());

		}
		// The "none" entry is always first, so selectedFontIndex counts positions in this list,
		// not in the group.
		listDtoList.add(noneLabelDto);
		listDtoList.addAll(indexResDtoMap.get(index));
		// selectedFontIndex marks the earlier choice in the list, or none when it is -1.
		labelListAdapter = new PhotoSingleChoiceListAdapter(mActivity,
				listDtoList, selectedFontIndex);

		labelFontDialog = new Dialog(mActivity);
		// タイトルバーを非表示にする
		labelFontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View fontSelectView = factory.inflate(
				R.layout.label_font_select, null);

		ImageView iv = (ImageView) fontSelectView.findViewById(R.id.imgIcon);

		// アイコンの設置
		iv.setImageResource(R.drawable.ic_dialog_menu_generic);

		final ListView labellist = (ListView) fontSelectView
				.findViewById(R.id.label_font_list);
		labellist.setAdapter(labelListAdapter);

		Button okBtn = (Button) fontSelectView.findViewById(R.id.label_ok_btn);
		Button cancelBtn = (Button) fontSelectView
				.findViewById(R.id.label_cancel_btn);

		// OKボタンの処理
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 被選択Adapter
				ResourceLabelDto dto = labelListAdapter.getSelectedDto();
				if (dto != null) {
					selectedFontIndex = labelListAdapter
							.getSelectedPostion();
					// For "none", initTextViewProperties only sets the size fields. getBitmap then
					// returns just the scaled background when labelText is null.
					if (Constants.LABEL_WORD_NONE.equals(dto.getId())) {
						initTextViewProperties(dto.getIsBalloon(),
								dto.getLabelSizeIndex(), null,
								dto.getFont());
						dto.setPreview(getBitmap(dto
								.getLabelHighImageBmp()));
						mActivity.hideMenuGrid(true);
						mActivity.drawStamp(dto);
						if (labelFontDialog != null
								&& labelFontDialog.isShowing()) {
							labelFontDialog.dismiss();
						}
					} else {
						// プレビューの表示
						showAlertDialog(dto);
						if (labelFontDialog != null
								&& labelFontDialog.isShowing()) {
							labelFontDialog.dismiss();
						}
					}
				}
			}
		});

		// キャンセルボタンの処理
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = -1;
				selectedFontIndex = -1;
				// cancel also runs the onCancel listener below, which clears selectedFontIndex
				// again.
				labelFontDialog.cancel();
			}
		});

		labelFontDialog.setContentView(fontSelectView);
		labelFontDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The back key clears only the chosen variant. selectedIndex keeps the group.
				selectedFontIndex = -1;
			}
		});
		labelFontDialog.show();
	}
}
