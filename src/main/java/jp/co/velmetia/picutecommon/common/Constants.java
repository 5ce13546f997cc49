/*
 * Shared constants for the app: preference keys and values, bundle keys, code-table ids, shop
 * title codes, storage paths, tracker labels and layout sizes. Most values are literals, but
 * package name, package directory, share context, word colors and positions, label and balloon
 * sizes, DB version, top-screen button positions and app type are read from the
 * EnviromentConstants singleton during static initialization. That singleton must therefore be
 * ready before any field of Constants is first read. Path constants are built by joining
 * File.separator pieces, and each one reuses fields declared above it, so their order of
 * declaration matters.
 */
package jp.co.velmetia.picutecommon.common;

import android.os.Environment;

import java.io.File;

/**
 * シェア毎のプロパティ値はEnviromentConstantsから取得して設定される。
 * 端末依存の定数はここで定義する。
 */
public final class Constants{
    /**
     * パッケージ名
     */
    public static final String PACKAGE = EnviromentConstants.getInstance().getPackageName();

	public static final String STR_COPYRIGHT_PRE = "©";

	/**
	 * 2回連続でBackKeyを実施して処理を行うので、間隔時間は3sとする。
	 */
    public static final int TIME_INTERVAL_BACK_KEY = 3000;

    /**
     * Scheme prefix; each QN_* request string further down also starts with these same seven
     * characters.
     */
    public static final String HTTP_SCHEME = "http://";

    /**
     * 改行コード
     */
    public static final String NEW_LINE = "\n";

    /**
     * コードマスタ国コード
     */
    public static final String CODEBOOK_COUNTRY_CODE = "COUNTRY_CD";

    /**
     * コードマスタ言語コード
     */
    public static final String CODEBOOK_LANGUAGE_CODE = "LANGUAGE_CD";

    /**
     * Pay flags are ints (0 free, 1 unchecked, 2 checked, 9 default), while the download flags
     * below are Strings "2" and "9". Compare pay flags with == and download flags with equals,
     * never one against the other.
     */
    public static final int CODEBOOK_PAY_FLAG_UNCHECKED = 1;
    public static final int CODEBOOK_PAY_FLAG_CHECKED = 2;
    public static final int CODEBOOK_PAY_FLAG_FREE = 0;
    public static final int CODEBOOK_PAY_FLAG_DEFAULT = 9;

    /**
     * ダウンロード状態：2=ダウンロード済
     */
    public static final String CODEBOOK_CODE_FLAG_DOWNLOAD = "2";

    /**
     * ダウンロード状態：9:不明
     */
    public static final String CODEBOOK_CODE_FLAG_DEFAULT = "9";

    /**
     * 履歴
     */
    public static final int CODEBOOK_HISTORY_FLAG_ON = 1;
    /**
     * Pairs with CODEBOOK_HISTORY_FLAG_ON (1); like the frame and bold flags below, 1 means on and
     * 0 means off.
     */
    public static final int CODEBOOK_HISTORY_FLAG_OFF = 0;

    /**
     * Frame表示FLAG：ON
     */
    public static final int CODEBOOK_FRAME_FLAG_ON = 1;

    /**
     * Frame表示FLAG：OFF
     */
    public static final int CODEBOOK_FRAME_FLAG_OFF = 0;

    /**
     * 太字FLAG：ON
     */
    public static final int CODEBOOK_BOLD_FLAG_ON = 1;

    /**
     * 太字FLAG：OFF
     */
    public static final int CODEBOOK_BOLD_FLAG_OFF = 0;

    /**
     * サブフォルダ名
     */
    public static final String SUB_FOLDER_SKIN = File.separator + "skins";
    /**
     * Every sub-folder starts with File.separator, so pieces can be joined without adding one. On
     * Android the separator is "/", so SUB_FOLDER_RESOURCE_L becomes "/resources/lowres".
     */
    public static final String SUB_FOLDER_SKIN_RES = File.separator + "res";
    public static final String SUB_FOLDER_SKIN_ICONS = File.separator + "icons";
    public static final String SUB_FOLDER_RESOURCE = File.separator + "resources";
    public static final String SUB_FOLDER_RESOURCE_L = SUB_FOLDER_RESOURCE + File.separator + "lowres";
    public static final String SUB_FOLDER_RESOURCE_H = SUB_FOLDER_RESOURCE + File.separator + "highres";
    public static final String SUB_FOLDER_FONT = File.separator + "fonts";
    public static final String SUB_STYLE_ICON = File.separator + "styleIcons";

