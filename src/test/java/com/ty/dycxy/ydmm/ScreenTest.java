package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.ty.common.Tool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	/** The track that is really playing, 0 for none. */
	static int music() {
		// get gives null when no player is held for the current track.
		MediaPlayer m = Sound.instance.music.get((int) Sound.instance.curMusic);
		return m != null && m.isPlaying() ? Sound.instance.curMusic : 0;
	}

	static void win(PhoneDevice p) {
		GameView.curGrowth = 10000;
		// Growth is set to 10000 so that bites soon end the stage as won.
		while (p.gv.gameOver == 0) {
			PlayTest.eat(p, 0);
		}
	}

	/** The pause menu freezes play; a row acts only when pressed and released on it: resume, options, help, map, main menu. */
	@Test
	public void pauseMenu() throws Exception {
		p = PlayTest.play(3, 2);
		GameView gv = p.gv;
		Enemy e = PlayTest.fish(p, 0);
		// (40, 30) is the pause button.
		p.tap(40, 30);
		p.waitMs(100);
		float x = e.x, y = e.y;
		p.waitMs(300);
		// The fish must not move over 300 ms while paused.
		assertTrue(x == e.x && y == e.y);
		// Pressed on resume (y 120) and released on the map row (y 190): neither row acts.
		p.touch(0, 390, 120);
		p.touch(1, 390, 190);
		assertTrue(gv.isPause);
		assertEquals(GameView.STATE_PLAY, GameView.preState);
		p.tap(390, 120);
		assertFalse(gv.isPause);
		assertTrue(p.waitFor(() -> e.x != x || e.y != y, 3000));
		p.tap(40, 30);
		p.tap(390, 260);
		assertEquals(1, gv.gameMenuIndex);
		p.tap(757, 455);
		p.tap(390, 330);
		assertEquals(2, gv.gameMenuIndex);
		p.tap(757, 455);
		assertEquals(0, gv.gameMenuIndex);
		assertTrue(gv.isPause);
		PlayTest.leave(p);
		Player.enterStage(p, 2);
		Player.startPlaying(p);
		p.tap(40, 30);
		p.tap(390, 400);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAIN && !gv.isLoading, 5000));
	}

	/** The board after 80 frames; the middle goes to the next stage, back to the map after a win, to the ranking after a loss. */
	@Test
	public void resultScreen() throws Exception {
		p = PlayTest.play(2, 2);
		GameView gv = p.gv;
		win(p);
		// Before 80 frames have passed, the board ignores the tap and the state stays play.
		p.tap(760, 455);
		assertEquals(GameView.STATE_PLAY, GameView.preState);
		assertTrue(p.waitFor(() -> gv.overIndex >= 80, 8000));
		p.tap(400, 240);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_PLAY && !gv.isLoading, 5000));
		assertEquals(3, GameView.curCard);
		assertEquals(0, gv.gameOver);
		Player.startPlaying(p);
		win(p);
		// The total is taken after two wins; after the loss below, the ranking gets it plus the
		// lost stage's score, and Score goes back to 0.
		int total = GameView.Score;
		assertTrue(p.waitFor(() -> gv.overIndex >= 80, 8000));
		p.tap(760, 455);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAP && !gv.isLoading, 5000));
		assertEquals(4, GameView.openCard);
		Player.enterStage(p, 3);
		Player.startPlaying(p);
		gv.roleLife = 0;
		PlayTest.bite(p, 1);
		// (750, 430) is 返回 on the lives-out screen.
		p.tap(750, 430);
		assertEquals(2, gv.gameOver);
		assertTrue(p.waitFor(() -> gv.overIndex >= 80, 8000));
		// After a loss the middle of the board leads nowhere: gameOver stays 2.
		p.tap(400, 240);
		assertEquals(2, gv.gameOver);
		p.tap(760, 455);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_RANK && !gv.isLoading, 5000));
		assertEquals(total + GameView.curScore, GameView.rankScore[0]);
		assertEquals(0, GameView.Score);
	}

	/** Leaving pauses the game thread and its music; back, the pause menu shows, and resume goes on with item time kept. */
	@Test
	public void leavingAndComingBack() throws Exception {
		p = PlayTest.play(3, 2);
		GameView gv = p.gv;
		int track = music();
		assertTrue(track > 0);
		// Uses the first item before leaving, so that its time can be checked after coming back.
		p.tap(590, 30);
		p.pause();
		int frame = Tool.countTimes;
		p.waitMs(500);
		assertTrue(gv.isPauseThread && gv.isPause);
		// The frame counter did not move in 500 ms, so the game thread is stopped.
		assertEquals(frame, Tool.countTimes);
		assertEquals(0, music());
		// 11 s away on the clock
		Player.later(11000);
		// The pause span grows by the same 11 s; the item lasts 10 s, so it still protects after
		// resume only if paused time is not counted.
		gv.pauseTime -= 11000;
		p.resume();
		assertEquals(track, music());
		assertTrue(p.waitFor(() -> Tool.countTimes > frame + 5, 3000));
		assertTrue(gv.isPause);
		p.tap(390, 120);
		assertFalse(gv.isPause);
		p.waitMs(500);
		assertTrue(gv.role.isProtected);
	}

	/** Title track on menu and map; stages alternate game1/game2, bosses and transform have theirs; music off stops it; effects load. */
	@Test
	public void musicOfEachScreen() throws Exception {
		p = Player.toMenu(Player.save(6, 0, 5));
		// Ten effects are loaded by the time the menu shows.
		assertEquals(10, Sound.instance.sound.size());
		assertEquals(Sound.TITLE, music());
		Player.toMap(p);
		assertEquals(Sound.TITLE, music());
		int[][] tracks = { { 2, Sound.GAME_1 }, { 3, Sound.GAME_2 }, { 6, Sound.BOSS } };
		for (int[] t : tracks) {
			Player.enterStage(p, t[0]);
			assertEquals(t[1], music());
			Player.startPlaying(p);
			if (t[0] == 3) {
				// The bottom item transforms the role, which has its own track; 11 s later GAME_2
				// plays again.
				p.tap(80, 450);
				assertEquals(Sound.BIGFISH, music());
				PlayTest.later(p, 11);
				assertTrue(p.waitFor(() -> music() == Sound.GAME_2, 3000));
			}
			// Stage 6 is kept in play for the music setting check below.
			if (t[0] != 6) {
				PlayTest.leave(p);
				assertEquals(Sound.TITLE, music());
			}
		}
		p.tap(40, 30);
		p.tap(390, 260);
		// Pause, options, then the music switch.
		p.tap(547, 170);
		assertFalse(p.gv.isMusic);
		assertEquals(0, music());
		p.tap(757, 455);
		// Back from options, then the map row; music must stay off there too.
		p.tap(390, 190);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAP && !p.gv.isLoading, 5000));
		assertEquals(0, music());
	}
}
