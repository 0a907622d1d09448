// Stand-in for the MoPub SDK's MoPubInterstitial (an ad service, not rebuilt): filled for a non-empty ad unit id;
// load() makes it ready, show() shows it once, destroy() ends it.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import standin.Ads;

public class MoPubInterstitial {
	public interface MoPubInterstitialListener {
		void OnInterstitialLoaded();

		void OnInterstitialFailed();
	}

	private final Activity activity;
	private final String adUnitId;
	private MoPubInterstitialListener listener;
	private boolean ready = false;
	private boolean destroyed = false;
	private Dialog shown;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setListener(MoPubInterstitialListener listener) {
		this.listener = listener;
	}

	public void load() {
		Ads.post(() -> {
			if (destroyed)
				return;
			ready = !TextUtils.isEmpty(adUnitId);
			if (ready)
				listener.OnInterstitialLoaded();
			else
				listener.OnInterstitialFailed();
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (ready) {
			ready = false;
			shown = Ads.showFullScreen(activity, Ads.paint(new TextView(activity), "MoPub interstitial", 0xFFC62828),
					null, null);
		}
	}

	public void destroy() {
		destroyed = true;
		ready = false;
		if (shown != null)
			shown.dismiss();
	}
}
