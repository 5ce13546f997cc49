/*
 * Zoom is applied as a ratio to the stamp's current scale: going from 1.0 to 2.0, redo scales by
 * 2.0/1.0 = 2.0 and undo by 1.0/2.0 = 0.5. Both stored zoom values are divisors, so they must be
 * nonzero.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.view.View;

import jp.co.velmetia.picutecommon.view.PicStampImageView;

/**
 * 
 * スタンプの拡大縮小の履歴
 * 
 */
public class HistoryStampZoomDto extends HistoryBaseDto{

	private float origZoomF;
	private float distZoomF;
	
	public HistoryStampZoomDto(View view, float pOrigZoomF, float pDistZoomF){
		super(view);
		origZoomF = pOrigZoomF;
		distZoomF = pDistZoomF;
	}
	
	public void undo() {
		((PicStampImageView)this.getView()).scale(origZoomF/distZoomF, 0, false);
	}

	
	public void redo() {
		((PicStampImageView)this.getView()).scale(distZoomF/origZoomF, 0, false);
	}

}
