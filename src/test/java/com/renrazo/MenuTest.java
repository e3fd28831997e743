/*
 * Exercises the home screen's sliding menu and the screens and helpers it leads to. These cover
 * the cache size and clearing, feedback, the app list, rating in a market app, update checks, the
 * double-Back exit hint and ClearCache.deleteDir. Package stats and installed packages are faked
 * through Robolectric's ShadowPackageManager. The menu's slide is advanced by moving the paused
 * main looper's clock. tapInMenu opens the menu before tapping an item, and follow turns the next
 * Intent an activity started into a built activity of the expected class.
 */
package com.renrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;
import com.libs.libraryslidingmenu.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrazo.activities.MainActivity2;
import com.zdy.more.activities.AppsActivity;
import com.zdy.more.activities.FeedBackActivity;
import com.zdy.more.util.CheckVersion;
import com.zdy.more.util.ClearCache;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Host {
	/**
	 * The app's package name. The package stats, the rate Intent's market URL and the feedback
	 * request path are all keyed on it.
	 */
	private static final String PKG = "com.jalrodex.tpocourse";

	private static ShadowPackageManager packages() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * idleFor advances the paused looper's clock, so delayed posts such as the menu's slide steps
	 * run within that time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The home button slides the menu in; then the item is tapped. */
	private static void tapInMenu(MainActivity2 home, int item) {
		// The 300 ms idle lets the slide finish, and the assertion fails at once if the menu did
		// not open.
		home.findViewById(R.id.main_open_sliding_menu).performClick();
		idle(300);
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.findViewById(item).performClick();
	}

	/**
	 * Takes the next recorded Intent, asserts its target class, and builds that activity through
	 * create, start and resume.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	@Test
	public void homeButtonSlidesTheMenuInWithTheCacheSizeAndATapOnTheContentHidesIt() {
		PackageStats stats = new PackageStats(PKG);
		stats.cacheSize = 5000;
		stats.externalCacheSize = 3000;
		// Registers the stats for the app's own package, so the menu's cache label has sizes to
		// show.
		packages().addPackage(packages().getInternalMutablePackageInfo(PKG), stats);
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		SlidingMenu menu = home.getSlidingMenu();
		// While the menu is closed, the behind view stays invisible.
		assertEquals(View.INVISIBLE, menu.getBehind().getVisibility());
		home.findViewById(R.id.main_open_sliding_menu).performClick();
		idle(300);
		assertTrue(menu.isMenuShowing());
		assertEquals(View.VISIBLE, menu.getBehind().getVisibility());
		// The label adds both sizes, 5000 + 3000 = 8000 bytes. It shows 8.00 kB, so a kB here is
		// 1000 bytes.
		assertEquals("(8.00 kB)", text(home.getWindow().getDecorView(), R.id.menu_cache_text));
		long now = SystemClock.uptimeMillis();
		// This down and up pair at (10, 100), on the same timestamp, is the tap that must close
		// the menu and hide the behind view again.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100, 0));
		idle(300);
		assertFalse(menu.isMenuShowing());
		assertEquals(View.INVISIBLE, menu.getBehind().getVisibility());
	}

	@Test
	public void clearCacheEmptiesTheFoldersAndTheImageMemoryCacheAndShowsZero() throws Exception {
		PackageStats stats = new PackageStats(PKG);
		stats.cacheSize = 5000;
		packages().addPackage(packages().getInternalMutablePackageInfo(PKG), stats);
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		// A nested file is created in the cache, external cache and files folders, and clearing
		// must remove folder "a" from all three.
		File[] dirs = { home.getCacheDir(), home.getExternalCacheDir(), home.getFilesDir() };
		for (File dir : dirs) {
			new File(dir, "a/b").mkdirs();
			assertTrue(new File(dir, "a/b/c.txt").createNewFile());
		}
		ImageLoader loader = ImageLoader.getInstance();
		// A one-pixel bitmap in the image loader's memory cache checks that clearing empties that
		// cache too.
		loader.getMemoryCache().put("k", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Runs pending main-looper work, so the label shows 5000 bytes as 5.00 kB before clearing.
		idle(0);
		assertEquals("(5.00 kB)", text(home.getWindow().getDecorView(), R.id.menu_cache_text));
		tapInMenu(home, R.id.menu_clear_cache);
		for (File dir : dirs) {
			assertFalse(dir.getPath(), new File(dir, "a").exists());
		}
		assertNull(loader.getMemoryCache().get("k"));
		// After clearing, the label has its own zero format, "(0KB)", not "(0.00 kB)".
		assertEquals("(0KB)", text(home.getWindow().getDecorView(), R.id.menu_cache_text));
	}

	@Test
	public void feedbackSendsTheTextAndTheMailThanksAndCloses() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		tapInMenu(home, R.id.menu_feedback);
		FeedBackActivity feedback = follow(home, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.xm_rl_et_content)).setText(" 视频打不开 ");
		((EditText) feedback.findViewById(R.id.xm_rl_et_email)).setText("me@mail.example");
		// The content has leading and trailing spaces. The posted detail holds it trimmed, and the
		// email is sent as the label.
		feedback.findViewById(R.id.xm_iv_feed_feedback).performClick();
		assertEquals("感谢你的反馈！", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// The request is sent off the main thread, so this polls until the server has recorded it.
		// The path is compared with its query text unencoded.
		waitFor(() -> !api.posts().isEmpty());
		assertEquals("/api/v1/analyses/create?package=" + PKG + "&category=更多页面&action=意见反馈"
				+ "&label=me@mail.example&detail=视频打不开", api.posts().get(0));
	}

	@Test
	public void blankFeedbackIsRefusedAndBackClosesTheScreen() {
		FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.xm_rl_et_content)).setText("  \n ");
		// Text made only of spaces and a newline counts as blank: the screen refuses it with a
		// toast and stays open.
		feedback.findViewById(R.id.xm_iv_feed_feedback).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		feedback.findViewById(R.id.xm_iv_feed_back).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void appListShowsTheServersAppsAndATapOpensThatAppsPage() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		tapInMenu(home, R.id.menu_applist);
		AppsActivity apps = follow(home, AppsActivity.class);
		ListView list = apps.findViewById(R.id.xm_common_lv);
		// The server lists four apps. After loading, the rotatemore view is gone.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, apps.findViewById(R.id.xm_common_rotatemore).getVisibility());
		// Builds row 1 straight from the adapter instead of reading an attached child.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("托福口语", text(row, R.id.xm_common_more_list_item_name));
		assertEquals("口语六题练习与录音", text(row, R.id.xm_common_more_list_item_des));
		assertEquals("2014-05-20", text(row, R.id.xm_common_more_list_item_time));
		// Tapping a row opens that app's page as an ACTION_VIEW Intent on its URL.
		list.performItemClick(row, 1, 1);
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://appbg.example/apps/2", page.getDataString());
	}

	@Test
	public void appListFailureShowsTheRetryImageWhoseTapLoadsAgain() throws Exception {
		// With the server stopped before the screen starts, the first load fails and shows the
		// retry image with a toast.
		api.stop();
		AppsActivity apps = Robolectric.setupActivity(AppsActivity.class);
		View retry = apps.findViewById(R.id.xm_common_addrefresh);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("加载失败，点击图片重试", ShadowToast.getTextOfLatestToast());
		// Starts a new server and sets it as the proxy again before the retry tap loads the list
		// once more.
		restartServer();
		retry.performClick();
		ListView list = apps.findViewById(R.id.xm_common_lv);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, retry.getVisibility());
	}

	@Test
	public void rateOpensThe360MarketOnlyWhenItIsInstalled() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		// Without the market package installed, the tap only toasts and starts nothing.
		tapInMenu(home, R.id.menu_haoping);
		assertEquals("请下载360手机助手", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		PackageInfo market = new PackageInfo();
		market.packageName = "com.qihoo.appstore";
		packages().installPackage(market);
		// Tapped again directly, without reopening the menu.
		home.findViewById(R.id.menu_haoping).performClick();
		Intent rate = shadowOf(home).getNextStartedActivity();
		assertEquals(new ComponentName("com.qihoo.appstore",
				"com.qihoo.appstore.activities.SearchDistributionActivity"), rate.getComponent());
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + PKG, rate.getDataString());
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndConfirmOpensItsDownload() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		tapInMenu(home, R.id.menu_update_version);
		// The version check answers asynchronously, so this waits for the dialog that carries the
		// server's newer version and notes.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("1. 新增TPO6课程\n2. 修复视频播放问题", shadowOf(dialog).getMessage().toString());
		// Confirming starts an ACTION_VIEW Intent on the download URL once the looper has idled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://appbg.example/downloads/tpocourse-1.1.apk", download.getDataString());
	}

	@Test
	public void updateCheckSaysUpToDateForTheSameVersionAndFailsWithoutTheServer() {
		// CheckVersion is called directly here, with a bare Activity as its context.
		Activity activity = Robolectric.setupActivity(Activity.class);
		// With versionCode 2 the check reports it is up to date and opens no dialog.
		packages().getInternalMutablePackageInfo(PKG).versionCode = 2;
		new CheckVersion(activity).updateVersion(0);
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Once the server is stopped, the same call reports its failure in a toast.
		api.stop();
		new CheckVersion(activity).updateVersion(0);
		waitFor(() -> "检查更新失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void back(Activity activity) {
		// Sends a full down and up pair, as a hardware Back press would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backShowsTheExitHintAndAfterTwoSecondsShowsItAgainInsteadOfExiting() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		// Toasts are counted, so the assertion below proves that each of the two presses showed
		// one.
		int before = ShadowToast.shownToastCount();
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// After 2000 ms the first press no longer counts, so the second press repeats the hint
		// instead of closing the screen.
		idle(2000);
		back(home);
		assertEquals(before + 2, ShadowToast.shownToastCount());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void deleteDirRemovesNestedFoldersAndIgnoresMissingOnes() throws Exception {
		// The tree holds a nested file and a top-level file. deleteDir returns true after removing
		// it all, false once the folder is gone, and false for null.
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "root");
		new File(root, "a/b").mkdirs();
		assertTrue(new File(root, "a/b/c.txt").createNewFile());
		assertTrue(new File(root, "d.txt").createNewFile());
		assertTrue(ClearCache.deleteDir(root));
		assertFalse(root.exists());
		assertFalse(ClearCache.deleteDir(root));
		assertFalse(ClearCache.deleteDir(null));
	}
}
