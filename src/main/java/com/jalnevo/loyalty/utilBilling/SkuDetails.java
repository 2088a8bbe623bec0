package com.jalnevo.loyalty.utilBilling;

import org.json.JSONException;
import org.json.JSONObject;

/** A store product read from its JSON description. */
public class SkuDetails {
	private final String mTitle;

	public SkuDetails(String json) throws JSONException {
		// Throws JSONException if the text isn't a JSON object or has no "title".
		mTitle = new JSONObject(json).getString("title");
	}

	public String getTitle() {
		return mTitle;
	}
}
