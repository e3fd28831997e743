/*
 * Runs the app's home screen: four TPO numbers, a banner course and three featured articles, plus
 * a right-side sliding menu for collection, feedback, app list, cache clearing, rating and version
 * check. onCreate looks up the views, asks the package manager for this app's cache size and
 * starts three loaders. The TPO numbers come from the last-browsed table and fall back to the
 * server, while the banner and articles come from the server on their own threads. Worker threads
 * do not touch views: they store results in fields and post codes to one Handler, which fills the
 * views on the main thread and counts the 500 codes to close the progress dialog. Clicks read
 * those fields and pass details to other screens through intent extras and StaticData, and a
 * second back press within two seconds ends the process.
 */
package com.renrazo.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.libs.libraryslidingmenu.SlidingMenu;
import com.libs.libraryslidingmenu.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrazo.database.DBHelperLastBrowseTpo;
import com.renrazo.dialog.CustomProgressdialog;
import com.renrazo.icon.AsyncImageLoader;
import com.renrazo.icon.ImageCallback;
import com.renrazo.model.BeanHotSuggestItem;
import com.renrazo.model.TopicNumber;
import com.renrazo.model.TpoItemInfo;
import com.renrazo.utils.Network;
import com.renrazo.utils.StaticData;
import com.renrazo.utils.Tools;
import com.jalrodex.tpocourse.R;
import com.zdy.more.activities.AppsActivity;
import com.zdy.more.activities.FeedBackActivity;
import com.zdy.more.util.CheckVersion;
import com.zdy.more.util.ClearCache;
import com.zdy.more.util.GetUri;
import com.zdy.more.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SlidingFragmentActivity so getSlidingMenu and setBehindContentView are available; one
 * onClick serves every clickable view of both the main layout and the menu, switching on view id.
 */
public class MainActivity2 extends SlidingFragmentActivity implements View.OnClickListener {

	/**
	 * The SDK level as text and as a number, written by MyObserver on each report and used there
	 * only to choose which cache sizes to add.
	 */
	private String versionNum;
	private int vnum;
	private LinearLayout moreTpo;
	private LinearLayout moreHotSuggest;
	private SlidingMenu sm;
	private ImageView suggestCourseImg;
	private RelativeLayout tpoOneContainer;
	private RelativeLayout tpoTwoContainer;
	private RelativeLayout tpoThreeContainer;
	private RelativeLayout tpoFourContainer;
	private TextView tpoOne;
	private TextView tpoTwo;
	private TextView tpoThree;
	private TextView tpoFour;

	/**
	 * Cache size label inside the sliding menu; handler codes 0 and 1 and the clear-cache click
	 * are what write it.
	 */
	private TextView dataOfCache;

	/**
	 * Set by getPackageSize and reused by MyObserver to load the label, so getPackageSize has to
	 * run before any observer reply.
	 */
	private PackageManager pm;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Counts 500 codes; only the third one closes the progress dialog, and the count is never
	 * reset.
	 */
	private int count = 0;

	// 分别保存着推荐课程的相关信息
	private TpoItemInfo bean;
	/**
	 * Filled from the last-browsed table or, when that is empty, by the server thread in
	 * Tools.sortDaoString order; the first four fill the tiles and startTpoDetail looks clicked
	 * text up here.
	 */
	private List<String> sortNumbers; // 或者tpo练习的试题编号
	/**
	 * -1 means no banner course; the banner thread sets the server id, and sets -1 again when
	 * parsing fails.
	 */
	private int courseId = -1; // 或者当前的id
	private int courseIndex; // 第几个练习
	/**
	 * The article thread replaces this list before filling it; tiles and clicks use it only when
	 * it holds exactly three items.
	 */
	private List<BeanHotSuggestItem> data; // 存放热点推荐数据

