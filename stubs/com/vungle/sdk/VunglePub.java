// Stand-in for the Vungle SDK's VunglePub (a video ad service, not rebuilt): after init with a non-empty app id
// a video is cached; a shown video lasts VIDEO_MILLIS on the main looper's clock and closes itself at its end,
// or earlier when the user closes it. Then the listener gets the seconds watched and the length.
package com.vungle.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import standin.Ads;

public class VunglePub {
	public interface EventListener {
		void onVungleAdStart();

		void onVungleAdEnd();

		void onVungleView(double watchedSeconds, double totalSeconds);
	}

	static final long VIDEO_MILLIS = 15000;

	private static Context context;
	private static String appId;
	private static EventListener listener;
	private static boolean videoAvailable = false;

	public static void init(Context context, String appId) {
		VunglePub.context = context;
		VunglePub.appId = appId;
		videoAvailable = false;
		cacheVideo();
	}

	private static void cacheVideo() {
		Ads.post(() -> videoAvailable = !TextUtils.isEmpty(appId));
	}

	public static void setEventListener(EventListener listener) {
		VunglePub.listener = listener;
	}

	public static boolean isVideoAvailable() {
		return videoAvailable;
	}

	public static void displayAdvert() {
		displayIncentivizedAdvert(true);
	}

	// With showClose false the video cannot be cancelled.
	public static void displayIncentivizedAdvert(boolean showClose) {
		if (!videoAvailable)
			return;
		videoAvailable = false;
		final long start = SystemClock.uptimeMillis();
		final Dialog video = Ads.showFullScreen(context, Ads.paint(new TextView(context), "Vungle video", 0xFFAD1457),
				null, null);
		video.setCancelable(showClose);
		video.setOnDismissListener(d -> {
			long watched = Math.min(SystemClock.uptimeMillis() - start, VIDEO_MILLIS);
			listener.onVungleView(watched / 1000.0, VIDEO_MILLIS / 1000.0);
			listener.onVungleAdEnd();
			cacheVideo();
		});
		listener.onVungleAdStart();
		Ads.postDelayed(video::dismiss, VIDEO_MILLIS);
	}
}
