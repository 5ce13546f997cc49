/*
 * Manages skinned images and buttons for one activity, keyed by view id. Each entry is registered
 * once, which loads its bitmaps for the current skin mode, and show() then pushes them onto the
 * views. refreshSkin() reloads the image and button entries for a new mode and shows them again.
 * recycle() frees the bitmaps of all three maps but keeps the entries in place. In the default
 * mode images come from app resources by name; in any other mode they are read as PNG files under
 * the skin directory.
 */
package jp.co.velmetia.picutecommon.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import jp.co.velmetia.picutecommon.control.activity.base.AbstractBaseActivity;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.IconFileDto;
import jp.co.velmetia.picutecommon.control.dto.IconRDto;

/**
 * スキン管理機能
 *
 */
public class ActivitySkinUtil {
    private AbstractBaseActivity activity;
    private int widthPixels;
    private int heightPixels;
    /**
     * Mode the loaded bitmaps belong to; it is compared against
     * Constants.SP_VALUE_SKIN_MODE_DEFAULT to choose between resources and files.
     */
    private String skinMode;
    /**
     * Directory under which non-default skin PNG files are looked up.
     */
    private String skinRoot;
    private HashMap<Integer, ImageObj> imageMap;
    private HashMap<Integer, ButtonObj> buttonMap;
    /**
     * Keyed by list position rather than view id; refreshSkin and show never touch it, so these
     * entries keep the bitmaps of the mode in force when they were registered.
     */
    private HashMap<Integer, ButtonObj> repeatButtonMap;
    /**
     * Used only to read View's protected state-set constants when building press selectors.
     */
    private MyView myView;

    public ActivitySkinUtil(AbstractBaseActivity _activity, String skinMode, int widthPixels, int heightPixels) {
        this.activity = _activity;
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.skinMode = skinMode;
        this.skinRoot = CommonUtil.getSkinDir(activity);

        imageMap = new HashMap<Integer, ImageObj>();
        buttonMap = new HashMap<Integer, ButtonObj>();
        repeatButtonMap = new HashMap<Integer, ButtonObj>();
        myView = new MyView(_activity);
    }

    public void refreshSkin(String _skinMode) {
        // Asking for the mode already in use returns early, so no bitmaps are reloaded.
        if (skinMode.equals(_skinMode)) {
            return;
        }

        skinMode = _skinMode;

        // 画像変更
        Set<Integer> imageset = imageMap.keySet();
        // Iteration follows HashMap order, not registration order.
        for (int key : imageset) {
            ImageObj imageObj = imageMap.get(key);
            if (null != imageObj) {
                imageObj.apply(skinMode);
            }
        }
        // ボタン画像変更
        Set<Integer> buttonset = buttonMap.keySet();
        for (int key : buttonset) {
            ButtonObj buttonObj = buttonMap.get(key);
            if (null != buttonObj) {
                buttonObj.apply(skinMode);
            }
        }
        // 表示
        show();
    }

    /**
     * 座標位置指定（ボタン）
     * 
     * @param id
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setButtonPosition(int id, float left, float top, float right, float bottom) {
        if (buttonMap.containsKey(id)) {
            // The position is stored but not applied until the next show() of that button;
            // unregistered ids are ignored.
            buttonMap.get(id).setButtonPosition(new ButtonPosition(widthPixels, heightPixels, left, top, right, bottom));
        }
    }

    /**
     * 表示
     */
    public void show() {
        // 画像表示
        Set<Integer> imageset = imageMap.keySet();
        for (int key : imageset) {
            ImageObj obj = imageMap.get(key);
            if (null != obj) {
                obj.show();
            }
        }
        // ボタン表示
        Set<Integer> buttonset = buttonMap.keySet();
        for (int key : buttonset) {
            ButtonObj obj = buttonMap.get(key);
            if (null != obj) {
                obj.show();
            }
        }
    }

