/*
 * Exposes native ad, purchase and device-info SDK wrappers to Lua scripts in a Corona app.
 * onCreate only adds a runtime listener. When the runtime reports it has loaded, the handler
 * builds each wrapper around the Corona activity and registers the wrapper's inner function
 * objects as a named Lua module in the runtime's Lua state. The wrappers are kept in fields so
 * later lifecycle events reach the same objects: resume rebuilds the MoPub wrapper and rebinds
 * Chartboost to the current activity, and exit destroys MoPub.
 */
package br.com.draderex.tpnchartboost;

import android.app.Application;
import android.provider.Settings;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class CoronaApplication extends Application {
	/**
	 * One wrapper per SDK. Each is a field so the lifecycle handlers below act on the same
	 * instances the registered Lua functions are bound to.
	 */
	private TPNChartboost tpcc;
    private TPNPlayhaven tpph;
    private TPNMobclix tpmc;
    private TPNMoPub tpmp;
    private TPNAmazonIAP tpaiap;
    private TPNNativeInfo tpni;
    private TPNRevMob tpnrm;
    private TPNInnerActive tpia;
    private TPNVungle tpvg;
    private TPNFacebook tpnfb;
    
	@Override
	public void onCreate() { 
        System.out.println(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		// Registers the native Lua libraries once the Corona runtime has loaded.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
        

	}
    /**
     * Receives lifecycle events from the Corona runtime. Only onLoaded, onResumed and onExiting do
     * any work.
     */
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {        
        @Override
		public void onLoaded(CoronaRuntime runtime) 
        {
            // Every module is registered into this one Lua state, so all callback refs the
            // wrappers later pin live in its registry.
            final LuaState luaState = runtime.getLuaState();
            tpcc = new TPNChartboost(CoronaEnvironment.getCoronaActivity());
            // Each entry is created with tpcc.new, which binds it to this wrapper instance, so
            // every Lua call shares that wrapper's callback refs and SDK handle.
            NamedJavaFunction[] chartboostFunctions = new NamedJavaFunction[]
            		{
            			tpcc.new initFunction(),
            			tpcc.new showInterstitialFunction(),
            			tpcc.new registerShouldShowFunction(),
            			tpcc.new unregisterShouldShowFunction(),
            			tpcc.new registerDidClickFunction(),
            			tpcc.new registerDidCloseFunction(),
            			tpcc.new registerAdsLoadedFunction(),
            			tpcc.new cacheInterstitialFunction(),
            			tpcc.new showMoreGamesFunction()
            		} ;
            // register creates a Lua module named TPNChartboost from these functions and leaves
            // its table on the stack. pop(1) removes it so the stack is balanced before the next
            // module is registered.
            luaState.register("TPNChartboost", chartboostFunctions);
            luaState.pop(1);
                 

            tpph = new TPNPlayhaven(CoronaEnvironment.getCoronaActivity());
            NamedJavaFunction[] playhavenFunctions = new NamedJavaFunction[]
                    {
                        tpph.new initFunction(),
                        tpph.new showInterstitialFunction(),
                        tpph.new registerShouldShowFunction(),
                        tpph.new registerDidClickFunction(),
                        tpph.new registerDidCloseFunction(),
                        tpph.new registerAdsLoadedFunction(),    
                        tpph.new cacheInterstitialFunction()
                    };
            luaState.register("TPNPlayhaven", playhavenFunctions);   
            luaState.pop(1);
            
            tpmc = new TPNMobclix(CoronaEnvironment.getCoronaActivity());
            NamedJavaFunction[] mobclixFunctions = new NamedJavaFunction[]
                    {
                        tpmc.new initFunction(),
                        tpmc.new registerAdsLoadedFunction(),    
                        tpmc.new showBannerFunction(),
                        tpmc.new hideBannerFunction(),
                        tpmc.new setAutorefreshFunction()
                    };
            luaState.register("TPNMobclix", mobclixFunctions);   
            luaState.pop(1);
            
            tpmp = new TPNMoPub(CoronaEnvironment.getCoronaActivity());
            NamedJavaFunction[] mopubFunctions = new NamedJavaFunction[]
	        		{
	        			tpmp.new initFunction(),
	        			tpmp.new registerAdsLoadedFunction(),
	        			tpmp.new showBannerFunction(),
	        			tpmp.new hideBannerFunction(),
	        			tpmp.new showInterstitialFunction(),
	        			tpmp.new cacheInterstitial(),
	        			tpmp.new registerShouldShowFunction(),
	        			tpmp.new setAutorefreshFunction()
	        		} ;
            luaState.register("TPNMoPub", mopubFunctions);
            luaState.pop(1);
            
            tpaiap = new TPNAmazonIAP(CoronaEnvironment.getCoronaActivity());
            NamedJavaFunction[] amazonIAPFunctions = new NamedJavaFunction[]
            		{
            			tpaiap.new initFunction(),
            			tpaiap.new purchaseFunction(),
            			tpaiap.new restoreFunction(),
            			tpaiap.new loadItemsFunction()
            		} ;
            luaState.register("TPNAmazonIAP", amazonIAPFunctions);
            luaState.pop(1);
            
            // TPNNativeInfo is the only wrapper built without the activity.
            tpni = new TPNNativeInfo();
            NamedJavaFunction[] nativeinfoFunctions = new NamedJavaFunction[]
            		{
            			tpni.new getUserAgentFunction()
            		} ;
            luaState.register("TPNNativeInfo", nativeinfoFunctions);
            luaState.pop(1);
            
            tpnrm = new TPNRevMob(CoronaEnvironment.getCoronaActivity());
            NamedJavaFunction[] revmobFunctions = new NamedJavaFunction[]
            		{
	        			tpnrm.new initFunction(),
	        			tpnrm.new cacheInterstitialFunction(),
	        			tpnrm.new hideBannerFunction(),
	        			tpnrm.new registerAdsLoadedFunction(),
	        			tpnrm.new registerShouldShowFunction(),
	        			tpnrm.new registerDidClickFunction(),
	        			tpnrm.new registerDidCloseFunction(),
	        			tpnrm.new showBannerFunction(),
	        			tpnrm.new showInterstitialFunction()
            		} ;
            luaState.register("TPNRevMob", revmobFunctions);
            luaState.pop(1);
            
            tpia = new TPNInnerActive(CoronaEnvironment.getCoronaActivity());
            NamedJavaFunction[] inneractiveFunctions = new NamedJavaFunction[]
            		{
            			tpia.new initFunction(),
            			tpia.new cacheInterstitialFunction(),
            			tpia.new hideBannerFunction(),
            			tpia.new registerAdsLoadedFunction(),
            			tpia.new registerShouldShowFunction(),
            			tpia.new registerDidClickFunction(),
            			tpia.new registerDidCloseFunction(),
            			tpia.new showBannerFunction(),
            			tpia.new showInterstitialFunction(),
            			tpia.new setAutorefreshFunction()
            		} ;
            // Lua scripts must use this exact spelling, TPNInneractive, which differs in case from
            // the class name.
            luaState.register("TPNInneractive", inneractiveFunctions);
            luaState.pop(1);
            
            // Unlike the other wrappers, TPNVungle is also handed the Lua state when it is
            // constructed.
            tpvg = new TPNVungle(CoronaEnvironment.getCoronaActivity(), luaState);
            NamedJavaFunction[] vungleFunctions = new NamedJavaFunction[]
            		{
            			tpvg.new cacheInterstitialFunction(),
            			tpvg.new initFunction(),
            			tpvg.new registerAdsLoadedFunction(),
            			tpvg.new registerDidClickFunction(),
            			tpvg.new registerDidCloseFunction(),
            			tpvg.new registerIncentivizedClosedCallbackFunction(),
            			tpvg.new registerShouldShowFunction(),
            			tpvg.new showIncentivizedInterstitialFunction(),
            			tpvg.new showInterstitialFunction(),
            			tpvg.new hasOfferAvailableFunction()
            		} ;
            luaState.register("TPNVungle", vungleFunctions);
            luaState.pop(1);
            

            tpnfb = new TPNFacebook(CoronaEnvironment.getCoronaActivity());
            NamedJavaFunction[] facebookFunctions = new NamedJavaFunction[]
            		{
            			tpnfb.new registerInstallFunction()
            		} ;
            luaState.register("TPNFacebook", facebookFunctions);
            luaState.pop(1);
            
        }

        @Override
        public void onStarted(CoronaRuntime runtime) {
        	
        }
        
        @Override
        public void onSuspended(CoronaRuntime runtime) {
        }
        
        @Override
        public void onResumed(CoronaRuntime runtime) {
        	// Rebuilds the MoPub wrapper and points Chartboost at the current Corona activity's
        	// shared SDK instance. Both fields are set in onLoaded, so that must have run before
        	// the first resume.
        	tpmp.recreate();
        	tpcc.updateInstance(CoronaEnvironment.getCoronaActivity());
        }
        
        @Override
        public void onExiting(CoronaRuntime runtime) {
        	// MoPub is the only wrapper torn down on exit. The null check covers an exit that
        	// comes before onLoaded created it.
        	if(tpmp!=null) tpmp.destroy();
        }        

    }
}
