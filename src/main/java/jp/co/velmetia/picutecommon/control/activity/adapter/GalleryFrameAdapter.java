/*
 * Supplies gallery thumbnails for the frame resources of one frame subtype, fetched through
 * CameraFacade.getFrameResource. The constructor clears the activity's shared bitmap cache.
 * getView then refills that cache lazily, keyed by resource id, with low-resolution bitmaps.
 * Landscape bitmaps are rotated 90 degrees, so every thumbnail is shown upright in a 48x64dp cell.
 */
package jp.co.velmetia.picutecommon.control.activity.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.facade.CameraFacade;

/**
 * <p>ClassName: GalleryFrameAdapter </p>
 * <p>Description  : リソースタイプGrallery用Adapter。 </p>
 */

public class GalleryFrameAdapter extends BaseAdapter {

    /** Log */
    private ShowLog log = null;

    /** アクティビティ */
    private AbstractBaseActivity mActivity = null;

    /** DB */
    private List<ResourceDto> mItemList = null;

    /** フレームSubタイプ */
    private String mFrameSubType = null;

    /**
     * <p>
     * Description: <br>
     * 構造関数。
     * </p>
     */
    public GalleryFrameAdapter(AbstractBaseActivity pActivity, String pFrameSubType) {
        log = new ShowLog("GalleryFrameAdapter");
        this.mActivity = pActivity;

        if(log != null) {
            log.showLogDebug("frameSubType=" + pFrameSubType);
        }

        // アイコンを取得する
        mFrameSubType = pFrameSubType;
        CameraFacade facade = new CameraFacade(mActivity);
        mItemList = facade.getFrameResource(pFrameSubType);
        // Clearing here stops entries left by another adapter that shares the activity cache from
        // being shown for these ids.
        mActivity.getBitmapCache().clear();
    }

    @Override
    public int getCount() {
        return (mItemList == null) ? 0 : mItemList.size();
    }

    @Override
    public ResourceDto getItem(int position) {
        return (mItemList == null) ? null : mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The subtype whose resources this adapter loaded.
     */
    public String getFrameSubType() {
        return mFrameSubType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgView = null;

        if (mItemList == null || getCount() == 0) {
            return null;
        }

        if (log != null) {
            log.showLogDebug("getView:" + position);
        }
        final ResourceDto itemDto = getItem(position);
        // A recycled view is returned as it is, keeping the image and tag it was first built with;
        // only newly created views are filled in.
        if (convertView != null) {
            imgView = (ImageView) convertView;
        } else {
            if (log != null) {
                log.showLogDebug("imgView　new!");
            }
            Bitmap bitmap;
            // Each id's low-resolution bitmap is loaded at most once while the cache is not
            // cleared.
            if (mActivity.getBitmapCache().containsKey(itemDto.getId())) {
                bitmap = mActivity.getBitmapCache().get(itemDto.getId());
            }else {
                bitmap = itemDto.getLowImageBmp();
                mActivity.getBitmapCache().put(itemDto.getId(), bitmap);
            }
            imgView = new ImageView(mActivity);
            // With no bitmap, the new ImageView is returned without layout params, image or tag.
            if (bitmap != null) {
                imgView.setLayoutParams(new Gallery.LayoutParams(CommonUtil.dip2px(mActivity,48f),CommonUtil.dip2px(mActivity,64f)));

                imgView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Example: a 640x480 bitmap is rotated into a 480x640 copy and then stretched into
                // the cell by FIT_XY. The rotated copy is not cached, so each new view rotates it
                // again.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap tempBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    imgView.setImageBitmap(tempBmp);
                } else {
                    imgView.setImageBitmap(bitmap);
                }
                imgView.setTag(itemDto.getId());
            }
        }
        return imgView;
    }
}