    /**
     * ビットマップのリサイクル
     */
    public void recycle() {
        // 画像リサイクル
        Set<Integer> imageset = imageMap.keySet();
        for (int key : imageset) {
            ImageObj obj = imageMap.get(key);
            if (null != obj) {
                obj.recycle();
            }
        }
        // ボタン画像リサイクル
        Set<Integer> buttonset = buttonMap.keySet();
        for (int key : buttonset) {
            ButtonObj obj = buttonMap.get(key);
            if (null != obj) {
                obj.recycle();
            }
        }
        // リピートボタン画像リサイクル
        Set<Integer> repeatbuttonset = repeatButtonMap.keySet();
        for (int key : repeatbuttonset) {
            ButtonObj obj = repeatButtonMap.get(key);
            if (null != obj) {
                obj.recycle();
            }
        }

        // The entries stay in the maps with their images released, so a later show() needs fresh
        // apply() calls first.
        System.gc();
    }

    /**
     * 画像登録
     * 
     * @param id
     * @param res
     */
    public void registImage(int id, String res) {
        // 登録済の場合
        if (imageMap.containsKey(id)) {
            // Releasing the old entry's bitmaps before replacing it means registering an id twice
            // frees the first load rather than keeping both.
            ImageObj obj = imageMap.get(id);
            if (null != obj) {
                obj.recycle();
            }
            imageMap.remove(id);
        }
        // 新規登録
        ImageObj obj = new ImageObj(id, res);
        // The image is loaded for the current mode right away, but the view changes only when
        // show() is called.
        obj.apply(skinMode);
        imageMap.put(id, obj);
    }

    /**
     * ボタン登録
     * 
     * @param id
     * @param res
     * @param resPush
     * @param bgRes
     * @param bgResPush
     */
    public void registButton(int id, String res, String resPush, String bgRes, String bgResPush) {
    	// 登録済の場合
        if (buttonMap.containsKey(id)) {
            ButtonObj obj = buttonMap.get(id);
            if (null != obj) {
                obj.recycle();
            }
            buttonMap.remove(id);
        }
        // 新規登録
        ButtonObj obj = new ButtonObj(id, res, resPush, bgRes, bgResPush);
        // Bitmaps are loaded now; the view itself is updated only by show().
        obj.apply(skinMode);
        buttonMap.put(id, obj);
    }

    /**
     * ボタン登録
     * 
     * @param id
     * @param res
     * @param resPush
     * @param bgRes
     * @param bgResPush
     */
    public void registButtonShow(int id, String res, String resPush, String bgRes, String bgResPush) {
        // 登録
        registButton(id, res, resPush, bgRes, bgResPush);
        // 表示
        buttonMap.get(id).show();
    }

    /**
     * スイッチボタン登録
     * 
     * @param id
     * @param res
     * @param resPush
     * @param bgRes
     * @param bgResPush
     */
    public void registSwitchButton(int id, String res, String resPush, String bgRes, String bgResPush) {
        // 登録
        registButton(id, res, resPush, bgRes, bgResPush);
        // スイッチON
        buttonMap.get(id).setSwitchEnabled();
        // 表示
        buttonMap.get(id).show();
    }

    /**
     * ボタン登録
     * 
     * @param id
     * @param res
     * @param resPush
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void registButton(int id, String res, String resPush, float left, float top, float right, float bottom) {
        // 登録済の場合
        if (buttonMap.containsKey(id)) {
            ButtonObj obj = buttonMap.get(id);
            if (null != obj) {
                obj.recycle();
            }
            buttonMap.remove(id);
        }
        // 新規登録
        ButtonObj obj = new ButtonObj(id, res, resPush, new ButtonPosition(widthPixels, heightPixels, left, top, right, bottom));
        obj.apply(skinMode);
        buttonMap.put(id, obj);
    }

    /**
     * リピートボタン登録
     * 
     * @param position
     * @param res
     * @param resPush
     * @param bgRes
     * @param bgResPush
     */
    public void registRepeatButton(int position, String res, String resPush, String bgRes, String bgResPush) {
        // 登録済の場合
        if (repeatButtonMap.containsKey(position)) {
            ButtonObj obj = repeatButtonMap.get(position);
            if (null != obj) {
                obj.recycle();
            }
            repeatButtonMap.remove(position);
            // Asks for a collection after dropping the old bitmaps, before the new ones are
            // loaded.
            System.gc();
        }
        // 新規登録
        ButtonObj obj = new ButtonObj(position, res, resPush, bgRes, bgResPush);
        obj.apply(skinMode);
        repeatButtonMap.put(position, obj);
    }

