/*
 * Backs the stamp style menu with a grid of icons. It pads the list with empty cells so the menu
 * is filled, caches each icon bitmap by id, and paints each cell's background from the skin's
 * repeat-button images according to the cell's position. The style the activity reports as current
 * gets the pressed variant. getView records the first position seen for each id, and onItemClicked
 * uses it through setImageById to repaint the old and new selected cells directly, found by their
 * id tags in the menu bar, before telling the activity about the new choice.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velmetia.picutecommon.common.BitmapCacheUtil;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.pixtylin.R;

/**
 * スタンプスタイル一覧のアダプタ。
 *
 */
public class MenuStampStyleAdapter extends BaseAdapter {

	// アクティビティ
    private AbstractBaseActivity mActivity;
    // リソース一覧
    private List<IconDto> mResList;
    /** ビットマップキャッシュ */
    private BitmapCacheUtil mBitmapCache;

    // スタンプスタイル画面のポジションのマップ
    private HashMap<String, Integer> mPositionMap;

    /**
     * コンストラクタ
     *
     * @param pActivity
     * @param pResList
     */
    public MenuStampStyleAdapter(AbstractBaseActivity pActivity, List<IconDto> pResList) {
        this.mActivity = pActivity;
        // A null list gives an empty adapter with no padding. Otherwise the given list itself
        // grows with null entries up to the activity's fit count: 3 icons with a fit count of 5
        // gain two nulls and getCount() returns 5, while 6 icons gain none.
        if (pResList != null) {
            this.mResList = pResList;                    // リソース一覧
            int fitCount = mActivity.getMenuStampStyleFitCount();
            for (int i = mResList.size(); i < fitCount; i++) {
                mResList.add(null);
            }
        } else {
            this.mResList = new ArrayList<IconDto>();
        }
        // The cache and the position map belong to this adapter and are keyed by icon id.
        mBitmapCache = new BitmapCacheUtil();
        mPositionMap = new HashMap<String, Integer>();
    }


    @Override
    public int getCount() {
        return mResList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.stamp_style_items, null);
        }

        // サイズ調整
        v.setLayoutParams(new AbsListView.LayoutParams(
                CommonUtil.dip2px(mActivity, 80),
                CommonUtil.dip2px(mActivity, 70)));

        ImageView imageView = (ImageView)v.findViewById(R.id.image);
        IconDto dto = mResList.get(position);
        // The background set depends on position, so setImageById later looks it up again through
        // the position stored in mPositionMap.
        IconDto bgDto = mActivity.getSkin().getRepeatButtonBg(position);
        if (dto != null) {
            // The id tag lets setImageById find this ImageView in the menu bar with
            // findViewWithTag. The bitmap is fetched from the dto only the first time an id is
            // shown; later calls reuse the cached one.
            imageView.setTag(dto.getId());
            if (mBitmapCache.containsKey(dto.getId())) {
                imageView.setImageBitmap(mBitmapCache.get(dto.getId()));
            }else{
                Bitmap bitmap = dto.getImageBmp();
                imageView.setImageBitmap(bitmap);
                mBitmapCache.put(dto.getId(), bitmap);
            }

            // Only the first position for an id is kept, so a duplicate id in the list maps to its
            // earliest cell.
            if (!mPositionMap.containsKey(dto.getId())) {
                mPositionMap.put(dto.getId(), position);
            }

            // The pressed background (getImageBmpD) marks the cell whose id matches the activity's
            // current style id; every other cell gets the normal one.
            if (!dto.getId().equals(mActivity.getCurrentStampStyleId())) {
                v.setBackgroundDrawable(new BitmapDrawable(bgDto.getImageBmp()));
            } else {
                v.setBackgroundDrawable(new BitmapDrawable(bgDto.getImageBmpD()));
            }
        } else {
            // Padding cells get an empty tag so onItemClicked ignores clicks on them.
            imageView.setTag("");
            v.setBackgroundDrawable(new BitmapDrawable(bgDto.getImageBmp()));
        }

        return v;
    }

    /**
     * Itemを選択時の処理。
     * 印章選択時、画像表示。
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        ImageView imageView = (ImageView)view.findViewById(R.id.image);
        // The tag holds the id set by getView, or an empty string for padding cells.
        String curId = imageView.getTag().toString();

        if (!StringUtil.isEmpty(curId)) {
            String lastId = mActivity.getCurrentStampStyleId();
            // lastId is read before refreshGridStatus, so the previous cell is cleared using the
            // id the activity reported before this click. Clicking the current style does nothing.
            if (!curId.equals(lastId)) {
                // 選択変更時、キャンバスへ反映
                IconDto curDto = mResList.get(position);
                // 前回選択をクリア
                setImageById(lastId, false);
                // 現在選択
                setImageById(curId, true);
                mActivity.refreshGridStatus(mActivity.getCurrentStampTypeId(), curId, curDto.getCopyright());
            }
        }
    }

    /**
     * idでImageViewを選択されたか未選択処理
     *
     * @param id
     * @param showSelected
     */
    private void setImageById(String id, boolean showSelected) {
        // Cells that are off screen or not yet created are not found, so nothing is repainted for
        // them; getView paints them from the current id when they are shown.
        ImageView imageView = (ImageView)mActivity.getMenubarStampStyle().findViewWithTag(id);
        if (imageView != null) {
            View parent = (View)imageView.getParent();
            if (parent != null) {
                // Uses the position getView stored for this id to pick the same skin background
                // the cell was first drawn with.
                IconDto bgDto = mActivity.getSkin().getRepeatButtonBg(mPositionMap.get(id));
                parent.setBackgroundDrawable(new BitmapDrawable(
                		showSelected ? bgDto.getImageBmpD() : bgDto.getImageBmp()));
            }
        }
    }
}
