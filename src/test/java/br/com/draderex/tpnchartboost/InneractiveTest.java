/*
 * Tests the Inneractive library's interstitial and banner: the load, click and close callbacks,
 * banner size by screen and requested size, and reload timing with and without autorefresh.
 * idle(seconds) moves time forward and runs what falls due on the main looper.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class InneractiveTest extends CoronaHarness {
	@Test
	public void anInterstitialShowsOnceReceivedAndReportsClickAndClose() {
		run("TPNInneractive.init('app') TPNInneractive.registerAdsLoadedCallback(log)"
				+ " TPNInneractive.registerDidClickCallback(function() log('click') end)"
				+ " TPNInneractive.registerDidCloseCallback(function() log('close') end) TPNInneractive.showInterstitial()");
		idle(0);
		// The click dismisses the dialog and logs 'click'; all events are read at the end, in
		// order.
		click();
		assertNull(shown());
		run("TPNInneractive.showInterstitial()");
		idle(0);
		close();
		assertEquals("true interstitial, click, true interstitial, close", events());
	}

	@Test
	public void aPhoneBannerIs320x53AndReloadsEveryReloadTimeUntilHidden() {
		run("TPNInneractive.init('app', 'largeBanner') TPNInneractive.registerAdsLoadedCallback(log)"
				+ " TPNInneractive.showBanner(7, 8)");
		idle(0);
		assertEquals("7,8 320x53", bannerPlace());
		// Without setAutorefresh the next load comes 300 seconds after the first: none by 299
		// seconds, one more at 300.
		idle(299);
		assertEquals("true banner", events());
		idle(1);
		assertEquals("true banner", events());
		// With autorefresh on, the new banner logs two loads within 30 seconds, far sooner than
		// the 300 above.
		run("TPNInneractive.hideBanner() TPNInneractive.setAutorefresh(true) TPNInneractive.showBanner(0, 0)");
		idle(30);
		assertEquals("true banner, true banner", events());
		run("TPNInneractive.hideBanner()");
		// After hideBanner a full 300 seconds bring no load.
		idle(300);
		assertEquals("", events());
	}

	/**
	 * The qualifier gives a 1280x800dp screen, the tablet case.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void onATabletALargeBannerIs728x90AndAnyOtherSize468x60() {
		run("TPNInneractive.init('app', 'largeBanner') TPNInneractive.showBanner(0, 0)");
		assertEquals("0,0 728x90", bannerPlace());
		run("TPNInneractive.hideBanner() TPNInneractive.init('app', 'mediumBanner') TPNInneractive.showBanner(0, 0)");
		assertEquals("0,0 468x60", bannerPlace());
		// A size given to showBanner overrides the one given to init, and the shown banner is
		// replaced rather than joined by a second.
		run("TPNInneractive.showBanner(0, 0, 'largeBanner')");
		assertEquals("the size given to showBanner, in place of the first banner", "0,0 728x90", bannerPlace());
		run("TPNInneractive.hideBanner()");
		// hideBanner removes the banner's container from the overlay, which is left with no
		// children.
		assertEquals(0, controller.get().getOverlayView().getChildCount());
	}
}
