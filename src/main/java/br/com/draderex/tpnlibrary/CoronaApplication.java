/*
 * Bootstraps a Corona-based Android app. It installs multidex before anything else and subscribes
 * to Corona runtime events when the app is created. When the runtime's Lua state loads, it binds
 * the shared task dispatcher to that runtime. It then builds native module objects from class
 * names listed in a raw JSON resource and registers each one in Lua under its own name. The static
 * helpers let modules reach that dispatcher without holding the Application instance.
 */
package br.com.draderex.tpnlibrary;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.JsonReader;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CoronaApplication extends Application {
	private List<TPNLuaModule> luaModules;
	
	@Override
	public void onCreate() {
		// Registering at app start lets the handler receive onLoaded once the runtime's Lua state
		// exists.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
	}
	
	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super so that classes in secondary dex files can be loaded before
        // onCreate or any module code runs.
        MultiDex.install(this);
    }

	public static void dispatchTask(CoronaRuntimeTask task) {
		TPNTaskDispatcher.dispatchTask(task);
	}

	public static void runOnUiThread(Runnable task) {
		TPNTaskDispatcher.runOnUiThread(task);
	}
	
	/**
	 * Expects a flat JSON array of class-name strings. On a read error the names gathered so far
	 * are kept, and each name that fails to load, cast or instantiate is logged and skipped, so
	 * the result may be empty but is never null.
	 */
	public List<TPNLuaModule> createLuaModulesList() {
		// Reads classes name of available modules
		List<String> classNames = new ArrayList<String>();
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(this.getResources().openRawResource(this.getResources().getIdentifier("native_modules", "raw", this.getPackageName())), "UTF-8"));
			try {
				reader.beginArray();
				while(reader.hasNext())
					classNames.add(reader.nextString());
				reader.endArray();
			} finally {
				reader.close();
			}
		} catch(UnsupportedEncodingException e) {
			Log.d("Corona", e.toString());
		} catch(IOException e) {
			Log.d("Corona", e.toString());
		}
			
		Log.d("Corona", "classNames: " + classNames);
		
		// Create an instance for each module reported
		List<TPNLuaModule> modules = new ArrayList<TPNLuaModule>();
		for(String className : classNames) {
			try {
				// asSubclass rejects classes that do not extend TPNLuaModule, and newInstance
				// needs an accessible no-argument constructor.
				Class<? extends TPNLuaModule> moduleClass = Class.forName(className).asSubclass(TPNLuaModule.class);
				TPNLuaModule moduleInstance = moduleClass.newInstance();
				modules.add(moduleInstance);
			} catch(ClassNotFoundException e) {
				Log.d("Corona", "ClassNotFoundException : " + e);
			} catch(ClassCastException e) {
				Log.d("Corona", "ClassCastException : " + e);
			} catch(InstantiationException e) {
				Log.d("Corona", "InstantiationException : " + e);
			} catch(IllegalAccessException e) {
				Log.d("Corona", "IllegalAccessException : " + e);
			}
		}
		
		return modules;
	}

	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		@Override
		public void onLoaded(CoronaRuntime runtime) {
			// Bound first so that any task dispatched while modules register goes to this runtime.
			TPNTaskDispatcher.setCoronaRuntimeTaskDispatcher(new CoronaRuntimeTaskDispatcher(runtime));
			LuaState L = runtime.getLuaState();
			
			// Kept in a field so the module instances stay referenced after registration.
			luaModules = createLuaModulesList();
			
			// Register all TPN Native Modules
			for (TPNLuaModule module : luaModules) {
				module.registerModule(module.getModuleName(), L);
			}
		}

		@Override
		public void onStarted(CoronaRuntime runtime) { }
		
		@Override
		public void onSuspended(CoronaRuntime runtime) { }
		
		@Override
		public void onResumed(CoronaRuntime runtime) { }
		
		@Override
		public void onExiting(CoronaRuntime runtime) { }
	}
}
