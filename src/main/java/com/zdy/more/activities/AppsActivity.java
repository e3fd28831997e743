/*
 * Shows a list of recommended apps fetched as JSON. getApps checks the network, then a worker
 * thread downloads and parses the array and posts the result to the handler. The handler swaps in
 * the new list and refreshes the adapter, or shows the failure image; tapping that image hides it,
 * shows the spinner and calls getApps again. The adapter reads the apps field directly, and that
 * field is replaced only inside the handler.
 */
package com.zdy.more.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrazo.activities.ApplicationData;
import com.renrazo.constant.Final;
import com.renrazo.utils.Network;
import com.jalrodex.tpocourse.R;
import com.zdy.more.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐列表。Loads Final.MORE on a worker thread; a tap on a row opens the app's page.
 */
public class AppsActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private ListView listView;
	private ProgressBar loading;
	private ImageView failedImg;
	/**
	 * Starts empty, so the adapter shows zero rows until the first load arrives.
	 */
	private List<App> apps = new ArrayList<App>();
	private AppAdapter adapter;

	/**
	 * One element of the "apps" array, filled by JsonUtil.
	 */
	public static class App {
		public String name;
		public String icon;
		public String url;
		public String description;
		public String updated_at;
	}

	/**
	 * Codes: 200 shows the list (obj is the parsed apps), -1 shows the failure image.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				loading.setVisibility(View.GONE);
				// The handler was created with the activity on the main thread, so the list is
				// replaced there and the adapter's next getCount sees the new size.
				apps = (List<App>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case -1:
				loading.setVisibility(View.GONE);
				failedImg.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "加载失败，点击图片重试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_activity_apps);
		back = (ImageButton) findViewById(R.id.xm_iv_common_xlyy_back);
		listView = (ListView) findViewById(R.id.xm_common_lv);
		loading = (ProgressBar) findViewById(R.id.xm_common_rotatemore);
		failedImg = (ImageView) findViewById(R.id.xm_common_addrefresh);
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header views, so position indexes apps directly.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).url)));
			}
		});
		back.setOnClickListener(this);
		failedImg.setOnClickListener(this);
		getApps();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xm_iv_common_xlyy_back:
			finish();
			break;
		case R.id.xm_common_addrefresh:
			// Swaps the failure image for the spinner before retrying; a second failure brings the
			// image back through code -1.
			failedImg.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			getApps();
			break;

		default:
			break;
		}
	}

	private void getApps() {
		// Without a network the failure is posted at once and no thread starts.
		if (!Network.netIsAvailable(getApplicationContext())) {
			handler.sendEmptyMessage(-1);
			return;
		}
		new Thread() {
			public void run() {
				super.run();
				String result = Network.getContentFromUrl(Final.MORE);
				// Stays null when the request returns nothing.
				List<App> list = null;
				if (result != null) {
					list = JsonUtil.parserArray(result, "apps", App.class);
				}
				// A failed request or an empty/unparsable answer counts as a failure.
				if (list == null || list.size() == 0) {
					handler.sendEmptyMessage(-1);
				} else {
					// obtainMessage puts the parsed list into obj, which case 200 reads.
					handler.sendMessage(handler.obtainMessage(200, list));
				}
			};
		}.start();
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; recycled rows are refilled below
			// either way.
			if (convertView == null) {
				convertView = LayoutInflater.from(AppsActivity.this).inflate(R.layout.common_list_item_more, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.xm_common_more_list_item_iv);
			TextView name = (TextView) convertView.findViewById(R.id.xm_common_more_list_item_name);
			TextView time = (TextView) convertView.findViewById(R.id.xm_common_more_list_item_time);
			TextView des = (TextView) convertView.findViewById(R.id.xm_common_more_list_item_des);
			App app = apps.get(position);
			name.setText(app.name);
			time.setText(app.updated_at);
			des.setText(app.description);
			// Casting the application context requires the app's Application class to be
			// ApplicationData, whose options configure the icon load.
			ImageLoader.getInstance().displayImage(app.icon, icon,
					((ApplicationData) getApplicationContext()).options);
			return convertView;
		}
	}
}
