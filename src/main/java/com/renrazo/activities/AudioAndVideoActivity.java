/*
 * Hosts three child screens, an audio page and two player pages, inside one window: each is
 * started once through a LocalActivityManager, and their decor views are swapped in and out of a
 * content frame. A tab click pauses whatever the page being left is playing, restyles the three
 * tabs, records the new page in currentTabIndex and calls changeTab, which also tells the reused
 * child to refresh. The back button, the collect button and orientation changes are routed to the
 * child that matches currentTabIndex, reached through its static getInstance. Moving to the
 * previous or next question wraps the position around the question count and fetches that
 * question's courses on a worker thread. On success the activity restarts itself with the first
 * course; on any failure the position change is undone.
 */
package com.renrazo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrazo.dialog.CustomProgressdialog;
import com.renrazo.model.ContentInfo;
import com.renrazo.model.TpoItemData;
import com.renrazo.model.TpoItemInfo;
import com.renrazo.net.RequestJsonParser;
import com.renrazo.utils.Network;
import com.renrazo.utils.PlayingWork;
import com.renrazo.utils.SendAction;
import com.renrazo.utils.StaticData;
import com.jalrodex.tpocourse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 听音频、看讲义、看视频的切换页面
 */
@SuppressLint("ResourceAsColor")
public class AudioAndVideoActivity extends ActivityGroup {

    /**
     * Set to the newest instance in initView so that child activities can reach the group through
     * getInstantce; it only ever holds the latest instance.
     */
    private static AudioAndVideoActivity instantce;
    private ViewGroup contentViewLayout;
    /**
     * Decor views of the three children, indexed by the audioLeft, videoPlayerDemo and
     * videoRightActivity constants; changeTab looks pages up by these indices.
     */
    private ArrayList<View> pageViews;

    private TextView video_rg1, video_rg2, video_rg3;

    private TextView contenttitle;// 标题

    private ImageButton video_contentback, video_audiocollection;// 返回和收藏

    private LocalActivityManager activityManager = null;

    private LinearLayout topall;

    /**
     * The page on screen. It starts at videoPlayerDemo and each tab click updates it before
     * calling changeTab. It decides which child receives pause, collect and orientation events.
     */
    private int currentTabIndex;

    /**
     * Holds "last" or "next". It is set by onNextOrLast and read by backNextOrLast, which undoes
     * the move in the opposite direction.
     */
    private String tag; // 上一个和下一个的标识

    /**
     * These serve both as tab ids and as indexes into pageViews, so their values must match the
     * insertion order in initPageViews.
     */
    private final int audioLeft = 0, videoPlayerDemo = 1,
            videoRightActivity = 2;
    private String from;
    private String tpoItemName, tpoItemPicture;// 获取TPO课程详情标题/图片地址
    private int tpoItemId;// 课程ID

    private TpoItemData tpoItemData;
    private List<TpoItemInfo> itemInfoList;
    /**
     * Chooses between the read and the write query parameters in getTPOIndexData: 1 selects read,
     * and any other value, including the default -1, selects write.
     */
    private int index;// 分类标识
    /**
     * A 1-based position in the range 1..tpoCount. onNextOrLast moves it and backNextOrLast rolls
     * it back.
     */
    private int currentPosition;// 当前题目序号
    private int tpoCount = 0;// 每个TPO的总题目数

    /**
     * Query values that are forwarded unchanged on restart, so the next instance can build the
     * same kind of request.
     */
    private String readAction, writeAction, tpoPosition, readItem, writeItem;

    private ContentInfo ce;
    /**
     * Created by waitFor for each request and cancelled by mHandler when a result code arrives.
     */
    private CustomProgressdialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("mine", "onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.audio_and_video_layout);

        activityManager = getLocalActivityManager();
        currentTabIndex = videoPlayerDemo;
        // The call order matters: initView finds the title view that receiveMessage writes to, and
        // receiveMessage reads tpoItemId before initPageViews passes it to each child.
        initView();
        receiveMessage();
        initPageViews();
        onClickListener();
    }

    //进度条
    private void waitFor() {
        pd = new CustomProgressdialog(this, "正在加载...", true, true);
    }

