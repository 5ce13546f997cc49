package jp.co.velmetia.picutecommon.common;

import android.util.Log;

/**
 * ログ出力
 */
public class ShowLog {

	// 登录内容
	private String prefix;
	
	/**
	 * コンストラクタ
	 * @param prefixTag 登录内容
	 */
	public ShowLog(String prefixTag) {
		this.prefix = prefixTag;
	}

	/** デバッグログ出力フラグ */
	private static final boolean IS_FLAG_DEBUG = true;
	/** エラーログ出力フラグ */
	private static final boolean IS_FLAG_ERROR = true;
	/** インフォログ出力フラグ */
	private static final boolean IS_FLAG_INFO = true;

	/**
	 * 登录DEBUG内容
	 * @param msg 内容
	 */
	public void showLogDebug(String msg) {
		// The flags are compile-time constants, so setting one to false lets the compiler drop
		// that logging branch entirely.
		if (IS_FLAG_DEBUG) {
			Log.d(prefix, msg);
		}
	}

	/**
	 * 登录ERROR内容
	 * @param msg 内容
	 */
	public void showLogError(String msg) {
		// Null messages are skipped here and in info logging; debug logging passes msg through
		// without this check.
		if (IS_FLAG_ERROR) {
			if (msg != null) {
				Log.e(prefix, msg);
			}
		}
	}

	/**
	 * 登录INFO内容
	 * @param msg 内容
	 */
	public void showLogInfo(String msg) {
		if (IS_FLAG_INFO) {
			if (msg != null) {
				Log.i(prefix, msg);
			}
		}
	}
}
