package jp.co.velmetia.picutecommon.common;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Set;

/**
 * ビットマップキャッシュユーティリティクラス
 *
 */
public final class BitmapCacheUtil {

	// ビットマップを格納するマップ
	private HashMap<String, Bitmap> drawableCache = null;
	
	/**
	 * コンストラクタ
	 */
	public BitmapCacheUtil() {
		// The cache owns the bitmaps it holds; clear() and del() recycle them.
		drawableCache = new HashMap<String, Bitmap>();
	}
	
	/**
	 * マップの格納
	 * @param key
	 * @param bitmap
	 */
	public void put(String key, Bitmap bitmap) {
		// Replacing a key does not recycle the earlier bitmap.
		drawableCache.put(key, bitmap);
	}
	
	/**
	 * マップのキーの存在チェック（true：存在する、false：存在しない）
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key) {
		return drawableCache.containsKey(key);
	}
	
	/**
	 * マップの取り出し
	 * @param key
	 * @return
	 */
	public Bitmap get(String key) {
		return drawableCache.get(key);
	}
	
	/**
	 * マップのクリア
	 */
	public void clear() {
		// ビットマップのリサイクル
        Set<String> set = drawableCache.keySet();
        // Recycles every bitmap before clearing, so bitmaps handed out by get() are unusable
        // afterwards.
        for (String key : set) {
        	Bitmap b = drawableCache.get(key);
            if (null != b) {
                b.recycle();
            }
        }
		// マップのクリア
		drawableCache.clear();
		// ガベコレ
		System.gc();
	}
	
	/**
	 * マップの削除
	 * @param key
	 */
	public void del(String key) {
		// ビットマップのリサイクル
    	Bitmap b = drawableCache.get(key);
	    // A missing key recycles nothing, and remove is then a no-op.
	    if (null != b) {
	        b.recycle();
	    }
		// マップから削除
		drawableCache.remove(key);
		// ガベコレ
		System.gc();
	}
}