	/**
	 * Created in a field initializer on the main thread, so messages from worker threads and from
	 * MyObserver are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// -1 is posted whenever the network is down or a request returns null.
			case -1:
				Toast.makeText(getApplicationContext(), "亲，请检查你的网络！",
						Toast.LENGTH_SHORT).show();
				break;

			// Each of the three loaders started in getDataFromServer posts exactly one 500 when it
			// finishes, whether it succeeds or not, so the progress dialog closes on the third.
			// Later 500s, such as the one from onRestart when local rows exist, push count past 3
			// and never cancel again.
			case 500:
				count++;
				if (count == 3) {
					if (dialogProgress != null && dialogProgress.isShowing()) {
						dialogProgress.cancel();
					}
				}
				break;
			// Codes 0 and 1 come from MyObserver: 0 shows the formatted fileSize in parentheses, 1
			// means the cache sum was zero or less.
			case 0:
				dataOfCache.setText("(" + fileSize + ")");
				break;
			case 1:
				dataOfCache.setText("(0KB)");
				break;
			// 200 arrives after the server TPO numbers are appended to sortNumbers; 202 after the
			// article list is built.
			case 200:
				fourTpoSetText();
				break;
			case 202:
				threeHotSuggestSetText();
				break;
			// obj carries the banner image URL; a null drawable leaves the view with the default
			// failed-image background.
			case 201:
				AsyncImageLoader imageLoder = new AsyncImageLoader();
				imageLoder
						.loadDrawable((String) message.obj, suggestCourseImg,
								new ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											ImageView imageView, String imageUrl) {
										if (imageDrawable != null) {
											imageView
													.setBackgroundDrawable(imageDrawable);
										} else {

											imageView
													.setBackgroundDrawable(getResources()
															.getDrawable(
																	R.drawable.new_img_failed_default));
										}
									}
								});
				break;
			}
		}
	};
	private CustomProgressdialog dialogProgress;
	private Tracker tracker;
	private TextView hotOneTitle;
	private TextView hotTwoTitle;
	private TextView hotThreeTitle;
	private TextView hotOneContent;
	private TextView hotTwoContent;
	private TextView hotThreeContent;
	private ImageView hotOneImg;
	private ImageView hotTwoImg;
	private ImageView hotThreeImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		// Records one screen view named home_browse each time the activity is created.
		tracker = GoogleAnalytics.getInstance(this).getTracker(
				"UA-XXXXXXXX-X");
		tracker.send(MapBuilder.createAppView().set("&cd", "home_browse").build());
		// isShow stays true until the back-press exit path clears it just before System.exit.
		isShow = true;
		imageLoader = ImageLoader.getInstance();
		ApplicationData application = (ApplicationData) getApplicationContext();
		// Shared display options from the application object, used for the three article images.
		options = application.options;

		// Views must be looked up before getDataFromServer, since fourTpoSetText can run
		// synchronously inside getTpoCountFromLocal. initSlidingMenu must also come before
		// getPackageSize, because the observer's reply writes to dataOfCache, which lives in the
		// menu layout.
		initMainView();
		initSlidingMenu();
		initThreeHotSuggest();
		getPackageSize(getPackageName());
		getDataFromServer();
	}

	/**
	 * Returning to this screen rereads the last-browsed table so the tiles show the latest order;
	 * true skips the server fetch when the table is empty.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getTpoCountFromLocal(true);
	}

	/**
	 * Binds the banner, the four TPO tiles and the two "more" links of the main layout, all routed
	 * to onClick.
	 */
	private void initMainView() {
		moreTpo = (LinearLayout) findViewById(R.id.main_more_tpo);
		moreHotSuggest = (LinearLayout) findViewById(R.id.main_more_suggest);

		ImageButton openSlidingMenu = (ImageButton) findViewById(R.id.main_open_sliding_menu);
		suggestCourseImg = (ImageView) findViewById(R.id.main_suggest_course);

		tpoOneContainer = (RelativeLayout) findViewById(R.id.tpo_one);
		tpoTwoContainer = (RelativeLayout) findViewById(R.id.tpo_two);
		tpoThreeContainer = (RelativeLayout) findViewById(R.id.tpo_three);
		tpoFourContainer = (RelativeLayout) findViewById(R.id.tpo_four);

		tpoOne = (TextView) findViewById(R.id.main_tpo_item_one);
		tpoTwo = (TextView) findViewById(R.id.main_tpo_item_two);
		tpoThree = (TextView) findViewById(R.id.main_tpo_item_three);
		tpoFour = (TextView) findViewById(R.id.main_tpo_item_four);

		openSlidingMenu.setOnClickListener(this);
		tpoOneContainer.setOnClickListener(this);
		tpoTwoContainer.setOnClickListener(this);
		tpoThreeContainer.setOnClickListener(this);
		tpoFourContainer.setOnClickListener(this);
		suggestCourseImg.setOnClickListener(this);
		moreTpo.setOnClickListener(this);
		moreHotSuggest.setOnClickListener(this);
	}

