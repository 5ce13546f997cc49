/*
 * Icon whose two bitmaps are decoded from file paths on first request and cached. An empty path
 * leaves the bitmap null. When decodeFile fails it returns null, so the field stays null and the
 * next call tries the file again.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.velmetia.picutecommon.common.StringUtil;

public class IconFileDto extends IconDto{

	protected String imagePath;
	protected String imagePathD;
	
	public IconFileDto(Context context, String id, String imgPath, String imgPathD){
		super(context, id);
		this.imagePath = imgPath;
		this.imagePathD = imgPathD;
	}
	
	public String getImagePath(){ return this.imagePath;}
	public String getImagePathD(){ return this.imagePathD;}
	public Bitmap getImageBmp(){ 
		if(this.imageBmp==null && StringUtil.isNotEmpty(this.imagePath))
			this.imageBmp = BitmapFactory.decodeFile(this.imagePath);
		return this.imageBmp; 
	}
	public Bitmap getImageBmpD(){ 
		if(this.imageBmpD==null && StringUtil.isNotEmpty(this.imagePathD))
			this.imageBmpD = BitmapFactory.decodeFile(this.imagePathD);
		return this.imageBmpD; 
	}
}
