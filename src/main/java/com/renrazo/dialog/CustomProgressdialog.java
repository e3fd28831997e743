/*
 * Shows a dialog with a spinning image and an optional message; the caller decides whether the
 * back key can close it.
 */
package com.renrazo.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.tpocourse.R;

/**
 * 自定义进度条Dialog
 *
 */
public class CustomProgressdialog extends CustomDialog 
{
	private String message = null;
	private boolean cancelable = false;
	private Activity activity;
	private AnimationDrawable anim = new AnimationDrawable();
	

	/**
	 * The fields are set before show() because showing runs onCreate the first time, and onCreate
	 * reads message and cancelable.
	 */
	public CustomProgressdialog(Activity activity, String message,boolean cancelable,boolean canshow)
	{
		super(activity, R.style.TANCStyle);
		this.message = message;
		this.cancelable = cancelable;
		this.activity = activity;
		if(canshow)
		{
			this.show();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android does not allow window features to be
		// requested once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside never close the dialog; only the back key can, and only when cancelable
		// is true.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(cancelable);
		this.setContentView(R.layout.dialog_progress_layout);
		
		ImageView rotateView = (ImageView) findViewById(R.id.dialog_progress_layout_iv_rotate);
		Animation logo_anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_more);
		rotateView.startAnimation(logo_anim);
		TextView tv_message = (TextView) findViewById(R.id.dialog_progress_layout_tv_message);
		if (message != null || "" != message)
		{
			tv_message.setText(message);
		}
	}
}
