/*
 * Lists the user's saved lessons read from the local database, opens one in AudioAndVideoActivity
 * on tap, and deletes one after a confirmation dialog on long press. getListview turns a
 * collection cursor into the static list that CollectionAdapter displays. onCreate loads it once;
 * after a delete, Handler h queries again, rebuilds the list and sets a fresh adapter. The list is
 * also handed to other screens through StaticData.allinfo when an item is opened.
 */
package com.renrazo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.renrazo.adapters.CollectionAdapter;
import com.renrazo.database.DBHelper;
import com.renrazo.model.TpoItemInfo;
import com.renrazo.utils.SendAction;
import com.renrazo.utils.StaticData;
import com.jalrodex.tpocourse.R;

import java.util.ArrayList;
import java.util.List;

public class Collection extends Activity implements OnItemClickListener,OnClickListener,OnItemLongClickListener{
	private ListView listview;
	private ImageButton collectionback;
	
	private DBHelper dbHelper;
	/**
	 * Each getListview call replaces this with a new ArrayList, so code that took the earlier
	 * reference through StaticData.allinfo keeps the previous instance after a reload.
	 */
	public static List<TpoItemInfo> list;
	public static List<TpoItemInfo> list1;
	private TpoItemInfo info;
	private AnimationDrawable ad;
	private ImageView rotateimage;
	private int total;
	private Intent intent;
	private CollectionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection);
		init();
	
		doClick();
		dbHelper = new DBHelper(this);
		

		// Only a non-empty result builds the list and adapter. On an empty result the cursor is
		// closed here, because getListview, which closes it otherwise, is not called.
		Cursor cursor = dbHelper.query_collection();
		if (cursor.getCount() != 0) {
			getListview(cursor);
			adapter = new CollectionAdapter(this, list, listview);
			listview.setAdapter(adapter);
			
			
		}else{
			cursor.close();
			Toast.makeText(this, "没有已收藏的数据", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	
	
	/**
	 * 从收藏数据库的游标中读取列表数据
	 * @param cursor
	 */
	public void getListview(Cursor cursor) {

		// Walks the cursor from the first row until past the last and copies each row's columns
		// into a new TpoItemInfo. An empty cursor yields an empty list. The cursor is closed at
		// the end, so callers must not use it afterwards.
		list = new ArrayList<TpoItemInfo>();
		Log.i("zxc", "@");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Log.i("zxc", "@1");
			info = new TpoItemInfo();
			Log.i("zxc", "@2");
			String title = cursor.getString(cursor.getColumnIndex("title"));
			Log.i("zxc", "@55");
			String teacher = cursor.getString(cursor
					.getColumnIndex("teacher"));
			Log.i("zxc", "@66");
			String duration = cursor
					.getString(cursor.getColumnIndex("duration"));
			Log.i("zxc", "@77");
			String time = cursor.getString(cursor.getColumnIndex("time"));
			Log.i("zxc", "@88");
			// The webid column becomes the item id that onItemClick sends as the
			// StaticData.tpoItemId extra and that deletion passes to delete_collection.
			int id = cursor.getInt(cursor.getColumnIndex("webid"));
			Log.i("zxc", "@99");
			String iconpath = cursor
					.getString(cursor.getColumnIndex("iconpath"));
			Log.i("zxc", "@10");
			info.setClassName(title);
			info.setId(id);
			info.setTeacherName(teacher);
			info.setDuration(duration);
			info.setUpload(time);
			info.setPicture(iconpath);
			list.add(info);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	private void init(){
		listview = (ListView) findViewById(R.id.collection1);
		collectionback = (ImageButton)findViewById(R.id.collectionback);
	}
	
	private void doClick(){
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		collectionback.setOnClickListener(this);
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
			Intent intent = new Intent(this,AudioAndVideoActivity.class);
			// The class name must hold at least two hyphens. For example, "TPO1-P2-3" splits into
			// TPO1, P2 and 3 for the three title fields; with fewer parts the indexing throws.
			String[] tt = list.get(position).getClassName().split("-");
			StaticData.titleTpo = tt[0];
			StaticData.titlePassage=tt[1];
			StaticData.titleIndex=tt[2];
			intent.putExtra(StaticData.tpoItemId, list.get(position).getId());
			intent.putExtra("from", "mainActivity");
			intent.putExtra("gaga",list.get(position));
			StaticData.con_title = list.get(position).getClassName();
	        // The whole list and the tapped index are published through StaticData alongside the
	        // intent extras.
	        StaticData.allinfo = list;
	        StaticData.position = position;
	        startActivity(intent);				
		
		
	}



	@Override
	public void onClick(View v) {
		if(v == collectionback){
			finish();
		}
	}



	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
        // Copied to a final local so the dialog's anonymous listener can read it.
        final int clickedPosition = position;  
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);           //先得到构造器
        
        builder.setTitle("删除").setIcon(android.R.drawable.ic_menu_delete).setMessage("你确定要删除该条数据吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by the item's webid, then queues message 0 for h, which reloads later on
				// the main thread. Because the message is only queued, the following lines still
				// read the old list at clickedPosition for the toast and the analytics event.
				dbHelper.delete_collection(list.get(clickedPosition).getId());
				h.sendEmptyMessage(0);
				Toast.makeText(Collection.this, "删除成功", Toast.LENGTH_SHORT).show();
				SendAction.message(Collection.this, "收藏页面", "收藏", "取消收藏","id="+list.get(clickedPosition).getId()+"  "+list.get(clickedPosition).getClassName());
				
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
		
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	Handler h = new Handler(){

		

		@Override
		public void handleMessage(Message msg) {
			// Ignores msg.what. It queries again, rebuilds the list and installs a new adapter
			// instead of updating the old one, and it reports when no saved items remain.
			Cursor cursor = dbHelper.query_collection();
			getListview(cursor);
			adapter = new CollectionAdapter(Collection.this, list, listview);
			listview.setAdapter(adapter);
			if(list.size() == 0)
			Toast.makeText(Collection.this, "已经清空", Toast.LENGTH_SHORT).show();
			
		}

		
		
	};
	
	
	

}
