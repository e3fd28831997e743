/*
 * Lists three reading and six listening sections for one index taken from the intent, and opens
 * TPODetailActivity for the chosen one. The index is saved under the preference key "tpo_index"
 * and shown as the title; onResume and executeJump read it back from preferences rather than from
 * the field. Each click rewrites the static StaticData.title and StaticData.titlePassage before
 * jumping, and the screen finishes itself after every jump.
 */
package com.renrazo.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrazo.utils.StaticData;
import com.renrazo.utils.ToolsPreferences;
import com.jalrodex.tpocourse.R;

public class ReadAndListenActivity extends Activity{
	
	private TextView read_item1,read_item2,read_item3;	
	private TextView listen_item1,listen_item2,listen_item3,listen_item4,listen_item5,listen_item6;
	private ImageButton btnBack;
	private TextView tv_title;
	private String tpoNumber;
	/**
	 * Sent as the readOrWirte extra: READ marks the three reading entries and WRITE the six
	 * listening ones, and the value also picks which extra key carries the section name.
	 */
	private static final int READ = 0x0001;
	private static final int WRITE = 0x0002;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.readlisten_layout);	  
		// initView must run first, because exectuMessage writes to tv_title and the listeners
		// attach to the bound views.
		initView();
		exectuMessage();
        onClick();
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return; when the stored preference is present it
		// replaces the title set from the intent.
		if (ToolsPreferences.getPreferences("tpo_index", tpoNumber) != null) {
			tv_title.setText(ToolsPreferences.getPreferences("tpo_index",
					tpoNumber));
		}
	}

	private void initView(){
		read_item1 = (TextView)findViewById(R.id.read_item_first);
		read_item2 = (TextView)findViewById(R.id.read_item_second);
		read_item3 = (TextView)findViewById(R.id.read_item_third);
		listen_item1 = (TextView)findViewById(R.id.listen_item_first);
		listen_item2 = (TextView)findViewById(R.id.listen_item_second);
		listen_item3 = (TextView)findViewById(R.id.listen_item_third);
		listen_item4 = (TextView)findViewById(R.id.listen_item_fourth);
		listen_item5 = (TextView)findViewById(R.id.listen_item_fifth);
		listen_item6 = (TextView)findViewById(R.id.listen_item_six);
		btnBack = (ImageButton)findViewById(R.id.read_back);
		tv_title = (TextView) findViewById(R.id.read_listen_title);
	}
	private void exectuMessage() {
		Intent intent=getIntent();	
		from = intent.getStringExtra("from");
		if(intent!=null){
			tpoNumber=intent.getStringExtra(StaticData.tpoicIndex);
			// Only a non-null, non-empty index is stored and shown; otherwise the title keeps its
			// layout text and the preference keeps any index saved earlier, which executeJump then
			// sends.
			if(tpoNumber!=null&&tpoNumber.length()!=0){
				ToolsPreferences.setPreferences("tpo_index", tpoNumber);
				tv_title.setText(tpoNumber);
			}
		}
	}
	private void onClick(){
		read_item1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps StaticData.title up to and including its first '-' and appends the section
				// plus '-'; e.g. "abc-Lecture2-" becomes "abc-Passage1-". With no '-', indexOf
				// gives -1, substring(0,0) is empty and the title becomes just "Passage1-".
				int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Passage1-";
				StaticData.titlePassage = "Passage1";
				executeJump(READ,"Passage1");
			}
		});
		read_item2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Passage2-";
				StaticData.titlePassage = "Passage2";
				executeJump(READ,"Passage2");
			}
		});
		read_item3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Passage3-";
				StaticData.titlePassage = "Passage3";
				executeJump(READ,"Passage3");
			}
		});
		
		
		// The listening items do not follow the section names in order: item 4 is Conversation2
		// and items 2, 3, 5 and 6 are Lectures 1 to 4, so keep this mapping when editing the
		// layout.
		listen_item1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Conversation1-";
				StaticData.titlePassage = "Conversation1";
				executeJump(WRITE,"Conversation1");
			}
		});
		
		listen_item2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Lecture1-";
				StaticData.titlePassage = "Lecture1";
				executeJump(WRITE,"Lecture1");
			}
		});
		
		listen_item3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Lecture2-";
				StaticData.titlePassage = "Lecture2";
				executeJump(WRITE,"Lecture2");
			}
		});
		
		listen_item4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Conversation2-";
				StaticData.titlePassage = "Conversation2";
				executeJump(WRITE,"Conversation2");
			}
		});
		
		listen_item5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Lecture3-";
				StaticData.titlePassage = "Lecture3";
				executeJump(WRITE,"Lecture3");
			}
		});
		
		listen_item6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	int index=StaticData.title.indexOf("-");
				String title=StaticData.title.substring(0,index+1);
				StaticData.title=title+"Lecture4-";
				StaticData.titlePassage = "Lecture4";
				executeJump(WRITE,"Lecture4");
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	/**
	 * The index comes from the preference, not from the tpoNumber field, so it matches what
	 * onResume shows even when this intent carried none.
	 */
	private void executeJump(int item, String section) {
		Intent intent = new Intent(ReadAndListenActivity.this,
				TPODetailActivity.class);
		intent.putExtra(StaticData.tpoicIndex,
				ToolsPreferences.getPreferences("tpo_index"));
		intent.putExtra(StaticData.readOrWirte, item);
		// Only one of readItem or writeItem is set, chosen by item, so the detail screen gets just
		// the key that matches readOrWirte.
		if (item == READ) {
			intent.putExtra(StaticData.readItem, section);
		} else {
			intent.putExtra(StaticData.writeItem, section);
		}
		startActivity(intent);
		// finish() removes this screen from the back stack, so going back from the detail screen
		// skips it.
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
}
