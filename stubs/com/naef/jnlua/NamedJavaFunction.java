// Stand-in for JNLua's NamedJavaFunction: a Java function that Lua can call, under a name.
package com.naef.jnlua;

public interface NamedJavaFunction {
	int invoke(LuaState luaState);

	String getName();
}
