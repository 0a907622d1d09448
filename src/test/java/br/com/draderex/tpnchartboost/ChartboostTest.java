/*
 * Tests the Chartboost library's interstitial flow: loading, asking the should-show callback,
 * showing a dialog, reporting click and close, and more games. init registers logging callbacks
 * and sets the signature and the should-show answer. Each test then shows or caches, runs posted
 * work with idle(0) and reads the log.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ChartboostTest extends CoronaHarness {
	/**
	 * signature and show are pasted into the chunk as they are: signature inside quotes, show as
	 * the Lua literal true or false.
	 */
	private void init(String signature, boolean show) {
		run("TPNChartboost.init('app', '" + signature + "')"
				+ " TPNChartboost.registerAdsLoadedCallback(function(ok) log('loaded', ok) end)"
				+ " TPNChartboost.registerShouldShowCallback(function() log('should') return " + show + " end)"
				+ " TPNChartboost.registerDidClickCallback(function() log('click') end)"
				+ " TPNChartboost.registerDidCloseCallback(function() log('close') end)"
				+ " TPNChartboost.registerDidClickCallback('click')"); // not a function: the callback stays as it was
	}

	@Test
	public void anAllowedInterstitialShowsAndAClickCachesItsLocationAgain() throws Exception {
		init("sig", true);
		// Taken before the show, so a should-show answer left on Lua's stack would make the two
		// counts differ.
		int stack = stackSize();
		run("TPNChartboost.showInterstitial('menu')");
		idle(0);
		assertEquals("loaded true, should", events());
		assertEquals("the should-show answer is popped", stack, stackSize());
		// The click dismisses the dialog and starts a new load of 'menu', whose 'loaded true'
		// shows up in the events read after the close, with the second show's 'should'.
		click();
		assertEquals("click", events());
		run("TPNChartboost.showInterstitial('menu')");
		assertNotNull("cached again, it shows at once", shown());
		close();
		assertEquals("loaded true, should, close", events());
		run("TPNChartboost.showMoreGames()");
		idle(0);
		assertNotNull(shown());
	}

	@Test
	public void nothingShowsWhenShouldShowSaysNoOrHasBeenUnregistered() {
		init("sig", false);
		// Here cacheInterstitial and showInterstitial get no location, unlike the other tests.
		run("TPNChartboost.cacheInterstitial() TPNChartboost.showInterstitial()");
		idle(0);
		assertEquals("loaded true, should", events());
		assertNull(shown());
		run("local yes = function() return true end TPNChartboost.registerShouldShowCallback(yes)"
				+ " TPNChartboost.unregisterShouldShowCallback(yes) TPNChartboost.showInterstitial('menu')");
		idle(0);
		// No 'should' is logged, so the logging callback is no longer asked once yes has been
		// registered and unregistered, and nothing shows.
		assertEquals("loaded true", events());
		assertNull(shown());
	}

	@Test
	public void withoutAnAdsLoadedCallbackTheInterstitialStillShows() {
		run("TPNChartboost.init('app', 'sig') TPNChartboost.registerShouldShowCallback(function() return true end)"
				+ " TPNChartboost.showInterstitial('menu')");
		idle(0);
		assertNotNull(shown());
	}

	@Test
	public void loadsWithoutASignatureReportFalse() {
		init("", true);
		run("TPNChartboost.cacheInterstitial('menu') TPNChartboost.showInterstitial('menu')");
		idle(0);
		// With an empty signature both the cache request and the show report false, and no dialog
		// appears.
		assertEquals("loaded false, loaded false", events());
		assertNull(shown());
	}
}
