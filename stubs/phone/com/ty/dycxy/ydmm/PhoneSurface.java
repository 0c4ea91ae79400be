package com.ty.dycxy.ydmm;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Phone stand-in: the display surface of a SurfaceView, which the Robolectric host does not give.
 * Its holder locks a Canvas on an 800x480 bitmap (the screen) and tells the callbacks
 * surfaceCreated when the view is attached and surfaceDestroyed when it is detached.
 */
@Implements(SurfaceView.class)
public class PhoneSurface extends ShadowSurfaceView {
	public static final int WIDTH = 800, HEIGHT = 480;
	final Screen screen = new Screen();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return screen;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback c : screen.callbacks) {
			c.surfaceCreated(screen);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback c : screen.callbacks) {
			c.surfaceDestroyed(screen);
		}
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}

	/** The screen: one bitmap that a locked canvas draws on. */
	public static class Screen implements SurfaceHolder {
		final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		/** Held from lockCanvas to unlockCanvasAndPost, as a device's surface is. */
		final ReentrantLock lock = new ReentrantLock();

		/** A copy of what the screen shows now. */
		public Bitmap copy() {
			lock.lock();
			try {
				return bitmap.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				lock.unlock();
			}
		}

		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Canvas lockCanvas() {
			lock.lock();
			return new Canvas(bitmap);
		}

		/**
		 * Ignores dirty and gives the whole bitmap, unlike Android, which clips the canvas to it.
		 */
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, WIDTH, HEIGHT);
		}

		/**
		 * Null in this stub; Android's SurfaceView holder returns its Surface.
		 */
		public Surface getSurface() {
			return null;
		}
	}
}
