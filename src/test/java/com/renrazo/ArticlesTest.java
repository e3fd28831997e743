package com.renrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;
import com.renrazo.activities.DetailActivity;
import com.renrazo.activities.HotSuggestListActivity;
import com.renrazo.activities.MainActivity2;
import com.renrazo.constant.Final;
import com.renrazo.model.BeanHotSuggestItem;
import com.zdy.more.mylistview.PullListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends Host {
	// The server's order: the top articles first, then the newest; the last 5 follow the first 20.
	private static final List<Integer> FIRST_20 = Arrays.asList(19, 8, 25, 7, 14, 21, 3, 10, 17,
			24, 6, 13, 20, 2, 9, 16, 23, 5, 12, 1);
	private static final List<Integer> LAST_5 = Arrays.asList(15, 22, 4, 11, 18);
	/**
	 * Same order as the target strings and app names used in the share tests.
	 */
	private static final int[] TARGETS = { R.id.share_qq, R.id.share_qq_zone, R.id.share_weixin,
			R.id.share_weixin_zone, R.id.share_sina };

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static PullListView list(Activity activity) {
		return (PullListView) activity.findViewById(R.id.hot_suggest_listview);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static HotSuggestListActivity openList() {
		HotSuggestListActivity activity = Robolectric.setupActivity(HotSuggestListActivity.class);
		// Either outcome ends the wait, so tests that start with the server down return too.
		waitFor(() -> list(activity).getAdapter() != null || shown(activity, R.id.hot_failed_img));
		return activity;
	}

	/** The article ids in the list, header and footer left out. */
	private static List<Integer> ids(PullListView list) {
		List<Integer> ids = new ArrayList<>();
		// Position 0 is the header and count - 1 the footer; with 22 rows this yields 20 ids.
		for (int i = 1; i < list.getCount() - 1; i++) {
			ids.add(((BeanHotSuggestItem) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	/** A finger drag over the rows, as the touch screen reports it. */
	private static void drag(PullListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// min(i, 3) puts the three moves at a third, two thirds and all of the way, and keeps
			// UP at toY: from 300 to 100 the Ys are 300, 233.3, 166.7, 100, 100, a 200 px travel.
			float y = fromY + (toY - fromY) * Math.min(i, 3) / 3;
			// Events are 10 ms apart at x 100; for an event obtained this way raw Y equals Y, and
			// raw Y is what the list reads.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, y, 0));
		}
	}

	private static void pullUp(PullListView list) {
		// Puts the footer in view, which the list requires before it counts upward travel.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(list, 300, 100);
	}

	private static void pullDown(PullListView list) {
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// 200 px down grows the header by 100 px, half the travel.
		drag(list, 100, 300);
	}

	@Test
	public void aHomeArticleOpensWithTitleTimeRemarkAndHtmlBodyAndBackClosesIt() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		// The home screen shows a loading dialog until its content arrives.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		home.findViewById(R.id.hot_suggest_one).performClick();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		View page = detail.getWindow().getDecorView();
		assertEquals("TPO真题使用方法", text(page, R.id.detail_suggest_title));
		assertEquals("2014-04-02    备考", text(page, R.id.detail_suggest_timeAndRemark));
		WebView body = (WebView) detail.findViewById(R.id.detail_suggest_webview);
		assertEquals("<p>TPO真题使用方法</p><p>本文介绍备考方面的要点与练习建议。</p>",
				shadowOf(body).getLastLoadDataWithBaseURL().data);
		detail.findViewById(R.id.detail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	/** Opens the fourth row of the article list (article 7) as the user taps it. */
	private static ActivityController<DetailActivity> openArticle7() {
		HotSuggestListActivity activity = openList();
		// Child 0 is the header, so child 4 is the fourth article, FIRST_20[3] = 7.
		list(activity).getChildAt(4).performClick();
		return Robolectric.buildActivity(DetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
	}

	@Test
	public void eachShareTargetGetsTheArticleLinkAndSnapshotAndThePopupCloses() {
		Application app = RuntimeEnvironment.getApplication();
		// Four packages cover five targets, since two targets share a package and differ only by
		// component.
		for (String pkg : new String[] { "com.tencent.mobileqq", "com.qzone", "com.tencent.mm",
				"com.sina.weibo" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		DetailActivity detail = openArticle7().get();
		// The share snapshot is expected at this path in the cache directory.
		File snapshot = new File(app.getCacheDir(), "share.png");
		String[] targets = { "com.tencent.mobileqq", "com.qzone",
				"com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI",
				"com.tencent.mm/com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.sina.weibo" };
		for (int i = 0; i < TARGETS.length; i++) {
			detail.findViewById(R.id.detail_share).performClick();
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(popup.isShowing());
			popup.findViewById(TARGETS[i]).performClick();
			assertFalse(popup.isShowing());
			Intent sent = shadowOf(app).getNextStartedActivity();
			// Two targets name an activity and the rest only a package, so the check compares
			// whichever the intent carries.
			assertEquals(targets[i], sent.getComponent() != null
					? sent.getComponent().flattenToString() : sent.getPackage());
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("阅读插入句题攻略\n阅读插入句题攻略：要点速览\n" + Final.SHARE_URL + 7,
					sent.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(Uri.fromFile(snapshot), sent.getParcelableExtra(Intent.EXTRA_STREAM));
			assertTrue(snapshot.length() > 0);
		}
	}

	@Test
	public void aMissingTargetAppSaysSoCancelClosesAndClosingTheArticleDeletesTheSnapshot() {
		ActivityController<DetailActivity> controller = openArticle7();
		DetailActivity detail = controller.get();
		// No packages are installed in this test, so each target reports its missing app and
		// nothing starts.
		String[] names = { "QQ", "QQ空间", "微信", "微信", "微博" };
		for (int i = 0; i < TARGETS.length; i++) {
			detail.findViewById(R.id.detail_share).performClick();
			ShadowDialog.getLatestDialog().findViewById(TARGETS[i]).performClick();
			assertEquals("请先安装" + names[i], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		detail.findViewById(R.id.detail_share).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.share_cancel).performClick();
		assertFalse(popup.isShowing());
		File snapshot = new File(detail.getCacheDir(), "share.png");
		// The snapshot outlives the popup; only destroying the page removes it.
		assertTrue(snapshot.exists());
		detail.findViewById(R.id.detail_back).performClick();
		controller.pause().stop().destroy();
		assertFalse(snapshot.exists());
	}

	@Test
	public void theListShowsTwentyTopOnesFlaggedAndAFullPullDownRefreshesWithTheTime() {
		HotSuggestListActivity activity = openList();
		PullListView list = list(activity);
		assertFalse(shown(activity, R.id.hot_loading));
		assertEquals(FIRST_20, ids(list));
		for (int row = 1; row <= 4; row++) {
			// Only the first three articles carry the hot flag; row 4 is the first plain one.
			assertEquals(row < 4, list.getChildAt(row).findViewById(R.id.hot_item_hot_flag).isShown());
		}
		TextView time = (TextView) list.findViewById(R.id.listview_header_time);
		// Cleared so the match below proves the refresh wrote a new time.
		time.setText("");
		// A 40 px drag grows the header by 20 px, below 60dp at any density of 1 or more, so the
		// release collapses it without refreshing.
		drag(list, 300, 340);
		assertEquals("下拉刷新", text(list, R.id.listview_header_hint_textview));
		pullDown(list);
		assertEquals("正在刷新...", text(list, R.id.listview_header_hint_textview));
		waitFor(() -> text(list, R.id.listview_header_hint_textview).equals("下拉刷新"));
		assertTrue(time.getText().toString()
				.matches("上次刷新：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(FIRST_20, ids(list));
	}

	@Test
	public void pullingUpAddsTheNextArticlesOnceAndAfterAnEmptyPageSaysNoMoreUntilARefresh() {
		PullListView list = list(openList());
		pullUp(list);
		assertEquals("正在加载...", text(list, R.id.listview_footer_hint_textview));
		// 25 articles plus header and footer.
		waitFor(() -> list.getCount() == 27);
		List<Integer> all = new ArrayList<>(FIRST_20);
		all.addAll(LAST_5);
		assertEquals(all, ids(list));
		pullUp(list);
		// Drags are ignored while a load runs, so the drag repeats until the toast shows, which
		// makes sure one starts after the first load has stopped.
		waitFor(() -> {
			drag(list, 300, 100);
			return "没有更多数据了~".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals("查看更多", text(list, R.id.listview_footer_hint_textview));
		assertEquals(all, ids(list));
		pullDown(list);
		// A refresh replaces both pages with the first one.
		waitFor(() -> list.getCount() == 22);
		assertEquals(FIRST_20, ids(list));
		// After a refresh, paging starts again from the second page.
		pullUp(list);
		waitFor(() -> list.getCount() == 27);
		assertEquals(all, ids(list));
	}

	@Test
	public void loadedPagesReachTheRowsOnlyOnTheMainThread() throws Exception {
		PullListView list = list(openList());
		pullUp(list);
		// After the worker thread ends, the adapter still counts 22 until the main looper handles
		// the reply, so the rows change only on that thread.
		joinThreads(HotSuggestListActivity.class);
		assertEquals(22, list.getAdapter().getCount());
		waitFor(() -> list.getCount() == 27);
		pullDown(list);
		joinThreads(HotSuggestListActivity.class);
		assertEquals(27, list.getAdapter().getCount());
		waitFor(() -> list.getCount() == 22);
	}

	@Test
	public void withTheServerDownTheFailureImageShowsAndATapOnItLoadsAgain() throws Exception {
		// Stopped before opening, so the first load fails.
		api.stop();
		HotSuggestListActivity activity = openList();
		assertTrue(shown(activity, R.id.hot_failed_img));
		assertFalse(shown(activity, R.id.hot_loading));
		restartServer();
		activity.findViewById(R.id.hot_failed_img).performClick();
		// The tap swaps the image for the spinner at once, before the reload returns.
		assertFalse(shown(activity, R.id.hot_failed_img));
		assertTrue(shown(activity, R.id.hot_loading));
		waitFor(() -> list(activity).getAdapter() != null);
		assertFalse(shown(activity, R.id.hot_loading));
		assertEquals(FIRST_20, ids(list(activity)));
	}

	@Test
	public void afterAFailedFirstLoadAPullDownShowsTheArticlesAndHidesTheFailureImage()
			throws Exception {
		api.stop();
		HotSuggestListActivity activity = openList();
		restartServer();
		PullListView list = list(activity);
		pullDown(list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(FIRST_20, ids(list));
		assertFalse(shown(activity, R.id.hot_failed_img));
		assertEquals("下拉刷新", text(list, R.id.listview_header_hint_textview));
	}

	@Test
	public void failedPullsKeepTheListStopAndAskForTheSamePageNextTime() throws Exception {
		PullListView list = list(openList());
		api.stop();
		pullUp(list);
		// Counting toasts tells the second failure from the first, since both show the same text.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("连接超时，请稍后重试！", ShadowToast.getTextOfLatestToast());
		pullDown(list);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("连接超时，请稍后重试！", ShadowToast.getTextOfLatestToast());
		// Header and footer both return to their idle texts after the failures.
		assertEquals("下拉刷新", text(list, R.id.listview_header_hint_textview));
		assertEquals("查看更多", text(list, R.id.listview_footer_hint_textview));
		assertEquals(FIRST_20, ids(list));
		restartServer();
		pullUp(list);
		waitFor(() -> list.getCount() == 27);
		// The failed pull did not advance the page, so the next one still brings the last five.
		assertEquals(LAST_5, ids(list).subList(20, 25));
	}
}
