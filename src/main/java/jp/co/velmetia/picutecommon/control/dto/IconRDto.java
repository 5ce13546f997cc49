/*
 * Icon whose two bitmaps are decoded from drawable resource ids, through the context's resources,
 * on first request and cached until recycle. An id of 0 means no image, and the getter then
 * returns null without decoding.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class IconRDto extends IconDto{

	protected int imageRes;
	protected int imageResD;
	
	public IconRDto(Context context, String id, int imgRes, int imgResD){
		super(context, id);
		this.imageRes = imgRes;
		this.imageResD = imgResD;
	}
	
	public int getImageRes(){ return this.imageRes;}
	public int getImageResD(){ return this.imageResD;}
	
	public Bitmap getImageBmp(){ 
		if(this.imageBmp==null && this.imageRes != 0)
			this.imageBmp = BitmapFactory.decodeResource(this.context.getResources(), this.imageRes);
		return this.imageBmp; 
	}
	public Bitmap getImageBmpD(){ 
		if(this.imageBmpD==null && this.imageResD != 0)
			this.imageBmpD = BitmapFactory.decodeResource(this.context.getResources(), this.imageResD);
		return this.imageBmpD; 
	}
}
