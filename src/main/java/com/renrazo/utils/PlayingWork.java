/*
 * Plays audio through one static MediaPlayer shared by every instance and keeps a seek bar,
 * elapsed and total time labels and a play button in step with it. The constructor starts a Timer
 * that fires every 500 ms on a background thread. When audio is playing and the bar is not held,
 * the timer posts to handleProgress, which updates the views on the thread that built this object.
 * play() loads and starts a URL, onCompletion rewinds the display, and cancelTimer must be called
 * when the screen is done or the timer keeps firing.
 */
package com.renrazo.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放音频 ，设置主线程各个原件
 *
 */
public class PlayingWork implements SeekBar.OnSeekBarChangeListener,
		Runnable, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
	private TextView start, stop;
	private ImageView btn_play;
	private SeekBar seekBar;
	private Context context;
	private int state;
	/**
	 * Shared by all instances: 0 before any play, 2 once play() has started audio, 1 after a track
	 * completes.
	 */
	public static int play_state = 0;
	public static MediaPlayer mp;
	private Timer mTimer = new Timer();

	public PlayingWork(Context context, int state, ImageView btn_play,
			SeekBar seekBar, TextView start, TextView stop)
	{
		this.state = state;
		this.context = context;
		this.start = start;
		this.stop = stop;
		this.seekBar = seekBar;
		this.btn_play = btn_play;
		// Created only once, so later instances reuse the same player and one instance's play()
		// replaces whatever another was playing.
		if (mp == null)
		{
			mp = new MediaPlayer();
		}
		// Refreshes progress every 500 ms from construction until cancelTimer.
		mTimer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * Ends the progress timer; the screen calls it when it closes.
	 */
	public void cancelTimer()
	{
		mTimer.cancel();
	}

	/*
	 * 
	 * 此处开始播放
	 */
	public void play(String url)
	{
		try
		{
			mp.reset();
			mp.setDataSource(url);
			mp.setOnErrorListener(this);
			mp.setOnCompletionListener(this);
			// prepare() is synchronous and blocks the calling thread while the source loads. On
			// any caught exception play_state keeps its old value.
			mp.prepare(); // prepare May take time
			mp.start();
			play_state = 2;
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * what 2 carries arg1 = played ms and arg2 = total ms.
	 */
	Handler handler11 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)

		{

			switch (msg.what)
			{
			case 2:

				start.setText(forMateTime(msg.arg1));
				stop.setText(forMateTime(msg.arg2));
				seekBar.setProgress(msg.arg1);
				seekBar.setMax(msg.arg2);
				break;
			case 3:

				stop.setText(forMateTime(Integer(msg.obj)));
				seekBar.setMax(Integer(msg.obj));
				Log.i("wyy", "Integer(msg.obj):" + Integer(msg.obj));
				break;

			default:
				break;

			}


		}

		private int Integer(Object obj)
		{
			return 0;
		}

	};

	public void progress()
	{
		new Thread()
		{
			@Override
			public void run()
			{
			}
		}.start();
	}

	/**
	 * 毫秒转分钟形式显示
	 */
	public static String forMateTime(int durctions)
	{
		// Counts whole seconds only, so 125000 ms is 2 minutes and 5 seconds, shown as 02:05. The
		// minutes field grows past two digits at an hour or more.
		return String.format("%02d:%02d", durctions / 1000 / 60, durctions / 1000 % 60);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// The bar runs 0..max over the track, as the progress timer sets it.
		mp.seekTo(seekBar.getProgress() * mp.getDuration() / seekBar.getMax());
	}

	@Override
	public void run()
	{
		int total_time = mp.getDuration();
		int duration = total_time;
		Log.i("wyy", "total_____________:" + total_time);
		for (int i = 0; i <= total_time; i++)
		{
			int play_time = mp.getCurrentPosition();// 已播放时间
			if (mp.isPlaying())
			{
				handler11.sendMessage(handler11.obtainMessage(2, play_time,
						duration));// 已播放的时间也是拖动条的当前刻度
				Log.i("wyy", "play_time:" + play_time + "total_time:"
						+ duration);
			}
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * 一个播放错误回调
	 */
	@Override
	public boolean onError(MediaPlayer mp1, int what, int extra)
	{
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion.
		return false;
	}

	/**
	 * 一个播放完成的回调
	 */
	@Override
	public void onCompletion(MediaPlayer player)
	{
		seekBar.setProgress(0);
		start.setText("00:00");
		// 同时停止播放器
		player.stop();
		play_state = 1;
		btn_play.setBackgroundResource(R.drawable.pause_play_button);
	}

	TimerTask mTimerTask = new TimerTask()
	{
		@Override
		public void run()
		{
			// The timer thread only checks state and posts a message; views change in
			// handleProgress. Skipping while the bar is pressed keeps a drag from being
			// overwritten.
			if (mp != null && mp.isPlaying() && !seekBar.isPressed())
			{
				handleProgress.sendEmptyMessage(0);

			}
		}
	};

	Handler handleProgress = new Handler()
	{
		@Override
		public void handleMessage(Message msg)

		{
			btn_play.setBackgroundResource(R.drawable.pause_button);
			int position = mp.getCurrentPosition();
			int duration = mp.getDuration();

			if (duration > 0)
			{
				// Scales position to the bar's range: with max 100, position 30000 and duration
				// 120000 ms this gives 25.
				long pos = seekBar.getMax() * position / duration;
				seekBar.setProgress((int) pos);
				start.setText(forMateTime(position));
				stop.setText(forMateTime(duration));
			}
		}
	};

}
