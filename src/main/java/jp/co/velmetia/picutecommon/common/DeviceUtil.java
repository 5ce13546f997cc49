/*
 * Reports whether the device has a connected Wi-Fi or mobile network, checked through
 * ConnectivityManager. A null context kills the process.
 */
package jp.co.velmetia.picutecommon.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DeviceUtil {
	/***
	 * <pre>
	 * ネットワーク接続状態の確認
	 * contextがnullの場合はプロセス終了を試みてfalseを返す
	 * </pre>
	 *
	 * @param context
	 *            現在のcontext
	 * @return 接続 : true ; 切断 : false ;
	 */
	public static boolean getNetworkStatus(Context context) {
		// A null context ends the app's own process instead of returning normally.
		if (context == null) {
			// contextがない場合はアプリケーション終了
			android.os.Process.killProcess(android.os.Process.myPid());
			return false;
		}
		ConnectivityManager connectionManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Either NetworkInfo may be null on devices without that network type, so each use below
		// checks for null first.
		NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		/*
		 * wifiの有効の場合
		 */
		if (wifi != null && wifi.isAvailable()) {
			// If Wi-Fi is available but not connected, the code falls back to mobile and checks
			// only that mobile is connected.
			if (wifi.isConnected()) {
				return true;
				// モバイルの有効の場合
			} else if (mobile != null && mobile.isConnected()) {
				return true;
			}
			// wifi無効の場合、モバイル有効の場合
		} else if (mobile != null && mobile.isAvailable()) {
			// If Wi-Fi is missing or unavailable, mobile must be both available and connected.
			if (mobile.isConnected()) {
				return true;
			}
		}
		// Reached when neither network is connected.
		return false;
	}
}
