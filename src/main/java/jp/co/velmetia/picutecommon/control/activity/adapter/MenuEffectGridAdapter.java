/*
 * Shows a grid of effect previews, each made by applying the effect's ResourceEffectDto to the
 * photo's icon bitmap through PicEffectUtil.convert. Results go into the activity's bitmap cache,
 * keyed by effect id. Each label comes from a fixed map of effect id to string resource. Selection
 * is driven from outside: the caller sets oldPosition, and that cell gets the select_point
 * background. The touch listener records the last touched position for the caller to read.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velmetia.picutecommon.common.PicEffectUtil;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceEffectDto;
import jp.co.velmetia.pixtylin.R;

public class MenuEffectGridAdapter extends BaseAdapter {

	private AbstractBaseActivity mActivity;
	private List<ResourceDto> mResList;
	
	/**
	 * Effect id to string resource for the label; only these twelve ids have names.
	 */
	private HashMap<String, Integer> mEffectName;
	/**
	 * -1 means no cell is highlighted, since positions start at 0.
	 */
	private int oldPosition = -1;
	/**
	 * Position of the last touched cell, or -1 before any touch or after the caller resets it.
	 */
	private int touchPositon = -1;
	
	public MenuEffectGridAdapter(AbstractBaseActivity pActivity, List<ResourceDto> pResList) {
		super();
		this.mActivity = pActivity;
		if ( pResList != null) {
			mResList = pResList;
		}else {
			mResList = new ArrayList<>();
		}
		mEffectName = new HashMap<String, Integer>();
		mEffectName.put("ect0000008", R.string.effect_name_01);
		mEffectName.put("ect0000014", R.string.effect_name_02);
		mEffectName.put("ect0000012", R.string.effect_name_03);
		mEffectName.put("ect0000009", R.string.effect_name_04);
		mEffectName.put("ect0000011", R.string.effect_name_05);
		mEffectName.put("ect0000013", R.string.effect_name_06);
		mEffectName.put("ect0000010", R.string.effect_name_07);
		mEffectName.put("ect0000007", R.string.effect_name_08);
		mEffectName.put("ect0000005", R.string.effect_name_09);
		mEffectName.put("ect0000006", R.string.effect_name_10);
		mEffectName.put("ect0000004", R.string.effect_name_11);
		mEffectName.put("ect0000003", R.string.effect_name_12);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every list item must be a ResourceEffectDto, or this cast throws ClassCastException.
		final ResourceEffectDto dto = (ResourceEffectDto) mResList.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.effect_grid_items, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView textView = (TextView) convertView.findViewById(R.id.effect_name);
		
		// A preview is computed once per effect id and reused until the cache is cleared; this
		// constructor does not clear it.
		if (mActivity.getBitmapCache().containsKey(dto.getId())) {
			image.setImageBitmap(mActivity.getBitmapCache().get(dto.getId()));
		}else {
			Bitmap bitmap = PicEffectUtil.convert(mActivity.getIvPhoto().getIconBitmap(),dto);
			mActivity.getBitmapCache().put(dto.getId(), bitmap);
			image.setImageBitmap(mActivity.getBitmapCache().get(dto.getId()));
		}

		textView.setText(mEffectName.get(dto.getId()));
		textView.setTextColor(Color.WHITE);
		image.setTag(dto);
		
		// The background is set in both branches because a recycled view could otherwise keep the
		// highlight of another position.
		if(oldPosition != position){
			convertView.setBackgroundDrawable(null);
		}else {
			convertView.setBackgroundResource(R.drawable.select_point);
		}
		
		// Records the position on touch and returns false so the event is not consumed and the
		// grid's own click handling still runs.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchPositon = position;
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Takes effect when getView next runs for the affected cells.
	 */
	public void setOldPosition(int oldPosition) {
		this.oldPosition = oldPosition;
	}
	
	public int getOldPosition(){
		return oldPosition;
	}

    public int getTouchPositon(){
        return touchPositon;
    }
    
    public void setTouchPostion(int position){
    	touchPositon = position;
    }
}