    /**
     * SDカードのルートディレクトリ
     */
    public static final String SDCARD_DIR_ROOT = File.separator + EnviromentConstants.getInstance().getPackageDir();

    /**
     * SDカード上ディレクトリ：　Picuteディレクトリ
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + Constants.SDCARD_DIR_ROOT;

    /**
     * SDカード上ディレクトリ：　ダウンロード
     */
    public static final String SDCARD_DIR_DOWNLOADS = SDCARD_DIR_ROOT + File.separator + "downloads";

    /**
     * SDカード上ディレクトリ：　スキン
     */
    public static final String SDCARD_DIR_SKINS = SDCARD_DIR_DOWNLOADS + SUB_FOLDER_SKIN;

    /**
     * SDカード上ディレクトリ：　リソース
     */
    public static final String SDCARD_DIR_RESOURCES = SDCARD_DIR_DOWNLOADS + SUB_FOLDER_RESOURCE;

    /**
     * 画像の格納先ディレクトリ名
     */
    public static final String SDCARD_PHOTO_NAME = EnviromentConstants.getInstance().getPackageDir();

    /**
     * 表示リソースファイルの拡張子名
     */
    public static final String RES_FILE_SUFFIX = ".png";

    /**
     * SharedPreferencesのキー：KEY_SP_DB_INITIALIZED
     */
    public static final String SP_KEY_DB_INITIALIZED = "db_init";

    /**
     * SP_VALUE：SP_KEY_DB_INITIALIZED
     */
    public static final int SP_VALUE_DB_INITIALIZED = 1;

    /**
     * SharedPreferencesのキー：通知実施済状態
     */
    public static final String SP_KEY_NOTICE_STATE = "notice_state";

    /**
     * SP_VALUE：SP_KEY_NOTICE_STATE
     */
    public static final String SP_VALUE_NOTICE_NO = "0";
    /**
     * Notice state is stored as the String "0" or "1", so reads must compare with equals, not
     * numerically.
     */
    public static final String SP_VALUE_NOTICE_YES = "1";

    /**
     * SharedPreferencesのキー：お知らせ通知版数
     */
    public static final String SP_KEY_NOTICE_VERSION = "notice_version";
    /**
     * SharedPreferencesのキー：お知らせ開始
     */
    public static final String SP_KEY_NOTICE_STARTURL = "notice_start_url";
    /**
     * SharedPreferencesのキー：お知らせ終了
     */
    public static final String SP_KEY_NOTICE_OFFURL = "notice_off_url";
    /**
     * SharedPreferencesのキー：規約通知ダイアログ表示済状態
     */
    public static final String SP_KEY_DIALOG_STATE = "dialog_state";
    /**
     * SharedPreferencesのキー：規約同意通知ダイアログ表示済状態
     */
    public static final String SP_KEY_AGREEMENT_DIALOG_STATE = "notice_agreement_dialog_state";
    /**
     * SharedPreferencesのキー：規約同意状態
     */
    public static final String SP_KEY_AGREEMENT_STATE = "notice_agreement_state";

    /**
     * SharedPreferencesのキー：アンケート回答状態
     */
    public static final String SP_KEY_ANSWER_STATE = "answer_state";

    /**
     * SharedPreferencesのキー：アプリリジューム通知ダイアログ表示済状態
     */
    public static final String SP_KEY_RESOPEN_DIALOG_STATE = "resopen_dialog_state";

    /**
     * SP_VALUE：SP_KEY_DIALOG_STATE
     */
    public static final String SP_VALUE_DIALOG_YES = "1";
    /**
     * Dialog shown-state values, stored as Strings like the notice values above.
     */
    public static final String SP_VALUE_DIALOG_NO = "0";

