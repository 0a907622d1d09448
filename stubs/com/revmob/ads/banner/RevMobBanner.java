// Stand-in for the RevMob SDK's RevMobBanner: a banner View that loads once made.
package com.revmob.ads.banner;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.revmob.RevMobAdsListener;

import standin.Ads;

public class RevMobBanner extends TextView {
	public RevMobBanner(Activity activity, final String appId, final RevMobAdsListener listener) {
		super(activity);
		Ads.paint(this, "RevMob banner", 0xFFBF360C);
		Ads.post(() -> {
			if (TextUtils.isEmpty(appId))
				listener.onRevMobAdNotReceived("no app id");
			else
				listener.onRevMobAdReceived();
		});
	}
}
