/*
 * Adapts the MobileCore interstitial SDK to the TPN ad-network module for Lua. SDK setup, loading
 * and showing all run on the UI thread, and SDK readiness and close events reach Lua through the
 * one InterstitialWrapper created in addWrappers. Besides the inherited functions, it exposes
 * registerRemoveBackKeyListener, which stores a Lua function in the registry. That function is
 * called on the Corona runtime thread after an interstitial is confirmed with any type other than
 * back.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class TPNMobileCore extends TPNAdNetwork implements TPNInterstitialNetwork {
	private InterstitialWrapper interstitialWrapper;

	/**
	 * Registry reference to the Lua listener; 0 means none has been stored, so
	 * dispatchRemoveBackKeyListener does nothing.
	 */
	private int removeBackKeyListenerCallbackIndex = 0;

	// INIT LUA INTERFACE FUNCTIONS
	@Override
	protected void init(LuaState L) {
		TPNTaskDispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobileCore.init(CoronaEnvironment.getCoronaActivity(), "YOUR_MOBILECORE_DEVELOPER_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);

				MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
					@Override
					public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE event, MobileCore.AD_UNIT_TRIGGER... trigger) {
                		// Only interstitial-ready events are forwarded; other ad units and event
                		// types are ignored.
                		if(adUnit.equals(MobileCore.AD_UNITS.INTERSTITIAL) && event.equals(EVENT_TYPE.AD_UNIT_READY)) {
                			interstitialWrapper.notifyInterstitialLoaded(true);
                		}
					}
				});
			}
		});
	}

	private void dispatchRemoveBackKeyListener() {
		if (removeBackKeyListenerCallbackIndex != 0) {
			TPNTaskDispatcher.dispatchTask(new CoronaRuntimeTask() {
				@Override
				public void executeUsing(CoronaRuntime runtime) {
					LuaState L = runtime.getLuaState();
					// Pushes the stored function from the registry and calls it with no arguments
					// and no results, inside a task run on the Corona runtime thread.
					L.rawGet(LuaState.REGISTRYINDEX, removeBackKeyListenerCallbackIndex);
					L.call(0, 0);
				}
			});
		}
	}

	// INTERSTITIAL SUBINTERFACE FUNCTIONS
	@Override
	public void showInterstitial(LuaState L) {
		// When nothing is ready for the MAIN_MENU trigger, the wrapper is told the ad closed at
		// once, so the call still ends in a close notification.
		if(MobileCore.isReady(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.MAIN_MENU)) {
			TPNTaskDispatcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MobileCore.showInterstitial(CoronaEnvironment.getCoronaActivity(), MobileCore.AD_UNIT_TRIGGER.MAIN_MENU, new CallbackResponse() {
						@Override
						public void onConfirmation(MobileCore.AD_UNIT_TRIGGER trigger, TYPE type) {
							// A back-key dismissal skips the Lua listener; any other confirmation
							// type fires it, and a close is reported in both cases.
							if(type != TYPE.INTERSTITIAL_BACK) {
								dispatchRemoveBackKeyListener();
							}

							interstitialWrapper.notifyInterstitialClosed();
						}
					});
				}
			});
		} else {
			interstitialWrapper.notifyInterstitialClosed();
		}
	}

	@Override
	public void cacheInterstitial(LuaState L) {
		TPNTaskDispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
        		// Uses the same MAIN_MENU trigger that showInterstitial checks; readiness comes
        		// back through the listener set in init.
        		MobileCore.loadAdUnit(MobileCore.AD_UNITS.INTERSTITIAL, MobileCore.AD_UNIT_TRIGGER.MAIN_MENU);
			}
		});
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
		// Always reports not ready; readiness reaches Lua only through notifyInterstitialLoaded.
		return false;
	}

	@Override
	public void registerModule(String name, LuaState L) {
		super.registerModule(name, L);
		
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new registerRemoveBackKeyListenerFunction()
		};

        // register adds the functions to the named global table and leaves that table on the
        // stack; the pop keeps the stack balanced.
        L.register(name, luaFunctions);
        L.pop(1);
	}

	@Override
	protected void addWrappers() {
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
	}

	@Override
	public String getModuleName() {
		return "TPNMobileCore";
	}

	private class registerRemoveBackKeyListenerFunction implements NamedJavaFunction {
        @Override
		public String getName() {
			return "registerRemoveBackKeyListener";
		}

		@Override
		public int invoke(LuaState L) {
			// Truncating to one slot drops extra arguments, so ref below pops and stores exactly
			// the function checked at index 1.
			L.setTop(1);

			L.checkType(1, LuaType.FUNCTION);
			
			removeBackKeyListenerCallbackIndex = L.ref(LuaState.REGISTRYINDEX);

			return 0;
		}
    }
}
