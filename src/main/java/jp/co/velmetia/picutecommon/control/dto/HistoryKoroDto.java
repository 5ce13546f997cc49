/*
 * History entry that forwards everything to a FlingCanvasView. Each method casts the stored view
 * and passes on undo, redo, their checks, clearOld and destroy, so the canvas keeps its own
 * drawing history. The constructor only accepts a FlingCanvasView, so the casts hold.
 */
package jp.co.velmetia.picutecommon.control.dto;

import jp.co.velmetia.picutecommon.view.FlingCanvasView;

public class HistoryKoroDto extends HistoryBaseDto{

	public HistoryKoroDto(FlingCanvasView view) {
		super(view);
	}
	
	public void destroy() {
        ((FlingCanvasView)this.getView()).destroy();
    }

	public boolean canUndo() {
		return ((FlingCanvasView)this.getView()).canUndo();
    }

	@Override
    public void undo() {
		((FlingCanvasView)this.getView()).undo();
    }

	public boolean canRedo() {
		return ((FlingCanvasView)this.getView()).canRedo();
    }

	@Override
    public void redo() {
		((FlingCanvasView)this.getView()).redo();
    }

	public void clearOld() {
		((FlingCanvasView)this.getView()).clearOld();
    }

}
