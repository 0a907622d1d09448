// Stand-in for the Mobclix SDK's MobclixMMABannerXLAdView: the banner size that the app shows.
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context) {
		super(context);
		float dp = context.getResources().getDisplayMetrics().density;
		setMinWidth((int) (320 * dp));
		setMinHeight((int) (50 * dp));
	}
}
