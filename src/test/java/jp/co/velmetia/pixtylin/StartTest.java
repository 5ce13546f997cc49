/*
 * Starts CameraTopActivity under Robolectric and checks what start-up leaves behind: the
 * application class, both factories, a version 2 database holding codeFlg 9 rows, the buttons'
 * margins and the five copied fonts. The later tests plant data, clear the DatabaseManager
 * singleton by reflection so that the next getInstance reopens the same file, and then check that
 * the rows and the font files survive a second start and that a version 1 database is upgraded.
 */
package jp.co.velmetia.pixtylin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velmetia.picutecommon.common.CommonUtil;
import jp.co.velmetia.picutecommon.common.database.DatabaseManager;
import jp.co.velmetia.picutecommon.model.AppFactory;
import jp.co.velmetia.pixtylin.control.APController;
import jp.co.velmetia.pixtylin.control.activity.CameraTopActivity;

/** Start: the application, the database, the top screen, the fonts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private CameraTopActivity start() {
		CameraTopActivity top = Robolectric.buildActivity(CameraTopActivity.class).setup().get();
		// Dialog 1 closing marks the end of the background init, so anything read after start()
		// sees a finished start-up.
		Wait.until("the loading dialog to close", () -> shadowOf(top).getDialogById(1) == null);
		return top;
	}

	/** A new process: the next getInstance opens the database file again. */
	private static void newProcess() throws Exception {
		// With the static field nulled, getInstance builds a new manager on the database file that
		// is still on disk, which is how a new process would find it.
		Field f = DatabaseManager.class.getDeclaredField("databaseManager");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Reads only column 0 of the first row, so sql must be a query that returns a single number,
	 * such as count(*).
	 */
	private static int count(SQLiteDatabase db, String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void startShowsTheTopScreenOnANewDatabaseAndFonts() {
		CameraTopActivity top = start();

		assertTrue(RuntimeEnvironment.getApplication() instanceof APController);
		assertTrue(AppFactory.getInstance().getLogicFactory() != null
				&& AppFactory.getInstance().getDaoFactory() != null);
		SQLiteDatabase db = DatabaseManager.getInstance(2).getDatabase();
		assertEquals(2, db.getVersion());
		assertTrue(count(db, "select count(*) from code_resource where codeFlg = '9'") > 0);

		// The default skin places the buttons at APController's fractions of the screen.
		DisplayMetrics dm = top.getResources().getDisplayMetrics();
		int[] ids = { R.id.takePictureBtn, R.id.getPictureBtn, R.id.openShopBtn };
		// Each row holds the left, top and right fractions of one button; the width is (right -
		// left) times the screen width, e.g. take-picture on a 480 wide screen: left
		// (int)(480*0.129) = 61, width (int)(480*0.436) = 209.
		float[][] edges = { { 0.129f, 0.232f, 0.565f }, { 0.617f, 0.322f, 0.978f }, { 0.100f, 0.674f, 0.724f } };
		for (int i = 0; i < 3; i++) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top.findViewById(ids[i]).getLayoutParams();
			assertEquals((int) (dm.widthPixels * edges[i][0]), lp.leftMargin);
			assertEquals((int) (dm.heightPixels * edges[i][1]), lp.topMargin);
			assertEquals((int) (dm.widthPixels * (edges[i][2] - edges[i][0])), lp.width);
		}

		String[] fonts = new File(CommonUtil.getFontDir(top)).list();
		// File.list returns no fixed order, so the names are sorted before the exact comparison.
		Arrays.sort(fonts);
		assertEquals("[labeldef01.ttf, labeldef02.ttf, labeldef03.ttf, labeldef04.ttf, words01.ttf]",
				Arrays.toString(fonts));
	}

	@Test
	public void secondStartKeepsTheDatabaseAndTheFonts() throws Exception {
		CameraTopActivity top = start();
		SQLiteDatabase db = DatabaseManager.getInstance(2).getDatabase();
		// If the second start rebuilt the table or copied the fonts again, this row would be gone
		// or the timestamp set here would change.
		db.execSQL("insert into area_product (areaCd, productId) values (?, ?)", new Object[] { "JP", "kept" });
		File font = new File(CommonUtil.getFontDir(top), "labeldef01.ttf");
		// setLastModified reports failure by returning false; asserting it keeps the timestamp
		// check below meaningful.
		assertTrue(font.setLastModified(1000000L));

		newProcess();
		start();

		db = DatabaseManager.getInstance(2).getDatabase();
		assertEquals(1, count(db, "select count(*) from area_product where productId = 'kept'"));
		assertEquals(1000000L, font.lastModified());
	}

	@Test
	public void startCountsTheItemsOfADownloadedStyleWithoutStyleId() throws Exception {
		start();
		SQLiteDatabase db = DatabaseManager.getInstance(2).getDatabase();
		// A downloaded style row (codeFlg 2) with no styleId; start() fails on its 30 s timeout,
		// so the test passes only if start-up copes with this row.
		db.execSQL("insert into code_resource (typeId, showName, codeFlg) values (?, ?, ?)", new Object[] { "02", "no style", "2" });

		newProcess();
		// the start-up merge asks for the count of that style's items, and the loading dialog closes
		start();
		DatabaseManager.getInstance(2).getDatabase().execSQL("delete from code_resource where showName = 'no style'");
	}

	@Test
	public void versionOneDatabaseIsUpgradedKeepingDownloads() throws Exception {
		start();
		SQLiteDatabase db = DatabaseManager.getInstance(2).getDatabase();
		db.execSQL("insert into resource_manage (productId, typeId, styleId, payFlag) values (?, ?, ?, ?)",
				new Object[] { "dl0001", "02", "21", 2 });
		// The built-in rows (payFlag 9) are counted, deleted and the version is set to 1; the
		// upgrade must bring back exactly that many and leave the downloaded dl0001 row in place.
		int builtIn = count(db, "select count(*) from resource_manage where payFlag = 9");
		db.execSQL("delete from resource_manage where payFlag = 9");
		db.setVersion(1);

		newProcess();
		// No activity is started here: getInstance alone opens the file and upgrades it, as the
		// assertions right after it show.
		db = DatabaseManager.getInstance(2).getDatabase();

		assertEquals(2, db.getVersion());
		assertEquals(builtIn, count(db, "select count(*) from resource_manage where payFlag = 9"));
		assertEquals(1, count(db, "select count(*) from resource_manage where productId = 'dl0001'"));
	}
}
