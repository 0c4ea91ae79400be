package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ty.common.MMConfig;

import java.util.Arrays;
import java.util.Vector;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PurchaseTest {
	/**
	 * The unpaid toast: this prefix, then the text that SMSPurchase.getReason gives for
	 * ORDER_UNPAID.
	 */
	static final String UNPAID = "订购结果：订购未完成，未扣费";
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	/** Taps (x, y), which sends an order (paid when pay is set), and gives the billing result's toast. */
	String offer(boolean pay, float x, float y) {
		// The count is taken before the tap, so an earlier toast is never taken for this order's
		// result.
		int n = ShadowToast.shownToastCount();
		if (pay) {
			// This must come before the tap: the stub reads and clears the flag when the order is
			// sent, so only this one order is paid.
			SMSPurchase.getInstance().payNextOrder();
		}
		p.tap(x, y);
		assertTrue(p.waitFor(() -> ShadowToast.shownToastCount() > n, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	/** What purchases grant: lives, item counts, the score item. */
	String goods() {
		return p.gv.roleLife + " " + Arrays.toString(p.gv.ItemCount) + " " + p.gv.isBuyScore;
	}

	/** Keeps the role at the first fish (level 0) until the condition holds. */
	boolean eat(java.util.function.BooleanSupplier until) {
		// get(0) is read on every poll, so the role follows whichever fish is first in the live
		// vector.
		Vector<Enemy> fish = (Vector<Enemy>) Player.field(p.gv, "enemys");
		return p.waitFor(() -> {
			if (until.getAsBoolean()) {
				return true;
			}
			p.gv.role.x = fish.get(0).x + 25;
			p.gv.role.y = fish.get(0).y;
			return false;
		}, 10000);
	}

	/** Moves a mine onto the role until its last life is gone and the lives-out screen shows. */
	void loseLastLife() {
		// With no lives left, the next hit ends the last life.
		p.gv.roleLife = 0;
		Item mine = ((Vector<Item>) Player.field(p.gv, "items_1")).get(0);
		assertTrue(p.waitFor(() -> {
			mine.x = p.gv.role.x;
			mine.y = p.gv.role.y;
			return GameView.preState == GameView.state_sms;
		}, 10000));
	}

	/** From a lost stage's result: back to the ranking, back to the menu, the map. */
	void mapAfterLoss() {
		// Taps on the result board do nothing until overIndex reaches 80.
		assertTrue(p.waitFor(() -> p.gv.overIndex >= 80, 10000));
		p.tap(760, 455);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_RANK, 5000));
		p.tap(760, 455);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAIN, 5000));
		Player.toMap(p);
	}

	/** Wins stage 1 as a new player: the item lesson (each item's 10 s let pass), then a last bite while transformed. */
	void winStageOne() {
		Player.toMap(p);
		Player.enterStage(p, 1);
		Player.startPlaying(p);
		// The three item buttons at the top, then the one at the bottom left.
		int[][] lesson = { { 590, 36 }, { 677, 36 }, { 760, 36 }, { 80, 450 } };
		for (int i = 0; i < 4; i++) {
			assertTrue(p.waitFor(() -> p.gv.isInItemTeach, 10000));
			p.tap(lesson[i][0], lesson[i][1]);
			if (i < 3) { // the item's 10 s pass (game time runs on the host's real clock)
				Player.later(11000);
			}
		}
		// This growth lets the next bite end the stage as won (gameOver 1).
		GameView.curGrowth = 200;
		assertTrue(eat(() -> p.gv.gameOver == 1));
		assertTrue(p.waitFor(() -> p.gv.overIndex >= 80, 10000));
	}

	/** Each of the shop's six rows sends its pay code; unpaid nothing changes, paid its item is granted. */
	@Test
	public void shopRowsGrantOnlyWhenPaid() throws Exception {
		// Stage 2 is open, with 10 lives.
		p = Player.play(Player.save(2, 0, 10), 2);
		p.tap(760, 450);
		assertTrue(p.gv.isShop);
		int lives = p.gv.roleLife;
		// These are per row, top to bottom; row i is at y = 105 + 65 * i, from 105 to 430.
		int[] ids = { 2, 4, 5, 6, 7, 3 };
		String[] codes = { MMConfig.TAG_SM, MMConfig.TAG_DJ, MMConfig.TAG_DJ, MMConfig.TAG_DJ, MMConfig.TAG_ZZ,
				MMConfig.TAG_JF };
		for (int i = 0; i < 6; i++) {
			String before = goods();
			assertEquals(UNPAID, offer(false, 392, 105 + 65 * i));
			assertEquals(ids[i], p.gv.smsId);
			// Unpaid, lives, item counts and the score item must all be unchanged.
			assertEquals(before, goods());
			assertTrue(offer(true, 392, 105 + 65 * i).startsWith(",paycode:" + codes[i] + ","));
		}
		assertEquals((lives + 10) + " [13, 13, 13, 8] true", goods());
		int n = ShadowToast.shownToastCount();
		// The score item's row (y 430), once bought, shows alert 4 and sends no order.
		p.tap(392, 430);
		assertEquals(4, p.gv.alertIndex);
		p.tap(760, 450);
		assertFalse(p.gv.isShop);
		assertEquals(n, ShadowToast.shownToastCount());
		int score = GameView.curScore;
		// Eats until the stage score rises, so getScore covers the bites since the shop closed.
		assertTrue(eat(() -> GameView.curScore > score));
		// one small fish without fever: 10 points, ten times over (two may go in one frame)
		assertEquals(100, p.gv.getScore);
	}

	/** The bottom tip opens the offer it shows, an empty item opens its own; unpaid, nothing is granted. */
	@Test
	public void tipAndEmptyItemsOpenTheirOffers() throws Exception {
		p = Player.play(Player.save(2, 0, 10), 2);
		// The tip's offer is looked up by weiCount.
		int[] tip = { 4, 6, 5, 7, 2, 3 };
		int shown = p.gv.weiCount;
		assertEquals(UNPAID, offer(false, 400, 450));
		assertEquals(tip[shown], p.gv.smsId);
		// With every count at 0, an item tap opens that item's offer and does not use the item.
		Arrays.fill(p.gv.ItemCount, (short) 0);
		int[][] items = { { 590, 36, 4 }, { 677, 36, 6 }, { 760, 36, 5 }, { 80, 450, 7 } };
		for (int[] t : items) {
			assertEquals(UNPAID, offer(false, t[0], t[1]));
			assertEquals(t[2], p.gv.smsId);
		}
		assertArrayEquals(new short[4], p.gv.ItemCount);
		assertFalse(p.gv.isBuyScore);
	}

	/** Out of lives, 确定 paid gives 9 lives and play goes on; unpaid the stage is lost; then the map's continue offer unpaid starts over at stage 1. */
	@Test
	public void livesOutBuysOrLoses() throws Exception {
		// Stage 5 is open, with 0 lives.
		p = Player.play(Player.save(5, 0, 0), 5);
		loseLastLife();
		// (50, 430) is 确定.
		assertTrue(offer(true, 50, 430).startsWith(",paycode:" + MMConfig.TAG_SM + ","));
		assertEquals(GameView.STATE_PLAY, GameView.preState);
		assertEquals(9, p.gv.roleLife);
		assertEquals(0, p.gv.gameOver);
		loseLastLife();
		assertEquals(UNPAID, offer(false, 50, 430));
		assertEquals(2, p.gv.gameOver);
		mapAfterLoss();
		// Tapping stage 3 on the map after the loss opens the continue offer (smsId 8).
		assertEquals(UNPAID, offer(false, Player.STAGE_X[2] + 20, Player.STAGE_Y[2] + 20));
		assertEquals(8, p.gv.smsId);
		assertEquals(GameView.STATE_MAP, GameView.preState);
		// Unpaid, progress goes back to stage 1 with 2 lives.
		assertEquals(1, GameView.openCard);
		assertEquals(2, p.gv.roleLife);
	}

	/** 返回 on the lives-out screen gives up with no order; the map's continue offer paid lets later stages be played. */
	@Test
	public void giveUpThenContinue() throws Exception {
		p = Player.play(Player.save(5, 0, 0), 5);
		loseLastLife();
		int n = ShadowToast.shownToastCount();
		// (750, 430) is 返回; the toast count checked below proves no order was sent.
		p.tap(750, 430);
		assertEquals(2, p.gv.gameOver);
		mapAfterLoss();
		assertEquals(n, ShadowToast.shownToastCount());
		assertTrue(offer(true, Player.STAGE_X[2] + 20, Player.STAGE_Y[2] + 20)
				.startsWith(",paycode:" + MMConfig.TAG_XG + ","));
		assertEquals(8, p.gv.smsId);
		assertEquals(GameView.STATE_MAP, GameView.preState);
		// Paid, stage 5 stays open, so stage 3 can be entered.
		assertEquals(5, GameView.openCard);
		assertEquals(2, p.gv.roleLife);
		Player.enterStage(p, 3);
		assertEquals(3, GameView.curCard);
	}

	/** After stage 1 is won the result's middle offers stage 2: unpaid goes to the ranking, paid opens and loads it. */
	@Test
	public void stageTwoUnlockAfterStageOne() throws Exception {
		// No save means a new player, which is what makes stage 1 run its item lesson.
		p = Player.toMenu(null);
		winStageOne();
		// (400, 240) is the middle of the result board.
		assertEquals(UNPAID, offer(false, 400, 240));
		assertEquals(1, p.gv.smsId);
		assertEquals(GameView.STATE_RANK, GameView.preState);
		assertEquals(1, GameView.openCard);
		assertFalse(p.gv.isOpenStage);
		p.tap(760, 455);
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAIN, 5000));
		// A second win is needed, because the unpaid offer did not open stage 2.
		winStageOne();
		assertTrue(offer(true, 400, 240).startsWith(",paycode:" + MMConfig.TAG_ZB + ","));
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_PLAY && !p.gv.isLoading, 5000));
		assertEquals(2, GameView.curCard);
		assertEquals(2, GameView.openCard);
		assertTrue(p.gv.isOpenStage);
		assertEquals(0, p.gv.gameOver);
	}
}
