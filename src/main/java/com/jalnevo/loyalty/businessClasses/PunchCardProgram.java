/*
 * Describes one purchasable punch-card plan: its id, name, store SKU, punch and user limits,
 * price, currency and yes/no feature flags. The JSON constructor and toJSON use the same twelve
 * keys, converting the flags through Utils. getPrice turns the stored price text into a display
 * string built from string resources. The no-argument constructor leaves every field at its
 * default, to be filled through the setters.
 */
package com.jalnevo.loyalty.businessClasses;

import android.content.Context;

import com.jalnevo.loyalty.R;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PunchCardProgram {

	private int mProgramId;
	private String mName;
	private int mNumOfPunches;
	private int mMaxUsers;
	private String mPrice;
	private boolean mIsFreeTrial;
	private String mDesc;
	private String mGoogleSKU;
	private String mPriceCurrency;
	private String mPriceCurrencyDesc;
	private boolean mMarketingCampEnable;
	private boolean mAnalyticsEnable;
	


	public int getProgramId() {
		return mProgramId;
	}

	public void setProgramId(int programId) {
		this.mProgramId = programId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getNumOfPunches() {
		return mNumOfPunches;
	}

	public void setNumOfPunches(int numOfPunches) {
		this.mNumOfPunches = numOfPunches;
	}

	/**
	 * Parses the price text on every call, so a null price (as after the empty constructor) or
	 * non-numeric text throws. When Utils.isInteger accepts the value, the int-format resource
	 * gets the value cast to int, so "10.0" is passed as 10; otherwise the float-format resource
	 * gets the float. Each format gets the currency description as its second argument, so the
	 * resource placeholders must accept those types.
	 */
	public String getPrice(Context context) {
		Float flPrice = Float.valueOf(mPrice);
		
		if (Utils.isInteger(flPrice)) {
			return String.format(
					context.getString(R.string.billing_prog_price_currency_int), 
					(int) flPrice.floatValue() 
					, mPriceCurrencyDesc); 
		} else {
			return String.format(
					context.getString(R.string.billing_prog_price_currency_float), 
					flPrice.floatValue(), 
					mPriceCurrencyDesc); 
		}
		
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public boolean isIsFreeTrial() {
		return mIsFreeTrial;
	}

	public void setIsFreeTrial(boolean isFreeTrial) {
		this.mIsFreeTrial = isFreeTrial;
	}
	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		this.mDesc = desc;
	}
	

	public String getGoogleSKU() {
		return mGoogleSKU;
	}

	public void setGoogleSKU(String googleSKU) {
		this.mGoogleSKU = googleSKU;
	}
	
	public String getPriceCurrency() {
		return mPriceCurrency;
	}

	public void setPriceCurrency(String priceCurrency) {
		this.mPriceCurrency = priceCurrency;
	}
	
	public String getPriceCurrencyDesc() {
		return mPriceCurrencyDesc;
	}

	public void setPriceCurrencyDesc(String priceCurrencyDesc) {
		this.mPriceCurrencyDesc = priceCurrencyDesc;
	}
	

	/**
	 * Keys are read in order, and the first missing or mistyped one ends parsing with a printed
	 * JSONException. For example, a program without "desc" keeps everything read before it but
	 * leaves the description null and both feature flags false. The price stays as text until
	 * getPrice parses it.
	 */
	public PunchCardProgram(JSONObject jsonData) {
		try {
			mProgramId = jsonData.getInt("program_id");
			mName = jsonData.getString("name");
			mGoogleSKU = jsonData.getString("google_sku");
			mNumOfPunches = jsonData.getInt("number_of_punches");
			mMaxUsers = jsonData.getInt("max_users");
			mPrice = jsonData.getString("price");
			mPriceCurrency = jsonData.getString("price_currency");
			mPriceCurrencyDesc = jsonData.getString("price_currency_desc");
			mIsFreeTrial = Utils.convertYesNoToBoolean(jsonData.getString("is_free_trial"));
			mDesc = jsonData.getString("desc");
			mMarketingCampEnable = Utils.convertYesNoToBoolean(jsonData.getString("enable_marketing_campaign"));
			mAnalyticsEnable = Utils.convertYesNoToBoolean(jsonData.getString("enable_analytics"));
			

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public PunchCardProgram() {

	}
	
	/**
	 * Writes all twelve fields under the keys the JSON constructor reads, so a stored program can
	 * be rebuilt from this output.
	 */
	public JSONObject toJSON() {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("program_id", 		mProgramId);
			jsonData.put("name", 		mName);
			jsonData.put("number_of_punches", 		mNumOfPunches);
			jsonData.put("max_users", 		mMaxUsers);
			jsonData.put("price", 		mPrice);
			jsonData.put("price_currency", 		mPriceCurrency);
			jsonData.put("price_currency_desc", 		mPriceCurrencyDesc);
			jsonData.put("google_sku", 		mGoogleSKU);
			jsonData.put("is_free_trial", 		Utils.convertBooleanToYesNo(mIsFreeTrial));			
			jsonData.put("enable_marketing_campaign", 		Utils.convertBooleanToYesNo(mMarketingCampEnable));			
			jsonData.put("enable_analytics", 		Utils.convertBooleanToYesNo(mAnalyticsEnable));	
			jsonData.put("desc", 		mDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	public boolean isMarketingCampEnable() {
		return mMarketingCampEnable;
	}

	public void setMarketingCampEnable(boolean mMarketingCampEnable) {
		this.mMarketingCampEnable = mMarketingCampEnable;
	}

	public boolean isAnalyticsEnable() {
		return mAnalyticsEnable;
	}

	public void setAnalyticsEnable(boolean mAnalyticsEnable) {
		this.mAnalyticsEnable = mAnalyticsEnable;
	}
	public int getMaxUsers() {
		return mMaxUsers;
	}

	public void setMaxUsers(int mMaxUsers) {
		this.mMaxUsers = mMaxUsers;
	}
}
