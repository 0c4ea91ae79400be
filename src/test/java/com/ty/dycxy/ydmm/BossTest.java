package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BossTest {
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	/** Plays boss stage n (ten lives) and checks that the boss starts with full life. */
	Boss play(int n, int life) throws Exception {
		// A save with stages up to n open, no score and ten lives.
		p = Player.play(Player.save(n, 0, 10), n);
		assertEquals(life, p.gv.bossLife);
		assertEquals(life, p.gv.bossMaxLife);
		return p.gv.boss;
	}

	/** Keeps the role's mouth d px behind the boss's centre (ahead of it when d < 0) until the condition holds. */
	boolean touch(int d, BooleanSupplier until, long ms) {
		return p.waitFor(() -> {
			if (until.getAsBoolean()) {
				return true;
			}
			Boss b = p.gv.boss;
			// flip decides which side of the boss counts as behind.
			p.gv.role.x = b.x + (b.flip ? -d : d) - 24;
			p.gv.role.y = b.y;
			return false;
		}, ms);
	}

	/** Whether the boss's life bar reaches x. */
	boolean bar(int x) {
		// Samples the life bar row at y 446; a filled part is strong red with little green.
		int c = ((PhoneSurface) Shadow.extract(p.gv)).screen.copy().getPixel(x, 446);
		return Color.red(c) > 150 && Color.green(c) < 120;
	}

	/** Lures the eel into a mine, the role kept away, until it is stunned. */
	void stun(Boss b, Item mine) {
		assertTrue(p.waitFor(() -> {
			// The mine follows the boss until it puts the boss to sleep. The role waits 250 px
			// above so it touches neither.
			mine.x = b.x;
			mine.y = b.y;
			p.gv.role.x = b.x;
			p.gv.role.y = b.y - 250;
			return b.isSleep;
		}, 10000));
	}

	/** Stage 6: the eel is hurt only while a mine has stunned it; its last life wins 500. */
	@Test
	@SuppressWarnings("unchecked")
	public void eelIsHurtOnlyWhileStunned() throws Exception {
		Boss b = play(6, 10);
		Vector<Item> mines = (Vector<Item>) Player.field(p.gv, "items_1");
		// All mines are moved out of reach so nothing stuns the eel early.
		for (Item m : mines) {
			m.x = 1150;
			m.y = 0;
		}
		// Unstunned, 1.5 s of contact must leave its life at 10.
		assertFalse(touch(0, () -> p.gv.bossLife < 10, 1500));
		assertTrue(p.waitFor(() -> bar(650), 3000));
		stun(b, mines.get(0));
		assertTrue(touch(0, () -> p.gv.bossLife == 9, 5000));
		assertFalse(b.isSleep);
		// At 9 of 10 lives the bar ends between x 600 and 650.
		assertTrue(p.waitFor(() -> !bar(650) && bar(600), 3000));
		// Skips straight to the last life.
		p.gv.bossLife = 1;
		stun(b, mines.get(0));
		assertTrue(touch(0, () -> p.gv.gameOver == 1, 5000));
		assertEquals(0, p.gv.bossLife);
		assertEquals(500, GameView.curScore);
	}

	/** Stage 12: the octopus is hurt only in its stop state after an attack; its last life wins 2000. */
	@Test
	public void octopusIsHurtOnlyAfterItsAttack() throws Exception {
		Boss b = play(12, 15);
		assertFalse(touch(0, () -> p.gv.bossLife < 15, 1500));
		// The role keeps away while the octopus attacks; later lets 6 s of game time pass.
		p.gv.role.y = b.y - 300;
		Player.later(6000);
		assertTrue(p.waitFor(() -> b.state == Boss.BOSS_STOP, 5000));
		assertTrue(touch(0, () -> p.gv.bossLife == 14, 3000));
		// After the hit, the state is back to 0.
		assertEquals(0, b.state);
		p.gv.bossLife = 1;
		p.gv.role.y = b.y - 300;
		Player.later(6000);
		assertTrue(p.waitFor(() -> b.state == Boss.BOSS_STOP, 5000));
		assertTrue(touch(0, () -> p.gv.gameOver == 1, 3000));
		assertEquals(2000, GameView.curScore);
	}

	/** Stage 18: the shark's teeth cost the role a life, its tail costs it one; its last life wins 5000. */
	@Test
	public void sharkIsHurtAtItsTail() throws Exception {
		play(18, 20);
		// 75 px ahead of the centre meets the teeth, and the boss keeps full life.
		assertTrue(touch(-75, () -> p.gv.roleLife < 10, 5000));
		assertEquals(20, p.gv.bossLife);
		// 64 px behind reaches the tail.
		assertTrue(touch(64, () -> p.gv.bossLife == 19, 5000));
		p.gv.bossLife = 1;
		// Lets 3 s of game time pass before the final hit.
		Player.later(3000);
		assertTrue(touch(64, () -> p.gv.gameOver == 1, 5000));
		assertEquals(5000, GameView.curScore);
	}
}
