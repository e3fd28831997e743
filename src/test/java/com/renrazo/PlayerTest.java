/*
 * Tests the course player AudioAndVideoActivity and the three tab activities it hosts: AudioLeft
 * for audio, CCMePlayerActivity for courseware and VideoRightActivity for video. Most tests reach
 * it through TPODetailActivity's question grid. open then gives each tab the player as its parent
 * and waits for the audio tab to finish loading. Tabs are reached through their static getInstance
 * methods, and course data is read from StaticData, which the tests both set and check.
 * ShadowMediaPlayer reports every source as 60 s long unless a test changes it, and prepared calls
 * the video player's prepared listener by hand.
 */
package com.renrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dreamwin.player.CCPlayer;
import com.jalrodex.tpocourse.R;
import com.renrazo.activities.AudioAndVideoActivity;
import com.renrazo.activities.AudioLeft;
import com.renrazo.activities.CCMePlayerActivity;
import com.renrazo.activities.MainActivity2;
import com.renrazo.activities.TPODetailActivity;
import com.renrazo.activities.VideoRightActivity;
import com.renrazo.database.DBHelper;
import com.renrazo.utils.PlayingWork;
import com.renrazo.utils.StaticData;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends Host {
	/**
	 * Base of the video URLs; each course appends its video id and ".mp4".
	 */
	private static final String CC = "http://cc.example/video/YOUR_CC_USER_ID/";
	/**
	 * Controller of the player opened last, kept so tests can change its configuration or destroy
	 * it.
	 */
	private ActivityController<AudioAndVideoActivity> screen;

	@Before
	public void setUp() {
		// MediaInfo(60000, 0) gives every audio source a length of 60 s and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** PlayingWork's timers outlive the test: stop the audio and let any update they sent arrive. */
	@After
	public void tearDown() throws InterruptedException {
		// reset stops the shared MediaPlayer. The sleep lets timer threads post their last update,
		// and the idle runs it before the next test.
		if (PlayingWork.mp != null) {
			PlayingWork.mp.reset();
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** As the home, ReadAndListen and TPODetail screens lead there: taps question n of a section. */
	private AudioAndVideoActivity question(String tpo, String section, boolean read, int n) {
		// The title ends in "-", and the player shows it with the question number after it:
		// "TPO3-Lecture2-" and 2 give "TPO3-Lecture2-2".
		StaticData.title = tpo + "-" + section + "-";
		StaticData.titleTpo = tpo;
		StaticData.titlePassage = section;
		// readOrWirte 1 means reading, with the section under readItem; 2 means writing, with the
		// section under writeItem.
		Intent intent = new Intent().putExtra(StaticData.tpoicIndex, tpo)
				.putExtra(StaticData.readOrWirte, read ? 1 : 2)
				.putExtra(read ? StaticData.readItem : StaticData.writeItem, section);
		TPODetailActivity detail = Robolectric.buildActivity(TPODetailActivity.class, intent).setup().get();
		GridView grid = detail.findViewById(R.id.tpo_detail_grid);
		// The grid gets its adapter only once the detail screen's data has arrived.
		waitFor(() -> grid.getAdapter() != null);
		// Grid positions start at 0, so question n is position n - 1.
		grid.performItemClick(null, n - 1, n - 1);
		return open(started(detail));
	}

	private static Intent started(Activity from) {
		Intent[] next = new Intent[1];
		// Polls until the activity has started something. The one-element array carries the Intent
		// out of the lambda, which may only write into an effectively final reference's contents.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen; a device gives each tab its ActivityGroup as getParent(). */
	private AudioAndVideoActivity open(Intent intent) {
		// Each tab's shadow gets the player as parent, so calls through getParent() reach it.
		screen = Robolectric.buildActivity(AudioAndVideoActivity.class, intent).setup();
		shadowOf(AudioLeft.getInstance()).setParent(screen.get());
		shadowOf(CCMePlayerActivity.getInstance()).setParent(screen.get());
		shadowOf(VideoRightActivity.getInstance()).setParent(screen.get());
		// The audio tab hides v_progr once its data has loaded.
		waitFor(() -> AudioLeft.getInstance().findViewById(R.id.v_progr).getVisibility() == View.GONE);
		return screen.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles after the tap, so handlers the click posted have run before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static int resId(Drawable d) {
		// Returns 0 for a missing drawable, so a comparison with a resource id fails as an
		// assertion instead of throwing.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** What the device does once the video's first frames arrived. */
	private static MediaPlayer prepared(CCPlayer player) throws Exception {
		// A shadow MediaPlayer is prepared on the CCPlayer's URI and handed to the player's
		// prepared listener, so durations come from the media info set for the test.
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(shadowOf(player).getVideoURIString());
		mp.prepare();
		shadowOf(player).getOnPreparedListener().onPrepared(mp);
		return mp;
	}

	@Test
	public void questionOpensThePlayerWithItsContentAndEachTabPlaysItsMedia() {
		// Question 2 of TPO3 Lecture2 is course 77.
		AudioAndVideoActivity player = question("TPO3", "Lecture2", false, 2);
		assertEquals("TPO3-Lecture2-2", text(player, R.id.contenttitle));
		AudioLeft left = AudioLeft.getInstance();
		assertEquals("TPO3 听力 Lecture2 第2题：原文与要点解析。本题考查对文章主旨和细节的理解。", text(left, R.id.essay1));
		assertEquals("http://courses.example/audio/77.mp3|张悦|听力|Lecture2|2014-03-15|张悦老师讲解TPO3听力Lecture2第2题，"
				+ "包括题型分析与解题步骤。", String.join("|", StaticData.audio, StaticData.teachername,
				StaticData.label, StaticData.category, StaticData.upload, StaticData.introduce));

		// rg1 selects the audio tab, and its play button starts PlayingWork.mp.
		click(player, R.id.rg1);
		click(left, R.id.play);
		assertTrue(PlayingWork.mp.isPlaying());
		// Moving the looper clock on 5 s moves the played position to 00:05. The stop time shows
		// the 60000 ms length as 01:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> text(left, R.id.starttime).equals("00:05"));
		assertEquals("01:00", text(left, R.id.stoptime));

		// Switching to the courseware tab pauses the audio.
		click(player, R.id.rg2);
		assertFalse(PlayingWork.mp.isPlaying());
		click(CCMePlayerActivity.getInstance(), R.id.xm_rl_vv_iv_play);
		CCPlayer ppt = CCMePlayerActivity.getCCPlayer();
		// The courseware URI is CC plus this course's video id.
		assertEquals(CC + "5D2A9C71E3B04F68A1C7E2F977.mp4", shadowOf(ppt).getVideoURIString());
		assertTrue(ppt.isPlaying());

		// rg3 selects the video tab. Leaving the courseware pauses it, and going back to rg2
		// pauses the video.
		click(player, R.id.rg3);
		assertFalse(ppt.isPlaying());
		click(VideoRightActivity.getInstance(), R.id.right_xm_rl_vv_iv_play);
		CCPlayer video = VideoRightActivity.getVideoPlayer();
		assertEquals(CC + "8B3E1F07C4D92A56E0B7D13C77.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		click(player, R.id.rg2);
		assertFalse(video.isPlaying());

		// the audio tab pauses the courseware or video that it covers
		click(CCMePlayerActivity.getInstance(), R.id.xm_rl_vv_iv_play);
		assertTrue(ppt.isPlaying());
		click(player, R.id.rg1);
		assertFalse(ppt.isPlaying());
		click(player, R.id.rg3);
		click(VideoRightActivity.getInstance(), R.id.right_xm_rl_vv_iv_play);
		assertTrue(video.isPlaying());
		click(player, R.id.rg1);
		assertFalse(video.isPlaying());
	}

	@Test
	public void bannerOpensThePlayerOnItsCourseAndBackClearsAndCloses() {
		MainActivity2 home = Robolectric.setupActivity(MainActivity2.class);
		View banner = home.findViewById(R.id.main_suggest_course);
		waitFor(() -> banner.getBackground() != null);
		banner.performClick();
		AudioAndVideoActivity player = open(shadowOf(home).getNextStartedActivity());
		assertEquals("TPO3-Passage1-2", text(player, R.id.contenttitle));
		// The banner course is id 60, found at StaticData.position in allinfo, and its audio URL
		// is built from the id as 60.mp3.
		assertEquals(60, StaticData.allinfo.get(StaticData.position).getId());
		assertEquals("http://courses.example/audio/60.mp3", StaticData.audio);
		assertEquals("讲师:张悦", text(CCMePlayerActivity.getInstance(), R.id.teachername));

		// play_next starts course 61 as question 3.
		click(CCMePlayerActivity.getInstance(), R.id.play_next);
		Intent next = started(player);
		assertEquals(61, next.getIntExtra(StaticData.tpoItemId, 0));
		AudioAndVideoActivity third = open(next);
		assertEquals("TPO3-Passage1-3", text(third, R.id.contenttitle));

		// contentback finishes the screen and empties audio, ppt, video and essay, so their
		// concatenation is "".
		click(third, R.id.contentback);
		assertTrue(third.isFinishing());
		assertEquals("", StaticData.audio + StaticData.ppt + StaticData.video + StaticData.essay);
	}

	@Test
	public void starAddsThenRemovesTheCourseAndEachTabShowsTheStoredState() {
		AudioAndVideoActivity player = question("TPO3", "Lecture2", false, 2);
		ImageView star = player.findViewById(R.id.audiocollection);
		// The star starts as collection_before since nothing is saved. A tap stores course 77 and
		// switches the icon.
		assertEquals(R.drawable.collection_before, resId(star.getDrawable()));
		click(player, R.id.audiocollection);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collection_after, resId(star.getDrawable()));
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor row = db.query_collection();
		assertTrue(row.moveToFirst());
		// Columns 1 to 3 hold the id, title and teacher.
		assertEquals("77 TPO3-Lecture2-第2题 张悦", row.getInt(1) + " " + row.getString(2) + " " + row.getString(3));
		row.close();

		// Reopening the same question reads the stored state, so the star already shows as saved.
		AudioAndVideoActivity again = question("TPO3", "Lecture2", false, 2);
		ImageView shown = again.findViewById(R.id.audiocollection);
		assertEquals(R.drawable.collection_after, resId(shown.getDrawable()));
		// The star is toggled from the video tab, so it must work with that tab showing.
		click(again, R.id.rg3);
		click(again, R.id.audiocollection);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collection_before, resId(shown.getDrawable()));
		row = db.query_collection();
		assertEquals(0, row.getCount());
		row.close();
		db.close();
	}

	@Test
	public void previousAndNextWrapAroundAndRollBackWhenTheServerFails() throws Exception {
		AudioAndVideoActivity fourth = question("TPO3", "Lecture2", false, 4);
		// Question 4 is the last in this section, so next wraps to question 1. The video tab's
		// previous on question 1 then wraps back to question 4, course 79.
		click(AudioLeft.getInstance(), R.id.next);
		AudioAndVideoActivity first = open(started(fourth));
		assertEquals("TPO3-Lecture2-1", text(first, R.id.contenttitle));
		click(VideoRightActivity.getInstance(), R.id.play_right_last);
		AudioAndVideoActivity last = open(started(first));
		assertEquals("TPO3-Lecture2-4", text(last, R.id.contenttitle));
		assertEquals(79, StaticData.allinfo.get(StaticData.position).getId());

		api.stop();
		// With the server stopped the request fails. The network toast shows, titleIndex still
		// names question 4, and no screen starts.
		click(CCMePlayerActivity.getInstance(), R.id.play_next);
		waitFor(() -> "请检查你的网络，或网速太慢请求不到数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("第4题", StaticData.titleIndex);
		assertNull(shadowOf(last).getNextStartedActivity());
		assertFalse(last.isFinishing());

		// the server no longer has a course for question 1: the screen stays on question 4
		restartServerWith("\"TPO3\"", "\"TPO33\"");
		// restartServerWith starts the stopped server on data where "TPO3" is renamed "TPO33", so
		// this lookup finds no course.
		click(CCMePlayerActivity.getInstance(), R.id.play_next);
		waitFor(() -> "亲，暂无发布符合该条件的课程哦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("第4题", StaticData.titleIndex);
		// The altered server is stopped, and restartServer starts one on the original data, since
		// the data property was already cleared.
		api.stop();
		restartServer();
		// From question 4, play_last goes to question 3 without wrapping.
		click(CCMePlayerActivity.getInstance(), R.id.play_last);
		assertEquals("TPO3-Lecture2-3", text(open(started(last)), R.id.contenttitle));
	}

	@Test
	public void audioPlaysPausesSeeksAndShowsTheRightButtonAfterTheEnd() throws Exception {
		// Threads alive before the test, so the timer threads the screen starts can be told apart
		// at the end.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		AudioAndVideoActivity player = question("TPO1", "Passage1", true, 1);
		click(player, R.id.rg1);
		AudioLeft left = AudioLeft.getInstance();
		ImageView play = left.findViewById(R.id.play);
		click(left, R.id.play);
		// The background becomes pause_button once playing. The next tap pauses and shows
		// pause_play_button, and the tap after that plays again.
		waitFor(() -> resId(play.getBackground()) == R.drawable.pause_button);
		click(left, R.id.play);
		assertFalse(PlayingWork.mp.isPlaying());
		assertEquals(R.drawable.pause_play_button, resId(play.getBackground()));
		click(left, R.id.play);
		assertTrue(PlayingWork.mp.isPlaying());

		SeekBar bar = left.findViewById(R.id.pb);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Drives the listener as a drag would. Progress 50 lands at 30000 ms of 60000, within 500
		// ms, which means the bar's range is 100.
		drag.onStartTrackingTouch(bar);
		bar.setProgress(50);
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, PlayingWork.mp.getCurrentPosition(), 500);

		// Idling 31 s from the 30 s mark passes the 60 s end, so playback stops and the play image
		// returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertFalse(PlayingWork.mp.isPlaying());
		assertEquals(R.drawable.pause_play_button, resId(play.getBackground()));
		click(left, R.id.play);
		assertTrue(PlayingWork.mp.isPlaying());
		waitFor(() -> resId(play.getBackground()) == R.drawable.pause_button);
		// The icon is set only as the background, and the image drawable stays null.
		assertNull(play.getDrawable());

		// closing the screen ends its progress timer
		screen.pause().stop().destroy();
		// Each new thread named "Timer-" must end within 8 s of destroy.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				thread.join(8000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void videoTabsFollowTheRotationSeekAndPauseOnACall() throws Exception {
		AudioAndVideoActivity player = question("TPO2", "Conversation1", false, 1);
		CCMePlayerActivity tab = CCMePlayerActivity.getInstance();
		// Taps play on the courseware tab, then delivers the prepared callback as a device would.
		click(tab, R.id.xm_rl_vv_iv_play);
		prepared(CCMePlayerActivity.getCCPlayer());
		// Landscape qualifiers and a configuration change hide the player's top bar and the tab's
		// bottom bar.
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
		assertEquals(View.GONE, player.findViewById(R.id.topall).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.cc_play_bottom).getVisibility());
		// Back in landscape does not close the screen; it requests portrait orientation instead.
		back(tab);
		assertFalse(player.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		screen.configurationChange();
		assertEquals(View.VISIBLE, player.findViewById(R.id.topall).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.cc_play_bottom).getVisibility());

		click(player, R.id.rg3);
		click(VideoRightActivity.getInstance(), R.id.right_xm_rl_vv_iv_play);
		CCPlayer video = VideoRightActivity.getVideoPlayer();
		MediaPlayer device = prepared(video);
		SeekBar bar = VideoRightActivity.getInstance().findViewById(R.id.right_video_pb_seekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Progress 250 gives 15000 ms of 60000, so the video bar's range is 1000: 250 / 1000 ×
		// 60000 = 15000.
		drag.onProgressChanged(bar, 250, true);
		drag.onStopTrackingTouch(bar);
		assertEquals(15000, video.getCurrentPosition());
		// The prepared MediaPlayer is seeked as a device would, and the looper is idled; the video
		// must still be playing afterwards.
		device.seekTo(15000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isPlaying());
		TelephonyManager phone = VideoRightActivity.getInstance().getSystemService(TelephonyManager.class);
		// A ringing call, set through the telephony shadow, pauses the video. An idle call state
		// alone does not resume it, so the next step needs a tap.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(video.isPlaying());

		// after the call a tap plays on, and a seek keeps it playing
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		click(VideoRightActivity.getInstance(), R.id.right_xm_rl_vv_iv_play);
		assertTrue(video.isPlaying());
		drag.onStartTrackingTouch(bar);
		drag.onStopTrackingTouch(bar);
		device.seekTo(15000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.isPlaying());

		// in landscape Back turns the video upright; upright it closes the screen
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
		back(VideoRightActivity.getInstance());
		assertFalse(player.isFinishing());
		RuntimeEnvironment.setQualifiers("+port");
		screen.configurationChange();
		back(VideoRightActivity.getInstance());
		assertTrue(player.isFinishing());
	}

	@Test
	public void emptyIdsHideTheAudioControlsAndShowTheNotPublishedIcon() {
		// TPO3 Passage2 question 1 has empty media ids. The audio controls are gone, and both
		// video tabs toast and show the not-published icon.
		AudioAndVideoActivity player = question("TPO3", "Passage2", true, 1);
		AudioLeft left = AudioLeft.getInstance();
		for (int id : new int[] { R.id.play, R.id.next, R.id.previous, R.id.pb, R.id.lil }) {
			assertEquals(View.GONE, left.findViewById(id).getVisibility());
		}
		click(CCMePlayerActivity.getInstance(), R.id.xm_rl_vv_iv_play);
		assertEquals("尚未发布课件", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, CCMePlayerActivity.getInstance().findViewById(R.id.noticonexist).getVisibility());
		click(player, R.id.rg3);
		// Resets the toasts, so the next assertion can't pass on the courseware tab's toast.
		ShadowToast.reset();
		click(VideoRightActivity.getInstance(), R.id.right_xm_rl_vv_iv_play);
		assertEquals("尚未发布课件", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE,
				VideoRightActivity.getInstance().findViewById(R.id.right_noticonexist).getVisibility());
	}

	@Test
	public void timesShowAsMinutesAndSecondsAndVideoLengthsWithHours() throws Exception {
		// forMateTime drops partial seconds: 9999 ms shows 00:09, 65000 shows 01:05 and 754000
		// shows 12:34.
		assertEquals("00:00 00:09 01:05 12:34", String.join(" ", PlayingWork.forMateTime(0),
				PlayingWork.forMateTime(9999), PlayingWork.forMateTime(65000), PlayingWork.forMateTime(754000)));
		// 3725000 ms is 1 h 2 min 5 s, which the video duration shows with hours as 01:02:05.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
		question("TPO1", "Lecture1", false, 1);
		click(CCMePlayerActivity.getInstance(), R.id.xm_rl_vv_iv_play);
		prepared(CCMePlayerActivity.getCCPlayer());
		assertEquals("01:02:05", text(CCMePlayerActivity.getInstance(), R.id.video_duration));
	}
}