    @Override
    protected void onResume() {
        Log.d("mine", "onResume()");
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        instantce = this;
        topall = (LinearLayout) findViewById(R.id.topall);
        video_rg1 = (TextView) findViewById(R.id.rg1);
        video_rg2 = (TextView) findViewById(R.id.rg2);
        video_rg3 = (TextView) findViewById(R.id.rg3);
        contenttitle = (TextView) findViewById(R.id.contenttitle);
        video_contentback = (ImageButton) findViewById(R.id.contentback);
        video_audiocollection = (ImageButton) findViewById(R.id.audiocollection);
        contentViewLayout = (ViewGroup) findViewById(R.id.td_audio_video_fl_content);
    }

    /**
     * 获取消息，选取相应的题目
     */
    private void receiveMessage() {
        // Copies the launch extras into fields and then builds the bar title from StaticData.
        // titleIndex must have the form 第N题: for 第12题, substring(1, 3) yields 12. Without 题,
        // indexOf returns -1 and substring throws.
        Intent intent = getIntent();
        tpoItemId = intent.getIntExtra(StaticData.tpoItemId, 0);
        from = intent.getStringExtra("from");

        if (from != null) {
            if (from.equals("mainActivity")) {

            }
        }
        tpoItemName = intent.getStringExtra(StaticData.tpoItemName);
        tpoItemPicture = intent.getStringExtra(StaticData.tpoItemPicture);
        tpoCount = intent.getIntExtra("count", 0);
        index = intent.getIntExtra("category", -1);
        currentPosition = intent.getIntExtra("currentPosition", 0);
        readAction = intent.getStringExtra("readAction");
        writeAction = intent.getStringExtra("writeAction");
        tpoPosition = intent.getStringExtra("tpoPosition");
        readItem = intent.getStringExtra("readItem");
        writeItem = intent.getStringExtra("writeItem");
        //设置标题栏上面的标题
        contenttitle.setText(StaticData.titleTpo + "-"
                + StaticData.titlePassage
                + "-"
                + StaticData.titleIndex.substring(1, StaticData.titleIndex
                .indexOf("题")));
    }

    /**
     * Only the two player pages receive the new configuration so they can reset their video
     * parameters; the audio page is not notified.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // activity检测到横竖屏切换时调用
        if (currentTabIndex == videoPlayerDemo) {
            CCMePlayerActivity.getInstance()
                    .onConfigurationChanged(newConfig);// 重新设置视频参数
        }

        if (currentTabIndex == videoRightActivity) {
            VideoRightActivity.getInstance().onConfigurationChanged(newConfig);// 重新设置视频参数
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Lets a child replace the bar title that receiveMessage set.
     */
    public void setTitle(String contentTitle) {
        contenttitle.setText(contentTitle);
    }

    public ImageButton getContentBack() {
        return video_contentback;
    }

    public ImageButton getAudioCollection() {
        return video_audiocollection;
    }

    // 获取子界面

    public TextView getArg1() {
        return video_rg1;
    }

    public TextView getArg2() {
        return video_rg2;
    }

    public TextView getArg3() {
        return video_rg3;
    }

    public LinearLayout getTopall() {
        return topall;
    }

    /**
     * Returns null until an instance has run initView.
     */
    public static AudioAndVideoActivity getInstantce() {
        return instantce;
    }

    // 返回当前显示的Activity
    @Override
    public Activity getCurrentActivity() {
        return activityManager.getCurrentActivity();
    }

    // 以下四个方法是管理各个可切换的各个Activity
    private View initAudioLeft() {
        // Each init method starts its child under its class name as the id and passes the course
        // id; the returned decor view is what changeTab places in the frame.
        Intent intentAudioLeft = new Intent(this, AudioLeft.class);
        intentAudioLeft.putExtra(StaticData.tpoItemId, tpoItemId);

        return activityManager.startActivity(AudioLeft.class.getName(),
                intentAudioLeft).getDecorView();
    }

