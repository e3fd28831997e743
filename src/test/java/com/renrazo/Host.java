package com.renrazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrazo.utils.PlayingWork;
import com.renrazo.utils.StaticData;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: lets the app's worker threads answer while the main looper
 * runs, and clears the app's process-wide state, which outlives a test here but not on a device.
 */
public final class Host {

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 8000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void newProcess() {
		StaticData.allinfo = new ArrayList<>();
		StaticData.position = -1;
		StaticData.tpoItemPosition = -1;
		StaticData.titleTpo = null;
		StaticData.resetData();
		PlayingWork.mp = null;
		PlayingWork.play_state = 0;
	}
}
