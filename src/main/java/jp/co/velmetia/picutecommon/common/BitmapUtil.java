/*
 * Builds BitmapFactory.Options for decoding. When needSetting is false, every other argument is
 * ignored and the platform defaults are returned. getInitBmpOpt is the shortcut for that default
 * case.
 */
package jp.co.velmetia.picutecommon.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * ビットマップユーティリティクラス
 * 
 */
public class BitmapUtil {
    /**
     * ビットマップオプション取得
     * 
     * @param needSetting
     * @param inPurgeable
     * @param inInputShareable
     * @param inJustDecodeBounds
     * @param inSampleSize
     * @param inPreferredConfig
     * 
     * @return BitmapOptions
     */
    public static BitmapFactory.Options getBmpOpt(boolean needSetting, boolean inPurgeable, boolean inInputShareable, boolean inJustDecodeBounds, int inSampleSize,
            Bitmap.Config inPreferredConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (needSetting) {
            options.inPurgeable = inPurgeable; // イメージがメモリ不足時に再構成可能(true)か、不可(false)か
            options.inInputShareable = inInputShareable; // ビットマップバッファを共用するか、しないか（共用する場合、毎回読み込む）
            options.inJustDecodeBounds = inJustDecodeBounds; // 画像サイズをロードする('true')か、全てロードする('false')か
            // A non-positive value keeps the default of 1. A value of 4 decodes at a quarter of
            // the width and height.
            if (inSampleSize > 0) {
                options.inSampleSize = inSampleSize; // 読み込んだとき1/2とか1/4とかに縮小
            }
            // A null config leaves the platform's default pixel format.
            if (null != inPreferredConfig) {
                options.inPreferredConfig = inPreferredConfig; // 色設定
            }
        }
        return options;
    }

    /**
     * 初期設定
     * 
     * @return BitmapOptions
     */
    public static BitmapFactory.Options getInitBmpOpt() {
        // needSetting is false, so the -1 sample size and the null config have no effect.
        return getBmpOpt(false, false, false, false, -1, null);
    }
}
