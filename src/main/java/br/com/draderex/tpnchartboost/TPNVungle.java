/*
 * Exposes Vungle video ads to Lua through NamedJavaFunction entries, several of which share Lua
 * names with the RevMob wrapper. init starts the SDK on the UI thread and installs
 * VungleEventListener. That listener turns ad-end and view-progress events into Lua callbacks.
 * Callbacks are stored as Lua registry references, with 0 meaning none, and are called through the
 * LuaState given to the constructor. Showing an incentivized video sets shownIncentivized, so the
 * following view event reports whether a reward was earned.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.vungle.sdk.VunglePub;

public class TPNVungle {

	/**
	 * Set once in the constructor. Every callback runs through this state, not through the state
	 * passed to each invoke.
	 */
	private LuaState   state;
	private Activity   ac;
	private VunglePub  vg;

	
	private int		   shouldShowCallback = 0;
	
	private int 	   didClickCallback = 0, 
						didCloseCallback = 0, 
					   adsLoadedCallback = 0,
					   incentivizedClosedCallback = 0;

	/**
	 * Set when an incentivized video starts and cleared after the next view event. This way only
	 * views of incentivized videos reach the incentivized-closed callback.
	 */
	private boolean shownIncentivized = false;
	private boolean giveReward        = false;


	public TPNVungle(Activity ac, LuaState state) {

		this.ac    = ac;
		this.state = state;
	}

	public class registerShouldShowFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "registerShouldShowCallback";
		}
		
		@Override
		public int invoke(LuaState state) {
			try {
				state.checkType(1, LuaType.FUNCTION);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			state.pushValue(1);
			shouldShowCallback = state.ref(LuaState.REGISTRYINDEX);
			return 0;
		}

	}
	
	public class initFunction implements NamedJavaFunction {

		@Override
		public int invoke(final LuaState state) {

			// checkString throws when the first argument is not a string, so nothing is posted.
			final String appId = state.checkString(1);
	
			// Initialisation and listener setup are posted to the UI thread, and this call returns
			// before they run.
			ac.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					VunglePub.init(ac, appId);
					VunglePub.setEventListener(new VungleEventListener());
				}
			});
			return 0;
		}

		@Override
		public String getName() {
			return "init";
		}
	}
	
	public class hasOfferAvailableFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "hasOfferAvailable";
		}

		@Override
		public int invoke(LuaState lua) {
			// Returns one boolean to Lua: whether a video is ready now.
			lua.pushBoolean(VunglePub.isVideoAvailable());
			return 1;
		}
		
	}
	
	public class showInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState state) {
			// Availability is reported before Lua is asked whether to show, so the ad-loaded
			// callback fires on every call.
			if (VunglePub.isVideoAvailable()) {
                reportAdLoaded(true);
				// With no shouldShow callback registered, the video is shown.
				if (shouldDisplayInterstitial())
					VunglePub.displayAdvert();
			} else {
                reportAdLoaded(false);
            }
			return 0;
		}
		
	}
	
	public class showIncentivizedInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showIncentivizedInterstitial";
		}

		@Override
		public int invoke(LuaState state) {
			if (VunglePub.isVideoAvailable()) {
				boolean showClose = true;
				// The first argument is optional; any non-boolean value leaves showClose at true.
				if (state.isBoolean(1)) {
					showClose = state.checkBoolean(1);
				}
				System.out.println(showClose);
				VunglePub.displayIncentivizedAdvert(showClose);
				// Set only when a video was available; otherwise no reward report follows.
				shownIncentivized = true;
			}
			return 0;
		}
		
	}
	
	public class cacheInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "cacheInterstitial";
		}

		@Override
		public int invoke(LuaState state) {
			return 0;
		}
		
	}

    public class registerAdsLoadedFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "registerAdsLoadedCallback";
        }

        @Override
        public int invoke(LuaState state) {
            try {
                state.checkType(1, LuaType.FUNCTION);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            state.pushValue(1);
            adsLoadedCallback = state.ref(LuaState.REGISTRYINDEX);
            return 0;
        }
    }

    public class registerDidClickFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "registerDidClickCallback";
        }

        @Override
        public int invoke(LuaState state) {
            try {
                state.checkType(1, LuaType.FUNCTION);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            state.pushValue(1);
            didClickCallback = state.ref(LuaState.REGISTRYINDEX);
            return 0;
        }
    }

    public class registerDidCloseFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "registerDidCloseCallback";
        }

        @Override
        public int invoke(LuaState state) {
            try {
                state.checkType(1, LuaType.FUNCTION);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            state.pushValue(1);
            didCloseCallback = state.ref(LuaState.REGISTRYINDEX);
            return 0;
        }
    }

    public class registerIncentivizedClosedCallbackFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "registerIncentivizedClosedCallback";
        }

        @Override
        public int invoke(LuaState state) {
            try {
                state.checkType(1, LuaType.FUNCTION);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            state.pushValue(1);
            System.out.println("Adding closed callback");
            // ref pops the function pushed above and returns its registry key.
            incentivizedClosedCallback = state.ref(LuaState.REGISTRYINDEX);
            return 0;
        }
    }

    /**
     * Calls the Lua callback with a single boolean; unlike the RevMob version, no ad kind is
     * passed.
     */
    private void reportAdLoaded(boolean loaded) {
        if (adsLoadedCallback > 0) {
            state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
            state.pushBoolean(loaded);
            state.call(1, 0);
        }
    }

    // Asks the Lua callback, when one is registered, whether the video should be shown
    private boolean shouldDisplayInterstitial() {
        // Unlike the RevMob version, the default is true, so videos show when no callback is
        // registered.
        boolean should = true;
        if (shouldShowCallback > 0) {
            state.rawGet(LuaState.REGISTRYINDEX, shouldShowCallback);
            state.call(0, 1);
            // A non-boolean result, including nil, counts as false.
            should = state.isBoolean(-1) && state.checkBoolean(-1);
        }
        return should;
    }

    /**
     * Receives true when the viewer watched more than 80 percent of the video.
     */
    private void reportIncentivizedClosed(boolean reward) {
        if (incentivizedClosedCallback > 0) {
            System.out.println("Give reward? " + reward);
            state.rawGet(LuaState.REGISTRYINDEX, incentivizedClosedCallback);
            state.pushBoolean(reward);
            state.call(1, 0);
        }
    }

    private void notifyClick() {
        if (didClickCallback > 0) {
            state.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
            state.call(0, 0);
        }
    }

    private void notifyClose() {
        if (didCloseCallback > 0) {
            state.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
            state.call(0, 0);
        }
    }
	
	private class VungleEventListener implements VunglePub.EventListener {

		@Override
		public void onVungleAdEnd() {
			// Fires the close callback for both regular and incentivized videos.
			notifyClose();
		}

		@Override
		public void onVungleAdStart() {

		}

		@Override
		public void onVungleView(double watched, double total) {
			// With watched 25 and total 30, the ratio is 0.833, which earns a reward. With 24 of
			// 30 it is exactly 0.8, which does not, since the test is strict. A total of 0 gives
			// Infinity (a reward) when watched is positive, or NaN (no reward) when both are 0.
			double percentView = watched / total;
			giveReward = (percentView > 0.8);
			if (shownIncentivized) {
				reportIncentivizedClosed(giveReward);
			}
			// Both flags are cleared after every view event, so a later regular video does not
			// report a reward.
			shownIncentivized = false;
			giveReward        = false;
		}

	}
}
