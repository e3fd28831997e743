/*
 * Each call starts its own thread with no cache, downloads and decodes the image, and posts the
 * callback to the main thread even after a caught failure, with a null drawable then.
 */
package com.renrazo.icon;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a Drawable from a URL on a worker thread and answers on the main thread.
 */
public class AsyncImageLoader
{
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
	 * loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Drawable drawable = null;
				try
				{
					InputStream in = new URL(imageUrl).openStream();
					drawable = Drawable.createFromStream(in, "src");
					in.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				final Drawable result = drawable;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						callback.imageLoaded(result, imageView, imageUrl);
					}
				});
			}
		}.start();
	}
}
