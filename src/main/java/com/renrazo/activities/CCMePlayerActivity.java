/*
 * Plays a course video in a CCPlayer view inside an AudioAndVideoActivity parent, with an overlay
 * of play button, seek bar and time labels that hides itself. A call to play(id) either shows a
 * placeholder icon for an empty id or sets the video path and posts to mHandler, which starts the
 * player and binds the error, prepared, completion, seek and seek-bar listeners. myHandler runs a
 * one-second progress tick (PROGRESS_CHANGED) and a delayed hide (FADE_OUT); mDragging and
 * isPrepared gate the tick. Rotation resizes the player to a 710:400 frame and toggles the
 * parent's top bar and the bottom row. Lifecycle callbacks and a phone-call listener pause and
 * resume playback through play_state and currentPosition.
 */
package com.renrazo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dreamwin.player.CCPlayer;
import com.renrazo.database.DBHelper;
import com.renrazo.dialog.CustomProgressdialog;
import com.renrazo.utils.SendAction;
import com.renrazo.utils.StaticData;
import com.renrazo.utils.Tools;
import com.renrazo.utils.Traverse;
import com.jalrodex.tpocourse.R;

@SuppressLint("InlinedApi")
public class CCMePlayerActivity extends Activity implements OnClickListener {
	private TextView introduce;
	private TextView teacher, upload, label, categroy;
	private RelativeLayout xm_rl_moddle_vv;
	private static final int PROGRESS_CHANGED = 0;
	private ImageButton last, next;
	private LinearLayout right_bottom;
	// 当前是否是横屏显示
	private boolean isHeng = false;
	/**
	 * Total length in milliseconds, set in onPrepared; setProgress divides by it, and the seek
	 * bar's 0..1000 range is scaled by it.
	 */
	private int duration;
	/**
	 * Static so getCCPlayer can hand it to other classes; findViews reassigns it on every
	 * onCreate.
	 */
	private static CCPlayer videoPlayer;
	private TextView hasplayedTv;
	private TextView durationTv;

	private SeekBar seekBar;
	private RelativeLayout bottomWidgetLayout;
	private ImageButton xm_rl_vv_iv_play;
	private LinearLayout xm_rl_rl_center;
	private CustomProgressdialog pd;
	/**
	 * True when onResume should restart playback; onPause and a ringing or off-hook call set it,
	 * and an idle call state clears it.
	 */
	private boolean play_state = false;
	/**
	 * Set by the play button after each click; onSeekComplete resumes playback only while it is
	 * false.
	 */
	private boolean isPaused = false;
	/**
	 * Seek target in milliseconds, derived from the seek bar thumb and applied in
	 * onStopTrackingTouch.
	 */
	private long newposition;
	/**
	 * True while the user drags the thumb, so the progress tick stops and does not move the thumb
	 * under the finger.
	 */
	private boolean mDragging;
	private ImageView video_noticonexist;
	/**
	 * Whether the overlay is visible; the touch listener uses it to choose between hide() and
	 * show().
	 */
	private boolean mShowing = true;
	/**
	 * Set only in onPrepared. Until then the progress tick does nothing, so setProgress never runs
	 * before duration is known.
	 */
	private boolean isPrepared = false;
	private Cursor cursor;
	private DBHelper db;
	private int tpoItemId;
	/**
	 * Video id; exectuVideoArg2 replaces it with StaticData.ppt.
	 */
	private String mId = "9F67E215FA4CA88C9C33DC5901307461";
	private static final int FADE_OUT = 1;
	private Boolean isConPlayVideo = true;
	/**
	 * Last saved playback position in milliseconds; onRestart seeks back to it.
	 */
	private int currentPosition;
	private TelephonyManager mTelephonyMgr;
	private TeleListener teleListener;
	/**
	 * Set in onCreate and returned by getInstance.
	 */
	private static CCMePlayerActivity instantce;

