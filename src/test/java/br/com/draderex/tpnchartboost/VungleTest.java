/*
 * Tests the Vungle library's videos: hasOfferAvailable turns true only after the posted load runs,
 * incentivized videos reward by how long they were watched, and plain interstitials report whether
 * a video was cached. init registers logging callbacks; the string passed last leaves the reward
 * callback in place.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VungleTest extends CoronaHarness {
	private void init() {
		run("TPNVungle.init('app') TPNVungle.registerAdsLoadedCallback(function(ok) log('loaded', ok) end)"
				+ " TPNVungle.registerIncentivizedClosedCallback(function(reward) log('reward', reward) end)"
				+ " TPNVungle.registerDidCloseCallback(function() log('close') end)"
				+ " TPNVungle.registerIncentivizedClosedCallback('reward')"); // not a function: the callback stays as it was
	}

	@Test
	public void anIncentivizedVideoWithoutCloseCannotBeClosedAndRewardsAtItsEnd() {
		init();
		// Before idle(0) runs the load, no offer is available.
		assertEquals("false", run("return tostring(TPNVungle.hasOfferAvailable())"));
		idle(0);
		assertEquals("true", run("return tostring(TPNVungle.hasOfferAvailable())"));
		run("TPNVungle.showIncentivizedInterstitial(false)");
		// With false the back button does not close the video; it ends on its own within 15
		// seconds, rewarded.
		close();
		assertNotNull(shown());
		idle(15);
		assertNull(shown());
		assertEquals("reward true, close", events());
	}

	@Test
	public void theRewardNeedsMoreThan80PercentWatched() {
		init();
		idle(0);
		run("TPNVungle.showIncentivizedInterstitial(true)");
		// The first video, closed after 13 seconds, is rewarded; the second, closed after 11, is
		// not.
		idle(13);
		close();
		run("TPNVungle.showIncentivizedInterstitial(true)");
		idle(11);
		close();
		assertEquals("reward true, close, reward false, close", events());
	}

	@Test
	public void aPlainInterstitialReportsWhetherAVideoWasCached() {
		init();
		run("TPNVungle.showInterstitial()");
		idle(0);
		run("TPNVungle.showInterstitial()");
		assertNotNull(shown());
		idle(15);
		// The first show, before any load, reports false; the second, after idle(0), reports true,
		// shows the video and logs close when it ends within 15 seconds.
		assertEquals("loaded false, loaded true, close", events());
	}

	@Test
	public void aPlainInterstitialIsShownOnlyWhenTheShouldShowCallbackAllows() {
		init();
		// The refusing should-show callback is registered before idle(0) runs the load, so the
		// show below asks it and shows nothing.
		run("TPNVungle.registerShouldShowCallback(function() log('should') return false end)");
		idle(0);
		run("TPNVungle.showInterstitial()");
		assertNull(shown());
		assertEquals("loaded true, should", events());
	}
}
