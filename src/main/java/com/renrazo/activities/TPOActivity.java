/*
 * Builds the TPO grid on a worker thread. It reads stored titles from DBHelperTPO, merges in and
 * stores new server titles when online, sorts the result and signals the handler. The handler
 * closes the dialog, then either sets the adapter after remapping StaticData.tpoItemPosition to
 * this order or shows the retry icon. Tapping a cell records the browse time and opens
 * ReadAndListenActivity.
 */
package com.renrazo.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrazo.adapters.TPOGridViewAdapter;
import com.renrazo.constant.Final;
import com.renrazo.database.DBHelperLastBrowseTpo;
import com.renrazo.database.DBHelperTPO;
import com.renrazo.dialog.CustomProgressdialog;
import com.renrazo.model.TopicNumber;
import com.renrazo.utils.Network;
import com.renrazo.utils.StaticData;
import com.renrazo.utils.Tools;
import com.jalrodex.tpocourse.R;
import com.zdy.more.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every TPO in a grid, newest first. The titles from the server are kept in DBHelperTPO, so the
 * grid also shows without network; with neither, the retry icon shows.
 */
public class TPOActivity extends Activity {

	private GridView gridView;
	private ImageView iv_wifi;
	private TextView tv_wifi;
	private List<TopicNumber> list;
	/**
	 * Created anew by each loadTpo and closed by the handler whichever way the load ends.
	 */
	private CustomProgressdialog pd;

	/**
	 * 1 shows the grid, 2 shows the retry icon.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			if (msg.what == 1) {
				// Once a TPO was opened, the home screen's position counts in its browse order,
				// so the current TPO is looked up again in this grid's order.
				for (int i = 0; StaticData.tpoItemPosition != -1 && i < list.size(); i++) {
					if (list.get(i).getTopic_number().equals(StaticData.titleTpo)) {
						StaticData.tpoItemPosition = i;
					}
				}
				gridView.setAdapter(new TPOGridViewAdapter(TPOActivity.this, list));
			} else {
				iv_wifi.setVisibility(View.VISIBLE);
				tv_wifi.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top_activity_layout);
		gridView = (GridView) findViewById(R.id.tpo_act_grid);
		iv_wifi = (ImageView) findViewById(R.id.tpo_act_wifi);
		tv_wifi = (TextView) findViewById(R.id.tpo_act_tv_wifi);
		((ImageButton) findViewById(R.id.tpo_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTpo();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startTpo(position, list.get(position).getTopic_number());
			}
		});
		loadTpo();
	}

	private void loadTpo() {
		// Retry taps come back here, so the icon and text are hidden before the new attempt.
		iv_wifi.setVisibility(View.GONE);
		tv_wifi.setVisibility(View.GONE);
		pd = new CustomProgressdialog(this, "正在加载...", true, true);
		new Thread() {
			@Override
			public void run() {
				DBHelperTPO db = new DBHelperTPO(getApplicationContext());
				List<TopicNumber> local = queryLocal(db);
				// Without a connection no request is made and the grid is built from the stored
				// titles alone.
				String result = Network.netIsAvailable(getApplicationContext())
						? Network.getContentFromUrl(Final.TOPIC_NUMBER) : null;
				List<TopicNumber> server = result == null ? new ArrayList<TopicNumber>()
						: JsonUtil.parserArray(result, "data", TopicNumber.class);
				// Only titles not stored yet are added, since insert_tpo keeps duplicates.
				for (TopicNumber number : server) {
					if (!contains(local, number.getTopic_number())) {
						db.insert_tpo(number.getTopic_number());
						// Adding to local too means a title that appears twice in one answer is
						// inserted only once.
						local.add(number);
					}
				}
				list = Tools.sortDaoString(local);
				// Message 2 only when both sources are empty, e.g. a first start offline.
				handler.sendEmptyMessage(list.size() == 0 ? 2 : 1);
			}
		}.start();
	}

	/**
	 * Column 0 of query_tpo is the title; the cursor is closed here once read.
	 */
	private List<TopicNumber> queryLocal(DBHelperTPO db) {
		List<TopicNumber> local = new ArrayList<TopicNumber>();
		Cursor cursor = db.query_tpo();
		while (cursor.moveToNext()) {
			TopicNumber number = new TopicNumber();
			number.setTopic_number(cursor.getString(0));
			local.add(number);
		}
		cursor.close();
		return local;
	}

	/**
	 * Linear search by title text, one pass over the list built so far for each server title.
	 */
	private boolean contains(List<TopicNumber> numbers, String title) {
		for (TopicNumber number : numbers) {
			if (number.getTopic_number().equals(title)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the TPO as the home screen does: its browse time is stored first.
	 */
	private void startTpo(int position, String tpoIndex) {
		// Index in this grid's order; a later load's handler maps it back through titleTpo.
		StaticData.tpoItemPosition = position;
		DBHelperLastBrowseTpo dbLastBrowse = new DBHelperLastBrowseTpo(getApplicationContext());
		// The browse time is the current time in milliseconds, as text.
		dbLastBrowse.update_last_tpo(dbLastBrowse, tpoIndex,
				String.valueOf(System.currentTimeMillis()));
		Intent intent = new Intent(TPOActivity.this, ReadAndListenActivity.class);
		intent.putExtra(StaticData.tpoicIndex, tpoIndex);
		intent.putExtra("from", "tpoActivity");
		// titleTpo holds the bare title and title adds a hyphen, e.g. "TPO12" and "TPO12-".
		StaticData.title = tpoIndex + "-";
		StaticData.titleTpo = tpoIndex;
		startActivity(intent);
	}
}
