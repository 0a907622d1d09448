/*
 * Gives Lua a getUserAgent function that returns the http.agent system property, or an empty
 * string when that property is unset.
 */
package br.com.draderex.tpnchartboost;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class TPNNativeInfo {
	public class getUserAgentFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState state) {
			String ua = System.getProperty("http.agent");
			if (ua != null) {
				state.pushString(ua);
			} else {
				state.pushString("");
			}
			// Tells Lua that one value, the pushed string, is returned.
			return 1;
		}

		@Override
		public String getName() {
			return "getUserAgent";
		}
	}
}