	/**
	 * Message 1 installs a Back-key handler on the loading dialog that also closes the activity,
	 * then posts 2. Message 2 starts playback, binds the listeners and hides the overlay. play()
	 * posts 2 directly.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				pd.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							if (pd.isShowing()) {
								pd.dismiss();
							}
							finish();
						}
						// Returning false lets the dialog still handle the key in its usual way.
						return false;
					}
				});
				mHandler.sendEmptyMessage(2);
				break;
			}
			case 2:
				if (isConPlayVideo) {
					videoPlayer.requestFocus();
					videoPlayer.start();
					// Runs after every start, so each newly played video gets fresh listeners, and
					// the play button switches to PlayControlListener.
					bindVideoListener();
					hide();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * PROGRESS_CHANGED updates the bar and reposts itself every second; removing the message from
	 * the queue anywhere ends the loop. FADE_OUT hides the overlay.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				// A tick that arrives while the user drags, or before the video is prepared, is
				// dropped and not reposted. show(), the play button and onSeekComplete start the
				// loop again.
				if (!mDragging && isPrepared) {
					setProgress();
					sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
				}
				break;
			case FADE_OUT:
				hide();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * On touch down it toggles the overlay and returns false, so the event still reaches the
	 * player view.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// onBackPressed locks the screen to portrait in landscape; a touch gives rotation
				// back to the sensor.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if (mShowing) {
					hide();
				} else {
					show();
				}
			}
			return false;
		}
	};

	/**
	 * findViews must run before getVideoContent and the landscape branch, because both use the
	 * views it looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ccplayer);
		instantce = this;
		currentPosition = 0;
		db = new DBHelper(getApplicationContext());
		findViews();
		receiveMessage();

		// The listener is unregistered in onDestroy.
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mTelephonyMgr.listen(teleListener = new TeleListener(),
				PhoneStateListener.LISTEN_CALL_STATE);

		getVideoContent();
		db = new DBHelper(this);
		Traverse.changeCollection(AudioAndVideoActivity.getInstantce().getAudioCollection(),
				this, false, cursor, db, tpoItemId);
		SendAction.message1(getApplicationContext(), "看课件");
		if (StaticData.chooselable == 1) {
			AudioAndVideoActivity.getInstantce().getArg1().setText("看范文");
		}
		// Starting in landscape triggers no configuration change, so the landscape layout from
		// onConfigurationChanged is applied here as well.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isHeng = true;
			AudioAndVideoActivity.getInstantce().getTopall().setVisibility(View.GONE);
			right_bottom.setVisibility(View.GONE);
			xm_rl_moddle_vv.setBackgroundResource(0);
			xm_rl_moddle_vv.setBackgroundColor(Color.BLACK);
			levelVideo();
			show();

		}

	}

	private void receiveMessage() {

		Intent intent = getIntent();
		// Defaults to 0 when the intent carries no such extra.
		tpoItemId = intent.getIntExtra(StaticData.tpoItemId, 0);

	}

	/**
	 * 获得实例
	 */
	public static CCMePlayerActivity getInstance() {
		return instantce;
	}

	/**
	 * Null until some instance has run findViews.
	 */
	public static CCPlayer getCCPlayer() {
		return videoPlayer;
	}

	/**
	 * Fits the player to the full screen width at a 710:400 ratio. For example, a width of 1080
	 * gives a height of 1080*400/710f = 608.45, which becomes 608. The frame sits 80dp below the
	 * top on a white background.
	 */
	private void verticalVideo() {
		Display disp = getWindowManager().getDefaultDisplay();
		int m_width = disp.getWidth();
		int m_height = (int) (disp.getWidth() * 400 / 710f);
		Log.i("whh", m_width + "        " + m_height);
		LayoutParams linearParams = (LayoutParams) videoPlayer
				.getLayoutParams();
		linearParams.height = m_height;
		linearParams.width = m_width;
		videoPlayer.setLayoutParams(linearParams);
		LayoutParams linearParam = (LayoutParams) xm_rl_moddle_vv
				.getLayoutParams();
		linearParam.height = m_height;
		linearParam.width = m_width;
		linearParam.topMargin = Tools.dip2px(this, 240-160);
		xm_rl_moddle_vv.setLayoutParams(linearParam);
		xm_rl_moddle_vv.setBackgroundResource(0);
		xm_rl_moddle_vv.setBackgroundColor(Color.WHITE);
		video_noticonexist.setLayoutParams(linearParams);

	}

