/*
 * Resource backed by files: a low-resolution image read directly, and a high-resolution image that
 * may first have to be produced by decrypting an encrypted copy. getImageHighPath and
 * getHighImageBmp both call doDecodeBeforeUse, which decrypts only when the high file is missing.
 * The first access therefore creates the file, and later accesses reuse it. Decoded bitmaps are
 * cached in the inherited imageLowBmp and imageHighBmp fields.
 */
package jp.co.velmetia.picutecommon.control.dto;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;

public class ResourceFileDto extends ResourceDto{

	protected String imageLowPath;
	protected String imageHighPath;
	protected String type;
	protected String highImageFileName;
	
	public ResourceFileDto(Context context, String id, String name, String imgLowPath, String imgHighPath, String pType, String pHighImageFileName){
		super(context, id, name);
		this.imageLowPath = imgLowPath;
		this.imageHighPath = imgHighPath;
		this.type = pType;
		this.highImageFileName = pHighImageFileName;
	}
	
	public String getImageLowPath(){ return this.imageLowPath;}
	public String getImageHighPath(){
		this.doDecodeBeforeUse();//使用前復号化処理
		return this.imageHighPath;
	}
	
	public Bitmap getLowImageBmp(){
		if(this.imageLowBmp == null){
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			TypedValue value = new TypedValue(); 
			Resources res = this.context.getResources();
			// A new Options and a new TypedValue both start with density 0, so inDensity is always
			// set to 160 here. The file is then scaled to the screen's densityDpi; on a 320 dpi
			// screen, a 100-pixel-wide file decodes 200 pixels wide.
			if(decodeOptions.inDensity == 0 && value != null) {  
		        if (value.density == 0) {
		        	decodeOptions.inDensity = 160;
		        } else if (value.density != 0xffff) {
		        	decodeOptions.inDensity = value.density;
		        }
		    }

		    if (decodeOptions.inTargetDensity == 0 && res != null) {  
		        decodeOptions.inTargetDensity = res.getDisplayMetrics().densityDpi;  
		    }  
		    
		    this.imageLowBmp = BitmapFactory.decodeFile(this.imageLowPath, decodeOptions);
		}
		return this.imageLowBmp;
	}
	public Bitmap getHighImageBmp(){
		// If decoding returns null, the field stays null, so the next call runs the decrypt check
		// and the decode again.
		if(this.imageHighBmp == null){
			this.doDecodeBeforeUse();//使用前復号化処理
			this.imageHighBmp = BitmapFactory.decodeFile(this.imageHighPath);
		}
		return this.imageHighBmp;
	}
	
	//使用前復号化処理
	private void doDecodeBeforeUse()
	{
		//高解像度ファイルが存在しない場合、暗号化ファイルから復号
		if(!FileUtil.checkFileExist(imageHighPath))
		{
			// The encrypted source is in the type's resource directory, under the name
			// FileUtil.getEncryptFileName derives from highImageFileName. It is decrypted straight
			// to imageHighPath.
			String rscDir= CommonUtil.getResourceDirByType(type);
			String highFilePath =  rscDir + File.separator + FileUtil.getEncryptFileName(highImageFileName);
			try{
				File newHighFileFile = new File(this.imageHighPath);
				// The parent directories are created first so that decryption can write the output
				// file.
				if(!newHighFileFile.getParentFile().exists())
				{
					newHighFileFile.getParentFile().mkdirs();
				}
				FileUtil.fileDecrypt(highFilePath, this.imageHighPath);
			}catch(Exception e)
			{
				// Failures are only logged. Callers still get imageHighPath, and decodeFile on a
				// missing file returns null.
				Log.e(ResourceFileDto.class.getSimpleName(),e.getClass().getName(),e);
			}
		}
	}
	
}
