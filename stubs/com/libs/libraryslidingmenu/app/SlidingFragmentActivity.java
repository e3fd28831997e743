/*
 * Stand-in for the sliding menu library (SlidingFragmentActivity): an Activity whose content
 * lies above a menu that the SlidingMenu slides into view.
 */
package com.libs.libraryslidingmenu.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.libs.libraryslidingmenu.SlidingMenu;

public class SlidingFragmentActivity extends Activity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu.getAbove(), false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.getAbove().removeAllViews();
		slidingMenu.getAbove().addView(view);
	}

	public void setBehindContentView(View view) {
		slidingMenu.getBehind().removeAllViews();
		slidingMenu.getBehind().addView(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
