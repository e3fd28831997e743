/*
 * Runs once per process before any activity starts. It prepares ToolsPreferences, then makes one
 * set of display options the ImageLoader default. Any display call without its own options then
 * shows the placeholder while loading or for an empty address, the failure image on error, and
 * caches in memory and on disk.
 */
package com.renrazo.activities;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrazo.utils.ToolsPreferences;
import com.jalrodex.tpocourse.R;

/**
 * The app's Application: sets up the preferences and the image loader with the options that
 * the lists use.
 */
public class ApplicationData extends Application
{
	public DisplayImageOptions options;

	@Override
	public void onCreate()
	{
		super.onCreate();
		ToolsPreferences.init(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.new_img_failed_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}
}