    /**
     * SP_VALUE：SP_KEY_ANSWER_STATE
     */
    public static final String SP_VALUE_ANSWER_YES = "1";
    /**
     * Answer values reuse the same "1"/"0" strings; what they mean depends only on the key they
     * are stored under.
     */
    public static final String SP_VALUE_ANSWER_NO = "0";

    /**
     * SP_VALUE：SP_KEY_AGREEMENT_DIALOG_STATE / SP_KEY_AGREEMENT_STATE
     */
    public static final String SP_VALUE_AGREEMENT_DIALOG_SHOWN = "1";
    /**
     * SP_VALUE_AGREEMENT_DIALOG_SHOWN and SP_VALUE_AGREEMENT_YES are the same "1"; the key tells
     * whether the dialog was shown or the user agreed.
     */
    public static final String SP_VALUE_AGREEMENT_YES = "1";
    /**
     * A stored "0" under SP_KEY_AGREEMENT_STATE means not agreed.
     */
    public static final String SP_VALUE_AGREEMENT_NO = "0";

    /**
     * SP_VALUE：SP_KEY_RESOPEN_DIALOG_STATE
     */
    public static final String SP_VALUE_RESOPEN_DIALOG_SHOWN = "1";

    /**
     * 文言言語設定
     */
    public static final String NOTICE_LANGUAGE = "default";

    /**
     * 文言通知版数
     */

    public static final String NOTICE_VERSION_QUESTION = "1";

    /**
     * ショップタイトル種別
     */
    public static final String SHOP_TITLE_KIND_TOP = "00";
    /**
     * The codes for frame, stamp, koro, label and skin ("01" to "04" and "06") equal the matching
     * CODEBOOK_TYPE_ID_* values below, so one code string fits both lookups.
     */
    public static final String SHOP_TITLE_KIND_FRAME = "01";
    public static final String SHOP_TITLE_KIND_STAMP = "02";
    public static final String SHOP_TITLE_KIND_KORO  = "03";
    public static final String SHOP_TITLE_KIND_LABEL = "04";
    public static final String SHOP_TITLE_KIND_SKIN = "06";
    public static final String SHOP_TITLE_KIND_NEW = "11";
    public static final String SHOP_TITLE_KIND_RANKING = "12";
    public static final String SHOP_TITLE_KIND_PUSH = "13";
    public static final String SHOP_TITLE_KIND_FREE = "14";
    public static final String SHOP_TITLE_KIND_DETAIL = "22";
    public static final String SHOP_TITLE_KIND_BUYDONE = "23";
    public static final String SHOP_TITLE_KIND_CHARA_LIST = "31";

    /**
     * Display titles for the shop kinds above; DETAIL and BUYDONE share the text "Package".
     */
    public static final String SHOP_TITLE_TOP_NAME = "Picute Shop";
    public static final String SHOP_TITLE_FRAME_NAME = "Frames";
    public static final String SHOP_TITLE_STAMP_NAME = "Stamps";
    public static final String SHOP_TITLE_SKIN_NAME = "App Skin";
    public static final String SHOP_TITLE_CHARA_LIST_NAME = "Character";
    public static final String SHOP_TITLE_NEW_NAME = "New";
    public static final String SHOP_TITLE_RANKING_NAME = "Ranking";
    public static final String SHOP_TITLE_PUSH_NAME = "Push";
    public static final String SHOP_TITLE_FREE_NAME = "Free";
    public static final String SHOP_TITLE_PICKUP_NAME = "Pick up";
    public static final String SHOP_TITLE_DETAIL_NAME = "Package";
    public static final String SHOP_TITLE_BUYDONE_NAME = "Package";

    /**
     * QUESTION用バンドルキー
     */
    public static final String BUNDLE_KEY_QUESTION = "bundle_question";
    /**
     * QUESTION用バンドル値
     */
    public static final String BUNDLE_VALUE_QUESTION = "1";

