package com.renrazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrazo.utils.PlayingWork;
import com.renrazo.utils.StaticData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import standin.ApiStandIn;

/**
 * The host's part for the tests: each test starts on a fresh process state with the API
 * stand-in as the app's proxy, and lets the app's worker threads answer while the main looper
 * runs. The app's process-wide state outlives a test here, but not on a device.
 */
public abstract class Host {
	protected ApiStandIn api;

	@Before
	public void startServer() throws Exception {
		StaticData.allinfo = new ArrayList<>();
		StaticData.position = -1;
		StaticData.tpoItemPosition = -1;
		StaticData.titleTpo = null;
		StaticData.resetData();
		PlayingWork.mp = null;
		PlayingWork.play_state = 0;
		restartServer();
	}

	@After
	public void stopServer() {
		api.stop();
	}

	/** Starts the stand-in, again after a stop, as the app's proxy. */
	protected void restartServer() throws Exception {
		api = ApiStandIn.start();
		api.useAsProxy();
	}

	/** Starts the stopped stand-in again on its data with from replaced by to. */
	protected void restartServerWith(String from, String to) throws Exception {
		Path data = Files.createTempFile("api-data", ".json");
		Files.writeString(data, Files.readString(Path.of("stubs/standin/api-data.json")).replace(from, to));
		System.setProperty("standin.data", data.toString());
		try {
			restartServer();
		} finally {
			System.clearProperty("standin.data");
			Files.delete(data);
		}
	}

	/** Lets the threads that owner's code started finish, without running the main looper. */
	public static void joinThreads(Class<?> owner) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(owner.getName() + "$")) {
				thread.join(8000);
			}
		}
	}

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
}
