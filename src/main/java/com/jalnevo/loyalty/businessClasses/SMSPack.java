/*
 * Holds one purchasable message-credit pack read from a JSON object, and writes it back out under
 * the same eight keys so the pack can be stored as text and rebuilt. Prices stay as strings until
 * a Context getter parses them to float and formats them through string resources. Those getters
 * build display text; the plain getters return the raw fields.
 */
package com.jalnevo.loyalty.businessClasses;

import android.content.Context;

import com.jalnevo.loyalty.R;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSPack {
	
	private int mPackId;
	private String mName;
	/**
	 * Kept as text as received; getPrice parses it with Float.valueOf, so a non-numeric value
	 * throws NumberFormatException there rather than at construction.
	 */
	private String mPrice;
	private String mGoogleSKU;
	
	private String mPriceCurrency;
	private String mPriceCurrencyDesc;
	private int mNumCredits;
	private String mPricePerCredit;
	
	
	public SMSPack() {
		
	}
	
	/**
	 * Keys are read in order, and the first missing or mistyped key throws a JSONException that is
	 * printed and ends the reads, so later fields keep their defaults; e.g. a missing "price"
	 * leaves price, both currency fields and per-credit price null while id, name, SKU and credits
	 * are set.
	 */
	public SMSPack(JSONObject smsPackData) {
		try {
			mPackId = smsPackData.getInt("pack_id");
			mName = smsPackData.getString("name");
			mGoogleSKU = smsPackData.getString("google_sku");
			mNumCredits = smsPackData.getInt("num_credits");
			mPrice = smsPackData.getString("price");
			mPriceCurrency = smsPackData.getString("price_currency");
			mPriceCurrencyDesc = smsPackData.getString("price_currency_desc");
			mPricePerCredit = smsPackData.getString("price_per_credit");
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the keys the constructor reads. org.json's put drops the key when the value is null,
	 * so a null field disappears here, and reading the result back stops at that key.
	 */
	public JSONObject toJSON(){
		JSONObject js = new JSONObject();
		
		try {
			js.put("pack_id", mPackId);
			js.put("name", mName);
			js.put("num_credits", mNumCredits);
			js.put("price", mPrice);
			js.put("price_currency", mPriceCurrency);
			js.put("price_currency_desc", mPriceCurrencyDesc);
			js.put("google_sku", mGoogleSKU);
			js.put("price_per_credit", mPricePerCredit);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return js;
	}


	/**
	 * Name is for example 300 SMS messages pack
	 */
	public String getName(Context c) {
		// Built only from mNumCredits, so the name read from JSON or given to setName never
		// appears here, though toJSON still writes it.
		return String.format(c.getString(R.string.sms_pack_messages), mNumCredits);
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPrice(Context c) {
		float priceAsFloat = Float.valueOf(mPrice);
		// Utils.isInteger picks the resource; the int branch casts so whole prices such as "20.0"
		// are formatted as 20 with no fraction digits.
		if(Utils.isInteger(priceAsFloat)){
			//For example: Price: 20 NIS
			return String.format(c.getString(R.string.sms_pack_price_currancy_int), (int)priceAsFloat, mPriceCurrencyDesc); 			
		}
		else {
			//For example: Price: 20.5 NIS	
			return String.format(c.getString(R.string.sms_pack_price_currancy_float), priceAsFloat, mPriceCurrencyDesc); 			
		}
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}
	
	public String getGoogleSKU() {
		return mGoogleSKU;
	}

	public void setGoogleSKU(String mGoogleSKU) {
		this.mGoogleSKU = mGoogleSKU;
	}
	
	public int getPackId() {
		return mPackId;
	}

	public void setPackId(int mPackId) {
		this.mPackId = mPackId;
	}
	
	public int getNumCredits() {
		return mNumCredits;
	}

	public void setNumCredits(int mNumCredits) {
		this.mNumCredits = mNumCredits;
	}
	
	public String getPricePerCredit(Context c) {
		// Always uses the float resource, whatever the value; e.g. "0.15" is formatted from 0.15f
		// with the currency description.
		float pricePerCreditAsFloat = Float.valueOf(mPricePerCredit);

		return String.format(c.getString(R.string.sms_pack_price_per_msg), pricePerCreditAsFloat, mPriceCurrencyDesc); 			
	}

	public void setPricePerCredit(String pricePerCredit) {
		this.mPricePerCredit = pricePerCredit;
	}
	
	public String getPriceCurrency() {
		return mPriceCurrency;
	}

	public void setPriceCurrency(String currancy) {
		this.mPriceCurrency = currancy;
	}

	public String getPriceCurrencyDesc() {
		return mPriceCurrencyDesc;
	}

	public void setPriceCurrencyDesc(String currancyDes) {
		this.mPriceCurrencyDesc = currancyDes;
	}


	
}
