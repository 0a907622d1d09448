// Stand-in for the PlayHaven SDK's PHPublisherContentRequest (an ad service, not rebuilt): the content for a
// placement, filled when PHConfig has a token and a secret. preload() fetches it for a later send(); send()
// shows it through handleRequestSuccess, at once if preloaded, else once fetched.
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;

import java.util.Collections;

import org.json.JSONObject;

import standin.Ads;

/**
 * Nothing is fetched. The response is a JSON object holding only the placement, made on the main
 * looper when PHConfig has a non-empty token and secret. Every display is a full-screen Dialog
 * whose click or back key reports the dismissal.
 */
public class PHPublisherContentRequest extends PHAPIRequest {
	public enum PHDismissType {
		ContentUnitTriggered, CloseButtonTriggered
	}

	public interface ContentDelegate {
		void requestSucceeded(PHAPIRequest request, JSONObject responseData);

		void requestFailed(PHAPIRequest request, Exception e);

		void willGetContent(PHPublisherContentRequest request);

		void willDisplayContent(PHPublisherContentRequest request, PHContent content);

		void didDisplayContent(PHPublisherContentRequest request, PHContent content);

		void didDismissContent(PHPublisherContentRequest request, PHDismissType type);
	}

	public interface FailureDelegate {
		void didFail(PHPublisherContentRequest request, String error);

		void contentDidFail(PHPublisherContentRequest request, Exception e);
	}

	private final Activity activity;
	private final String placement;
	private ContentDelegate contentDelegate;
	private FailureDelegate failureDelegate;
	private JSONObject preloaded;

	public PHPublisherContentRequest(Activity activity, String placement) {
		this.activity = activity;
		this.placement = placement;
	}

	public void setOnContentListener(ContentDelegate delegate) {
		contentDelegate = delegate;
	}

	public void setOnFailureListener(FailureDelegate delegate) {
		failureDelegate = delegate;
	}

	public void preload() {
		fetch(false);
	}

	public void send() {
		JSONObject content = preloaded;
		preloaded = null;
		if (content != null)
			handleRequestSuccess(content);
		else
			fetch(true);
	}

	private void fetch(final boolean show) {
		contentDelegate.willGetContent(this);
		Ads.post(() -> {
			if (TextUtils.isEmpty(PHConfig.token) || TextUtils.isEmpty(PHConfig.secret)) {
				failureDelegate.didFail(this, "no token and secret for placement " + placement);
				return;
			}
			JSONObject content = new JSONObject(Collections.singletonMap("placement", placement));
			contentDelegate.requestSucceeded(this, content);
			if (show)
				handleRequestSuccess(content);
			else
				preloaded = content;
		});
	}

	public void handleRequestSuccess(JSONObject json) {
		PHContent content = new PHContent();
		contentDelegate.willDisplayContent(this, content);
		Ads.showFullScreen(activity, Ads.paint(new TextView(activity), "PlayHaven content", 0xFF6A1B9A),
				() -> contentDelegate.didDismissContent(this, PHDismissType.ContentUnitTriggered),
				() -> contentDelegate.didDismissContent(this, PHDismissType.CloseButtonTriggered));
		contentDelegate.didDisplayContent(this, content);
	}
}
