/*
 * Previews an image passed as a URI string in the "img" extra. The image is rotated by its
 * MediaStore orientation and downsampled toward 640x480, and the screen then offers editing or
 * sharing. onCreate runs initPanel, which parses the extra and calls getPreviewPhoto, and then
 * attaches the two button listeners. getPreviewPhoto splits the URIs: imgPathShareUri keeps the
 * source for sharing, while imgPathUri is replaced by a file URI of a temporary copy, which
 * toEditPicture passes to PictureEditorActivity.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velmetia.picutecommon.common.BitmapUtil;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.camera.ImageSaver;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

/**
 * ギャラリーViewActivityクラス。<br>
 */
public class GalleryViewActivity extends AbstractBaseActivity {

	private ImageView galleryPreview;
	private Uri imgPathUri;			//文字連結と画像保存管理用
	/**
	 * Stays null when no "img" extra arrived, because getPreviewPhoto never runs in that case.
	 */
	private Uri imgPathShareUri;	//画像保存管理用
	private Bitmap galleryBitmap;
	private ShowLog log = null;
	private static final String IMAGE_TYPE_JPG = "image/jpg";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		log = new ShowLog("GalleryViewActivity");

		setContentView(R.layout.gallery_view);
		pageControlEvent();
		initSkin();
	}

	private void pageControlEvent(){
		//ボタン
		initPanel();
		//ボタンイベント
		setClickControll();
	}

	private void initPanel(){
		String uriStr;
        Bundle bundle = getIntent().getExtras();
        // Without the extra, imgPathUri is null and no preview is loaded.
        if(bundle != null && bundle.containsKey("img")){
    	    uriStr = bundle.get("img").toString();
    	    imgPathUri = Uri.parse(uriStr);

    	    galleryPreview = (ImageView) findViewById(R.id.galleryPreview);
    	    getPreviewPhoto();
        }else{
        	imgPathUri = null;
        }

	}

	/**
	 * ボタンクリック共通処理。<br>
	 */
	private void setClickControll() {
		// ボタンClick処理
		final ImageView toEditPageBtn = (ImageView) findViewById(R.id.toEditPicture);
		final ImageView shareBtn = (ImageView) findViewById(R.id.galleryShare);

		// 画像編集にいくボタン
		toEditPageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				toEditPicture();
			}
		});

		// 共有ボタン
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				doShare();
			}
		});
	}

	/**
	 * 画像編集遷移処理<br>
	 */
	private void toEditPicture() {
		final Bundle bundle = new Bundle();
		bundle.putString("img", imgPathUri.toString());
		final Intent intent = new Intent(this, PictureEditorActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * プレビュー画像表示用マルチ分岐処理<br>
	 */
	private void getPreviewPhoto(){
		try {

			// Decodes only when no usable bitmap is held; a recycled bitmap has to be decoded
			// again.
			if(galleryBitmap == null || galleryBitmap.isRecycled()) {

			    int orientation = 0;
	        	// 回転情報取得のための処理
	        	final ContentResolver cr =  this.getContentResolver();
	        	// Reads the orientation column in degrees; it stays 0 when the cursor is null or
	        	// has no row.
	        	final Cursor cursor = MediaStore.Images.Media.query(
	        			cr, imgPathUri, new String[]{"orientation"}, null, null);

	        	if(cursor != null) {
		        	if(cursor.moveToNext()) {
		        		orientation = cursor.getInt(0);
		        	}
		        	cursor.close();
	        	}

				//OOMを防ぐためprefileOptionsを渡す
				final InputStream is = this.getContentResolver().openInputStream(imgPathUri);

				// This first pass is used only for outWidth and outHeight; inJustDecodeBounds is
				// cleared explicitly before the real decode.
				final BitmapFactory.Options options = BitmapUtil.getBmpOpt(
						true, true, true, true, -1, null);
				BitmapFactory.decodeStream(is, null, options);
				is.close();

				// BitmapFactoryのScale指定
				final int scale =  CommonUtil.getScale2FitSize(
						options.outWidth, options.outHeight,
						640.0f, 480.0f);
				// Scale指定
				options.inJustDecodeBounds = false;
				// inSampleSize makes the decoder keep about one pixel in scale along each axis;
				// for example, 2 halves both width and height.
				options.inSampleSize = scale;

	        	// A second stream is needed because the bounds pass consumed and closed the first
	        	// one.
	        	final InputStream is2 = this.getContentResolver().openInputStream(imgPathUri);

				// A non-zero orientation produces a new bitmap through the matrix, and the
				// unrotated temporary bitmap is recycled at once to free its memory.
				if(orientation != 0) {
		        	final Matrix matrixCamera = new Matrix();
		            matrixCamera.postRotate(orientation);

		            final Bitmap tempBitmap = BitmapFactory.decodeStream(is2, null, options);
		            galleryBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrixCamera, true);
		            tempBitmap.recycle();
		            System.gc();

				} else {
		            galleryBitmap = BitmapFactory.decodeStream(is2, null, options);
				}
				is2.close();
			}

			if(galleryBitmap == null){
				Toast.makeText(this, R.string.msg_open_failure, Toast.LENGTH_SHORT).show();
				finish();
			}

			// Captured before imgPathUri is overwritten below, so sharing uses the source URI
			// while editing uses the temporary copy.
			imgPathShareUri = imgPathUri;

			// 一時フォルダへ保存
			final ImageSaver imageSaver = new ImageSaver(this);
			imgPathUri = Uri.parse(
					"file://" + imageSaver.saveImageToTmpFile(
							galleryBitmap, "photoTmpImg"));

			// 取得したbitmapをsetする。
			galleryPreview.setImageBitmap(galleryBitmap);

		} catch (IOException e){
			// An IOException from opening or closing the streams or from saving the copy ends the
			// activity through closeActivity.
			log.showLogError(e.getMessage());
			//共通closeApp処理
			closeActivity();
		}
	}

	private void doShare(){
		final String title = getResources().getString(R.string.share_text_title);
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Sends with MIME type "image/jpg" and attaches imgPathShareUri, the original image URI,
		// as the stream.
		shareIntent.setType(IMAGE_TYPE_JPG);
		// 件名
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		// 本文
		shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.SHARECONTEXT);
		// 添付ファイル
		shareIntent.putExtra(Intent.EXTRA_STREAM, imgPathShareUri);
		// 選択ダイアログのタイトル
		startActivity(
				Intent.createChooser(shareIntent,
									getResources().getString(R.string.share_list_title)));
	}

	@Override
	protected String getActivityName() {
		return getClass().getName();
	}
}
