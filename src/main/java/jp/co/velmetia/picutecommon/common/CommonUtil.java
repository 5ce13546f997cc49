package jp.co.velmetia.picutecommon.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velmetia.picute_common.R;
import jp.co.velmetia.picutecommon.common.camera.CameraConst;

/**
 * 共通机能Utilクラス
 *
 */
public class CommonUtil {

    /**
     * Shared by every method, but only the reflective drawable lookup writes to it, and only to
     * log failed lookups.
     */
    protected static ShowLog log = new ShowLog("CommonUtil");

    /**
     * ResourceNameからResourceIdを取得する
     *
     * @param ResName
     * @return
     */
    public static int getResourdIdByResourdName(Context context, String ResName) {
        // Stays 0 when StringUtil.isEmpty reports the name empty, when no such field exists or
        // when it cannot be read, so 0 is the not-found result.
        int ResId = 0;
        if (!StringUtil.isEmpty(ResName)) {
            try {
                // getField sees only public fields and needs the exact identifier. Generated R
                // fields are static, so getInt(null) reads them without an instance.
                Field field = R.drawable.class.getField(ResName);
                field.setAccessible(true);
                try {
                    ResId = field.getInt(null);
                } catch (IllegalArgumentException e) {
                    log.showLogDebug("IllegalArgumentException:" + e.toString());
                } catch (IllegalAccessException e) {
                    log.showLogDebug("IllegalAccessException:" + e.toString());
                }
            } catch (NoSuchFieldException e) {
                log.showLogDebug("NoSuchFieldException:" + e.toString());
            }
        }
        return ResId;
    }