    /**
     * リピートボタン背景指定
     * 
     * @param position
     * @return
     */
    public IconDto getRepeatButtonBg(int position) {
        // The modulo wraps any position onto keys 0 to size-1. With 3 repeat buttons registered,
        // position 7 reads key 1. The lookup only finds an entry when the repeat buttons were
        // registered under exactly those keys. An empty map returns null.
        int size = repeatButtonMap.size();
        return (size > 0) ? repeatButtonMap.get((position % size)).getBg() : null;
    }

    public void showButtonSwitchPush(int id, boolean isPush) {
        // Only switch buttons that have an image react; see show(boolean).
        if (buttonMap.containsKey(id)) {
            buttonMap.get(id).show(isPush);
        }
    }

    /**
     * ボタン座標位置
     */
    private class ButtonPosition {
        /**
         * Screen size in pixels, captured when the position is created.
         */
        private int widthPixels;
        private int heightPixels;
        /**
         * Positions are fractions of the screen size, normally between 0 and 1.
         */
        private float left;
        private float top;
        private float right;
        private float bottom;

        public ButtonPosition(int widthPixels, int heightPixels, float left, float top, float right, float bottom) {
            this.widthPixels = widthPixels;
            this.heightPixels = heightPixels;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getLeftMargin() {
            // With 1080 px width and left 0.25, the margin is 270 px; casting to int drops any
            // fraction.
            return (int) (widthPixels * left);
        }

        public int getTopMargin() {
            return (int) (heightPixels * top);
        }

        public int getWidth() {
            // Width comes from the fractional span. With right 0.75 and left 0.25 on 1080 px this
            // gives 540 px.
            return (int) (widthPixels * (right - left));
        }

        public int getHeight() {
            // Height comes from the vertical span. With 1920 px height, top 0.5 and bottom 0.75
            // this gives 480 px, and the top margin is 960 px.
            return (int) (heightPixels * (bottom - top));
        }
    }

    /**
     * 画像
     */
    private class ImageObj {
        private String res;
        private IconDto image;
        private View view;

        public ImageObj(int id, String res) {
            this.res = res;
            // The view may be null if the id is not in the activity's layout; show() then does
            // nothing.
            view = activity.findViewById(id);
        }

        public void apply(String skinMode) {
            // ビットマップのリサイクル
            if (null != image) {
                image.recycle();
                image = null;
            }
            // イメージセット
            if (Constants.SP_VALUE_SKIN_MODE_DEFAULT.equals(skinMode)) {
                // In the default mode res is a resource name resolved to an id; otherwise it is a
                // file base name. For "btn", the file is skinRoot/btn.png.
                int resId = CommonUtil.getResourdIdByResourdName(activity, res);
                image = new IconRDto(activity, null, resId, 0);
            } else {
                String fullpath = skinRoot + File.separator + res + ".png";
                image = new IconFileDto(activity, null, fullpath, null);
            }
        }

        public void show() {
            if (null != view) {
                // Resource-backed images set the view background by id; file-backed ones wrap the
                // loaded bitmap.
                if (image instanceof IconRDto) {
                    view.setBackgroundResource(((IconRDto) image).getImageRes());
                } else {
                    view.setBackgroundDrawable(new BitmapDrawable(image.getImageBmp()));
                }
            }
        }

