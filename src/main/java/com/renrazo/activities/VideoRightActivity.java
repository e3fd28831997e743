/*
 * Plays one course video inside a parent AudioAndVideoActivity screen, with a play/pause button, a
 * seek bar, elapsed and total time, previous/next buttons and a panel of teacher details.
 * executeVideoRight arms the play button; its first tap calls play, which creates a loading dialog
 * and posts message 2 to mHandler, which starts the player, binds the player and seek-bar
 * listeners and hides the controls. From then on myHandler drives the UI: PROGRESS_CHANGED
 * refreshes the bar and time each second while prepared and not dragging, and FADE_OUT hides the
 * controls. Orientation changes resize the video to a 710:400 box and hide or restore the parent's
 * top bar, while phone calls and onPause/onResume pause and resume playback through play_state and
 * currentPosition.
 */
package com.renrazo.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

/**
 * The last created instance is kept in a static field so other screens can reach it through
 * getInstance; the player view is static too and is replaced on each onCreate.
 */
@SuppressLint("HandlerLeak")
public class VideoRightActivity extends Activity implements OnClickListener {
	/**
	 * Message code for myHandler: refresh the seek bar and elapsed time, then repost itself one
	 * second later.
	 */
	private static final int PROGRESS_CHANGED = 0; // 加载的进度条
	private int tpoItemId;              //存放数据库的 ID
	/**
	 * Set in onCreate; null until this screen has been created once.
	 */
	private static VideoRightActivity instantce;
	private DBHelper db;
	private Cursor cursor;

	// 视频
	private View.OnTouchListener mTouchListener;
	private static CCPlayer videoPlayer;// 视频播放中的视频
	private LinearLayout xm_rl_rl_center; // 视频控制工具的整体布局
	private RelativeLayout xm_rl_moddle_vv;
	private ImageButton xm_rl_vv_iv_play;// 播放
	private ImageButton last;
	private ImageButton next;

	/**
	 * Playback position in milliseconds, saved by onPause, by a call and by the play button;
	 * onRestart seeks back to it.
	 */
	private int currentPosition;// 当前的位置
	private ImageView video_noticonexist;// 视频网络错误的地点
	private LinearLayout right_bottom;
	private TextView hasplayedTv;// 视频中已经播放的时间
	private TextView durationTv;// 视频播放中的总时间
	private SeekBar seekBar;// 视频播放中的进度条
	private RelativeLayout bottomWidgetLayout;// 播放控制的视频
	private TextView teacher;// 显示老师的名字
	private TextView introduce;// 显示简介
	private TextView upload;// 显示教师上传的时间
	private TextView label;// 显示标签
	private TextView categroy;// 显示分类
    private TelephonyManager mTelephonyMgr;
    private TeleListener teleListener;

	/**
	 * Seek target in milliseconds, derived from the seek bar as duration × progress / 1000.
	 */
	private long newposition; // 视频播放中当前的进度
	/**
	 * Code with two meanings: on myHandler it hides the controls, on mHandler it re-arms the
	 * loading dialog's Back handling and then starts playback through message 2.
	 */
	private static final int FADE_OUT = 1;
	/**
	 * Set when onPause or a ringing call paused a playing video; onResume restarts the player
	 * while it is true.
	 */
	private boolean play_state = false;// 播放的状态

	private CustomProgressdialog pd;
	/**
	 * Total length in milliseconds, set only in onPrepared; zero before that.
	 */
	private int duration;
	/**
	 * Read by onSeekComplete to decide whether to restart the player after a seek.
	 */
	private boolean isPaused = false;
	/**
	 * Flipped by hide and show; the touch listener reads it to toggle the controls.
	 */
	private boolean mShowing = true;// 布局控制列表是否展示的状态
	/**
	 * Stays false until onPrepared, so setProgress only runs after duration has been set.
	 */
	private boolean isPrepared = false;// 是否播放准备中

	/**
	 * Replaced by StaticData.video in executeVideoRight before any play call.
	 */
	private String mId = "9F67E215FA4CA88C9C33DC5901307461";// 视频的id
	/**
	 * Gate checked by mHandler before message 2 starts playback.
	 */
	private Boolean isConPlayVideo = true;// 是否继续播放视频

