/*
 * Static helpers for the UI: a descending sort of topics by the number in their titles,
 * dp-to-pixel and screen-width lookups from the display metrics, and conversions between
 * drawables, bitmaps and a circular crop. Each method works on its arguments alone and keeps no
 * state between calls.
 */
package com.renrazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renrazo.model.TopicNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Tools
{
	/**
	 * 倒序: a new list with the highest TPO number first, so "TPO10" comes before "TPO9". Titles
	 * without digits count as 0.
	 */
	public static List<TopicNumber> sortDaoString(List<TopicNumber> list)
	{
		// Sorts a copy, so the caller's list keeps its order; Collections.sort is stable, so
		// titles with the same number stay in their input order.
		List<TopicNumber> sorted = new ArrayList<TopicNumber>(list);
		Collections.sort(sorted, new Comparator<TopicNumber>()
		{
			@Override
			public int compare(TopicNumber a, TopicNumber b)
			{
				// Passing b before a reverses the order: for "TPO9" and "TPO10" this compares 10
				// with 9 and puts TPO10 first.
				return Integer.compare(number(b.getTopic_number()),
						number(a.getTopic_number()));
			}
		});
		return sorted;
	}

	private static int number(String title)
	{
		// Every digit is kept wherever it stands, so "TPO 3-2" reads as 32.
		String digits = title == null ? "" : title.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable)
	{
		if (drawable instanceof BitmapDrawable)
		{
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so max(1, ...) keeps the bitmap at least
		// 1x1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Cuts the largest centred circle out of the bitmap; the corners become transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap)
	{
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// Moves the centred square to the origin: for a 200x100 bitmap, size is 100 and the shift
		// is (-50, 0), so the circle at (100, 50) with radius 50 fills the 100x100 output.
		canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		paint.setShader(shader);
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
		return output;
	}

	public static Drawable convertBitmap2Drawable(Bitmap bitmap)
	{
		return new BitmapDrawable(bitmap);
	}
}
