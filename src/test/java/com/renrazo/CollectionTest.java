/*
 * Drives the saved-courses screen from end to end under Robolectric. Each test seeds the
 * collection table through DBHelper and starts the Collection activity, either directly or from
 * the home screen's sliding menu. Host.waitFor then idles the main looper until the app's worker
 * threads have built the list rows, and the test checks rows, dialogs, toasts, server posts and
 * the intents started. The course saved second, course 77 with the later date, is shown at
 * position 0. Host's @Before resets the process-wide state and starts the API server; JUnit runs
 * it before this class's setUp.
 */
package com.renrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;
import com.renrazo.activities.AudioAndVideoActivity;
import com.renrazo.activities.CCMePlayerActivity;
import com.renrazo.activities.Collection;
import com.renrazo.activities.MainActivity2;
import com.renrazo.database.DBHelper;
import com.renrazo.utils.StaticData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends Host {
	/**
	 * Opened on the same application the activities use, so the rows written here are the ones the
	 * Collection screen reads and deletes.
	 */
	private DBHelper db;

	@Before
	public void setUp() {
		db = new DBHelper(RuntimeEnvironment.getApplication());
	}

	/** Saves course 1 (TPO1 阅读 Passage1 第1题), then 77 (TPO3 Lecture2 第2题), as Traverse does. */
	private void saveTwoCourses() {
		// Arguments in order are course id, title, teacher, duration, date and image URL. The
		// first test reads the title, teacher, duration and date back from the row, and reads the
		// id from the player Intent.
		db.insert_collection(1, "TPO1-Passage1-第1题", "王珊", "05:32", "2014-02-07",
				"http://appbg.example/images/teacher1.png");
		db.insert_collection(77, "TPO3-Lecture2-第2题", "张悦", "08:12", "2014-03-15",
				"http://appbg.example/images/teacher3.png");
	}

	/**
	 * Counts the rows in the collection table and closes the cursor, so repeated calls leave no
	 * cursor open.
	 */
	private int saved() {
		Cursor cursor = db.query_collection();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Reads the text of the TextView with that id under view. It fails with a ClassCastException
	 * if the id is not a TextView, and with a NullPointerException if it is absent.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Only children attached to the list count, in display order, so this reads just the rows
	 * currently laid out.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(text(list.getChildAt(i), R.id.title));
		}
		return titles;
	}

	@Test
	public void menuOpensTheSavedCoursesAndATapPlaysThatCourse() {
		saveTwoCourses();
		// setupActivity runs create, start and resume, so the home screen is laid out before its
		// menu button is tapped.
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		home.findViewById(R.id.main_open_sliding_menu).performClick();
		home.findViewById(R.id.menu_collection).performClick();
		// Under Robolectric the tap only records the Intent, so the Collection screen is built
		// from that Intent by hand on the next lines.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Collection.class.getName(), opened.getComponent().getClassName());
		Collection collection = Robolectric.buildActivity(Collection.class, opened).setup().get();
		ListView list = collection.findViewById(R.id.collection1);
		// The rows are filled asynchronously, so this waits until both saved courses are attached
		// before reading them.
		waitFor(() -> list.getChildCount() == 2);

		// Position 0 holds course 77, the one saved second.
		View row = list.getChildAt(0);
		assertEquals(Arrays.asList("TPO3-Lecture2-第2题", "张悦", "08:12", "2014-03-15"),
				Arrays.asList(text(row, R.id.title), text(row, R.id.teacher),
						text(row, R.id.duration), text(row, R.id.time)));
		assertEquals("TPO1-Passage1-第1题", text(list.getChildAt(1), R.id.title));
		// The served image is 64 px wide, the row's placeholder bg_detail_iv 48.
		ImageView icon = row.findViewById(R.id.itemimage);
		// The condition is checked again after each looper idle, and waitFor fails with "timed out
		// waiting" after about 8 seconds if the loaded image never arrives.
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);

		// Position 1 is the older save, course 1, so the player Intent must carry 1 under
		// StaticData.tpoItemId.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent play = shadowOf(collection).getNextStartedActivity();
		assertEquals(AudioAndVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra(StaticData.tpoItemId, 0));
		AudioAndVideoActivity player = Robolectric.buildActivity(AudioAndVideoActivity.class, play)
				.setup().get();
		// The player's title ends in the bare question number, not the stored title's suffix. The
		// teacher label belongs to the CCMePlayerActivity tab's own window, reached through its
		// static instance.
		assertEquals("TPO1-Passage1-1", text(player.getWindow().getDecorView(), R.id.contenttitle));
		assertEquals("讲师:王珊",
				text(CCMePlayerActivity.getInstance().getWindow().getDecorView(), R.id.teachername));

		collection.findViewById(R.id.collectionback).performClick();
		assertTrue(collection.isFinishing());
	}

	/**
	 * Long-presses the attached row at position and returns the dialog Robolectric recorded last,
	 * cast to AlertDialog.
	 */
	private static AlertDialog longPress(ListView list, int position) {
		list.getChildAt(position).performLongClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void longPressDeletesOnlyAfterConfirmingAndSaysEmptiedAtTheEnd() {
		saveTwoCourses();
		// No Intent is given; the rows come only from the table seeded above.
		Collection collection = Robolectric.buildActivity(Collection.class).setup().get();
		ListView list = collection.findViewById(R.id.collection1);
		waitFor(() -> list.getChildCount() == 2);

		// The negative button cancels. waitFor(() -> true) idles the looper once, and after that
		// the table and the list must still hold both rows.
		longPress(list, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals(2, saved());
		assertEquals(2, list.getChildCount());

		// Confirming on position 1 deletes course 1. The list shrinks to one row and the success
		// toast shows.
		longPress(list, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("TPO3-Lecture2-第2题"), titles(list));
		// The deletion also sends a request to the server. The match checks the label and a detail
		// made of "id=", the id, two spaces and the title.
		waitFor(() -> api.posts().stream().anyMatch(p -> p.contains("label=取消收藏")
				&& p.contains("detail=id=1  TPO1-Passage1-第1题")));

		// Deleting the last row shows the emptied toast instead of the success one and leaves zero
		// rows in the table.
		longPress(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getChildCount() == 0);
		assertEquals("已经清空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved());
	}

	@Test
	public void anEmptyTableShowsNothingSavedAndNoRows() {
		Collection collection = Robolectric.buildActivity(Collection.class).setup().get();
		ListView list = collection.findViewById(R.id.collection1);
		// A single idle suffices: the empty-table toast and the empty list must already be there
		// after it.
		waitFor(() -> true);
		assertEquals("没有已收藏的数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getChildCount());
	}
}
