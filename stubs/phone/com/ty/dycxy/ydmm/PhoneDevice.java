package com.ty.dycxy.ydmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone stand-in: a landscape 800x480 mdpi phone on the Robolectric host. It gives the media
 * codec and the accelerometer that the host lacks, launches the real ActivityMain, and passes
 * on a player's touches, tilts and keys. The game's own time is the real clock; the main
 * looper's clock moves on as the phone waits.
 */
public class PhoneDevice {
	public final ActivityController<ActivityMain> controller;
	public final ActivityMain activity;
	public final GameView gv;
	private final File keptFiles;
	private boolean closed;

	/** Launches the game; keptFiles, when not null, holds the app's files between runs. */
	public PhoneDevice(File keptFiles) {
		this.keptFiles = keptFiles;
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		// Every track lasts an hour: the host's player schedules its next event twice each time a
		// looping track wraps, so a short track doubles the main looper's queue every loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		copy(keptFiles, app.getFilesDir());
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		gv = activity.gv;
		idle();
	}

	public PhoneDevice() {
		this(null);
	}

	private static void copy(File from, File to) {
		File[] files = from == null ? null : from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		try {
			for (File f : files) {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs on the main thread between two frames of the game thread: on a device the pixels that
	 * the main thread recycles stay alive until a frame that draws them ends; the host frees them at once.
	 * It takes the holder, then the surface, in the game thread's order, as the game's own main-thread
	 * work may take the holder too.
	 */
	public void onMain(Runnable r) {
		PhoneSurface.Screen screen = ((PhoneSurface) Shadow.extract(gv)).screen;
		synchronized (screen) {
			screen.lock.lock();
			try {
				r.run();
				shadowOf(Looper.getMainLooper()).idle();
			} finally {
				screen.lock.unlock();
			}
		}
	}

	/** Runs what is due on the main thread. */
	public void idle() {
		onMain(() -> {
		});
	}

	/** Lets ms pass: the game thread runs and the main looper's clock moves on with it. */
	public void waitMs(long ms) {
		for (long t = 0; t < ms; t += 50) {
			sleep(50);
			onMain(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)));
		}
	}

	/** Waits until the condition holds, at most timeoutMs; tells whether it held. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		for (long t = 0; t < timeoutMs; t += 50) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			waitMs(50);
		}
		idle();
		return condition.getAsBoolean();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		onMain(() -> gv.dispatchTouchEvent(e));
		e.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void tilt(float a, float b, float c) {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		onMain(() -> shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(s).setTimestamp(SystemClock.elapsedRealtimeNanos())
						.setValues(new float[] { a, b, c }).build()));
	}

	public void back() {
		onMain(() -> {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
	}

	/** Presses the button with this label of the dialog on screen. */
	public void button(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) {
			throw new IllegalStateException("no dialog on screen");
		}
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button b = d.getButton(which);
			if (b != null && label.contentEquals(b.getText())) {
				onMain(() -> b.performClick());
				return;
			}
		}
		throw new IllegalStateException("no button " + label);
	}

	/** The activity leaves the screen. */
	public void pause() {
		onMain(() -> controller.pause().windowFocusChanged(false).stop());
	}

	/** The activity comes back. */
	public void resume() {
		onMain(() -> controller.restart().resume().windowFocusChanged(true));
	}

	/** The screen as a PNG file. */
	public void shot(File file) {
		file.getParentFile().mkdirs();
		PhoneSurface surface = Shadow.extract(gv);
		Bitmap b = surface.screen.copy();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Keeps the app's files for the next run. */
	public void keepFiles() {
		if (keptFiles != null) {
			keptFiles.mkdirs();
			copy(activity.getFilesDir(), keptFiles);
		}
	}

	public String state() {
		Role r = gv.role;
		return "state=" + GameView.preState + " over=" + gv.gameOver + " stage=" + GameView.curCard
				+ " lives=" + gv.roleLife + " Score=" + GameView.Score + " stageScore=" + GameView.curScore
				+ " growth=" + GameView.curGrowth + " level=" + (r == null ? "-" : "" + r.level)
				+ " items=" + gv.ItemCount[0] + "," + gv.ItemCount[1] + "," + gv.ItemCount[2] + "," + gv.ItemCount[3]
				+ " boss=" + gv.bossLife + " music=" + Sound.instance.curMusic
				+ " toast=" + ShadowToast.getTextOfLatestToast() + (activity.isFinishing() ? " finished" : "");
	}

	/** The view leaves the window, as when the app closes: the game saves and its thread ends. */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		if (!activity.isFinishing()) {
			onMain(() -> controller.pause().stop());
		}
		((ViewGroup) gv.getParent()).removeView(gv);
		keepFiles();
		controller.destroy();
		idle();
	}
}
