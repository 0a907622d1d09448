// Stand-in for the Corona engine's CoronaActivity: makes the runtime and tells the listeners of its life cycle.
// Its content is the overlay view that native views are added to; the engine's renderer is not rebuilt.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CoronaActivity extends Activity {
	private FrameLayout overlayView;
	private CoronaRuntime runtime;
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlayView = new FrameLayout(this);
		setContentView(overlayView);
		CoronaEnvironment.activity = this;
		runtime = new CoronaRuntime();
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
			listener.onLoaded(runtime);
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
			listener.onStarted(runtime);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
			listener.onSuspended(runtime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
				listener.onResumed(runtime);
		}
	}

	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
			listener.onExiting(runtime);
		super.onDestroy();
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}
}
