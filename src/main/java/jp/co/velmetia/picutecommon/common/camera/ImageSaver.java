package jp.co.velmetia.picutecommon.common.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.velmetia.picutecommon.common.BitmapUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.DateUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.control.dto.PicEditInfoDto;
import jp.co.velmetia.picutecommon.model.logic.base.AppEnvironment;
import jp.co.velmetia.picutecommon.view.FlingCanvasView;
import jp.co.velmetia.picutecommon.view.PicBaseImageView;
import jp.co.velmetia.picutecommon.view.PicFrameImageView;

public class ImageSaver {
	
	private ShowLog log = null;
	
	private Context context = null;

	public ImageSaver(Context context) {
		super();
		this.context = context;
		this.log = new ShowLog(ImageSaver.class.getName());
	}
	
	/**
	 * save the photo
	 * @param data dada
	 * @param frame frame
	 * @param orientation orientation
	 * @return saved photo path
	 */
	public String saveImage(byte[] data, PicFrameImageView frame , int orientation ) {

		Bitmap resultImage = null;
		// Composition runs first; a null from it (no data, failed copy, frame that cannot be read)
		// ends the save before storage is checked.
		resultImage = computeResultImage(data, frame, orientation);

		if (resultImage == null) {
			return null;
		}
		
		if (!isSdCardWriteable()) {
			return null;
		}

		File picSDcardPath = getPhotoSaveDirPath();
		String title = getPhotoSaveFileName();
		
		String fullpathtitle = picSDcardPath.getAbsolutePath()
				+ File.separator + title;
		
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fullpathtitle);
            // Writes JPEG at quality 100; the bitmap is recycled only after flush and close
            // succeed.
            resultImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            resultImage.recycle();
            resultImage = null;
            System.gc();
        } catch (FileNotFoundException e) {
        	if (this.log != null) {
        		this.log.showLogError(e.toString());
        	}
            return null;
        } catch (IOException e) {
        	if (this.log != null) {
        		this.log.showLogError(e.toString());
        	}
        	try {
        		fos.close();
        	} catch (IOException closeError) {
        	}
            return null;
        }

        // create Uri of the saved file
        Uri finalImageUri = Uri.parse("file://" + fullpathtitle);
        
        return finalImageUri.toString();
	}
	
	/**
	 * 获得photo保存到文件夹
	 * @return 保存文件夹路径
	 */
	private File getPhotoSaveDirPath() {
		// The mkdirs result is not checked; a folder that cannot be made shows up later as a
		// failed file open or copy.
		File picSDcardDir = new File(AppEnvironment.getInstance()
				.getSDCardRoot(), Constants.SDCARD_DIR_ROOT);
		if (!picSDcardDir.exists())
			picSDcardDir.mkdirs();
		return picSDcardDir;
	}
	
	/**
	 * 获得photo保存到文件夹内的文件名称
	 * @return
	 */
	private String getPhotoSaveFileName(){
		// The name is the prefix, then the current system time in DATE_FORMAT_NUMBER, then .jpg.
		// Two saves whose times format alike get the same name, and the later write replaces the
		// first.
		return Constants.SDCARD_PHOTO_NAME
				+ DateUtil.formatDateToStr(DateUtil.getSysDate(), DateUtil.DATE_FORMAT_NUMBER)
				+ ".jpg";
	}
	
	/**
	 * 判断sd卡读取是否可以
	 * @return 存储卡为读取状态时返回true,否则返回false
	 */
	private static boolean isSdCardWriteable() {
		
		String sdState = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a card that is absent or mounted read-only gives false.
		if ( sdState.equals( Environment.MEDIA_MOUNTED ) ){
			return true;
		}
		
		return false;
		
	}
	
	
	/**
	 * 预览图片临时保存到内存
	 * @param saveInfo
	 * @return previewImg url
	 */
	public String savePreviewTmpImage(PicEditInfoDto saveInfo){
		
		String previewImgPath = null;
		// Composes the dto's photo with its frame, draws its stamp views over it, then applies its
		// orientation.
		Bitmap previewBm = createBitmap(saveInfo.getPhoto(), saveInfo.getFrame(), saveInfo.getStamps(), saveInfo.getOrientation());
		if(previewBm == null){
			return previewImgPath;
		}
		
		// The name is fixed, so each preview replaces the previous one in the cache folder.
		previewImgPath = saveImageToTmpFile(previewBm,"previewImg");

		if (!previewBm.isRecycled()) {
			previewBm.recycle();
			previewBm = null;
			System.gc();
		}
		
		return previewImgPath;
	}
	
	/**
	 * 效果编辑图片保存到内存
	 * @param effectBm
	 * @return effectedImg url
	 */
	public String saveEffectTmpImage(Bitmap effectBm){
		
		String effectImgPath = null;
		
		if(effectBm == null){
			return effectImgPath;
		}
		
		effectImgPath = saveImageToTmpFile(effectBm,"effectEditImg");

		// The caller's bitmap is recycled here, so the caller must not draw or save it after this
		// call.
		if (!effectBm.isRecycled()) {
			effectBm.recycle();
			effectBm = null;
			System.gc();
		}
		
		return effectImgPath;
	}
	
	/**
	 * 预览画面保存photo到sd卡
	 * @param imgPath 内存中保存的photo的路径
	 * @return SD卡中保存的photo的Uri
	 */
	public Uri savePreviewImageSDcard(String imgPath, String fileName) {

		Uri resultImageUri = null;
		
		String saveFileName;
		// A given name gets .jpg appended; a null or empty name falls back to the timestamped
		// name.
		if(fileName != null && !"".equals(fileName)){
			saveFileName = fileName + ".jpg";
		}else{
			saveFileName = getPhotoSaveFileName();
		}
		
		try {
			
			File picSDcardDir = getPhotoSaveDirPath();
			File previewImgFile = new File(imgPath);
			File saveImgFile = new File(picSDcardDir, saveFileName);
			if (FileUtil.copyFile(previewImgFile, saveImgFile)) {
				resultImageUri = Uri.fromFile(saveImgFile);
			}
	        
		} catch (Exception e) {
			// A failure is only printed; as for a failed copy, null is returned.
			e.printStackTrace();
		}
		
		return resultImageUri;
		
	}

	private Bitmap computeResultImage(byte[] data, PicFrameImageView frameImageView, int orientation) {

		if (data == null) {
			return null;
		}
		
		BitmapFactory.Options opt = BitmapUtil.getInitBmpOpt();
		Bitmap cameraImage = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		Matrix matrixCamera = new Matrix();
		matrixCamera.postRotate(90);
		// Always turns the decoded image 90 degrees, which swaps its sides, e.g. 640x480 becomes
		// 480x640. The device orientation is applied later in createBitmap.
		Bitmap cameraImageNew = Bitmap.createBitmap(cameraImage,0,0,cameraImage.getWidth(),cameraImage.getHeight(),matrixCamera,true);
		Log.d("devlog", "cameraImage.isMutable():"+cameraImage.isMutable());
		Log.d("devlog", "matrixCamera.isIdentity():"+matrixCamera.isIdentity());
		Log.d("devlog", "testbm is not null 11111");
		// Frees the decoded original; only the rotated copy is used after this point.
		cameraImage.recycle();
		Log.d("devlog", "testbm is null 22222");
		Log.d("devlog", "cameraImage is not null 33333");
		Bitmap result = createBitmap(cameraImageNew, frameImageView, null, orientation);
		// createBitmap draws on its own copy, so the rotated image can be freed once the result
		// exists.
		cameraImageNew.recycle();
		System.gc();
		return result;
	}
	
	private Bitmap createBitmap(Bitmap cameraImage, PicFrameImageView frameImageView, List<View> screenPartsList, int orientation) {

		Bitmap newBitmap = null;
		try {
			// Drawing happens on a mutable ARGB_8888 copy, which leaves the source untouched. The
			// copy has the source's size, so every layer is placed in its pixels.
			newBitmap = cameraImage.copy(CameraConst.IMAGE_FORMAT, true);
		} catch (IllegalArgumentException e) {
        	if (this.log != null) {
        		this.log.showLogError(e.toString());
        	}
			return null;
		} catch (OutOfMemoryError e) {
        	if (this.log != null) {
        		this.log.showLogError(e.toString());
        	}
			return null;
		}
		
		Canvas offScreen = new Canvas(newBitmap);
		
		offScreen.drawColor(Color.WHITE);
		offScreen.drawBitmap(cameraImage, 0, 0, null);
		
		try {

			// カメラ下側にあるイラスト
			if (frameImageView != null) {
				Bitmap highResBmp = frameImageView.getHighResBitmap();
				Matrix matrix = new Matrix();
				// Width and height are scaled separately so the frame covers the whole image, e.g.
				// a 960x1280 frame on a 480x640 photo scales by 0.5 and 0.5.
				matrix.postScale((float)offScreen.getWidth()/(float)highResBmp.getWidth(),(float)offScreen.getHeight()/(float)highResBmp.getHeight());

				Paint filteringPaint = new Paint();
				filteringPaint.setFilterBitmap(true);
				offScreen.drawBitmap(highResBmp, matrix, filteringPaint);

			}
			
			// カメラ上側にあるイラスト
			if(screenPartsList != null){
				Paint filteringPaint = new Paint();
				filteringPaint.setFilterBitmap(true);
				// List order is draw order, so later stamps cover earlier ones; views of other
				// types are skipped.
				for (View screenParts : screenPartsList) {
					if (screenParts instanceof PicBaseImageView) {
						PicBaseImageView view = (PicBaseImageView) screenParts;
						Bitmap highResBmp = view.getHighResBitmap();
						Point position = view.mState.getHighResPosition();

						float zoom = view.mState.getHighResZoom(highResBmp.getWidth());
						
						// Centres the bitmap on the origin, rotates it by the view's angle, scales
						// it by zoom, then moves its centre to the high-resolution position. For
						// example, a 200x100 stamp with zoom 0.5 at (300,400) is drawn as 100x50
						// centred there.
						Matrix matrix = new Matrix();
						// 画像の中心を(0,0)と合わせて...
						matrix.postTranslate(-(highResBmp.getWidth())/2, -(highResBmp.getHeight())/2);
						// 回転→zoom→絶対座標へ移動
						matrix.postRotate(view.mState.getAngle());				
						
						matrix.postScale(zoom,zoom);
						matrix.postTranslate(position.x, position.y);
						offScreen.drawBitmap(highResBmp, matrix, filteringPaint);

					} else if(screenParts instanceof FlingCanvasView) {
						final FlingCanvasView cpView = (FlingCanvasView) screenParts;
						cpView.drawInto(offScreen, offScreen.getWidth(), offScreen.getHeight());
					}
				}
			}
		} catch (IOException e) {
			// A frame or stamp that cannot be loaded fails the whole image.
			e.printStackTrace();
			return null;
		}
		
		Bitmap reusltBitmap = null;

		// 写真の回転角度が、0の場合は回転を無視
		if (orientation != 0) {
			// orientation is in degrees. Any non-zero value builds a rotated copy and frees the
			// unrotated one, while 0 returns the drawn copy itself.
			Matrix m = new Matrix();
			m.postRotate(orientation);
			
			reusltBitmap = Bitmap.createBitmap(newBitmap,0,0,newBitmap.getWidth(),newBitmap.getHeight(),m,true);
			newBitmap.recycle();
			newBitmap = null;
			System.gc();
		} else {
			reusltBitmap = newBitmap;
		}
		
		return reusltBitmap;
	}
	
	
	/**
	 * Writes PNG-encoded data to <cache>/<imgName>.jpg and returns that path; an existing file
	 * with that name is replaced.
	 */
	public String saveImageToTmpFile(Bitmap bmp, String imgName) {
		
		File tmpDir = context.getCacheDir();
		FileOutputStream bos = null;
		try {
	    	if (bmp != null) {
	    		File imageFile = new File(tmpDir, imgName+".jpg");
	    		bos = new FileOutputStream(imageFile.getAbsolutePath());
	    		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
	    		bos.flush();
	    		bos.close();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException closeError) {
				}
			}
			return null;
		}
		
		// A failed write returns null above; a null bitmap writes no file but still gets the path.
		return tmpDir.getPath() + File.separator + imgName + ".jpg";
	}
}
