/*
 * Collects feedback text and an optional email and hands both to SendAction with fixed category
 * and action labels. An empty text stops with a prompt; otherwise the screen thanks the user and
 * closes without waiting for any result.
 */
package com.zdy.more.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalrodex.tpocourse.R;
import com.renrazo.utils.SendAction;

/**
 * 意见反馈。The text and the optional email go to the server through SendAction.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private Button send;
	private EditText content;
	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_activity_feedback);
		back = (ImageButton) findViewById(R.id.xm_iv_feed_back);
		send = (Button) findViewById(R.id.xm_iv_feed_feedback);
		content = (EditText) findViewById(R.id.xm_rl_et_content);
		email = (EditText) findViewById(R.id.xm_rl_et_email);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xm_iv_feed_back:
			finish();
			break;
		case R.id.xm_iv_feed_feedback:
			sendFeedBack();
			break;

		default:
			break;
		}
	}

	private void sendFeedBack() {
		// Trimming makes input of only spaces count as empty.
		String text = content.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The email is not checked and may be an empty string.
		String mail = email.getText().toString().trim();
		// The email goes as the label, the text as the detail.
		SendAction.message(this, "更多页面", "意见反馈", mail, text);
		// The thanks shows as soon as the call returns; nothing here learns whether sending
		// succeeded.
		Toast.makeText(getApplicationContext(), "感谢你的反馈！", Toast.LENGTH_SHORT).show();
		finish();
	}
}
