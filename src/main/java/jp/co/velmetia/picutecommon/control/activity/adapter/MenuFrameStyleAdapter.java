/*
 * Fills a menu bar with frame-style icons, padding the list with null entries up to
 * getMenuFrameStyleFitCount. Null slots show a plain background and an empty tag. Icons are cached
 * in the adapter's own BitmapCacheUtil, not in the activity's cache. The style matching
 * getCurrentFrameStyleId gets the pressed background. onItemClicked clears the frame for the
 * no-frame id. For any other new style, setImageById finds the old and new cells by tag in
 * getMenubarFrameStyle and swaps their backgrounds using mPositionMap, then refreshGridStatus is
 * called.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.app.Activity;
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
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.pixtylin.R;

public class MenuFrameStyleAdapter extends BaseAdapter {

	private AbstractBaseActivity mActivity;
	private List<IconDto> mResList;

	/**
	 * Style id to the first position it was rendered at, used to pick the per-position skin
	 * background in setImageById.
	 */
	private HashMap<String, Integer> mPositionMap;

	/**
	 * A private cache that lives as long as this adapter, separate from the activity's shared
	 * cache.
	 */
	private BitmapCacheUtil mBitmapCache;

	public MenuFrameStyleAdapter(AbstractBaseActivity pActivity,
			List<IconDto> pResList) {
		super();
		this.mActivity = pActivity;
		if (pResList != null) {
			mResList = pResList;
			int fitCount = mActivity.getMenuFrameStyleFitCount();
			// Pads the caller's own list in place. Example: 3 items and a fitCount of 5 append two
			// nulls, giving 5 cells; a list longer than fitCount is left as it is.
			for (int i = mResList.size(); i < fitCount; i++) {
				mResList.add(null);
			}
		} else {
			mResList = new ArrayList<IconDto>();
		}
		mBitmapCache = new BitmapCacheUtil();
		mPositionMap = new HashMap<String, Integer>();
	}

	public int getCount() {
		return mResList.size();
	}

	public Object getItem(int position) {
		return mResList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.stamp_style_items, null);
		}
		// Recycled views get their 80x70dp size set again too.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				CommonUtil.dip2px(mActivity, 80f),
				CommonUtil.dip2px(mActivity, 70f)));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		IconDto dto = mResList.get(position);
		IconDto bgDto = mActivity.getSkin().getRepeatButtonBg(position);
		if (dto != null) {
			image.setTag(dto.getId());
			if (mBitmapCache.containsKey(dto.getId())) {
				image.setImageBitmap(mBitmapCache.get(dto.getId()));
			} else {
				Bitmap bitmap = dto.getImageBmp();
				image.setImageBitmap(bitmap);
				mBitmapCache.put(dto.getId(), bitmap);
			}

			if (!mPositionMap.containsKey(dto.getId())) {
				mPositionMap.put(dto.getId(), position);
			}
			// Only the cell whose id equals the activity's current style id is drawn pressed.
			if (!dto.getId().equals(mActivity.getCurrentFrameStyleId())) {
				convertView.setBackgroundDrawable(new BitmapDrawable(bgDto
						.getImageBmp()));
			} else {
				convertView.setBackgroundDrawable(new BitmapDrawable(bgDto
						.getImageBmpD()));
			}

		} else {
			// An empty tag makes onItemClicked ignore filler cells.
			image.setTag("");
			convertView.setBackgroundDrawable(new BitmapDrawable(bgDto
					.getImageBmp()));
		}
		return convertView;
	}

	public void onItemClicked(AdapterView<?> l, View view, int position, long id) {
		ImageView image = (ImageView) view.findViewById(R.id.image);
		String curId = image.getTag().toString();
		// Null-slot cells have an empty tag, so clicking them does nothing.
		if (!StringUtil.isEmpty(curId)) {
			// 10のときは、枠消す
			if (curId.equals(Constants.CODEBOOK_STYLE_ID_NOFRAME)) {
				mActivity.hideMenuGrid(true);
				mActivity.clearFrame();
			} else {
				String lastId = mActivity.getCurrentFrameStyleId();
				// Clicking the style that is already current changes nothing.
				if (!curId.equals(lastId)) {
					IconDto curDto = mResList.get(position);
					// The previous cell is reset before the new one is highlighted; either call
					// does nothing if no view with that tag is currently in the bar.
					setImageById(lastId, false);
					setImageById(curId, true);
					mActivity
							.refreshGridStatus(Constants.CODEBOOK_TYPE_ID_FRAME, curId, curDto.getCopyright());
				}

			}
		}
	}

	/**
	 * The background is set on the image's parent, the same cell view that getView styles. The id
	 * needs an mPositionMap entry, which getView adds when it renders that id.
	 */
	private void setImageById(String id, boolean isCurrent) {
		ImageView preImage = (ImageView) mActivity.getMenubarFrameStyle()
				.findViewWithTag(id);
		if (preImage != null) {
			View parent = (View) preImage.getParent();
			if (parent != null) {
				IconDto bgDto = mActivity.getSkin().getRepeatButtonBg(
						mPositionMap.get(id));
				parent.setBackgroundDrawable(new BitmapDrawable(
						isCurrent ? bgDto.getImageBmpD() : bgDto.getImageBmp()));
			}
		}
	}
}
