package jp.co.velmetia.picutecommon.common;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import jp.co.velmetia.piceffect.PicEffect;
import jp.co.velmetia.picutecommon.control.dto.ResourceEffectDto;

/**
 * 画像エフェクトユーティリティクラス
 * 
 * Applies a ResourceEffectDto to the pixels of a bitmap. All work is done on an int[] of ARGB
 * pixels (Bitmap.getPixels / setPixels); alpha is never changed.
 * 
 * Contrast and brightness follow PicPhotoImageView.setMyColorFilter: brightness scales R, G and B
 * by the factor, then contrast gives out = cont * in + 255 * (0.5 - 0.5 * cont), so 1.0 changes
 * nothing for either.
 * 
 * - RGB: saturation (1.0 = unchanged, 0.0 = grey, as ColorMatrix.setSaturation), then R, G and B
 *   scaled by r, g, b (1.0 = unchanged), then brightness and contrast, all written into the
 *   pixels (the photo view clears its colour filter for RGB effects).
 * - ECT0000009..ECT0000014: a fixed look per effect. Their contrast and brightness are shown by
 *   the photo view's colour filter, so convertSelf leaves them out; convert (the preview icon)
 *   puts them in, so the icon looks like the photo on screen.
 */
public class PicEffectUtil {

    private static final ShowLog log = new ShowLog(PicEffectUtil.class.getName());

    private PicEffectUtil() {
        //Empty
    }

