/*
 * Shows one article whose fields arrive as intent extras, rendering its HTML body in a WebView,
 * and offers sharing to several targets through ToolShare. onCreate must run findViewById and
 * getIntentData before initView, since initView fills the views from the bean. Pressing share
 * captures a small screenshot once, writes it to disk through ToolShare to get a path, then shows
 * a bottom share dialog that is built once and reused. Every button, in the activity and in the
 * dialog, goes to the one onClick, which dispatches by view id. onDestroy asks ToolShare to delete
 * the cached image.
 */
package com.renrazo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.renrazo.model.BeanHotSuggestItem;
import com.renrazo.utils.ToolShare;
import com.jalrodex.tpocourse.R;

public class DetailActivity extends Activity implements OnClickListener {
	/**
	 * An 80x70 scaled screenshot of this activity, made on the first share press and reused
	 * afterwards. It is passed to the Weixin and Weibo share calls.
	 */
	private Bitmap shareBitmap;
	private TextView title, timeAndRemark;
	private WebView webView;
	private BeanHotSuggestItem bean;
	private AlertDialog dialogShare;
	/**
	 * The disk path returned by cacheBitmapToDisk. It is refreshed on each share press and passed
	 * to the QQ share calls; it stays empty until then.
	 */
	private String shareBitmapUrl = "";
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		tracker = GoogleAnalytics.getInstance(this)
				.getTracker("UA-XXXXXXXX-X");
		// Records one screen view per creation, named through the &cd parameter.
		tracker.send(MapBuilder.createAppView().set("&cd", "article_detail_browse").build());
		
		findViewById();
		getIntentData();
		initView();
	}

	private void findViewById() {
		ImageButton back = (ImageButton) findViewById(R.id.detail_back);
		ImageButton share = (ImageButton) findViewById(R.id.detail_share);
		title = (TextView) findViewById(R.id.detail_suggest_title);
		timeAndRemark = (TextView) findViewById(R.id.detail_suggest_timeAndRemark);
		webView = (WebView) findViewById(R.id.detail_suggest_webview);
		// A zero alpha makes the WebView fully transparent, so the layout background shows behind
		// the article.
		webView.setBackgroundColor(Color.parseColor("#00000000"));

		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	private void initView() {
		title.setText(bean.getTitle());
		timeAndRemark.setText(bean.getData_time() + "    " + bean.getRemark());
		// With a null base URL, the content is loaded as UTF-8 HTML and relative links have no
		// base to resolve against.
		webView.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		bean = new BeanHotSuggestItem();
		// The id falls back to -1 when the extra is absent.
		bean.setId(intent.getIntExtra("id", -1));
		bean.setTitle(intent.getStringExtra("title"));
		bean.setRemark(intent.getStringExtra("remark"));
		bean.setImg_url(intent.getStringExtra("image_url"));
		bean.setData_time(intent.getStringExtra("time"));
		bean.setContent(intent.getStringExtra("content"));
		bean.setSummery(intent.getStringExtra("summery"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			break;
		// The dialog buttons below share through ToolShare and then hide the dialog.
		case R.id.detail_share:
			showShareDialog();
			tracker.send(MapBuilder.createEvent("paper", "click", 
					"C_share", null).build());
			break;
		case R.id.share_qq:
			ToolShare.getInstense(this).registerQQ(getApplicationContext());
			ToolShare.getInstense(this).shareToQQ(this, bean.getId(),
					bean.getTitle(), bean.getSummery(), shareBitmapUrl);
			// cancel() only hides the dialog, so showShareDialog can show the same instance again
			// with its listeners intact.
			dialogShare.cancel();
			break;
		case R.id.share_qq_zone:
			ToolShare.getInstense(this).registerQQ(getApplicationContext());
			ToolShare.getInstense(this).shareToQQZone(this, bean.getId(),
					bean.getTitle(), bean.getSummery(), shareBitmapUrl);
			dialogShare.cancel();
			break;
		case R.id.share_weixin:
			ToolShare.getInstense(this).registerWeixin(getApplicationContext());
			ToolShare.getInstense(this).shareToWeixin(getApplicationContext(), shareBitmap,
					bean.getId(), bean.getTitle(), bean.getSummery());
			dialogShare.cancel();
			break;
		case R.id.share_weixin_zone:
			ToolShare.getInstense(this).registerWeixin(getApplicationContext());
			ToolShare.getInstense(this).shareToWeixinZone(getApplicationContext(), shareBitmap,
					bean.getId(), bean.getTitle(), bean.getSummery());
			dialogShare.cancel();
			break;
		case R.id.share_sina:
			ToolShare.getInstense(this).registerWeiboAuth(this, shareBitmap,
					bean.getTitle(),bean.getSummery(), bean.getId());
			dialogShare.cancel();
			break;
		case R.id.share_cancel:
			dialogShare.cancel();
			break;
		default:
			break;
		}
	}

	private void showShareDialog() {
		// Runs before the dialog appears, so shareBitmap and shareBitmapUrl are ready when a
		// target button is pressed.
		ScreenShot();
		// The dialog is built on the first press only. It is shown before the popup layout is
		// attached to its window, and later presses just show it again.
		if (dialogShare == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialogShare = builder.create();

			dialogShare.show();

			Window dialogWindow = dialogShare.getWindow();
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.layout_share_popup, null);
			ImageButton qq = (ImageButton) view.findViewById(R.id.share_qq);
			ImageButton qqZone = (ImageButton) view
					.findViewById(R.id.share_qq_zone);
			ImageButton sina = (ImageButton) view.findViewById(R.id.share_sina);
			ImageButton weixin = (ImageButton) view
					.findViewById(R.id.share_weixin);
			ImageButton weixinZone = (ImageButton) view
					.findViewById(R.id.share_weixin_zone);
			TextView cancel = (TextView) view.findViewById(R.id.share_cancel);
			qq.setOnClickListener(this);
			qqZone.setOnClickListener(this);
			sina.setOnClickListener(this);
			weixin.setOnClickListener(this);
			weixinZone.setOnClickListener(this);
			cancel.setOnClickListener(this);

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);

			WindowManager m = getWindowManager();
			DisplayMetrics outMetrics = new DisplayMetrics();
			Display d = m.getDefaultDisplay();
			d.getMetrics(outMetrics);
			// The window is pinned to the bottom, spans the full width and wraps the popup's
			// height. The same params are reused when the view is added.
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);

			dialogWindow.addContentView(view, lp);
		} else {
			dialogShare.show();
		}
	}

	private void ScreenShot() {
		// Captures only once. It enables the decor view's drawing cache, scales that bitmap down,
		// then frees the cache and the source bitmap, keeping only the small copy.
		if (shareBitmap == null) {
			WindowManager wm = this.getWindowManager();

			Display display = wm.getDefaultDisplay();

			int x = display.getWidth() / 2;
			int y = display.getHeight() / 2;

			View view1 = this.getWindow().getDecorView();
			view1.setDrawingCacheEnabled(true);

			Bitmap bmp1 = view1.getDrawingCache();

			shareBitmap = zoomImage(bmp1, 80, 70);

			view1.destroyDrawingCache();

			bmp1.recycle();
		}

		// Runs on every share press, even when the bitmap was already cached, so the path is
		// always taken from the latest write.
		shareBitmapUrl = ToolShare.getInstense(this).cacheBitmapToDisk(
				getApplicationContext(), shareBitmap);
	}

	private Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// Applies the matrix to the whole source with filtering on, which smooths the strong
		// downscale.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the screenshot file that ScreenShot cached for sharing.
		ToolShare.getInstense(this)
				.deleteBitmap(getApplicationContext());
	}
}
