package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.facade.CameraFacade;

/**
 * <p>ClassName: FrameSubTypeAdapter </p>
 * <p>Description  : フレームタイプGrallery用Adapter。 </p>
 */

public class FrameSubTypeAdapter extends BaseAdapter {

    /** Log */
    private ShowLog log = null;

    /** アクティビティ */
    private AbstractBaseActivity mActivity = null;

    /** DB */
    private List<IconDto> mItemList = null;

    /**
     * Icon id to the first position getView rendered it at; the click handler passes this position
     * to getRepeatButtonBg. It is filled lazily, so it holds only ids whose views have already
     * been built.
     */
    private HashMap<String, Integer> mPositionMap;

    /**
     * The view currently drawn with the pressed background; getView sets it for the view at
     * selectedPosition, and each click on a normal item replaces it.
     */
    private ImageView oldView;

    /** The position of the selected item, which starts out as 1. */
    private int selectedPosition = 1;
    /**
     * <p>
     * Description: <br>
     * 構造関数。
     * </p>
     */
    public FrameSubTypeAdapter(AbstractBaseActivity pActivity) {
        // The item list is read once here; getCount, getItem and getView all work on this same
        // list.
        log = new ShowLog("FrameSubTypeAdapter");
        this.mActivity = pActivity;
        CameraFacade facade = new CameraFacade(pActivity);
        mItemList = facade.getFrameMenu();
        this.mPositionMap = new HashMap<String, Integer>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getView then returns null.
        return (mItemList == null) ? 0 : mItemList.size();
    }

    @Override
    public IconDto getItem(int position) {
        return (mItemList == null) ? null : mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imgView = null;
        if (mItemList == null || getCount() == 0) {
            return null;
        }

        if (log != null) {
            log.showLogDebug("getView:" + position);
        }
        final IconDto itemDto = getItem(position);
        String productId = itemDto.getId();

        // Only the first position is kept, so a duplicate id later in the list maps back to the
        // earlier position's background.
        if (!mPositionMap.containsKey(itemDto.getId())) {
            mPositionMap.put(itemDto.getId(),position);
        }
        // Backgrounds are chosen per position, so each slot can have its own normal and pressed
        // bitmaps.
        IconDto bgDto =mActivity.getSkin().getRepeatButtonBg(position);


        imgView = new ImageView(mActivity);
        // The height is 78dp converted to pixels by dip2px; the width fills the parent.
        imgView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CommonUtil.dip2px(mActivity, 78f)));

        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The tag carries the icon id; the click listener uses it for the mPositionMap lookup and
        // for getDtoById.
        imgView.setTag(itemDto.getId());
        imgView.setImageBitmap(itemDto.getImageBmp());
        // The selected item (position 1 at first) gets the getImageBmpD background and becomes
        // oldView, also when its view is built again.
        if (position == selectedPosition) {
            oldView = imgView;
            imgView.setBackgroundDrawable(new BitmapDrawable(bgDto.getImageBmpD()));
        } else {
            imgView.setBackgroundDrawable(new BitmapDrawable(bgDto.getImageBmp()));
        }
        imgView.setClickable(true);
        // 11dp of top and bottom padding, converted to pixels.
        int padding = CommonUtil.dip2px(mActivity, 11f);
        imgView.setPadding(0,padding, 0, padding);

        // The no-frame item gets a touch listener instead of a click listener, so touching it
        // never changes selectedPosition or oldView.
        if (Constants.CODEBOOK_STYLE_ID_NOFRAME.equals(productId)) {
            imgView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ((ImageView) v).setBackgroundDrawable(new BitmapDrawable(mActivity.getSkin().getRepeatButtonBg(0).getImageBmpD()));
                            break;
                        case MotionEvent.ACTION_UP:
                            ((ImageView) v).setBackgroundDrawable(new BitmapDrawable(mActivity.getSkin().getRepeatButtonBg(0).getImageBmp()));
                            mActivity.clearFrame();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            });
        } else {
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // First the previous view goes back to its normal background, looked up by its
                    // own recorded position; then the clicked view gets the pressed one.
                    IconDto oldBgDto =mActivity.getSkin().getRepeatButtonBg(mPositionMap.get(oldView.getTag()));
                    oldView.setBackgroundDrawable(new BitmapDrawable(oldBgDto.getImageBmp()));

                    IconDto bgDto =mActivity.getSkin().getRepeatButtonBg(mPositionMap.get(view.getTag()));
                    view.setBackgroundDrawable(new BitmapDrawable(bgDto.getImageBmpD()));

                    oldView =(ImageView) view;
                    // Stored so that a view rebuilt later at this position comes back highlighted
                    // and becomes oldView again.
                    selectedPosition = position;
                    mActivity.resetFrameGallery(view.getTag().toString(), getDtoById(view.getTag().toString()).getCopyright());

                }
            });
        }


        if (log != null) {
            log.showLogDebug("imgView　end!");
        }
        return imgView;
    }

    /**
     * Linear scan for the first item whose id matches; returns null for an empty id or when
     * nothing matches.
     */
    private IconDto getDtoById(String id) {
        if(StringUtil.isNotEmpty(id)){
            for(IconDto dto: mItemList){
                if(id.equals(dto.getId())){
                    return dto;
                }
            }
        }
        return null;
    }
}
