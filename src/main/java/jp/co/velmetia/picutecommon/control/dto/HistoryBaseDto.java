/*
 * Base for undo history entries: it keeps the affected view, which subclasses may pass as null,
 * and declares undo and redo.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.view.View;

public abstract class HistoryBaseDto {
	
	private View view;
	
	public HistoryBaseDto(View view){
		this.view = view;
	}
	
	public View getView() { return this.view;}
	
	public abstract void undo();
	public abstract void redo();
	
}