    private View initCCPlayerDemo() {
        Intent intentCCPlayerDemo = new Intent(this, CCMePlayerActivity.class);
        intentCCPlayerDemo.putExtra(StaticData.tpoItemId, tpoItemId);

        return activityManager
                .startActivity(CCMePlayerActivity.class.getName(),
                        intentCCPlayerDemo).getDecorView();
    }

    private View initVideoRightActivity() {
        Intent intentRightAct = new Intent(this, VideoRightActivity.class);
        intentRightAct.putExtra(StaticData.tpoItemId, tpoItemId);

        return activityManager
                .startActivity(VideoRightActivity.class.getName(),
                        intentRightAct).getDecorView();
    }

    private void initPageViews() {
        pageViews = new ArrayList<View>();
        // add with an explicit index on a growing list requires each index to equal the current
        // size, so the calls must run in the order 0, 1, 2.
        pageViews.add(audioLeft, initAudioLeft());
        pageViews.add(videoPlayerDemo, initCCPlayerDemo());
        pageViews.add(videoRightActivity, initVideoRightActivity());

        // The player page is shown first. Its view is already cached, so changeTab takes the
        // refresh branch and calls exectuVideoArg2.
        changeTab(videoPlayerDemo);
    }

    public void returnAudioLeft() {
        changeTab(audioLeft);
    }

    public void returnVideoPlayerDemo() {
        changeTab(videoPlayerDemo);
    }

    /**
     * Looks up the cached view for page i. When the view is present, the child is notified instead
     * of rebuilt: the audio page gets a message through SendAction plus the ccPlayerDemo flag, and
     * each player page has its refresh method called. Any exception, such as an index outside 0..2
     * in get, is printed before the frame is touched, so the frame keeps showing the old page.
     */
    private void changeTab(int i) {
        try {
            View view = pageViews.get(i);

            switch (i) {
                case audioLeft:
                    if (view == null) {
                        view = initAudioLeft();
                        pageViews.add(audioLeft, view);
                    } else {
                        SendAction.message1(getApplicationContext(), "听音频");
                        StaticData.ccPlayerDemo = "ccplayerJump";
                    }
                    break;
                case videoPlayerDemo:
                    if (view == null) {
                        view = initCCPlayerDemo();
                        pageViews.add(videoPlayerDemo, view);
                    } else {
                        CCMePlayerActivity.getInstance().exectuVideoArg2();
                    }
                    break;
                case videoRightActivity:
                    if (view == null) {
                        view = initVideoRightActivity();
                        pageViews.add(videoRightActivity, view);
                    } else {
                        VideoRightActivity.getInstance().executeVideoRight();
                    }
                    break;
                default:
                    break;
            }

            // Clearing first also detaches the view when it is the page already shown, so
            // re-adding the same page does not fail; the frame always ends up holding exactly one
            // page.
            contentViewLayout.removeAllViews();
            contentViewLayout.addView(view);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 5个点击的按钮
     **/
    private void onClickListener() {
        video_rg1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                video_rg1.setBackgroundResource(R.drawable.listen_audio_highlighted);
                video_rg3.setBackgroundResource(R.drawable.look_video_normal);
                video_rg2.setBackgroundResource(R.drawable.look_courseware_normal);
                video_rg1.setTextColor(Color.WHITE);
                // The unselected text color; the other two tab listeners use the same value.
                video_rg2.setTextColor(-11812398);
                video_rg3.setTextColor(-11812398);

                // Pauses the courseware or video of the tab being left, so it does not keep
                // playing behind the audio page.
                if (currentTabIndex == videoPlayerDemo) {
                    if (CCMePlayerActivity.getInstance().getCCPlayer()
                            .isPlaying())
                        CCMePlayerActivity.getInstance().getCCPlayer().pause();
                }
                if (currentTabIndex == videoRightActivity) {
                    if (VideoRightActivity.getInstance().getVideoPlayer()
                            .isPlaying())
                        VideoRightActivity.getInstance().getVideoPlayer()
                                .pause();
                }
                // Set before changeTab so that collect and orientation events go to the audio page
                // from now on.
                currentTabIndex = audioLeft;
                changeTab(audioLeft);
            }
        });
        video_rg2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                video_rg1.setBackgroundResource(R.drawable.listen_audio_normal);
                video_rg3.setBackgroundResource(R.drawable.look_video_normal);
                video_rg2.setBackgroundResource(R.drawable.look_courseware_highlighted);
                video_rg1.setTextColor(-11812398);
                video_rg2.setTextColor(Color.WHITE);
                video_rg3.setTextColor(-11812398);

