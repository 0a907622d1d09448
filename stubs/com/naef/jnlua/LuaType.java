// Stand-in for JNLua's LuaType: the Lua value types that the sources check for.
package com.naef.jnlua;

public enum LuaType {
	FUNCTION
}
