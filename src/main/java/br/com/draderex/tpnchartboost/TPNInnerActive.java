/*
 * Bridges an ad SDK to Lua by exposing named functions that the Lua side calls. Calling init
 * stores the app id, an optional default banner size and the LuaState. The register functions keep
 * Lua functions as registry references, and showBanner builds the banner on the UI thread and
 * places it in the Corona overlay view. SDK listener events flow back to Lua through
 * reportAdLoaded, notifyClick and notifyClose. init should run before showBanner or
 * showInterstitial, because both use appID.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Hashtable;

public class TPNInnerActive {
	/**
	 * Used by every call back into Lua; it is set by init or registerAdsLoadedCallback, so one of
	 * them must run before a registered callback can fire.
	 */
	private LuaState state;
	private String appID;
	private Activity ac;
	
	private boolean cached = false;
	/**
	 * Selects a 30 refresh interval instead of 300; it is read only when a banner is built, so a
	 * change affects the next showBanner.
	 */
	private boolean autorefresh = false;
	
	/**
	 * Lua registry references; 0 means nothing is registered, and each notify method checks for a
	 * value above 0 before calling.
	 */
	private int adsLoadedCallback = 0;
	private int shouldShowInterstitial = 0;
	private int didClickCallback = 0;
	private int didCloseCallback = 0;
	
	/**
	 * Banner size used when showBanner gets no third argument; init may replace it.
	 */
	private String bannerSize = "smallBanner";
	
	private InneractiveAd banner_view;
	private InneractiveAd interstitial;
	private RelativeLayout banner_layout;
	
	public TPNInnerActive(Activity ac) {
		this.ac = ac;
	}
	
	/**
	 * Forwards interstitial clicks and dismissals to Lua, and reports a real or default ad as
	 * loaded and a failure as not loaded.
	 */
	private class InterstitialListener implements InneractiveAdListener{
		@Override
		public void onIaAdClicked() { notifyClick(); }

		@Override
		public void onIaAdExpand() { }

		@Override
		public void onIaAdExpandClosed() { }

		@Override
		public void onIaAdFailed() {
			System.out.println("Inter failed");
			reportAdLoaded(false, "interstitial");
		}

		@Override
		public void onIaAdReceived() {
			System.out.println("Got interstitial");
			// The full-screen view is closed as soon as the ad arrives, before Lua is told it
			// loaded.
			interstitial.closeFullScreen();
			reportAdLoaded(true, "interstitial");
		}

		@Override
		public void onIaAdResize() { }

		@Override
		public void onIaAdResizeClosed() { }

		@Override
		public void onIaDefaultAdReceived() {
			System.out.println("Got default inter");
			interstitial.closeFullScreen();
			reportAdLoaded(true, "interstitial");
		}

		@Override
		public void onIaDismissScreen() { 
			System.out.println("Closed interstitial");
			notifyClose(); 
		}
	}
	
	/**
	 * Forwards only load results for banners; a default ad is reported as not loaded, and a
	 * failure uses the type "banner failed".
	 */
	private class BannerListener implements InneractiveAdListener{
		@Override
		public void onIaAdClicked() { }

		@Override
		public void onIaAdExpand() { }

		@Override
		public void onIaAdExpandClosed() { }

		@Override
		public void onIaAdFailed() {
			System.out.println("Ad failed");
			reportAdLoaded(false, "banner failed"); 
		}

		@Override
		public void onIaAdReceived() {
			System.out.println("Got banner");
			reportAdLoaded(true, "banner");
		}

		@Override
		public void onIaAdResize() {  }

		@Override
		public void onIaAdResizeClosed() { }

		@Override
		public void onIaDefaultAdReceived() {
			System.out.println("Got default ad");
			reportAdLoaded(false, "banner");
		}

		@Override
		public void onIaDismissScreen() { }
	}
	
	private void cacheInterstitial(){
	}
	
	/**
	 * The function is pushed first and then its two arguments, so call(2, 0) invokes it as
	 * callback(loaded, type) and expects no results.
	 */
	private void reportAdLoaded(boolean loaded, String type){
		System.out.println(type);
		if (adsLoadedCallback > 0) {
			state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
			state.pushBoolean(loaded);
			state.pushString(type);
			state.call(2, 0);
		}
	}
	
	/**
	 * Calls the Lua predicate with no arguments and one result; a non-boolean result, or no
	 * registered callback, gives false.
	 */
	private boolean shouldDisplayInterstitial(){
		boolean result = false;
		if (shouldShowInterstitial > 0) {
			state.rawGet(LuaState.REGISTRYINDEX,shouldShowInterstitial);
			state.call(0, 1);
			if (state.isBoolean(-1))
				result = state.checkBoolean(-1);
		}
		return result;
	}
	
	private void notifyClick(){
		if (didClickCallback > 0) {
			state.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
			state.call(0, 0);
		}
	}
	
	private void notifyClose(){
		if (didCloseCallback > 0) {
			state.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
			state.call(0, 0);
		}
	}
	
	// Cria banner de forma assincrona na thread de UI
	private class ShowBannerPoster implements Runnable{
		/**
		 * Used directly as the left and top margins, so they are pixels in the overlay.
		 */
		private int x,y;
		private String size;
		private ShowBannerPoster(int x, int y, String size){
			this.x = x;		
			this.y = y;
			// A null size falls back to bannerSize as it is when the poster is created.
			this.size = size != null ? size : bannerSize;
		}
		@Override
		public void run() {
			FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
			// Removes the previous banner so that a repeated showBanner replaces it instead of
			// stacking a second one.
			if (banner_layout != null)
				coronaView.removeView(banner_layout);
			// Calcula o intervalo de atualizacao do banner
			int refreshInterval = 300;
			if (autorefresh)
				refreshInterval = 30;
			
			// Calcula o tipo de banner
			int height = ac.getWindowManager().getDefaultDisplay().getHeight();
			int width = ac.getWindowManager().getDefaultDisplay().getWidth();
			int bannerHeight = 53;
			int bannerWidth = 320;
			
				
			
			// Uses raw screen pixels in either orientation. For example, 1280x800 is a tablet by
			// the first test and 800x1280 by the second, while 720x1280 fails both and keeps the
			// 320x53 size.
			boolean onTablet = (width >= 1024 && height >= 728) || (width >= 728 && height >= 1024);
			
			// O banner é para tablet?
			if (onTablet)
				// É um banner largo?
				if ("largeBanner".equals(size)){
					bannerHeight = 90;
					bannerWidth = 728;
				// É um banner medio
				} else {
					bannerHeight = 60;
					bannerWidth = 468;
				}
			
			// The SDK receives the requested size in dp, written as strings.
			Hashtable<InneractiveAd.IaOptionalParams, String> optionalParams= new Hashtable<InneractiveAd.IaOptionalParams, String>();		   
			optionalParams.put(InneractiveAd.IaOptionalParams.Key_RequiredAdHeight, String.valueOf(bannerHeight));
			optionalParams.put(InneractiveAd.IaOptionalParams.Key_RequiredAdWidth, String.valueOf(bannerWidth));
			banner_view = new InneractiveAd(ac, appID, InneractiveAd.IaAdType.Banner, refreshInterval, optionalParams ,new BannerListener());
			
			// Corrige dimencoes para as utilizadas na view
			banner_layout = new RelativeLayout(coronaView.getContext());
			// Converts dp to pixels; at a density of 2.0, 320x53 becomes 640x106.
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, ac.getResources().getDisplayMetrics());
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerWidth, ac.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
			
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			
			banner_layout.addView(banner_view, layoutParams);
			banner_layout.setBackgroundResource(android.R.color.transparent);
			
			// Exibe o banner
			coronaView.addView(banner_layout);
		}
	}
	
	public class initFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "init"; }
		@Override
		public int invoke(LuaState luaState) {
			try {
				// Primeiro parametro é o app id
				if (luaState.isString(1)) {
					appID = luaState.checkString(1);
					if (luaState.isString(2))
						bannerSize= luaState.checkString(2);
				}
				state = luaState;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	public class showInterstitialFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "showInterstitial"; }
		@Override
		public int invoke(LuaState luaState) {
			// Each call builds a new interstitial and replaces the previous reference; appID must
			// already be set by init.
			interstitial = new InneractiveAd(ac, appID, InneractiveAd.IaAdType.Interstitial, 60, new InterstitialListener());
			return 0;
		}
	}
	
	public class cacheInterstitialFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "cacheInterstitial"; }
		@Override
		public int invoke(LuaState luaState) {
			cacheInterstitial();
			return 0;
		}
	}
	
	public class showBannerFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "showBanner"; }
		@Override
		public int invoke(LuaState luaState) {
			try {
				int x = luaState.checkInteger(1);
				int y = luaState.checkInteger(2);
				String size = null;
				
				if (luaState.isString(3))
					size = luaState.checkString(3);
				
				// Views can only be changed on the UI thread, so the banner is built there. A
				// non-numeric x or y throws, the error is printed, and nothing is posted.
				ac.runOnUiThread(new ShowBannerPoster(x, y, size));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	public class setAutorefreshFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "setAutorefresh"; }
		@Override
		public int invoke(LuaState luaState) {
			try {
				// A missing or non-boolean argument makes checkBoolean throw, which resets the
				// value to false.
				autorefresh = luaState.checkBoolean(1);
			} catch (Exception e) {
				autorefresh = false;
			}
			
			return 0;
		}
	}
	
	public class hideBannerFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "hideBanner"; }
		@Override
		public int invoke(LuaState luaState) {
			ac.runOnUiThread(new Runnable (){
				@Override
				public void run() {
					// The check runs on the UI thread, so hiding when nothing is shown does
					// nothing. Clearing the fields lets the next banner skip removal.
					if (banner_layout != null){
						FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
						coronaView.removeView(banner_layout);
						banner_layout = null;
						banner_view = null;
					}
				}
			});
			return 0;
		}
	}
	
	public class registerDidCloseFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "registerDidCloseCallback"; }
		@Override
		public int invoke(LuaState state) {
			try {
				// A non-function argument throws here, and the earlier reference is kept.
				state.checkType(1, LuaType.FUNCTION);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			state.pushValue(1);
			// pushValue copies the function to the top of the stack, and ref pops it into the
			// registry and returns its key.
			didCloseCallback = state.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class registerDidClickFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "registerDidClickCallback"; }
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
	
	public class registerShouldShowFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "registerShouldShowCallback"; }
		@Override
		public int invoke(LuaState state) {
			try {
				state.checkType(1, LuaType.FUNCTION);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			state.pushValue(1);
			shouldShowInterstitial = state.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	}
	
	public class registerAdsLoadedFunction implements NamedJavaFunction{
		@Override
		public String getName() { return "registerAdsLoadedCallback"; }
		@Override
		public int invoke(LuaState state) {
			// The state is stored before the type check, so it is updated even when registration
			// fails.
			TPNInnerActive.this.state = state;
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
}
