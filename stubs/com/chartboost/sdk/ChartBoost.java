// Stand-in for the Chartboost SDK's ChartBoost (an ad service, not rebuilt): interstitials and the more-apps
// page, filled once installed with an app id and signature. One shared instance for each application.
package com.chartboost.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import standin.Ads;

/**
 * Every load runs on the main looper with no network. A load reports failure to the delegate
 * unless install() was called and the app id and signature are non-empty when it runs, and a shown
 * interstitial is a full-screen Dialog.
 */
public class ChartBoost {
	private static final String DEFAULT_LOCATION = "Default";
	private static ChartBoost shared;

	private Context context;
	private ChartBoostDelegate delegate = new ChartBoostDelegate() {
	};
	private String appId, appSignature;
	private boolean installed = false;
	private final Set<String> cached = new HashSet<String>();

	public static ChartBoost getSharedChartBoost(Context context) {
		if (shared == null || shared.context.getApplicationContext() != context.getApplicationContext())
			shared = new ChartBoost();
		shared.context = context;
		return shared;
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		this.delegate = delegate;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void install() {
		installed = true;
	}

	private boolean filled() {
		return installed && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSignature);
	}

	private boolean load() {
		if (!filled())
			delegate.didFailToLoadInterstitial();
		return filled();
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(final String location) {
		Ads.post(() -> {
			if (load())
				cached.add(location);
		});
	}

	public void showInterstitial() {
		showInterstitial(DEFAULT_LOCATION);
	}

	// A cached interstitial shows at once; another is loaded first.
	public void showInterstitial(String location) {
		if (cached.remove(location))
			display();
		else
			Ads.post(() -> {
				if (load())
					display();
			});
	}

	private void display() {
		final View view = Ads.paint(new TextView(context), "Chartboost interstitial", 0xFF1565C0);
		if (delegate.shouldDisplayInterstitial(view))
			Ads.showFullScreen(context, view, () -> delegate.didClickInterstitial(view),
					() -> delegate.didCloseInterstitial(view));
	}

	public void showMoreApps() {
		Ads.post(() -> {
			if (filled())
				Ads.showFullScreen(context, Ads.paint(new TextView(context), "Chartboost more games", 0xFF1565C0), null, null);
		});
	}
}
