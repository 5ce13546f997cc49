/*
 * picute: native image effects for jp.co.velmetia.piceffect.PicEffect
 *
 * Built as libpicute.so and loaded by PicEffect with System.loadLibrary("picute").
 * Only plain arithmetic is used (no libm), so the library links with nothing but libc.
 */
#include <jni.h>

/*
 * Vignette shape. The distance of a pixel from the centre is measured on an ellipse that fits
 * the picture, squared and scaled so that the centre is 0.0 and each corner is 1.0 (the middle
 * of an edge is 0.5). Pixels inside VIGNETTE_INNER keep their colour; from there to the corners
 * the colour is scaled down along a smoothstep curve, reaching 1 - VIGNETTE_STRENGTH at the
 * corners (0.35 of the original there).
 */
#define VIGNETTE_INNER    0.20f
#define VIGNETTE_STRENGTH 0.65f

static void throwException(JNIEnv *env, const char *className, const char *message)
{
    jclass cls = (*env)->FindClass(env, className);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
        (*env)->DeleteLocalRef(env, cls);
    }
}

/*
 * Darkens an ARGB_8888 pixel array (Bitmap.getPixels layout, row after row, stride = width)
 * towards its edges. Alpha is kept as it is; R, G and B are multiplied by the same factor.
 * The array is changed in place.
 */
static void applyVignette(jint *pixels, int width, int height)
{
    const float halfW = width * 0.5f;
    const float halfH = height * 0.5f;
    const float centerX = (width - 1) * 0.5f;
    const float centerY = (height - 1) * 0.5f;
    const float range = 1.0f - VIGNETTE_INNER;
    int x;
    int y;

    for (y = 0; y < height; y++) {
        float dy = (y - centerY) / halfH;
        float dy2 = dy * dy;
        jint *row = pixels + (long)y * width;

        for (x = 0; x < width; x++) {
            float dx = (x - centerX) / halfW;
            /* 0.0 at the centre, 1.0 at the corners */
            float d2 = (dx * dx + dy2) * 0.5f;
            float t;
            float factor;
            unsigned int argb;
            unsigned int a;
            unsigned int r;
            unsigned int g;
            unsigned int b;
            int f;

            if (d2 <= VIGNETTE_INNER) {
                continue;
            }
            t = (d2 - VIGNETTE_INNER) / range;
            if (t > 1.0f) {
                t = 1.0f;
            }
            /* smoothstep: no visible edge where the darkening starts */
            factor = 1.0f - VIGNETTE_STRENGTH * (t * t * (3.0f - 2.0f * t));
            /* 8.8 fixed point, rounded */
            f = (int)(factor * 256.0f + 0.5f);

            argb = (unsigned int)row[x];
            a = argb & 0xff000000u;
            r = (((argb >> 16) & 0xffu) * f + 128) >> 8;
            g = (((argb >> 8) & 0xffu) * f + 128) >> 8;
            b = ((argb & 0xffu) * f + 128) >> 8;
            if (r > 255) r = 255;
            if (g > 255) g = 255;
            if (b > 255) b = 255;
            row[x] = (jint)(a | (r << 16) | (g << 8) | b);
        }
    }
}

/*
 * Class:     jp_co_velmetia_piceffect_PicEffect
 * Method:    applyVignetteNative
 * Signature: ([III)V
 */
JNIEXPORT void JNICALL Java_jp_co_velmetia_piceffect_PicEffect_applyVignetteNative
  (JNIEnv *env, jclass clazz, jintArray pixels, jint width, jint height)
{
    jsize length;
    jint *data;

    (void)clazz;

    if (pixels == NULL) {
        throwException(env, "java/lang/NullPointerException", "pixels is null");
        return;
    }
    if (width <= 0 || height <= 0) {
        return;
    }
    length = (*env)->GetArrayLength(env, pixels);
    if ((long long)width * (long long)height > (long long)length) {
        throwException(env, "java/lang/ArrayIndexOutOfBoundsException",
                "pixels is shorter than width * height");
        return;
    }

    data = (jint *)(*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
    if (data == NULL) {
        /* OutOfMemoryError is already pending */
        return;
    }
    applyVignette(data, width, height);
    /* mode 0: copy back (if a copy was made) and free */
    (*env)->ReleasePrimitiveArrayCritical(env, pixels, data, 0);
}
