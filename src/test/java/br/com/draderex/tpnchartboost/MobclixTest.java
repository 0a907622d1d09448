/*
 * Tests the Mobclix banner: where it sits in the overlay, a second showBanner replacing the first,
 * and how often it loads with autorefresh on or off. showBanner inits, registers log, passes a
 * string that leaves log in place, and shows the banner at 10,20.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MobclixTest extends CoronaHarness {
	private void showBanner(boolean autorefresh) {
		run("TPNMobclix.init('app') TPNMobclix.registerAdsLoadedCallback(log)"
				+ " TPNMobclix.registerAdsLoadedCallback('log')" // not a function: the callback stays as it was
				+ " TPNMobclix.setAutorefresh(" + autorefresh + ") TPNMobclix.showBanner(10, 20)");
		idle(0);
	}

	@Test
	public void aBannerShowsInPlaceAndRefreshesUntilHidden() {
		showBanner(true);
		// Only the margins are compared; split drops the size part of bannerPlace.
		assertEquals("10,20", bannerPlace().split(" ")[0]);
		assertEquals("true", events());
		idle(30);
		// With autorefresh on, one more load is logged within 30 seconds.
		assertEquals("true", events());
		run("TPNMobclix.hideBanner()");
		assertEquals(0, controller.get().getOverlayView().getChildCount());
		idle(60);
		assertEquals("", events());
	}

	@Test
	public void aSecondBannerTakesThePlaceOfTheFirst() {
		showBanner(true);
		run("TPNMobclix.showBanner(30, 40)");
		idle(0);
		assertEquals("30,40", bannerPlace().split(" ")[0]);
		run("TPNMobclix.hideBanner()");
		assertEquals(0, controller.get().getOverlayView().getChildCount());
		idle(60);
		// Two loads in all, one per banner shown; after hideBanner, 60 seconds bring none.
		assertEquals("true, true", events());
	}

	@Test
	public void withoutAutorefreshTheBannerLoadsOnce() {
		showBanner(false);
		// Without autorefresh, 120 seconds bring no load beyond the first.
		idle(120);
		assertEquals("true", events());
	}
}