    /**
     * QUESTIONリクエスト
     */
    public static final String QN_TO_SHOP = "http://qn_toShop/";
    public static final String SHOP_TO_QN = "http://toQuestion";
    public static final String QN_TO_BACK = "http://qn_toBack/";
    public static final String QN_TO_HOME = "http://qn_toHome/";



    /**
     * Survey answer entry address and the address shown with it.
     */
    public static final String QN_ANSWER_URl = "http://survey.example/el/entry";
    public static final String QN_SHOW_URL = "http://www.company.example";

    /**
     * Button names in the skin config. The SP_KEY_SKIN_* layout keys further down are these names
     * plus a direction, e.g. "cameraBtn" + "_down" = "cameraBtn_down".
     */
    public static final String SKIN_CONFIG_GALLERYBTN = "galleryBtn";
    public static final String SKIN_CONFIG_CAMERABTN = "cameraBtn";
    public static final String SKIN_CONFIG_SHOPBTN = "shopBtn";

    /**
     * Keys for a skin's id and name inside its config.
     */
    public static final String SKIN_CONFIG_SKINID = "skinId";
    public static final String SKIN_CONFIG_SKINNAME = "skinName";

    /**
     * Key for the skin icon entry.
     */
    public static final String SKIN_ICON = "icon";

    /**
     * Key for the skin config entry itself.
     */
    public static final String SKIN_CONFIG = "config";

    /**
     * アンケートDBキー
     */
    public static final String QN_ANSWER_UNIQUE_ID = "qn_uniqueId";

    /**
     * ギャラリー画像格納先の取得：　Bundle Key
     */

    public static final String BUNDLE_KEY_IMAGE = "img";

    /**
     * Bundle key for the full file name of the preview image.
     */
    public static final String BUNDLE_KEY_PREVIEW = "preview_full_file_name";

    /**
     * 枠の種類設定用Bundle
     */
    public static final String BUNDLE_KEY_FRAME_ID = "frame_id";
    /**
     * Low- and high-resolution frame resource keys, matching the lowres and highres folders in
     * SUB_FOLDER_RESOURCE_L and SUB_FOLDER_RESOURCE_H.
     */
    public static final String BUNDLE_KEY_FRAME_RES_L = "frame_res_l";
    /**
     * High-resolution counterpart of BUNDLE_KEY_FRAME_RES_L.
     */
    public static final String BUNDLE_KEY_FRAME_RES_H = "frame_res_h";
    /**
     * 枠の名称設定用Bundle
     */
    public static final String BUNDLE_KEY_FRAME_NAME = "frame_name";

    /**
     * スタイル・タイプ項目の高さ(dp)
     */
    public static final int STYLE_ITEM_HEIGHT_DP = 70;
    /**
     * Heights are in dp and must be scaled by display density before use as pixels; at density
     * 2.0, 70dp becomes 140px and 50dp becomes 100px.
     */
    public static final int TYPE_ITEM_HEIGHT_DP = 50;

    /**
     * フレームタイプID
     */
    public static final String CODEBOOK_TYPE_ID_FRAME = "01";
    /**
     * スタンプタイプID
     */
    public static final String CODEBOOK_TYPE_ID_STAMP = "02";
    /**
     * コロタイプID
     */
    public static final String CODEBOOK_TYPE_ID_KORO = "03";

    /**
     * 自由設定ID
     */
    public static final String CODEBOOK_STYLE_ID_SELF = "00";
    /**
     * 枠無しID
     */
    public static final String CODEBOOK_STYLE_ID_NOFRAME = "10";
    /**
     * ラベルタイプID
     */
    public static final String CODEBOOK_TYPE_ID_LABEL = "04";

    /**
     * Typeタイプ ABC
     */
    public static final String CODEBOOK_TYPE_ID_ABC = "05";
    /**
     * スキン
     */
    public static final String CODEBOOK_TYPE_ID_SKIN = "06";
    /**
     * エフェクトID
     */
    public static final String CODEBOOK_TYPE_ID_EFFECT = "98";

    /**
     * STAMP TOPタイプID(code.typeId)
     */
    public static final String CODEBOOK_TYPE_ID_STAMP_TOP = "99";

