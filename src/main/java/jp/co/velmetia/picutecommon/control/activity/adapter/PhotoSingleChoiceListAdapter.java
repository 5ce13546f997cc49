/*
 * Lists label resources, each row showing a sample of its font and a radio button, with one row
 * selected by position. getView also classifies each label: it stores on its dto a size index,
 * found by matching the image's aspect ratio against the label size tables, and a balloon flag. A
 * row click unchecks the visible radios tagged as checked through setRadioDisChecked, checks the
 * clicked row, and updates selectedRadio and selectDto, which getSelectedPostion and
 * getSelectedDto return.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceLabelDto;
import jp.co.velmetia.picutecommon.view.ColorTextView;
import jp.co.velmetia.pixtylin.R;

public class PhotoSingleChoiceListAdapter extends BaseAdapter {

    /** ログ */
    private ShowLog log = null;

    /** アクティビティ */
    private AbstractBaseActivity mActivity = null;

    /** リソースリスト */
    private List<ResourceDto> mItemList = null;

    /** 選択したラベルアイテム */
    private ResourceLabelDto selectDto;
    /** 選択されたアイテムのポジション */
    private int selectedRadio = -1;

    public PhotoSingleChoiceListAdapter(AbstractBaseActivity activity,
            List<ResourceDto> resList, int selectedPostion) {
        log = new ShowLog("PhotoSingleChoiceListAdapter");
        mActivity = activity;
        mItemList = resList;
        selectedRadio = selectedPostion;
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public ResourceDto getItem(int position) {
        return mItemList == null ? null : mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // An empty or missing list returns no view.
        if (mItemList == null || getCount() == 0) {
            return null;
        }
        if (log != null) {
            log.showLogDebug("getView:" + position);
        }
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.label_list_item, null);
        }

        final ResourceLabelDto labelDto = (ResourceLabelDto)getItem(position);

        // ラベル枠のサイズタイプ取得
        float bgHeight = labelDto.getLabelHighImageBmp().getHeight();
        float bgWidth = labelDto.getLabelHighImageBmp().getWidth();
        int sizeIndex = 0;
        // The first table entry whose height/width ratio exactly equals the image's is used. For
        // example, an image 200 wide and 100 high (ratio 0.5) matches an entry 100 wide and 50
        // high. With no match the index stays 0.
        for (int i = 0; i < Constants.LABEL_BG_HEIGHT.length; i++) {
            if (bgHeight / bgWidth == Constants.LABEL_BG_HEIGHT[i] * 1.0f / Constants.LABEL_BG_WIDTH[i]) {
                sizeIndex = i;
                break;
            }
        }

        // 吹き出しかどうかの判定 画像の高さが(吹き出しの高さ+ラベル枠の高さ)の1/4を超えた場合、吹き出しだと判断する
        boolean isBalloon = false;
        // Uses the label height at sizeIndex. If BALLOON_BG_HEIGHT plus that height were 400, an
        // image more than 100 high would count as a balloon.
        if (bgHeight > (Constants.BALLOON_BG_HEIGHT + Constants.LABEL_BG_HEIGHT[sizeIndex]) * 0.25) {
            isBalloon = true;
        }
        labelDto.setIsBalloon(isBalloon);
        labelDto.setLabelSizeIndex(sizeIndex);

        final ColorTextView textView = (ColorTextView)v.findViewById(R.id.label_list_text);
        textView.initialize(textView);
        // The no-label entry shows a fixed string at 22 sp instead of a font sample.
        if (Constants.LABEL_WORD_NONE.equals(labelDto.getId())) {
            // 文字なしの項目
            textView.setText(R.string.font_none);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
            textView.setText(Constants.LABEL_SAMPLE);
            textView.setFont(((ResourceLabelDto)getItem(position)).getFont());
        }
        textView.getTextView();

        // 各パラメータの格納
        v.setTag(labelDto);

        RadioButton radioBtn = (RadioButton)v.findViewById(R.id.label_list_sel_btn);
        // Binding always sets the radio from selectedRadio, so a recycled view does not keep
        // another row's check.
        if (position != selectedRadio) {
            radioBtn.setChecked(false);
        } else {
            radioBtn.setChecked(true);
            ((RadioButton)((ViewGroup)v).getChildAt(1)).setTag(true);
            selectDto = labelDto;
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible checked radios are cleared first so only the clicked row stays checked;
                // rows off screen pick up their state from selectedRadio when rebound.
                setRadioDisChecked(parent);
                ((RadioButton)((ViewGroup)v).getChildAt(1)).setChecked(true);
                ((RadioButton)((ViewGroup)v).getChildAt(1)).setTag(true);
                selectedRadio = position;
                // The row's tag holds its dto, set during binding.
                selectDto = (ResourceLabelDto)v.getTag();
            }
        });

        return v;
    }

    /**
     * @return the selectDto
     */
    public ResourceLabelDto getSelectedDto() {
        // A preselected row not drawn yet is bound here, which sets its dto as drawing would.
        if (selectDto == null && selectedRadio >= 0 && selectedRadio < getCount()) {
            getView(selectedRadio, null, null);
        }
        return selectDto;
    }

    /**
     * @return the selectedRadio
     */
    public int getSelectedPostion() {
        return selectedRadio;
    }

    private void setRadioDisChecked(ViewGroup showViews) {
        // Does nothing before any selection or without a parent. Only the parent's current child
        // views are visited, and each is expected to hold its radio at child 1.
        if (selectedRadio >= 0 && showViews != null && showViews.getChildCount() >= 1) {
            for (int i = 0; i < showViews.getChildCount(); i++) {
                RadioButton checedBtn = (RadioButton)(((ViewGroup)showViews.getChildAt(i)).getChildAt(1));
                if (checedBtn.getTag() != null && (Boolean)checedBtn.getTag()) {
                    checedBtn.setChecked(false);
                }
            }
        }
    }
}