        public void recycle() {
            if (null != image) {
                image.recycle();
                image = null;
            }
        }
    }

    /**
     * ボタン
     */
    private class ButtonObj {
        private String res;
        private String resPush;
        private String bgRes;
        private String bgResPush;
        private IconDto image;
        private IconDto bgImage;
        private ButtonPosition pos;
        // 表示付属
        private View view;
        private boolean isSwitch;

        /**
         * Images are loaded later by apply(); the constructor only resolves the view.
         */
        public ButtonObj(int id, String res, String resPush, String bgRes, String bgResPush) {
            this.res = res;
            this.resPush = resPush;
            this.bgRes = bgRes;
            this.bgResPush = bgResPush;
            image = null;
            bgImage = null;
            pos = null;
            // view取得
            view = activity.findViewById(id);
            isSwitch = false;
        }

        /**
         * Uses the fractional screen position instead of background images.
         */
        public ButtonObj(int id, String res, String resPush, ButtonPosition pos) {
            this.res = res;
            this.resPush = resPush;
            this.bgRes = null;
            this.bgResPush = null;
            image = null;
            bgImage = null;
            this.pos = pos;
            // view取得
            view = activity.findViewById(id);
            isSwitch = false;
        }

        public void setSwitchEnabled() {
            isSwitch = true;
        }

        public void setButtonPosition(ButtonPosition pos) {
            this.pos = pos;
        }

        public void apply(String skinMode) {
            // ビットマップのリサイクル
            if (null != image) {
                image.recycle();
                image = null;
            }
            if (null != bgImage) {
                bgImage.recycle();
                bgImage = null;
            }
            // イメージセット
            if (Constants.SP_VALUE_SKIN_MODE_DEFAULT.equals(skinMode)) {
                // 画像
                int normalId = CommonUtil.getResourdIdByResourdName(activity, res);
                int pushId = CommonUtil.getResourdIdByResourdName(activity, resPush);
                if (normalId != 0) {
                    image = new IconRDto(activity, null, normalId, pushId);
                }
                // 背景
                int normalBgId = CommonUtil.getResourdIdByResourdName(activity, bgRes);
                int pushBgId = CommonUtil.getResourdIdByResourdName(activity, bgResPush);
                if (normalBgId != 0) {
                    bgImage = new IconRDto(activity, null, normalBgId, pushBgId);
                }
            } else {
                // 画像
                String normalPath = StringUtil.isEmpty(res) ? null : skinRoot + File.separator + res + ".png";
                String pushPath = StringUtil.isEmpty(resPush) ? null : skinRoot + File.separator + resPush + ".png";
                if (!StringUtil.isEmpty(normalPath)) {
                    image = new IconFileDto(activity, null, normalPath, pushPath);
                }
                // 背景
                String normalBgPath = StringUtil.isEmpty(bgRes) ? null : skinRoot + File.separator + bgRes + ".png";
                String pushBgPath = StringUtil.isEmpty(bgResPush) ? null : skinRoot + File.separator + bgResPush + ".png";
                if (!StringUtil.isEmpty(normalBgPath)) {
                    bgImage = new IconFileDto(activity, null, normalBgPath, pushBgPath);
                }
            }
        }

