/*
 * Application class for this app that passes each lifecycle callback straight to the shared parent
 * and overrides initializeEnvConstant to fill the process-wide EnviromentConstants singleton with
 * this app's settings. Any code that reads that singleton gets the values set here: the database
 * version, the three top-screen button areas, the package name, the default share text, the
 * balloon text palette and the label and balloon sizes.
 */
package jp.co.velmetia.pixtylin.control;

import android.content.res.Configuration;

import jp.co.velmetia.picutecommon.common.EnviromentConstants;

public class APController extends jp.co.velmetia.picutecommon.control.APController {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

	@Override
	protected void initializeEnvConstant() {
		// 初始化成员变量
		EnviromentConstants.getInstance().setDbVersion(2);
		// The camera, gallery and shop settings each take a four-element float array, and all
		// twelve values lie between 0 and 1.
		EnviromentConstants.getInstance().setTopCameraPosition(
				new float[] { 0.129f, 0.232f, 0.565f, 0.573f });
		EnviromentConstants.getInstance().setTopGalleryPosition(
				new float[] { 0.617f, 0.322f, 0.978f, 0.633f });
		EnviromentConstants.getInstance().setTopShopPosition(
				new float[] { 0.100f, 0.674f, 0.724f, 0.903f });
		EnviromentConstants.getInstance().setPackageName(getPackageName());
		// The package name is stored twice, once as the name and once as the directory value.
		EnviromentConstants.getInstance().setPackageDir(getPackageName());
		// 分享时候的默认说明文字
		EnviromentConstants.getInstance().setShareContext("#Pixtylin'");
		// set default balloon color,position set && balloon text scale
		// value,balloon text size
		EnviromentConstants.getInstance().setWordColors(
				new int[] { 0xff4b9b36, 0xff002aff, 0xff96f9ff, 0xff9614ff,
						0xffee00c6, 0xffff341f, 0xfffffc38, 0xfff9f6fb,
						0xff121213 });
		// This array holds nine entries, the same count as the colour array above, and rises from
		// 0.000 to 1.00.
		EnviromentConstants
				.getInstance()
				.setWordPositions(
						new float[] { 0.000f, 0.240f, 0.350f, 0.460f, 0.580f,
								0.670f, 0.830f, 0.900f, 1.00f });
		// Label sizes are passed as one-element arrays, while the balloon sizes below are passed
		// as plain ints.
		EnviromentConstants.getInstance().setLabelBgWidth(new int[] { 480 });
		EnviromentConstants.getInstance().setLabelBgHeight(new int[] { 188 });
		EnviromentConstants.getInstance().setLabelWidth(new int[] { 331 });
		EnviromentConstants.getInstance().setLabelHeight(new int[] { 138 });
		EnviromentConstants.getInstance().setBalloonBgWidth(480);
		EnviromentConstants.getInstance().setBalloonBgHeight(263);
		EnviromentConstants.getInstance().setBalloonWidth(331);
		EnviromentConstants.getInstance().setBalloonHeight(213);
	}
}
