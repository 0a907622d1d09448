/*
 * Tests the PlayHaven library: a cached placement shows at once, an uncached one shows once
 * fetched, a dismissal preloads it again, and a missing secret makes the load fail. init clears
 * PHConfig's static token and secret, then passes the credentials and registers logging callbacks;
 * the last two registrations pass values that leave those callbacks in place.
 */
package br.com.draderex.tpnchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.playhaven.src.common.PHConfig;

import org.junit.Test;

public class PlayhavenTest extends CoronaHarness {
	/**
	 * credentials is pasted as Lua argument text, such as 'token', 'secret' with its quotes, so a
	 * test can leave the secret out.
	 */
	private void init(String credentials) {
		PHConfig.token = PHConfig.secret = null; // the SDK's configuration outlives an application
		run("TPNPlayhaven.init(" + credentials + ")"
				+ " TPNPlayhaven.registerAdsLoadedCallback(function(ok) log('loaded', ok) end)"
				+ " TPNPlayhaven.registerShouldShowCallback(function() log('should') return true end)"
				+ " TPNPlayhaven.registerDidClickCallback(function() log('click') end)"
				+ " TPNPlayhaven.registerDidCloseCallback(function() log('close') end)"
				+ " TPNPlayhaven.registerAdsLoadedCallback('loaded') TPNPlayhaven.registerShouldShowCallback(true)"); // not functions: the callbacks stay as they were
	}

	@Test
	public void aCachedPlacementShowsAtOnceAndIsPreloadedAgainAfterADismissal() {
		init("'token', 'secret'");
		run("TPNPlayhaven.cacheInterstitial('level_end')");
		idle(0);
		run("TPNPlayhaven.showInterstitial('level_end')");
		// After cacheInterstitial and idle(0), the show puts up the dialog within the same call,
		// with no idle needed.
		assertNotNull(shown());
		assertEquals("loaded true, should", events());
		// The click dismisses the dialog and starts a new preload; its 'loaded true' appears in
		// the events read after the close.
		click();
		assertEquals("click", events());
		run("TPNPlayhaven.showInterstitial('level_end')");
		assertNotNull("preloaded again, it shows at once", shown());
		close();
		assertEquals("loaded true, should, close", events());
	}

	@Test
	public void anUncachedPlacementShowsOnceFetched() throws Exception {
		init("'token', 'secret'");
		// Counted before the show, so a should-show answer left on Lua's stack would make the two
		// sizes differ.
		int stack = stackSize();
		run("TPNPlayhaven.showInterstitial('level_end')");
		idle(0);
		assertNotNull(shown());
		assertEquals("loaded true, should", events());
		assertEquals("the should-show answer is popped", stack, stackSize());
	}

	@Test
	public void withoutClickAndCloseCallbacksADismissalStillPreloadsAgain() {
		// The static configuration is cleared here because this test does not call the helper
		// init.
		PHConfig.token = PHConfig.secret = null;
		run("TPNPlayhaven.init('token', 'secret') TPNPlayhaven.registerShouldShowCallback(function() return true end)"
				+ " TPNPlayhaven.cacheInterstitial('level_end')");
		idle(0);
		run("TPNPlayhaven.showInterstitial('level_end')");
		// close() dismisses with the back button; with no click or close callbacks registered, the
		// next show still appears at once.
		close();
		run("TPNPlayhaven.showInterstitial('level_end')");
		assertNotNull("preloaded again, it shows at once", shown());
	}

	@Test
	public void withoutASecretTheRequestFailsWithFalse() {
		// Only the token is passed, so the secret stays null after the reset in init.
		init("'token'");
		run("TPNPlayhaven.showInterstitial('level_end')");
		idle(0);
		// The failed request logs false, and no 'should' follows it.
		assertEquals("loaded false", events());
		assertNull(shown());
	}
}
