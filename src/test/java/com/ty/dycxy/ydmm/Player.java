package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** What a player does again and again: launch to the menu, open the map, enter a stage. */
class Player {
	/**
	 * Index n-1 holds stage n's spot on the map; enterStage taps 20 px right of and below it, so
	 * stage 1 is tapped at (239, 61).
	 */
	static final int[] STAGE_X = { 219, 254, 290, 255, 226, 232, 172, 217, 281, 338, 368, 412, 471, 528, 612, 609,
			596, 565, 609, 651 };
	static final int[] STAGE_Y = { 41, 78, 116, 169, 218, 265, 346, 391, 387, 352, 301, 250, 321, 356, 340, 274, 208,
			148, 97, 47 };

	/** A field of the game that it keeps private. */
	static Object field(Object o, String name) {
		try {
			// getDeclaredField finds only fields declared on the object's own class, not inherited
			// ones.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			// A wrong name or a refused access fails the calling test unchecked.
			throw new RuntimeException(e);
		}
	}

	static int guide(PhoneDevice p) {
		// The cast holds only while guideIndex is a byte field; it is widened to int on return.
		return (Byte) field(p.gv, "guideIndex");
	}

	/** A save as saveGame writes it: the given stage open, unlocked, with these points. */
	static File save(int openCard, int score, int lives) throws Exception {
		File dir = Files.createTempDirectory("fish").toFile();
		// Layout is 1 + 4 + 2 + 3 bytes, then 20 ints (to byte 90), 4 shorts and 10 ints: 138
		// bytes, the length SaveTest expects after a save.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "fish_1.0")));
		out.writeByte(openCard);
		out.writeInt(score);
		out.writeShort(lives);
		out.writeBoolean(true);
		out.writeBoolean(true);
		out.writeBoolean(false);
		for (int i = 0; i < 20; i++) {
			out.writeInt(0);
		}
		for (int i = 0; i < 4; i++) {
			out.writeShort(3);
		}
		for (int i = 0; i < 10; i++) {
			out.writeInt(0);
		}
		out.close();
		return dir;
	}

	static PhoneDevice toMenu(File files) {
		PhoneDevice p = new PhoneDevice(files);
		// The state switch alone is not enough: this also waits for the first cg action to reach
		// its last frame, for up to 8 s.
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAIN
				&& p.gv.cgFrame >= p.gv.as_cg.actionDatas[0].frameNum - 1, 8000));
		return p;
	}

	static void toMap(PhoneDevice p) {
		p.tap(390, 70);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAP, 2000));
	}

	/** Taps stage n (1..20) on the map and waits until it is loaded. */
	static void enterStage(PhoneDevice p, int n) {
		// Stage 6 is tapped 100 px left of its spot instead: (132, 285).
		p.tap(n == 6 ? STAGE_X[5] - 100 : STAGE_X[n - 1] + 20, STAGE_Y[n - 1] + 20);
		// The state turns to play before the stage has loaded, so isLoading must be false as well.
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_PLAY && !p.gv.isLoading, 5000));
	}

	/** Launches with these files and opens stage n from the map. */
	static PhoneDevice open(File files, int n) {
		PhoneDevice p = toMenu(files);
		toMap(p);
		enterStage(p, n);
		return p;
	}

	/** Opens stage n and plays it, past its guides, with the joystick. */
	static PhoneDevice play(File files, int n) {
		PhoneDevice p = open(files, n);
		startPlaying(p);
		return p;
	}

	/** ms of game time pass at once (the game's time is the real clock). */
	static void later(long ms) {
		// With gamedate ms earlier, the time measured from it grows by ms at once, with no real
		// wait.
		GameView.gamedate.setTime(GameView.gamedate.getTime() - ms);
	}

	/** Taps through the stage's guides, then chooses the joystick. */
	static void startPlaying(PhoneDevice p) {
		assertTrue(p.waitFor(() -> {
			// Taps only while a guide shows and clsIndex is at least 16; otherwise this just
			// polls.
			if (guide(p) > 0 && p.gv.clsIndex >= 16) {
				p.tap(400, 240);
			}
			return guide(p) == 0;
		}, 8000));
		// The press and release at (200, 340) pick the joystick only while ctrlType is still 0.
		if (p.gv.ctrlType == 0) {
			p.touch(0, 200, 340);
			p.touch(1, 200, 340);
		}
	}
}