    /**
     * エフェクト種別ID
     */
    public static final String EFFECT_NOSTALGiIC = "ect0000009";
    /**
     * Effect ids are fixed ten-character strings that differ only in their trailing digits, so
     * they must be compared whole with equals.
     */
    public static final String EFFECT_SUNSHINE = "ect0000010";
    public static final String EFFECT_VIVID = "ect0000011";
    public static final String EFFECT_OLD_POLA = "ect0000012";
    public static final String EFFECT_SUNSET = "ect0000013";
    public static final String EFFECT_TOY = "ect0000014";

    /**
     * Read from EnviromentConstants once, at class initialization; later changes to that source do
     * not reach this field.
     */
    public static final String SHARECONTEXT = EnviromentConstants.getInstance().getShareContext();

    /**
     * google analytics 識別情報
     */
    public static final String GOOGLE_ANALYTICS_ACCOUNT = "UA-00000000-0";

    /**
     * グーグル解析用レーベル
     */
    public static final String TRACKER_EVENT_DL = "dl";
    /**
     * Tracker event labels for download, billing and web-page events.
     */
    public static final String TRACKER_EVENT_BILLING = "billing";
    public static final String TRACKER_EVENT_WEB_PAGE = "page";

    /**
     * Tracker event values rise from 0 (none) to 3 (large).
     */
    public static final int TRACKER_EVENT_VALUE_NONE = 0;
    public static final int TRACKER_EVENT_VALUE_SMALL = 1;
    public static final int TRACKER_EVENT_VALUE_MIDDLE = 2;
    public static final int TRACKER_EVENT_VALUE_LARGE = 3;

    /**
     * スキン表示切りかえ:SKIN MODE
     */
    public static final String SP_KEY_SKIN_MODE = "skin";


    /**
     * Same text as NOTICE_LANGUAGE, but stored under SP_KEY_SKIN_MODE it marks the built-in skin.
     */
    public static final String SP_VALUE_SKIN_MODE_DEFAULT = "default";

    /**
     * PICUTEのレイアウトインフォ
     */
    public static final String SP_KEY_SKIN_CAMERABTN_DOWN   = "cameraBtn_down";
    /**
     * Each layout key is a skin button name plus a direction suffix; all twelve follow the pattern
     * <button>_<down|up|left|right>.
     */
    public static final String SP_KEY_SKIN_CAMERABTN_UP     = "cameraBtn_up";
    public static final String SP_KEY_SKIN_CAMERABTN_LEFT   = "cameraBtn_left";
    public static final String SP_KEY_SKIN_CAMERABTN_RIGHT  = "cameraBtn_right";

    /**
     * Shop button layout keys, built the same way from SKIN_CONFIG_SHOPBTN.
     */
    public static final String SP_KEY_SKIN_SHOPBTN_DOWN     = "shopBtn_down";
    public static final String SP_KEY_SKIN_SHOPBTN_UP       = "shopBtn_up";
    public static final String SP_KEY_SKIN_SHOPBTN_LEFT     = "shopBtn_left";
    public static final String SP_KEY_SKIN_SHOPBTN_RIGHT    = "shopBtn_right";

    /**
     * Gallery button layout keys, built the same way from SKIN_CONFIG_GALLERYBTN.
     */
    public static final String SP_KEY_SKIN_GALLERYBTN_DOWN  = "galleryBtn_down";
    public static final String SP_KEY_SKIN_GALLERYBTN_UP    = "galleryBtn_up";
    public static final String SP_KEY_SKIN_GALLERYBTN_LEFT  = "galleryBtn_left";
    public static final String SP_KEY_SKIN_GALLERYBTN_RIGHT = "galleryBtn_right";


    /**
     * Keys for the kind of page shown; KEY_THEME_KIND is "themeCd" and does not follow the key_
     * prefix, so it must be used as written.
     */
    public static final String KEY_RECOMMEND_KIND = "key_recommend_kind";
    public static final String KEY_PICKUP_KIND = "key_pickup_kind";
    public static final String KEY_OHTER_PAGE_KIND = "key_other_page_kind";
    public static final String KEY_THEME_KIND = "themeCd";

