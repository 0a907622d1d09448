// Stand-in for the Mobclix SDK's MobclixAdView (an ad service, not rebuilt): a banner View, filled when
// Mobclix has an application id. getAd() loads it; with a refresh time it loads again after that time
// while it is shown, until cancelAd().
package com.mobclix.android.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import standin.Ads;

public class MobclixAdView extends TextView {
	static final int NO_APPLICATION_ID = -1;

	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
	private long refreshTime = 30000;
	private boolean cancelled = false;

	public MobclixAdView(Context context) {
		super(context);
		Ads.paint(this, "Mobclix banner", 0xFF2E7D32);
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void setRefreshTime(long millis) {
		refreshTime = millis;
	}

	public void getAd() {
		Ads.post(() -> {
			if (cancelled)
				return;
			for (MobclixAdViewListener listener : listeners) {
				if (TextUtils.isEmpty(Mobclix.applicationId))
					listener.onFailedLoad(this, NO_APPLICATION_ID);
				else
					listener.onSuccessfulLoad(this);
			}
			if (refreshTime > 0)
				Ads.reloadWhileShown(this, this::getAd, refreshTime);
		});
	}

	public void cancelAd() {
		cancelled = true;
	}
}
