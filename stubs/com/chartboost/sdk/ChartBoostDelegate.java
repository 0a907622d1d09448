// Stand-in for the Chartboost SDK's ChartBoostDelegate: what the app is asked and told of its interstitials.
package com.chartboost.sdk;

import android.view.View;

public abstract class ChartBoostDelegate {
	public boolean shouldDisplayInterstitial(View view) {
		return true;
	}

	public void didClickInterstitial(View view) {
	}

	public void didCloseInterstitial(View view) {
	}

	public void didFailToLoadInterstitial() {
	}
}
