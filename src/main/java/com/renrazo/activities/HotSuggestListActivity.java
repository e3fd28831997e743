/*
 * Shows a pull-to-refresh list of articles fetched as JSON from the server. getDataFromServerFirst
 * loads the first 20 items in one request and replaces the list, while getDataFromServerMore
 * appends pages of 10. Both run the network call on a new thread and report back through handler
 * messages, whose codes drive the spinner, the failure image, toasts, adapter creation and the
 * stopping of header and footer. The fields page, remberPage and isCanLoadMore are shared between
 * those threads and the list callbacks. Google Analytics events are sent on open, refresh and
 * load-more, and conditionally on destroy.
 */
package com.renrazo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.renrazo.adapters.AdapterHotSuggestListView;
import com.renrazo.constant.Final;
import com.renrazo.model.BeanHotSuggestItem;
import com.renrazo.utils.Network;
import com.jalrodex.tpocourse.R;
import com.zdy.more.mylistview.PullListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSuggestListActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private PullListView listView;
	private AdapterHotSuggestListView adapter;
	/**
	 * page is the last page of 10 requested (the first 20 are pages 1 and 2). getDataFromServerMore
	 * increments it before fetching and steps it back on failure.
	 */
	private int page=1;
	/**
	 * Copy of page taken just before a refresh resets page to 2, so a failed refresh can put it
	 * back; e.g. page is 4, the refresh fails, and page is 4 again.
	 */
	private int remberPage;
	private ProgressBar loading;
	/**
	 * Shared list that the adapter is built on; after creation it is only cleared or extended
	 * inside runnables posted to the handler.
	 */
	private List<BeanHotSuggestItem> data;
	private ImageView failedImg;
	private Tracker tracker;
	/**
	 * Set false when a load-more returns an empty array. After that, pull-ups only stop the footer
	 * and show a toast, until a refresh reloads the first page and sets it true again.
	 */
	private boolean isCanLoadMore=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_suggest_list);
		//Google 统计
		tracker=GoogleAnalytics.getInstance(this).getTracker("UA-00000000-1");
		tracker.send(MapBuilder.createAppView()
			      .set("&cd", "article_list_browse")
			      .build()
			    );
		// Views must be bound and data created before the first load, because the handler's 201
		// case passes data to the new adapter.
		findViewById();
		getDataFromServerFirst(true);
		//gooole 统计 文章列表被打开的次数
		tracker.send(MapBuilder.createEvent("paper",     // Event category (required).
			        "page",  // Event action (required).
			        "D_scan",   // Event label.
			        null)            // Event value.
			        .build());
		
	}
	/**
	 * 实例化view和事件绑定
	 */
	private void findViewById() {
		back=(ImageButton)findViewById(R.id.hot_suggest_back);
		listView=(PullListView)findViewById(R.id.hot_suggest_listview);
		loading=(ProgressBar)findViewById(R.id.hot_loading);
		failedImg=(ImageView)findViewById(R.id.hot_failed_img);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new PullListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getDataFromServerFirst(false);
				
				//刷新被触发了多次
				tracker.send(MapBuilder.createEvent("paper",
					        "page",
					        "D_refresh",
					        null).build());
				
			}
			
			@Override
			public void onLoadMore() {
				// Once an empty page has been seen no request is made, so the footer is stopped
				// here directly; no 400 message will arrive to stop it.
				if(isCanLoadMore){
					getDataFromServerMore();
				}else{
					listView.stopLoadMore();
					Toast.makeText(getApplicationContext(), "没有更多数据了~", Toast.LENGTH_SHORT).show();
				}
				
				
				//加载被触发了多少次
				tracker.send(MapBuilder.createEvent("paper",
				        "click",
				        "C_more", null).build());
				
			}
		});
		back.setOnClickListener(this);
		failedImg.setOnClickListener(this);
		//实例化集合
		data=new ArrayList<BeanHotSuggestItem>();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_suggest_back:
			finish();
			break;
		case R.id.hot_failed_img:
			// Retry after a failed first load: the spinner comes back and isFirst is true, so
			// another failure shows the image again instead of a toast.
			failedImg.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			getDataFromServerFirst(true);
			break;

		default:
			break;
		}
	}
	/**
	 * 从服务器获得第一页的数据
	 * @param isFirst 是不是第一次加载即进入app加载数据
	 */
	private void getDataFromServerFirst(final boolean isFirst){
		// Offline: a first load shows the failure image, while a refresh only toasts and closes
		// the header here, since no thread is started.
		if(!Network.netIsAvailable(getApplicationContext())){
			if(isFirst){
				handler.sendEmptyMessage(-3);
			}else{
				handler.sendEmptyMessage(-1);
				listView.stopRefresh();
			}
		}else{
			// page jumps to 2 because the 20 items fetched equal pages 1 and 2 of 10, so the next
			// load-more asks for page 3.
			remberPage=page;
			page=2;
			new Thread(){
				public void run() {
					super.run();
					String result=Network.getContentFromUrl(Final.getArticles(1,20));
					// A null result means the fetch failed; page is restored, and for a refresh
					// 300 closes the header before the timeout toast.
					if(result==null){
						page=remberPage;
						if(isFirst){
							handler.sendEmptyMessage(-3);
						}else{
							handler.sendEmptyMessage(300);
							handler.sendEmptyMessage(-1);
						}
					}else{
						try {
							JSONObject jo=new JSONObject(result);
							JSONArray ja=jo.getJSONArray("articles");
							final List<BeanHotSuggestItem> list=new ArrayList<BeanHotSuggestItem>();
							for(int i=0;i<ja.length();i++){
								BeanHotSuggestItem bean=new BeanHotSuggestItem();
								JSONObject joIndex=ja.getJSONObject(i);
								bean.setId(joIndex.getInt("id"));
								bean.setTitle(joIndex.getString("title"));
								bean.setRemark(joIndex.getString("remark"));
								bean.setImg_url(joIndex.getString("img_url"));
								bean.setData_time(joIndex.getString("data_time"));
								bean.setContent(joIndex.getString("content"));
								bean.setSummery(joIndex.getString("abstract"));
								bean.setTop(joIndex.getInt("top"));
								list.add(bean);
							}
							// The whole response is parsed into list first, so a JSON error leaves
							// data untouched. data is the adapter's list, so it changes on the UI
							// thread, before the redraw message.
							handler.post(new Runnable(){
								public void run(){
									data.clear();
									for(int i=0;i<list.size();i++){
										data.add(list.get(i));
									}
								}
							});
							// A good first page re-enables load-more even if an earlier load-more
							// reached the end.
							isCanLoadMore=true;
							// First load: 201 creates the adapter. Refresh: 300 closes the header,
							// then 200 redraws or, with no adapter yet, creates one.
							if(isFirst){
								listView.setRefreshTime(getCurrentDate());
								handler.sendEmptyMessage(201);
							}else{
								handler.sendEmptyMessage(300);
								handler.sendEmptyMessage(200);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A missing key or wrong type anywhere aborts the whole page; the
							// first load then shows the failure image, a refresh shows the
							// parse-failure toast.
							page=remberPage;
							if(isFirst){
								handler.sendEmptyMessage(-3);
							}else{
								handler.sendEmptyMessage(300);
								handler.sendEmptyMessage(-2);
							}
						}
						
					}
				};
			}.start();
		}
	}
	/**
	 * 上拉加载更多，获得更多数据
	 */
	private void getDataFromServerMore(){
		if(!Network.netIsAvailable(getApplicationContext())){
			handler.sendEmptyMessage(-1);
			listView.stopLoadMore();
		}else{
			// Incremented before the thread starts so the request reads the new value; e.g. page 2
			// becomes 3 and the call asks for page 3 of size 10.
			page++;
			new Thread(){
				public void run() {
					super.run();
					String result=Network.getContentFromUrl(Final.getArticles(page,10));
					// Sent before parsing, so the footer stops whatever the outcome.
					handler.sendEmptyMessage(400);//停止加载
					if(result==null){
						page=page-1;
						handler.sendEmptyMessage(-1);
					}else{
						try {
							JSONObject jo=new JSONObject(result);
							JSONArray ja=jo.getJSONArray("articles");
							final List<BeanHotSuggestItem> list=new ArrayList<BeanHotSuggestItem>();
							for(int i=0;i<ja.length();i++){
								BeanHotSuggestItem bean=new BeanHotSuggestItem();
								JSONObject joIndex=ja.getJSONObject(i);
								bean.setId(joIndex.getInt("id"));
								bean.setTitle(joIndex.getString("title"));
								bean.setRemark(joIndex.getString("remark"));
								bean.setImg_url(joIndex.getString("img_url"));
								bean.setData_time(joIndex.getString("data_time"));
								bean.setContent(joIndex.getString("content"));
								bean.setSummery(joIndex.getString("abstract"));
								bean.setTop(joIndex.getInt("top"));
								list.add(bean);
							}
							// An empty array sends no redraw; the list stays as it is and later
							// pull-ups go to the toast in onLoadMore.
							if(ja.length()==0){
								isCanLoadMore=false;//没有更多了
							}else{
								// Added on the UI thread, like the first page.
								handler.post(new Runnable(){
									public void run(){
										data.addAll(list);
									}
								});
								handler.sendEmptyMessage(200);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							// Stepped back so the next pull-up requests the same page again.
							page=page-1;
							handler.sendEmptyMessage(-2);
						}
						
					}
					
				};
			}.start();
		}
	}
	/**
	 * Created as a field while the activity is constructed, so it runs on the main looper and the
	 * worker threads' messages and runnables are handled there in the order they were sent.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// First load failed: the failure image replaces the spinner and can be tapped to
			// retry.
			case -3:
				loading.setVisibility(View.GONE);
				failedImg.setVisibility(View.VISIBLE);
				break;
			case -2:
				Toast.makeText(getApplicationContext(), "解析失败", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), "连接超时，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			case 201:
				loading.setVisibility(View.GONE);
				failedImg.setVisibility(View.GONE);
				// A new adapter is made every time 201 arrives, replacing any earlier one.
				adapter=new AdapterHotSuggestListView(data, HotSuggestListActivity.this);
				listView.setAdapter(adapter);
				break;
			// Redraws; after a failed first load no adapter exists yet, so 201 makes it.
			case 200:
				if(adapter==null){
					handler.sendEmptyMessage(201);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			// 300 and 400 close the pull header and the load-more footer respectively.
			case 300:
				listView.stopRefresh();
				listView.setRefreshTime(getCurrentDate());//设置刷新时间
				break;
			case 400:
				listView.stopLoadMore();
				break;
				
			}
		};
	};
	/**
	 * 获得系统当前日期
	 */
	private String getCurrentDate(){
		// A new formatter on each call; gives local time as year-month-day and 24-hour time to the
		// second, zero-padded.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	//Google 统计：适配器中的文章未被点击过时，退出时再记录一次浏览
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With no adapter the first load never succeeded, so no event is sent.
		if(adapter!=null){
			if(!adapter.isClick){
				 tracker.send(MapBuilder.createEvent("paper",     // Event category (required).
					        "page",  // Event action (required).
					        "D_scan",   // Event label.
					        null)            // Event value.
					        .build());
			}
		}
		
	}
}
