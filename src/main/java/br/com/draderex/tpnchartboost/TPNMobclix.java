/*
 * Exposes Lua-callable functions that start the Mobclix SDK, show or hide one banner ad on the
 * Corona overlay view, and pass load results back to a Lua callback. init stores the LuaState, and
 * reportAdLoaded later uses it to call the function kept in the Lua registry, so init must run
 * before any load result is reported. showBanner and hideBanner post their view work to the UI
 * thread, and both runnables share the banner_layout and banner_view fields. setAutorefresh is
 * read only when a banner view is built, so it must be called before showBanner to affect that
 * banner.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.ansca.corona.CoronaEnvironment;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class TPNMobclix {
	
	private LuaState state;
	private Activity ac;
	private boolean autorefresh = false;
	/**
	 * Registry reference of the Lua load callback; reportAdLoaded treats any value above 0 as
	 * registered and does nothing otherwise.
	 */
	private int adsLoadedCallback = 0;
	
	public TPNMobclix(Activity ac) {
		this.ac = ac;
	}
	
	/**
	 * Fetches the stored function from the registry, pushes the result flag as its single argument
	 * and calls it expecting no return values.
	 */
	private void reportAdLoaded(boolean success) {
		if (adsLoadedCallback > 0) {
			state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
			state.pushBoolean(success);
			state.call(1, 0);
		}
	}
	
	/**
	 * Only load success and failure reach Lua; the other callbacks do nothing, and keywords and
	 * query add no targeting.
	 */
	private class BannerListener implements MobclixAdViewListener {

		@Override
		public String keywords() {
			return null;
		}

		@Override
		public void onAdClick(MobclixAdView adView) {
		}

		@Override
		public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
		}

		@Override
		public void onFailedLoad(MobclixAdView adView, int errorCode) {
			reportAdLoaded(false);
		}

		@Override
		public boolean onOpenAllocationLoad(MobclixAdView adView,
				int openAllocationCode) {
			return false;
		}

		@Override
		public void onSuccessfulLoad(MobclixAdView adView) {
			reportAdLoaded(true);
		}

		@Override
		public String query() {
			return null;
		}
		
	}
	
	/**
	 * Replaces any banner already shown: the old ad is cancelled and its layout removed before a
	 * new one is built, so the overlay holds at most one banner. The coordinates become left and
	 * top margins in pixels inside a wrap-content RelativeLayout; for example, showBanner(10, 50)
	 * places the banner's top-left corner 10 px right of and 50 px below the layout's origin.
	 */
	private class ShowBannerPoster implements Runnable {
		
		private ShowBannerPoster(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		private int x,y;
		
		@Override
		public void run() {
			FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
			if (banner_layout != null) {
				banner_view.cancelAd();
				coronaView.removeView(banner_layout);
			}
			
			banner_view = new MobclixMMABannerXLAdView(coronaView.getContext());
			banner_layout = new RelativeLayout(coronaView.getContext());
			
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = x;
			params.topMargin = y;
			
			banner_layout.addView(banner_view, params);
			coronaView.addView(banner_layout);
			
			banner_view.addMobclixAdViewListener(new BannerListener());
			// autorefresh is sampled here, when the view is created, so a later setAutorefresh
			// call changes only the next banner.
			if (!autorefresh) {
				banner_view.setRefreshTime(-1);
			}
			banner_view.getAd();
		}
	}
	
	/**
	 * Written by the UI-thread runnables; a null banner_layout means no banner is currently on
	 * screen.
	 */
	private RelativeLayout banner_layout;
	private MobclixMMABannerXLAdView banner_view;
	
	public class initFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {

			try {
				// The app token is optional: the SDK is started only when argument 1 is a string,
				// but the LuaState is stored either way.
				if (state.isString(1)) {
					String appToken = state.checkString(1);
					Mobclix.onCreateWithApplicationId(ac, appToken);
				}
				
				TPNMobclix.this.state = state;
				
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
	
	public class setAutorefreshFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {
			try {
				// checkBoolean throws for a non-boolean argument, and the catch turns that into
				// autorefresh off.
				autorefresh = state.checkBoolean(1);
			} catch (Exception e) {
				autorefresh = false;
			}
			return 0;
		}

		@Override
		public String getName() {
			return "setAutorefresh";
		}
		
	}
	
	public class registerAdsLoadedFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {
			try {
				// A non-function argument leaves any earlier callback in place; a valid one
				// replaces the stored reference with a new registry ref.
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
	
	public class showBannerFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {
			try {
				// checkInteger throws for non-numeric arguments, which the catch absorbs, so no
				// banner is posted.
				int x = state.checkInteger(1);
				int y = state.checkInteger(2);
				
				System.out.println("X: " + x + " Y:" + y);
				
				ac.runOnUiThread(new ShowBannerPoster(x,y));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public String getName() {
			return "showBanner";
		}
		
	}
	
	public class hideBannerFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {
			// The null check runs on the calling thread while the removal and reset run later on
			// the UI thread; calling hideBanner with no banner shown does nothing.
			if (banner_layout != null) {
				ac.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
						
						banner_view.cancelAd();
						coronaView.removeView(banner_layout);
						
						banner_layout = null;
					}
				});
			}
			
			return 0;
		}

		@Override
		public String getName() {
			return "hideBanner";
		}
	}
}