    /**
     * エフェクトをかけた新しいビットマップを作成します。
     * The source is not changed and is never returned; the result is a new ARGB_8888 bitmap of the
     * same size, which the caller owns (and may recycle).
     * 
     * @param src 元画像
     * @param dto エフェクト（null の場合はコピーのみ）
     * @return エフェクトをかけた新しいビットマップ（src が null か recycle 済みの場合は null）
     */
    public static Bitmap convert(Bitmap src, ResourceEffectDto dto) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        if (dto != null) {
            applyEffect(pixels, width, height, dto);
            // The icon has no colour filter over it, so a built-in effect's contrast and
            // brightness go into the pixels here (RGB effects already carry them).
            if (ResourceEffectDto.TYPE.RGB != dto.getEffectType()) {
                applyContrastBrightness(pixels, dto.getContrast(), dto.getBrightness());
            }
        }

        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
        return dst;
    }

    /**
     * ビットマップ自体にエフェクトをかけます。
     * The bitmap must be mutable. For built-in effects contrast and brightness are left to the
     * photo view's colour filter; for RGB effects they are written into the pixels.
     * 
     * @param bmp 変更するビットマップ（mutable）
     * @param dto エフェクト（null の場合は何もしない）
     */
    public static void convertSelf(Bitmap bmp, ResourceEffectDto dto) {
        if (bmp == null || bmp.isRecycled() || dto == null) {
            return;
        }
        if (!bmp.isMutable()) {
            log.showLogError("convertSelf: bitmap is immutable, effect " + dto.getId() + " not applied");
            return;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        applyEffect(pixels, width, height, dto);

        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * エフェクトの種類ごとの処理
     * 
     * @param pixels ARGB 画素
     * @param width 幅
     * @param height 高さ
     * @param dto エフェクト
     */
    private static void applyEffect(int[] pixels, int width, int height, ResourceEffectDto dto) {
        ResourceEffectDto.TYPE type = dto.getEffectType();
        if (type == null) {
            type = ResourceEffectDto.TYPE.RGB;
        }
        switch (type) {
            case ECT0000009:
                applyNostalgic(pixels);
                break;
            case ECT0000010:
                applySunshine(pixels);
                break;
            case ECT0000011:
                applyVivid(pixels);
                break;
            case ECT0000012:
                applyOldPola(pixels, width, height);
                break;
            case ECT0000013:
                applySunset(pixels);
                break;
            case ECT0000014:
                applyToy(pixels, width, height);
                break;
            case RGB:
            default:
                applyRgb(pixels, dto);
                break;
        }
    }

    /**
     * RGB: saturation, channel scale, brightness, contrast (one matrix, clamped once).
     */
    private static void applyRgb(int[] pixels, ResourceEffectDto dto) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(dto.getSaturation());
        cm.postConcat(scale(dto.getR(), dto.getG(), dto.getB()));
        cm.postConcat(scale(dto.getBrightness(), dto.getBrightness(), dto.getBrightness()));
        cm.postConcat(contrast(dto.getContrast()));
        applyMatrix(pixels, cm, null);
    }

    /**
     * Nostalgic: sepia (the classic sepia matrix scaled so that white stays white in red) mixed
     * 75% with the original, then faded: blacks lifted to a warm (28, 26, 22), whites lowered to
     * a cream (237, 218, 183).
     */
    private static void applyNostalgic(int[] pixels) {
        final float mix = 0.75f / 1.351f;
        final float keep = 0.25f;
        ColorMatrix cm = new ColorMatrix(new float[] {
                0.393f * mix + keep, 0.769f * mix,        0.189f * mix,        0, 0,
                0.349f * mix,        0.686f * mix + keep, 0.168f * mix,        0, 0,
                0.272f * mix,        0.534f * mix,        0.131f * mix + keep, 0, 0,
                0, 0, 0, 1, 0,
        });
        cm.postConcat(linear(0.82f, 28f, 0.82f, 26f, 0.82f, 22f));
        applyMatrix(pixels, cm, null);
    }

    /**
     * Sunshine: warm tint (red and green up, blue down), a little more saturation, and the
     * midtones lifted by a gamma curve (0.8), so the picture is brighter and warmer.
     */
    private static void applySunshine(int[] pixels) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.1f);
        cm.postConcat(linear(1.08f, 12f, 1.04f, 8f, 0.92f, 0f));
        applyMatrix(pixels, cm, gammaTable(0.8f));
    }

    /**
     * Vivid: saturation 1.6 and contrast 1.2.
     */
    private static void applyVivid(int[] pixels) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.6f);
        cm.postConcat(contrast(1.2f));
        applyMatrix(pixels, cm, null);
    }

    /**
     * Old_Pola: colours washed out (saturation 0.65), low contrast (0.78), a cool bluish tint in
     * the lifted shadows and a cream-yellow tint in the highlights, and a light vignette (the
     * native one at half strength).
     */
    private static void applyOldPola(int[] pixels, int width, int height) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.65f);
        cm.postConcat(contrast(0.78f));
        cm.postConcat(linear(0.98f, 14f, 0.96f, 16f, 0.84f, 26f));
        applyMatrix(pixels, cm, null);

        int[] plain = pixels.clone();
        applyVignette(pixels, width, height);
        blendHalf(pixels, plain);
    }

    /**
     * Sunset: orange-red tone (red raised, green a little lower, blue much lower, warm shadows)
     * with a little more saturation.
     */
    private static void applySunset(int[] pixels) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.15f);
        cm.postConcat(linear(1.15f, 18f, 0.92f, 4f, 0.70f, 0f));
        applyMatrix(pixels, cm, null);
    }

    /**
     * Toy: strong saturation (1.8) and contrast (1.3), then, on the clamped result, blue lifted in
     * the shadows and lowered in the highlights as a toy camera's cross-processed film (blacks
     * (0, 0, 28), whites (255, 255, 232)), and the full vignette (dark corners).
     */
    private static void applyToy(int[] pixels, int width, int height) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(1.8f);
        cm.postConcat(contrast(1.3f));
        applyMatrix(pixels, cm, null);
        applyMatrix(pixels, linear(1.0f, 0f, 1.0f, 0f, 0.8f, 28f), null);

        applyVignette(pixels, width, height);
    }

    /**
     * Contrast and brightness as PicPhotoImageView.setMyColorFilter draws them.
     */
    private static void applyContrastBrightness(int[] pixels, float cont, float bright) {
        if (cont == 1.0f && bright == 1.0f) {
            return;
        }
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(bright, bright, bright, 1);
        cm.postConcat(contrast(cont));
        applyMatrix(pixels, cm, null);
    }

    /**
     * 周りを暗くする（ネイティブ処理）
     */
    private static void applyVignette(int[] pixels, int width, int height) {
        PicEffect.applyVignetteNative(pixels, width, height);
    }

    /**
     * pixels = (pixels + other) / 2 for R, G and B; alpha from pixels.
     */
    private static void blendHalf(int[] pixels, int[] other) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int o = other[i];
            int r = ((((p >> 16) & 0xff) + ((o >> 16) & 0xff)) + 1) >> 1;
            int g = ((((p >> 8) & 0xff) + ((o >> 8) & 0xff)) + 1) >> 1;
            int b = (((p & 0xff) + (o & 0xff)) + 1) >> 1;
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Applies the R, G and B rows of a colour matrix (alpha kept), clamps to 0..255 and then, if
     * given, looks each channel up in a 256-entry tone table.
     */
    private static void applyMatrix(int[] pixels, ColorMatrix cm, int[] table) {
        float[] m = cm.getArray();
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            int a = (argb >>> 24);
            float r = (argb >> 16) & 0xff;
            float g = (argb >> 8) & 0xff;
            float b = argb & 0xff;
            int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
            int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
            int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
            if (table != null) {
                nr = table[nr];
                ng = table[ng];
                nb = table[nb];
            }
            pixels[i] = (argb & 0xff000000) | (nr << 16) | (ng << 8) | nb;
        }
    }

    private static int clamp(float v) {
        if (v <= 0f) {
            return 0;
        }
        if (v >= 255f) {
            return 255;
        }
        return (int) (v + 0.5f);
    }

    /**
     * out = 255 * (in / 255) ^ gamma; gamma below 1 brightens the midtones.
     */
    private static int[] gammaTable(float gamma) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp((float) (255.0 * Math.pow(i / 255.0, gamma)));
        }
        return table;
    }

    /**
     * Scale of R, G and B (alpha unchanged).
     */
    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(r, g, b, 1);
        return cm;
    }

    /**
     * out = scale * in + offset for each of R, G and B.
     */
    private static ColorMatrix linear(float rScale, float rOffset, float gScale, float gOffset,
            float bScale, float bOffset) {
        return new ColorMatrix(new float[] {
                rScale, 0, 0, 0, rOffset,
                0, gScale, 0, 0, gOffset,
                0, 0, bScale, 0, bOffset,
                0, 0, 0, 1, 0,
        });
    }

    /**
     * Contrast about mid-grey, the same matrix as PicPhotoImageView.setMyColorFilter.
     */
    private static ColorMatrix contrast(float cont) {
        float offset = 255 * (-0.5f * cont + 0.5f);
        return new ColorMatrix(new float[] {
                cont, 0, 0, 0, offset,
                0, cont, 0, 0, offset,
                0, 0, cont, 0, offset,
                0, 0, 0, 1, 0,
        });
    }
}
