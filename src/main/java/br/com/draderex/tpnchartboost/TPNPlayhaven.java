/*
 * Exposes Lua-callable functions for Playhaven interstitials, keyed by placement name. init sets
 * the SDK token and secret and stores the LuaState; cacheInterstitial preloads a request into the
 * requests map, and showInterstitial sends the cached request or a new one. Request callbacks call
 * back into Lua: the should-show function decides whether loaded content is displayed, dismissals
 * call the click or close function, and load outcomes go to the ads-loaded function. Request
 * objects are created and sent on the UI thread, and init must run before any Lua callback can
 * fire.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest.PHDismissType;

import java.util.HashMap;

import org.json.JSONObject;

public class TPNPlayhaven {
	private LuaState state;
	private Activity ac;
	/**
	 * Registry references of the Lua callbacks; 0 means not registered, and the matching call is
	 * skipped.
	 */
	private int shouldShowCallbackFunction = 0;
	private int didClickCallback = 0;
	private int didCloseCallback = 0;
	private int adsLoadedCallback = 0;
	/**
	 * Preloaded requests by placement, filled by CachePoster and read by showPoster; showPoster
	 * does not remove entries, so each placement maps to its most recently preloaded request.
	 */
	private HashMap<String, CustomRequest> requests;
	
	/**
	 * One delegate serves both content and failure events, and only failures and dismissals act.
	 */
	private class RequestDelegate implements PHPublisherContentRequest.ContentDelegate,
			PHPublisherContentRequest.FailureDelegate {

		@Override
		public void requestSucceeded(PHAPIRequest request, JSONObject responseData) {
		}

		@Override
		public void requestFailed(PHAPIRequest request, Exception e) {
		}
		
		@Override
		public void willGetContent(PHPublisherContentRequest request) {
		}

		@Override
		public void willDisplayContent(PHPublisherContentRequest request, PHContent content) {
		}

		@Override
		public void didDisplayContent(PHPublisherContentRequest request, PHContent content) {
			
		}

		@Override
		public void contentDidFail(PHPublisherContentRequest request,
				Exception e) {
			reportAdLoaded(false);
		}

		@Override
		public void didDismissContent(PHPublisherContentRequest request,
				PHDismissType reason) {
			
			// The dismiss reason picks the callback: the close button calls didClose, a tap on the
			// content unit calls didClick, and any other reason calls neither.
			if (reason == PHDismissType.CloseButtonTriggered && didCloseCallback > 0) {
				state.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
				state.call(0, 0);
			} else if (reason == PHDismissType.ContentUnitTriggered && didClickCallback > 0) {
				state.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
				state.call(0, 0);
			}
			
			// Once cacheInterstitial has been used, every dismissal preloads the last shown
			// placement again, so the next show of it finds a fresh request in the map.
			if (caching) {
				if (lastLocation != null)
					ac.runOnUiThread(new CachePoster(lastLocation));
			}
		}

		@Override
		public void didFail(PHPublisherContentRequest request, String error) {
			reportAdLoaded(false);
		}
	}
	
	/**
	 * caching is set by cacheInterstitial and never cleared here; lastLocation holds the placement
	 * most recently passed to showInterstitial.
	 */
	private boolean caching;
	private String lastLocation;
	
	// Request that asks the Lua callback whether a loaded interstitial should be shown
	private class CustomRequest extends PHPublisherContentRequest {

		public CustomRequest(Activity activity, String placement) {
			super(activity, placement);
		}
		
		/**
		 * Calls the Lua function with no arguments and one result; only a boolean result counts,
		 * so a missing callback or any other return value means the content is not shown. The pop
		 * keeps the Lua stack balanced.
		 */
		public boolean shouldDisplayInterstitial() {
			boolean retorno = false;
			
			if (shouldShowCallbackFunction > 0) {
				state.rawGet(LuaState.REGISTRYINDEX, shouldShowCallbackFunction);
				state.call(0, 1);
				if (state.isBoolean(-1)) {
					retorno = state.checkBoolean(-1);
				}
				state.pop(1);
			}
			return retorno;
		}
		
		@Override
		public void handleRequestSuccess(JSONObject json) {
			// Success is reported before the display decision, so the ads-loaded callback fires
			// even when the should-show function declines.
			reportAdLoaded(true);
			if (shouldDisplayInterstitial())
				super.handleRequestSuccess(json);
		}
	}
	
	private class CachePoster implements Runnable {
		private String screen;
		
		public CachePoster(String screen) {
			this.screen = screen;
		}
		
		@Override
		public void run() {
			// Builds and preloads a request with its own delegate, then stores it so showPoster
			// can send it later.
			RequestDelegate delegate = new RequestDelegate();
			CustomRequest request = new CustomRequest(ac, screen);
			request.setOnContentListener(delegate);
            request.setOnFailureListener(delegate);
			request.preload();
			requests.put(screen, request);
		}
	}
	
	/**
	 * Same registry pattern as the other callbacks: the stored function is called with the success
	 * flag and no results.
	 */
	public void reportAdLoaded(boolean success) {
		if (adsLoadedCallback > 0) {
			state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
			state.pushBoolean(success);
			state.call(1, 0);
		}
	}

	public TPNPlayhaven(Activity ac) {
		this.ac = ac;
		requests = new HashMap<String, CustomRequest>();
	}
	
	public class initFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {
			String appToken = null;
			String appSecret = null;
			
			try {
				if (state.isString(1)) {
					appToken = state.checkString(1);
				}
				
				if (state.isString(2)) {
					appSecret = state.checkString(2);
				}
				
				// Both token and secret must be strings for the config to change; otherwise the
				// earlier PHConfig values stay, while the LuaState is still stored.
				if (appSecret != null & appToken != null) {
					PHConfig.token = appToken;
					PHConfig.secret = appSecret;
				}
				
				TPNPlayhaven.this.state = state;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}

		@Override
		public String getName() {
			return "init";
		}
	}
	
	private class showPoster implements Runnable {

		private String screen;
		
		public showPoster(String screen) {
			this.screen = screen;
		}
		
		@Override
		public void run() {
			CustomRequest request;
			RequestDelegate delegate = new RequestDelegate();
			
			request = requests.get(screen);
			
			// Uncached placements get a new request wired to a fresh delegate; a cached request
			// keeps the delegate it was given in CachePoster.
			if (request == null) {
				request = new CustomRequest(ac, screen);
				request.setOnContentListener(delegate);
				request.setOnFailureListener(delegate);
			}
	    	request.send();
		}
	}
	
	public class showInterstitialFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {
			
			try {
				if (state.isString(1)) {
					String screen = state.checkString(1);
					ac.runOnUiThread(new showPoster(screen));
					// Set after the runnable is posted; didDismissContent reads it to decide what
					// to preload next.
					lastLocation = screen;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}

		@Override
		public String getName() {
			return "showInterstitial";
		}
		
	}
	
	public class cacheInterstitialFunction implements NamedJavaFunction {
		
		@Override
		public int invoke(LuaState state) {
			
			try {
				// Caching is enabled even when argument 1 is not a string and nothing is
				// preloaded.
				caching = true;
				
				if (state.isString(1)) {
					String screen = state.checkString(1);
					
					ac.runOnUiThread(new CachePoster(screen));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return 0;
		}

		@Override
		public String getName() {
			return "cacheInterstitial";
		}
		
	}
	
	public class registerShouldShowFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState state) {
			try {
				// The register functions below follow one pattern: a non-function argument keeps
				// the old reference, a valid one replaces it with a new registry ref.
				state.checkType(1, LuaType.FUNCTION);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			
			state.pushValue(1);
			
			shouldShowCallbackFunction = state.ref(LuaState.REGISTRYINDEX);
			
			return 0;
		}

		@Override
		public String getName() {
			return "registerShouldShowCallback";
		}
	}
	
	public class registerDidClickFunction implements NamedJavaFunction {
		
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
		
		@Override
		public String getName() {
			return "registerDidClickCallback";
		}
	}

	public class registerDidCloseFunction implements NamedJavaFunction {
		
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
		
		@Override
		public String getName() {
			return "registerDidCloseCallback";
		}
	}
	
	public class registerAdsLoadedFunction implements NamedJavaFunction {
		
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
		
		@Override
		public String getName() {
			return "registerAdsLoadedCallback";
		}
	}
}
