package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	/** Whether stage n's button on the map is drawn in colour (not grey). */
	boolean coloured(int n) {
		Bitmap b = ((PhoneSurface) Shadow.extract(p.gv)).screen.copy();
		// Samples a point 22, 21 inside the stage button; a grey pixel has equal red, green and
		// blue.
		int c = b.getPixel(Player.STAGE_X[n - 1] + 22, Player.STAGE_Y[n - 1] + 21);
		return Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c);
	}

	/** Open stages in colour, closed grey; a closed one says 关卡未开启, an open one plays (also at its edge under the next one's box); back and shop. */
	@Test
	public void mapOpensStagesAndRefusesClosedOnes() throws Exception {
		// A save with stages 1 and 2 open.
		p = Player.toMenu(Player.save(2, 0, 10));
		Player.toMap(p);
		assertTrue(p.waitFor(() -> coloured(1) && !coloured(3) && !coloured(20), 3000));
		// Index 3 is stage 4, which this save keeps closed. The tap only raises alert 3 and stays
		// on the map.
		p.tap(Player.STAGE_X[3] + 20, Player.STAGE_Y[3] + 20);
		assertEquals(3, p.gv.alertIndex);
		assertEquals(GameView.STATE_MAP, GameView.preState);
		p.tap(750, 455);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAIN, 3000));
		Player.toMap(p);
		// 750, 350 opens the shop at item 0; 750, 455 closes it.
		p.tap(750, 350);
		assertEquals(0, p.gv.shopIndex);
		p.tap(750, 455);
		assertEquals(-1, p.gv.shopIndex);
		p.tap(295, 118); // inside stage 2 and the closed stage 3
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_PLAY && !p.gv.isLoading, 5000));
		assertEquals(2, GameView.curCard);
		assertEquals(0, p.gv.alertIndex);
	}

	/** The point shop sells each of its five items for Score, refuses when short, and saves. */
	@Test
	public void pointShopSellsForScoreAndSaves() throws Exception {
		// 18000 is exactly enough for all five items, so Score ends at 0.
		p = Player.toMenu(Player.save(2, 18000, 10));
		Player.toMap(p);
		p.tap(750, 350);
		// icons 生命 加速 护盾 / 变身 闪电: lives, shoes, shield, transform, lightning
		int[][] icons = { { 271, 157 }, { 401, 157 }, { 531, 157 }, { 336, 287 }, { 466, 287 } };
		for (int i = 0; i < 5; i++) {
			p.tap(icons[i][0], icons[i][1]);
			assertEquals(i, p.gv.shopIndex);
			p.tap(400, 455);
			assertEquals(2, p.gv.alertIndex);
		}
		assertEquals(0, GameView.Score);
		// One bought life turns ten into 11, and each item count ends at 4.
		assertEquals(11, p.gv.roleLife);
		assertArrayEquals(new short[] { 4, 4, 4, 4 }, p.gv.ItemCount);
		p.tap(icons[0][0], icons[0][1]);
		p.tap(400, 455);
		// Alert 1 refuses the purchase with no Score left, and lives stay at 11.
		assertEquals(1, p.gv.alertIndex);
		assertEquals(11, p.gv.roleLife);
		// Save layout: one byte, Score as int, lives as short, 83 bytes, then the four item counts
		// as shorts.
		DataInputStream in = new DataInputStream(new FileInputStream(new File(p.activity.getFilesDir(), "fish_1.0")));
		in.readByte();
		assertEquals(0, in.readInt());
		assertEquals(11, in.readShort());
		in.skipBytes(3 + 80);
		for (int i = 0; i < 4; i++) {
			assertEquals(4, in.readShort());
		}
		in.close();
	}
}
