/*
 * Shows one course's audio tab. onCreate wires the controls to a PlayingWork and starts a worker
 * thread that fetches the content for tpoItemId. Back on the main thread, the handler either
 * copies that content into StaticData and shows the essay, or shows a toast. Play, pause and
 * resume act on the static PlayingWork.mp and play_state shared by every screen. Previous and next
 * go to the parent AudioAndVideoActivity, and closing the screen resets the shared player.
 */
package com.renrazo.activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrazo.constant.Final;
import com.renrazo.database.DBHelper;
import com.renrazo.model.ContentInfo;
import com.renrazo.net.RequestJsonParser;
import com.renrazo.utils.HideWidget;
import com.renrazo.utils.Network;
import com.renrazo.utils.PlayingWork;
import com.renrazo.utils.StaticData;
import com.renrazo.utils.Traverse;
import com.jalrodex.tpocourse.R;

/**
 * 听音频: the first tab of AudioAndVideoActivity. It loads the course content into StaticData,
 * which the other two tabs read, shows the essay and plays the audio through PlayingWork.
 */
public class AudioLeft extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and returned by getInstance; it keeps pointing at the last created screen,
	 * also after that screen is destroyed.
	 */
	private static AudioLeft instance;
	/**
	 * Course id from the launching intent, 0 when the extra is missing; it is appended to
	 * Final.CONTENT_HTTP for the content request.
	 */
	private int tpoItemId;
	private ImageView play;
	private ImageButton previous, next;
	private SeekBar seekBar;
	private TextView starttime, stoptime, essay;
	private LinearLayout lil;
	private ProgressBar progress;
	private PlayingWork playingWork;
	private DBHelper db;
	private Cursor cursor;
	private ContentInfo content;

	/**
	 * 1 the content arrived, 2 the request failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner hides on both outcomes, so a failed request leaves a screen with neither
			// content nor spinner.
			progress.setVisibility(View.GONE);
			if (msg.what == 1) {
				showContent();
			} else {
				Toast.makeText(getApplicationContext(), "请检查你的网络，或网速太慢请求不到数据",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audioleft);
		instance = this;
		tpoItemId = getIntent().getIntExtra(StaticData.tpoItemId, 0);
		play = (ImageView) findViewById(R.id.play);
		previous = (ImageButton) findViewById(R.id.previous);
		next = (ImageButton) findViewById(R.id.next);
		seekBar = (SeekBar) findViewById(R.id.pb);
		starttime = (TextView) findViewById(R.id.starttime);
		stoptime = (TextView) findViewById(R.id.stoptime);
		essay = (TextView) findViewById(R.id.essay1);
		lil = (LinearLayout) findViewById(R.id.lil);
		progress = (ProgressBar) findViewById(R.id.v_progr);
		play.setOnClickListener(this);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		// Nothing of this course plays yet, so the first tap on play starts it.
		PlayingWork.play_state = 0;
		playingWork = new PlayingWork(this, 0, play, seekBar, starttime, stoptime);
		seekBar.setOnSeekBarChangeListener(playingWork);
		db = new DBHelper(this);
		// Runs before any content has arrived, with only the course id from the intent to go on.
		Traverse.changeCollection(AudioAndVideoActivity.getInstantce().getAudioCollection(),
				this, false, cursor, db, tpoItemId);
		getContent();
	}

	public static AudioLeft getInstance() {
		return instance;
	}

	private void getContent() {
		// The request blocks, so it runs on a new thread; the handler was created on the main
		// thread, so handleMessage and its view changes run there.
		new Thread() {
			@Override
			public void run() {
				String result = Network.getContentFromUrl(Final.CONTENT_HTTP + tpoItemId);
				// An answer that never came and an answer that is not a JSON object both end as
				// null content and message 2.
				content = result == null ? null : RequestJsonParser.getContentInfo(result);
				handler.sendEmptyMessage(content == null ? 2 : 1);
			}
		}.start();
	}

	private void showContent() {
		// Every field was read with optString, so a key missing from the answer arrives as an
		// empty string, which is what the audio check below tests.
		StaticData.audio = content.getAudio();
		StaticData.ppt = content.getPpt();
		StaticData.video = content.getVideo();
		StaticData.essay = content.getEssay();
		StaticData.teachername = content.getTeacher();
		StaticData.label = content.getLabel();
		StaticData.category = content.getCategory();
		StaticData.upload = content.getUpload();
		StaticData.introduce = content.getIntroduce();
		essay.setText(StaticData.essay);
		// Without audio there is nothing to play or seek.
		if (StaticData.audio.length() == 0) {
			HideWidget.hideButton(play, next, previous);
			HideWidget.hideSeekBar(seekBar, starttime, stoptime, lil);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// Any state other than 2 hands the address to playingWork.play; in state 2 a tap only
			// pauses or resumes the shared player and swaps the icon.
			if (PlayingWork.play_state != 2) {
				playingWork.play(StaticData.audio);
			} else if (PlayingWork.mp.isPlaying()) {
				PlayingWork.mp.pause();
				HideWidget.changePlayButton(false, play);
			} else {
				PlayingWork.mp.start();
				HideWidget.changePlayButton(true, play);
			}
			break;
		case R.id.previous:
			((AudioAndVideoActivity) getParent()).onNextOrLast("last");
			break;
		case R.id.next:
			((AudioAndVideoActivity) getParent()).onNextOrLast("next");
			break;
		}
	}

	/**
	 * 收藏 or 取消收藏 the course on screen.
	 */
	public void exeuteFav() {
		// The saved title joins three StaticData parts with hyphens, e.g. TPO12, 2 and 3 give
		// "TPO12-2-3"; the other values come from StaticData.allinfo at StaticData.position, which
		// must be the course on screen.
		Traverse.traverseBook(AudioAndVideoActivity.getInstantce().getAudioCollection(), this,
				false, cursor, db, StaticData.titleTpo + "-" + StaticData.titlePassage + "-"
						+ StaticData.titleIndex,
				StaticData.allinfo.get(StaticData.position).getId(),
				StaticData.allinfo.get(StaticData.position).getTeacherName(),
				StaticData.allinfo.get(StaticData.position).getUpload(),
				StaticData.allinfo.get(StaticData.position).getDuration(),
				StaticData.allinfo.get(StaticData.position).getPicture());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is shared by every screen, so the audio of a closed screen stops here.
		PlayingWork.mp.reset();
		// Back to 0 so the next screen's first tap loads its own audio instead of resuming this
		// one.
		PlayingWork.play_state = 0;
		playingWork.cancelTimer();
	}
}
