/*
 * Runs a photo editing screen for the image whose URI arrives in the "img" extra, stacking four
 * same-sized overlays over one another: photo, frame, stamps and touch controllers. Taps on
 * stamps, frames and effects change those overlays and add undoable entries to mActionList, in
 * which mActionCount marks how many entries are applied. The entries at or after mActionCount can
 * be redone, and recording any new entry first drops them. Setup runs in a fixed order: onCreate
 * finds the views and loads the menu lists, onStart builds the skin and the bitmap cache, and the
 * first onWindowFocusChanged measures the overlays and builds the photo view. Completing the edit
 * saves a preview image on a background task and opens PicturePreviewActivity for a result.
 */
package jp.co.velmetia.pixtylin.control.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velmetia.picutecommon.common.BitmapCacheUtil;
import jp.co.velmetia.picutecommon.common.BitmapUtil;
import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.Constants;
import jp.co.velmetia.picutecommon.common.PicEffectUtil;
import jp.co.velmetia.picutecommon.common.ShowLog;
import jp.co.velmetia.picutecommon.common.StringUtil;
import jp.co.velmetia.picutecommon.common.camera.CameraConst;
import jp.co.velmetia.picutecommon.common.camera.IllustrationSetup;
import jp.co.velmetia.picutecommon.common.camera.ImageSaver;
import jp.co.velmetia.picutecommon.common.camera.ScreenSetup;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuEffectGridAdapter;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuFrameGridAdapter;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuFrameStyleAdapter;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuStampGridAdapter;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuStampLabelGridAdapter;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuStampStyleAdapter;
import jp.co.velmetia.picutecommon.control.activity.adapter.MenuStampWordsGridAdapter;
import jp.co.velmetia.picutecommon.control.dto.HistoryBaseDto;
import jp.co.velmetia.picutecommon.control.dto.HistoryEffectDto;
import jp.co.velmetia.picutecommon.control.dto.HistoryFrameSwitchActionDto;
import jp.co.velmetia.picutecommon.control.dto.HistoryItemAddRemoveDto;
import jp.co.velmetia.picutecommon.control.dto.HistoryKoroDto;
import jp.co.velmetia.picutecommon.control.dto.IconDto;
import jp.co.velmetia.picutecommon.control.dto.PicEditInfoDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceEffectDto;
import jp.co.velmetia.picutecommon.control.dto.ResourceWordsDto;
import jp.co.velmetia.picutecommon.control.facade.PictureEditorFacade;
import jp.co.velmetia.picutecommon.view.ActionHistoryListener;
import jp.co.velmetia.picutecommon.view.EffectGallery;
import jp.co.velmetia.picutecommon.view.FlingCanvasView;
import jp.co.velmetia.picutecommon.view.PicBaseImageView;
import jp.co.velmetia.picutecommon.view.PicControllerImageView;
import jp.co.velmetia.picutecommon.view.PicDeleteControllerImageView;
import jp.co.velmetia.picutecommon.view.PicFrameImageView;
import jp.co.velmetia.picutecommon.view.PicPhotoImageView;
import jp.co.velmetia.picutecommon.view.PicStampImageView;
import jp.co.velmetia.pixtylin.R;
import jp.co.velmetia.pixtylin.control.activity.base.AbstractBaseActivity;

/**
 * Implements View.OnTouchListener because addStamp registers the activity itself as the touch
 * listener of every stamp view it creates, so stamp drags and taps arrive in onTouch.
 */
public class PictureEditorActivity extends AbstractBaseActivity implements View.OnTouchListener {

	private static final String TAG = PictureEditorActivity.class.getName();
	
    /**
     * sub menu status
     **/
    private String mCurrentStampTypeId;
    /**
     * The style chosen for each stamp type is kept in its own field, so switching between types
     * brings back the style the user last picked for that type. refreshGridStatus writes these
     * fields and setStampStyle reads them.
     */
    private String mCurrentStampStampStyleId;
    private String mCurrentStampKoroStyleId;
    private String mCurrentStampLabelStyleId;
    private String mCurrentFrameStyleId;

    /**
     * Style lists for each menu, loaded once per skin mode in refreshResources and emptied and
     * nulled in destroyGlobal.
     */
    private List<IconDto> mMenuStampStampResList;
    private List<IconDto> mMenuStampKoroResList;
    private List<IconDto> mMenuStampLabelResList;
    private List<IconDto> mMenuFrameResList;

    /**
     * Gallery position of the last effect the user tapped, or -1 if none has been tapped. The
     * effect button reopens the gallery at this position, but positions 0 and -1 both map to 1.
     */
    private int mPosition = -1;
    private TextView txtViewCopyrightStamp = null;
    private TextView txtViewCopyrightFrame = null;
    private String mCurrentStampStampCopyright = null;
    private String mCurrentStampKoroCopyright = null;
    private String mCurrentStampLabelCopyright = null;
    private String mCurrentFrameCopyright = null;
    private ResourceDto mInitFrameDto;//第一次要套入的frameDto
    /**
     * Last stamp type and style seen by canClearBitmapCache. Opening the frame menu resets both to
     * "", which makes the next check report a change.
     */
    private String mLastStampType = "";
    private String mLastStampStyle = "";

    
    /**
     * Set once the first onWindowFocusChanged has built the photo view and controllers, so later
     * focus changes do not rebuild them.
     */
    private boolean initedFlg = false;
    private Uri imgPath = null;
    /**
     * Ratio of on-screen width to the 4:3 image resolution, computed in resetScreenSetup. Every
     * photo view gets this as its minimum zoom and twice this as its maximum.
     */
    private float mMinZoom;
    private BitmapCacheUtil mBitmapCache = null;
    /**
     * Time in milliseconds of the last back press that reached the exit check; it is used to
     * require a second press within 3000 ms.
     */
    private long lastOnBackKeyDown = 0;
    /**
     * True while a SavePreviewBackground task is running, so toPreview does not start a second
     * task.
     */
    private boolean savingPreviewFlg = false;
    /**
     * layouts and resources
     **/
    private FrameLayout mainFrame;
    private PicPhotoImageView ivPhoto;
    private PictureEditorFacade mFacade;
    
    /**
     * Layers stacked in the main frame: photo, frame, stamps and drawing canvases, then the resize
     * and delete controllers. resetLayouts gives all four the same size so they line up.
     */
    private RelativeLayout overlayPhoto;
    private RelativeLayout overlayFrame;
    private RelativeLayout overlayStamp;
    private RelativeLayout overlayControl;
    private PicControllerImageView controller;
    private PicDeleteControllerImageView deleteController;

    private RelativeLayout menubarStamp;
    private RelativeLayout menubarFrame;
    private ListView menubarStampStyle;
    private GridView menubarStampGrid;
    private ListView menubarFrameStyle;
    private GridView menubarFrameGrid;

    private Context mContext;

    private ImageSaver saver;

    private ScreenSetup mScreenSetup;
    /**
     * Undo history. Entries at indexes below mActionCount are applied; entries from mActionCount
     * to the end were undone and can be redone.
     */
    private List<HistoryBaseDto> mActionList;
    private int mActionCount;

    private ImageView btnUndo;
    private ImageView btnRedo;
    private ImageView btnOk;
    private ImageView btnCancelAll;
    private ImageView btnDone;
    private ImageView btnComplete;
    private ImageView btnStamp;
    private ImageView btnEffect;
    private ImageView btnFrame;
    private ImageView btnStampStamp;
    private ImageView btnStampKoro;
    private ImageView btnStampLabel;
    private ImageView btnStampChar;
    private ImageView btnReset;
    private ImageView resetLine;
    private ImageView imgContrast1;
    private ImageView imgContrast2;
    private ImageView imgBright1;
    private ImageView imgBright2;
    private SeekBar contrastBar;
    private SeekBar brightBar;
    private RelativeLayout linearOk;
    private RelativeLayout relativeDone;
    private EffectGallery galleryEffect;
    private LinearLayout linearMiddle;
    private LinearLayout linearbottom;
    private LinearLayout bar_two;
    private ResourceEffectDto selectedEffectDto;

