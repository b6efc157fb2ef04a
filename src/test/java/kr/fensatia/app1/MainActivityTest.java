/*
 * Robolectric tests of the group screen, run against the local list server. Each test starts
 * MainActivity with a chosen package version name and then waits through Launch.list or
 * Launch.until for the download threads. It then checks the banner id, the notice dialog, the
 * stored version, the cached rows, thumbnails, navigation and the back press. storeVersion and
 * storeGroup seed the shared preference and the database before start, so a test can begin with a
 * saved version or saved rows.
 */
package kr.fensatia.app1;

import static kr.fensatia.app1.Launch.list;
import static kr.fensatia.app1.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import listserver.ListServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opens ani_list.db in the test application, the file the assertions expect the activity to
	 * fill and read.
	 */
	private final Ani_DBManager db = new Ani_DBManager(app);

	@Before
	public void server() throws Exception {
		// start returns at once when the server already runs, so every test can call it.
		ListServer.start();
	}

	private MainActivity start(String versionName) {
		// The version name is set before buildActivity, so it is in place when setup runs
		// onCreate.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
				app.getPackageName()).versionName = versionName;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String bannerId(MainActivity main) {
		AdView banner = (AdView) ((LinearLayout) main.findViewById(R.id.ad_LL)).getChildAt(0);
		// The banner keeps its id in a private field with no getter, so it is read by reflection.
		return ReflectionHelpers.getField(banner, "adUnitId");
	}

	private void storeVersion(int version) {
		// commit writes synchronously, so the value is stored before start builds the activity.
		app.getSharedPreferences("ANI_LIST", Context.MODE_PRIVATE).edit().putInt("VER", version)
				.commit();
	}

	/**
	 * Seeds one row: index 1, ytKey b1, two videos, group 2. Tests recognise it by its name, apart
	 * from the downloaded titles.
	 */
	private void storeGroup(String name) {
		ItemData item = new ItemData();
		item.index = 1;
		item.name = name;
		item.ytKey = "b1";
		item.video_count = 2;
		item.g_num = 2;
		ArrayList<ItemData> rows = new ArrayList<ItemData>();
		rows.add(item);
		db.insert(rows);
	}

	@Test
	@Config(qualifiers = "ko")
	public void startTakesAdIdShowsBannerAndListsTitlesOfPhoneLanguage() throws Exception {
		MainActivity main = start("1.0");
		ListView lv = list(main);

		assertEquals("ca-app-pub-0000000000000000/0000000001", AppController.AD_ID);
		assertEquals(AppController.AD_ID, bannerId(main));
		// Lang is expected to follow the ko locale qualifier of @Config.
		assertEquals("ko", AppController.Lang);
		assertEquals("꼬마 기차", text(lv.getChildAt(0), R.id.item_title_TV));
	}

	@Test
	public void noticeCannotBeCancelledAndItsButtonOpensUrlAndCloses() throws Exception {
		MainActivity main = start("2.0");
		// The dialog only appears once a download thread answers, so the test polls for it instead
		// of reading it right after setup.
		Launch.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted on the main looper before the started intent is checked.
		shadowOf(Looper.getMainLooper()).idle();

		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=kr.fensatia.app1", opened.getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void adIdFileWithoutKeyStillReachesInit() throws Exception {
		// A preset id that, with version 0.9, is expected to survive into the banner while the
		// three rows still load.
		AppController.AD_ID = "earlier";
		MainActivity main = start("0.9");

		assertEquals(3, list(main).getChildCount());
		assertEquals("earlier", bannerId(main));
	}

	@Test
	public void newVersionIsStoredWipesDatabaseAndSavesDownloadedTitles() throws Exception {
		// A stale cached row that starting with a new version is expected to replace.
		storeGroup("Old");

		ListView lv = list(start("1.0"));

		assertEquals(1,
				app.getSharedPreferences("ANI_LIST", Context.MODE_PRIVATE).getInt("VER", 0));
		// Three downloaded rows instead of the single stored one. Row 1's content text shows its
		// video count 2 followed by the episode word.
		assertEquals(3, lv.getChildCount());
		assertEquals("Forest Friends", text(lv.getChildAt(1), R.id.item_title_TV));
		assertEquals("2 에피소드", text(lv.getChildAt(1), R.id.item_content_TV));
		// Saving can finish after the rows show, so the test polls until three rows are stored.
		// get(2) is then the last row by idx order.
		Launch.until(() -> db.selectAll().size() == 3);
		ItemData saved = db.selectAll().get(2);
		assertEquals(3, saved.index);
		assertEquals("Starlight Trip", saved.name);
		assertEquals("c1", saved.ytKey);
		assertEquals(4, saved.video_count);
		assertEquals(3, saved.g_num);
	}

	@Test
	public void sameVersionListsDatabaseWithoutDownload() throws Exception {
		storeVersion(1);
		storeGroup("Saved");
		MainActivity main = start("1.0");
		ListView lv = list(main);
		// The sleep and the idle give any download thread time to post rows, so a count of 1
		// afterwards shows that none arrived.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, lv.getChildCount());
		Intent opened = Launch.tap(main, 0);
		// The tap's intent carries the stored g_num 2 as G_KEY and the stored name as TITLE.
		assertEquals(2, opened.getIntExtra("G_KEY", 0));
		assertEquals("Saved", opened.getStringExtra("TITLE"));
	}

	@Test
	public void sameVersionWithEmptyDatabaseDownloadsTitles() throws Exception {
		// The version matches but the table is empty, so three downloaded rows are expected.
		storeVersion(1);

		assertEquals(3, list(start("1.0")).getChildCount());
	}

	@Test
	public void rowsOfBothListsLoadTheirThumbnails() throws Exception {
		MainActivity main = start("1.0");
		ImageView group = list(main).getChildAt(2).findViewById(R.id.item_IV);
		SubMainActivity sub = Robolectric.buildActivity(SubMainActivity.class,
				Launch.tap(main, 0)).setup().get();
		ImageView video = list(sub).getChildAt(1).findViewById(R.id.item_IV);
		// Thumbnails load on their own threads, so the test polls until both views have a
		// drawable.
		Launch.until(() -> group.getDrawable() != null && video.getDrawable() != null);

		assertEquals(60, ((BitmapDrawable) group.getDrawable()).getBitmap().getWidth());
		assertEquals(100, ((BitmapDrawable) video.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void tappedGroupOpensItsVideoScreenWithBackButton() throws Exception {
		// Row 1 is the second downloaded group, Forest Friends.
		Intent opened = Launch.tap(start("1.0"), 1);
		assertEquals(SubMainActivity.class.getName(), opened.getComponent().getClassName());
		SubMainActivity sub = Robolectric.buildActivity(SubMainActivity.class, opened)
				.setup().get();

		assertEquals("Forest Friends", text(sub.getWindow().getDecorView(), R.id.title_TV));
		assertEquals("에피소드 목록", text(sub.getWindow().getDecorView(), R.id.top_TV));
		View back = sub.findViewById(R.id.back_btn);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void firstBackPressShowsExitText() throws Exception {
		MainActivity main = start("1.0");
		// One back press only shows the toast and leaves the activity open.
		main.onBackPressed();

		assertEquals("한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void reSizeScalesByTargetOverBaseAndTruncates() {
		// The result is the second argument times the third over the first, truncated. For
		// example, 1080*100/720 = 150, and 720*100/1080 = 66.67 becomes 66. SubMainActivity's copy
		// has to give the same value.
		assertEquals(150, MainActivity.reSize(720, 1080, 100));
		assertEquals(66, MainActivity.reSize(1080, 720, 100));
		assertEquals(66, SubMainActivity.reSize(1080, 720, 100));
	}
}