	/**
	 * Fits the player inside the landscape screen at 710:400. The limit 0.5633803 equals 400/710.
	 * On a 1920x1080 screen the ratio is 0.5625, below the limit, so the height fills the screen
	 * and the width is 1080*710/400 = 1917. On a 1280x800 screen the ratio is 0.625, so the width
	 * fills the screen and the height is 1280*400/710 = 721.
	 */
	@SuppressLint("InlinedApi")
	private void levelVideo() {
                int m_height;
                int m_width;
                RelativeLayout.LayoutParams linearParams1;
		Display disp1 = getWindowManager().getDefaultDisplay();
		float pi = (float) disp1.getHeight() / (float) disp1.getWidth();
		if (pi < 0.5633803f) {
			LayoutParams LP_WW = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			xm_rl_moddle_vv.setLayoutParams(LP_WW);
			xm_rl_moddle_vv.setGravity(Gravity.CENTER);
			m_height = disp1.getHeight();
			m_width = (int) (disp1.getHeight() * 710 / 400f);
			linearParams1 = (RelativeLayout.LayoutParams) videoPlayer
					.getLayoutParams();
			linearParams1.height = m_height;
			linearParams1.width = m_width;
			Log.i("whh", m_height + "    3    " + m_width);
			videoPlayer.setLayoutParams(linearParams1);

			// The placeholder image shares the player's layout params, so both have the same size.
			video_noticonexist.setLayoutParams(linearParams1);

		} else {
                        LayoutParams linearParams2;
			LayoutParams LP_WW = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			linearParams2 = (LayoutParams) xm_rl_moddle_vv
					.getLayoutParams();
			linearParams2.height = disp1.getHeight();
			linearParams2.width = disp1.getWidth();
			Log.i("whh", linearParams2.width + "  2      "
					+ linearParams2.height);
			xm_rl_moddle_vv.setLayoutParams(LP_WW);
			xm_rl_moddle_vv.setGravity(Gravity.CENTER);
			m_width = disp1.getWidth();
			m_height = (int) (disp1.getWidth() * 400 / 710f);
			linearParams1 = (RelativeLayout.LayoutParams) videoPlayer
					.getLayoutParams();
			linearParams1.height = m_height;
			linearParams1.width = m_width;
			Log.i("whh", m_height + "  2      " + m_width);
			videoPlayer.setLayoutParams(linearParams1);
			video_noticonexist.setLayoutParams(linearParams1);
		}

	}

	/**
	 * Reads the orientation from the current resources. Landscape hides the parent's top bar and
	 * the bottom row on black; portrait restores them. show() brings the overlay back with its
	 * auto-hide timer.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			show();
			isHeng = true;
			AudioAndVideoActivity.getInstantce().getTopall().setVisibility(View.GONE);
			xm_rl_moddle_vv.setBackgroundResource(0);
			xm_rl_moddle_vv.setBackgroundColor(Color.BLACK);
			right_bottom.setVisibility(View.GONE);
			levelVideo();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			show();
			isHeng = false;
			right_bottom.setVisibility(View.VISIBLE);
			AudioAndVideoActivity.getInstantce().getTopall().setVisibility(View.VISIBLE);
			verticalVideo();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each call builds a new dialog and drops the old reference, so pd always points to the dialog
	 * of the latest play().
	 */
	public void waitFor() {
		// 将dialog对象实例化
		pd = new CustomProgressdialog(this, "正在加载...", true, true);

	}

