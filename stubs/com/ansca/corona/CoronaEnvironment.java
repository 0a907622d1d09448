// Stand-in for the Corona engine's CoronaEnvironment: the runtime listeners and the activity that runs the game.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
	private static final List<CoronaRuntimeListener> listeners = new ArrayList<CoronaRuntimeListener>();
	static CoronaActivity activity;

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}

	static List<CoronaRuntimeListener> getRuntimeListeners() {
		return new ArrayList<CoronaRuntimeListener>(listeners);
	}

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}
}
