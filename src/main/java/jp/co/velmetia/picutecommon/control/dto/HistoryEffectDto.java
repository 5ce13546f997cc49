/*
 * History entry for an applied effect that keeps the effect's settings. Both undo and redo only
 * ask the activity to redraw through refreshPhotoEffect, so which effect is shown is decided by
 * the activity's override.
 */
package jp.co.velmetia.picutecommon.control.dto;

import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;

public class HistoryEffectDto extends HistoryBaseDto{
	
	private AbstractBaseActivity activity = null;
	private ResourceEffectDto dto = null;
	
	public HistoryEffectDto(AbstractBaseActivity activity,ResourceEffectDto dto){
		super(null);
		this.activity = activity;
		this.dto = dto;
	}
	
	public ResourceEffectDto getEffectDto(){
		return this.dto;
	}
	
	public void redo() {
		activity.refreshPhotoEffect();
	}

	public void undo() {
		activity.refreshPhotoEffect();
	}

}
