/*
 * Shows a grid of numbered questions for one topic and section, then opens the matching course
 * player when a question is tapped. onCreate reads the topic, section and a reading-or-listening
 * flag from the Intent, then asks the server how many questions exist on a background thread.
 * Worker threads only send numbered messages to mHandler, which does all the view work on the main
 * thread. A tap on a grid cell sends a second request for that question's courses. When that
 * request finds courses, the handler shares them through StaticData and starts
 * AudioAndVideoActivity.
 */
package com.renrazo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrazo.adapters.TPODetailGridViewAdapter;
import com.renrazo.dialog.CustomProgressdialog;
import com.renrazo.model.TopicNumber;
import com.renrazo.model.TpoItemData;
import com.renrazo.model.TpoItemInfo;
import com.renrazo.model.TpoNumber;
import com.renrazo.net.RequestJsonParser;
import com.renrazo.utils.Network;
import com.renrazo.utils.StaticData;
import com.jalrodex.tpocourse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示当前某题的题目数量
 * 
 */
public class TPODetailActivity extends Activity {

	private GridView gridView;

	private TPODetailGridViewAdapter detailGridAdapter;

	/**
	 * One entry per question, built from the count returned by the server; it stays null until
	 * message 2 arrives.
	 */
	private List<TopicNumber> list;

	private CustomProgressdialog pd;

	private String tpoPosition;

	private String writeItem;
	private String readItem;
	/**
	 * The value 1 selects the reading fields (readAction, readItem); any other value selects the
	 * listening fields (writeAction, writeItem).
	 */
	private int index;
	private String readAction;

	private String writeAction;

	/**
	 * The 1-based number of the last tapped question, passed on to the player.
	 */
	private int currentPosition;

	private ImageButton read_detail_back;

	private TpoNumber tpoNum;

	private TpoItemData tpoItemData;

	private List<TpoItemInfo> itemInfoList;

	private ImageView iv_wifi;
	private TextView tv_wifi;
	private TextView tv_title;
	private String dialogTitle;

	/**
	 * Message codes: 1 means the count request failed, 2 means the count is usable, 3 means the
	 * count is zero, 4 means no network or no response for a question, 5 means courses were found
	 * and 6 means none were found.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(TPODetailActivity.this, "请检查你的网络，或网速太慢请求不到数据", Toast.LENGTH_SHORT).show();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				iv_wifi.setVisibility(View.VISIBLE);
				tv_wifi.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				// initList must run before initGridView because the adapter is built from list.
				initList();
				initGridView();
				iv_wifi.setVisibility(View.GONE);
				tv_wifi.setVisibility(View.GONE);
				break;

			case 3:
				Toast.makeText(TPODetailActivity.this, "亲，暂无发布符合该条件的课程哦！", Toast.LENGTH_SHORT).show();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				iv_wifi.setVisibility(View.VISIBLE);
				tv_wifi.setVisibility(View.VISIBLE);
				break;
			case 4:
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				iv_wifi.setVisibility(View.GONE);
				tv_wifi.setVisibility(View.GONE);
				break;
			case 5:
				// tpoItemData was filled by the worker thread before it sent message 5, so reading
				// it here sees the parsed result.
				itemInfoList = tpoItemData.getList();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				iv_wifi.setVisibility(View.GONE);
				tv_wifi.setVisibility(View.GONE);

				if (itemInfoList != null && itemInfoList.size() != 0) {
					Intent intent = new Intent(TPODetailActivity.this,
							AudioAndVideoActivity.class);
					intent.putExtra(StaticData.tpoItemId, itemInfoList.get(0)
							.getId());
					intent.putExtra("category", index);
					// The number of questions in this section, taken from list, which message 2
					// built earlier.
					intent.putExtra("count", list.size());
					intent.putExtra("currentPosition", currentPosition);
					intent.putExtra("readAction", readAction);
					intent.putExtra("writeAction", writeAction);
					intent.putExtra("tpoPosition", tpoPosition);
					intent.putExtra("readItem", readItem);
					intent.putExtra("writeItem", writeItem);
					// The player reads the course at StaticData.position of allinfo.
					StaticData.allinfo = itemInfoList;
					StaticData.position = 0;
					startActivity(intent);
				}
				break;
			case 6:
				Toast.makeText(TPODetailActivity.this, "亲，暂无发布符合该条件的课程哦！", Toast.LENGTH_SHORT).show();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tpo_detail_layout);
		// The Intent extras must be read first, because initView and getContentData both build
		// their text and URLs from these fields.
		executeMessage();
		initView();
		waitFor();
		getContentData();
		onClick();
	}

	private void initView() {

		gridView = (GridView) findViewById(R.id.tpo_detail_grid);

		read_detail_back = (ImageButton) findViewById(R.id.read_detail_back);

		iv_wifi = (ImageView) findViewById(R.id.tpo_detail_wifi);
		tv_wifi = (TextView) findViewById(R.id.tpo_detail_tv_wifi);
		tv_title = (TextView) findViewById(R.id.tpo_detail_layout_tv_title);
		// For example, topic "TPO1" with reading item "Passage 1" gives the title "TPO1-Passage
		// 1".
		if (index == 1) {
			tv_title.setText(tpoPosition + "-" + readItem);
		} else {
			tv_title.setText(tpoPosition + "-" + writeItem);
		}
	}

	private void initGridView() {
		detailGridAdapter = new TPODetailGridViewAdapter(this, list);
		gridView.setAdapter(detailGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				waitFor();
				// Each question number is built as position + 1, so the grid cell at position 0 is
				// question 1.
				dialogTitle = "第" + (position + 1) + "题";
				// This keeps the part of StaticData.title up to and including its last '-' and
				// swaps in the question number. For example, "TPO1-Passage-2" with position 4
				// becomes "TPO1-Passage-5". With no '-', lastIndexOf returns -1, substring(0, 0)
				// is empty, and the title becomes just "5".
				int indexs = StaticData.title.lastIndexOf("-");
				String s = StaticData.title.substring(0, indexs + 1);
				StaticData.title = s + (position + 1);
				Log.d("mine", "titlesss=" + StaticData.title);
				currentPosition = position + 1;
				StaticData.titleIndex = "第" + (position + 1) + "题";
				getTPOIndexData(position + 1);
			}
		});
	}

	/**
	 * Each call makes a new dialog and replaces pd, so the handler only cancels the newest one.
	 */
	private void waitFor() {
		pd = new CustomProgressdialog(this, "正在加载...", true, true);

	}

