// Stand-in for the RevMob SDK's RevMob (an ad service, not rebuilt): the session that fullscreen ads and
// banners are made in, filled for a non-empty app id.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

public class RevMob {
	private final String appId;

	private RevMob(String appId) {
		this.appId = appId;
	}

	public static RevMob start(Activity activity, String appId) {
		return new RevMob(appId);
	}

	public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
		return new RevMobFullscreen(activity, appId, listener);
	}

	// The placement (null for the app's default) is chosen on RevMob's server; here every placement fills alike.
	public RevMobBanner createBanner(Activity activity, String placementId, RevMobAdsListener listener) {
		return new RevMobBanner(activity, appId, listener);
	}
}