	private void findViews() {
		video_noticonexist = (ImageView) findViewById(R.id.noticonexist);
		right_bottom = (LinearLayout) findViewById(R.id.cc_play_bottom);

		xm_rl_vv_iv_play = (ImageButton) findViewById(R.id.xm_rl_vv_iv_play);
		xm_rl_vv_iv_play.setOnClickListener(this);
		last = (ImageButton) findViewById(R.id.play_last);
		next = (ImageButton) findViewById(R.id.play_next);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		videoPlayer = (CCPlayer) findViewById(R.id.xm_vv_sp);
		xm_rl_moddle_vv = (RelativeLayout) findViewById(R.id.xm_rl_moddle_vv);
		xm_rl_rl_center = (LinearLayout) findViewById(R.id.xm_rl_rl_center);
		hasplayedTv = (TextView) findViewById(R.id.video_hasplayed_time);
		durationTv = (TextView) findViewById(R.id.video_duration);
		seekBar = (SeekBar) findViewById(R.id.video_pb_seekbar);
		bottomWidgetLayout = (RelativeLayout) findViewById(R.id.video_widget_bottom);
		teacher = (TextView) findViewById(R.id.teachername);
		introduce = (TextView) findViewById(R.id.introduce);
		upload = (TextView) findViewById(R.id.uploadright);
		label = (TextView) findViewById(R.id.labelright);
		categroy = (TextView) findViewById(R.id.categroyright);
		if (pd != null)
			pd.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
					return false;
				}
			});
		// The bar works in thousandths of the duration, which setProgress and the seek listener
		// both assume.
		seekBar.setMax(1000);
		seekBar.setProgress(0);
		videoPlayer.setOnTouchListener(mTouchListener);

	}

	@Override
	public void onBackPressed() {

		// In landscape, Back only turns the screen upright; onKeyDown handles Back in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The collection key joins titleTpo, titlePassage and titleIndex with dashes; the other values
	 * come from the StaticData.allinfo entry at StaticData.position.
	 */
	public void exectuVideoFav() {
		db = new DBHelper(this);
		Traverse.traverseBook(AudioAndVideoActivity.getInstantce().getAudioCollection(), this,
				false, cursor, db, StaticData.titleTpo + "-"
						+ StaticData.titlePassage + "-" + StaticData.titleIndex,
				StaticData.allinfo.get(StaticData.position).getId(),
				StaticData.allinfo.get(StaticData.position).getTeacherName(),
				StaticData.allinfo.get(StaticData.position).getUpload(),
				StaticData.allinfo.get(StaticData.position).getDuration(),
				StaticData.allinfo.get(StaticData.position).getPicture());
	}

	/**
	 * Stops the tick, shows the play icon and rebinds the play button, so the next video starts
	 * only on a click.
	 */
	public void exectuVideoArg2() {
		if (StaticData.chooselable == 1) {
			AudioAndVideoActivity.getInstantce().getArg1().setText("看范文");
		}
		SendAction.message1(getApplicationContext(), "看课件");
		myHandler.removeMessages(PROGRESS_CHANGED);
		xm_rl_vv_iv_play.setBackgroundResource(R.drawable.selector_player_play);
		mId = StaticData.ppt;
		xm_rl_vv_iv_play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads StaticData.ppt again at click time, so a value changed after this method
				// ran is still used.
				mId = StaticData.ppt;
				Log.d("mine", "mId=" + mId);
				// play() shows the not-published icon and toast for an empty id.
				play(mId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.play_last:
			((AudioAndVideoActivity) this.getParent()).onNextOrLast("last");
			break;
		case R.id.play_next:
			((AudioAndVideoActivity) this.getParent()).onNextOrLast("next");
			break;
		case R.id.rg1: {
			SendAction.message1(getApplicationContext(), "听音频");
			Intent intent = new Intent(getApplicationContext(),
					AudioLeft.class);
			intent.putExtra("ccplayerDemo", "ccplayerJump");
			startActivity(intent);
			this.finish();
			break;
		}
		}
	}

	/**
	 * Replaces the player and all of its controls with the placeholder image; hiteIcon reverses
	 * each change.
	 */
	private void showIcon() {
		video_noticonexist.setVisibility(View.VISIBLE);
		xm_rl_vv_iv_play.setVisibility(View.GONE);
		videoPlayer.setVisibility(View.GONE);
		xm_rl_rl_center.setVisibility(View.GONE);
		hasplayedTv.setVisibility(View.GONE);
		durationTv.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
	}

	private void hiteIcon() {
		video_noticonexist.setVisibility(View.GONE);
		xm_rl_vv_iv_play.setVisibility(View.VISIBLE);
		videoPlayer.setVisibility(View.VISIBLE);
		xm_rl_rl_center.setVisibility(View.VISIBLE);
		hasplayedTv.setVisibility(View.VISIBLE);
		durationTv.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 播放指定id的视频
	 */
	private void play(String id) {
		// Resets currentPosition so a later onRestart does not seek into the previous video.
		Log.d("mine", "id=" + id);
		waitFor();
		currentPosition = 0;
		// Besides null and empty, any id that "null" ends with counts as missing, for example
		// "null" or "ll".
		if (id == null || id.length() == 0 || ("null").endsWith(id)) {
			showIcon();
			Toast.makeText(getApplicationContext(), "尚未发布课件", 3000).show();
			if (pd.isShowing()) {
				pd.cancel();
				pd.dismiss();
			}
		} else {
			System.out.println("*******   " + id);
			hiteIcon();
			// The CCPlayer path takes a user id and the video id.
			videoPlayer.setCCVideoPath("YOUR_CC_USER_ID", id);
			mHandler.sendEmptyMessage(2);
		}
	}

	private void bindVideoListener() {
		final PlayControlListener listener = new PlayControlListener();
		xm_rl_vv_iv_play.setOnClickListener(listener);
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Closes the loading dialog and stops playback before showing a modal notice that
				// can only be dismissed with its button.
				pd.dismiss();
				videoPlayer.stopPlayback();
				new AlertDialog.Builder(CCMePlayerActivity.this)
						.setTitle("对不起")
						.setMessage("视频播放失败，请稍候重试")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										videoPlayer.stopPlayback();
									}
								}).setCancelable(false).show();
				return false;
			}
		});
		videoPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						duration = mp.getDuration();
						// For example, 3725000 ms is shown as 01:02:05.
						setFormatTime(durationTv, duration);
						xm_rl_vv_iv_play
								.setBackgroundResource(R.drawable.selector_player_pause);
						myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						Message msg = myHandler.obtainMessage(FADE_OUT);
						myHandler.removeMessages(FADE_OUT);
						// Removing any pending FADE_OUT first restarts the one-second hide timer
						// rather than queuing a second one.
						myHandler.sendMessageDelayed(msg, 1000);
						isPrepared = true;
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}

					}
				});
		videoPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						// The activity closes as soon as the video ends.
						finish();

					}
				});
		// 这是一个监听器，用于监听seek操作完成
		videoPlayer
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

					public void onSeekComplete(MediaPlayer mp) {
						// A seek pauses the player first, so playback resumes here unless the user
						// had paused it with the button.
						if (!isPaused) {
							videoPlayer.start();
						}

						myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					}
				});
		// 这是seekbar的一个监听器
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromuser) {
				if (fromuser) {
					// Casting to long keeps the product from overflowing int. A 50-minute video,
					// 3000000 ms, times 1000 exceeds the int range; at progress 250 it gives
					// 750000 ms.
					newposition = ((long) duration * progress / 1000);
				}

			}

			public void onStartTrackingTouch(SeekBar arg0) {
				// Stops the tick and the auto-hide so neither overwrites the thumb or hides the
				// bar during a drag. A release without a move seeks to where the thumb is.
				newposition = ((long) duration * arg0.getProgress() / 1000);
				mDragging = true;
				myHandler.removeMessages(PROGRESS_CHANGED);
				myHandler.removeMessages(FADE_OUT);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				// Pausing before seekTo means onSeekComplete decides whether playback resumes,
				// based on isPaused.
				videoPlayer.pause();
				videoPlayer.seekTo((int) newposition);
				Message msg = myHandler.obtainMessage(FADE_OUT);
				myHandler.removeMessages(FADE_OUT);
				myHandler.sendMessageDelayed(msg, 1000);
			}
		});

	}

	/**
	 * Converts milliseconds to hh:mm:ss. Example: 3725000 is 3725 s, which gives 1 hour, 62 % 60 =
	 * 2 minutes and 3725 % 60 = 5 seconds.
	 */
	private void setFormatTime(TextView textView, int time) {
		int second = time / 1000;
		int minute = second / 60;
		int hour = minute / 60;
		second %= 60;
		minute %= 60;
		textView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
	}

	/**
	 * Also stops the progress tick while the bar is hidden; show() restarts it.
	 */
	public void hide() {
		xm_rl_rl_center.setVisibility(View.INVISIBLE);
		bottomWidgetLayout.setVisibility(View.INVISIBLE);

		myHandler.removeMessages(PROGRESS_CHANGED);
		mShowing = false;

	}

	private void show() {

		if (videoPlayer.isPlaying()) {

			if (videoPlayer.isPlaying()) {
				xm_rl_vv_iv_play
						.setBackgroundResource(R.drawable.selector_player_pause);
			} else {
				xm_rl_vv_iv_play
						.setBackgroundResource(R.drawable.selector_player_play);
			}

		}

		xm_rl_rl_center.setVisibility(View.VISIBLE);
		bottomWidgetLayout.setVisibility(View.VISIBLE);
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		mShowing = true;
		Message msg = myHandler.obtainMessage(FADE_OUT);
		myHandler.removeMessages(FADE_OUT);
		// Removing any pending FADE_OUT first means each show() restarts the 1.8 s timer.
		myHandler.sendMessageDelayed(msg, 1800);

	}

	/**
	 * Maps the position to thousandths of the duration. Example: 30000 ms of 120000 ms gives 250.
	 */
	private void setProgress() {
		int position = videoPlayer.getCurrentPosition();
		long pos = 1000L * position / duration;
		seekBar.setProgress((int) pos);
		Log.i("QQQ", (int) pos + "");
		videoPlayer.getBufferPercentage();
		setFormatTime(hasplayedTv, position);
	}

	protected void onPause() {
		myHandler.removeMessages(PROGRESS_CHANGED);
		// Saves the position for onRestart and whether playback was running, so onResume can
		// restart it with the matching button icon.
		currentPosition = videoPlayer.getCurrentPosition();
		if (videoPlayer.isPlaying()) {

			videoPlayer.pause();

			play_state = true;
		} else {
			play_state = false;
		}
		// Shows the play icon whether or not the player was running; onResume sets the icon it
		// needs.
		xm_rl_vv_iv_play.setBackgroundResource(R.drawable.selector_player_play);
		super.onPause();
	}

	/**
	 * Also runs right after onCreate; play_state is false then, so only the play icon is set.
	 */
	protected void onResume() {
		if (play_state) {
			videoPlayer.start();
			myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			xm_rl_vv_iv_play
					.setBackgroundResource(R.drawable.selector_player_pause);
		} else {
			xm_rl_vv_iv_play
					.setBackgroundResource(R.drawable.selector_player_play);
		}
		super.onResume();
	}

	/**
	 * Runs before onResume, so the seek to the saved position happens before onResume may restart
	 * playback.
	 */
	protected void onRestart() {
		videoPlayer.seekTo(currentPosition);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Calls no longer reach the closed screen.
		mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Reads the teacher from the StaticData.allinfo entry at StaticData.position; all other fields
	 * are set but hidden.
	 */
	private void getVideoContent() {
		teacher.setText("讲师:" + StaticData.allinfo.get(StaticData.position).getTeacherName());
		label.setText("标签:" + StaticData.label);
		label.setVisibility(View.GONE);
		categroy.setText("类别:" + StaticData.category);
		categroy.setVisibility(View.GONE);
		upload.setText("上传时间:" + StaticData.upload);
		upload.setVisibility(View.GONE);
		introduce.setText("简介:" + StaticData.introduce);
		introduce.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("mine", "onkeydown11");
		// In portrait, Back clears the shared StaticData state and closes both this activity and its
		// AudioAndVideoActivity parent; in landscape onBackPressed turns the video upright instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("mine", "onkeydown22");
			StaticData.resetData();
			getInstance().finish();
			AudioAndVideoActivity.getInstantce().finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles playback and keeps the button icon, the progress tick and the auto-hide timer in
	 * step with it.
	 */
	private class PlayControlListener implements OnClickListener {
		public void onClick(View view) {
			// Saved on every click, so onRestart seeks back to the latest position.
			currentPosition = videoPlayer.getCurrentPosition();
			Message msg = myHandler.obtainMessage(FADE_OUT);
			myHandler.removeMessages(FADE_OUT);
			myHandler.sendMessageDelayed(msg, 1000);
			switch (view.getId()) {
			case R.id.xm_rl_vv_iv_play:
				if (videoPlayer.isPlaying()) {
					videoPlayer.pause();
					xm_rl_vv_iv_play
							.setBackgroundResource(R.drawable.selector_player_play);
					myHandler.removeMessages(PROGRESS_CHANGED);
				} else {
					// newposition equals duration only when the thumb was released at 1000. For
					// example, with a duration of 120000 the target is 120000, so playback starts
					// again from 0.
					if (newposition == duration) {
						newposition = 0;
						videoPlayer.seekTo(0);
					}
					videoPlayer.start();
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					xm_rl_vv_iv_play
							.setBackgroundResource(R.drawable.selector_player_pause);
				}
				// Follows the player after every play-button click, also when a call or onPause
				// paused it; onSeekComplete reads it to decide whether to resume.
				isPaused = !videoPlayer.isPlaying();
				break;
			}
		}
	}

	/**
	 * Pauses the video while a call rings or is active. When the call ends, it fixes the icon and
	 * the tick to match whatever the player is doing.
	 */
	class TeleListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);

			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:

				System.out.println("电话挂了");
				if (videoPlayer.isPlaying()) {
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					xm_rl_vv_iv_play
							.setBackgroundResource(R.drawable.selector_player_pause);

				} else {
					xm_rl_vv_iv_play
							.setBackgroundResource(R.drawable.selector_player_play);
				}
				// Cleared so a later onResume does not restart the video the call paused; the user
				// resumes it with the button.
				play_state = false;
				break;

			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:

				/* 来电或通话中暂停播放 */
				myHandler.removeMessages(PROGRESS_CHANGED);
				// Saves the position and marks play_state, so an onRestart or onResume after the
				// call returns to the same point.
				currentPosition = videoPlayer.getCurrentPosition();
				videoPlayer.pause();
				play_state = true;
				xm_rl_vv_iv_play
						.setBackgroundResource(R.drawable.selector_player_play);
				break;

			default:

				break;

			}

		}

	}
}
