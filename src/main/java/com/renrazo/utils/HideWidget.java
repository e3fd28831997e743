/*
 * Static helpers that switch groups of views between VISIBLE and GONE for the player screens:
 * transport buttons, the seek bar row, the video title, header widgets, content labels and the
 * full-screen button, plus one that picks the play button image. GONE removes a view from layout,
 * so the remaining views move into its space rather than leaving a gap. Every helper touches each
 * view it is given, so none of the arguments may be null.
 */
package com.renrazo.utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;

/**
 * 实现一些View的隐藏和显示
 *
 */
public class HideWidget
{
	public static void hideButton(ImageView play, ImageButton next,
			ImageButton previous)
	{
		play.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		previous.setVisibility(View.GONE);
	}

	public static void showButton(ImageView play, ImageButton next,
			ImageButton previous)
	{
		play.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
		previous.setVisibility(View.VISIBLE);
	}

	public static void hideSeekBar(SeekBar sek, TextView start, TextView stop,
			LinearLayout lil)
	{
		sek.setVisibility(View.GONE);
		start.setVisibility(View.GONE);
		stop.setVisibility(View.GONE);
		lil.setVisibility(View.GONE);
	}

	/**
	 * Unlike the other three views, stop is set GONE here as well, so after this call the end time
	 * label stays hidden. Among these helpers only showVideoSeek makes it visible.
	 */
	public static void showSeekBar(SeekBar sek, TextView start, TextView stop,
			LinearLayout lil)
	{
		sek.setVisibility(View.VISIBLE);
		start.setVisibility(View.VISIBLE);
		stop.setVisibility(View.GONE);
		lil.setVisibility(View.VISIBLE);
	}

	// 隐藏视频界面上面的标题
	public static void hideVTitle(ImageButton vback, TextView title)
	{
		vback.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
	}

	// 显示视频界面上的标题
	public static void showVTitle(ImageButton vback, TextView title)
	{
		vback.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * The left, middle and translate_title parameters are TextViews, while hideWidget takes
	 * ImageButtons under the same names, so one set of views cannot be passed to both methods.
	 */
	public static void showWidget(ImageButton back, TextView title,
			TextView left, TextView middle, TextView translate_title,
			final ImageButton collection)
	{
		left.setVisibility(View.VISIBLE);
		middle.setVisibility(View.VISIBLE);
		translate_title.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		collection.setVisibility(View.VISIBLE);

	}

	public static void hideWidget(ImageButton back, TextView title,
			ImageButton left, ImageButton middle,
			ImageButton translate_title, final ImageButton collection)
	{
		left.setVisibility(View.GONE);
		middle.setVisibility(View.GONE);
		translate_title.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		back.setVisibility(View.GONE);
		collection.setVisibility(View.GONE);

	}
	/**
	 * 隐藏翻译标题等指示
	 * @param teacher
	 * @param label
	 * @param categroy
	 * @param introduce
	 * @param upload
	 */
	public static void  hideContent(TextView teacher,TextView label,TextView categroy
			,TextView introduce ,TextView upload)
	{
		teacher.setVisibility(View.GONE);//讲者
		label.setVisibility(View.GONE);
		categroy.setVisibility(View.GONE);
		introduce.setVisibility(View.GONE);//写作题目介绍
		upload.setVisibility(View.GONE);
	}
	/**
	 * 显示翻译的标题等指示
	 * @param teacher
	 * @param label
	 * @param categroy
	 * @param introduce
	 * @param upload
	 */
	public static void showContent(TextView teacher,TextView label,TextView categroy
			,TextView introduce ,TextView upload)
	{
		teacher.setVisibility(View.VISIBLE);//讲者
		label.setVisibility(View.VISIBLE);
		categroy.setVisibility(View.VISIBLE);
		introduce.setVisibility(View.VISIBLE);//写作题目介绍
		upload.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * 显示横屏的进度条
	 * @param start
	 * @param stop
	 * @param seekbar
	 * @param playright
	 */
	public static void showVideoSeek(TextView start,TextView stop,
			SeekBar seekbar,ImageButton playright )
	{
		start.setVisibility(View.VISIBLE);
		stop.setVisibility(View.VISIBLE);
		seekbar.setVisibility(View.VISIBLE);
		playright.setVisibility(View.VISIBLE);
	}

	public static void hideFull(ImageButton full)
	{
		full.setVisibility(View.GONE);

	}

	public static void showFull(ImageButton full)
	{
		full.setVisibility(View.VISIBLE);

	}

	/**
	 * true sets the pause_button image and false sets pause_play_button. PlayingWork sets the
	 * first while audio plays and the second when it completes. A null Boolean throws
	 * NullPointerException when it is unboxed.
	 */
	public static void changePlayButton(Boolean bo, ImageView imagebutton)
	{
		if (bo)
		{
			imagebutton.setBackgroundResource(R.drawable.pause_button);
		} else
		{
			imagebutton.setBackgroundResource(R.drawable.pause_play_button);
		}
	}

}
