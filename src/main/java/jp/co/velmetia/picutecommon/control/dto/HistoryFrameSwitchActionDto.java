/*
 * Records a frame change as the previous and the new resource. undo and redo are empty, so
 * applying either frame depends on code that reads getLast or getNext.
 */
package jp.co.velmetia.picutecommon.control.dto;

public class HistoryFrameSwitchActionDto extends HistoryBaseDto{

	ResourceDto last;
	ResourceDto next;
	
	public HistoryFrameSwitchActionDto(ResourceDto last, ResourceDto next){
		super(null);
		this.last = last;
		this.next = next;
	}
	
	public ResourceDto getLast(){return last;}
	public ResourceDto getNext(){return next;}
	
	
	@Override
	public void undo() {
	}

	@Override
	public void redo() {
	}

	
	
}
