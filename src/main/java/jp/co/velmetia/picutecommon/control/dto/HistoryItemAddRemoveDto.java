/*
 * Undo entry for a view that was added or deleted. It hides and shows the view with GONE and
 * VISIBLE rather than removing it from the layout. Action codes are paired by bitwise complement,
 * so getUndoAction returns the opposite action. The frame-switch codes make undo and redo do
 * nothing.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.view.View;

public class HistoryItemAddRemoveDto extends HistoryBaseDto{
	
	public static final int VIEW_STAMP = 1;
	public static final int VIEW_EFFECT = 1 << 1;
	public static final int VIEW_FRAME = 3;
	private int viewType;
	
	public static final int ACTION_ADD = 1; 
	/**
	 * ~1 is -2, so getUndoAction on ACTION_ADD gives ACTION_DEL and on ACTION_DEL gives
	 * ACTION_ADD.
	 */
	public static final int ACTION_DEL = ~1;
	public static final int ACTION_FRAME_SWITCH = 1 << 1;
	/**
	 * Shift binds tighter than xor, so this is 2 ^ -1 = -3, which equals ~ACTION_FRAME_SWITCH; the
	 * two switch codes are each other's complement.
	 */
	public static final int ACTION_FRAME_SWITCH_BACK = 1 << 1 ^ -1;
	private int actionType;
	
	public HistoryItemAddRemoveDto(View view, int viewType, int actionType){
		super(view);
		this.viewType = viewType;
		this.actionType = actionType;
	}
	
	public int getViewType(){return viewType;}
	public int getRedoAction(){return actionType;}
	public int getUndoAction(){ return ~actionType;}

	@Override
	public void undo() {
		if(actionType == ACTION_ADD)
			this.getView().setVisibility(View.GONE);
		else if(actionType == ACTION_DEL)
			this.getView().setVisibility(View.VISIBLE);
		
		
	}

	@Override
	public void redo() {
		if(actionType == ACTION_ADD)
			this.getView().setVisibility(View.VISIBLE);
		else if(actionType == ACTION_DEL)
			this.getView().setVisibility(View.GONE);
		
	}

	
}
