/*
 * Rotation is stored as a relative angle: redo rotates by degrees and undo by its negative, for
 * example +30 then -30. The stamp therefore returns to its angle only when these are applied in
 * matching order.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.view.View;

import jp.co.velmetia.picutecommon.view.PicStampImageView;

/**
 * 
 * スタンプの回転の履歴
 * 
 */
public class HistoryStampRotateDto extends HistoryBaseDto{

	private float degrees = 0f;
	
	public HistoryStampRotateDto(View view, float pDegrees) {
		super(view);
		
		degrees = pDegrees;
	}

	@Override
	public void undo() {
		((PicStampImageView)this.getView()).rotate(-degrees, 0);
	}

	@Override
	public void redo() {
		((PicStampImageView)this.getView()).rotate(degrees, 0);
	}

}