	/**
	 * The three article tiles are kept as locals because only their clicks matter; titles,
	 * summaries and images are kept for threeHotSuggestSetText.
	 */
	private void initThreeHotSuggest() {
		RelativeLayout hotOneContainer = (RelativeLayout) findViewById(R.id.hot_suggest_one);
		RelativeLayout hotTwoContainer = (RelativeLayout) findViewById(R.id.hot_suggest_two);
		RelativeLayout hotThreeContainer = (RelativeLayout) findViewById(R.id.hot_suggest_three);

		hotOneTitle = (TextView) findViewById(R.id.hot_suggest_one_title);
		hotTwoTitle = (TextView) findViewById(R.id.hot_suggest_two_title);
		hotThreeTitle = (TextView) findViewById(R.id.hot_suggest_three_title);

		hotOneContent = (TextView) findViewById(R.id.hot_suggest_one_content);
		hotTwoContent = (TextView) findViewById(R.id.hot_suggest_two_content);
		hotThreeContent = (TextView) findViewById(R.id.hot_suggest_three_content);

		hotOneImg = (ImageView) findViewById(R.id.hot_suggest_one_img);
		hotTwoImg = (ImageView) findViewById(R.id.hot_suggest_two_img);
		hotThreeImg = (ImageView) findViewById(R.id.hot_suggest_three_img);

		hotOneContainer.setOnClickListener(this);
		hotTwoContainer.setOnClickListener(this);
		hotThreeContainer.setOnClickListener(this);
	}

	/**
	 * The menu slides in from the right; its layout is inflated here and attached by
	 * setBehindContentView, so its rows are found through view rather than through the activity.
	 */
	private void initSlidingMenu() {
		sm = getSlidingMenu();
		sm.setTouchModeAbove(1);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setBehindScrollScale(0.15f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setDribboMode(true, 0.85f, R.drawable.sliding_menu_bg);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_sliding_menu, null);

		RelativeLayout myCollection = (RelativeLayout) view
				.findViewById(R.id.menu_collection);
		RelativeLayout feedBack = (RelativeLayout) view
				.findViewById(R.id.menu_feedback);
		RelativeLayout appList = (RelativeLayout) view
				.findViewById(R.id.menu_applist);
		RelativeLayout clearCache = (RelativeLayout) view
				.findViewById(R.id.menu_clear_cache);
		RelativeLayout haoPing = (RelativeLayout) view
				.findViewById(R.id.menu_haoping);
		RelativeLayout updateVersion = (RelativeLayout) view
				.findViewById(R.id.menu_update_version);
		dataOfCache = (TextView) view.findViewById(R.id.menu_cache_text);

		myCollection.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		appList.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		haoPing.setOnClickListener(this);
		updateVersion.setOnClickListener(this);

		setBehindContentView(view);
	}

