// Stand-in for the RevMob SDK's RevMobFullscreen: a fullscreen ad that loads once made; show() shows it when received.
// A click closes it, so the listener hears the click and then the dismissal, its one word that the ad is gone.
package com.revmob.ads.fullscreen;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.revmob.RevMobAdsListener;

import standin.Ads;

public class RevMobFullscreen {
	private final Activity activity;
	private final RevMobAdsListener listener;
	private boolean received = false;

	public RevMobFullscreen(Activity activity, final String appId, RevMobAdsListener listener) {
		this.activity = activity;
		this.listener = listener;
		Ads.post(() -> {
			received = !TextUtils.isEmpty(appId);
			if (received)
				listener.onRevMobAdReceived();
			else
				listener.onRevMobAdNotReceived("no app id");
		});
	}

	public void show() {
		if (received) {
			Ads.showFullScreen(activity, Ads.paint(new TextView(activity), "RevMob fullscreen", 0xFFBF360C), () -> {
				listener.onRevMobAdClicked();
				listener.onRevMobAdDismiss();
			}, listener::onRevMobAdDismiss);
			listener.onRevMobAdDisplayed();
		}
	}
}
