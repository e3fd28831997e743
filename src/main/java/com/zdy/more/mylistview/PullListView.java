/*
 * Adds a resizable header and a tappable footer to a ListView and reads raw touch movement to
 * drive them. A downward drag at the top grows the header by half the finger travel; releasing
 * past the full header height starts a refresh, otherwise the header collapses. An upward drag of
 * more than 50 px while the footer is the last visible item, or a tap on the footer, starts a
 * load. The refreshing and loading flags block repeat starts until stopRefresh or stopLoadMore
 * clears them.
 */
package com.zdy.more.mylistview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;

/**
 * ListView with pull-down refresh (header) and pull-up / tap load-more (footer).
 */
public class PullListView extends ListView {

	/**
	 * Called on the thread handling the touch or tap when a refresh or load starts; the
	 * implementation must later call stopRefresh or stopLoadMore, or further pulls are ignored.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 上拉超过这个距离才加载更多（px）
	private static final int PULL_LOAD_DISTANCE = 50;

	private IXListViewListener listener;
	/**
	 * Bound to the main looper so setRefreshTime can be called from any thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private View headerView;
	private RelativeLayout headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	// full header height, 60dp in px
	private int headerHeight;

	private View footerView;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	/**
	 * Guards setAdapter so the footer is added once even when the adapter is replaced.
	 */
	private boolean footerAdded = false;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loading = false;

	/**
	 * Raw screen Y of the previous event; raw coordinates do not shift when the header resizes
	 * under the finger.
	 */
	private float lastY;
	// header height while pulling, and upward travel at the bottom
	private float pullHeight;
	private float pullUp;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 60dp rounded to pixels, e.g. 120 at density 2; a pull must exceed this to trigger a
		// refresh.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);

		headerView = inflater.inflate(R.layout.common_listview_header, null);
		headerContent = (RelativeLayout) headerView.findViewById(R.id.listview_header_content);
		headerArrow = (ImageView) headerView.findViewById(R.id.listview_header_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.listview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.listview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.listview_header_time);
		addHeaderView(headerView);
		// Collapses the header to 0 height so it stays hidden until pulled.
		resetHeader();

		footerView = inflater.inflate(R.layout.common_listview_footer, null);
		footerContent = footerView.findViewById(R.id.listview_footer_content);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.listview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Sets the footer's idle text and hides its spinner.
		stopLoadMore();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer must be added before the adapter on old versions
		if (!footerAdded) {
			addFooterView(footerView);
			footerAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE hides only the content; the header's height is still controlled by
		// setHeaderHeight.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// GONE removes the footer content's space, but the footer view stays attached and still
		// takes taps, which startLoadMore then ignores.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		resetHeader();
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
		footerProgress.setVisibility(View.GONE);
	}

	/**
	 * May be called from a worker thread, so the text is set on the main thread.
	 */
	public void setRefreshTime(final String time) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				headerTime.setText("上次刷新：" + time);
			}
		});
	}

	// Dispatch, not onTouchEvent: a clickable row takes the ACTION_DOWN, which the list must see.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			// Each gesture starts with nothing pulled.
			pullHeight = 0;
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// pullHeight > 0 lets a drag that began downward move back up and shrink the header;
			// an upward first move at the top falls through to the load branch instead.
			if (pullRefreshEnable && !refreshing && isAtTop() && (pullHeight > 0 || deltaY > 0)) {
				// 下拉：header 增加手指移动距离的一半
				pullHeight = Math.max(0, pullHeight + deltaY / 2);
				// Example: a 160 px downward drag gives an 80 px header; release then refreshes
				// only if 80 exceeds headerHeight.
				setHeaderHeight((int) pullHeight);
				// Keeps the list scrolled to the header while it grows.
				setSelection(0);
				headerHint.setText(pullHeight > headerHeight ? "松开刷新" : "下拉刷新");
			} else if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1
					&& deltaY < 0) {
				// The last position is the footer, so travel counts only while the footer is
				// visible; deltaY is negative upward, so subtracting adds the travel, undamped.
				pullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a pull made in this gesture is settled; during a refresh the header stays at
			// full height.
			if (pullHeight > 0 && !refreshing) {
				if (pullHeight > headerHeight) {
					startRefresh();
				} else {
					resetHeader();
				}
			}
			// Upward travel is summed over the whole gesture, so two moves of 30 px each pass the
			// 50 px mark.
			if (pullUp > PULL_LOAD_DISTANCE) {
				startLoadMore();
			}
			pullHeight = 0;
			pullUp = 0;
			break;
		}
		// The event always goes on to the list, so rows still scroll and take clicks during a
		// pull.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The first item is at the top. A 0-height header may be left out of the layout, so position 1
	 * touching the top counts too.
	 */
	private boolean isAtTop() {
		int first = getFirstVisiblePosition();
		if (first == 0) {
			return true;
		}
		// Example: with the header collapsed the first visible position can be 1; if that row's
		// top is at or below the top padding, nothing has been scrolled past it.
		return first == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		headerHint.setText("正在刷新...");
		headerArrow.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		// the listener may call stopRefresh() right away, so state is set first
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A footer tap comes straight here, so this guard is what stops a second load while one
		// runs or while loading is disabled.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载...");
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void resetHeader() {
		setHeaderHeight(0);
		headerHint.setText("下拉刷新");
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		if (lp == null) {
			// the content is the layout's root, so it gets list params
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		// Setting the params again makes the list lay the header out with the new height.
		headerContent.setLayoutParams(lp);
	}
}
