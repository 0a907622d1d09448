package br.com.draderex.tpnchartboost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// Starts the app as Android does (the manifest's CoronaApplication, then CoronaActivity) and drives it from Lua.
@RunWith(RobolectricTestRunner.class)
public abstract class CoronaHarness {
	protected LuaState lua;
	protected ActivityController<CoronaActivity> controller;

	@Before
	public void startApp() {
		// Added after the application's own listener, so the libraries are registered when loaded() runs.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			public void onLoaded(CoronaRuntime runtime) {
				lua = runtime.getLuaState();
				// log joins its arguments with tostring, counting nils through select('#'), and
				// appends the line to events; tests pass it directly as a callback.
				run("events = {} function log(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end"
						+ " events[#events + 1] = table.concat(t, ' ') end");
				// Runs before onStarted; Launcher overrides it to load the game.
				loaded();
			}

			public void onStarted(CoronaRuntime runtime) {
			}

			public void onSuspended(CoronaRuntime runtime) {
			}

			public void onResumed(CoronaRuntime runtime) {
			}

			public void onExiting(CoronaRuntime runtime) {
			}
		});
		// setup() takes the activity through create, start and resume, so onLoaded has run by the
		// time this returns.
		controller = Robolectric.buildActivity(CoronaActivity.class).setup();
	}

	protected void loaded() {
	}

	// The engine's listeners outlive an application; each test starts a new one.
	@After
	public void forgetListeners() throws Exception {
		// The list is private and has no remove, so it is cleared through reflection.
		Field listeners = CoronaEnvironment.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
	}

	// Runs a Lua chunk and gives back what it returns, as a string.
	protected String run(String chunk) {
		lua.load(chunk, "=test");
		// One result is kept; a chunk that returns nothing gives nil here, and a Lua error is
		// thrown into the test.
		lua.call(0, 1);
		// A boolean, nil or table result gives null rather than text.
		String result = lua.isString(-1) ? lua.checkString(-1) : null;
		// Popping restores the stack to its size before the call, which stackSize checks depend
		// on.
		lua.pop(1);
		return result;
	}

	// Runs a Lua chunk on a thread of its own, as Corona's runtime does: what it posts to the UI thread waits for idle().
	protected void runOnLuaThread(String chunk) throws InterruptedException {
		// join waits for the chunk, so on return only the work it posted to the main looper is
		// still pending.
		Thread thread = new Thread(() -> run(chunk));
		thread.start();
		thread.join();
	}

	// How many values Lua's stack holds outside any call.
	protected int stackSize() throws Exception {
		Field stack = LuaState.class.getDeclaredField("stack");
		stack.setAccessible(true);
		return ((List<?>) stack.get(lua)).size();
	}

	// What the callbacks have logged since the last call.
	protected String events() {
		// Reading clears the log, so each assertion sees only the events since the previous read.
		return run("local s = table.concat(events, ', ') events = {} return s");
	}

	protected void idle(long seconds) {
		// The main looper runs only tasks due within this time; idle(0) runs those already posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so isShowing decides whether anything is on
		// screen.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected void click() {
		((ViewGroup) shown().findViewById(android.R.id.content)).getChildAt(0).performClick();
		idle(0);
	}

	// The banner that a library has put in the overlay, in its layout.
	protected View banner() {
		// The overlay's first child is the library's layout, and that layout's first child is the
		// banner.
		return ((ViewGroup) controller.get().getOverlayView().getChildAt(0)).getChildAt(0);
	}

	protected String bannerPlace() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner().getLayoutParams();
		// For example, margins of 7 and 8 with a size of 320 by 53 give "7,8 320x53".
		return params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height;
	}

	protected void close() {
		// A back press closes the ad the way a user would.
		shown().onBackPressed();
		idle(0);
	}
}
