/*
 * Holds one process-wide object of app settings: the package name and its last segment, a share
 * context string, an app type, a database version, and camera-screen layout values for date
 * labels, speech balloons and guide pages. getInstance creates the object on its first call and
 * returns that same object afterwards, so a value set through any setter is seen by every later
 * caller. Nothing is filled in here: strings and arrays stay null and ints stay 0 until a caller
 * sets them.
 */
package jp.co.velmetia.picutecommon.common;

/**
 * static values
 */
public final class EnviromentConstants {

	// 唯一实例
	private static EnviromentConstants instance = null;
	// パッケージ名
	private String packageName;
	// パッケージ名
	private String packageDir;
	// AndroidManiFest中shareContext变量的内容
	private String shareContext;
	// app类型
	private String appType;
	
	// 相机界面日期文本颜色
	private int[] wordColors;
	// 相机界面日期文本y轴坐标
	private float[] wordPositions;
	// 相机界面日期文本背景宽
	private int[] labelBgWidth;
	// 相机界面日期文本背景高
	private int[] labelBgHeight;
	// 相机界面日期文本宽
	private int[] labelWidth;
	// 相机界面日期文本高
	private int[] labelHeight;
	// 相机界面台词气球背景宽
	private int balloonBgWidth;
	// 相机界面台词气球背景高
	private int balloonBgHeight;
	// 相机界面台词气球宽
	private int balloonWidth;
	// 相机界面台词气球高
	private int balloonHeight;
	// db version
	private int dbVersion;
	// 相机界面使用指南学习页面坐标
	private float[] topCameraPosition;
	// 图库界面使用指南学习页面坐标
	private float[] topGalleryPosition;
	// 商店界面使用指南学习页面坐标
	private float[] topShopPosition;
	

	/**
	 * get the instance
	 * @return
	 */
	public static EnviromentConstants getInstance(){
		// The first call builds the object and every later call returns the same one; nothing here
		// resets or replaces it.
		if(instance == null)
		{
			instance = new EnviromentConstants();
		}
		return instance;
	}
	/**
	 * @return 包名
	 */
	public String getPackageName() {
		// setPackageName leaves packageDir unchanged, so setPackageDir must be called with the
		// same name to keep the two values matched.
		return packageName;
	}
	/**
	 * 设置包名
	 * @param packageName 包名
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * @return 包名的文件夹名
	 */
	public String getPackageDir() {
		return packageDir;
	}
	/**
	 * パッケージ名からパッケージ区切りのピリオドを除去した文字列を設定
	 * @param packageName パッケージ名
	 */
	public void setPackageDir(String packageName) {
		// Keeps only the text after the last dot, e.g. "jp.co.velmetia.picute" becomes "picute". Null,
		// blank or dot-free names are stored unchanged.
		if (StringUtil.isNotEmpty(packageName) && packageName.contains(".")) {
			this.packageDir = packageName.substring(packageName.lastIndexOf(".")+1);
		} else {
			this.packageDir = packageName;
		}
		
	}
	public String getShareContext(){
		return shareContext;
	}
	public void setShareContext(String shareContext){
		this.shareContext = shareContext;
	}
	
	/**
	 * Arrays are stored and returned as the same reference, so writing into a returned array, or
	 * into an array after passing it to a setter, changes the shared setting.
	 */
	public int[] getWordColors() {
		return wordColors;
	}
	public void setWordColors(int wordColors[]) {
		this.wordColors = wordColors;
	}
	public float[] getWordPositions() {
		return wordPositions;
	}
	public void setWordPositions(float wordPositions[]) {
		this.wordPositions = wordPositions;
	}
	/**
	 * The label arrays are separate fields, and nothing here checks that their lengths match
	 * wordColors or wordPositions.
	 */
	public int[] getLabelBgWidth() {
		return labelBgWidth;
	}
	public void setLabelBgWidth(int[] labelBgWidth) {
		this.labelBgWidth = labelBgWidth;
	}
	public int[] getLabelBgHeight() {
		return labelBgHeight;
	}
	public void setLabelBgHeight(int[] labelBgHeight) {
		this.labelBgHeight = labelBgHeight;
	}
	public int[] getLabelWidth() {
		return labelWidth;
	}
	public void setLabelWidth(int[] labelWidth) {
		this.labelWidth = labelWidth;
	}
	public int[] getLabelHeight() {
		return labelHeight;
	}
	public void setLabelHeight(int[] labelHeight) {
		this.labelHeight = labelHeight;
	}
	public int getBalloonBgWidth() {
		return balloonBgWidth;
	}
	public void setBalloonBgWidth(int balloonBgWidth) {
		this.balloonBgWidth = balloonBgWidth;
	}
	public int getBalloonBgHeight() {
		return balloonBgHeight;
	}
	public void setBalloonBgHeight(int balloonBgHeight) {
		this.balloonBgHeight = balloonBgHeight;
	}
	public int getBalloonWidth() {
		return balloonWidth;
	}
	public void setBalloonWidth(int balloonWidth) {
		this.balloonWidth = balloonWidth;
	}
	public int getBalloonHeight() {
		return balloonHeight;
	}
	public void setBalloonHeight(int balloonHeight) {
		this.balloonHeight = balloonHeight;
	}
	public int getDbVersion() {
		return dbVersion;
	}
	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}
	/**
	 * Each guide position array is returned exactly as stored, so its length and layout are
	 * whatever the caller of the matching setter supplied.
	 */
	public float[] getTopCameraPosition() {
		return topCameraPosition;
	}
	public void setTopCameraPosition(float topCameraPosition[]) {
		this.topCameraPosition = topCameraPosition;
	}
	public float[] getTopGalleryPosition() {
		return topGalleryPosition;
	}
	public void setTopGalleryPosition(float topGalleryPosition[]) {
		this.topGalleryPosition = topGalleryPosition;
	}
	public float[] getTopShopPosition() {
		return topShopPosition;
	}
	public void setTopShopPosition(float topShopPosition[]) {
		this.topShopPosition = topShopPosition;
	}
	/**
	 * @return the appType
	 */
	public String getAppType() {
		return appType;
	}
	/**
	 * @param appType the appType to set
	 */
	public void setAppType(String appType) {
		this.appType = appType;
	}
}
