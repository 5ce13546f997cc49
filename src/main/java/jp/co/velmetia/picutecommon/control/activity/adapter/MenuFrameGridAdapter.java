/*
 * Shows a grid of frame-resource thumbnails. The constructor clears the activity's shared bitmap
 * cache, and getView lazily caches low-resolution bitmaps by resource id. Clicking a thumbnail
 * hides the menu grid and passes the matching resource to drawFrame.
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

import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.pixtylin.R;

/**
 * <p>ClassName: MenuFrameGridAdapter </p>
 * <p>Description  : メニュアリソースAdapter。 </p>
 */

public class MenuFrameGridAdapter extends BaseAdapter {

	/** アクティビティ */
	private AbstractBaseActivity mActivity;
	/**
	 * Never null: a null argument is replaced by an empty list, so getCount returns 0.
	 */
	private List<ResourceDto> mResList;
	
	public MenuFrameGridAdapter(AbstractBaseActivity pActivity, List<ResourceDto> pResList) {
		super();
		this.mActivity = pActivity;
		if ( pResList != null) {
			mResList = pResList;
		}else {
			mResList = new ArrayList<>();
		}
		mActivity.getBitmapCache().clear();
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
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.frame_grid_items, null);
		}
		ResourceDto dto = mResList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (mActivity.getBitmapCache().containsKey(dto.getId())) {
			image.setImageBitmap(mActivity.getBitmapCache().get(dto.getId()));
		}else {
			Bitmap bitmap = dto.getLowImageBmp();
			image.setImageBitmap(bitmap);
			mActivity.getBitmapCache().put(dto.getId(), bitmap);
		}
		// The tag holds the resource id, which the click handler maps back to its dto.
		image.setTag(dto.getId());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String resId = view.getTag().toString();
				mActivity.hideMenuGrid(true);
				// Linear search for the first resource with this id; if none matches, the grid is
				// still hidden and no frame is drawn.
				for(ResourceDto dto : mResList){
					if(resId.equals(dto.getId())){
						mActivity.drawFrame(dto);
						break;
					}
				}
			}
		});
		return convertView;
	}
}
