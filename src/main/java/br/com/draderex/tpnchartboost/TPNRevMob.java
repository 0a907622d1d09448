/*
 * Exposes RevMob fullscreen and banner ads to Lua through NamedJavaFunction entries. Each entry is
 * an inner class whose getName gives its Lua-side name. Lua first calls init with an app ID to
 * start the RevMob session that every ad path uses. It then registers callbacks, whose registry
 * references are kept in int fields, with 0 meaning none. SDK listener events flow back into Lua
 * through reportAdLoaded, notifyClick, notifyClose and shouldDisplayInterstitial, which all call
 * through the stored LuaState. Banner view changes are posted to the activity's UI thread, where
 * the banner is placed on the Corona overlay view.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

public class TPNRevMob {

    /**
     * Lua state used for every callback. It is set by init and by registerAdsLoadedCallback, so
     * one of them must run before any callback fires.
     */
    private LuaState    state;
    private String      appID;
    private RevMob      revmob;
    /**
     * True only between an ad being received by cacheInterstitial's listener and the next show.
     * showInterstitial shows a preloaded ad only when this is set.
     */
    private boolean     cached = false;

    private RevMobFullscreen interstitial;               // Interstitial

	// Banner ad attributes
	private RelativeLayout banner_layout;   // Container the banner is added to, placed on the overlay view

	private RevMobBanner banner_view;
    /**
     * Each of these four holds a Lua registry reference from state.ref. A value of 0 means no
     * callback has been registered, and the matching notify or query is skipped.
     */
    private int adsLoadedCallback = 0;
    private int shouldShowInterstitial = 0;
    private int didClickCallback = 0;
    private int didCloseCallback = 0;


    // Preloads a fullscreen ad and loads a new one after each dismissal
    private void cacheInterstitial() {

        // Uses the session from init, so init must have been called with an app ID. Any previous
        // interstitial object is replaced without being shown.
        interstitial = revmob.createFullscreen(ac, new RevMobAdsListener(){
            @Override
            public void onRevMobAdReceived() {
                cached = true;
            }

            @Override
            public void onRevMobAdNotReceived(String message) {
                // Clearing the field lets the next showInterstitial request load an ad on demand
                // instead of waiting for this one.
                interstitial = null;
            }

            @Override
            public void onRevMobAdDisplayed() {
                //impressao do anuncio.
                reportAdLoaded(true, "interstitial");
            }

            @Override
            public void onRevMobAdDismiss() {
                //usuario fechou a propaganda
                notifyClose();
                // cached was already cleared when the ad was shown, so showInterstitial shows
                // nothing until the replacement below arrives.
                interstitial = null;
                cacheInterstitial();
            }

            @Override
            public void onRevMobAdClicked() {
                // a propaganda foi clicada
                notifyClick();
            }
        });

    }

    public class showInterstitialFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showInterstitial";
        }

        @Override
        public int invoke(LuaState state) {
            // Lua is asked first; with no shouldShow callback registered the answer is false and
            // nothing happens.
            if(shouldDisplayInterstitial()) {
                // There are three cases. A preloaded ad is shown. If no ad object exists, one is
                // loaded and shown on arrival. If an ad object exists but is still loading, the
                // call does nothing.
                if (interstitial != null && cached) {
                    interstitial.show();
                    // Prevents the same preloaded ad being shown twice; the cacheInterstitial
                    // listener loads a new one on dismissal.
                    cached = false;
                }
                else if(interstitial == null) {
                    // Unlike cacheInterstitial, this on-demand path reports the load itself and
                    // does not load another ad after dismissal.
                    interstitial = revmob.createFullscreen(ac, new RevMobAdsListener(){
                        @Override
                        public void onRevMobAdReceived() {
                            reportAdLoaded(true, "interstitial");
                            // Lua is asked again on arrival, because its answer can differ from
                            // the one given when the request was made.
                            if(shouldDisplayInterstitial()) {
                                interstitial.show();
                            }
                        }

                        @Override
                        public void onRevMobAdNotReceived(String message) {
                            interstitial = null;
                            reportAdLoaded(false, "interstitial");
                        }

                        @Override
                        public void onRevMobAdDisplayed() {
                        }

                        @Override
                        public void onRevMobAdDismiss() {
                            //usuario fechou a propaganda
                            interstitial = null;
                            notifyClose();
                        }

                        @Override
                        public void onRevMobAdClicked() {
                            // a propaganda foi clicada
                            notifyClick();
                        }
                    });
                }
            }
            // Returns no values to Lua.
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
            cacheInterstitial();
            return 0;
        }

    }


    /**
     * Runnable for the UI thread that replaces any current banner with a new one at the given
     * pixel offsets.
     */
    private class ShowBannerPoster implements Runnable {
        private int x;
        private int y;
        private String id;

        private ShowBannerPoster(int x, int y, String id) {
            this.x = x;
            this.y = y;
            this.id = id;
        }

        @Override
        public void run() {

            FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
            // Removing the old container first keeps only one banner on the overlay when
            // showBanner is called repeatedly.
            if (banner_layout != null)
                coronaView.removeView(banner_layout);
			// id is null when Lua passed no string as the third argument.
			banner_view = revmob.createBanner(ac, id, new RevMobAdsListener() {

				@Override
				public void onRevMobAdReceived() {  // Delegate method. Called when an ad is available.

					reportAdLoaded(true, "banner");
				}

				@Override
				public void onRevMobAdNotReceived(String msg) {  // Delegate method. Called when an ad is not available.

                    reportAdLoaded(false, "banner");
				}

				@Override
				public void onRevMobAdDisplayed() {

				}

				@Override
				public void onRevMobAdDismiss() {

				}

				@Override
				public void onRevMobAdClicked() {

				}

            });

			banner_layout = new RelativeLayout(coronaView.getContext());

			int height = 50, width = 320;   // Default banner size
			// Converts the 320 x 50 dp size into pixels; at a density of 2.0 this gives 640 x 100.
			// The x and y margins, by contrast, are used as given, in pixels.
			height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 	
													height,
													ac.getResources().getDisplayMetrics());
			width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 	
												   width,
												   ac.getResources().getDisplayMetrics());

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
													 				             height);
			// The margins place the banner's top-left corner inside the container, which is added
			// to the overlay.
			params.leftMargin = x;
			params.topMargin  = y;
            banner_layout.addView(banner_view, params);

			banner_layout.setBackgroundResource(android.R.color.transparent);

            coronaView.addView(banner_layout);


		}

    }

    public class registerDidClickFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "registerDidClickCallback";
        }

        @Override
        public int invoke(LuaState state) {
            // On a non-function argument the error is printed and any previously registered
            // callback stays in place.
            try {
                state.checkType(1, LuaType.FUNCTION);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            // ref pops the pushed copy into the registry and returns the key that rawGet uses
            // later.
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

    public class showBannerFunction implements NamedJavaFunction {

        @Override
        public String getName() {
            return "showBanner";
        }

        @Override
        public int invoke(LuaState state) {
            try {
                // checkInteger throws on a missing or non-numeric argument. The catch then
                // swallows it, and no banner is posted.
                int    x  = state.checkInteger(1);
                int    y  = state.checkInteger(2);
                String id = null;
                // The third argument is optional; a non-string value leaves id null.
                if(state.isString(3)) {
                    id = state.checkString(3);
                }
                // View changes must happen on the UI thread, so the banner is built there rather
                // than inside this call.
                ac.runOnUiThread(new ShowBannerPoster(x, y, id));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }


	public class hideBannerFunction implements NamedJavaFunction {

	        @Override
	        public String getName() {
	            return "hideBanner";
	        }

	        @Override
	        public int invoke(LuaState state) {
				ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						// Makes hideBanner a no-op when no banner is shown.
						if (banner_layout != null) {
							FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
							coronaView.removeView(banner_layout);

							// With both cleared, the next showBanner skips the removal step.
							banner_layout = null;
							banner_view   = null;
						}
                    }
                });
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
            // Keeps the state as init does, so the state used by reportAdLoaded is set whenever
            // its callback is.
            TPNRevMob.this.state = state;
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
            shouldShowInterstitial  = state.ref(LuaState.REGISTRYINDEX);
            return 0;
        }
    }

    public class initFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState state) {
            try {
                // A non-string first argument leaves the RevMob session unstarted, while the state
                // is still stored.
                if (state.isString(1)) {
                    appID = state.checkString(1);
                    revmob = RevMob.start(ac, appID);
                }
                TPNRevMob.this.state = state;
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

	
    private Activity ac;


    public TPNRevMob(Activity ac) {
        this.ac = ac;
    }

    /**
     * Calls the Lua callback with two arguments: whether an ad loaded, and its kind,
     * "interstitial" or "banner".
     */
    private void reportAdLoaded(boolean loaded, String type) {
        if (adsLoadedCallback > 0) {
            // Pushes the function from the registry, then its arguments; call(2, 0) pops all three
            // and discards any results.
            state.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
            state.pushBoolean(loaded);
            state.pushString(type);
            state.call(2, 0);
        }
    }

    private boolean shouldDisplayInterstitial() {
        // Defaults to false, so interstitials are withheld until Lua registers a callback that
        // returns true.
        boolean should = false;
        if (shouldShowInterstitial > 0) {
            state.rawGet(LuaState.REGISTRYINDEX, shouldShowInterstitial);
            state.call(0, 1);
            // Any non-boolean result, including nil, counts as false. The pop removes the result
            // and keeps the Lua stack balanced.
            if (state.isBoolean(-1)) {
                should = state.checkBoolean(-1);
            }
            state.pop(1);
        }
        return should;
    }

    /**
     * This method and notifyClose call their registered Lua function with no arguments and ignore
     * its results.
     */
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


}
