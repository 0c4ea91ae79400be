/*
 * Builds a sprite's frames and actions from a line-based text asset, then draws them onto the
 * shared canvas in Tool. While parsing, clip, body and atk lines collect in working lists, and
 * endFrame moves them into the latest frame each time a new frame line starts and once more at the
 * end. Action lines become ActionData objects whose numbers index frameDatas. Drawing goes from an
 * action and its local frame index to a global frame id, then to that frame's clips. The frame's
 * boxes are only stored for other code to read.
 */
package com.ty.action;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ty.common.Tool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * 精灵动作集，从 assets 中的 .n 文本读入。每行一条，# 后为注释：
 * <pre>
 * frame                    开始下一帧（帧号从0依次递增）
 * clip 图片号 源x 源y 宽 高 偏移x 偏移y
 * body x y 宽 高            身体框（可多个）
 * atk x y 宽 高             攻击框（可多个）
 * action 帧号 帧号 ...      下一个动作（动作号从0依次递增）
 * </pre>
 * 偏移和矩形都相对锚点；flip为1时以锚点为轴水平镜像。
 */
public class ActionSet {
	public ActionData[] actionDatas;
	public FrameData[] frameDatas;
	Bitmap[] images;

	/**
	 * Any read or parse error is printed and loading stops there. The set is still returned with
	 * every frame and action parsed so far, because the final endFrame runs after the catch.
	 */
	public static ActionSet createActionSet(String path, Bitmap[] images) {
		ActionSet as = new ActionSet();
		as.images = images;
		Vector<FrameData> frames = new Vector<FrameData>();
		Vector<ActionData> actions = new Vector<ActionData>();
		Vector<int[]> clips = new Vector<int[]>();
		Vector<RectData> body = new Vector<RectData>();
		Vector<RectData> atk = new Vector<RectData>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					Tool.openAsset(path), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Text after # is cut off before the line is split, so a comment cannot be read as
				// arguments.
				int c = line.indexOf('#');
				if (c >= 0) {
					line = line.substring(0, c);
				}
				// A blank or comment-only line trims to "", which splits into [""]. That gives an
				// empty v and a keyword that matches nothing, so the line is skipped.
				String[] t = line.trim().split("\\s+");
				int[] v = new int[t.length - 1];
				for (int i = 1; i < t.length; i++) {
					// A non-numeric argument throws NumberFormatException, which ends the whole
					// load in the catch below.
					v[i - 1] = Integer.parseInt(t[i]);
				}
				if (t[0].equals("frame")) {
					// The previous frame is closed before the new one is added, so a frame's id is
					// the count of frame lines before it.
					endFrame(frames, clips, body, atk);
					frames.add(new FrameData());
				} else if (t[0].equals("clip")) {
					clips.add(v);
				} else if (t[0].equals("body")) {
					body.add(new RectData(v[0], v[1], v[2], v[3]));
				} else if (t[0].equals("atk")) {
					atk.add(new RectData(v[0], v[1], v[2], v[3]));
				} else if (t[0].equals("action")) {
					ActionData ad = new ActionData();
					// These numbers are global frame ids and are not checked against frameDatas
					// here.
					ad.frameID = v;
					ad.frameNum = v.length;
					actions.add(ad);
				}
			}
			br.close();
		} catch (Exception e) {
			System.out.println("动作加载错误:" + path);
			e.printStackTrace();
		}
		// Closes the last frame, including after an error.
		endFrame(frames, clips, body, atk);
		as.frameDatas = frames.toArray(new FrameData[frames.size()]);
		as.actionDatas = actions.toArray(new ActionData[actions.size()]);
		return as;
	}

	/**
	 * Before the first frame line there is no frame to close, so it returns without clearing. Any
	 * clip or box lines written before the first frame therefore end up in frame 0.
	 */
	private static void endFrame(Vector<FrameData> frames, Vector<int[]> clips,
			Vector<RectData> body, Vector<RectData> atk) {
		if (frames.isEmpty()) {
			return;
		}
		FrameData fd = frames.lastElement();
		fd.clips = clips.toArray(new int[clips.size()][]);
		// A frame without body or atk lines gets null here, not an empty array, so readers must
		// check for null.
		fd.bodyRect = body.isEmpty() ? null : body.toArray(new RectData[body.size()]);
		fd.atkRect = atk.isEmpty() ? null : atk.toArray(new RectData[atk.size()]);
		clips.clear();
		body.clear();
		atk.clear();
	}

	/** 画某动作的第frame帧 */
	public void drawFrame(int action, int frame, float x, float y, Paint paint, byte flip) {
		// Changes the action's local frame index into a global frame id.
		drawFrame(actionDatas[action].frameID[frame], x, y, paint, flip);
	}

	/** 按帧号直接画一帧 */
	public void drawFrame(int frameId, float x, float y, Paint paint, byte flip) {
		int[][] clips = frameDatas[frameId].clips;
		for (int i = 0; i < clips.length; i++) {
			int[] c = clips[i];
			Rect src = new Rect(c[1], c[2], c[1] + c[3], c[2] + c[4]);
			// Mirrors the clip across the anchor. For example, with x 100, offset 10 and width 30,
			// the clip covers 110 to 140 unflipped, but 60 to 90 flipped (100-10-30 = 60).
			float dx = flip == 1 ? x - c[5] - c[3] : x + c[5];
			RectF dst = new RectF(dx, y + c[6], dx + c[3], y + c[6] + c[4]);
			if (flip == 1) {
				// The scale of -1 about the rectangle's centre mirrors the image inside the same
				// rectangle. save/restore keeps the scale from affecting later drawing.
				Tool.canvas.save();
				Tool.canvas.scale(-1, 1, dst.centerX(), dst.centerY());
				Tool.canvas.drawBitmap(images[c[0]], src, dst, paint);
				Tool.canvas.restore();
			} else {
				Tool.canvas.drawBitmap(images[c[0]], src, dst, paint);
			}
		}
	}

	/** 按计数循环播放某动作 */
	public void drawFrameCycle(int action, int count, float x, float y, Paint paint, byte flip) {
		// The count wraps over the action's length: with 5 frames, count 12 draws frame 2. An
		// action with no frames would divide by zero.
		drawFrame(action, count % actionDatas[action].frameNum, x, y, paint, flip);
	}
}
