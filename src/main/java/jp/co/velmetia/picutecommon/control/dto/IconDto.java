package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;

public class IconDto {

	protected Bitmap imageBmp;
	protected Bitmap imageBmpD;
	protected String id;
	protected String copyright = null;
	
	protected Context context;
	
	public IconDto(Context context, String id){
		this.context = context;
		this.id = id;
	}
	
	public String getId(){ return this.id; }
	
	public Bitmap getImageBmp(){
		return null;
	}
	
	public Bitmap getImageBmpD(){
		return null;
	}
	
	public void setCopyright(String pCopyright) {
		copyright = pCopyright;
	}
	
	public String getCopyright() {
		return copyright;
	}
	
	/**
	 * Nulling each field after recycling makes a subclass getter decode a fresh bitmap on its next
	 * call instead of returning a recycled one.
	 */
	public void recycle() {
		if (imageBmp != null) {
			if (!imageBmp.isRecycled()) {
				imageBmp.recycle(); 
			}
			imageBmp = null;
		}
		if (imageBmpD != null) {
			if (!imageBmpD.isRecycled()) {
				imageBmpD.recycle(); 
			}
			imageBmpD = null;
		}
		
		System.gc();
	}
}
