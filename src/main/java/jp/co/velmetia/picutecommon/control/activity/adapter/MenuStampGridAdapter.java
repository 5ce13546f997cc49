/*
 * Shows a grid of stamp thumbnails and hands the clicked stamp to drawStamp after hiding the menu
 * grid. The layout and scale type depend on whether the current stamp type is
 * CODEBOOK_TYPE_ID_KORO. The activity's shared bitmap cache is cleared only when
 * canClearBitmapCache allows it; otherwise getView reuses entries that are already cached.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.pixtylin.R;

/**
 * <p>ClassName: MenuStampGridAdapter </p>
 * <p>Description  : メニュアリソースAdapter。 </p>
 */

public class MenuStampGridAdapter extends BaseAdapter {

	/** アクティビティ */
	protected AbstractBaseActivity mActivity;
	/**
	 * Never null: a null argument is replaced by an empty list.
	 */
	protected List<ResourceDto> mResList;
	
	public MenuStampGridAdapter(AbstractBaseActivity pActivity, List<ResourceDto> pResList) {
		super();
		this.mActivity = pActivity;
		if ( pResList != null) {
			mResList = pResList;
		}else {
			mResList = new ArrayList<>();
		}
		if (mActivity.canClearBitmapCache()) {
			mActivity.getBitmapCache().clear();

		}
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
			// The stamp type is checked only when inflating, so a recycled view keeps the layout
			// it was inflated with.
			if (mActivity.getCurrentStampTypeId().equals(Constants.CODEBOOK_TYPE_ID_KORO)) {
				LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.stamp_grids_koro_items, null);
			}else {
				LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.stamp_grid_items, null);
			}
		}
		ResourceDto dto = mResList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// Low-resolution bitmaps are loaded once per id and then reused from the shared cache.
		if (mActivity.getBitmapCache().containsKey(dto.getId())) {
			image.setImageBitmap(mActivity.getBitmapCache().get(dto.getId()));
		}else {
			Bitmap bitmap = dto.getLowImageBmp();
			image.setImageBitmap(bitmap);
			mActivity.getBitmapCache().put(dto.getId(), bitmap);
		}
		// 03 uses CENTER_INSIDE
		if (mActivity.getCurrentStampTypeId().equals(Constants.CODEBOOK_TYPE_ID_KORO)) {
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		// The tag holds the resource id, which the click handler maps back to its dto.
		image.setTag(dto.getId());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String resId = view.getTag().toString();
				mActivity.hideMenuGrid(true);
				// Linear search for the first resource with this id; if none matches, the grid is
				// still hidden and no stamp is drawn.
				for(ResourceDto dto : mResList){
					if(resId.equals(dto.getId())){
						mActivity.drawStamp(dto);
						break;
					}
				}
			}
		});
		return convertView;
	}
}
