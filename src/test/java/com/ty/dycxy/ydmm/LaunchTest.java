package com.ty.dycxy.ydmm;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	PhoneDevice p;

	@After
	public void close() {
		p.close();
	}

	/** The logo, then the main menu with the title music and the SDK init result. */
	@Test
	public void launchShowsLogoThenMenu() {
		p = new PhoneDevice();
		// The logo must appear within 3 s, and the menu with the title music within 5 s after
		// that.
		assertTrue(p.waitFor(() -> GameView.preState == GameView.state_logo, 3000));
		assertTrue(p.waitFor(() -> GameView.preState == GameView.STATE_MAIN
				&& Sound.instance.curMusic == Sound.TITLE, 5000));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初始化结果："));
	}
}
