/*
 * Extends the stamp grid adapter so each word stamp opens a dialog where the user types text,
 * picks text and frame colors from a color bar, and sees a live preview. getView shows each
 * stamp's low-resolution image from the activity-wide cache and binds a click that calls
 * showAlertDialog with that stamp's dto. The dialog's listeners share the preview view and the
 * fields mBarBmp, mInitFlg and mAvailableWidth. The first focus on the input measures the preview
 * and places the slider pointers, typing shrinks the text to that width, and OK renders the
 * preview through getBitmap into the dto and asks the activity to draw it.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.camera.CameraConst;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceWordsDto;
import jp.co.velmetia.picutecommon.view.ColorTextView;
import jp.co.velmetia.pixtylin.R;

/**
 *  スタンプの文字のグリッドのアダプタ
 *
 */
public class MenuStampWordsGridAdapter extends MenuStampGridAdapter {

    /** ダイアログ */
    private Dialog mAlertDialog;
    /** ビットマップ */
    private Bitmap mBarBmp;
    /** 初期表示するかフラグ */
    private boolean mInitFlg = true;
    /** 幅 */
    private int mAvailableWidth = 0;

    /**
     * コンストラクタ
     *
     * @param pActivity
     * @param pResList
     */
    public MenuStampWordsGridAdapter(AbstractBaseActivity pActivity, List<ResourceDto> pResList) {
        super(pActivity, pResList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.stamp_grid_items, null);
        }
        // Each item in this adapter's list is cast to ResourceWordsDto, so the list must hold only
        // that type.
        ResourceWordsDto dto = (ResourceWordsDto)mResList.get(position);

        ImageView imageView = (ImageView)v.findViewById(R.id.image);

        // 画像のキャッシュ処理
        if (mActivity.getBitmapCache().containsKey(dto.getId())) {
            imageView.setImageBitmap(mActivity.getBitmapCache().get(dto.getId()));
        }else{
            // On a cache miss the dto's low-resolution bitmap is shown and stored under its id, so
            // later rows and recycled views reuse it.
            Bitmap bitmap = dto.getLowImageBmp();
            imageView.setImageBitmap(bitmap);
            mActivity.getBitmapCache().put(dto.getId(), bitmap);
        }