	/**
	 * 获取数据 得到该题有几个题目
	 */
	private void getContentData() {
		// The network call runs off the main thread, and the result reaches the UI only through
		// mHandler.
		new Thread() {
			public void run() {
				String url;
				if (index == 1) {
					url = "http://appbg.tpocourse.example/api/v1/courses/case_number?topic="
							+ tpoPosition
							+ "&label="
							+ readAction
							+ "&section=" + readItem;
				} else {
					url = "http://appbg.tpocourse.example/api/v1/courses/case_number?topic="
							+ tpoPosition
							+ "&label="
							+ writeAction
							+ "&section=" + writeItem;
				}
				String content = Network.getContentFromUrl(url);
				if (content == null) {
					mHandler.sendEmptyMessage(1);
				} else {
					tpoNum = RequestJsonParser.getTpoNum(content);
					// A missing or empty count is treated like a network failure (message 1), so
					// the retry icon appears. Only a numeric zero gives message 3.
					if (tpoNum.getTpoNum() == null
							|| tpoNum.getTpoNum().length() == 0) {
						mHandler.sendEmptyMessage(1);
					} else if (Integer.parseInt(tpoNum.getTpoNum()) == 0) {
						mHandler.sendEmptyMessage(3);
					} else {
						Log.d("mine", "tpoNum.getTpoNum()="
								+ tpoNum.getTpoNum());
						mHandler.sendEmptyMessage(2);
					}
				}

			};
		}.start();

	}

	/**
	 * 获取数据 进入视频
	 */
	private void getTPOIndexData(final int indexs) {
		// This checks connectivity before starting the thread, so an offline tap only cancels the
		// dialog through message 4, with no toast.
		if (!Network.netIsAvailable(getApplicationContext())) {
			mHandler.sendEmptyMessage(4);
		} else {
			new Thread() {
				public void run() {
					String url;
					if (index == 1) {
						url = "http://appbg.tpocourse.example/api/v1/courses/select_result?topic="
								+ tpoPosition
								+ "&label="
								+ readAction
								+ "&section="
								+ readItem
								+ "&case=第" + (indexs) + "题";
					} else {
						url = "http://appbg.tpocourse.example/api/v1/courses/select_result?topic="
								+ tpoPosition
								+ "&label="
								+ writeAction
								+ "&section="
								+ writeItem
								+ "&case=第" + indexs + "题";
					}
					String content = Network.getContentFromUrl(url);
					if (content == null) {
						mHandler.sendEmptyMessage(4);
					} else {
						tpoItemData = RequestJsonParser.getTPOItemData(content);
						// Two checks must pass before message 5 is sent: the reported count must
						// be non-zero and the course list must be non-empty. Otherwise message 6
						// shows the "no courses" toast.
						if (Integer.parseInt(tpoItemData.getCount()) == 0) {
							mHandler.sendEmptyMessage(6);
						} else {
							if (tpoItemData.getList() == null
									|| tpoItemData.getList().size() == 0) {
								mHandler.sendEmptyMessage(6);
							} else {
								mHandler.sendEmptyMessage(5);
							}
						}
					}

				};
			}.start();
		}
	}

	/**
	 * 得到数据
	 */
	private void executeMessage() {
		Intent intent = getIntent();
		tpoPosition = intent.getStringExtra(StaticData.tpoicIndex);
		// If the extra is missing, the default of 1 takes the reading path. Only one pair of
		// read/write fields is ever set, and the other pair stays null.
		index = intent.getIntExtra(StaticData.readOrWirte, 1);
		if (index == 1) {
			readAction = "阅读";
			readItem = intent.getStringExtra(StaticData.readItem);
		} else {
			writeAction = "听力";
			writeItem = intent.getStringExtra(StaticData.writeItem);
		}
	}

	private void initList() {
		list = new ArrayList<TopicNumber>();
		// For example, a count of "3" builds the entries "1题", "2题" and "3题".
		for (int i = 0; i < Integer.parseInt(tpoNum.getTpoNum()); i++) {
			TopicNumber number = new TopicNumber();
			number.setTopic_number((i + 1) + "题");
			list.add(number);
		}
	}

	private void onClick() {
		read_detail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TPODetailActivity.this,
						ReadAndListenActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// The wifi icon doubles as a retry button: it reruns the count request with a fresh
		// progress dialog.
		iv_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				waitFor();
				getContentData();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as read_detail_back: it starts ReadAndListenActivity and
		// finishes this activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(TPODetailActivity.this,
					ReadAndListenActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