    /**
     * PXをDIPへ変換するメッソド
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: at density 2.0, 25px
        // gives 12.5+0.5=13.0, so 13dp. Negative inputs truncate toward zero instead.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * DIPをPXへ変換するメッソド
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as px2dip: at density 1.5, 20dp gives 30.0+0.5=30.5, which truncates to
        // 30px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * SD Card有無確認処理
     *
     * @return
     */
    public static boolean isSDCardExists() {
        boolean exists = false;
        // Only a fully mounted medium counts; MEDIA_MOUNTED_READ_ONLY and every other state give
        // false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            exists = true;
        }
        return exists;
    }

    /**
     * get Resource dir by Type
     *
     * @param type
     * @return
     */
    public static String getResourceDirByType(String type) {
        String url = "";
        // Calling equals on the constant means a null type does not throw. Any type other than the
        // skin type, null included, uses the resources directory.
        if (Constants.CODEBOOK_TYPE_ID_SKIN.equals(type)) {
            // 1.use Skin resource url
            url = Environment.getExternalStorageDirectory().getPath()
                    + Constants.SDCARD_DIR_SKINS;
        } else {
            // 2.use resource url
            url = Environment.getExternalStorageDirectory().getPath()
                    + Constants.SDCARD_DIR_RESOURCES;
        }
        return url;
    }

    /**
     *
     * @param context
     * @param type
     * @return
     */
    public static String getLowresResourceDirByType(Context context, String type) {
        // Resolves under the app's internal files directory, not external storage.
        String url = context.getFilesDir().getPath() + Constants.SUB_FOLDER_RESOURCE_L;
        return url;
    }

    /**
     *
     * @param context
     * @param type
     * @return
     */
    public static String getHighresResourceDirByType(Context context, String type) {
        String url = context.getFilesDir().getPath() + Constants.SUB_FOLDER_RESOURCE_H;
        return url;
    }


    /**
     *
     * @param context
     * @return
     */
    public static String getSkinDir(Context context) {
        // Nests the skin resource sub-folder under the same root that getSkinRootDir returns.
        String url = context.getFilesDir().getPath() + Constants.SUB_FOLDER_SKIN
                + Constants.SUB_FOLDER_SKIN_RES;
        return url;
    }

    /**
     *
     * @param context
     * @return
     */
    public static String getSkinRootDir(Context context) {
        String url = context.getFilesDir().getPath() + Constants.SUB_FOLDER_SKIN;
        return url;
    }

    /**
     *
     * @param context
     * @return
     */
    public static String getSkinIconDir(Context context) {
        // Icons sit beside the resource sub-folder, under the same skin root.
        String url = context.getFilesDir().getPath() + Constants.SUB_FOLDER_SKIN
                + Constants.SUB_FOLDER_SKIN_ICONS;
        return url;
    }

    /**
     *
     * @param context
     * @return
     */
    public static String getFontDir(Context context) {
        String url = context.getFilesDir().getPath() + Constants.SUB_FOLDER_FONT;
        return url;
    }

    public static String getStyleIconDir(Context context) {
        String url = context.getFilesDir().getPath() + Constants.SUB_STYLE_ICON;
        return url;
    }

    /**
     *
     * @param context
     * @param fontFileName
     * @return
     */
    public static Typeface getTypefaceByFileName(Context context, String fontFileName) {
        Typeface font = null;
        try {
            // Any exception, such as a missing or unparsable font file, is swallowed, so callers
            // get null and must check for it.
            font = Typeface.createFromFile(getFontDir(context) + File.separator
                    + fontFileName);
        } catch (Exception e) {
        }
        return font;
    }

    /**
     * 按类型取得图标的尺寸
     * @param type
     * @return
     */
    public static PointF getIconWidthAndHeightByType(String type) {
        // Width goes in x and height in y, so a label is 128 wide by 100 high. Unknown or null
        // types fall back to the stamp size of 64x64.
        PointF p = null;
        if (Constants.CODEBOOK_TYPE_ID_STAMP.equals(type)) {
            p = new PointF(64f, 64f);
        } else if (Constants.CODEBOOK_TYPE_ID_FRAME.equals(type)) {
            p = new PointF(128f, 128f);
        } else if (Constants.CODEBOOK_TYPE_ID_LABEL.equals(type)) {
            p = new PointF(128f, 100f);
        } else {
            p = new PointF(64f, 64f);
        }
        return p;
    }

    /**
     * 判断区域是否日本
     * @return
     */
    public static boolean isJapaneseLocal() {
        boolean isJaLocal = false;
        // Only the language code is compared, so Japanese with any country or variant counts.
        String language = Locale.getDefault().getLanguage();
        if (Locale.JAPANESE.toString().equals(language)) {
            isJaLocal = true;
        }
        return isJaLocal;
    }

    /**
     * 根据图片的实际长宽和需要的长宽
     * @param width_tmp
     * @param height_tmp
     * @param hopedWidth
     * @param hopedHeight
     * @return the sample factor: above 1 shrinks by it, below 1 (a source under half the hoped
     *         size) enlarges by its inverse, e.g. 0.5 doubles
     */
    public static float getScale(float width_tmp, float height_tmp, float hopedWidth,
            float hopedHeight) {
        float scale = 1;
        // 先判断图片大小和需要的宽高的大小
        if (width_tmp < hopedWidth && height_tmp < hopedHeight) {
            // Grows the source by doubling while each doubled side stays within the hoped size.
            // For 100x80 toward 500x400 it steps to 200x160 then 400x320, and 800 would exceed
            // 500, giving 0.25.
            while (!(width_tmp * 2 > hopedWidth) && !(height_tmp * 2 > hopedHeight)) {
                width_tmp *= 2;
                height_tmp *= 2;
                scale /= 2;
            }
        } else {
            // Entered when either side already reaches the hoped size. It halves while both halves
            // still reach it: 4000x3000 toward 1000x750 goes to 2000x1500 then 1000x750, giving 4.
            // One side short and the other long returns 1.
            while (!(width_tmp / 2 < hopedWidth) && !(height_tmp / 2 < hopedHeight)) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
        }
        return scale;
    }

    /**
     *
     * @param width_tmp
     * @param height_tmp
     * @param hopedWidth
     * @param hopedHeight
     * @return
     */
    public static int getScale2FitSize(float width_tmp, float height_tmp, float hopedWidth,
            float hopedHeight) {
        int scale = 1;
        // The square root of the area ratio is a per-side shrink factor, and the loop returns the
        // smallest power of two at or above it. 4000x3000 toward 1000x750 has ratio 16, root 4,
        // result 4; a root of 3 also gives 4; a smaller source still gives 1.
        double scale2 = Math.sqrt((1.0 * (width_tmp * height_tmp))
                / (hopedWidth * hopedHeight));
        while (scale2 > scale) {
            scale = scale * 2;
        }
        return scale;
    }

    /**
     * 取得颜色条ビットマップ
     *
     * @return
     */
    public static Bitmap getColorBitmap(Activity activity) {

        // 取得画面宽度
        int width = (int) (activity.getWindowManager()
                .getDefaultDisplay().getWidth() * 0.85f);

        // The bar spans 85% of the display width and is 20dp tall.
        int height = CommonUtil.dip2px(activity, 20);

        // A horizontal gradient over the full bar width. LinearGradient throws if the colour and
        // position arrays differ in length.
        Shader s = new LinearGradient(0, 0, width, 0,
                Constants.WORD_COLORS,
                Constants.WORD_POSITIONS,
                Shader.TileMode.MIRROR);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(s);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(width);

        Bitmap iBitmap = Bitmap.createBitmap(width,
                height, CameraConst.IMAGE_FORMAT);
        Canvas canvas = new Canvas(iBitmap);

        Rect rect = new Rect(0, 0, iBitmap.getWidth(), iBitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        // Clears to fully transparent so pixels outside the rounded corners stay clear.
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

        // 画圆角矩形
        int color = 0xFF424242;
        // 设置颜色
        paint.setColor(color);
        // 值越大角度越明显
        canvas.drawRoundRect(rectF, 10, 10, paint);

        // The rounded rectangle above shows the gradient, not 0xFF424242, because a shader
        // supplies the colour while the paint's alpha, opaque here, still applies. SRC_IN keeps
        // the next draw only where pixels are already opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(iBitmap, rect, rect, paint);

        return iBitmap;
    }

    /**
     * 取得滑块的bitmap后更新滑块view
     *
     * @param activity
     * @param blockView
     * @param x
     * @param color
     * @param barBmp
     */
    public static void refishSlideBlock(Activity activity, ImageView blockView, float x,
            int color, Bitmap barBmp) {

        // Does nothing unless the view exists and is visible, the colour is not transparent, x
        // lies strictly between 0 and the view width, and a bar bitmap is given.
        if (blockView != null && blockView.getVisibility() == View.VISIBLE) {
            if (color != Color.TRANSPARENT) {
                // 边界
                if (x > 0 && x < blockView.getWidth()) {
                    if (barBmp != null) {
                        // A new bitmap is allocated on each call, sized to the block view, and
                        // replaces the view's image.
                        Bitmap newb = Bitmap.createBitmap(blockView.getWidth(),
                                blockView.getHeight(), CameraConst.IMAGE_FORMAT);
                        Canvas c = new Canvas(newb);
                        Paint paint = new Paint();

                        // The bar's left edge lands 12dp left of x. At density 2.0 and x=100 it is
                        // drawn from 76px.
                        c.drawBitmap(barBmp, x - CommonUtil.dip2px(activity, 12), 0, paint);
                        blockView.setImageBitmap(newb);
                    }
                }
            }
        }
    }

    /**
     * 取得滑块的初始X坐标
     *
     * @param colorView
     * @param colorBitmap
     * @param color
     * @return
     */
    public static float getSlideBlockInitX(ImageView colorView, Bitmap colorBitmap, int color) {
        // -1 tells the caller that a precondition failed and no position was computed.
        float xTmp = -1;

        if (colorView != null && colorView.getVisibility() == View.VISIBLE
                && colorView.getWidth() > 0
                && colorBitmap != null && colorBitmap.getWidth() > 0
                && colorBitmap.getHeight() > 0 && color != Color.TRANSPARENT) {

            // The cast requires FrameLayout layout parameters; any other type throws
            // ClassCastException.
            FrameLayout.LayoutParams viewParam =
                    (FrameLayout.LayoutParams) colorView.getLayoutParams();

            int viewMarginLeft = 0;
            if (viewParam != null) {
                viewMarginLeft = viewParam.leftMargin;
            }

            // Integer halving comes first, then the view-to-bitmap ratio, then the left margin,
            // giving the bar centre in parent coordinates. Bitmap 301, view 600, margin 20: 150 ×
            // 600/301 ≈ 299.0, plus 20 ≈ 319.0.
            xTmp = (colorBitmap.getWidth() / 2)
                    * ((float) colorView.getWidth() / colorBitmap.getWidth())
                    + viewMarginLeft;

        }

        return xTmp;
    }


    /**
     * 取得colorBitmap的最中点的颜色值
     *
     * @param colorBitmap
     * @return
     */
    public static int getCenterColor(Bitmap colorBitmap) {
        int color = Color.TRANSPARENT;
        if (colorBitmap != null && colorBitmap.getWidth() > 0) {
            // Samples the middle column at row 1, so the bitmap needs a height of at least 2 or
            // getPixel throws.
            color = colorBitmap.getPixel(colorBitmap.getWidth() / 2, 1);
        }
        return color;
    }

    /**
     *
     * @param tv
     * @param text
     * @param textWidth
     * @param TextViewSize
     * @param balloonFlg
     * @return
     */
    public static float refitText(TextView tv, String text, int textWidth, int TextViewSize,
            boolean balloonFlg) {
        //calculate maximum width for text
        int availableWidth = (textWidth - tv.getPaddingLeft() - tv.getPaddingRight());
        // A size outside the allowed range becomes the maximum, not the nearest bound, so a
        // too-small request ends up at FONT_SIZE_MAX.
        float trySize = TextViewSize;

        if (trySize < Constants.FONT_SIZE_MIN || trySize > Constants.FONT_SIZE_MAX) {
            trySize = Constants.FONT_SIZE_MAX;
        }

        if (balloonFlg) {
            // Balloon text is measured against 1.8 times the inner width, so text wider than one
            // line can pass here and is handled by the line-count loop below.
            availableWidth = (int) (1.8 * availableWidth);
        }

        // With no positive width the view's text size is left untouched and the validated size is
        // returned.
        if (textWidth > 0) {
            Paint testPaint = new Paint();
            //whil it is bigger than available width
            // decrease font size
            // text may be too big for line, when word is wider than line
            // we must to decrease text size to avoid cut symbols

            tv.setTextSize(trySize);
            // Measuring follows setTextSize so the paint reflects the new size. setTextSize takes
            // scaled units while measureText returns pixels. Each pass lowers the size by 1.
            testPaint.set(tv.getPaint());
            float textLength = testPaint.measureText(text);
            while (textLength > availableWidth) {
                --trySize;
                if (trySize < Constants.FONT_SIZE_MIN) {
                    trySize = Constants.FONT_SIZE_MIN;
                    tv.setTextSize(trySize);
                    // 已到最小字号
                    break;
                }
                tv.setTextSize(trySize);
                testPaint = tv.getPaint();
                textLength = testPaint.measureText(text);
            }

            // Requires the view to be laid out: a zero height makes createBitmap throw. The bitmap
            // serves only as a drawing target.
            Bitmap tBmp = Bitmap.createBitmap(
                    textWidth, tv.getHeight(),
                    CameraConst.IMAGE_FORMAT);
            Canvas textCanvas = new Canvas(tBmp);
            tv.draw(textCanvas);

            // Balloon text keeps shrinking by 2 while it has more than two lines, or two lines at
            // a size above 40, but not below 5.
            if (balloonFlg) {
                do {
                    // Example: a balloon at size 46 that stays on two lines goes to 44, 42, then
                    // 40. At 40 the two-line, above-40 test fails, so the loop breaks there.
                    if (trySize <= Constants.FONT_SIZE_MIN || !((tv.getLineCount() == 2 && trySize > 40f) || tv.getLineCount() > 2)) {
                        break;
                    }
                    trySize = Math.max(trySize - 2, Constants.FONT_SIZE_MIN);
                    tv.setTextSize(trySize);
                    tv.draw(textCanvas);
                } while (!(tv.getLineCount() == 2 && trySize < 40f));
            } else {
                // Plain text shrinks by 2 until it fits on one line, but not below 5.
                while (tv.getLineCount() >= 2 && trySize > Constants.FONT_SIZE_MIN) {
                    // Each pass redraws, then rechecks the line count; a single line ends the loop
                    // early.
                    trySize = Math.max(trySize - 2, Constants.FONT_SIZE_MIN);
                    tv.setTextSize(trySize);
                    tv.draw(textCanvas);
                    if (tv.getLineCount() == 1) {
                        break;
                    }
                }
            }

            // 释放内存
            tBmp.recycle();
            System.gc();

            // The returned size is also the size left applied to the TextView.
            return trySize;
        } else {
            return trySize;
        }
    }

    /**
     * 取得标题map
     * @return
     */
    public static Map<String, Map<String, String>> getShopTitleMap() {
        // Builds fresh maps on each call, holding one outer entry whose inner map carries the
        // top-page title, so callers may modify the result.
        Map<String, Map<String, String>> titleMap = new HashMap<String, Map<String, String>>();
        Map<String, String> ohterPageMap = new HashMap<String, String>();

        String key = Constants.SHOP_TITLE_KIND_TOP;
        ohterPageMap.put(key, Constants.SHOP_TITLE_TOP_NAME);
        titleMap.put(Constants.KEY_OHTER_PAGE_KIND, ohterPageMap);

        return titleMap;
    }

    /**
     * 设置版权description
     *
     * @param txtView
     * @param copyRight
     */
    public static void setCopyRightTextView(TextView txtView, String copyRight) {
        if (StringUtil.isEmpty(copyRight)) {
            txtView.setText("");
            txtView.setVisibility(View.GONE);
        } else {
            Paint paint = txtView.getPaint();
            Rect bounds = new Rect();
            paint.getTextBounds(copyRight, 0, copyRight.length(), bounds);
            Paint paintBg = new Paint();
            paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintBg.setColor(
                    Color.argb(200, 105, 105, 105)
                    );

            int lefPadding = txtView.getPaddingLeft();
            int rightPadding = txtView.getPaddingRight();
            int topPadding = txtView.getPaddingTop();
            int bottomPadding = txtView.getPaddingBottom();

            // The badge is sized from the text bounds plus padding, not from the view. Bounds
            // 200x30 with 10px padding on each side give 220x50, and a radius of half the height
            // (25) makes the ends semicircles.
            int width = lefPadding + (bounds.right - bounds.left) + rightPadding;
            int height = topPadding + (bounds.bottom - bounds.top) + bottomPadding;

            Bitmap newb = Bitmap.createBitmap(width,
                    height, CameraConst.IMAGE_FORMAT);
            Canvas c = new Canvas(newb);

            RectF rectF = new RectF(0, 0, width, height); // 设置个新的长方形

            // drw rect
            c.drawRoundRect(rectF, height / 2f, height / 2f, paintBg);
            // Reuses the same paint to stroke a 2px grey outline over the translucent fill. Half
            // of the stroke falls outside the bitmap and is clipped.
            paintBg.setColor(Color.GRAY);
            paintBg.setStrokeWidth(2);
            paintBg.setStyle(Paint.Style.STROKE);
            c.drawRoundRect(rectF, height / 2f, height / 2f, paintBg);

            // The bitmap becomes the view's background, so it is stretched to the view's real
            // size.
            txtView.setBackgroundDrawable(new BitmapDrawable(newb));

            txtView.setText(copyRight);
            txtView.setVisibility(View.VISIBLE);

        }
    }
}
