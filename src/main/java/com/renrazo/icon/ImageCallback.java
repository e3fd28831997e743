package com.renrazo.icon;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Answer of AsyncImageLoader on the main thread; imageDrawable is null when the load failed.
 */
public interface ImageCallback
{
	void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
}
