package jp.co.velmetia.pixtylin.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.FileUtil;
import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.pixtylin.control.activity.PictureEditorActivity;

/** Opens the editor as the gallery and camera do (a Bundle with "img") on a photo the test makes. */
public abstract class EditorBaseTest {
	protected ActivityController<PictureEditorActivity> controller;
	protected PictureEditorActivity editor;

	protected PictureEditorActivity openEditor() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// the fonts the database names, unpacked at start as CameraTopActivity does
		List<File> fonts = FileUtil.getFileList(CommonUtil.getFontDir(app));
		if (fonts == null || fonts.isEmpty()) {
			FileUtil.unCompress(app.getAssets().open("fonts.zip"), CommonUtil.getFontDir(app));
		}
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(40, 160, 60));
		File file = new File(app.getFilesDir(), "editor_photo.jpg");
		try (FileOutputStream os = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		Bundle bundle = new Bundle();
		bundle.putString("img", Uri.fromFile(file).toString());
		controller = Robolectric.buildActivity(PictureEditorActivity.class, new Intent().putExtras(bundle)).setup();
		controller.windowFocusChanged(true);
		editor = controller.get();
		settle();
		return editor;
	}

	/** Lets queued work and one layout pass run. */
	protected void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected <T extends View> T view(int id) {
		return editor.findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
		settle();
	}

	/** One touch event at the view's own coordinates, as a finger gives it. */
	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A stroke: down at the first point, moves through the others, up at the last. */
	protected static void stroke(View v, float... xy) {
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** The cell view an adapter view shows for a position. */
	protected View cell(AdapterView<?> list, int position) {
		settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static List<View> children(ViewGroup g) {
		List<View> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) l.add(g.getChildAt(i));
		return l;
	}

	protected static List<String> column(String sql, String... args) {
		List<String> values = new ArrayList<>();
		try (Cursor c = DatabaseManager.getInstance(0).getDatabase().rawQuery(sql, args)) {
			while (c.moveToNext()) values.add(c.getString(0));
		}
		return values;
	}

	/** How many rows of a picture hold a pixel, not transparent, within 8 of a colour in each channel. */
	protected static int rows(Bitmap b, int colour) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				if (Color.alpha(p) > 0 && Math.abs(Color.red(p) - Color.red(colour)) <= 8
						&& Math.abs(Color.green(p) - Color.green(colour)) <= 8 && Math.abs(Color.blue(p) - Color.blue(colour)) <= 8) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	/** Touches a colour bar at a fraction of its width; returns the colour the bar has there. */
	protected static int pick(Dialog dialog, int bar, float at, Bitmap colours) {
		ImageView v = dialog.findViewById(bar);
		float x = v.getWidth() * at;
		touch(v, MotionEvent.ACTION_DOWN, x, 2);
		touch(v, MotionEvent.ACTION_UP, x, 2);
		return colours.getPixel((int) (x * colours.getWidth() / v.getWidth()), 1);
	}
}