        // The dto rides on the view tag, so the click listener reads back the item the view shows
        // now, even after the view is recycled for another position.
        imageView.setTag(dto);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResourceWordsDto dto = (ResourceWordsDto)v.getTag();
                showAlertDialog(dto);
            }
        });

        return v;
    }

    /**
     * ダイアログ表示。スタンプの文字を入力・選択する。
     *
     * @param dto
     */
    protected void showAlertDialog(ResourceWordsDto dto) {
        // A null dto opens nothing.
        if (dto == null) {
            return;
        }
        // Each call builds a new dialog and stores it in mAlertDialog, where the OK and cancel
        // handlers find it to dismiss it.
        mAlertDialog = new Dialog(mActivity);
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        final View fontTextView = layoutInflater.inflate(R.layout.stamp_words_items, null);

        final ColorTextView tView = (ColorTextView)fontTextView.findViewById(R.id.textPreview);
        final EditText inputFontText = (EditText)fontTextView.findViewById(R.id.inputFontText);
        final TextView textcolor = (TextView)fontTextView.findViewById(R.id.textcolor);
        final TextView framecolor = (TextView)fontTextView.findViewById(R.id.fontcolor);
        final ImageView wordsimageview = (ImageView)fontTextView.findViewById(R.id.wordsimageview);
        final ImageView sildeImgWord = (ImageView)fontTextView.findViewById(R.id.sildeImgWord);
        final ImageView frameimageview = (ImageView)fontTextView.findViewById(R.id.frameimageview);
        final ImageView sildeImgFrame  = (ImageView)fontTextView.findViewById(R.id.sildeImgFrame);
        final Bitmap colorBitmap = CommonUtil.getColorBitmap(mActivity);
        // The pointer bitmap is decoded only when absent. OK and cancel recycle it and null the
        // field, so the next dialog decodes it again.
        if (mBarBmp == null) {
            mBarBmp = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pointer_color);
        }
        // 色選択バー
        int centerColor = CommonUtil.getCenterColor(colorBitmap);
        // Both colors start at the color bar's center color, replacing whatever the dto held.
        // These starting values are kept to place the slider pointers on first focus.
        dto.setTextColor(centerColor);
        dto.setFrameColor(centerColor);
        final int initWordColor = dto.getTextColor();
        final int initFrameColor = dto.getFrameColor();
        final Button okBtn = (Button) fontTextView.findViewById(R.id.word_ok_btn);
        final Button cancelBtn = (Button) fontTextView.findViewById(R.id.word_cancel_btn);
        tView.initialize(tView);
        tView.setText(Constants.WORD_PREVIEW_TEXT);
        tView.setFont(dto.getFont());
        tView.setFakeBoldText(dto.getIsBold());
        tView.setTextColor(dto.getTextColor());
        tView.setHaveFrame(dto.getHavaFrame());
        tView.setFrameColor(dto.getFrameColor());
        tView.getTextView();
        textcolor.setTextColor(dto.getTextColor());

        // Stamps without a frame hide the frame color bar, so only the text color can be chosen.
        if (!dto.getHavaFrame()) {
            fontTextView.findViewById(R.id.frameImgViewLayout).setVisibility(View.GONE);
        } else {
            framecolor.setTextColor(dto.getFrameColor());
        }

        wordsimageview.setImageBitmap(colorBitmap);
        frameimageview.setImageBitmap(colorBitmap);

        // 各パラメータの格納
        okBtn.setTag(dto);
        tView.setTag(dto);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(fontTextView);

        inputFontText.setOnFocusChangeListener (new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs once per dialog, because the preview has a width only after layout.
                // mInitFlg is set back to true at the end of showAlertDialog and cleared here.
                if (hasFocus && mInitFlg) {
                    mInitFlg = false;
                    // The available width is the preview's inner width with padding removed,
                    // converted to dip; the text watcher compares the measured text against it.
                    mAvailableWidth = CommonUtil.px2dip(mActivity, tView.getWidth()
                            - tView.getPaddingLeft() - tView.getPaddingRight());
                    float initX = CommonUtil.getSlideBlockInitX(
                            wordsimageview, colorBitmap, initWordColor);
                    // A negative x means the initial color was not located on the bar, and that
                    // pointer is left as laid out.
                    if (initX>= 0) {
                        CommonUtil.refishSlideBlock(mActivity, sildeImgWord, initX, initWordColor, mBarBmp);
                    }
                    initX = CommonUtil.getSlideBlockInitX(
                            frameimageview, colorBitmap, initFrameColor);
                    if (initX >= 0) {
                        CommonUtil.refishSlideBlock(mActivity, sildeImgFrame, initX, initFrameColor, mBarBmp);
                    }
                }
            }
        });

        final Paint testPaint = new Paint();
        testPaint.set(tView.getPaint());
        testPaint.setStyle(Paint.Style.FILL);
        inputFontText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Until a first focus has measured the preview, mAvailableWidth is 0 and only the
                // text is updated, with no resizing.
                if (mAvailableWidth > 0) {
                    // Starts at size 30 and steps down by 1 until the text fits or FONT_SIZE_MIN
                    // is reached. For example, text wider than mAvailableWidth at 30 and 29 but
                    // fitting at 28 gets size 28. A step that would reach FONT_SIZE_MIN stops at
                    // that floor without measuring again.
                    float trySize = 30;
                    testPaint.setTextSize(trySize);
                    while (trySize > Constants.FONT_SIZE_MIN
                            && testPaint.measureText(s.toString()) > mAvailableWidth) {
                        trySize = trySize - 1;
                        if (trySize <= Constants.FONT_SIZE_MIN) {
                            trySize = Constants.FONT_SIZE_MIN;
                            break;
                        } else {
                            testPaint.setTextSize(trySize);
                        }
                    }

                    tView.setTextSize(trySize);
                }
                // The text is set after the size, so the preview shows the new text at the new
                // size.
                tView.setText(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputFontText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bRet = false ;

                // On key down, Enter hides the soft keyboard and returning true consumes it; other
                // keys and actions pass through to the EditText.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        //Enterキーの処理を実行する。
                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm.isActive()){
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        bRet = true;
                    }
                }

                return bRet;
            }

        });
        wordsimageview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // zoomX maps touch x in view pixels to bitmap pixels. For example, a 360 px wide
                // bitmap in a 720 px wide view gives 0.5, so a touch at 200 reads bitmap column
                // 100.
                float zoomX = 1;
                if (colorBitmap != null) {
                    zoomX = ((float)colorBitmap.getWidth() / v.getWidth());
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (colorBitmap != null) {
                        // タッチ位置の色を取得
                        int x = (int)(event.getX() * zoomX);
                        if (x >= 0 && x < colorBitmap.getWidth()) {
                            // The color is sampled from row 1 of the bar. A result of 0 leaves the
                            // text color unchanged, but the pointer still moves.
                            int color = colorBitmap.getPixel(x, 1);
                            if (color != 0) {
                                tView.setTextColor(color);
                                textcolor.setTextColor(color);

                            }
                            // slide
                            FrameLayout.LayoutParams viewParam = (FrameLayout.LayoutParams)v.getLayoutParams();
                            int leftMargin = 0;
                            if (viewParam != null) {
                                leftMargin = viewParam.leftMargin;
                            }
                            // The pointer is placed in the parent's coordinates, so the bar's left
                            // margin is added to the touch x.
                            float slideX = event.getX() + leftMargin;
                            CommonUtil.refishSlideBlock(mActivity,
                                    sildeImgWord, slideX, color, mBarBmp);
                        }
                    }
                    break;
                }
                // Returning true keeps this view receiving the MOVE events of the drag.
                return true;
            }
        });

        // Uses the same sampling and pointer logic as the text color bar, but sets the preview's
        // frame color and the frame color label.
        frameimageview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float zoomX = 1;
                if (colorBitmap != null) {
                    zoomX = ((float)colorBitmap.getWidth() / v.getWidth());
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (colorBitmap != null) {
                        // タッチ位置の色を取得
                        int x = (int)(event.getX() * zoomX);
                        if (x >= 0 && x < colorBitmap.getWidth()) {
                            int color = colorBitmap.getPixel(x,1);
                            if (color != 0) {
                                tView.setFrameColor(color);
                                tView.getTextView();
                                framecolor.setTextColor(color);
                            }
                            // slide
                            FrameLayout.LayoutParams viewParam = (FrameLayout.LayoutParams)v.getLayoutParams();
                            int leftMargin = 0;
                            if (viewParam != null) {
                                leftMargin = viewParam.leftMargin;
                            }
                            float slideX = event.getX() + leftMargin;
                            CommonUtil.refishSlideBlock(mActivity,
                                    sildeImgFrame, slideX, color, mBarBmp);
                        }
                    }
                    break;
                }
                return true;
            }
        });

        // ok処理

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty input, OK does nothing and the dialog stays open.
                if (inputFontText.getText().length() > 0) {
                    ResourceWordsDto dto = (ResourceWordsDto)v.getTag();
                    // getBitmap returns null when the preview has no text or no measured size.
                    // That case shows the unsupported-font message and hides the grid without
                    // drawing a stamp.
                    Bitmap bit = getBitmap(tView);
                    // 文字を設定する
                    if (bit == null) {
                        Toast.makeText(mActivity,mActivity.getResources()
                                .getString(R.string.msg_not_supported_font),
                                Toast.LENGTH_SHORT).show();
                        mActivity.hideMenuGrid(true);
                    } else {
                        // The dto from the button tag is the one passed to showAlertDialog, so
                        // drawStamp receives it with this preview bitmap.
                        dto.setPreview(bit);
                        mActivity.hideMenuGrid(true);
                        // キャンパスに描画する
                        mActivity.drawStamp(dto);
                    }

                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }

                    if (mBarBmp != null && !mBarBmp.isRecycled()) {
                        mBarBmp.recycle();
                        mBarBmp = null;
                        System.gc();
                    }
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses and frees the pointer bitmap; the dto keeps the center
                // colors set when the dialog opened.
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }

                if (mBarBmp != null && !mBarBmp.isRecycled()) {
                    mBarBmp.recycle();
                    mBarBmp = null;
                    System.gc();
                }
            }
        });

        mAlertDialog.setContentView(fontTextView);
        mAlertDialog.show();

        mInitFlg = true;
    }

    /**
     * TextViewをBitmapへ変換
     *
     * @param mView
     * @return
     */
    private Bitmap getBitmap(TextView mView) {
        Bitmap btp;

        // A bitmap is made only when the view has text and a measured size; otherwise null tells
        // the OK handler to report the font as unsupported.
        if (mView != null
                        && mView.getText().length() > 0
                        && mView.getMeasuredWidth() > 0
                        && mView.getMeasuredHeight() > 0) {
            int width = mView.getMeasuredWidth();
            int height = mView.getMeasuredHeight();
            // The bitmap has the view's measured size in CameraConst.IMAGE_FORMAT. Laying the view
            // out at the origin with that size makes draw paint it over the whole canvas.
            btp =  Bitmap.createBitmap(width, height, CameraConst.IMAGE_FORMAT);
            Canvas c  = new Canvas(btp);

            mView.layout(0, 0, width, height);
            mView.draw(c);
        } else {
            btp = null;
        }
        return btp;
    }
}
