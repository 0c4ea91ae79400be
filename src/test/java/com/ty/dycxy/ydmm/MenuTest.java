package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	/** A save from Player.save whose ranking holds these ten totals. */
	static File rankSave(int openCard, int score, int lives, int... ranks) throws Exception {
		File dir = Player.save(openCard, score, lives);
		RandomAccessFile f = new RandomAccessFile(new File(dir, "fish_1.0"), "rw");
		f.seek(98);
		for (int r : ranks) {
			f.writeInt(r);
		}
		f.close();
		return dir;
	}

	void tapTo(int x, int y, byte state) {
		p.tap(x, y);
		assertTrue(p.waitFor(() -> GameView.preState == state, 5000));
	}

	float helpY() {
		return (Float) Player.field(p.gv, "help_Y");
	}

	/** Whether the screen shows more than one colour in this box. */
	boolean inked(int x, int y, int w, int h) {
		Bitmap s = ((PhoneSurface) Shadow.extract(p.gv)).screen.copy();
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				// Every pixel is compared with the box's top-left one.
				if (s.getPixel(i, j) != s.getPixel(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The rows wait for the intro, then open the map, options, help, ranking and about. */
	@Test
	public void menuRowsOpenTheirScreens() {
		p = new PhoneDevice();
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAIN, 8000));
		// A tap while the intro is still playing is ignored; the rows answer only from its last
		// frame on.
		int frame = p.gv.cgFrame;
		p.tap(390, 140);
		assertTrue(frame < p.gv.as_cg.actionDatas[0].frameNum - 1);
		assertEquals(GameView.STATE_MAIN, GameView.preState);
		assertTrue(p.waitFor(() -> p.gv.cgFrame >= p.gv.as_cg.actionDatas[0].frameNum - 1, 5000));
		byte[] rows = { GameView.STATE_MAP, GameView.STATE_OPTIONS, GameView.STATE_HELP, GameView.STATE_RANK,
				GameView.STATE_ABOUT };
		for (int i = 0; i < rows.length; i++) {
			// Rows lie 70 px apart from y 75; 760, 455 is back on each screen.
			tapTo(390, 75 + 70 * i, rows[i]);
			tapTo(760, 455, GameView.STATE_MAIN);
		}
		// Visiting the screens leaves the title music playing.
		assertEquals(Sound.TITLE, Sound.instance.curMusic);
	}

	/** Options from the menu switch music, sound and control; music off stays off on the menu. */
	@Test
	public void optionsSwitchMusicSoundAndControl() {
		p = Player.toMenu(null);
		tapTo(390, 140, GameView.STATE_OPTIONS);
		// x 540 turns music and sound off and sets control 2; x 400 turns them on and sets control
		// 1.
		p.tap(540, 170);
		p.tap(540, 260);
		p.tap(540, 360);
		assertFalse(p.gv.isMusic || p.gv.isSound);
		// Music off stops playback, so curMusic is 0.
		assertEquals(0, Sound.instance.curMusic);
		assertEquals(2, p.gv.ctrlType);
		p.tap(400, 360);
		assertEquals(1, p.gv.ctrlType);
		tapTo(760, 455, GameView.STATE_MAIN);
		// Back on the menu, the title music stays off while music is off.
		assertEquals(0, Sound.instance.curMusic);
		tapTo(390, 140, GameView.STATE_OPTIONS);
		p.tap(400, 170);
		p.tap(400, 260);
		assertTrue(p.gv.isMusic && p.gv.isSound);
		// Music on restarts the title music at once.
		assertEquals(Sound.TITLE, Sound.instance.curMusic);
		tapTo(760, 455, GameView.STATE_MAIN);
	}

	/** Help and about scroll with a drag inside the text box, at most 140 px off, then back. */
	@Test
	public void helpAndAboutScrollThenBack() {
		p = Player.toMenu(null);
		for (byte state : new byte[] { GameView.STATE_HELP, GameView.STATE_ABOUT }) {
			tapTo(390, state == GameView.STATE_HELP ? 210 : 350, state);
			assertEquals(105, helpY(), 0);
			// Actions 0, 2 and 1 start, move and end a drag.
			p.touch(0, 400, 300);
			p.touch(2, 400, 250);
			// A 50 px drag up moves the text 50 px: 105 - 50 = 55.
			assertEquals(55, helpY(), 0);
			// a move that would put the text 255 px down is ignored, and the next one goes on from it
			p.touch(2, 400, 450);
			assertEquals(55, helpY(), 0);
			p.touch(2, 400, 350);
			p.touch(1, 400, 350);
			// The ignored move still becomes the last point, so 450 to 350 moves 100: 55 - 100 =
			// -45.
			assertEquals(-45, helpY(), 0);
			// a drag that starts outside the box moves nothing
			p.touch(0, 100, 300);
			p.touch(2, 100, 200);
			p.touch(1, 100, 200);
			assertEquals(-45, helpY(), 0);
			tapTo(760, 455, GameView.STATE_MAIN);
		}
	}

	/** The ranking shows the ten best totals of the save, and back goes to the menu. */
	@Test
	public void rankingShowsTenBestThenBack() throws Exception {
		int[] ranks = { 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000, 0 };
		p = Player.toMenu(rankSave(1, 0, 10, ranks));
		tapTo(390, 280, GameView.STATE_RANK);
		assertArrayEquals(ranks, GameView.rankScore);
		// One glyph of the 11-glyph strip plus 1 px.
		int w = p.gv.img_num[2].getWidth() / 11 + 1, h = p.gv.img_num[2].getHeight();
		// totals stand right-aligned at x 560: only the 0 of the tenth leaves the tens' place empty
		assertTrue(p.waitFor(() -> inked(560 - 4 * w, 125, 3 * w, h), 3000));
		for (int i = 0; i < 10; i++) {
			// Rows are 30 px apart; only the tenth, a single 0, leaves the box blank.
			assertEquals(i < 9, inked(560 - 4 * w, 125 + 30 * i, 3 * w, h));
		}
		tapTo(760, 455, GameView.STATE_MAIN);
	}

	/** A loss on stage 2 (lives out, 返回) puts the total into the ranking that back opens. */
	@Test
	public void lossInsertsTotalIntoRanking() throws Exception {
		// Stage 3 open, Score 500, no spare lives. The ranking ends at 30, which the new total
		// pushes out.
		p = Player.open(rankSave(3, 500, 0, 900, 500, 100, 90, 80, 70, 60, 50, 40, 30), 2);
		Player.startPlaying(p);
		@SuppressWarnings("unchecked")
		Vector<Enemy> enemys = (Vector<Enemy>) Player.field(p.gv, "enemys");
		// Steers the role at a bigger fish until the lives-out screen appears.
		assertTrue(p.waitFor(() -> {
			for (int i = 0; i < enemys.size(); i++) {
				Enemy e = enemys.elementAt(i);
				if (e.isVisible && e.level > p.gv.role.level) {
					p.gv.role.x = e.x + (e.flip ? 40 : -40) * e.scale;
					p.gv.role.y = e.y;
					break;
				}
			}
			return GameView.preState == GameView.state_sms;
		}, 15000));
		// Taken before 返回; Score is 0 afterwards.
		int total = GameView.Score + GameView.curScore;
		// 750, 430 is 返回 on that screen; it ends the stage as a loss, gameOver 2.
		p.tap(750, 430);
		assertEquals(2, p.gv.gameOver);
		assertTrue(p.waitFor(() -> p.gv.overIndex >= 80, 15000));
		tapTo(760, 455, GameView.STATE_RANK);
		// The total ranks second and 30 drops out.
		assertArrayEquals(new int[] { 900, total, 500, 100, 90, 80, 70, 60, 50, 40 }, GameView.rankScore);
		assertEquals(0, GameView.Score);
	}

	/** insertRank: an equal total goes above the one it ties, one below all ten is left out. */
	@Test
	public void insertRankKeepsOrder() throws Exception {
		p = new PhoneDevice();
		// insertRank is private, so it is reached by reflection.
		java.lang.reflect.Method insert = GameView.class.getDeclaredMethod("insertRank", int.class);
		insert.setAccessible(true);
		int[] ranks = { 90, 80, 70, 60, 50, 40, 30, 20, 10, 5 };
		System.arraycopy(ranks, 0, GameView.rankScore, 0, 10);
		// 4 is below the lowest total, 5, so nothing changes.
		insert.invoke(p.gv, 4);
		assertArrayEquals(ranks, GameView.rankScore);
		insert.invoke(p.gv, 50);
		insert.invoke(p.gv, 100);
		// Each insert drops the lowest total; 100 goes to the top.
		assertArrayEquals(new int[] { 100, 90, 80, 70, 60, 50, 50, 40, 30, 20 }, GameView.rankScore);
		// 20 equals the lowest total, and the list stays as it was.
		insert.invoke(p.gv, 20);
		assertArrayEquals(new int[] { 100, 90, 80, 70, 60, 50, 50, 40, 30, 20 }, GameView.rankScore);
	}

	/** The exit row and the back key ask 退出游戏; 取消 stays, 确定 saves and closes. */
	@Test
	public void exitAsksThenSavesAndCloses() throws Exception {
		p = Player.toMenu(null);
		File save = new File(p.activity.getFilesDir(), "fish_1.0");
		// Deleted first, so its existence later shows that 确定 wrote it.
		save.delete();
		p.tap(390, 420);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("退出游戏", shadowOf(d).getTitle());
		p.button("取消");
		// 取消 closes the dialog, saves nothing and stays on the menu.
		assertFalse(d.isShowing() || p.activity.isFinishing() || save.exists());
		assertEquals(GameView.STATE_MAIN, GameView.preState);
		GameView.Score = 4321;
		// The back key opens a new dialog, not the one dismissed.
		p.back();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != d && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		p.button("确定");
		assertTrue(p.activity.isFinishing());
		DataInputStream in = new DataInputStream(new FileInputStream(save));
		in.readByte();
		// Score is the int right after the first byte.
		assertEquals(4321, in.readInt());
		in.close();
	}
}
