/*
 * Checks the data behind the home screen. With the server up, it loads the newest TPO numbers, the
 * banner and the top articles, and stores the TPO list in DBHelperLastBrowseTpo. With the server
 * stopped, it shows a network toast and closes its loading dialog. TPOs already in the table show
 * without the server, and a last test calls Tools.sortDaoString directly to fix its descending
 * numeric order.
 */
package com.renrazo;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;
import com.renrazo.activities.MainActivity2;
import com.renrazo.database.DBHelperLastBrowseTpo;
import com.renrazo.model.TopicNumber;
import com.renrazo.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends Host {

	private static String text(MainActivity2 activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheNewestTposTheBannerAndTheTopArticles() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		// Keeps the loading dialog shown during startup, so the wait can poll both for its
		// dismissal and for the banner getting its background image.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing()
				&& home.findViewById(R.id.main_suggest_course).getBackground() != null);
		assertEquals(Arrays.asList("TPO6", "TPO5", "TPO4", "TPO3"), Arrays.asList(
				text(home, R.id.main_tpo_item_one), text(home, R.id.main_tpo_item_two),
				text(home, R.id.main_tpo_item_three), text(home, R.id.main_tpo_item_four)));
		DBHelperLastBrowseTpo db = new DBHelperLastBrowseTpo(RuntimeEnvironment.getApplication());
		// All six TPO numbers from the reply are stored, though only four slots show them.
		assertEquals(6, db.query_last_tpo(db).size());
		assertEquals(Arrays.asList("TPO真题使用方法", "托福备考三个月计划", "新版托福变化解读"),
				Arrays.asList(text(home, R.id.hot_suggest_one_title),
						text(home, R.id.hot_suggest_two_title),
						text(home, R.id.hot_suggest_three_title)));
	}

	@Test
	public void withTheServerDownTheToastShowsAndTheDialogStillCloses() {
		// Stopping the server before the screen starts makes the request fail, so the toast shows
		// and nothing is stored.
		api.stop();
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("亲，请检查你的网络！", ShadowToast.getTextOfLatestToast());
		DBHelperLastBrowseTpo db = new DBHelperLastBrowseTpo(RuntimeEnvironment.getApplication());
		assertEquals(0, db.query_last_tpo(db).size());
	}

	@Test
	public void storedTposShowWithoutAskingTheServer() {
		DBHelperLastBrowseTpo db = new DBHelperLastBrowseTpo(RuntimeEnvironment.getApplication());
		String[] tpos = { "TPO2", "TPO9", "TPO1", "TPO7" };
		for (int i = 0; i < tpos.length; i++) {
			// Each TPO gets a distinct value ending in its index 0 to 3. TPO7 gets the largest and
			// shows in slot one, and TPO2 gets the smallest and shows in slot four.
			db.update_last_tpo(db, tpos[i], "140000000000" + i);
		}
		// Stopping the server first means these four slots can only come from the table.
		api.stop();
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		assertEquals("TPO7", text(home, R.id.main_tpo_item_one));
		assertEquals("TPO2", text(home, R.id.main_tpo_item_four));
	}

	@Test
	public void sortPutsTheHighestNumberFirst() {
		List<TopicNumber> numbers = new ArrayList<>();
		// Ordering goes by the number after the prefix: a descending text sort would give TPO9,
		// TPO12, TPO10, TPO1.
		for (String title : new String[] { "TPO9", "TPO10", "TPO1", "TPO12" }) {
			TopicNumber number = new TopicNumber();
			number.setTopic_number(title);
			numbers.add(number);
		}
		List<String> sorted = new ArrayList<>();
		for (TopicNumber number : Tools.sortDaoString(numbers)) {
			sorted.add(number.getTopic_number());
		}
		assertEquals(Arrays.asList("TPO12", "TPO10", "TPO9", "TPO1"), sorted);
	}
}