	/**
	 * True while the screen is in landscape.
	 */
	private boolean isHeng = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.right_cc_player);
		instantce = this;
		// tpoItemId must be read before Traverse.changeCollection below, which receives it.
		receiveMessage();
		// Views must be bound before getVideoContent fills them and before the landscape branch
		// resizes them.
		initViews();
		getVideoContent();
        Traverse.changeCollection(AudioAndVideoActivity.getInstantce()
                .getAudioCollection(), this, false, cursor, db, tpoItemId);
        
		SendAction.message1(getApplicationContext(), "看视频");
		// When StaticData.chooselable is 1 the parent's getArg1 view is relabelled.
		if (StaticData.chooselable == 1) {
			AudioAndVideoActivity.getInstantce().getArg1().setText("看范文");
		}
		// Starting in landscape applies the same layout as onConfigurationChanged: parent top bar
		// and bottom panel hidden, black background, video resized, controls shown.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isHeng = true;
			AudioAndVideoActivity.getInstantce().getTopall()
					.setVisibility(View.GONE);
			right_bottom.setVisibility(View.GONE);
			xm_rl_moddle_vv.setBackgroundResource(0);
			xm_rl_moddle_vv.setBackgroundColor(Color.BLACK);
			levelVideo();
			show();
		} 
	}

	
	public static VideoRightActivity getInstance() {
		return instantce;
	}

	public static CCPlayer getVideoPlayer() {
		return videoPlayer;
	}

	private void receiveMessage() {
		Intent intent = this.getIntent();
		// A missing extra gives 0.
		tpoItemId = intent.getIntExtra(StaticData.tpoItemId, 0);
	}

	// 竖屏视频
	private void verticalVideo() {
		Display disp2 = getWindowManager().getDefaultDisplay();
		int m1_width = disp2.getWidth();
		// Width 1080 gives height 1080 × 400 / 710 = 608.45, truncated to 608; the player and its
		// container both take this size.
		int m1_height = (int) (disp2.getWidth() * 400 / 710f);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoPlayer
				.getLayoutParams(); // 取VideoView当前的布局参数
		linearParams.height = m1_height;
		linearParams.width = m1_width;
		videoPlayer.setLayoutParams(linearParams);
		RelativeLayout.LayoutParams linearParam = (RelativeLayout.LayoutParams) xm_rl_moddle_vv
				.getLayoutParams(); // 取Layout当前的布局参数
		linearParam.height = m1_height;
		linearParam.width = m1_width;
		// Leaves 80 dp, passed through Tools.dip2px, above the video in portrait.
		linearParam.topMargin = Tools.dip2px(this, 80);
		xm_rl_moddle_vv.setLayoutParams(linearParam);
		xm_rl_moddle_vv.setBackgroundResource(0);
		xm_rl_moddle_vv.setBackgroundColor(Color.WHITE);
		// The error image gets the player's own LayoutParams object, so it covers the same box.
		video_noticonexist.setLayoutParams(linearParams);
	}

	/**
	 * 将视频横屏化
	 * 
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(11)
	private void levelVideo() {
		Display disp1 = getWindowManager().getDefaultDisplay();
		// Height-to-width ratio, compared below with 400/710 ≈ 0.5633803 to pick which screen edge
		// limits the video.
		float f = (float) disp1.getHeight() / disp1.getWidth();
		RelativeLayout.LayoutParams LP_WW;
		// A screen wider than the video, e.g. 1920 × 1080 (1080 / 1920 = 0.5625): height fills and
		// width = 1080 × 710 / 400 = 1917.
		if (f < 0.5633803f) {
			LP_WW = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			xm_rl_moddle_vv.setLayoutParams(LP_WW);
			xm_rl_moddle_vv.setGravity(Gravity.CENTER);
			int m_height = disp1.getHeight();
			int m_width = (int) (disp1.getHeight() * 710 / 400f);
			RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) videoPlayer
					.getLayoutParams();
			linearParams1.height = m_height;
			linearParams1.width = m_width;
			Log.i("whh", m_height + "    3    " + m_width);
			videoPlayer.setLayoutParams(linearParams1);
			video_noticonexist.setLayoutParams(linearParams1);
		} else {
			LP_WW = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams) xm_rl_moddle_vv
					.getLayoutParams();
			linearParams2.height = disp1.getHeight();
			linearParams2.width = disp1.getWidth();
			xm_rl_moddle_vv.setLayoutParams(LP_WW);
			xm_rl_moddle_vv.setGravity(Gravity.CENTER);
			int m_width = disp1.getWidth();
			int m_height = (int) (disp1.getWidth() * 400 / 710f);
			RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) videoPlayer
					.getLayoutParams();
			linearParams1.height = m_height;
			linearParams1.width = m_width;
			videoPlayer.setLayoutParams(linearParams1);
			video_noticonexist.setLayoutParams(linearParams1);
		}
	}

	/**
	 * 切换屏幕的监听
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the orientation from the current resources rather than newConfig; both branches
		// call show() so the controls reappear and the auto-hide timer restarts after rotation.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			show();
			isHeng = true;
			AudioAndVideoActivity.getInstantce().getTopall()
					.setVisibility(View.GONE);
			xm_rl_moddle_vv.setBackgroundResource(0);
			xm_rl_moddle_vv.setBackgroundColor(Color.BLACK);
			right_bottom.setVisibility(View.GONE);
			levelVideo();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			show();
			isHeng = false;
			right_bottom.setVisibility(View.VISIBLE);
			AudioAndVideoActivity.getInstantce().getTopall()
					.setVisibility(View.VISIBLE);
			verticalVideo();
		}
		super.onConfigurationChanged(newConfig);
	}

	private void initViews() {
		currentPosition = 0;
        db = new DBHelper(this);
        video_noticonexist = (ImageView) findViewById(R.id.right_noticonexist);
		right_bottom = (LinearLayout) findViewById(R.id.right_right_bottom);
		xm_rl_vv_iv_play = (ImageButton) findViewById(R.id.right_xm_rl_vv_iv_play);
		xm_rl_vv_iv_play.setOnClickListener(this);
		last = (ImageButton) findViewById(R.id.play_right_last);
		next = (ImageButton) findViewById(R.id.play_right_next);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		videoPlayer = (CCPlayer) findViewById(R.id.right_xm_vv_sp); // 初始化视频播放的控件
		xm_rl_moddle_vv = (RelativeLayout) findViewById(R.id.right_xm_rl_moddle_vv);
		xm_rl_rl_center = (LinearLayout) findViewById(R.id.right_xm_rl_rl_center);
		hasplayedTv = (TextView) findViewById(R.id.right_video_hasplayed_time);
		durationTv = (TextView) findViewById(R.id.right_video_duration);
		seekBar = (SeekBar) findViewById(R.id.right_video_pb_seekbar);
		bottomWidgetLayout = (RelativeLayout) findViewById(R.id.right_video_widget_bottom);
		teacher = (TextView) findViewById(R.id.right_teachername);
		introduce = (TextView) findViewById(R.id.right_introduce);
		upload = (TextView) findViewById(R.id.right_uploadright);
		label = (TextView) findViewById(R.id.right_labelright);
		categroy = (TextView) findViewById(R.id.right_categroyright);
		// pd is only created by waitFor, so this listener is attached only if a dialog already
		// exists.
		if (pd != null){
			pd.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
					// Any key on the dialog posts FADE_OUT to mHandler, which goes on to start
					// playback.
					mHandler.sendEmptyMessage(FADE_OUT);
					return false;
				}
			});
		}
		// The bar runs 0–1000, so progress is thousandths of the duration.
		seekBar.setMax(1000);
		seekBar.setProgress(0);
		mTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Any touch lets the sensor choose the orientation again, undoing the portrait
					// lock onBackPressed sets in landscape.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					if (mShowing) {
						hide();
					} else {
						show();
					}
				}
				// Returning false leaves the touch to the player view as well.
				return false;
			}
		};

		videoPlayer.setOnTouchListener(mTouchListener);
        
		// 获取系统TelephonManager服务,对电话状态进行检测
        mTelephonyMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
 
        // 注册TelephonyManager监听器,对电话状态进行监听 
        mTelephonyMgr.listen(teleListener = new TeleListener(),PhoneStateListener.LISTEN_CALL_STATE);
        
	}

	@Override
	public void onBackPressed() {
		// In landscape Back only forces portrait; the activity closes only from portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 上边的方法控制
	 */
	public void executeVideoRight() {
		if (StaticData.chooselable == 1) {
			AudioAndVideoActivity.getInstantce().getArg1().setText("看范文");
		}
		SendAction.message1(getApplicationContext(), "看视频");
		xm_rl_vv_iv_play
				.setBackgroundResource(R.drawable.selector_player_play);
		mId = StaticData.video;
		// Replaces the click handler from initViews, so the first tap loads the video; play then
		// leads to bindVideoListener, which installs PlayControlListener for play and pause.
		xm_rl_vv_iv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mId = StaticData.video;
				// play() shows the not-published icon and toast for an empty id.
				play(mId);
			}
		});
	}

	/**
	 * 播放器中的加载进度条显示，弹出对话框
	 */
	public void waitFor() {
		// Replaces pd on each play call; mHandler and the player listeners use whichever dialog is
		// current.
		pd = new CustomProgressdialog(this, "正在加载...", true, true);
	}

	/**
	 * 进行数据库操作
	 */
	public void execFav() {
        db = new DBHelper(this);
        // titleTpo, titlePassage and titleIndex are joined with hyphens, e.g. "3-1-2", and passed
        // with the current allinfo item's id, upload time, duration and picture.
        Traverse.traverseBook(AudioAndVideoActivity.getInstantce().getAudioCollection(), this, false, cursor,
                               db, StaticData.titleTpo + "-" + StaticData.titlePassage + "-" + StaticData.titleIndex,
                               StaticData.allinfo.get(StaticData.position).getId(), StaticData.teachername,
                               StaticData.allinfo.get(StaticData.position).getUpload(),
                               StaticData.allinfo.get(StaticData.position).getDuration(),
                               StaticData.allinfo.get(StaticData.position).getPicture());
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rg1:// 由视频界面回到音频的界面
			SendAction.message1(getApplicationContext(), "听音频");
			// Switching to audio opens AudioLeft with a jump marker and closes this screen.
			Intent intent = new Intent(getApplicationContext(), AudioLeft.class);
			intent.putExtra("ccplayerDemo", "ccplayerJump");
			startActivity(intent);
			this.finish();
			break;
		case R.id.play_right_last:
			((AudioAndVideoActivity) getParent()).onNextOrLast("last");
			break;
		case R.id.play_right_next:
			((AudioAndVideoActivity) getParent()).onNextOrLast("next");
			break;
		}
	}

	/**
	 * 显示网络错误的图标
	 */
	private void showIcon() {
		// Used when there is no video to play; hiteIcon reverses each of these changes.
		video_noticonexist.setVisibility(View.VISIBLE);// 网络出现错误时的界面的显示
		xm_rl_vv_iv_play.setVisibility(View.GONE);// 播放控制的显示
		videoPlayer.setVisibility(View.GONE);// 视频播放显示
		xm_rl_rl_center.setVisibility(View.GONE);
		hasplayedTv.setVisibility(View.GONE);// 播放时长显示
		durationTv.setVisibility(View.GONE);// 总时长显示
		seekBar.setVisibility(View.GONE);// 播放进度显示
	}

	/**
	 * 正常显示播放中的页面
	 */
	private void hiteIcon() {
		video_noticonexist.setVisibility(View.GONE);// 网络出现错误时的界面的显示
		xm_rl_vv_iv_play.setVisibility(View.VISIBLE);// 播放控制的显示
		videoPlayer.setVisibility(View.VISIBLE);// 视频播放显示
		xm_rl_rl_center.setVisibility(View.VISIBLE);
		hasplayedTv.setVisibility(View.VISIBLE);// 播放时长显示
		durationTv.setVisibility(View.VISIBLE);// 总时长显示
		seekBar.setVisibility(View.VISIBLE);// 播放进度显示
	}

	/**
	 * 播放方法的介绍
	 * 
	 * @param id
	 *            视频的ID
	 */
	private void play(String id) {
		waitFor();// 进行加载的进度条显示
		currentPosition = 0;
		// True for null, empty, or any text that "null" ends with, such as "null" itself.
		if (id == null || id.length() == 0 || "null".endsWith(id)) {
			showIcon();// 当视频的id为空的时候进行网络错误的显示
			Toast.makeText(getApplicationContext(), "尚未发布课件", 3000)
					.show();
			// The dialog from waitFor is closed at once since nothing will load.
			if (pd.isShowing()) {
				pd.cancel();
				pd.dismiss();
			}
		} else {
			hiteIcon();
			// Loads the id into the player; message 2 then starts playback through mHandler.
			videoPlayer.setCCVideoPath("YOUR_CC_USER_ID", id);
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 界面的控制
	 */
	private void bindVideoListener() {
		// Replaces the loader set by executeVideoRight, so later taps toggle play and pause.
		PlayControlListener listener = new PlayControlListener();
		xm_rl_vv_iv_play.setOnClickListener(listener);

		videoPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The loading dialog closes first; playback is stopped before the dialog shows and
				// again when its button is tapped.
				pd.dismiss();
				videoPlayer.stopPlayback();
				
				new AlertDialog.Builder(VideoRightActivity.this)
				.setTitle("对不起")
				.setMessage("视频播放失败，请稍候重试")
				.setPositiveButton("知道了", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						videoPlayer.stopPlayback();
					}
				}).setCancelable(false)
				.show();
				
						
				return false;
			}
		});

		videoPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// duration captured here is the basis for seek targets and progress ratios.
				duration = mp.getDuration();
				setFormatTime(durationTv, duration);
				xm_rl_vv_iv_play
						.setBackgroundResource(R.drawable.selector_player_pause);
				// Progress ticks start now, and the controls hide one second later.
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				Message msg = myHandler.obtainMessage(FADE_OUT);
				myHandler.removeMessages(FADE_OUT);
				myHandler.sendMessageDelayed(msg, 1000);

				isPrepared = true;
				if (pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		});

		videoPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Reaching the end closes the screen.
				finish();
			}

		});

		videoPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// A drag pauses the player before seeking; playback resumes here unless the user
				// had paused it.
				if (!isPaused) {
					videoPlayer.start();
				}
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// With duration 600000 ms and progress 250, newposition = 150000 ms; the long
					// cast keeps duration × progress from overflowing int for videos longer than
					// about 35.8 minutes.
					newposition = ((long) duration * progress) / 1000;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// While dragging, the progress ticks stop so they cannot overwrite the thumb, and
				// the pending auto-hide is cancelled so the controls stay up. A release without a
				// move seeks to where the thumb is.
				newposition = ((long) duration * arg0.getProgress()) / 1000;
				mDragging = true;
				myHandler.removeMessages(PROGRESS_CHANGED);
				myHandler.removeMessages(FADE_OUT);

			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				mDragging = false;
				// Pausing before seekTo leaves the restart decision to onSeekComplete; auto-hide
				// is re-armed for one second after release.
				videoPlayer.pause();
				videoPlayer.seekTo((int) newposition);
				Message msg = myHandler.obtainMessage(FADE_OUT);
				myHandler.removeMessages(FADE_OUT);
				myHandler.sendMessageDelayed(msg, 1000);
			}
		});
	}

	private class PlayControlListener implements OnClickListener {
		public void onClick(View view) {
			// Each tap saves the position and pushes the auto-hide back to one second from now.
			currentPosition = videoPlayer.getCurrentPosition();
			Message msg = myHandler.obtainMessage(FADE_OUT);
			myHandler.removeMessages(FADE_OUT);
			myHandler.sendMessageDelayed(msg, 1000);
			switch (view.getId()) {
			case R.id.right_xm_rl_vv_iv_play: // 播放和暂停换图
				if (videoPlayer.isPlaying()) {
					videoPlayer.pause();
					xm_rl_vv_iv_play
							.setBackgroundResource(R.drawable.selector_player_play);
					myHandler.removeMessages(PROGRESS_CHANGED);
				} else {
					// If the last drag target was the very end, playback restarts from 0.
					if (newposition == duration) {
						newposition = 0;
						videoPlayer.seekTo(0);
					}
					videoPlayer.start();
					myHandler.sendEmptyMessage(PROGRESS_CHANGED);
					xm_rl_vv_iv_play
							.setBackgroundResource(R.drawable.selector_player_pause);
				}
				// isPaused follows the player after every play/pause click, also when a call or
				// onPause paused it. onSeekComplete reads it to decide whether to resume after a seek.
				isPaused = !videoPlayer.isPlaying();
				break;

			}
		}
	}

	/**
	 * 进行键盘的监听，当单击返回键时，结束当前的两个界面，返回主界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("mine","onkeydown11");
		// In portrait, Back resets the shared StaticData and closes both this activity and the
		// hosting AudioAndVideoActivity; in landscape onBackPressed returns to portrait instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("mine","onkeydown22");
			StaticData.resetData();
			getInstance().finish();
			AudioAndVideoActivity.getInstantce().finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取视频的播放的进度条时间
	 * 
	 * @param textView
	 */
	private void setFormatTime(TextView textView, int time) {
		// 3725000 ms gives 3725 s: hh = 1, mm = 125 / 60 = 2, ss = 5, shown as "01:02:05".
		int second = time / 1000;
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;

		String strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		textView.setText(strTemp);
	}

	/**
	 * 布局隐藏的方法
	 */
	public void hide() {
		xm_rl_rl_center.setVisibility(View.INVISIBLE);
		bottomWidgetLayout.setVisibility(View.INVISIBLE);
		// Ticks stop while hidden; show restarts them.
		myHandler.removeMessages(PROGRESS_CHANGED);
		mShowing = false;
	}

	/**
	 * 设置中间的暂停播放按钮的显示和正常显示一样
	 */
	private void show() {
		// While playing, the button shows the pause icon; otherwise its icon is left unchanged.
		if (videoPlayer.isPlaying()) {
			if (videoPlayer.isPlaying()) {
				xm_rl_vv_iv_play
						.setBackgroundResource(R.drawable.selector_player_pause);
			}else{
				xm_rl_vv_iv_play
						.setBackgroundResource(R.drawable.selector_player_play);
			}
		}
		xm_rl_rl_center.setVisibility(View.VISIBLE);
		bottomWidgetLayout.setVisibility(View.VISIBLE);
		// Restarts progress ticks and schedules auto-hide 1.8 s later through myHandler.
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		mShowing = true;
		Message msg = myHandler.obtainMessage(FADE_OUT);
		myHandler.removeMessages(FADE_OUT);
		myHandler.sendMessageDelayed(msg, 1800);
	}

	@SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case FADE_OUT: {
				// Back on the loading dialog now also closes the activity.
				pd.setOnKeyListener(new OnKeyListener() {
	
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							if (pd.isShowing()) {
								pd.dismiss();
							}
							finish();
						}
	
						return false;
					}
				});
				mHandler.sendEmptyMessage(2);
				break;
			}
			
			case 2:
				// Each message 2 starts the player, rebinds every player and seek-bar listener,
				// then hides the controls.
				if (isConPlayVideo) {
					videoPlayer.requestFocus();
					videoPlayer.start();
					bindVideoListener();
					hide();
				}
				break;
			}
		}
	};

	private boolean mDragging;
	@SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				// Ticks stop while dragging or before prepare, and the chain stays stopped until
				// something posts PROGRESS_CHANGED again.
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

	private void setProgress() {
		int position = videoPlayer.getCurrentPosition();
		// Position 150000 of 600000 gives 1000 × 150000 / 600000 = 250; long math keeps 1000 ×
		// position from overflowing int.
		long pos = 1000L * position / duration;
		seekBar.setProgress((int) pos);
		setFormatTime(hasplayedTv, position);
	}

	@Override
	protected void onPause() {
		myHandler.removeMessages(PROGRESS_CHANGED);
		// Saved so onRestart can seek back here.
		currentPosition = videoPlayer.getCurrentPosition();
		if (videoPlayer.isPlaying()) {
			videoPlayer.pause();
			play_state = true;
		} else {
			play_state = false;
		}
		xm_rl_vv_iv_play.setBackgroundResource(R.drawable.selector_player_play);
		super.onPause();
	}

	@Override
	protected void onResume() {

		// play_state restarts playback that onPause stopped, with its icon and ticks.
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

	@Override
	protected void onRestart() {
		// Returns to the position saved by onPause; onResume runs after this and may restart
		// playback.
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
	 * 视频解析中老师的信息的显示和控制
	 */
	private void getVideoContent() {
		// Only the teacher line stays visible; label, category, upload time and introduction get
		// text but are hidden.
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
	
    class TeleListener extends PhoneStateListener {
        
        @Override
        public void onCallStateChanged(int state, String incomingNumber) { 
            super.onCallStateChanged(state, incomingNumber);
            switch(state) {
                case TelephonyManager.CALL_STATE_IDLE: // 电话状态为：无任何状态(通话挂断)
                	System.out.println("电话挂了");                
                	// When a call ends, the icon and progress ticks follow whatever the player is
                	// doing, and play_state is cleared so onResume will not restart playback.
                	if (videoPlayer.isPlaying()) {
                        myHandler.sendEmptyMessage(PROGRESS_CHANGED);
                        xm_rl_vv_iv_play
                                .setBackgroundResource(R.drawable.selector_player_pause);
                	}else{
                		xm_rl_vv_iv_play
                				.setBackgroundResource(R.drawable.selector_player_play);
                	}
                	play_state = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 电话状态为：通话状态(接通)
                case TelephonyManager.CALL_STATE_RINGING: // 电话状态为：电话铃响(来电)
                    // On a ringing or answered call, the position is saved and playback is
                    // paused, so a tap on play resumes it. The button shows play.
                    myHandler.removeMessages(PROGRESS_CHANGED);
                    currentPosition = videoPlayer.getCurrentPosition();
                    videoPlayer.pause();
                    play_state = true;
                    xm_rl_vv_iv_play
                            .setBackgroundResource(R.drawable.selector_player_play);
                    break;
            }
        }
    } 
}