    /**
     * Key for the resource kind.
     */
    public static final String KEY_RESOURCE_KIND = "key_resource_kind";

    /**
     * Key for a title value.
     */
    public static final String KEY_TITLE = "title";

    /**
     * キー有効時間
     */
    public static final int KEY_VALID_TIME = 30000;

    /**
     * 写真の中文言
     */
    public static final String WORD_PREVIEW_TEXT = "Sample";

    /**
     * プレビュー用写真名
     */
    public static final String PHOTO_PREVIEW_NAME = "previewImg";

    /**
     * ラベル用写真名
     */
    public static final String PHOTO_TMP_NAME = "photoTmpImg";

    /**
     * エフェクト編集用写真名
     */
    public static final String PHOTO_EFFECT_EDIT_NAME = "effectEditImg";

    /**
     * Saved photos use ".jpg", while display resources use RES_FILE_SUFFIX ".png". If joined with
     * PHOTO_PREVIEW_NAME, this gives "previewImg.jpg".
     */
    public static final String PHOTO_SAVE_SUFFIX = ".jpg";

    /**
     * 写真中文言の色
     */
    public static final int[] WORD_COLORS = EnviromentConstants.getInstance().getWordColors();

    /**
     * 写真中文言の位置
     */
    public static final float[] WORD_POSITIONS = EnviromentConstants.getInstance().getWordPositions();

    /**
     * ラベル Sample
     */
    public static final String LABEL_SAMPLE = "Sample";

    /**
     * ステッカー文言
     */
    public static final String STAMP_LABEL_TEXT_DEFAULT = "ABC";
    /**
     * Default sticker text for balloon labels; plain labels use STAMP_LABEL_TEXT_DEFAULT.
     */
    public static final String STAMP_LABEL_TEXT_BALLOON = "BALLOON LABEL";

    /**
     * ラベル 削除ラベル
     */
    public static final String LABEL_WORD_NONE = "label_word_none";

    /**
     * ラベルデフォルトid
     */
    public static final String LABEL_DEF_FOND_ID_PRE = "labeldef";

    /**
     * ラベルベースのリソースサイズ
     */
    public static final int[] LABEL_BG_WIDTH = EnviromentConstants.getInstance().getLabelBgWidth();
    /**
     * final fixes only the reference; the array contents from EnviromentConstants can still be
     * changed by any code holding it.
     */
    public static final int[] LABEL_BG_HEIGHT = EnviromentConstants.getInstance().getLabelBgHeight();

    /**
     * ラベルフレームサイズ
     */
    public static final int[] LABEL_WIDTH = EnviromentConstants.getInstance().getLabelWidth();
    /**
     * Label frame sizes, as arrays from the same source as the background sizes above.
     */
    public static final int[] LABEL_HEIGHT = EnviromentConstants.getInstance().getLabelHeight();

    /**
     * 吹出し用ベースリソースサイズ
     */
    public static final int BALLOON_BG_WIDTH = EnviromentConstants.getInstance().getBalloonBgWidth();
    /**
     * Single balloon background size, unlike the per-entry label arrays.
     */
    public static final int BALLOON_BG_HEIGHT = EnviromentConstants.getInstance().getBalloonBgHeight();

    /**
     * 吹出し用フレームリソースサイズ
     */
    public static final int BALLOON_WIDTH = EnviromentConstants.getInstance().getBalloonWidth();
    /**
     * Balloon frame size, read once at class initialization.
     */
    public static final int BALLOON_HEIGHT = EnviromentConstants.getInstance().getBalloonHeight();

    /**
     * カメラシャッター音のファイルパス
     */
    public static final String FILEPATH_SOUND_CAMERA_CLICK = "file:///system/media/audio/ui/camera_click.ogg";

    /**
     * コントローラの高さ
     */
    public static final int CONTROLLER_HEIGHT = 100;

    /**
     * コントローラの幅
     */
    public static final int CONTROLLER_WIDTH = 100;