    /** 图片保存的请求确认 */
    private static final int REQUEST_PREVIEW = 1;
    /** 等待对话框【保存中】【预览中】 */
    private ProgressDialog loadingDialog;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_editor);
        
        mContext = this;
        mFacade = new PictureEditorFacade(this);

        log = new ShowLog(TAG);

        Bundle bundle = this.getIntent().getExtras();

        // The launching intent must carry an "img" URI string. It may also carry "frame_id", whose
        // product is stored and applied as the first frame once the photo view exists.
        if (bundle != null && bundle.containsKey("img")) {
            String uriStr = bundle.get("img").toString();
            imgPath = Uri.parse(uriStr);
            if(StringUtil.isNotEmpty(bundle.getString("frame_id"))){
            	mInitFrameDto = mFacade.getProductItem(bundle.getString("frame_id"));
            }
        } else {
            imgPath = null;
        }

        // With no URI, or a URI that cannot be opened, the screen shows a message and finishes
        // without running initializeView.
        if (imgPath == null || (!this.checkImgFile(imgPath))) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.msg_image_unavailable),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            this.initializeView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fresh cache is made on every start, including the manual onStart call in
        // onActivityResult, so cached bitmaps do not outlive a trip to the preview screen.
        mBitmapCache = new BitmapCacheUtil();
        // The skin must be set up before the two refresh calls below, because both of them draw
        // button states through mSkin.
        initSkin();

        refreshHistoryButtonStatus();
        refreshMenubarButtonStatus();
    }

    private void initializeView() {
        this.txtViewCopyrightStamp = (TextView)findViewById(R.id.txtViewCopyrightStamp);
        this.txtViewCopyrightFrame = (TextView)findViewById(R.id.txtViewCopyrightFrame);
        this.mainFrame = (FrameLayout)findViewById(R.id.piceditFrame);
        this.overlayPhoto = (RelativeLayout)findViewById(R.id.overlay_photo);
        this.overlayFrame = (RelativeLayout)findViewById(R.id.overlay_frame);
        this.overlayStamp = (RelativeLayout)findViewById(R.id.overlay_addons);
        this.overlayControl = (RelativeLayout)findViewById(R.id.overlay_control);
        this.menubarStamp = (RelativeLayout)findViewById(R.id.menubar_stamp);
        this.menubarFrame = (RelativeLayout)findViewById(R.id.menubar_frame);
        this.menubarStampStyle = (ListView)findViewById(R.id.stamp_style);
        this.menubarStampGrid = (GridView)findViewById(R.id.stamp_grid);
        this.menubarFrameStyle = (ListView)findViewById(R.id.frame_style);
        this.menubarFrameGrid = (GridView)findViewById(R.id.frame_grid);
        this.linearMiddle = (LinearLayout)findViewById(R.id.menubar_middle);
        this.linearbottom = (LinearLayout)findViewById(R.id.menubar_bottom);
        this.linearOk = (RelativeLayout)findViewById(R.id.effect_select);
        this.btnOk = (ImageView)findViewById(R.id.btnOk);
        this.galleryEffect = (EffectGallery)findViewById(R.id.gallery_effect);
        this.relativeDone = (RelativeLayout)findViewById(R.id.ok_reset_relative);
        this.btnDone = (ImageView)findViewById(R.id.btnDone);
        this.bar_two = (LinearLayout)findViewById(R.id.bar_two);
        this.imgContrast1 = (ImageView)findViewById(R.id.imgCon_01);
        this.imgContrast2 = (ImageView)findViewById(R.id.imgCon_02);
        this.contrastBar = (SeekBar)findViewById(R.id.contrastBar);
        this.imgBright1 = (ImageView)findViewById(R.id.imgBright_01);
        this.imgBright2 = (ImageView)findViewById(R.id.imgBright_02);
        this.resetLine = (ImageView)findViewById(R.id.resetLine);
        this.brightBar = (SeekBar)findViewById(R.id.brightBar);
        this.btnReset = (ImageView)findViewById(R.id.btnReset);

        // A maximum of 100 puts the midpoint at 50, and the listeners divide progress by 50.
        // Progress 50 is therefore a factor of 1.0 and the full range covers 0.0 to 2.0.
        this.contrastBar.setMax(100);
        this.brightBar.setMax(100);

        this.btnCancelAll = (ImageView)findViewById(R.id.btnCancelAll);
        this.btnComplete = (ImageView)findViewById(R.id.btnComplete);
        this.btnUndo = (ImageView)findViewById(R.id.btnUndo);
        this.btnRedo = (ImageView)findViewById(R.id.btnRedo);
        
        // base buttons
        // function buttons
        this.btnStamp = (ImageView)findViewById(R.id.btnStamp);
        this.btnEffect = (ImageView)findViewById(R.id.btnEffect);
        this.btnFrame = (ImageView)findViewById(R.id.btnFrame);

        // stamp menu buttons
        this.btnStampStamp = (ImageView)findViewById(R.id.btnStampStamp);
        this.btnStampKoro = (ImageView)findViewById(R.id.btnStampKoro);
        this.btnStampLabel = (ImageView)findViewById(R.id.btnStampLabel);
        this.btnStampChar = (ImageView)findViewById(R.id.btnStampChar);

        this.mScreenSetup = new ScreenSetup();

        // History starts empty, so the undo, redo and cancel-all buttons start disabled when
        // refreshHistoryButtonStatus runs in onStart.
        this.mActionList = new ArrayList<HistoryBaseDto>();
        this.mActionCount = 0;

        this.mainFrame.setOnTouchListener(this.onMainFrameTouchListener);

        // refreshResources needs the menu list views found above, and registerToolButtons needs
        // every button, so these calls must come after the findViewById block.
        this.refreshResources();
        this.registerToolButtons();
        this.updateScreen();

        saver = new ImageSaver(PictureEditorActivity.this);

        // Both menu slide animations last 500 ms. The stamp and frame buttons ignore taps while
        // the other menu's animation is still running.
        AnimationShow.setDuration(500);
        AnimationHide.setDuration(500);
    }

    /**
     * Loads the style lists for the four menus under the current skin mode and picks a default
     * style for each. The stamp, koro and label menus default to their first entry. The frame menu
     * defaults to its second entry, and only when the list has at least two entries; otherwise it
     * stays null.
     */
    private void refreshResources() {
        String skinMode = this.mFacade.getSkinMode();

        // Stamp-Koro-label list init
        this.mMenuStampStampResList = this.mFacade.getSubMenuResources(Constants.CODEBOOK_TYPE_ID_STAMP, skinMode);
        this.mMenuStampKoroResList = this.mFacade.getSubMenuResources(Constants.CODEBOOK_TYPE_ID_KORO, skinMode);
        this.mMenuStampLabelResList = this.mFacade.getSubMenuResources(Constants.CODEBOOK_TYPE_ID_LABEL, skinMode);

        // Frame list init
        this.mMenuFrameResList = this.mFacade.getSubMenuResources(Constants.CODEBOOK_TYPE_ID_FRAME, skinMode);

        // Current menu status init
        this.mCurrentStampTypeId = Constants.CODEBOOK_TYPE_ID_STAMP;

        if (this.mMenuStampStampResList.size() > 0) {
            this.mCurrentStampStampStyleId = this.mMenuStampStampResList.get(0).getId();
        }

        if (this.mMenuStampKoroResList.size() > 0) {
            this.mCurrentStampKoroStyleId = this.mMenuStampKoroResList.get(0).getId();
        }

        if (this.mMenuStampLabelResList.size() > 0) {
            this.mCurrentStampLabelStyleId = this.mMenuStampLabelResList.get(0).getId();
        }

        // Index 1 is used here rather than 0, so a frame list with a single entry leaves
        // mCurrentFrameStyleId null.
        if (this.mMenuFrameResList.size() > 1) {
            this.mCurrentFrameStyleId = this.mMenuFrameResList.get(1).getId();
        }

        // A style-row click is handed to the adapter that is set at that moment. setStampStyle and
        // the frame button replace these adapters, so the cast has to match whichever adapter type
        // is in the list.
        this.menubarStampStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MenuStampStyleAdapter)menubarStampStyle.getAdapter()).onItemClicked(parent, view, position, id);
            }
        });

        this.menubarFrameStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MenuFrameStyleAdapter)menubarFrameStyle.getAdapter()).onItemClicked(parent, view, position, id);
            }
        });
    }

    /**
     * Turns the history into two counts: applied steps (actionCount) and total steps (listCount).
     * Each canvas entry counts as its number of strokes instead of as one entry. Example: with
     * three entries and mActionCount 2, where entry 0 is a canvas with 4 strokes and a paint count
     * of 3, actionCount becomes 2+3-1=4 and listCount becomes 3+4-1=6, so both undo and redo are
     * enabled.
     */
    public void refreshHistoryButtonStatus() {
        int actionCount = this.mActionCount;
        int listCount = this.mActionList.size();

        for (int nIndex = 0; nIndex < this.mActionList.size(); nIndex++) {
            if (this.mActionList.get(nIndex) instanceof HistoryKoroDto) {
                FlingCanvasView flingCanvasView = (FlingCanvasView)(this.mActionList.get(nIndex)
                        .getView());

                if (flingCanvasView.getPaintList().size() > 0) {
                    // A canvas adds its applied strokes only when it sits before the cursor. Its
                    // total strokes always add to listCount.
                    if (nIndex < this.mActionCount) {
                        actionCount = actionCount + flingCanvasView.getPaintCount() - 1;
                    }

                    listCount = listCount + flingCanvasView.getPaintList().size() - 1;
                }
            }
        }

        // A canvas on top of the stamp overlay that is not yet in the history still counts, so
        // strokes being drawn now enable undo before addKoro records them.
        if (this.overlayStamp != null && this.overlayStamp.getChildCount() > 0) {
            View stampView = this.overlayStamp.getChildAt(this.overlayStamp.getChildCount() - 1);

            if (stampView instanceof FlingCanvasView) {
                FlingCanvasView flingCanvasView = (FlingCanvasView)stampView;

                if (!flingCanvasView.isAlreadyRecorded()
                        && flingCanvasView.getPaintList().size() > 0) {
                    actionCount = actionCount + flingCanvasView.getPaintCount();
                    listCount = listCount + flingCanvasView.getPaintList().size();
                }
            }
        }

        // Four cases. Zero steps disables everything. Zero applied steps leaves redo and
        // cancel-all. All steps applied leaves undo and cancel-all. Anything in between enables
        // all three. Every disabled button is drawn with the true push flag.
        if (listCount == 0) {
            this.mSkin.showButtonSwitchPush(R.id.btnCancelAll, true);
            this.btnCancelAll.setClickable(false);
            this.btnCancelAll.setEnabled(false);
            this.mSkin.showButtonSwitchPush(R.id.btnUndo, true);
            this.btnUndo.setClickable(false);
            this.btnUndo.setEnabled(false);
            this.mSkin.showButtonSwitchPush(R.id.btnRedo, true);
            this.btnRedo.setClickable(false);
            this.btnRedo.setEnabled(false);
        } else if (actionCount == 0) {
            this.mSkin.showButtonSwitchPush(R.id.btnCancelAll, false);
            this.btnCancelAll.setClickable(true);
            this.btnCancelAll.setEnabled(true);
            this.mSkin.showButtonSwitchPush(R.id.btnUndo, true);
            this.btnUndo.setClickable(false);
            this.btnUndo.setEnabled(false);
            this.mSkin.showButtonSwitchPush(R.id.btnRedo, false);
            this.btnRedo.setClickable(true);
            this.btnRedo.setEnabled(true);
        } else if (listCount == actionCount) {
            this.mSkin.showButtonSwitchPush(R.id.btnCancelAll, false);
            this.btnCancelAll.setClickable(true);
            this.btnCancelAll.setEnabled(true);
            this.mSkin.showButtonSwitchPush(R.id.btnUndo, false);
            this.btnUndo.setClickable(true);
            this.btnUndo.setEnabled(true);
            this.mSkin.showButtonSwitchPush(R.id.btnRedo, true);
            this.btnRedo.setClickable(false);
            this.btnRedo.setEnabled(false);
        } else {
            this.mSkin.showButtonSwitchPush(R.id.btnCancelAll, false);
            this.btnCancelAll.setClickable(true);
            this.btnCancelAll.setEnabled(true);
            this.mSkin.showButtonSwitchPush(R.id.btnUndo, false);
            this.btnUndo.setClickable(true);
            this.btnUndo.setEnabled(true);
            this.mSkin.showButtonSwitchPush(R.id.btnRedo, false);
            this.btnRedo.setClickable(true);
            this.btnRedo.setEnabled(true);
        }

        //Complete button should be always enable
        this.mSkin.showButtonSwitchPush(R.id.btnComplete, false);
        this.btnComplete.setClickable(true);
        this.btnComplete.setEnabled(true);
    }

    private void refreshMenubarButtonStatus() {
        // The stamp and frame buttons are drawn pushed exactly while their menu is visible.
        this.mSkin.showButtonSwitchPush(R.id.btnStamp, this.menubarStamp.getVisibility() == View.VISIBLE);
        this.mSkin.showButtonSwitchPush(R.id.btnFrame, this.menubarFrame.getVisibility() == View.VISIBLE);
    }

    public void refreshMenuStatus(String stampId) {
        // The stamp type is only reloaded when it actually changes, which avoids rebuilding the
        // style list and grid for the type already shown.
        if (!this.mCurrentStampTypeId.equals(stampId)) {
            this.mCurrentStampTypeId = stampId;
            this.setStampStyle(stampId);
        }
    }

    private void setStampStyle(String stampId) {
        if (stampId.equals(Constants.CODEBOOK_TYPE_ID_STAMP)) {
            this.mSkin.showButtonSwitchPush(R.id.btnStampStamp, true);
            this.mSkin.showButtonSwitchPush(R.id.btnStampKoro, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampLabel, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampChar, false);
            this.menubarStampStyle.setAdapter(new MenuStampStyleAdapter(PictureEditorActivity.this,
                    this.mMenuStampStampResList));
            this.refreshGridStatus(stampId, this.mCurrentStampStampStyleId,
                    this.mCurrentStampStampCopyright);
        } else if (stampId.equals(Constants.CODEBOOK_TYPE_ID_KORO)) {
            this.mSkin.showButtonSwitchPush(R.id.btnStampStamp, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampKoro, true);
            this.mSkin.showButtonSwitchPush(R.id.btnStampLabel, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampChar, false);
            this.menubarStampStyle.setAdapter(new MenuStampStyleAdapter(PictureEditorActivity.this,
                    this.mMenuStampKoroResList));
            this.refreshGridStatus(stampId, this.mCurrentStampKoroStyleId,
                    this.mCurrentStampKoroCopyright);
        } else if (stampId.equals(Constants.CODEBOOK_TYPE_ID_LABEL)) {
            this.mSkin.showButtonSwitchPush(R.id.btnStampStamp, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampKoro, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampLabel, true);
            this.mSkin.showButtonSwitchPush(R.id.btnStampChar, false);
            this.menubarStampStyle.setAdapter(new MenuStampStyleAdapter(PictureEditorActivity.this,
                    this.mMenuStampLabelResList));
            this.refreshGridStatus(stampId, this.mCurrentStampLabelStyleId,
                    this.mCurrentStampLabelCopyright);
        } else if (stampId.equals(Constants.CODEBOOK_TYPE_ID_ABC)) {
            this.mSkin.showButtonSwitchPush(R.id.btnStampStamp, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampKoro, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampLabel, false);
            this.mSkin.showButtonSwitchPush(R.id.btnStampChar, true);
            this.menubarStampStyle.setAdapter(new MenuStampStyleAdapter(PictureEditorActivity.this,
                    null));
            this.refreshGridStatus(stampId, null, null);
        }
    }

    public void refreshGridStatus(String menuId, String styleId, String copyright) {
        List<ResourceDto> gridResList = this.mFacade.getGridResources(menuId, styleId);

        if (menuId.equals(Constants.CODEBOOK_TYPE_ID_STAMP)) {

            // Stamp grid
            this.menubarStampStyle.setVisibility(View.VISIBLE);
            this.mCurrentStampStampStyleId = styleId;
            this.mCurrentStampStampCopyright = copyright;
            this.menubarStampGrid.setNumColumns(4);
            this.menubarStampGrid.setAdapter(new MenuStampGridAdapter(this, gridResList));
            CommonUtil.setCopyRightTextView(this.txtViewCopyrightStamp, copyright);
        }else if (menuId.equals(Constants.CODEBOOK_TYPE_ID_KORO)) {
            // Koro grid
            this.menubarStampStyle.setVisibility(View.VISIBLE);
            this.mCurrentStampKoroStyleId = styleId;
            this.mCurrentStampKoroCopyright = copyright;
            this.menubarStampGrid.setNumColumns(2);
            this.menubarStampGrid.setAdapter(new MenuStampGridAdapter(this, gridResList));
            CommonUtil.setCopyRightTextView(this.txtViewCopyrightStamp, copyright);
        }else if (menuId.equals(Constants.CODEBOOK_TYPE_ID_LABEL)) {

            // Label grid
            this.menubarStampStyle.setVisibility(View.VISIBLE);
            this.mCurrentStampLabelStyleId = styleId;
            this.mCurrentStampLabelCopyright = copyright;
            this.menubarStampGrid.setNumColumns(2);
            this.menubarStampGrid.setAdapter(new MenuStampLabelGridAdapter(this, gridResList));
            CommonUtil.setCopyRightTextView(this.txtViewCopyrightStamp, copyright);
        }else if (menuId.equals(Constants.CODEBOOK_TYPE_ID_ABC)) {
            // Only the character type hides the style column. The other stamp branches make it
            // visible again when the user switches back.
            this.menubarStampStyle.setVisibility(View.GONE);
            // words grid
            this.menubarStampGrid.setNumColumns(2);
            this.menubarStampGrid.setAdapter(new MenuStampWordsGridAdapter(this, gridResList));
            CommonUtil.setCopyRightTextView(this.txtViewCopyrightStamp, null);
        }else if (menuId.equals(Constants.CODEBOOK_TYPE_ID_EFFECT)) {
            MenuEffectGridAdapter effectAdapter = new MenuEffectGridAdapter(this, gridResList);
            galleryEffect.setAdapter(effectAdapter);
            galleryEffect.setEffectDtoList(gridResList);
        }else if (menuId.equals(Constants.CODEBOOK_TYPE_ID_FRAME)) {
            this.mCurrentFrameStyleId = styleId;
            this.mCurrentFrameCopyright = copyright;
            this.menubarFrameGrid.setNumColumns(2);
            this.menubarFrameGrid.setAdapter(new MenuFrameGridAdapter(this, gridResList));
            CommonUtil.setCopyRightTextView(this.txtViewCopyrightFrame, copyright);
        }
    }

    /**
     * For animation
     **/
    private Animation AnimationShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 1,
            Animation.RELATIVE_TO_SELF, 0);

    /**
     * The hide animation slides the menu down by its own height; the show animation above slides
     * it up from one height below. Their durations are set in initializeView.
     */
    private Animation AnimationHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 1);

    /**
     * Wires every toolbar button, the effect bars and both sliders. The history buttons use touch
     * listeners so the pressed image appears on ACTION_DOWN and the action runs on ACTION_UP.
     */
    private void registerToolButtons() {
        this.btnStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored while the frame menu's animation is still running, so the two
                // menus cannot slide at once.
                if (menubarFrame.getAnimation() == null || menubarFrame.getAnimation().hasEnded()) {
                    if (menubarStamp.getVisibility() == View.VISIBLE) {
                        menubarStamp.startAnimation(AnimationHide);
                        menubarStamp.setVisibility(View.GONE);
                    } else {
                        // The frame menu is closed without animation first, so that only the stamp
                        // menu ends up visible.
                        hideMenuGrid(false);
                        setStampStyle(getCurrentStampTypeId());
                        refreshGridStatus(getCurrentStampTypeId(), getCurrentStampStyleId(),
                        		getCurrentStampCopyright());
                        menubarStamp.startAnimation(AnimationShow);
                        menubarStamp.setVisibility(View.VISIBLE);
                    }

                    refreshMenubarButtonStatus();
                }
            }
        });

        // Switches the bottom area into effect mode. It hides both menus and the stamp
        // controllers, loads the effect gallery under style "00", swaps the two lower bars for the
        // effect bar, and prepares selectedEffectDto for the adjustment sliders.
        this.btnEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menubarStamp.getVisibility() == View.VISIBLE) {
                    menubarStamp.setVisibility(View.GONE);
                }
                if (menubarFrame.getVisibility() == View.VISIBLE) {
                    menubarFrame.setVisibility(View.GONE);
                }
                // hide resize stamp
                if (controller != null && controller.getVisibility() == View.VISIBLE) {
                    controller.setVisibility(View.GONE);
                }
                if (deleteController != null && deleteController.getVisibility() == View.VISIBLE) {
                    deleteController.setVisibility(View.GONE);
                }

                refreshGridStatus(Constants.CODEBOOK_TYPE_ID_EFFECT, "00", null);
                linearMiddle.setVisibility(View.GONE);
                linearbottom.setVisibility(View.GONE);
                linearOk.setVisibility(View.VISIBLE);
                // set the select icon background
                if (mPosition != -1) {
                    if (mPosition == 0) {
                        galleryEffect.setSelection(1);
                    } else {
                        galleryEffect.setSelection(mPosition);
                    }
                } else {
                    galleryEffect.setSelection(1);
                }
                refreshMenubarButtonStatus();
                selectedEffectDto = null;
                // Walks back from the last applied entry to find the newest effect and copies its
                // values into a new object. The sliders then edit the copy and leave the recorded
                // history entry unchanged. RGB effects carry saturation and r, g, b values; other
                // effects carry their effect type.
                if (mActionCount > 0) {
                    for (int i = mActionCount - 1; i >= 0; i--) {
                        HistoryBaseDto historyDto = mActionList.get(i);
                        if (historyDto.getClass().equals(HistoryEffectDto.class)) {
                            ResourceEffectDto resourceEffectDto = ((HistoryEffectDto)historyDto)
                                    .getEffectDto();
                            if (ResourceEffectDto.TYPE.RGB == resourceEffectDto.getEffectType()) {
                                selectedEffectDto = new ResourceEffectDto(PictureEditorActivity.this, resourceEffectDto.getId()
                                        , resourceEffectDto.getName(), resourceEffectDto.getSaturation(),
                                        resourceEffectDto.getContrast(), resourceEffectDto.getR(), resourceEffectDto.getG(),
                                        resourceEffectDto.getB(), resourceEffectDto.getBrightness());
                                break;
                            } else {
                                selectedEffectDto = new ResourceEffectDto(PictureEditorActivity.this, resourceEffectDto.getId()
                                        , resourceEffectDto.getName(), resourceEffectDto.getEffectType(),
                                        resourceEffectDto.getContrast(), resourceEffectDto.getBrightness());
                                break;
                            }
                        }
                    }
                }
                // With no applied effect in the history, the first gallery item becomes the one
                // the sliders adjust.
                if (selectedEffectDto == null) {
                    selectedEffectDto = (ResourceEffectDto)galleryEffect.getAdapter().getItem(0);
                }
            }

        });

        this.btnFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing while the stamp menu is still animating.
                if (PictureEditorActivity.this.menubarStamp.getAnimation() != null
                        && !PictureEditorActivity.this.menubarStamp.getAnimation().hasEnded()) {
                    return;
                }

                if (PictureEditorActivity.this.menubarFrame.getVisibility() == View.VISIBLE) {
                    PictureEditorActivity.this.menubarFrame.startAnimation(AnimationHide);
                    PictureEditorActivity.this.menubarFrame.setVisibility(View.GONE);
                } else {
                    hideMenuGrid(false);
                    menubarFrameStyle.setAdapter(new MenuFrameStyleAdapter(
                            PictureEditorActivity.this, mMenuFrameResList));
                    refreshGridStatus(Constants.CODEBOOK_TYPE_ID_FRAME, mCurrentFrameStyleId, mCurrentFrameCopyright);
                    menubarFrame.startAnimation(AnimationShow);
                    menubarFrame.setVisibility(View.VISIBLE);
                    // Clearing the remembered stamp pair makes canClearBitmapCache report a change
                    // the next time it is called.
                    mLastStampType = "";
                    mLastStampStyle = "";
                }

                refreshMenubarButtonStatus();
            }
        });

        this.btnCancelAll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release, closes any menu and asks for confirmation. Confirming first leaves
                // effect mode if it is showing, then wipes all edits through onAC and refreshes
                // the history buttons. Returning false leaves the event unconsumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnCancelAll, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        hideMenuGrid(false);
                        refreshMenubarButtonStatus();
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnCancelAll, false);

                        AlertDialog.Builder builder = new AlertDialog.Builder(PictureEditorActivity.this);
                        builder.setTitle(PictureEditorActivity.this.getResources().getString(R.string.dialog_all_clear_title));
                        builder.setMessage(PictureEditorActivity.this.getResources().getString(R.string.dialog_all_clear_message));
                        builder.setCancelable(true);
                        builder.setPositiveButton(PictureEditorActivity.this.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                hideMenuGrid(false);
                                if (linearOk.getVisibility() == View.VISIBLE) {
                                    linearOk.setVisibility(View.GONE);
                                    linearMiddle.setVisibility(View.VISIBLE);
                                    linearbottom.setVisibility(View.VISIBLE);
                                }
                                PictureEditorActivity.this.onAC();
                                PictureEditorActivity.this.refreshHistoryButtonStatus();
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton(PictureEditorActivity.this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        break;
                }
                return false;
            }
        });

        // Undo runs only on ACTION_UP, and the button states are refreshed straight after, so a
        // tap that empties the history disables the button at once.
        this.btnUndo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnUndo, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        hideMenuGrid(false);
                        refreshMenubarButtonStatus();
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnUndo, false);
                        PictureEditorActivity.this.onUndo();
                        PictureEditorActivity.this.refreshHistoryButtonStatus();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        break;
                }

                return false;
            }
        });

        // Same pattern as undo; redo moves the history cursor forward.
        this.btnRedo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnRedo, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        hideMenuGrid(false);
                        refreshMenubarButtonStatus();
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnRedo, false);
                        PictureEditorActivity.this.onRedo();
                        PictureEditorActivity.this.refreshHistoryButtonStatus();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        break;
                }

                return false;
            }
        });

        // Complete commits any open drawing canvas and starts the preview save through onOK.
        this.btnComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnComplete, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        hideMenuGrid(false);
                        refreshMenubarButtonStatus();
                        PictureEditorActivity.this.mSkin.showButtonSwitchPush(R.id.btnComplete, false);
                        PictureEditorActivity.this.onOK();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        break;
                }

                return false;
            }
        });

        // A tap on the type that is already selected does nothing; otherwise the style list and
        // grid are rebuilt for the new type.
        this.btnStampStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.CODEBOOK_TYPE_ID_STAMP.equals(PictureEditorActivity.this.mCurrentStampTypeId)) {
                    PictureEditorActivity.this.mCurrentStampTypeId = Constants.CODEBOOK_TYPE_ID_STAMP;
                    PictureEditorActivity.this.setStampStyle(PictureEditorActivity.this.mCurrentStampTypeId);
                }
            }
        });

        this.btnStampKoro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.CODEBOOK_TYPE_ID_KORO.equals(PictureEditorActivity.this.mCurrentStampTypeId)) {
                    PictureEditorActivity.this.mCurrentStampTypeId = Constants.CODEBOOK_TYPE_ID_KORO;
                    PictureEditorActivity.this.setStampStyle(PictureEditorActivity.this.mCurrentStampTypeId);
                }
            }
        });
        this.btnStampLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.CODEBOOK_TYPE_ID_LABEL.equals(PictureEditorActivity.this.mCurrentStampTypeId)) {
                    PictureEditorActivity.this.mCurrentStampTypeId = Constants.CODEBOOK_TYPE_ID_LABEL;
                    PictureEditorActivity.this.setStampStyle(PictureEditorActivity.this.mCurrentStampTypeId);
                }
            }
        });
        this.btnStampChar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.CODEBOOK_TYPE_ID_ABC.equals(PictureEditorActivity.this.mCurrentStampTypeId)) {
                    PictureEditorActivity.this.mCurrentStampTypeId = Constants.CODEBOOK_TYPE_ID_ABC;
                    PictureEditorActivity.this.setStampStyle(PictureEditorActivity.this.mCurrentStampTypeId);
                }
            }
        });

        this.btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                linearOk.setVisibility(View.GONE);
                relativeDone.setVisibility(View.VISIBLE);
                // Turns the stored factors back into slider positions (factor times 50). For
                // example, contrast 1.0 gives 50 and 1.4 gives 70. A factor above 2.0 gives a
                // value past the slider's maximum of 100.
                contrastBar.setProgress((int)(selectedEffectDto.getContrast() * 50));
                brightBar.setProgress((int)(selectedEffectDto.getBrightness() * 50));
            }
        });
        this.btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets both factors to 1.0, puts the sliders at their midpoint, and redraws the
                // photo from the original bitmap with the reset effect.
                selectedEffectDto.setBrightness(1);
                selectedEffectDto.setContrast(1);
                contrastBar.setProgress(50);
                brightBar.setProgress(50);
                refreshPhotoEffect(selectedEffectDto);

            }
        });
        this.btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                relativeDone.setVisibility(View.GONE);
                linearMiddle.setVisibility(View.VISIBLE);
                linearbottom.setVisibility(View.VISIBLE);
                // Leaving the adjustment bar records the adjusted effect in the history through
                // drawEffect.
                drawEffect(selectedEffectDto);
            }
        });
        this.contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Only changes made by the user are handled, so the setProgress calls in the OK
                // and reset handlers do not feed back here. For example, progress 75 sets contrast
                // 1.5. Only the color filter is updated, as a live preview that is not recorded.
                if (fromUser) {
                    selectedEffectDto.setContrast(progress / 50.0f);
                    ivPhoto.setMyColorFilter(selectedEffectDto);
                }
            }
        });
        this.brightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (fromUser) {
                    selectedEffectDto.setBrightness(progress / 50.0f);
                    ivPhoto.setMyColorFilter(selectedEffectDto);
                }
            }
        });
    }

    public String getCurrentStampTypeId() {
        return this.mCurrentStampTypeId;
    }

    /**
     * Returns the remembered style for the stamp, koro or label type, and null for the character
     * type.
     */
    public String getCurrentStampStyleId() {
        return (this.mCurrentStampTypeId.equals(Constants.CODEBOOK_TYPE_ID_STAMP)) ? this.mCurrentStampStampStyleId
                : (this.mCurrentStampTypeId.equals(Constants.CODEBOOK_TYPE_ID_KORO)) ? this.mCurrentStampKoroStyleId
                        : (this.mCurrentStampTypeId.equals(Constants.CODEBOOK_TYPE_ID_LABEL)) ? this.mCurrentStampLabelStyleId
                                : null;
    }
    
    public String getCurrentStampCopyright() {
        return (this.mCurrentStampTypeId.equals(Constants.CODEBOOK_TYPE_ID_STAMP)) ? this.mCurrentStampStampCopyright
                : (this.mCurrentStampTypeId.equals(Constants.CODEBOOK_TYPE_ID_KORO)) ? this.mCurrentStampKoroCopyright
                        : (this.mCurrentStampTypeId.equals(Constants.CODEBOOK_TYPE_ID_LABEL)) ? this.mCurrentStampLabelCopyright
                                : null;
    }

	public String getCurrentFrameStyleId() {
		return mCurrentFrameStyleId;
	}

	public ListView getMenubarStampStyle() {
		return menubarStampStyle;
	}

	public ListView getMenubarFrameStyle() {
		return menubarFrameStyle;
	}

	public BitmapCacheUtil getBitmapCache() {
		return mBitmapCache;
	}

	/**
	 * Estimates how many 70dip style rows fit in the main frame minus a 50dip band. A remainder of
	 * more than 10px counts as one more row. Example: with a 1000px frame and 50dip and 70dip at
	 * 100px and 140px, 900/140 gives 6 rows, the remaining 60px is over 10, and the result is 7.
	 */
	public int getMenuStampStyleFitCount() {
		int overallHeight = this.mainFrame.getMeasuredHeight() - CommonUtil.dip2px(this, 50f);
		int itemHeight = CommonUtil.dip2px(this, 70f);
		int itemCount = overallHeight / itemHeight;
		if (overallHeight - itemHeight * itemCount > 10) {
			itemCount++;
		}
		return itemCount;
	}

	/**
	 * Same estimate as above, but over the full frame height with no band subtracted.
	 */
	public int getMenuFrameStyleFitCount() {
		int overallHeight = this.mainFrame.getMeasuredHeight();
		int itemHeight = CommonUtil.dip2px(this, 70f);
		int itemCount = overallHeight / itemHeight;
		if (overallHeight - itemHeight * itemCount > 10) {
			itemCount++;
		}
		return itemCount;
	}

	public PicPhotoImageView getIvPhoto() {
		return ivPhoto;
	}

	/**
	 * The history entry that undo and redo last worked on. For a canvas it stays the same while
	 * strokes remain to undo or redo.
	 */
	private HistoryBaseDto mCurrentAction = null;

	/**
	 * Shared with stamp views and both controllers so their edits go into the same history.
	 * Dropping the redo tail before appending means a new edit after an undo discards the undone
	 * steps.
	 */
	private ActionHistoryListener historyListener = new ActionHistoryListener() {
	    @Override
	    public void recordHistory(HistoryBaseDto action) {
	        clearHistoryFromNow();
	
	        mActionList.add(action);
	        mActionCount++;
	        mCurrentAction = action;
	        refreshHistoryButtonStatus();
	    }
	};

    /**
     * Hides whichever menu is visible, checking stamp before frame. The slide animation plays only
     * when asked for.
     */
    public void hideMenuGrid(boolean animation) {
        if (menubarStamp.getVisibility() == View.VISIBLE) {
            if (animation) {
                menubarStamp.startAnimation(AnimationHide);
            }
            menubarStamp.setVisibility(View.GONE);
        } else if (menubarFrame.getVisibility() == View.VISIBLE) {
            if (animation) {
                menubarFrame.startAnimation(AnimationHide);
            }
            menubarFrame.setVisibility(View.GONE);
        }
        System.gc();
    }

    public boolean isShowingMenuGrid() {
        return menubarStamp.getVisibility() == View.VISIBLE
                || menubarFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * Commits any open drawing canvas, then adds the chosen item. For the koro type it drops the
     * redo tail and adds a new canvas sized to the photo, painting with a mutable-config copy of
     * the item's low-resolution bitmap. That canvas enters the history later, through addKoro.
     * Word items are placed at the center at full scale, and other stamps at half scale.
     */
    public void drawStamp(ResourceDto dto) {
        this.invisibleStampControl();
        this.addKoro(true);

        if (this.mCurrentStampTypeId.equals(Constants.CODEBOOK_TYPE_ID_KORO)) {
            clearHistoryFromNow();

            FlingCanvasView flingCanvasView = new FlingCanvasView(PictureEditorActivity.this);
            flingCanvasView.initialize(this.ivPhoto.getWidth(), this.ivPhoto.getHeight());
            this.overlayStamp.addView(flingCanvasView);
            flingCanvasView.setPaintBitmap(dto.getLowImageBmp().copy(Bitmap.Config.ARGB_8888, false));

            refreshHistoryButtonStatus();
        } else if (dto.getClass().getName().equals(ResourceWordsDto.class.getName())) {
            IllustrationSetup setup = new IllustrationSetup(dto, 0.5f, 0.5f, 1.0f); // no scale for words

            addStamp(setup);
        } else {
            IllustrationSetup setup = new IllustrationSetup(dto, 0.5f, 0.5f, 0.5f);

            addStamp(setup);
        }

        refreshMenubarButtonStatus();
        // Record the use of this item
        mFacade.updateHistoryRecordsByProductId(dto.getId());
    }
    
    /**
	*Draw and apply the selected filter
	*
	* @param dto the selected filter, or null to reapply the last recorded one
	*/
    private void drawEffect(ResourceEffectDto dto) {
    	// hide resize stamp
        if (this.controller != null && this.controller.getVisibility() == View.VISIBLE) {
            this.controller.setVisibility(View.GONE);
        }
        if (this.deleteController != null && this.deleteController.getVisibility() == View.VISIBLE) {
            this.deleteController.setVisibility(View.GONE);
        }
        // Commits any open drawing canvas before the effect is recorded, so the history order
        // matches what the user did.
        this.addKoro(true);
        if (null != dto) {
            this.historyListener.recordHistory(new HistoryEffectDto(this, dto));
        } else {
        	// A null dto means effect mode was left without choosing an effect, so the photo is
        	// redrawn with the newest effect already in the history.
        	this.refreshPhotoEffect();
        }
        
        refreshMenubarButtonStatus();
    }
    /**
	* Applies the filter tapped in the effect gallery to the original photo
	*
	* @param dto the tapped filter
	*/
    private void drawSelectedEffect(ResourceEffectDto dto) {
    	// Restores the original bitmap first, so tapping one effect after another shows only the
    	// last one, not a stack of them.
    	this.revertPhotoEffect();
        this.refreshPhotoEffectOk(dto);
    }
    /**
	 * Handles a tap on a filter in the effect gallery
	 * 
	 * @param 	effectDtoList filters shown in the gallery
	 * @param 	effectAdapter galleryAdapter
	 */
    public void effectGalleryClick(List<ResourceDto> effectDtoList, MenuEffectGridAdapter effectAdapter) {
        // Acts on the position the adapter recorded for the last tap. It applies that effect,
        // moves the highlight from the old position to the new one, and stores the new position.
        if (galleryEffect != null) {
            if (effectDtoList != null && effectAdapter != null) {
                int touchPos = effectAdapter.getTouchPositon();
                if (touchPos >= 0) {
                    int oldPos = effectAdapter.getOldPosition();
                    selectedEffectDto = (ResourceEffectDto)effectDtoList.get(touchPos);
                    drawSelectedEffect(selectedEffectDto);
                    if (oldPos != touchPos) {
                        if (touchPos != -1) {
                            // getChildAt counts only visible children, so the adapter position is
                            // offset by the first visible position. For example, with first
                            // visible 3 and a tap at 5, child 2 is highlighted. Off-screen
                            // positions are skipped.
                            if (touchPos >= galleryEffect.getFirstVisiblePosition() && touchPos <= galleryEffect.getLastVisiblePosition()) {
                                galleryEffect.getChildAt(touchPos - galleryEffect.getFirstVisiblePosition()).setBackgroundResource(
                                        R.drawable.select_point);
                            }
                        }
                        if (oldPos != -1) {
                            if (oldPos >= galleryEffect.getFirstVisiblePosition()
                                    && oldPos <= galleryEffect.getLastVisiblePosition()) {
                                galleryEffect.getChildAt(oldPos - galleryEffect.getFirstVisiblePosition())
                                        .setBackgroundDrawable(null);
                            }
                        }
                        effectAdapter.setOldPosition(touchPos);
                        mPosition = touchPos;
                    }
                    // The recorded tap is cleared so the same tap is not handled twice.
                    effectAdapter.setTouchPostion(-1);
                }
            }
        }
	}
    /**
	 * Reapplies the most recent filter recorded in the history
	 * 
	 */
    public void refreshPhotoEffect() {
    	// Walks back from the last applied entry to find the newest effect. If there is none, the
    	// call below only restores the original photo.
    	ResourceEffectDto lastEffectDto = null;
    	for (int i = mActionCount - 1; i >= 0; i--) {
           HistoryBaseDto dto = mActionList.get(i);
            
            if (dto.getClass().equals(HistoryEffectDto.class)) {
            	lastEffectDto = ((HistoryEffectDto)dto).getEffectDto();
                break;
            }
    	}
    	
    	this.refreshPhotoEffect(lastEffectDto);
    }
    /**
      * Applies the given filter to the current photo bitmap
      * 
      * @param dto the filter to apply
      */
    public void refreshPhotoEffectOk(ResourceEffectDto dto) {
    	// Converts the current bitmap in place without restoring the original, so effects stack if
    	// the caller has not reverted first.
    	PicEffectUtil.convertSelf(this.ivPhoto.getBitmap(), dto);
    }
   
    
    /**
      * Restores the original photo and applies the given filter to it
      * 
      * @param dto the filter to apply, or null for none
      */
    public void refreshPhotoEffect(ResourceEffectDto dto) {
        this.revertPhotoEffect();
        if (dto != null) {
            PicEffectUtil.convertSelf(this.ivPhoto.getBitmap(), dto);
            // Non-RGB effects also set the view's color filter, while RGB effects clear it,
            // because their colors are already in the converted bitmap. With a null dto the filter
            // is left as it was.
            if(ResourceEffectDto.TYPE.RGB != dto.getEffectType()) {
                this.ivPhoto.setMyColorFilter(dto);
            }else{
            	this.ivPhoto.setMyColorFilter(null);
            }
        }
    }
    /**
     * Restores the original photo bitmap, creating the photo view if needed
     */
    public void revertPhotoEffect() {
        // Builds the photo view if it is missing, with the same zoom limits as
        // onWindowFocusChanged, and makes it the only child of the photo overlay.
        if (this.ivPhoto == null) {
            this.ivPhoto = new PicPhotoImageView(this.mContext, mScreenSetup, this.imgPath);
            
            this.ivPhoto.mState.setMinZoom(mMinZoom);
            this.ivPhoto.mState.setMaxZoom(mMinZoom * 2);
            
            this.overlayPhoto.removeAllViews();
            this.overlayPhoto.addView(this.ivPhoto);
        }
        this.ivPhoto.setOriginBitmap(mScreenSetup);
        // If the original bitmap cannot be rebuilt, the screen reports it and closes.
        if (this.ivPhoto.getBitmap() == null) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.msg_image_unavailable),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Applies the given frame to the photo
     */
    public void drawFrame(ResourceDto dto) {
        // Hides the stamp controllers and commits any open canvas before the frame switch is
        // recorded.
        this.invisibleStampControl();
        this.addKoro(true);

        this.addFrame(dto);

        this.refreshMenubarButtonStatus();
    }

    /**
     * Returns whether the stamp type or style changed since the last call
     */
    public boolean canClearBitmapCache() {
        // Reports whether the stamp type or style differs from the pair seen last time, and stores
        // the new pair when it does. The comparison is by reference (==).
        if (this.mLastStampType == this.getCurrentStampTypeId()
                && this.mLastStampStyle == this.getCurrentStampStyleId()) {
            return false;
        }

        this.mLastStampType = this.getCurrentStampTypeId();
        this.mLastStampStyle = this.getCurrentStampStyleId();
        return true;
    }

    /**
     * Deletes the redo tail, from the end of the list down to mActionCount. For add/remove entries
     * whose undo action is ACTION_DEL, the view is taken off its overlay. Canvas entries with
     * nothing left to undo are destroyed and removed. With no undone entries, the loop body never
     * runs.
     */
    public void clearHistoryFromNow() {
        for (int nIndex = mActionList.size() - 1; nIndex >= mActionCount; nIndex--) {
            HistoryBaseDto action = mActionList.get(nIndex);
            RelativeLayout overlay = null;

            if (action.getClass().equals(HistoryItemAddRemoveDto.class)) {
                HistoryItemAddRemoveDto actionAddRemove = (HistoryItemAddRemoveDto)action;

                // view type 1: stamp, 3: frame, otherwise photo
                switch (actionAddRemove.getViewType()) {
                    case HistoryItemAddRemoveDto.VIEW_STAMP:

                        overlay = overlayStamp;
                        break;

                    case HistoryItemAddRemoveDto.VIEW_FRAME:
                        overlay = overlayFrame;
                        break;

                    default:
                        overlay = overlayPhoto;
                        break;
                }

                // undo action -2 removes the view from its overlay
                if (actionAddRemove.getUndoAction() == HistoryItemAddRemoveDto.ACTION_DEL) {
                    overlay.removeView(action.getView());
                }
            } else if (action.getClass().equals(HistoryKoroDto.class)) {
                HistoryKoroDto koroAction = (HistoryKoroDto)action;

                if (!koroAction.canUndo()) {
                    koroAction.destroy();
                    this.overlayStamp.removeView(koroAction.getView());
                }
            }

            mActionList.remove(nIndex);

            // Runs once for each removed entry, so a canvas that is the current action drops its
            // old undone strokes along with the tail.
            if (this.mCurrentAction != null
                    && this.mCurrentAction.getClass().equals(HistoryKoroDto.class)) {
                ((HistoryKoroDto)this.mCurrentAction).clearOld();
            }
        }
    }

    /**
     * Steps back by one unit. A canvas that is the current action and still has strokes is undone
     * stroke by stroke; otherwise the entry just below the cursor is undone. It expects either an
     * applied entry or such a canvas; the button enablement in refreshHistoryButtonStatus is what
     * keeps it from being called otherwise.
     */
    private void onUndo() {
        // An unrecorded canvas is recorded first so its strokes can be undone. Passing false keeps
        // its editing session open.
        this.addKoro(false);
        boolean isActionChanged = true;

        if (this.mCurrentAction != null && this.mCurrentAction.getClass().equals(HistoryKoroDto.class)) {
            if (((HistoryKoroDto)this.mCurrentAction).canUndo()) {
                isActionChanged = false;
            }
        }

        if (isActionChanged) {
            this.mCurrentAction = mActionList.get(mActionCount - 1);
        }

        if (this.mCurrentAction.getClass().equals(HistoryFrameSwitchActionDto.class)) {

            // Undoing a frame switch puts back the frame shown before it. A null previous frame
            // leaves the frame overlay empty.
            mActionCount--;

            if (this.overlayFrame.getChildCount() > 0) {
                this.overlayFrame.removeAllViews();
            }

            ResourceDto dto = ((HistoryFrameSwitchActionDto)this.mCurrentAction).getLast();

            if (dto != null) {
                PicFrameImageView frameView = new PicFrameImageView(this, dto, mScreenSetup);
                this.overlayFrame.addView(frameView);
            }
        } else if (this.mCurrentAction.getClass().equals(HistoryKoroDto.class)) {
            HistoryKoroDto koroAction = (HistoryKoroDto)this.mCurrentAction;

            koroAction.undo();

            // Once a canvas has no strokes left to undo, the whole entry counts as undone: the
            // cursor moves down and the canvas is hidden.
            if (!koroAction.canUndo()) {
                this.mActionCount--;
                koroAction.getView().setVisibility(View.GONE);
            }
        } else {
            this.mActionCount--;
            this.mCurrentAction.undo();
        }

        // The current action points again at the newest applied entry, or at null when none
        // remain.
        if (this.mActionCount == 0) {
            this.mCurrentAction = null;
        } else {
            this.mCurrentAction = mActionList.get(mActionCount - 1);
        }

        this.invisibleStampControl();
    }

    /**
     * Mirrors onUndo. A canvas that still has strokes to redo stays current; otherwise the cursor
     * moves forward to the next undone entry. It expects an undone entry to exist, which the redo
     * button's enablement ensures.
     */
    private void onRedo() {
        boolean isActionChanged = true;

        if (this.mCurrentAction != null
                && this.mCurrentAction.getClass().equals(HistoryKoroDto.class)) {
            if (((HistoryKoroDto)this.mCurrentAction).canRedo()) {
                isActionChanged = false;
            }
        }

        if (isActionChanged) {
            this.mActionCount++;
            this.mCurrentAction = mActionList.get(mActionCount - 1);
        }

        if (this.mCurrentAction.getClass().equals(HistoryFrameSwitchActionDto.class)) {
            if (this.overlayFrame.getChildCount() > 0) {
                this.overlayFrame.removeAllViews();
            }

            ResourceDto dto = ((HistoryFrameSwitchActionDto)this.mCurrentAction).getNext();

            if (dto != null) {
                PicFrameImageView frameView = new PicFrameImageView(this, dto, mScreenSetup);
                this.overlayFrame.addView(frameView);
            }
        } else if (this.mCurrentAction.getClass().equals(HistoryKoroDto.class)) {
            HistoryKoroDto koroAction = (HistoryKoroDto)this.mCurrentAction;

            // A canvas that undo hid is shown again before its first stroke is redone.
            if (koroAction.getView().getVisibility() == View.GONE && koroAction.canRedo()) {
                koroAction.getView().setVisibility(View.VISIBLE);
            }

            koroAction.redo();
        } else {
            this.mCurrentAction.redo();
        }

        this.invisibleStampControl();
    }

    /**
     * Wipes every edit: the stamp and frame overlays, the history, and the cursor. The photo goes
     * back to its original bitmap and the bitmap cache is cleared. The photo view itself stays in
     * its overlay.
     */
    private void onAC() {
        this.overlayStamp.removeAllViews();
        this.overlayFrame.removeAllViews();
        this.mActionList.clear();

        this.mActionCount = 0;
        this.mCurrentAction = null;

        this.ivPhoto.setOriginBitmap(mScreenSetup);
        
        this.invisibleStampControl();

        getBitmapCache().clear();
    }

    private void onOK() {
        // The open canvas is committed before the preview, so its strokes are part of the saved
        // image.
        this.addKoro(true);
        this.toPreview();
    }

    /**
     * Only the topmost child of the stamp overlay is checked, because new canvases are always
     * added last. setAlreadyRecord makes sure a canvas enters the history once. breakEdit is
     * called only when the caller asks for it.
     */
    private void addKoro(boolean isEditBreak) {
        if (this.overlayStamp != null && this.overlayStamp.getChildCount() != 0) {
            View stampView = this.overlayStamp.getChildAt(this.overlayStamp
                    .getChildCount() - 1);

            if (stampView != null && stampView instanceof FlingCanvasView) {
                FlingCanvasView flingCanvasView = (FlingCanvasView)stampView;

                if (!flingCanvasView.isAlreadyRecorded()) {
                    this.historyListener.recordHistory(new HistoryKoroDto(flingCanvasView));
                    flingCanvasView.setAlreadyRecord();
                }

                if (isEditBreak) {
                    flingCanvasView.breakEdit();
                }
            }
        }
    }

    /**
     * Only one frame exists at a time. The resource of the frame being replaced is stored as last,
     * so undo can bring it back. For the first frame, last is null, and undoing it leaves no
     * frame.
     */
    private void addFrame(ResourceDto dto) {
        PicFrameImageView frameView = new PicFrameImageView(this, dto, mScreenSetup);

        ResourceDto last = null;

        if (this.overlayFrame.getChildCount() > 0) {
            last = ((PicFrameImageView)this.overlayFrame.getChildAt(0)).getResourceDto();
            this.overlayFrame.removeAllViews();
        }

        this.overlayFrame.addView(frameView);

        this.historyListener.recordHistory(new HistoryFrameSwitchActionDto(last, dto));
    }
        
    /**
     * Recording a switch to null makes frame removal undoable. Nothing is recorded when no frame
     * is shown.
     */
    public void clearFrame() {
        if (this.overlayFrame.getChildCount() > 0) {
            ResourceDto last = ((PicFrameImageView)this.overlayFrame.getChildAt(0)).getResourceDto();
            this.overlayFrame.removeAllViews();
            this.historyListener.recordHistory(new HistoryFrameSwitchActionDto(last, null));
        }
        this.refreshMenubarButtonStatus();
    }

    /**
     * The stamp gets the activity as its touch listener and the shared history listener. Its
     * addition is recorded so undo can remove it.
     */
    private void addStamp(IllustrationSetup setup) {
        PicStampImageView stampView = new PicStampImageView(this, setup, mScreenSetup, historyListener);
        stampView.setOnTouchListener(this);

        this.overlayStamp.addView(stampView);

        // view type 1 (stamp), action 1 (add)
        this.historyListener.recordHistory(new HistoryItemAddRemoveDto(stampView,
                HistoryItemAddRemoveDto.VIEW_STAMP, HistoryItemAddRemoveDto.ACTION_ADD));
    }

    /**
     * Saves the preview image off the UI thread. onPreExecute sets the busy flag and collects the
     * edit data on the UI thread. doInBackground saves only when the photo bitmap exists and is
     * not recycled; otherwise it returns null. onPostExecute closes the dialog and either just
     * clears the flag or opens the preview screen.
     */
    private class SavePreviewBackground  extends AsyncTask<Object, Object, String> {
        /** The edit data, collected on the UI thread in onPreExecute */
        private PicEditInfoDto saveInfo;

        @Override
        protected void onPostExecute(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (StringUtil.isEmpty(result)) {
                savingPreviewFlg = false;
            } else {
                // The photo bitmap is recycled before the preview opens. When the user comes back,
                // onActivityResult and getPicEditInfo rebuild it.
                if (null != ivPhoto.getBitmap() && !ivPhoto.getBitmap().isRecycled()) {
                    ivPhoto.getBitmap().recycle();
                    ivPhoto.setImageBitmap(null);
                    System.gc();
                }
                savingPreviewFlg = false;
                Intent intent = new Intent(PictureEditorActivity.this, PicturePreviewActivity.class);
                Bundle bund = new Bundle();
                bund.putString("preview_full_file_name", result);
                intent.putExtras(bund);
                // The preview's result decides the next step in onActivityResult: RESULT_OK closes
                // this screen and RESULT_CANCELED restores the edits.
                PictureEditorActivity.this.startActivityForResult(intent, REQUEST_PREVIEW);
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            // Save the preview image
            String result = null;
            if (null != saveInfo.getPhoto() && !saveInfo.getPhoto().isRecycled()) {
                result = saver.savePreviewTmpImage(saveInfo);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            savingPreviewFlg = true;
            // Collect the edit data here, as it reads the views and may rebuild the photo view
            saveInfo = getPicEditInfo();
        }
        
    }
    /**
     * Saves a preview image in the background and opens the preview screen
     */
    private void toPreview() {
        // While a save is running the call is ignored. The flag is cleared only in onPostExecute,
        // so a save that returns an empty path allows a retry.
        if (!this.savingPreviewFlg) {
        	// create the loading dialog
            loadingDialog = ProgressDialog.show(this, null, PictureEditorActivity.this
                    .getResources().getString(R.string.loading_process));
            SavePreviewBackground previewSave = new SavePreviewBackground();
            previewSave.execute();
        }
    }

    /**
     * Function: getPicEditInfo dto Structure: PicEditInfoDto
     * 
     * Compose product data information
     */
    private PicEditInfoDto getPicEditInfo() {
        // Gathers what the saver needs: the photo bitmap, the frame view and the visible stamp
        // layers. If the photo bitmap is missing or recycled, for example after an earlier
        // preview, the photo view is rebuilt first.
        PicEditInfoDto info = new PicEditInfoDto();

        if (this.ivPhoto == null || this.ivPhoto.getBitmap() == null
                || this.ivPhoto.getBitmap().isRecycled()) {
            if (this.ivPhoto != null) {
                this.ivPhoto.recycle();
            }

            this.ivPhoto = new PicPhotoImageView(this.mContext, mScreenSetup, this.imgPath);
            
            this.ivPhoto.mState.setMinZoom(mMinZoom);
            this.ivPhoto.mState.setMaxZoom(mMinZoom * 2);
            
            this.overlayPhoto.removeAllViews();
            this.overlayPhoto.addView(this.ivPhoto);
        }

        PicFrameImageView frame = null;
        List<View> stamps = new ArrayList<View>(0);

        if (this.overlayFrame != null) {
            int countFrame = this.overlayFrame.getChildCount();

            // If the frame overlay somehow held several frame views, the last one would be used.
            for (int i = 0; i < countFrame; i++) {
                View v = this.overlayFrame.getChildAt(i);

                if (v != null && v instanceof PicFrameImageView) {
                    frame = (PicFrameImageView)v;
                }
            }
        }

        if (this.overlayStamp != null) {
            int countStamp = this.overlayStamp.getChildCount();

            // Stamps and canvases are collected in child order, which is their drawing order.
            // Hidden children, such as canvases hidden by undo, are left out.
            for (int i = 0; i < countStamp; i++) {
                View v = this.overlayStamp.getChildAt(i);

                if (v != null && v.getVisibility() == View.VISIBLE) {
                    if (v instanceof PicBaseImageView) {
                        stamps.add(v);
                    } else if (v instanceof FlingCanvasView) {
                        stamps.add(v);
                    }
                }
            }
        }
        info.setFrame(frame);
        info.setStamps(stamps);
        info.setPhoto(this.ivPhoto.getSaveBitmap());
        info.setOrientation(0);
        return info;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus change, because the overlay sizes that resetScreenSetup
        // reads are only known after layout.
        if (!initedFlg) {
            // reset screen setups
            this.resetScreenSetup();
            // reset layout parameters
            this.resetLayouts();

            // setup the images and make them on the right positions
            if (imgPath != null) {
                // defence for replace pictures
                if (this.ivPhoto != null) {
                    this.ivPhoto.recycle();
                }
                this.ivPhoto = new PicPhotoImageView(this.mContext, mScreenSetup, this.imgPath);
                if(null != mInitFrameDto){
                	// The frame from the launching intent goes through addFrame, so it is recorded
                	// in the history and can be undone.
                	addFrame(mInitFrameDto);
                }
            }

            // The controllers are created only when the photo decoded. Otherwise the screen
            // reports it and closes, and initedFlg stays false.
            if (this.ivPhoto != null && this.ivPhoto.getBitmap() != null) {
                this.ivPhoto.mState.setMinZoom(mMinZoom);
                this.ivPhoto.mState.setMaxZoom(mMinZoom * 2);
            	
            	
                this.overlayPhoto.addView(this.ivPhoto);
                this.controller = new PicControllerImageView(this, mScreenSetup,
                        BitmapFactory.decodeResource(getResources(), R.drawable.controlview), historyListener);
                this.deleteController = new PicDeleteControllerImageView(this, mScreenSetup,
                        BitmapFactory.decodeResource(getResources(), R.drawable.delete_bt), historyListener);
                this.overlayControl.addView(this.controller);
                this.overlayControl.addView(this.deleteController);
                initedFlg = true;
            } else {
                Toast.makeText(this,
                        this.getResources().getString(R.string.msg_image_unavailable),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void resetScreenSetup() {
        try {

            // Decodes only the image bounds, at the sample size chosen against 640x480, then
            // widens the resolution to an exact 4:3 (or 3:4) box and fits it into the overlay.
            // Example: a sampled 1000x800 gives a ratio of 0.8, above 0.75, so the width becomes
            // 800/0.75, about 1067. In a 720x900 overlay this is wider, so the screen size is
            // 720x540 and mMinZoom is 720/1067, about 0.675.
            int pxImgWidthHope = this.overlayPhoto.getWidth();
            int pxImgHeightHope = this.overlayPhoto.getHeight();

            BitmapFactory.Options options = BitmapUtil.getBmpOpt(true, true, true, false, -1, CameraConst.IMAGE_FORMAT);

            InputStream is = mContext.getContentResolver().openInputStream(imgPath);
            // The first pass reads only the dimensions, which the sample size is based on.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            int scale = CommonUtil.getScale2FitSize(options.outWidth, options.outHeight, 640, 480);
            options.inSampleSize = scale;
            is = mContext.getContentResolver().openInputStream(imgPath);
            // inJustDecodeBounds is still true, so this pass fills outWidth and outHeight at the
            // chosen sample size without decoding pixels.
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            double dbw = options.outWidth;
            double dbh = options.outHeight;

            // The side that is short of the ratio is lengthened, never shortened. For example,
            // 1000x600 has a height ratio of 0.6, so the height becomes 750.
            if (dbw > dbh) {
                if ((dbh / dbw) > 0.75) {
                    dbw = (dbh / 0.75);
                } else {
                    dbh = (dbw * 0.75);
                }
            } else {
                if ((dbw / dbh) > 0.75) {
                    dbh = (dbw / 0.75);
                } else {
                    dbw = (dbh * 0.75);
                }
            }

            mScreenSetup.setImageResolution(new Point((int)dbw, (int)dbh));

            double diw = pxImgWidthHope;
            double dih = pxImgHeightHope;

            // Comparing aspect ratios decides which overlay side the image fills: a wider image
            // uses the full overlay width and a narrower one the full height.
            boolean widerThanOverlay = ((dbw / dbh) > (diw / dih));

            int newWidth = 0;
            int newHeight = 0;

            if (widerThanOverlay) {
                newWidth = pxImgWidthHope;
                newHeight = (int)((dbh * diw) / dbw);
            } else {
                newHeight = pxImgHeightHope;
                newWidth = (int)((dbw * dih) / dbh);
            }

            mMinZoom = (float)(newWidth / dbw);
            
            mScreenSetup.setScreenResolution(new Point(newWidth, newHeight));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void resetLayouts() {
        // All four overlays take the fitted screen size, so photo, frame, stamps and controllers
        // share one coordinate area.
        int newWidth = this.mScreenSetup.getScreenResolution().x;
        int newHeight = this.mScreenSetup.getScreenResolution().y;

        ViewGroup.LayoutParams p = this.overlayPhoto.getLayoutParams();
        p.width = newWidth;
        p.height = newHeight;
        this.overlayPhoto.setLayoutParams(p);

        ViewGroup.LayoutParams pFrame = this.overlayFrame.getLayoutParams();
        pFrame.width = newWidth;
        pFrame.height = newHeight;
        this.overlayFrame.setLayoutParams(pFrame);

        ViewGroup.LayoutParams pAddons = this.overlayStamp.getLayoutParams();
        pAddons.width = newWidth;
        pAddons.height = newHeight;
        this.overlayStamp.setLayoutParams(pAddons);

        ViewGroup.LayoutParams pControl = this.overlayControl.getLayoutParams();
        pControl.width = newWidth;
        pControl.height = newHeight;
        this.overlayControl.setLayoutParams(pControl);
    }


    /**
     * Any touch on the main frame hides the stamp controllers. Returning false lets the touch
     * continue to other handlers.
     */
    private View.OnTouchListener onMainFrameTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            invisibleStampControl();
            return false;
        }
    };

    /**
     * Handles touches only for stamp views, which are the only views given this listener. Down
     * hides the controllers, move drags the stamp, and up places both controllers at the stamp,
     * brings them to the front and targets them at it. Returning true consumes every event.
     */
    public boolean onTouch(View v, MotionEvent ev) {
        if (v.getClass() == PicStampImageView.class) {
            PicStampImageView stamp = (PicStampImageView)v;
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    invisibleStampControl();
                    stamp.processTouchEvent(ev, false);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    stamp.processTouchEvent(ev, false);
                    controller.setPosition(stamp.getCenter());
                    deleteController.setPosition(stamp, controller);
                    stamp.bringToFront();
                    controller.bringToFront();
                    controller.setTargetView(stamp);
                    controller.fadeIn();
                    deleteController.bringToFront();
                    deleteController.setTargetView(stamp);
                    deleteController.fadeIn();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    stamp.processTouchEvent(ev, false);
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    private void invisibleStampControl() {
        // Fades the controllers only while they are visible, so repeated calls do not start the
        // fade again.
        if (this.controller != null && this.controller.getVisibility() == View.VISIBLE) {
            this.controller.fadeOut();
        }
        if (this.deleteController != null && this.deleteController.getVisibility() == View.VISIBLE) {
            this.deleteController.fadeOut();
        }
    }

    private void updateScreen() {
        this.overlayStamp.invalidate();
        this.overlayFrame.invalidate();
    }

    /**
     * Checks that the image at the given uri can be opened
     **/
    private boolean checkImgFile(Uri imgPath) {
        // Returns true only when the URI can be opened. Any exception, such as a missing file or
        // denied access, gives false, and the stream is closed straight away.
        boolean result = true;

        try {
            InputStream is = this.getContentResolver().openInputStream(imgPath);
            if (is != null)
                result = true;
            else
                return false;
            is.close();
        } catch (Exception e) {
            return false;
        }
        return result;
    }

    @Override
    protected String getActivityName() {
        return this.getClass().getName();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back closes things in order: an open menu first, then effect mode (which redraws the
        // newest recorded effect and discards the preview), then the adjustment bar (back to the
        // effect bar). Only after that does it count toward exiting.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowingMenuGrid()) {
                hideMenuGrid(true);
                refreshMenubarButtonStatus();
            } else if (linearOk.getVisibility() == View.VISIBLE) {
                linearOk.setVisibility(View.GONE);
                linearMiddle.setVisibility(View.VISIBLE);
                linearbottom.setVisibility(View.VISIBLE);
                drawEffect(null);
            } else if (relativeDone.getVisibility() == View.VISIBLE) {
                relativeDone.setVisibility(View.GONE);
                linearOk.setVisibility(View.VISIBLE);
            } else {
                long onBackKeyDown = System.currentTimeMillis();
                // Exit needs a second press within 3000 ms. For example, a press at 10000 ms shows
                // the message, and one at 12500 ms is passed on to super. Because the stored time
                // starts at 0, the first press always shows the message.
                if ((onBackKeyDown - lastOnBackKeyDown) <= 3000) {
                    this.lastOnBackKeyDown = onBackKeyDown;
                    result = super.onKeyDown(keyCode, event);
                } else {
                    this.lastOnBackKeyDown = onBackKeyDown;
                    Toast.makeText(this,
                    		this.getString(R.string.msg_back_key_dbclick), Toast.LENGTH_LONG).show();
                    result = true;
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onStart is called again here, which remakes the bitmap cache and the skin after the
		// preview screen.
		this.onStart();
        switch (requestCode) {
        case REQUEST_PREVIEW:
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == RESULT_CANCELED) {
            	// On cancel, the photo bitmap that was recycled before the preview is rebuilt from
            	// the original, with the newest recorded effect applied.
            	this.refreshPhotoEffect();
            }
            break;
		default:
			break;
        }

		super.onActivityResult(requestCode, resultCode, data);
	}
    
    @Override
    protected void onRestart() {
        super.onRestart();

        // The image may have been removed while the screen was stopped, so it is checked again
        // before use.
        if (!this.checkImgFile(imgPath)) {
            Toast.makeText(this,
                    this.getResources().getString(R.string.msg_image_unavailable),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.hideMenuGrid(false);

        // The skin's resources are released here; onStart sets the skin up again.
        this.mSkin.recycle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.destroyGlobal();
    }

    /**
     * Releases resources that are not freed automatically: each drawing canvas is destroyed, and
     * the history, menu lists and bitmap cache are emptied and nulled. After this, getBitmapCache
     * returns null.
     */
    private void destroyGlobal() {
        if (this.overlayStamp != null) {
            int countStamp = this.overlayStamp.getChildCount();

            for (int i = 0; i < countStamp; i++) {
                View v = this.overlayStamp.getChildAt(i);

                if (v != null && v instanceof FlingCanvasView) {
                    ((FlingCanvasView)v).destroy();
                }
            }
        }

        if (this.mActionList != null) {
            mActionList.clear();
            this.mActionList = null;
        }

        if (this.mMenuStampStampResList != null) {
            this.mMenuStampStampResList.clear();
            this.mMenuStampStampResList = null;
        }

        if (this.mMenuStampKoroResList != null) {
            this.mMenuStampKoroResList.clear();
            this.mMenuStampKoroResList = null;
        }

        if (this.mMenuStampLabelResList != null) {
            this.mMenuStampLabelResList.clear();
            this.mMenuStampLabelResList = null;
        }

        if (this.mMenuFrameResList != null) {
            this.mMenuFrameResList.clear();
            this.mMenuFrameResList = null;
        }

        if (this.mBitmapCache != null) {
            this.mBitmapCache.clear();
            this.mBitmapCache = null;
        }
    }
}
