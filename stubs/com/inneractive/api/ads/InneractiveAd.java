// Stand-in for the Inneractive SDK's InneractiveAd (an ad service, not rebuilt): an ad that loads once made,
// filled for a non-empty app id. A Banner is a View that loads again every reload time (seconds) while it is
// attached; an Interstitial shows full screen once received, after its listener has been told.
package com.inneractive.api.ads;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Hashtable;

import standin.Ads;

public class InneractiveAd extends TextView {
	public enum IaAdType {
		Banner, Interstitial
	}

	public enum IaOptionalParams {
		Key_RequiredAdHeight, Key_RequiredAdWidth
	}

	private final String appId;
	private final IaAdType adType;
	private final int reloadTime;
	private final InneractiveAdListener listener;
	private Dialog fullScreen;

	public InneractiveAd(Context context, String appId, IaAdType adType, int reloadTime, InneractiveAdListener listener) {
		this(context, appId, adType, reloadTime, new Hashtable<IaOptionalParams, String>(), listener);
	}

	public InneractiveAd(Context context, String appId, IaAdType adType, int reloadTime,
			Hashtable<IaOptionalParams, String> optionalParams, InneractiveAdListener listener) {
		super(context);
		this.appId = appId;
		this.adType = adType;
		this.reloadTime = reloadTime;
		this.listener = listener;
		Ads.paint(this, adType == IaAdType.Banner ? "Inneractive banner" : "Inneractive interstitial", 0xFF00695C);
		load();
	}

	private void load() {
		Ads.post(() -> {
			if (TextUtils.isEmpty(appId)) {
				listener.onIaAdFailed();
			} else {
				listener.onIaAdReceived();
				if (adType == IaAdType.Interstitial)
					fullScreen = Ads.showFullScreen(getContext(), this, listener::onIaAdClicked, listener::onIaDismissScreen);
			}
			if (adType == IaAdType.Banner)
				Ads.reloadWhileShown(this, this::load, reloadTime * 1000L);
		});
	}

	public void closeFullScreen() {
		if (fullScreen != null)
			fullScreen.dismiss();
	}
}