        public void show() {
            if (null != view) {
                // The foreground image goes to the view's ImageView content, and the background
                // goes to the view background.
                if ((null != image) && (null != image.getImageBmp())) {
                    // 画像のみ設定
                    if (null == image.getImageBmpD()) {
                        ((ImageView) view).setImageBitmap(image.getImageBmp());
                    } else {
                        // StateListDrawable uses the first state set that matches. Pressed,
                        // enabled-focused and focused views get the pushed bitmap, and plain
                        // enabled views get the normal one. EMPTY_STATE_SET matches any state, so
                        // it must stay last as the fallback.
                        StateListDrawable imageSelector = new StateListDrawable();
                        Drawable n = new BitmapDrawable(image.getImageBmp());
                        Drawable d = new BitmapDrawable(image.getImageBmpD());
                        imageSelector.addState(myView.getPRESSED_ENABLED_STATE_SET(), d);
                        imageSelector.addState(myView.getENABLED_FOCUSED_STATE_SET(), d);
                        imageSelector.addState(myView.getENABLED_STATE_SET(), n);
                        imageSelector.addState(myView.getFOCUSED_STATE_SET(), d);
                        imageSelector.addState(myView.getEMPTY_STATE_SET(), n);
                        // セット
                        ((ImageView) view).setImageDrawable(imageSelector);
                    }
                }
                // 背景
                if ((null != bgImage) && (null != bgImage.getImageBmp())) {
                    // 画像のみ設定
                    if (null == bgImage.getImageBmpD()) {
                        view.setBackgroundDrawable(new BitmapDrawable(bgImage.getImageBmp()));
                    } else {
                        StateListDrawable imageSelector = new StateListDrawable();
                        Drawable n = new BitmapDrawable(bgImage.getImageBmp());
                        Drawable d = new BitmapDrawable(bgImage.getImageBmpD());
                        imageSelector.addState(myView.getPRESSED_ENABLED_STATE_SET(), d);
                        imageSelector.addState(myView.getENABLED_FOCUSED_STATE_SET(), d);
                        imageSelector.addState(myView.getENABLED_STATE_SET(), n);
                        imageSelector.addState(myView.getFOCUSED_STATE_SET(), d);
                        imageSelector.addState(myView.getEMPTY_STATE_SET(), n);
                        // セット
                        view.setBackgroundDrawable(imageSelector);
                    }
                }
                // 座標
                if (null != pos) {
                    // Margins and size are applied only when the parent is a RelativeLayout, since
                    // the layout params are cast to RelativeLayout.LayoutParams.
                    ViewParent parent = view.getParent();
                    if (parent instanceof RelativeLayout) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        lp.leftMargin = pos.getLeftMargin();
                        lp.topMargin = pos.getTopMargin();
                        lp.width = pos.getWidth();
                        lp.height = pos.getHeight();
                        view.setLayoutParams(lp);
                    }
                }
            }
        }

        public void show(boolean isPush) {
            // Swaps the foreground bitmap directly instead of relying on a state selector, so the
            // pushed look stays until this is called again with false.
            if ((null != view) && (isSwitch) && (null != image)) {
                if (isPush) {
                    ((ImageView) view).setImageBitmap(image.getImageBmpD());
                } else {
                    ((ImageView) view).setImageBitmap(image.getImageBmp());
                }
            }
        }

        /**
         * The image references are kept after recycling; a following apply() first recycles them
         * again and then reloads.
         */
        public void recycle() {
            if (null != image) {
                image.recycle();
            }
            if (null != bgImage) {
                bgImage.recycle();
            }
        }

        /**
         * Gives out the background images used for repeat buttons in getRepeatButtonBg.
         */
        public IconDto getBg() {
            return bgImage;
        }
    }

    /**
     * Subclasses View because the state-set constants are protected in View and can only be read
     * from a subclass.
     */
    private class MyView extends View {
        public MyView(Context context) {
            super(context);
        }

        public int[] getPRESSED_ENABLED_STATE_SET() {
            return View.PRESSED_ENABLED_STATE_SET;
        }

        public int[] getENABLED_FOCUSED_STATE_SET() {
            return View.ENABLED_FOCUSED_STATE_SET;
        }

        public int[] getENABLED_STATE_SET() {
            return View.ENABLED_STATE_SET;
        }

        public int[] getFOCUSED_STATE_SET() {
            return View.FOCUSED_STATE_SET;
        }

        public int[] getEMPTY_STATE_SET() {
            return View.EMPTY_STATE_SET;
        }
    }
}
