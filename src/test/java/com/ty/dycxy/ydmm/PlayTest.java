package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	@SuppressWarnings("unchecked")
	static <T> Vector<T> list(PhoneDevice p, String name) {
		return (Vector<T>) Player.field(p.gv, name);
	}

	/** s seconds of game time pass at once (game time runs on the host's real clock); the fish stay asleep. */
	static void later(PhoneDevice p, int s) {
		Player.later(s * 1000L);
		calm(p, null);
	}

	/** Opens stage n of a save with stages up to open, taps its guides and chooses the joystick. */
	static PhoneDevice play(int open, int n) throws Exception {
		// Five lives, no score.
		PhoneDevice p = Player.play(Player.save(open, 0, 5), n);
		assertTrue(p.waitFor(() -> p.gv.ctrlType == 1 && p.gv.clsIndex >= 16, 3000));
		return p;
	}

	/** Pause, then the map row. */
	static void leave(PhoneDevice p) {
		p.tap(40, 30);
		p.tap(390, 190);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAP && !p.gv.isLoading, 5000));
	}

	/** Every fish but e asleep in a far corner. */
	static void calm(PhoneDevice p, Enemy e) {
		for (Enemy o : PlayTest.<Enemy>list(p, "enemys")) {
			if (o != e) {
				o.setSleep(true);
				// Fish go to the side away from the role: x 1180 when it is left of 600, otherwise
				// x 20.
				o.x = p.gv.role.x < 600 ? 1180 : 20;
				o.y = 700;
			}
		}
	}

	/** e at the role's mouth, or facing it to bite. */
	static void meet(PhoneDevice p, Enemy e, boolean bite) {
		Role r = p.gv.role;
		calm(p, e);
		e.isSleep = false;
		e.flip = false;
		// 20 px from the role. The side depends on bite and the role's facing; the fish itself
		// always faces one way.
		e.x = r.x + (bite || r.flip ? 20 : -20);
		e.y = r.y;
	}

	static Enemy fish(PhoneDevice p, int level) {
		for (Enemy e : PlayTest.<Enemy>list(p, "enemys")) {
			if (e.isVisible && e.level == level) {
				return e;
			}
		}
		throw new AssertionError("no fish of level " + level);
	}

	/** The role eats a fish of this level. */
	static void eat(PhoneDevice p, int level) {
		short n = p.gv.eatCount[level];
		Enemy e = fish(p, level);
		// A meeting can miss, so it is tried up to five times, one second each.
		for (int i = 0; i < 5 && p.gv.eatCount[level] == n; i++) {
			meet(p, e, false);
			p.waitFor(() -> p.gv.eatCount[level] > n, 1000);
		}
		assertEquals(n + 1, p.gv.eatCount[level]);
	}

	/** A fish of this level bites the role. */
	static void bite(PhoneDevice p, int level) {
		Enemy e = fish(p, level);
		assertTrue(p.waitFor(() -> {
			meet(p, e, true);
			// Stops at the first bite, when the role turns invalid, or at the lives-out screen.
			return p.gv.role.isInvalid || GameView.preState == GameView.state_sms;
		}, 5000));
	}

	/** Puts a hazard of this type on the role until the condition holds. */
	static Item hazard(PhoneDevice p, int type, java.util.function.BooleanSupplier c) {
		for (Item it : PlayTest.<Item>list(p, "items_1")) {
			if (it.type == type) {
				assertTrue(p.waitFor(() -> {
					calm(p, null);
					it.x = p.gv.role.x;
					it.y = p.gv.role.y;
					return c.getAsBoolean();
				}, 5000));
				return it;
			}
		}
		throw new AssertionError("no item " + type);
	}

	/** Drag the joystick, eat a fish of your level, level up and take the bubble, get bitten. */
	@Test
	public void playStageWithJoystick() throws Exception {
		p = play(3, 2);
		GameView gv = p.gv;
		Role r = gv.role;
		float x = r.x;
		// A drag 100 px right from 200, 340 must move the role more than 60 px.
		p.touch(0, 200, 340);
		p.touch(2, 300, 340);
		assertTrue(p.waitFor(() -> r.x > x + 60, 5000));
		p.touch(1, 300, 340);
		eat(p, 0);
		// On stage 2, a level-0 fish gives 10 points and 1 growth.
		assertEquals(10, GameView.curScore);
		assertEquals(1, GameView.curGrowth);
		// Growth 10 plus one more fish reaches level 1, which puts up the item bubble.
		GameView.curGrowth = 10;
		eat(p, 0);
		assertEquals(1, r.level);
		assertTrue(gv.isDrawItem);
		short bolts = gv.ItemCount[1];
		gv.itemCount = 4;
		assertTrue(p.waitFor(() -> {
			r.flip = false;
			// Holds the role at the bubble until it is taken.
			r.x = gv.itemPosX + 40;
			r.y = gv.itemPosY + 19;
			return !gv.isDrawItem;
		}, 5000));
		// the bubble's lightning is a ball let loose, not one taken from the stock
		assertTrue(PlayTest.<Item>list(p, "items").stream().anyMatch(i -> i.type == Item.ITEM_FLASHBALL));
		assertEquals(bolts, gv.ItemCount[1]);
		// Runs out the bubble's 10 s effects.
		later(p, 11);
		assertTrue(p.waitFor(() -> !r.isShift && !r.isProtected && !r.isStrong, 3000));
		bite(p, 2);
		assertEquals(4, gv.roleLife);
		// A bite costs one life, 5 to 4, and the role falls until it is below -mapY + 250.
		assertTrue((Boolean) Player.field(gv, "isFall"));
		assertTrue(p.waitFor(() -> !(Boolean) Player.field(gv, "isFall"), 5000));
		assertTrue(r.y > -GameView.mapY + 250);
		// After 4 more seconds the role can be hit again.
		later(p, 4);
		assertTrue(p.waitFor(() -> !r.isInvalid, 3000));
	}

	/** Tilt control steers; jellyfish put the role to sleep, poison fish make it giddy, a mine costs a life. */
	@Test
	public void tiltAndHazards() throws Exception {
		p = Player.open(Player.save(17, 0, 5), 17);
		GameView gv = p.gv;
		Role r = gv.role;
		// A tap at 600, 340 here picks tilt control, ctrlType 2.
		p.touch(0, 600, 340);
		p.touch(1, 600, 340);
		assertEquals(2, gv.ctrlType);
		calm(p, null);
		float x = r.x;
		// This tilt moves the role right by more than 60 px; the level one after it stops
		// steering.
		p.tilt(0, 5, 9.8f);
		assertTrue(p.waitFor(() -> r.x > x + 60, 5000));
		p.tilt(0, 0, 9.8f);
		hazard(p, Item.ITEM_MEDUSA, () -> r.isSleep);
		hazard(p, Item.ITEM_BADFISH, () -> r.isGiddy);
		Item mine = hazard(p, Item.ITEM_BOMB, () -> gv.roleLife == 4);
		// A mine that has gone off shows action 1.
		assertEquals(1, mine.actId);
		// The mine's hit ends sleep and giddiness and leaves the role invalid.
		assertFalse(r.isSleep || r.isGiddy);
		assertTrue(r.isInvalid);
	}

	/** Rule: score = (fever/7+1)*enemyGrow*10, x10 once bought; each level's growth threshold grows with the stage; past the top one wins. */
	@Test
	public void growthAndFeverScoring() throws Exception {
		p = play(4, 4);
		GameView gv = p.gv;
		// On stage 4 the level-1 threshold is 16: 14 + 1 stays at level 0, and one more reaches
		// it.
		GameView.curGrowth = 14;
		eat(p, 0);
		assertEquals(0, gv.role.level);
		eat(p, 0);
		assertEquals(1, gv.role.level);
		assertEquals(20, GameView.curScore);
		gv.itemPosY = 0;
		// Fever 14 triples the score: (14/7 + 1) * 3 * 10 = 90, so a level-1 fish grows 3.
		gv.curFever = 14;
		gv.feverTime = GameView.getTime() + 60000;
		eat(p, 1);
		assertEquals(90, gv.getScore);
		gv.isBuyScore = true;
		eat(p, 1);
		// The bought bonus multiplies by ten, giving 900; the level-1 total is 90 + 900 = 990.
		assertEquals(900, gv.getScore);
		assertEquals(990, gv.eatScore[1]);
		// 16 + 3 + 3 = 22.
		assertEquals(22, GameView.curGrowth);
		// Level 2 comes at 46: 44 + 1 stays at level 1, and one more reaches it.
		GameView.curGrowth = 44;
		eat(p, 0);
		assertEquals(1, gv.role.level);
		eat(p, 0);
		assertEquals(2, gv.role.level);
		gv.itemPosY = 0;
		// A level-2 fish from 155 does not yet win; the next level-0 fish does.
		GameView.curGrowth = 155;
		eat(p, 2);
		assertEquals(0, gv.gameOver);
		eat(p, 0);
		assertEquals(1, gv.gameOver);
		// A win adds the stage score to Score and opens stage 5.
		assertEquals(GameView.curScore, GameView.Score);
		assertEquals(5, GameView.openCard);
	}

	/** Each item spends one and runs its 10 s effect; a second shield adds 10 s; at zero the purchase opens. */
	@Test
	public void items() throws Exception {
		p = play(3, 2);
		GameView gv = p.gv;
		Role r = gv.role;
		p.tap(590, 30);
		// Top slots 590, 670, 760 and bottom-left 80, 450 turn on isProtected, isShandian, isShift
		// and isStrong.
		assertTrue(r.isProtected);
		assertTrue(p.waitFor(() -> gv.tfree_protect > 0, 3000));
		p.tap(670, 30);
		assertTrue(r.isShandian);
		assertEquals(Item.ITEM_FLASHBALL, PlayTest.<Item>list(p, "items").lastElement().type);
		p.tap(760, 30);
		assertTrue(r.isShift);
		p.tap(80, 450);
		assertTrue(r.isStrong);
		// Transform switches to the BIGFISH music.
		assertEquals(Sound.BIGFISH, Sound.instance.curMusic);
		assertTrue(p.waitFor(() -> gv.tfree_shift > 0 && gv.tfree_strong > 0, 3000));
		// Each use has spent one.
		assertArrayEquals(new short[] { 2, 2, 2, 2 }, gv.ItemCount);
		// Two more shields use up the count and push the timer past 15 s.
		p.tap(590, 30);
		p.tap(590, 30);
		assertTrue(p.waitFor(() -> gv.tfree_protect > 15, 3000));
		later(p, 11);
		assertTrue(p.waitFor(() -> !r.isShandian && !r.isShift && !r.isStrong && gv.tfree_strong == 0, 3000));
		// The shield outlasts the others because of its added time.
		assertTrue(r.isProtected);
		assertEquals(0, gv.ItemCount[0]);
		// Lets the next purchase succeed, so a tap at zero refills to 10.
		mm.sms.purchasesdk.SMSPurchase.getInstance().payNextOrder();
		p.tap(590, 30);
		assertTrue(p.waitFor(() -> gv.ItemCount[0] == 10, 3000));
	}

	/** Rule: on a boss stage lightning and transform are refused with a toast; the shield still works. */
	@Test
	public void bossStageRefusesLightningAndTransform() throws Exception {
		p = play(6, 6);
		GameView gv = p.gv;
		int toasts = ShadowToast.shownToastCount();
		p.tap(670, 30);
		p.tap(80, 450);
		// Two refusals give two toasts.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("此场景不可使用该道具", ShadowToast.getTextOfLatestToast());
		assertFalse(gv.role.isShandian || gv.role.isStrong);
		p.tap(590, 30);
		// Only the shield was spent; refused items keep their count.
		assertArrayEquals(new short[] { 2, 3, 3, 3 }, gv.ItemCount);
	}

	/** Stage 1 guides 1, 2, 3, then the item lesson; no life is lost in the lesson, one is after it. */
	@Test
	public void stageOneLesson() throws Exception {
		p = Player.open(Player.save(1, 0, 5), 1);
		GameView gv = p.gv;
		for (int g = 1; g <= 3; g++) {
			assertEquals(g, Player.guide(p));
			p.tap(400, 240);
		}
		assertTrue(p.waitFor(() -> Player.guide(p) == 0 && gv.clsIndex >= 16, 3000));
		p.touch(0, 200, 340);
		p.touch(1, 200, 340);
		int[][] slots = { { 590, 30 }, { 670, 30 }, { 760, 30 }, { 80, 450 } };
		for (int i = 1; i <= 4; i++) {
			int c = i;
			assertTrue(p.waitFor(() -> gv.isInItemTeach && gv.cursorIndex == c, 3000));
			p.tap(slots[i - 1][0], slots[i - 1][1]);
			assertFalse(gv.isInItemTeach);
			if (i == 2) {
				bite(p, 1);
				// A bite during the lesson costs no life.
				assertEquals(5, gv.roleLife);
			}
			later(p, 11);
		}
		assertEquals(0, gv.cursorIndex);
		assertFalse(gv.isInTeach);
		assertTrue(p.waitFor(() -> !gv.role.isStrong && !gv.role.isInvalid, 3000));
		bite(p, 1);
		// After the lesson, a bite costs one life.
		assertEquals(4, gv.roleLife);
	}

	/** Stages 2, 3, 5, 7 and the bosses open with their guides, stage 4 with none; a tap closes one. */
	@Test
	public void stageGuides() throws Exception {
		p = Player.toMenu(Player.save(18, 0, 5));
		Player.toMap(p);
		// Pairs of stage and guide number; 0 means no guide.
		int[][] guides = { { 2, 10 }, { 3, 4 }, { 4, 0 }, { 5, 5 }, { 6, 7 }, { 7, 6 }, { 12, 8 }, { 18, 9 } };
		for (int[] g : guides) {
			Player.enterStage(p, g[0]);
			assertEquals("stage " + g[0], g[1], Player.guide(p));
			Player.startPlaying(p);
			leave(p);
		}
	}
}
