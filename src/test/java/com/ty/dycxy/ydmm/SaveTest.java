package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	/** A purchase in the map's shop is written to fish_1.0 and read back at the next launch. */
	@Test
	public void progressIsRestoredAtNextLaunch() throws Exception {
		// Stage 2 is open, with 10000 points and 5 lives.
		File files = Player.save(2, 10000, 5);
		p = Player.toMenu(files);
		Player.toMap(p);
		p.tap(750, 360);
		p.tap(400, 150);
		p.tap(400, 450);
		// The three taps bought one item 2 for 2000 points: 10000 becomes 8000.
		assertEquals(8000, GameView.Score);
		assertEquals(4, p.gv.ItemCount[2]);
		// Closing saves, so the next launch reads from the file.
		p.close();
		p = Player.toMenu(files);
		assertEquals(8000, GameView.Score);
		assertEquals(4, p.gv.ItemCount[2]);
		assertEquals(5, p.gv.roleLife);
		assertEquals(2, GameView.openCard);
	}

	/** No save starts a new game; a save cut short keeps its open stages, gets a new game's lives, points and items, and is whole when next saved. */
	@Test
	public void missingOrShortSave() throws Exception {
		// This is set to a non-zero value first, so the 0 read after launch shows the value was
		// reset.
		GameView.Score = 99;
		p = Player.toMenu(null);
		assertEquals(0, GameView.Score);
		assertEquals(10, p.gv.roleLife);
		assertEquals(10, p.gv.ItemCount[0]);
		p.close();
		File files = Player.save(3, 1234, 7);
		RandomAccessFile f = new RandomAccessFile(new File(files, "fish_1.0"), "rw");
		// 90 bytes keeps the first 10 bytes and the 20 ints, and drops the 4 shorts and the 10
		// ints.
		f.setLength(90);
		f.close();
		p = Player.toMenu(files);
		assertEquals(3, GameView.openCard);
		assertEquals(0, GameView.Score);
		assertEquals(10, p.gv.roleLife);
		assertEquals(10, p.gv.ItemCount[0]);
		assertTrue(p.gv.isOpenStage && p.gv.isSaveStage);
		Player.toMap(p);
		p.close();
		// Leaving for the map and closing wrote all 138 bytes again.
		assertEquals(138, new File(files, "fish_1.0").length());
	}
}
