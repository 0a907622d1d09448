/*
 * Bridges Lua scripts to the Chartboost interstitial SDK. Lua calls init and registers callbacks,
 * and each callback is stored as a registry ref in a field shared by every inner class. init
 * installs a delegate bound to its Lua state and runs SDK setup on the UI thread. The delegate
 * turns SDK events into calls of those callbacks, and a Lua shouldShow callback decides whether an
 * interstitial is displayed. showInterstitial remembers a named location so the delegate can
 * re-cache it after a click or close.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class TPNChartboost {

	public class cacheInterstitialFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "cacheInterstitial";
		}

		@Override
		public int invoke(LuaState luaState) {
			
			// With a string argument the named location is cached; otherwise the default one is.
			// Errors are printed, and Lua always receives no results.
			try{
				if (luaState.isString(1)) {
					String screen = luaState.checkString(1);
					cb.cacheInterstitial(screen);
			
		        } else {
		        	cb.cacheInterstitial();
		        }
				caching = true;

			} catch (Exception ex){
				ex.printStackTrace();
			}
			return 0;
			
		}
	}
	
	/**
	 * Holds the Lua state given to init but reads the outer object's callback refs when each event
	 * fires, so callbacks registered after init still take effect.
	 */
	public class CustomDelegate extends ChartBoostDelegate{
		LuaState state;

		public CustomDelegate(LuaState luaState) {
			state = luaState;
		}

		@Override
		public boolean shouldDisplayInterstitial(View view) {
			// Every load is reported first: the ads-loaded callback receives true before display
			// is decided.
			if (adsLoadedCallback > 0) {
			    state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
			    state.pushBoolean(true);
			    state.call(1, 0);
			}
			// The shouldShow callback decides display. A non-boolean result counts as false, and
			// pop(1) removes the result. With no callback registered, the interstitial is never
			// displayed.
			if (shouldShowCallback > 0) {
			    state.rawGet(LuaState.REGISTRYINDEX, shouldShowCallback);
			    state.call(0, 1);
			    boolean result = false;
			    if(state.isBoolean(-1)){
			    	result = state.checkBoolean(-1);
			    }
			    state.pop(1);
			    return result;
			}
			return false;
		}

		@Override
		public void didClickInterstitial(View view) {
			super.didClickInterstitial(view);
			// A click or close re-caches the last named location, so the next show there has an ad
			// ready. lastLocation is set only by showInterstitial called with a string.
			if(lastLocation != null)
				cb.cacheInterstitial(lastLocation);
			if (didClickCallback > 0) {
			    state.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
			    state.call(0, 0);
			 }
		}

		@Override
		public void didCloseInterstitial(View view) {
			super.didCloseInterstitial(view);
			if(lastLocation != null)
				cb.cacheInterstitial(lastLocation);
			if (didCloseCallback > 0) {
			    state.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
			    state.call(0, 0);
			 }
		}

		@Override
		public void didFailToLoadInterstitial() {
			super.didFailToLoadInterstitial();
			try{
				// This handler tests that the looked-up value is a function instead of testing the
				// ref, and calls it with false to signal the failed load.
				state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);			
		        if (state.isFunction(-1)){
			    	state.pushBoolean(false);
			    	state.call(1, 0);			    	
		        }
			}catch(Exception e){
				System.out.println("Exception calling FailToLoad Callback");
				System.out.println(e.getMessage());
			}
		}
		
	}
	
	public class initFunction implements NamedJavaFunction {
		/**
		 * Set to false by initPoster on the UI thread. It belongs to the instance, so once the
		 * single registered instance has completed, later init calls do not wait.
		 */
		private boolean waiting = true;
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState) {
			try{
				// Both arguments must be strings, app id then app signature. checkString throws
				// otherwise, and the catch skips everything after it.
				String appid = luaState.checkString(1);
				String appsig = luaState.checkString(2);
				cb.setDelegate(new CustomDelegate(luaState));
				// setAppId, setAppSignature and install are posted to the UI thread while this
				// thread polls waiting every 100 ms. It returns only after install has completed.
				ac.runOnUiThread(new initPoster(appid, appsig));
				// Block until the SDK has been installed on the UI thread.
				while(waiting)
					Thread.sleep(100);
			} catch(Exception e){
				e.printStackTrace();
			}
		
			return 0;
		}

		private class initPoster implements Runnable{
			private String appId, appSig;
			
			private initPoster(String id, String sig){
				appId  = id;
				appSig = sig;
			}

			@Override
			public void run() {
				TPNChartboost.this.cb.setAppId(appId);
				TPNChartboost.this.cb.setAppSignature(appSig);
				TPNChartboost.this.cb.install();
				initFunction.this.waiting = false;
			}
		}
	}
	
	/**
	 * All four register functions follow one pattern. Argument 1 must be a function; it is copied
	 * with pushValue and pinned with ref, replacing the stored ref. A non-function is printed and
	 * leaves the stored ref unchanged.
	 */
	public class registerAdsLoadedFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerAdsLoadedCallback";
		}

		@Override
		public int invoke(LuaState luaState) {
			try {
				luaState.checkType(1, LuaType.FUNCTION);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
			luaState.pushValue(1);
			adsLoadedCallback = luaState.ref(LuaState.REGISTRYINDEX);		
			return 0;
		}
	}
	
	public class registerDidClickFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerDidClickCallback";
		}

		@Override
		public int invoke(LuaState luaState) {
			try {
				luaState.checkType(1, LuaType.FUNCTION);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
			luaState.pushValue(1);
			didClickCallback = luaState.ref(LuaState.REGISTRYINDEX);		
			return 0;
		}
	}
	
	public class registerDidCloseFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerDidCloseCallback";
		}

		@Override
		public int invoke(LuaState luaState) {
			try {
				luaState.checkType(1, LuaType.FUNCTION);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
			luaState.pushValue(1);
			didCloseCallback = luaState.ref(LuaState.REGISTRYINDEX);		
			return 0;
		}
	}

	public class registerShouldShowFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerShouldShowCallback";
		}

		@Override
		public int invoke(LuaState luaState) {
			try {
				luaState.checkType(1, LuaType.FUNCTION);
			} catch (Exception ex) {
				ex.printStackTrace();
				return 0;
			}
			luaState.pushValue(1);
			shouldShowCallback = luaState.ref(LuaState.REGISTRYINDEX);		
			return 0;
		}
	}

	public class showInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState luaState) {
	        try {
	            if (luaState.isString(1)) {
	                String screen = luaState.checkString(1);
	                cb.showInterstitial(screen);
	                // Only a named location is remembered, for re-caching after a click or close.
	                lastLocation = screen;
	            } else {
	                cb.showInterstitial();
	            }                    
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return 0;

		}

	}
	
	public class showMoreGamesFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showMoreGames";
		}

		@Override
		public int invoke(LuaState luaState) { 
						
			 // showMoreApps is posted to the UI thread, and the Lua call returns at once.
			 ac.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					cb.showMoreApps();					
				}
			});
			 return 0;
		}

	}

	public class unregisterShouldShowFunction implements NamedJavaFunction {
	

		@Override
		public String getName() {
			return "unregisterShouldShowCallback";
		}

		@Override
		public int invoke(LuaState luaState) {
		    // Expects the registered function as the only argument. The stored one is pushed to
		    // index 2 and compared raw with index 1, and only a match releases the ref and resets
		    // it to 0. pop(2) drops both values.
		    luaState.rawGet(LuaState.REGISTRYINDEX,shouldShowCallback);
		    if (luaState.rawEqual(1, 2)) {
		    	System.out.println("Unregisterd callback");
		    	luaState.unref(LuaState.REGISTRYINDEX, shouldShowCallback);
		    	shouldShowCallback = 0;
			}
		    luaState.pop(2);
			return 0;
		}

	}

	/**
	 * Registry refs to Lua callbacks. 0 means unset, and the delegate skips a callback whose ref
	 * is 0.
	 */
	private int shouldShowCallback = 0;
	private int didClickCallback = 0;
	private int didCloseCallback = 0;
	private int adsLoadedCallback = 0;
	private ChartBoost cb;
	private boolean caching = false;
	private String lastLocation;
	private Activity ac;
	
	public TPNChartboost(Activity c) {
		// Uses the SDK's shared instance for this activity. updateInstance replaces it on resume.
		cb = ChartBoost.getSharedChartBoost(c);
		ac = c;
	}
	
	public void updateInstance(Context c){
	    cb = ChartBoost.getSharedChartBoost(c);
	}

}
