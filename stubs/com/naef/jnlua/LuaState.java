// Stand-in for JNLua's LuaState: the Lua C API's value stack over LuaJ, one per Corona runtime.
// Every Java function is invoked with this same object, its stack then holding the call's arguments.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceLuaToJava;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Lua values are kept in a Java list over LuaJ rather than in a native Lua state. A called Java
 * function works on a fresh list holding its arguments, and the caller's list is put back
 * afterwards.
 */
public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	// The value at an index, or null where the stack has none.
	private LuaValue get(int index) {
		// Only the registry pseudo-index is known here. Any other index below the stack, such as
		// Lua 5.1's LUA_GLOBALSINDEX, gives no value instead of the globals table.
		if (index == REGISTRYINDEX)
			return registry;
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : null;
	}

	private LuaValue value(int index) {
		LuaValue v = get(index);
		return v == null ? LuaValue.NIL : v;
	}

	private LuaRuntimeException argError(int index, String expected) {
		LuaValue v = get(index);
		// The message lacks the function name that Lua's luaL_argerror adds as "to 'name'".
		return new LuaRuntimeException("bad argument #" + index + " (" + expected + " expected, got "
				+ (v == null ? "no value" : v.typename()) + ")");
	}

	public void load(String chunk, String chunkname) {
		try {
			stack.add(globals.load(chunk, chunkname));
		} catch (LuaError e) {
			throw new LuaRuntimeException(e.getMessage());
		}
	}

	public void call(int nargs, int nresults) {
		int base = stack.size() - nargs - 1;
		LuaValue function = stack.get(base);
		Varargs args = LuaValue.varargsOf(stack.subList(base + 1, stack.size()).toArray(new LuaValue[nargs]));
		stack.subList(base, stack.size()).clear();
		Varargs results;
		try {
			results = function.invoke(args);
		} catch (LuaError e) {
			throw new LuaRuntimeException(e.getMessage());
		}
		int n = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= n; i++)
			stack.add(results.arg(i));
	}

	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue module = globals.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			globals.set(moduleName, module);
		}
		for (NamedJavaFunction function : functions)
			module.set(function.getName(), new JavaFunctionAdapter(function));
		stack.add(module);
	}

	public void pushBoolean(boolean b) {
		stack.add(LuaValue.valueOf(b));
	}

	public void pushString(String s) {
		stack.add(LuaValue.valueOf(s));
	}

	public void pushValue(int index) {
		stack.add(value(index));
	}

	public void newTable() {
		stack.add(new LuaTable());
	}

	public void pop(int count) {
		stack.subList(stack.size() - count, stack.size()).clear();
	}

	public boolean isBoolean(int index) {
		return value(index).isboolean();
	}

	public boolean isFunction(int index) {
		return value(index).isfunction();
	}

	public boolean isString(int index) {
		return value(index).isstring();
	}

	public boolean checkBoolean(int index) {
		if (!isBoolean(index))
			throw argError(index, "boolean");
		return value(index).toboolean();
	}

	public int checkInteger(int index) {
		if (!value(index).isnumber())
			throw argError(index, "number");
		return value(index).toint();
	}

	public String checkString(int index) {
		if (!isString(index))
			throw argError(index, "string");
		return value(index).tojstring();
	}

	public void checkType(int index, LuaType type) {
		if (!type.name().equalsIgnoreCase(value(index).typename()))
			throw argError(index, type.name().toLowerCase());
	}

	public boolean rawEqual(int index1, int index2) {
		LuaValue v1 = get(index1), v2 = get(index2);
		return v1 != null && v2 != null && v1.raweq(v2);
	}

	public void rawGet(int index, int key) {
		stack.add(value(index).rawget(key));
	}

	// Pops the top value and stores it in the table under a new key; nil gives -1 and stores nothing.
	// Freed keys are chained from the table's key 0, as in Lua's own luaL_ref.
	public int ref(int index) {
		LuaValue t = value(index);
		LuaValue v = value(-1);
		pop(1);
		if (v.isnil())
			return -1;
		int ref = t.rawget(0).toint();
		if (ref != 0)
			t.rawset(0, t.rawget(ref));
		else
			ref = t.rawlen() + 1;
		t.rawset(ref, v);
		return ref;
	}

	public void unref(int index, int ref) {
		if (ref >= 0) {
			LuaValue t = value(index);
			t.rawset(ref, t.rawget(0));
			t.rawset(0, LuaValue.valueOf(ref));
		}
	}

	public void setField(int index, String key) {
		LuaValue t = value(index);
		t.set(key, value(-1));
		pop(1);
	}

	@SuppressWarnings("unchecked")
	public <T> T toJavaObject(int index, Class<T> type) {
		return (T) CoerceLuaToJava.coerce(value(index), type);
	}

	// Calls a Java function from Lua with a stack of its own; its exceptions become Lua errors.
	private class JavaFunctionAdapter extends VarArgFunction {
		private final NamedJavaFunction function;

		private JavaFunctionAdapter(NamedJavaFunction function) {
			this.function = function;
		}

		@Override
		public Varargs invoke(Varargs args) {
			ArrayList<LuaValue> caller = stack;
			stack = new ArrayList<LuaValue>();
			for (int i = 1; i <= args.narg(); i++)
				stack.add(args.arg(i));
			try {
				int n = function.invoke(LuaState.this);
				return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
			} catch (LuaError e) {
				throw e;
			} catch (RuntimeException e) {
				throw new LuaError(e instanceof LuaRuntimeException ? e.getMessage() : e.toString());
			} finally {
				stack = caller;
			}
		}
	}
}
