package jp.co.velmetia.piceffect;

/**
 * 画像効果処理用クラス
 * 
 */
public class PicEffect {

    // ロードライブラリ
    static {
        // Loads the native picute library once, when the class loads; applyVignetteNative cannot
        // run without it.
        System.loadLibrary("picute");
    }

    /**
     * 周りを暗くするビネットエフェクト（ネイティブ処理）
     * 
     * @param pixels
     * @param width
     * @param height
     */
    public static native void applyVignetteNative(int[] pixels, int width, int height);

}
