/*
 * Drives the app's TPO browsing path through Robolectric, from the home screen through the full
 * TPO grid, a TPO's menu and its question grid to the player. The base class supplies the test
 * server (api, restartServer) and the waiting helpers. Each step takes the intent the previous
 * screen started and builds the next activity from it. Screens share state through StaticData's
 * static fields, which the app writes and the assertions read, so each test sets or checks them in
 * the order the screens would.
 */
package com.renrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;
import com.renrazo.activities.AudioAndVideoActivity;
import com.renrazo.activities.MainActivity2;
import com.renrazo.activities.ReadAndListenActivity;
import com.renrazo.activities.TPOActivity;
import com.renrazo.activities.TPODetailActivity;
import com.renrazo.adapters.TPODetailListViewAdapter;
import com.renrazo.database.DBHelperLastBrowseTpo;
import com.renrazo.database.DBHelperTPO;
import com.renrazo.icon.AsyncImageLoader;
import com.renrazo.model.TpoItemInfo;
import com.renrazo.utils.StaticData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TpoPathTest extends Host {
	/**
	 * Toast text expected when the server has no course for the requested TPO and item.
	 */
	private static final String NO_COURSE = "亲，暂无发布符合该条件的课程哦！";
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that the next started intent targets cls, then creates, starts and resumes that
	 * activity with the same intent so its extras reach it. getNextStartedActivity removes the
	 * intent it returns, so the next call sees the following start.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * Waits until the adapter is set and exactly this many cells are laid out as children, which
	 * is what the later getChildAt calls rely on.
	 */
	private static GridView shownGrid(Activity activity, int id, int cells) {
		GridView grid = (GridView) activity.findViewById(id);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == cells);
		return grid;
	}

	/**
	 * A cellId of 0 means the cell view carries the background itself; otherwise the child with
	 * that id does. Values are the drawable resource ids the backgrounds were created from.
	 */
	private static List<Integer> backgrounds(GridView grid, int cellId) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			View holder = cellId == 0 ? cell : cell.findViewById(cellId);
			ids.add(shadowOf(holder.getBackground()).getCreatedFromResId());
		}
		return ids;
	}

	/** The cells bound again, as after a data change or a scroll back. */
	private static void rebind(GridView grid) {
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		// notifyDataSetChanged only posts the relayout, so the main looper must run before the
		// cells show their new binding.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private MainActivity2 openHome() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog closing marks the end of the home screen's data load.
		waitFor(() -> !loading.isShowing());
		// the user taps a moment later than the load stored its times
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return home;
	}

	/** The menu as the home screen opens it for tpo, then a tap on one of its items. */
	private TPODetailActivity openDetail(String tpo, int item) {
		// Set as the home screen sets them before opening a menu. Each later screen appends to
		// title, so a tap on Passage1 of TPO5 gives "TPO5-Passage1-".
		StaticData.title = tpo + "-";
		StaticData.titleTpo = tpo;
		ReadAndListenActivity menu = Robolectric.buildActivity(ReadAndListenActivity.class,
				new Intent(app, ReadAndListenActivity.class).putExtra(StaticData.tpoicIndex, tpo))
				.setup().get();
		menu.findViewById(item).performClick();
		return follow(menu, TPODetailActivity.class);
	}

	@Test
	public void homeTpoTapStoresItsBrowseTimeAndOpensItsMenu() {
		MainActivity2 home = openHome();
		// With the test data the third home tile is TPO4. Tapping it makes TPO4 the newest row in
		// the browse table, which is index 0 of query_last_tpo.
		home.findViewById(R.id.tpo_three).performClick();
		ReadAndListenActivity menu = follow(home, ReadAndListenActivity.class);
		assertEquals("TPO4", text(menu.getWindow().getDecorView(), R.id.read_listen_title));
		DBHelperLastBrowseTpo db = new DBHelperLastBrowseTpo(app);
		assertEquals("TPO4", db.query_last_tpo(db).get(0));
	}

	@Test
	public void moreShowsEveryTpoOpensTheTappedOneAndHighlightsIt() {
		MainActivity2 home = openHome();
		home.findViewById(R.id.main_more_tpo).performClick();
		TPOActivity tpos = follow(home, TPOActivity.class);
		GridView grid = shownGrid(tpos, R.id.tpo_act_grid, 6);
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			numbers.add(text(grid.getChildAt(i), R.id.top_grid_layout_tv_num));
		}
		// The grid lists TPO numbers in descending order, so index i holds TPO 6 - i.
		assertEquals(Arrays.asList("6", "5", "4", "3", "2", "1"), numbers);
		int normal = R.drawable.tpo_grid_item_normal;
		List<Integer> shown = backgrounds(grid, R.id.tpo_gridview_layout_ll);
		// Only index 3 (TPO3) uses the separate four drawable. Rebinding must keep every
		// background, so a reused cell can't show a stale one.
		assertEquals(Arrays.asList(normal, normal, normal, R.drawable.tpo_grid_item_four_normal,
				normal, normal), shown);
		rebind(grid);
		assertEquals(shown, backgrounds(grid, R.id.tpo_gridview_layout_ll));

		// Index 4 holds "2", so this tap opens TPO2 and records it as the latest browse.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		ReadAndListenActivity menu = follow(tpos, ReadAndListenActivity.class);
		assertEquals("TPO2", text(menu.getWindow().getDecorView(), R.id.read_listen_title));
		DBHelperLastBrowseTpo db = new DBHelperLastBrowseTpo(app);
		assertEquals("TPO2", db.query_last_tpo(db).get(0));

		home.findViewById(R.id.main_more_tpo).performClick();
		grid = shownGrid(follow(home, TPOActivity.class), R.id.tpo_act_grid, 6);
		// Reopened, the grid marks TPO2 at index 4 with the high drawable, and TPO3 keeps its own
		// drawable.
		assertEquals(Arrays.asList(normal, normal, normal, R.drawable.tpo_grid_item_four_normal,
				R.drawable.tpo_grid_item_high, normal), backgrounds(grid, R.id.tpo_gridview_layout_ll));

		// the home labels follow the browse order (TPO2 first now), the grid the TPO number
		home = openHome();
		home.findViewById(R.id.tpo_two).performClick();
		// The second home tile is now TPO6, so its tap writes titleTpo. The grid then highlights
		// index 0, which holds 6.
		assertEquals("TPO6", StaticData.titleTpo);
		home.findViewById(R.id.main_more_tpo).performClick();
		grid = shownGrid(follow(home, TPOActivity.class), R.id.tpo_act_grid, 6);
		assertEquals(R.drawable.tpo_grid_item_high, (int) backgrounds(grid, R.id.tpo_gridview_layout_ll).get(0));
	}

	@Test
	public void tpoListIsKeptForOfflineUseAndRetryShowsWhenNeitherHasIt() throws Exception {
		// With the server down before the first load, the retry view and its message appear.
		api.stop();
		TPOActivity tpos = Robolectric.setupActivity(TPOActivity.class);
		View retry = tpos.findViewById(R.id.tpo_act_wifi);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, tpos.findViewById(R.id.tpo_act_tv_wifi).getVisibility());

		restartServer();
		// After the restart, a retry tap fills the grid and hides the retry view. A fresh screen
		// loads as well, which stores the list.
		retry.performClick();
		shownGrid(tpos, R.id.tpo_act_grid, 6);
		assertEquals(View.GONE, retry.getVisibility());
		shownGrid(Robolectric.setupActivity(TPOActivity.class), R.id.tpo_act_grid, 6);

		api.stop();
		// With the server down again, a new screen still shows all six TPOs, newest first, from
		// the stored copy. The search table stays empty.
		GridView offline = shownGrid(Robolectric.setupActivity(TPOActivity.class),
				R.id.tpo_act_grid, 6);
		assertEquals("6", text(offline.getChildAt(0), R.id.top_grid_layout_tv_num));
		Cursor search = new DBHelperTPO(app).query_search();
		assertEquals(0, search.getCount());
		search.close();
	}

	@Test
	public void everyItemOpensItsDetailWithOneCellPerQuestionAndBackReturns() {
		// items, names and counts are parallel arrays: index k gives the menu entry, the detail
		// title suffix and the number of questions it shows.
		int[] items = { R.id.read_item_first, R.id.read_item_second, R.id.read_item_third,
				R.id.listen_item_first, R.id.listen_item_second, R.id.listen_item_third,
				R.id.listen_item_fourth, R.id.listen_item_fifth, R.id.listen_item_six };
		String[] names = { "Passage1", "Passage2", "Passage3", "Conversation1", "Lecture1",
				"Lecture2", "Conversation2", "Lecture3", "Lecture4" };
		int[] counts = { 3, 3, 3, 2, 4, 4, 2, 4, 4 };
		TPODetailActivity detail = openDetail("TPO5", items[0]);
		for (int k = 0; k < items.length; k++) {
			// From the second pass on, the back click at the end of the previous pass has started
			// the menu, which is followed here.
			if (k > 0) {
				ReadAndListenActivity menu = follow(detail, ReadAndListenActivity.class);
				assertEquals("TPO5", text(menu.getWindow().getDecorView(), R.id.read_listen_title));
				menu.findViewById(items[k]).performClick();
				detail = follow(menu, TPODetailActivity.class);
			}
			assertEquals("TPO5-" + names[k],
					text(detail.getWindow().getDecorView(), R.id.tpo_detail_layout_tv_title));
			assertEquals("TPO5-" + names[k] + "-", StaticData.title);
			GridView grid = shownGrid(detail, R.id.tpo_detail_grid, counts[k]);
			// The last cell's label is the question count followed by 题, e.g. "4题" for a lecture.
			assertEquals(counts[k] + "题",
					text(grid.getChildAt(counts[k] - 1), R.id.tpo_detail_grid_layout_tv));
			detail.findViewById(R.id.read_detail_back).performClick();
		}
	}

	@Test
	public void detailRetriesAfterAFailureAndAZeroCountShowsTheNoCourseToast() throws Exception {
		api.stop();
		// With the server down, the detail screen shows its retry view, its message and the
		// network toast.
		TPODetailActivity detail = openDetail("TPO1", R.id.read_item_third);
		View retry = detail.findViewById(R.id.tpo_detail_wifi);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tpo_detail_tv_wifi).getVisibility());
		assertEquals("请检查你的网络，或网速太慢请求不到数据", ShadowToast.getTextOfLatestToast());

		restartServer();
		retry.performClick();
		shownGrid(detail, R.id.tpo_detail_grid, 3);
		assertEquals(View.GONE, retry.getVisibility());

		// TPO9 has no courses on the server, so the no-course toast shows and the retry view stays
		// visible. The back key then returns to the TPO9 menu.
		TPODetailActivity none = openDetail("TPO9", R.id.listen_item_second);
		waitFor(() -> NO_COURSE.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, none.findViewById(R.id.tpo_detail_wifi).getVisibility());
		none.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("TPO9", text(follow(none, ReadAndListenActivity.class).getWindow()
				.getDecorView(), R.id.read_listen_title));
	}

	@Test
	public void aQuestionOpensThePlayerOnThatCourse() {
		// The third listening item of TPO3 is Lecture2, which has four questions. Only the fourth
		// cell uses the four selector, before and after a rebind.
		TPODetailActivity detail = openDetail("TPO3", R.id.listen_item_third);
		GridView grid = shownGrid(detail, R.id.tpo_detail_grid, 4);
		int plain = R.drawable.selector_tpo_grid_detail;
		assertEquals(Arrays.asList(plain, plain, plain, R.drawable.selector_tpo_grid_detail_four),
				backgrounds(grid, 0));
		rebind(grid);
		assertEquals(Arrays.asList(plain, plain, plain, R.drawable.selector_tpo_grid_detail_four),
				backgrounds(grid, 0));

		// Index 1 is question 2, so the extras carry currentPosition 2 and the title becomes
		// "TPO3-Lecture2-2". The course id 77 from the server reaches both the intent and
		// StaticData.allinfo at StaticData.position.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent player = shadowOf(detail).getNextStartedActivity();
		assertEquals(AudioAndVideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(77, player.getIntExtra(StaticData.tpoItemId, 0));
		assertEquals(2, player.getIntExtra("category", 0));
		assertEquals(4, player.getIntExtra("count", 0));
		assertEquals(2, player.getIntExtra("currentPosition", 0));
		assertEquals("TPO3", player.getStringExtra("tpoPosition"));
		assertEquals("听力", player.getStringExtra("writeAction"));
		assertEquals("Lecture2", player.getStringExtra("writeItem"));
		assertEquals(77, StaticData.allinfo.get(StaticData.position).getId());
		assertEquals("TPO3-Lecture2-2", StaticData.title);
		// Gives every media source a 60000 ms duration so the player can prepare under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		AudioAndVideoActivity shown = Robolectric.buildActivity(AudioAndVideoActivity.class, player)
				.setup().get();
		assertEquals("TPO3-Lecture2-2", text(shown.getWindow().getDecorView(), R.id.contenttitle));
	}

	@Test
	public void aFailedQuestionLoadOpensNothingAndAWithdrawnCourseShowsTheToast()
			throws Exception {
		TPODetailActivity detail = openDetail("TPO3", R.id.listen_item_third);
		GridView grid = shownGrid(detail, R.id.tpo_detail_grid, 4);
		// The grid is loaded before the server stops, so only the question load fails. Index 3
		// sets the title to "…-4" even though no player starts.
		api.stop();
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("TPO3-Lecture2-4", StaticData.title);

		// the server no longer has TPO3's courses
		restartServerWith("\"TPO3\"", "\"TPO33\"");
		// Index 0 sets the title to "…-1", and the empty course list gives the toast instead of a
		// player.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(() -> NO_COURSE.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("TPO3-Lecture2-1", StaticData.title);
	}

	@Test
	public void teacherRowShowsARoundPortraitAndTheDefaultOneWhenTheLoadFailsOrThereIsNone()
			throws Exception {
		// Three courses cover the cases: a picture that loads, a picture that fails and no picture
		// at all.
		TpoItemInfo loads = new TpoItemInfo();
		loads.setTeacherName("王珊");
		loads.setPicture("http://appbg.example/images/teacher1.png");
		TpoItemInfo fails = new TpoItemInfo();
		fails.setTeacherName("李明");
		fails.setPicture("http://appbg.example/images/none.gif");
		TPODetailListViewAdapter adapter = new TPODetailListViewAdapter(app,
				Arrays.asList(loads, fails, new TpoItemInfo()));

		View row = adapter.getView(0, null, null);
		assertEquals("王珊", text(row, R.id.detail_list_tv_teacher));
		ImageView portrait = (ImageView) row.findViewById(R.id.detail_list_iv_title);
		Drawable initial = portrait.getDrawable();
		// The portrait starts as the layout's drawable and changes once the picture has loaded and
		// been cut round.
		waitFor(() -> portrait.getDrawable() != initial);
		// legacy graphics here: the cut itself is not drawn, only the new square bitmap shows
		Bitmap round = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
		assertEquals(Arrays.asList(64, 64), Arrays.asList(round.getWidth(), round.getHeight()));
		assertTrue(shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.bg_detail_iv);

		// Passing the row back as convertView must reuse it rather than inflate a new one.
		assertEquals(row, adapter.getView(1, row, null));
		assertEquals("李明", text(row, R.id.detail_list_tv_teacher));
		// After the loader's threads end and the main looper drains, a failed load leaves the
		// default portrait.
		joinThreads(AsyncImageLoader.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.bg_detail_iv, shadowOf(portrait.getDrawable()).getCreatedFromResId());

		// a row bound again to a course without a picture shows the default one, even when the
		// picture of its earlier course arrives later
		adapter.getView(0, row, null);
		waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.bg_detail_iv);
		// Binding a course without a picture sets the default portrait at once.
		adapter.getView(2, row, null);
		assertEquals(R.drawable.bg_detail_iv, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		adapter.getView(0, row, null);
		adapter.getView(2, row, null);
		// Rebinding position 0 starts a load whose picture arrives after the row has moved to
		// position 2. That late picture must not replace the default.
		joinThreads(AsyncImageLoader.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.bg_detail_iv, shadowOf(portrait.getDrawable()).getCreatedFromResId());
	}
}