	/**
	 * Each call builds a new dialog and drops the old reference, so the 500 counter and onStop
	 * only reach the latest one.
	 */
	private void showProgressDialog() {
		dialogProgress = new CustomProgressdialog(this, "加载中...", true, true);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_open_sliding_menu:
			sm.showMenu(true);
			break;

		case R.id.main_more_tpo:
			startActivity(new Intent(MainActivity2.this, TPOActivity.class));
			//GA统计------B_all_c-TPO更多
			 tracker.send(MapBuilder.createEvent("courses", "click", "B_all_c", null)
					   .build());
			break;
		// Each tile passes its current text, which is a TPO number once fourTpoSetText has run;
		// with fewer than four numbers the tiles keep their layout text.
		case R.id.tpo_one:
			startTpoDetail(tpoOne.getText().toString());
			//GA统计------B_first_c-TPO第一个课程
			tracker.send(MapBuilder.createEvent("courses", "click", "B_first_c", null)
					   .build());
			break;
		case R.id.tpo_two:
			startTpoDetail(tpoTwo.getText().toString());
			//GA统计------B_second_c-TPO第二个课程
			 tracker.send(MapBuilder.createEvent("courses", "click", "B_second_c", null)
					   .build());
			break;
		case R.id.tpo_three:
			startTpoDetail(tpoThree.getText().toString());
			//GA统计------B_third_c-TPO第三个课程
			 tracker.send(MapBuilder.createEvent("courses", "click", "B_third_c", null)
					   .build());
			break;
		case R.id.tpo_four:
			startTpoDetail(tpoFour.getText().toString());
			//GA统计------B_fourth_c-TPO第四个课程
			 tracker.send(MapBuilder.createEvent("courses", "click", "B_fourth_c", null)
					   .build());
			break;
		case R.id.main_suggest_course:
			// -1 covers both no reply yet and a failed parse.
			if (courseId == -1) {
				Toast.makeText(getApplicationContext(), "没有课程~",
						Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog();
				Intent intentSuggest = new Intent(MainActivity2.this,
						AudioAndVideoActivity.class);
				intentSuggest.putExtra(StaticData.tpoItemId, courseId);
				StaticData.titleTpo = bean.getCourseName();
				StaticData.titlePassage = bean.getClassName();
				StaticData.titleIndex = bean.getCase_number();
				intentSuggest.putExtra("currentPosition", courseIndex);
				intentSuggest.putExtra("from", "mainActivity");
				// A bean label of "阅读" gives category 1 and any other label gives 0; the label
				// itself is also sent as both readAction and writeAction.
				if (bean.getLabel().equals("阅读")) {
					intentSuggest.putExtra("category", 1);
				} else {
					intentSuggest.putExtra("category", 0);
				}
				intentSuggest
						.putExtra("count", Integer.parseInt(bean.getCount()));
				intentSuggest.putExtra("readAction", bean.getLabel());
				intentSuggest.putExtra("writeAction", bean.getLabel());
				intentSuggest.putExtra("tpoPosition", bean.getCourseName());
				intentSuggest.putExtra("readItem", bean.getClassName());
				intentSuggest.putExtra("writeItem", bean.getClassName());
				// The player gets the course through StaticData: allinfo is emptied and then holds
				// only this bean, at position 0.
				StaticData.allinfo.clear();
				StaticData.allinfo.add(bean);
				StaticData.position = 0;
				StaticData.teachername = bean.getTeacherName();
				startActivity(intentSuggest);
				//GA统计------B_banner-首页banner图
				 tracker.send(MapBuilder.createEvent("courses", "click", "B_banner", null)
						   .build());
			}
			break;
		case R.id.main_more_suggest:
			startActivity(new Intent(MainActivity2.this,
					HotSuggestListActivity.class));
			//GA统计------C_all_p-查看更多推荐文章
			 tracker.send(MapBuilder.createEvent("paper", "click", "C_all_p", null)
					   .build());
			break;
		case R.id.hot_suggest_one:
			startHotSuggestDetail(0);
			//GA统计------C_first_p-第一篇推荐文章
			 tracker.send(MapBuilder.createEvent("paper", "click", "C_first_p", null)
					   .build());
			break;
		case R.id.hot_suggest_two:
			startHotSuggestDetail(1);
			//GA统计------C_second_p-第二篇推荐文章
			 tracker.send(MapBuilder.createEvent("paper", "click", "C_second_p", null)
					   .build());
			break;
		case R.id.hot_suggest_three:
			startHotSuggestDetail(2);
			//GA统计------C_third_p-第三篇推荐文章
			 tracker.send(MapBuilder.createEvent("paper", "click", "C_third_p", null)
					   .build());
			break;

		// =========================fragment之上是点击的不同的事件================
		case R.id.menu_collection:
			Intent intent = new Intent(MainActivity2.this, Collection.class);
			startActivity(intent);
			break;
		case R.id.menu_feedback:
			startActivity(new Intent(MainActivity2.this, FeedBackActivity.class));
			break;
		case R.id.menu_applist:
			startActivity(new Intent(MainActivity2.this, AppsActivity.class));
			break;
		// GA统计------更多页面-清除缓存-是否清除成功
		case R.id.menu_clear_cache:
			// The event label is fixed and is sent before the deletions run.
			tracker.send(MapBuilder.createEvent(
					"更多页面",
					"清除缓存",
					"清除成功", null)
					.build());
			// Deletes the internal cache, external cache and files folders, then both image loader
			// caches, and sets the label to zero without asking the package manager again.
			ClearCache.deleteDir(MainActivity2.this.getCacheDir());
			ClearCache.deleteDir(MainActivity2.this.getExternalCacheDir());
			ClearCache.deleteDir(MainActivity2.this.getFilesDir());

			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			dataOfCache.setText("(0KB)");
			break;
		// GA统计------更多页面-点击-跳转三百六十市场（评分）-目标应用名称
		case R.id.menu_haoping:
			// When GetUri.isAvilible reports the store package, opens that store's activity with a
			// market URI for this package; otherwise only a toast is shown.
			if (GetUri.isAvilible(MainActivity2.this, "com.qihoo.appstore")) {
				tracker.send(MapBuilder.createEvent("更多页面",
						"点击跳转360市场进行评分", "对" + getApplicationName() + "评分",
						null).build());
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				ComponentName cn = new ComponentName("com.qihoo.appstore",
						"com.qihoo.appstore.activities.SearchDistributionActivity");
				intent1.setComponent(cn);
				intent1.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				startActivity(intent1);
			} else {
				Toast.makeText(getApplicationContext(), "请下载360手机助手",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// GA统计------更多页面-检测新版本-更新版本号
		case R.id.menu_update_version:
			tracker.send(MapBuilder.createEvent(
					"更多页面",
					"检测新版本",
					"", null).build());
			CheckVersion myversion = new CheckVersion(MainActivity2.this);
			myversion.updateVersion(0);
			break;

		default:
			break;
		}
	}

	/**
	 * Finds the clicked number's position in sortNumbers for StaticData.tpoItemPosition; if the
	 * number is missing, the previous position stays. update_last_tpo gets the number and the
	 * current time in ms before ReadAndListenActivity opens. With no numbers loaded, only a toast
	 * is shown.
	 */
	private void startTpoDetail(String tpoIndex) {
		if (sortNumbers != null && sortNumbers.size() > 0) {
			for (int i = 0; i < sortNumbers.size(); i++) {
				if (tpoIndex.equals(sortNumbers.get(i))) {
					StaticData.tpoItemPosition = i;
					break;
				}
			}
			DBHelperLastBrowseTpo dbLastBrowse = new DBHelperLastBrowseTpo(
					getApplicationContext());
			dbLastBrowse.update_last_tpo(dbLastBrowse, tpoIndex,
					String.valueOf(System.currentTimeMillis()));
			Intent intent = new Intent(MainActivity2.this,
					ReadAndListenActivity.class);
			intent.putExtra(StaticData.tpoicIndex, tpoIndex);
			intent.putExtra("from", "mainActivity");
			// For clicked text "5", title becomes "5-" and titleTpo "5".
			StaticData.title = "";
			StaticData.title = tpoIndex + "-";
			StaticData.titleTpo = tpoIndex;
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据~", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * index 0 to 2 maps to the three article tiles; the exact-size check matches
	 * threeHotSuggestSetText, so a tile opens only an article that was shown.
	 */
	private void startHotSuggestDetail(int index) {
		if (data != null && data.size() == 3) {
			Intent intent = new Intent(MainActivity2.this, DetailActivity.class);
			intent.putExtra("id", data.get(index).getId());
			intent.putExtra("title", data.get(index).getTitle());
			intent.putExtra("time", data.get(index).getData_time());
			intent.putExtra("remark", data.get(index).getRemark());
			intent.putExtra("image_url", data.get(index).getImg_url());
			intent.putExtra("content", data.get(index).getContent());
			intent.putExtra("summery", data.get(index).getSummery());
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "没有数据~", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Needs at least four numbers; with fewer, the tiles keep their text. It runs directly from
	 * getTpoCountFromLocal and through code 200 after the server fetch.
	 */
	private void fourTpoSetText() {
		if (sortNumbers.size()>=4) {
			tpoOne.setText(sortNumbers.get(0));
			tpoTwo.setText(sortNumbers.get(1));
			tpoThree.setText(sortNumbers.get(2));
			tpoFour.setText(sortNumbers.get(3));
		}
	}

	/**
	 * With exactly three articles it fills titles, summaries and images; any other count leaves
	 * the layout as it is.
	 */
	private void threeHotSuggestSetText() {
		if (data != null && data.size() == 3) {
			hotOneTitle.setText(data.get(0).getTitle());
			hotOneContent.setText(data.get(0).getSummery());
			imageLoader.displayImage(data.get(0).getImg_url(), hotOneImg,
					options);
			hotTwoTitle.setText(data.get(1).getTitle());
			hotTwoContent.setText(data.get(1).getSummery());
			imageLoader.displayImage(data.get(1).getImg_url(), hotTwoImg,
					options);
			hotThreeTitle.setText(data.get(2).getTitle());
			hotThreeContent.setText(data.get(2).getSummery());
			imageLoader.displayImage(data.get(2).getImg_url(), hotThreeImg,
					options);
		}
	}

	// ==========================private method start==============================

	private void getDataFromServer() {
		// The dialog must exist before any loader runs, since the TPO loader can post its 500
		// synchronously when local rows exist.
		showProgressDialog();
		getTpoCountFromLocal(false);
		getSuggestCourseFromServer();
		getThreeHotSuggest();
	}

	/**
	 * Reads the last-browsed numbers; a non-empty list posts this loader's 500 and fills the tiles
	 * at once. An empty table starts the server fetch only on the first load, and on restart
	 * nothing is posted.
	 */
	private void getTpoCountFromLocal(boolean isBack) {
		DBHelperLastBrowseTpo db = new DBHelperLastBrowseTpo(
				getApplicationContext());
		sortNumbers = db.query_last_tpo(db);
		if (sortNumbers != null && sortNumbers.size() != 0) {
			handler.sendEmptyMessage(500);
			fourTpoSetText();
		} else {
			if (!isBack) {
				getTPOCountFromServer();
			}
		}

	}

	/**
	 * Fetches all topic numbers, sorts them with Tools.sortDaoString, writes each to the
	 * last-browsed table and appends it to sortNumbers, then posts 200 so the tiles update on the
	 * main thread.
	 */
	private void getTPOCountFromServer() {
		// Without a network it still posts 500, so the dialog count can reach three.
		if (!Network.netIsAvailable(getApplicationContext())) {
			handler.sendEmptyMessage(-1);
			handler.sendEmptyMessage(500);
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String result = Network
							.getContentFromUrl("http://api.example/courses/topic_number.json");
					if (result != null) {
						List<TopicNumber> topicNumbers = JsonUtil
								.parserArray(result, "data", TopicNumber.class);
						List<TopicNumber> sortTpo = Tools
								.sortDaoString(topicNumbers);
						DBHelperLastBrowseTpo dbLast = new DBHelperLastBrowseTpo(
								getApplicationContext());
						// The timestamp is taken once before the loop, so 40 topics give 40 rows
						// with the same time.
						SQLiteDatabase database = dbLast.getWritableDatabase();
						String time = String
								.valueOf(System.currentTimeMillis());
						for (int i = 0; i < sortTpo.size(); i++) {
							sortNumbers.add(sortTpo.get(i).getTopic_number());
							System.out.println("!!!!!!!!!!  "
									+ sortTpo.get(i).getTopic_number() + "   time");
							ContentValues values = new ContentValues();
							values.put(dbLast.tpoName, sortTpo.get(i)
									.getTopic_number());
							values.put(dbLast.timeName, time);
							database.insert(dbLast.tableName, null, values);
						}
						database.close();
						handler.sendEmptyMessage(200);
					} else {
						handler.sendEmptyMessage(-1);
					}
					handler.sendEmptyMessage(500);
				};
			}.start();
		}
	}

	/**
	 * Only the first entry of data is read; it is copied into bean and StaticData, and its img_url
	 * goes to the handler as code 201. A response other than 200 posts -1.
	 */
	private void getSuggestCourseFromServer() {
		if (!Network.netIsAvailable(getApplicationContext())) {
			handler.sendEmptyMessage(-1);
			handler.sendEmptyMessage(500);
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String result = Network
							.getContentFromUrl("http://api.example/courses/find_img_url.json");
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							int response = jo.getInt("response");
							if (response == 200) {

								// bean and courseId are written on this thread and read by onClick
								// on the main thread.
								bean = new TpoItemInfo();
								bean.setCount("" + jo.getInt("count"));
								JSONObject joData = jo.getJSONArray("data")
										.getJSONObject(0);
								courseId = joData.getInt("id");
								String imgUrl = joData.getString("img_url");

								bean.setCourseName(joData
										.getString("topic_number"));
								bean.setClassName(joData
										.getString("class_name"));
								bean.setCase_number(joData
										.getString("case_number"));
								bean.setId(courseId);
								bean.setLabel(joData.getString("label"));
								bean.setDuration(joData.getString("duration"));
								bean.setTeacherName(joData
										.getString("teacher_name"));
								bean.setUpload(joData.getString("upload"));
								// allinfo is appended to here without clearing; the banner click
								// clears and refills it before starting the player.
								StaticData.allinfo.add(bean);
								StaticData.position = 0;
								StaticData.teachername = bean.getTeacherName();

								StaticData.titleTpo = joData
										.getString("topic_number");
								StaticData.titlePassage = joData
										.getString("class_name");
								StaticData.titleIndex = joData
										.getString("case_number");
								// case_number is cut from its second character up to the first
								// "题": "第12题" gives "12", so courseIndex becomes 12. If "题" is
								// absent, indexOf returns -1 and substring throws
								// StringIndexOutOfBoundsException, which the catch below handles
								// like a JSON error.
								courseIndex = Integer.parseInt(StaticData.titleIndex.substring(1, StaticData.titleIndex.indexOf("题")));
								handler.sendMessage(handler.obtainMessage(201,
										courseId, 0, imgUrl));
							} else {
								handler.sendEmptyMessage(-1);
							}

						} catch (JSONException | RuntimeException e) {
							e.printStackTrace();
							// The half-read course is not offered: the banner says there is none.
							courseId = -1;
							handler.sendEmptyMessage(-2);
						}
					}
					handler.sendEmptyMessage(500);
				};
			}.start();
		}
	}

