/*
 * Tests the MoPub library: interstitials that need a load before they show, banners placed in the
 * overlay, refresh while autorefresh is on, and failures without an ad unit. init registers log as
 * the load callback, which records a boolean and the ad kind, and a should-show callback that
 * always allows. The fourth showBanner argument gives 320x50 when true and 728x90 when false, as
 * these tests expect.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MoPubTest extends CoronaHarness {
	/**
	 * The last registration passes 1, which leaves log in place, so the tests still see load
	 * events.
	 */
	private void init() {
		run("TPNMoPub.init('unit') TPNMoPub.registerAdsLoadedCallback(log)"
				+ " TPNMoPub.registerShouldShowCallback(function() return true end)"
				+ " TPNMoPub.registerAdsLoadedCallback(1)"); // not a function: the callback stays as it was
	}

	@Test
	public void aCachedInterstitialShowsAndAPhoneBannerRefreshesUntilHidden() {
		init();
		run("TPNMoPub.cacheInterstitial()");
		idle(0);
		run("TPNMoPub.showInterstitial()");
		idle(0);
		assertEquals("true interstitial", events());
		assertNotNull(shown());
		run("TPNMoPub.setAutorefresh(true) TPNMoPub.showBanner(5, 10, 'banner', true)");
		idle(0);
		assertEquals("5,10 320x50", bannerPlace());
		assertEquals("true banner", events());
		// With autorefresh on, one more load is logged within 60 seconds.
		idle(60);
		assertEquals("true banner", events());
		run("TPNMoPub.hideBanner()");
		assertEquals(0, controller.get().getOverlayView().getChildCount());
	}

	@Test
	public void showingBeforeALoadReportsFalseAndLoads() {
		init();
		// The show comes before any load and reports false at once; the idle(0) after it lets the
		// load finish, so the next show succeeds.
		run("TPNMoPub.showInterstitial()");
		assertEquals("false interstitial", events());
		assertNull(shown());
		idle(0);
		run("TPNMoPub.showInterstitial()");
		idle(0);
		assertEquals("true interstitial", events());
		assertNotNull(shown());
	}

	@Test
	public void withoutAnAdUnitShowingReportsFalse() {
		// init gets no ad unit here, and the cache and show together log just one 'false
		// interstitial'.
		run("TPNMoPub.init() TPNMoPub.registerAdsLoadedCallback(log) TPNMoPub.cacheInterstitial() TPNMoPub.showInterstitial()");
		idle(0);
		assertEquals("false interstitial", events());
		assertNull(shown());
	}

	@Test
	public void aSecondBannerTakesThePlaceOfTheFirstAndHidingTwiceFromLuasThreadIsHarmless() throws Exception {
		init();
		run("TPNMoPub.setAutorefresh(true) TPNMoPub.showBanner(0, 0, 'banner', true) TPNMoPub.showBanner(0, 60, 'banner', true)");
		idle(0);
		assertEquals("0,60 320x50", bannerPlace());
		// Both hideBanner calls run on a thread of their own, as Lua does in the app; the second
		// has nothing left to hide. Only one load is logged across both shows and the 60 seconds
		// after hiding.
		runOnLuaThread("TPNMoPub.hideBanner() TPNMoPub.hideBanner()");
		idle(60);
		assertEquals(0, controller.get().getOverlayView().getChildCount());
		assertEquals("true banner", events());
	}

	@Test
	public void aTabletBannerIs728x90AndOneWithoutAnAdUnitFails() {
		init();
		run("TPNMoPub.showBanner(0, 0, 'banner', false)");
		idle(0);
		assertEquals("0,0 728x90", bannerPlace());
		// An empty ad unit makes the second banner report false.
		run("TPNMoPub.hideBanner() TPNMoPub.showBanner(0, 0, '', true)");
		idle(0);
		assertEquals("true banner, false banner", events());
	}
}
