// Shared by the ad SDK stand-ins, not part of any SDK: loads posted to the main looper, banners' reloads,
// what an ad shows, and a full-screen ad as a Dialog over the activity. A click on its content is the user's
// click (the ad closes, then onClick runs); cancelling it (back key) is the user's close (onClose runs).
package standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class Ads {
	public static void post(Runnable task) {
		postDelayed(task, 0);
	}

	public static void postDelayed(Runnable task, long millis) {
		new Handler(Looper.getMainLooper()).postDelayed(task, millis);
	}

	// A banner's next load, after its refresh time, if it is still shown then.
	public static void reloadWhileShown(View banner, Runnable load, long millis) {
		postDelayed(() -> {
			if (banner.isAttachedToWindow())
				load.run();
		}, millis);
	}

	// What an ad shows in place of the SDK's creative: its name in white on one solid colour, darker while pressed.
	public static TextView paint(TextView ad, String name, int color) {
		StateListDrawable background = new StateListDrawable();
		int pressed = 0xFF000000 | (color & 0xFEFEFE) >> 1;
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		background.addState(new int[0], new ColorDrawable(color));
		ad.setBackground(background);
		ad.setText(name);
		ad.setTextColor(Color.WHITE);
		ad.setGravity(Gravity.CENTER);
		return ad;
	}

	public static Dialog showFullScreen(Context context, View content, final Runnable onClick, final Runnable onClose) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(content);
		content.setOnClickListener(v -> {
			dialog.dismiss();
			if (onClick != null)
				onClick.run();
		});
		dialog.setOnCancelListener(d -> {
			if (onClose != null)
				onClose.run();
		});
		dialog.show();
		return dialog;
	}
}