    /**
     * DBバージョン
     */
    public static final int DB_VERSION = EnviromentConstants.getInstance().getDbVersion();

    /**
     * Key naming the effect edit type.
     */
    public static final String PICTURE_EFFECT_EDIT_TYPE = "effectTypeString";

    /**
     * Key for the full-picture effect edit value.
     */
    public static final String PICTURE_EFFECT_EDIT = "picture_full_effect_edit";

    /**
     * effectIdのPref Key
     */
    public static final String PICTURE_BRIGHTNESS_TI = "pic_brightness";
    /**
     * Preference keys for brightness, contrast and saturation adjustments.
     */
    public static final String PICTURE_CONTRAST_TI = "pic_contrast";
    public static final String PICTURE_SATURATION_TI = "pic_saturation";

    /**
     * Hue is stored as three separate red, green and blue keys.
     */
    public static final String PICTURE_HUE_R_TI = "pic_hue_r";
    public static final String PICTURE_HUE_G_TI = "pic_hue_g";
    public static final String PICTURE_HUE_B_TI = "pic_hue_b";

    /**
     * コントローラの表示アニメーションの時間
     */
    public static final long CONTROLLER_FADE_TIME_MS = 500l;

    /**
     * コントローラ表示アニメーションの時間
     */
    public static final int TIME_ANIMATION_DURATION = 500;

    /**
     * フォントサイズの大きさ
     */
    public static final int FONT_SIZE_MAX = 50;
    /**
     * Font size runs from FONT_SIZE_MIN 5 to FONT_SIZE_MAX 50.
     */
    public static final int FONT_SIZE_MIN = 5;
    /**
     * Count of fonts, separate from the size bounds above.
     */
    public static final int FONT_COUNT = 4;

    /**
     * 範囲： コントローラが横向きから縦向きに変わるための角度
     */
    public static final float MIN_ANGLE = 5f;

    /**
     * コントローラが縦向き変わるために、初めてこの角度オーバーする際のウエート時間（Millisecond）
     */
    public static final long WAIT_ON_STICKY_ANGLE_MS = 600l;

    /**
     * コントローラが角度スナップに入ってるか許容角度範囲
     */
    public static final float STICKY_ANGLE = 90f;

    /**
     * 角度スナップするときのバイブレータ動作時間（Millisecond）
     */
    public static final long VIBRATE_MS = 200l;

    /**
     * コントローラのサイズ倍
     */
    public static final float SCALE = 0.6f;

    /**
     * コントローラ削除アイコンの高さ
     */
    public static final int CONTROLLER_DELETE_HEIGHT = 35;

    /**
     * コントローラ削除アイコンの幅
     */
    public static final int CONTROLLER_DELETE_WIDTH = 35;

    public static final String DEVICE_ID_NONE = "none";

    /**
     * 通知のID
     */
    public static final int ID_NOTIFICATION = 99;

    // メッセージ無し
    /**
     * メッセージID：サイズオーバー
     */
    public static final int DIALOG_DOWNLOAD_SIZE_OVER = 10;

    // メッセージ無し
    /**
     * リトライメッセージID：ユーザ選択によるキャンセル
     */
    public static final int DIALOG_DOWNLOAD_USER_CANCELED = 5;

    // 以下メッセージ有り

    /**
     * リトライメッセージID：Httpコネクションエラー
     */
    public static final int DIALOG_HTTP_CONNECTION_ERROR = 7;

    /**
     * カメラ位置(PICUTE TOP)
     */
    public static final float[] TOP_CAMERA_POSITION = EnviromentConstants.getInstance().getTopCameraPosition();

    /**
     * ギャラリー位置(PICUTE TOP)
     */
    public static final float[] TOP_GALLERY_POSITION = EnviromentConstants.getInstance().getTopGalleryPosition();

    /**
     * ショップ位置(PICUTE TOP)
     */
    public static final float[] TOP_SHOP_POSITION = EnviromentConstants.getInstance().getTopShopPosition();

    /**
     * APP_TYPE
     */
    public static final String APP_TYPE = EnviromentConstants.getInstance().getAppType();
}
