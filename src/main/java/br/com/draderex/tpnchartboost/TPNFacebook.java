/*
 * Exposes a Lua function, "registerInstall", that has the Facebook SDK publish an app install,
 * using the Activity given to the constructor.
 */
package br.com.draderex.tpnchartboost;

import android.app.Activity;

import com.facebook.Settings;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNFacebook {
    private Activity ac;
    public TPNFacebook(Activity m) {
        ac = m;
    }

    public class registerInstallFunction implements NamedJavaFunction {
        public int invoke(LuaState L) {
            // checkString raises a Lua error if argument 1 is not a string, so nothing is
            // published.
            String appId = L.checkString(1);
            Settings.publishInstallAsync(ac, appId);
            // Returns no values to Lua.
            return 0;
        }
        public String getName() {
            return "registerInstall";
        }
    }
}