	/**
	 * Reads the top articles into a new list, with the JSON field abstract stored as summery, and
	 * posts 202 once every item has parsed.
	 */
	private void getThreeHotSuggest() {
		if (!Network.netIsAvailable(getApplicationContext())) {
			handler.sendEmptyMessage(-1);
			handler.sendEmptyMessage(500);
		} else {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String result = Network
							.getContentFromUrl("http://api.example/articles/top_articles.json");
					if (result == null) {
						handler.sendEmptyMessage(-1);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							JSONArray ja = jo.getJSONArray("articles");
							// data is replaced before the loop, so if an item fails to parse, data
							// keeps only the items read before it.
							data = new ArrayList<BeanHotSuggestItem>();
							for (int i = 0; i < ja.length(); i++) {
								BeanHotSuggestItem mBean = new BeanHotSuggestItem();
								JSONObject joIndex = ja.getJSONObject(i);
								mBean.setId(joIndex.getInt("id"));
								mBean.setTitle(joIndex.getString("title"));
								mBean.setRemark(joIndex.getString("remark"));
								mBean.setImg_url(joIndex.getString("img_url"));
								mBean.setData_time(joIndex
										.getString("data_time"));
								mBean.setContent(joIndex.getString("content"));
								mBean.setSummery(joIndex.getString("abstract"));
								mBean.setTop(joIndex.getInt("top"));
								data.add(mBean);
							}
							handler.sendEmptyMessage(202);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-2);
						}
					}
					handler.sendEmptyMessage(500);
				};
			}.start();
		}
	}

	/**
	 * Returns this package's label from the package manager; the rating click uses it in its event
	 * label.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * Invokes through reflection each declared PackageManager method named getPackageSizeInfo with
	 * the package name and a new MyObserver. An overload with other parameters throws
	 * IllegalArgumentException, which is caught and printed. If there is no such method, nothing
	 * is posted and the cache label keeps its layout text.
	 */
	protected void getPackageSize(String packname) {
		pm = getApplicationContext().getPackageManager();
		Method[] methods = PackageManager.class.getDeclaredMethods();
		for (Method method : methods) {
			if ("getPackageSizeInfo".equals(method.getName())) {
				try {
					method.invoke(pm, packname, new MyObserver());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Closes the dialog on leaving the screen, including the one the banner click opens.
	 * dialogProgress is first set in onCreate, before onStop can run.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (dialogProgress.isShowing()) {
			dialogProgress.cancel();
		}
	}

	/**
	 * cache and dataCache are byte counts and fileSize the formatted cache size, all written by
	 * MyObserver; handler code 0 reads fileSize.
	 */
	long cache = 0;
	String fileSize = "0KB";
	long dataCache = 0;
	/**
	 * Time of the first back press in ms, or 0 when no exit is pending.
	 */
	private long lastTime = 0;

	/**
	 * Receives the package stats callback, which can arrive off the main thread, so it only
	 * computes values and posts code 0 or 1 to handler.
	 */
	private class MyObserver extends IPackageStatsObserver.Stub {
		@Override
		@SuppressLint("NewApi")
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			versionNum = Build.VERSION.SDK;
			vnum = Integer.parseInt(versionNum);
			// Below SDK 12 only cacheSize counts; from 12 on the external cache is added, e.g.
			// 1,048,576 + 524,288 = 1,572,864 bytes.
			if (vnum < 12) {
				cache = pStats.cacheSize;
			} else {
				cache = pStats.externalCacheSize + pStats.cacheSize;
			}

			dataCache = pStats.dataSize;

			// A sum of zero or less posts 1, which shows (0KB).
			if (cache > 0) {
				try {
					pStats.packageName = pm.getApplicationInfo(
							pStats.packageName, 0).loadLabel(pm).toString();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				fileSize = Formatter.formatFileSize(getApplicationContext(),
						cache);
				Formatter.formatFileSize(getApplicationContext(), dataCache);
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * A second back press within 2000 ms of the first exits the process. A later press resets
	 * lastTime, so the one after it shows the hint again. Other keys, such as volume, go on to
	 * the system.
	 */
	@Override
	@SuppressLint("ShowToast")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, schedules a reset 2000 ms later: back at t=0 sets lastTime and
		// a reset at t=2000, so a second back at t=1500 exits while one at t=2500 finds lastTime
		// cleared and shows the hint again.
		handlerTimer.sendEmptyMessageDelayed(0, 2000);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (lastTime == 0) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastTime = currentTime;
			} else {
				long time = currentTime - lastTime;
				if (time <= 2000) {
					isShow = false;
					System.exit(0);// 退出程序
				} else {
					lastTime = 0;
				}

			}
		}
		// Back is always consumed here; other keys return whatever the superclass returns.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Static flag, true from onCreate until the exit path sets it false.
	 */
	public static boolean isShow = false;
	/**
	 * Created on the main thread; every message it receives clears lastTime, ending any pending
	 * exit.
	 */
	private Handler handlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lastTime = 0;
		}
	};// 用来实现延时
}
