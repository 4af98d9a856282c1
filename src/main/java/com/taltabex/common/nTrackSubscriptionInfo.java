package com.taltabex.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's subscription as the web API reports it: whether there is one, whether it has
 * expired, renews by itself or is paused, and its expiration date ("yyyy-MM-dd").
 */
public class nTrackSubscriptionInfo
{
	public boolean anySubscriptions;
	public int isExpired;
	public int isAutorenewing;
	public int isPausedState;
	public String expiration;

	/** null when the text is not a JSON object. */
	public static nTrackSubscriptionInfo FromJSONString(String json)
	{
		try
		{
			JSONObject o = new JSONObject(json);
			nTrackSubscriptionInfo info = new nTrackSubscriptionInfo();
			info.anySubscriptions = o.optInt("any_subscriptions", 0) != 0;
			info.isExpired = o.optInt("is_expired", 0);
			info.isAutorenewing = o.optInt("is_autorenewing", 0);
			info.isPausedState = o.optInt("is_paused", 0);
			info.expiration = o.optString("expiration", null);
			return info;
		}
		catch (JSONException | NullPointerException e)
		{
			return null;
		}
	}

	/** Running and renewing by itself. */
	public boolean isActive() { return isExpired == 0 && isAutorenewing != 0 && isPausedState == 0; }

	/** Still running, but will not renew. */
	public boolean isActiveCancelled() { return isExpired == 0 && isAutorenewing == 0; }

	public boolean isCancelledAndExpired() { return isExpired != 0 && isAutorenewing == 0; }

	public boolean isPaused() { return isPausedState != 0; }
}
