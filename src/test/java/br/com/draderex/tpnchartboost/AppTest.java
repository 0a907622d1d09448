/*
 * Checks behaviour shared by the libraries: the functions each TPN library puts in Lua's globals,
 * how MoPub's interstitial follows the activity's life cycle, the user agent, Facebook install
 * recording, and callbacks that are not functions. Each test drives the app through Lua chunks run
 * by the harness and reads back what Lua logged.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppTest extends CoronaHarness {
	@Test
	public void theRuntimeLoadRegistersTheTenLibraries() {
		// The chunk walks _G for names starting with TPN and sorts each library's keys, then the
		// libraries, so the expected string stays fixed whatever order pairs() gives.
		assertEquals("TPNAmazonIAP: init loadItems purchase restore; "
				+ "TPNChartboost: cacheInterstitial init registerAdsLoadedCallback registerDidClickCallback registerDidCloseCallback"
				+ " registerShouldShowCallback showInterstitial showMoreGames unregisterShouldShowCallback; "
				+ "TPNFacebook: registerInstall; "
				+ "TPNInneractive: cacheInterstitial hideBanner init registerAdsLoadedCallback registerDidClickCallback"
				+ " registerDidCloseCallback registerShouldShowCallback setAutorefresh showBanner showInterstitial; "
				+ "TPNMoPub: cacheInterstitial hideBanner init registerAdsLoadedCallback registerShouldShowCallback setAutorefresh"
				+ " showBanner showInterstitial; "
				+ "TPNMobclix: hideBanner init registerAdsLoadedCallback setAutorefresh showBanner; "
				+ "TPNNativeInfo: getUserAgent; "
				+ "TPNPlayhaven: cacheInterstitial init registerAdsLoadedCallback registerDidClickCallback registerDidCloseCallback"
				+ " registerShouldShowCallback showInterstitial; "
				+ "TPNRevMob: cacheInterstitial hideBanner init registerAdsLoadedCallback registerDidClickCallback"
				+ " registerDidCloseCallback registerShouldShowCallback showBanner showInterstitial; "
				+ "TPNVungle: cacheInterstitial hasOfferAvailable init registerAdsLoadedCallback registerDidClickCallback"
				+ " registerDidCloseCallback registerIncentivizedClosedCallback registerShouldShowCallback"
				+ " showIncentivizedInterstitial showInterstitial",
				run("local libs = {} for name, lib in pairs(_G) do if name:find('^TPN') then local f = {}"
						+ " for k in pairs(lib) do f[#f + 1] = k end table.sort(f)"
						+ " libs[#libs + 1] = name .. ': ' .. table.concat(f, ' ') end end"
						+ " table.sort(libs) return table.concat(libs, '; ')"));
	}

	/**
	 * Leaves MoPub with an interstitial requested and a should-show callback that always refuses,
	 * with log recording each load result and its kind; idle(0) runs the work the cache request
	 * posted.
	 */
	private void startMoPub() {
		run("TPNMoPub.init('unit') TPNMoPub.registerAdsLoadedCallback(log)"
				+ " TPNMoPub.registerShouldShowCallback(function() return false end) TPNMoPub.cacheInterstitial()");
		idle(0);
	}

	@Test
	public void aResumeAfterASuspendRecreatesMoPubsInterstitial() {
		startMoPub();
		run("TPNMoPub.showInterstitial()");
		// The first event is the cached load's result, logged during startMoPub's idle(0); the
		// second is this show's report.
		assertEquals("true interstitial, false interstitial", events());
		idle(0);
		// pause() then resume() makes CoronaActivity call onSuspended and then, because its paused
		// flag is set, onResumed; the show after it reports false with no load event before it.
		controller.pause().resume();
		run("TPNMoPub.showInterstitial()");
		assertEquals("false interstitial", events());
	}

	@Test
	public void exitingDestroysMoPubsAds() {
		startMoPub();
		// destroy() makes CoronaActivity call onExiting on each listener; the later show still
		// reports false, and idle(0) brings no load result after it.
		controller.pause().stop().destroy();
		run("TPNMoPub.showInterstitial()");
		idle(0);
		assertEquals("false interstitial", events());
	}

	@Test
	public void theUserAgentIsTheHttpAgentPropertyOrEmpty() {
		// http.agent is a JVM-wide property, so it is cleared before and after, keeping this
		// test's value away from the others.
		System.clearProperty("http.agent");
		assertEquals("", run("return TPNNativeInfo.getUserAgent()"));
		System.setProperty("http.agent", "Dalvik/2.1.0");
		assertEquals("Dalvik/2.1.0", run("return TPNNativeInfo.getUserAgent()"));
		System.clearProperty("http.agent");
	}

	@Test
	public void registerInstallRecordsTheAppIdAndNeedsOne() {
		// pcall returns false because registerInstall raises an error when called without an app
		// id; tostring keeps that first result as the string run() returns.
		assertEquals("false", run("return tostring(pcall(TPNFacebook.registerInstall))"));
		run("TPNFacebook.registerInstall('123')");
		idle(0);
		// The app id is checked in the com.facebook.sdk.installs shared preferences once idle(0)
		// has run what the library posted.
		assertTrue(controller.get().getSharedPreferences("com.facebook.sdk.installs", 0).contains("123"));
	}

	@Test
	public void aCallbackThatIsNotAFunctionIsNotKeptAndTheFlowGoesOn() {
		// registerAdsLoadedCallback() with no argument and registerDidClickCallback(nil) are
		// ignored: the interstitial still shows, and a click still dismisses it without a Lua
		// error.
		run("TPNInneractive.init('app') TPNInneractive.registerAdsLoadedCallback()"
				+ " TPNInneractive.registerDidClickCallback(nil) TPNInneractive.showInterstitial()");
		idle(0);
		assertNotNull(shown());
		click();
		assertNull(shown());
		// The second registration passes a string, which leaves the first function in place, so
		// closing logs 'close'.
		run("TPNInneractive.registerDidCloseCallback(function() log('close') end) TPNInneractive.registerDidCloseCallback('close')"
				+ " TPNInneractive.showInterstitial()");
		idle(0);
		close();
		assertEquals("close", events());
	}
}
