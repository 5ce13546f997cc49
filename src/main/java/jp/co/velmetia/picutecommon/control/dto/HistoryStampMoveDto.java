/*
 * Undo entry for a stamp drag: redo sets the stamp to the stored end point and undo to the start
 * point, both as absolute positions through updatePosition with false as its third argument. The
 * view must be a PicStampImageView or the cast fails.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.graphics.PointF;
import android.view.View;

import jp.co.velmetia.picutecommon.view.PicStampImageView;

/**
 * 
 * スタンプの移動の履歴
 * 
 */
public class HistoryStampMoveDto extends HistoryBaseDto{

	/**
	 * The constructor replaces these defaults with the caller's own PointF objects, so changing
	 * those objects later changes what undo and redo apply.
	 */
	private PointF origPos = new PointF();
	private PointF distPos = new PointF();
	
	public HistoryStampMoveDto(View view, PointF pOrigPos, PointF pDistPos){
		super(view);
		origPos = pOrigPos;
		distPos = pDistPos;
	}
	
	@Override
	public void redo() {
		((PicStampImageView)this.getView()).updatePosition(distPos.x, distPos.y, false);
	}

	@Override
	public void undo() {
		((PicStampImageView)this.getView()).updatePosition(origPos.x, origPos.y, false);
	}

}
