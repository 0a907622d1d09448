/*
 * Connects Lua scripts to a Chartboost ad session through named Java functions that Lua calls.
 * "init" keeps the Lua state and, on the activity's UI thread, creates the session with a
 * delegate. The register functions keep Lua callbacks as registry references, and the show and
 * cache functions pass location strings to the session. The delegate turns SDK events into calls
 * on those stored callbacks, each with one string argument. "init" must finish before any show or
 * cache call, because the session field is set only inside the UI-thread task.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;
import android.content.Context;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import unnamed.Chartboost;

public class TPNChartboostNew{
    /**
     * The activity whose UI thread runs session setup and which is passed to onCreate.
     */
    private Activity ac;
    /**
     * Stays null until initPoster.run has executed on the UI thread.
     */
    private Chartboost cb;
    /**
     * Set by init; the delegate's handlers call back into Lua through this state.
     */
    private LuaState luaState;
    private boolean caching = false;
    /**
     * Registry keys for Lua functions; 0 means none registered, and each delegate handler skips
     * its call when its key is 0.
     */
    private int callbackFunction = 0;
    private int adsLoadedCallback = 0;
    private int didClickCallback = 0;
    private int didCloseCallback = 0;
    /**
     * Set by showMoreGames and read by the more-apps close and click handlers to decide whether to
     * notify Lua.
     */
    private String lastLocation;

    public TPNChartboostNew(Activity ac) {
        this.ac=ac;
    }

    public void updateInstance(Context c) {
    }

    public class unregisterFunction implements NamedJavaFunction {

        /**
         * Frees the registry slot taken by registerListener, if one was taken.
         */
        public int invoke(LuaState luaState) {
            if (TPNChartboostNew.this.callbackFunction != 0) {
                luaState.unref(luaState.REGISTRYINDEX, TPNChartboostNew.this.callbackFunction);
            }

            return 0;
        }

        public String getName() {
            return "unregisterListener";
        }
    }

    public class showMoreGamesFunction implements NamedJavaFunction {
        public int invoke(LuaState luaState) {
            // The location is stored before the request is made, so the more-apps handlers can
            // compare it later.
            TPNChartboostNew.this.lastLocation = luaState.checkString(1);
            TPNChartboostNew.this.cb.showMoreApps(TPNChartboostNew.this.lastLocation);
            return 0;
        }

        public String getName() {
            return "showMoreGames";
        }
    }

    public class showInterstitialFunction implements NamedJavaFunction {
        public int invoke(LuaState luaState) {
            // Passes the location given as the first Lua argument; requires init to have
            // completed.
            TPNChartboostNew.this.cb.showInterstitial(luaState.checkString(1));
            return 0;
        }

        public String getName() {
            return "showInterstitial";
        }
    }

    public class cacheInterstitialFunction implements NamedJavaFunction {
        public int invoke(LuaState luaState) {
            // Asks the session to cache an interstitial for the given location, which later leads
            // to didCacheInterstitial or didFailToLoadInterstitial.
            TPNChartboostNew.this.cb.cacheInterstitial(luaState.checkString(1));
            return 0;
        }

        public String getName() {
            return "cacheInterstitial";
        }
    }

    public class registerDidClickFunction implements NamedJavaFunction {

        public int invoke(LuaState luaState) {
            // ref pops the value on top of the Lua stack, which is the function passed in, stores
            // it in the registry and returns its integer key.
            TPNChartboostNew.this.didClickCallback = luaState.ref(luaState.REGISTRYINDEX);
            return 0;
        }

        public String getName() {
            return "registerDidClick";
        }
    }

    public class registerDidCloseFunction implements NamedJavaFunction {

        public int invoke(LuaState luaState) {
            TPNChartboostNew.this.didCloseCallback = luaState.ref(luaState.REGISTRYINDEX);
            return 0;
        }

        public String getName() {
            return "registerDidClose";
        }
    }

    public class registerAdsLoadedFunction implements NamedJavaFunction {

        public int invoke(LuaState luaState) {
            // Receives every cache, load-failure and dismiss event through
            // CustomDelegate.callback.
            TPNChartboostNew.this.adsLoadedCallback = luaState.ref(luaState.REGISTRYINDEX);
            return 0;
        }

        public String getName() {
            return "registerAdsLoaded";
        }
    }


    public class registerFunction implements NamedJavaFunction {

        public int invoke(LuaState luaState) {
            TPNChartboostNew.this.callbackFunction = luaState.ref(luaState.REGISTRYINDEX);
            return 0;
        }

        public String getName() {
            return "registerListener";
        }
    }

    public class initFunction implements NamedJavaFunction {
        private boolean waiting = false;

        public int invoke(LuaState luaState) {
            // Stored before posting so the delegate built in run() gets this state.
            TPNChartboostNew.this.luaState = luaState;
            // Both arguments are read now on the calling thread; setup is deferred, so invoke
            // returns before the session exists.
            ac.runOnUiThread(new initPoster(luaState.checkString(1), luaState.checkString(2)));
            return 0;
        }

        public String getName() {
            return "init";
        }

        // Creates the Chartboost session for the given app credentials
        private class initPoster implements Runnable {
            private String appId;
            private String appSig;

            private initPoster(String appId, String appSig) {
                this.appId = appId;
                this.appSig = appSig;
            }

            public void run() {
                // Gets the SDK instance and starts it with the activity, the credentials and a
                // delegate bound to the stored Lua state.
                TPNChartboostNew.this.cb = Chartboost.sharedChartboost();
                TPNChartboostNew.this.cb.onCreate(ac, this.appId, this.appSig, new CustomDelegate(TPNChartboostNew.this.luaState));

                initFunction.this.waiting = false;
            }
        }
    }

    /**
     * Every should* method returns true, allowing each request and display; the did* methods
     * forward events to Lua.
     */
    public class CustomDelegate {
        private LuaState state;

        public CustomDelegate(LuaState state) {
            this.state = state;
        }

        public boolean shouldDisplayInterstitial(String location){
            return true;
        }
        public boolean shouldRequestInterstitial(String location){
            return  true;
        }
        public boolean shouldDisplayMoreApps(){
            return true;
        }
        public boolean shouldRequestMoreApps(){
            return  true;
        }
        public boolean shouldDisplayLoadingViewForMoreApps(){
            return  true;
        }
        public boolean shouldRequestInterstitialsInFirstSession(){
            return  true;
        }
        public void didShowInterstitial(String location){

        }
        /**
         * The cache, failure and dismiss events all go through callback with their own name, so
         * Lua sees for example "didCacheInterstitial" as the argument.
         */
        public void didCacheInterstitial(String location){
            callback("didCacheInterstitial");
        }
        public void didFailToLoadInterstitial(String location){
            callback("didFailToLoadInterstitial");
        }
        public void didDismissInterstitial(String location){
            callback("didDismissInterstitial");
        }
        public void didCloseInterstitial(String location){
            //CloseCallback
            if (TPNChartboostNew.this.didCloseCallback != 0) {
                LuaState luaState = TPNChartboostNew.this.luaState;
                // rawGet pushes the stored function and pushString pushes its argument; call(1, 0)
                // runs it with one argument and drops all results.
                luaState.rawGet(luaState.REGISTRYINDEX, TPNChartboostNew.this.didCloseCallback);
                luaState.pushString("closed");
                luaState.call(1, 0);
            }
        }
        public void didClickInterstitial(String location){
            if (TPNChartboostNew.this.didClickCallback != 0) {
                LuaState luaState = TPNChartboostNew.this.luaState;
                luaState.rawGet(luaState.REGISTRYINDEX, TPNChartboostNew.this.didClickCallback);
                luaState.pushString("clicked");
                luaState.call(1, 0);
            }
        }
        public void didShowMoreApps(){

        }
        public void didCacheMoreApps(){
            callback("didCacheMoreApps");
        }
        public void didDismissMoreApps(){
            callback("didDismissMoreApps");
        }
        public void didCloseMoreApps(){
            // Forwarded only when the last showMoreGames location equals CBLocationMainMenu
            // ignoring case; a request for any other location stays silent.
            if (TPNChartboostNew.this.didCloseCallback != 0 && Chartboost.CBLocationMainMenu.equalsIgnoreCase(TPNChartboostNew.this.lastLocation)) {
                LuaState luaState = TPNChartboostNew.this.luaState;
                luaState.rawGet(luaState.REGISTRYINDEX, TPNChartboostNew.this.didCloseCallback);
                luaState.pushString("closed");
                luaState.call(1, 0);
            }
        }
        public void didClickMoreApps(){
            // Uses the same location check as didCloseMoreApps, and sends "clicked" to the click
            // callback.
            if (TPNChartboostNew.this.didClickCallback != 0 && Chartboost.CBLocationMainMenu.equalsIgnoreCase(TPNChartboostNew.this.lastLocation) ) {
                LuaState luaState = TPNChartboostNew.this.luaState;
                luaState.rawGet(luaState.REGISTRYINDEX, TPNChartboostNew.this.didClickCallback);
                luaState.pushString("clicked");
                luaState.call(1, 0);
            }
        }
        public void didFailToLoadMoreApps(){
            callback("didFailToLoadMoreApps");
        }
        /**
         * Shared path for load-state events; the event name becomes the single string argument to
         * the adsLoaded callback.
         */
        protected  void callback(String phaseString){
            if (TPNChartboostNew.this.adsLoadedCallback != 0 ) {
                LuaState luaState = TPNChartboostNew.this.luaState;
                luaState.rawGet(luaState.REGISTRYINDEX, TPNChartboostNew.this.adsLoadedCallback);
                luaState.pushString(phaseString);
                luaState.call(1, 0);
            }
        }
    }

}