                // Audio plays through the shared PlayingWork.mp player, which is paused only when
                // leaving the audio page. Clicking the tab already shown pauses nothing and only
                // refreshes that page.
                if (currentTabIndex == audioLeft && PlayingWork.mp.isPlaying()) {
                    PlayingWork.mp.pause();
                }

                if (currentTabIndex == videoRightActivity) {
                    if (VideoRightActivity.getInstance().getVideoPlayer()
                            .isPlaying())
                        VideoRightActivity.getInstance().getVideoPlayer()
                                .pause();
                }

                currentTabIndex = videoPlayerDemo;
                changeTab(videoPlayerDemo);
            }
        });

        video_rg3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                video_rg1.setBackgroundResource(R.drawable.listen_audio_normal);
                video_rg3.setBackgroundResource(R.drawable.look_video_highlighted);
                video_rg2.setBackgroundResource(R.drawable.look_courseware_normal);
                video_rg1.setTextColor(-11812398);
                video_rg2.setTextColor(-11812398);
                video_rg3.setTextColor(Color.WHITE);

                if (currentTabIndex == audioLeft && PlayingWork.mp.isPlaying()) {
                    PlayingWork.mp.pause();
                }

                if (currentTabIndex == videoPlayerDemo) {
                    if (CCMePlayerActivity.getInstance().getCCPlayer()
                            .isPlaying())
                        CCMePlayerActivity.getInstance().getCCPlayer().pause();
                }
                currentTabIndex = videoRightActivity;
                changeTab(videoRightActivity);
            }
        });

        // Resets the shared StaticData, then finishes this screen.
        video_contentback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("mine", "onkeydown");
                StaticData.resetData();
                finish();
            }
        });

        // Collect goes to whichever child is on screen, and each child performs its own
        // favoriting.
        video_audiocollection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (currentTabIndex == audioLeft) {
                    AudioLeft.getInstance().exeuteFav();
                }
                if (currentTabIndex == videoPlayerDemo) {
                    CCMePlayerActivity.getInstance().exectuVideoFav();
                }
                if (currentTabIndex == videoRightActivity) {
                    VideoRightActivity.getInstance().execFav();
                }
            }
        });

    }

    /**
     * 读取数据
     **/
    private void getTPOIndexData(final int indexs) {
        // The dialog is created before the branch, so both the offline path and the worker's
        // results reach a handler case that cancels it.
        waitFor();
        // When offline, the failure is reported and the position is rolled back on the calling
        // thread, and no request is started.
        if (!Network.netIsAvailable(this.getApplicationContext())) {
            mHandler.sendEmptyMessage(4);
            backNextOrLast();
        } else {
            // The request runs off the main thread, and mHandler alone touches the views, through
            // codes 4, 5 and 6. backNextOrLast runs on this worker thread, however, and writes
            // currentPosition and StaticData.titleIndex from here.
            new Thread() {
                @Override
                public void run() {
                    String url = null;
                    // Category 1 uses the read values, and anything else uses the write values.
                    // The case parameter wraps the position as 第N题, so indexs 7 gives 第7题.
                    if (index == 1) {
                        url = "http://courses.example/api/v1/courses/select_result?topic="
                                + tpoPosition
                                + "&label="
                                + readAction
                                + "&section="
                                + readItem + "&case=" + "第" + indexs + "题";

                    } else {
                        url = "http://courses.example/api/v1/courses/select_result?topic="
                                + tpoPosition
                                + "&label="
                                + writeAction
                                + "&section="
                                + writeItem + "&case=" + "第" + indexs + "题";
                    }

                    // A null response is handled like having no network: code 4 plus a rollback.
                    String content = Network.getContentFromUrl(url);
                    if (content == null) {
                        mHandler.sendEmptyMessage(4);
                        backNextOrLast();
                        return;
                    }
                    tpoItemData = RequestJsonParser.getTPOItemData(content);// 获取TPO列表数据
                    // 没有发布的课程: the position is rolled back, as on a network failure.
                    if (Integer.parseInt(tpoItemData.getCount()) == 0) {
                        backNextOrLast();
                        mHandler.sendEmptyMessage(6);
                        return;
                    }
                    // A nonzero count with a null or empty list is also reported as nothing
                    // published.
                    if ((tpoItemData.getList() != null && tpoItemData.getList()
                            .size() != 0)) {
                        mHandler.sendEmptyMessage(5);
                    } else {
                        backNextOrLast();
                        mHandler.sendEmptyMessage(6);
                    }
                }
            }.start();
        }

    }

    /**
     * 进入上一个或者下一个题目上的逻辑判断
     */
    public void onNextOrLast(String last) {
        // With tpoCount 5, "last" from 1 wraps to 5 and "next" from 5 wraps to 1; otherwise the
        // position steps by one. Any other string leaves the position as it is but still triggers
        // a refetch.
        tag = last;
        if (last.equals("last")) {
            if (currentPosition <= 1) {
                currentPosition = tpoCount;
            } else {
                currentPosition--;
            }
        } else if (last.equals("next")) {
            if (currentPosition >= tpoCount) {
                currentPosition = 1;
            } else {
                currentPosition++;
            }
        }

        // Rewritten before the fetch because the restarted instance builds its title from this
        // value in receiveMessage; backNextOrLast rewrites it again on failure.
        StaticData.titleIndex = "第" + currentPosition + "题";
        System.out.println("!!!!!!!!!!!  " + currentPosition);
        getTPOIndexData(currentPosition);
    }

    /**
     * The exact inverse of onNextOrLast for the same tag. After "last" wraps 1 to 5 with tpoCount
     * 5, this sees 5 >= 5 and returns the position to 1. Its only caller is getTPOIndexData, which
     * only onNextOrLast calls after setting tag.
     */
    private void backNextOrLast() {
        if (tag.equals("last")) {
            if (currentPosition >= tpoCount) {
                currentPosition = 1;
            } else {
                currentPosition++;
            }
        } else if (tag.equals("next")) {
            if (currentPosition <= 1) {
                currentPosition = tpoCount;
            } else {
                currentPosition--;
            }
        }
        StaticData.titleIndex = "第" + currentPosition + "题";
    }

    /**
     * 处理数据请求结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the main thread. Code 4 means no network or no response, 5 means courses were
        // found, and 6 means nothing is published. Each case cancels the dialog if it is showing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    Toast.makeText(getApplicationContext(), "请检查你的网络，或网速太慢请求不到数据",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // Relies on the worker thread having assigned tpoItemData before it sent code
                    // 5.
                    itemInfoList = tpoItemData.getList();
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    if (itemInfoList != null && itemInfoList.size() != 0) {
                        // Restarts this activity with the first course's id and all navigation
                        // extras, so the next question opens with a fresh set of children.
                        tpoItemId = itemInfoList.get(0).getId();
                        Intent intent1 = new Intent(AudioAndVideoActivity.this,
                                AudioAndVideoActivity.class);
                        intent1.putExtra(StaticData.tpoItemId, itemInfoList
                                .get(0).getId());
                        intent1.putExtra("category", index);
                        intent1.putExtra("count", tpoCount);
                        intent1.putExtra("currentPosition", currentPosition);
                        intent1.putExtra("readAction", readAction);
                        intent1.putExtra("writeAction", writeAction);
                        intent1.putExtra("tpoPosition", tpoPosition);
                        intent1.putExtra("readItem", readItem);
                        intent1.putExtra("writeItem", writeItem);
                        // The new instance reads the course at StaticData.position of allinfo.
                        StaticData.allinfo = itemInfoList;
                        StaticData.position = 0;
                        startActivity(intent1);
                        // Finishing right after the start replaces this screen with the new
                        // instance instead of stacking one on top of it.
                        finish();
                    }
                    break;

                case 6:
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.cancel();
                        }
                    }
                    Toast.makeText(getApplicationContext(), "亲，暂无发布符合该条件的课程哦！",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
