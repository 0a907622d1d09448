// Stand-in for the MoPub SDK's MoPubView (an ad service, not rebuilt): a banner View, filled for a non-empty
// ad unit id. Each load tells the loaded or the failed listener; a click on a loaded banner presents its overlay
// (the ad's page). With autorefresh it loads again every minute while it is shown, until destroy().
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import standin.Ads;

public class MoPubView extends TextView {
	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView m);
	}

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView m);
	}

	public interface OnAdPresentedOverlayListener {
		void OnAdPresentedOverlay(MoPubView m);
	}

	static final long REFRESH_MILLIS = 60000;

	private OnAdLoadedListener loadedListener;
	private OnAdFailedListener failedListener;
	private OnAdPresentedOverlayListener presentedListener;
	private String adUnitId;
	private boolean autorefresh = true;
	private boolean loaded = false;
	private boolean destroyed = false;

	public MoPubView(Context context) {
		super(context);
		Ads.paint(this, "MoPub banner", 0xFFC62828);
		setOnClickListener(v -> {
			if (loaded && !destroyed)
				presentedListener.OnAdPresentedOverlay(this);
		});
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		failedListener = listener;
	}

	public void setOnAdPresentedOverlayListener(OnAdPresentedOverlayListener listener) {
		presentedListener = listener;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAutorefreshEnabled(boolean enabled) {
		autorefresh = enabled;
	}

	public void loadAd() {
		Ads.post(() -> {
			if (destroyed)
				return;
			loaded = !TextUtils.isEmpty(adUnitId);
			if (!loaded)
				failedListener.OnAdFailed(this);
			else
				loadedListener.OnAdLoaded(this);
			if (autorefresh)
				Ads.reloadWhileShown(this, this::loadAd, REFRESH_MILLIS);
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
