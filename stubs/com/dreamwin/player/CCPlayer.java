/*
 * Stand-in for the CC video player (com.dreamwin.player.CCPlayer): a VideoView that plays a CC
 * video by its id and also reports finished seeks. The CC video service is not rebuilt; ids
 * become addresses on cc.example.
 */
package com.dreamwin.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CCPlayer extends VideoView {
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

	public CCPlayer(Context context) {
		super(context);
		listenToPlayer();
	}

	public CCPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenToPlayer();
	}

	public CCPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		listenToPlayer();
	}

	public void setCCVideoPath(String userId, String videoId) {
		setVideoURI(Uri.parse("http://cc.example/video/" + userId + "/" + videoId + ".mp4"));
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	/**
	 * The VideoView's player is only reachable once prepared: the seek listener is joined there.
	 */
	private void listenToPlayer() {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer player) {
						if (seekCompleteListener != null) {
							seekCompleteListener.onSeekComplete(player);
						}
					}
				});
				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
			}
		});
	}
}
