/*
 * Static helpers that all draw onto the one shared canvas, with positions anchored by the bit
 * flags below. They also open assets through the main activity, cache bitmaps by name, advance two
 * frame counters and give random numbers and hit tests. canvas must be assigned before any drawing
 * helper is called. setClip and the save/restore pair must be balanced by the caller.
 */
package com.ty.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ty.dycxy.ydmm.ActivityMain;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * 绘图与常用工具。锚点沿用手机游戏的Graphics：HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32
 */
public class Tool {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	/**
	 * Every drawing helper here uses this directly, so it must not be null when they run.
	 */
	public static Canvas canvas;
	/** 帧计数，每次cycle加一 */
	public static int countTimes, countTimes2;
	/**
	 * Keys are asset names without the .png suffix.
	 */
	private static Hashtable<String, Bitmap> images = new Hashtable<String, Bitmap>();
	private static Random rnd = new Random();

	public static void cycle() {
		countTimes++;
		countTimes2++;
	}

	public static InputStream openAsset(String path) throws Exception {
		// Needs ActivityMain.instance to be set before any asset is opened.
		return ActivityMain.instance.getAssets().open(path);
	}

	/** 读取assets中的NAME.png，按名字缓存 */
	public static Bitmap loadPImage(String name) {
		Bitmap b = images.get(name);
		// A missing or recycled entry is decoded again. If the asset can't be opened, the catch
		// only prints, and the old value (null or the recycled bitmap) is returned. decodeStream
		// may also return null, and Hashtable rejects null values, so that case also ends in the
		// catch and returns null.
		if (b == null || b.isRecycled()) {
			try {
				InputStream is = openAsset(name + ".png");
				b = BitmapFactory.decodeStream(is);
				is.close();
				images.put(name, b);
			} catch (Exception e) {
				System.out.println("图片加载错误:" + name);
			}
		}
		return b;
	}

	public static void releaseImg(String name) {
		// The entry is removed before it is recycled, so the next loadPImage decodes the asset
		// again.
		Bitmap b = images.remove(name);
		if (b != null) {
			b.recycle();
		}
	}

	/** [min, max) 内的随机整数 */
	public static int getNextRnd(int min, int max) {
		// For example, (3, 7) gives 3 to 6. max must be greater than min, or nextInt throws
		// IllegalArgumentException.
		return min + rnd.nextInt(max - min);
	}

	public static void save() {
		canvas.save();
	}

	public static void restore() {
		canvas.restore();
	}

	/** 保存画布并裁剪，调用者用restore恢复 */
	public static void setClip(float x, float y, float w, float h) {
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public static void fillRect(float x, float y, float w, float h, Paint paint) {
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public static boolean isPointColl(float px, float py, float x, float y, float w, float h) {
		// Edges count as inside.
		return px >= x && px <= x + w && py >= y && py <= y + h;
	}

	public static boolean isRectColl(float x1, float y1, float w1, float h1,
			float x2, float y2, float w2, float h2) {
		// The comparisons are strict, so boxes that only touch do not collide: (0,0,10,10) and
		// (10,0,5,5) fail at 10 < 10.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * HCENTER is tested before RIGHT, so centring wins if both bits are set. LEFT and no flag both
	 * leave x as it is.
	 */
	private static float anchorX(float x, float w, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - w / 2;
		} else if ((anchor & RIGHT) != 0) {
			return x - w;
		}
		return x;
	}

	private static float anchorY(float y, float h, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			return y - h;
		}
		return y;
	}

	public static void drawImage(Bitmap img, float x, float y, int anchor) {
		canvas.drawBitmap(img, anchorX(x, img.getWidth(), anchor),
				anchorY(y, img.getHeight(), anchor), null);
	}

	/** y按锚点对齐文字的上沿、中线或下沿 */
	public static void drawString(String str, float x, float y, int anchor, Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float h = fm.descent - fm.ascent;
		canvas.drawText(str, anchorX(x, paint.measureText(str), anchor),
				anchorY(y, h, anchor) - fm.ascent, paint);
	}

	/** 源区域画在x,y，以该点为中心按sx,sy缩放（负值则向左/上镜像） */
	public static void drawRegion(Bitmap img, int srcX, int srcY, int w, int h,
			float sx, float sy, float x, float y, Paint paint) {
		canvas.save();
		// Translating before scaling puts the region's top-left at (x, y). With sx -1 and w 40 the
		// region is mirrored and covers x-40 to x.
		canvas.translate(x, y);
		canvas.scale(sx, sy);
		canvas.drawBitmap(img, new Rect(srcX, srcY, srcX + w, srcY + h),
				new RectF(0, 0, w, h), paint);
		canvas.restore();
	}

	/** trans保留未用 */
	public static void drawRegion(Bitmap img, int srcX, int srcY, int w, int h,
			int trans, float sx, float sy, float x, float y) {
		drawRegion(img, srcX, srcY, w, h, sx, sy, x, y, null);
	}

	/** 整张图画在x,y，绕图片中心旋转degree度 */
	public static void drawRegion(Bitmap img, float x, float y, float degree) {
		canvas.save();
		canvas.rotate(degree, x + img.getWidth() / 2f, y + img.getHeight() / 2f);
		canvas.drawBitmap(img, x, y, null);
		canvas.restore();
	}

	/** 源区域原样画在x,y */
	public static void drawClipImage(Bitmap img, float x, float y, int srcX, int srcY, int w, int h) {
		drawRegion(img, srcX, srcY, w, h, 1, 1, x, y, null);
	}

	/**
	 * 用count个等宽数字的横条画数字，返回宽度
	 * 
	 * @param anchor
	 *            0左对齐 1居中 2右对齐
	 * @param space
	 *            数字间距
	 */
	public static int drawNumReturnWidth(Bitmap img, int num, int x, int y,
			int count, int anchor, int space) {
		String s = String.valueOf(num);
		// The strip holds count digits of equal width, side by side.
		int w = img.getWidth() / count;
		int h = img.getHeight();
		// For example, 125 with 20 px digits and space 2 is 3*22-2 = 64 px wide. Centred at x 100,
		// it starts at 68.
		int width = s.length() * (w + space) - space;
		int left = anchor == 1 ? x - width / 2 : anchor == 2 ? x - width : x;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int d = c - '0';
			// A minus sign gives a negative d and is not drawn, but it still takes up a slot in
			// width and in the spacing.
			if (d >= 0) {
				drawClipImage(img, left + i * (w + space), y, d * w, 0, w, h);
			}
		}
		return width;
	}

	/** 按\n分行，并按字号折行到宽度width之内 */
	public static String[] getStringArray(String str, int width, int size) {
		Paint p = new Paint();
		p.setTextSize(size);
		Vector<String> lines = new Vector<String>();
		// Limit -1 keeps trailing empty parts, so "a\n" ends with an empty line. An empty part
		// passes once through the loop and adds "".
		for (String part : str.split("\n", -1)) {
			int start = 0;
			do {
				int n = p.breakText(part, start, part.length(), true, width, null);
				if (n <= 0) {
					// breakText returns 0 when even one character is wider than width. Forcing 1
					// keeps the loop moving, one character per line.
					n = 1;
				}
				lines.add(part.substring(start, Math.min(part.length(), start + n)));
				start += n;
			} while (start < part.length());
		}
		return lines.toArray(new String[lines.size()]);
	}

	public static String[] getStringArray(String str, int width) {
		// Uses text size 24.
		return getStringArray(str, width, 24);
	}
}
