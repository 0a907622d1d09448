/*
 * Tests the RevMob library's interstitial on its cached and uncached paths, its banner, and a
 * failed fill with an empty app id. init registers log for loads and logging callbacks for
 * should-show, click and close; the string passed last leaves the click callback in place.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RevMobTest extends CoronaHarness {
	private void init(String appId) {
		run("TPNRevMob.init('" + appId + "') TPNRevMob.registerAdsLoadedCallback(log)"
				+ " TPNRevMob.registerShouldShowCallback(function() log('should') return true end)"
				+ " TPNRevMob.registerDidClickCallback(function() log('click') end)"
				+ " TPNRevMob.registerDidCloseCallback(function() log('close') end)"
				+ " TPNRevMob.registerDidClickCallback('click')"); // not a function: the callback stays as it was
	}

	@Test
	public void theCachedPathShowsAtOnceAndCachesAgainAfterAClose() {
		init("app");
		run("TPNRevMob.cacheInterstitial()");
		idle(0);
		run("TPNRevMob.showInterstitial()");
		assertNotNull(shown());
		close();
		// On the cached path the load result is reported at the show, after the should-show check,
		// and the close follows it.
		assertEquals("should, true interstitial, close", events());
		run("TPNRevMob.showInterstitial()");
		assertNotNull("cached again, it shows at once", shown());
		click();
		// A click logs 'click' and then 'close', because it dismisses the dialog too.
		assertEquals("should, true interstitial, click, close", events());
		run("TPNRevMob.showInterstitial()");
		assertNotNull("a click dismisses it, so it caches again", shown());
		// No close has happened since the last read, so only the show's own events appear.
		assertEquals("should, true interstitial", events());
		run("TPNRevMob.showBanner(3, 4)");
		idle(0);
		assertEquals("3,4 320x50", bannerPlace());
		run("TPNRevMob.hideBanner()");
		assertEquals(0, controller.get().getOverlayView().getChildCount());
		// The banner's load was logged during the idle(0) before hideBanner.
		assertEquals("true banner", events());
	}

	@Test
	public void aSecondBannerTakesThePlaceOfTheFirst() {
		init("app");
		// Only the first banner gets 'home'; the second, placed at 3,4, replaces it.
		run("TPNRevMob.showBanner(1, 2, 'home') TPNRevMob.showBanner(3, 4)");
		idle(0);
		assertEquals("3,4 320x50", bannerPlace());
		run("TPNRevMob.hideBanner()");
		assertEquals(0, controller.get().getOverlayView().getChildCount());
	}

	@Test
	public void theUncachedPathLoadsThenShowsAndAFailedFillReportsFalse() throws Exception {
		init("app");
		int stack = stackSize();
		run("TPNRevMob.showInterstitial()");
		idle(0);
		// Uncached, the show asks should-show, loads, then asks again before showing the loaded
		// ad.
		assertEquals("should, true interstitial, should", events());
		assertEquals("the should-show answer is popped", stack, stackSize());
		close();
		assertEquals("close", events());
		// init runs again with an empty app id, so the fill fails and reports false after one
		// should-show check.
		init("");
		run("TPNRevMob.showInterstitial()");
		idle(0);
		assertEquals("should, false interstitial", events());
		assertNull(shown());
	}
}
