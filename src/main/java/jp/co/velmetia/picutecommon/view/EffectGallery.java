/*
 * Gallery that reports each single tap to its hosting activity, passing the list set through
 * setEffectDtoList and its adapter to effectGalleryClick.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

import jp.co.velmetia.picutecommon.control.activity.adapter.MenuEffectGridAdapter;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;

public class EffectGallery extends Gallery{
	private List<ResourceDto> mEffectDtoList = null;
    public EffectGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * The context must be an AbstractBaseActivity and the adapter a MenuEffectGridAdapter, or the
	 * casts fail; the list is null if never set. Returning false reports the tap as not handled.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		((AbstractBaseActivity)this.getContext()).effectGalleryClick(mEffectDtoList, (MenuEffectGridAdapter)this.getAdapter());
		return false;
	}
	
	public void setEffectDtoList(List<ResourceDto> effectDtoList) {
		this.mEffectDtoList = effectDtoList;
	}
}
