/*
 * Holds one seller's business profile, loyalty point rules, coupon timing, SMS balance, logo and
 * registration token, and converts it to and from JSON. The single-argument constructor reads
 * exactly the keys toJSON writes, so toJSON output can be fed back into it. The two-argument
 * constructor reads a differently keyed shape (smsBalance, logoUrl, lockMode as text) and fills in
 * a short-code fallback. It also downloads the logo from its URL and encodes it into a string
 * through Utils.getEncodedImage. Every field starts from its initializer default, and the
 * constructors overwrite fields one key at a time, so parsing that stops early leaves the
 * remaining fields at those defaults.
 */
package com.jalnevo.loyalty.businessClasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnevo.loyalty.util.Utils;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerData {

	private String mBusinessName="";
	private String mBusinessAddress1="";
	private String mBusinessAddress2="";
	private String mBusinessPhone="";
	private String mBusinessState="";
	private String mBusinessCity="";
	private String mBusinessZipCode="";
	private String mBusinessCountryCode="";
	private String mBusinessDescriptionShort="";
	private String mBusinessDescriptionLong="";
	/**
	 * Point amounts, including the goal, are kept as strings exactly as read from JSON; no
	 * constructor or setter checks that they are numeric.
	 */
	private String mPointsForCheckin="1";
	private String mPointsForPost="0";
	private String mPointsForFbPublishStreamApproval="0";
	private String mPointsForRegistration="0";
	private String mPointsForReferral="0";
	private String mPointsForReferredFriend="0";
	private String mPointsGoal="9";
	private String mRewardForGoal="";
	private String mRewardSlogan="Buy 9 Get 1 Free";
	private String mRewardSloganRemark="";
	private String mRedirectionFBPageURI="";
	/**
	 * "000" is the fallback short code; the two-argument constructor also restores it when the
	 * JSON gives an empty string.
	 */
	private String mShortCode="000";
	/**
	 * An int, unlike the point fields, because both constructors read it with getInt, which
	 * accepts a JSON number or a numeric string.
	 */
	private int mMinutsBetweenChckins=10;
	private String mLogoBitmapString="";
	private String mLogoFilePath="";
	private String mLogoURL="";
	private String mRegistrationToken="";
	/**
	 * Set only from the single-argument constructor's logoDirtyFlag key or the setter; the
	 * two-argument constructor leaves it false, and logoFilePath likewise stays empty on that
	 * path.
	 */
	private boolean mLogoDirtyFlag = false;
	private boolean mLockMode=false;

	private int mDaysDelayCouponValidity=0;
	private int mHoursDelayCouponActivation=0;

	private int mSMSBalance=0;
	
	/**
	 * Keeps every field at its initializer default.
	 */
	public SellerData(){
		
	}
	
	/**
	 * Reads the key set written by toJSON. getString, getBoolean and getInt throw JSONException on
	 * a missing or unconvertible key, and the catch then ends parsing: fields read before that key
	 * keep their new values and the rest keep their defaults. For example, JSON without lockMode
	 * sets everything up to shortCode and leaves lockMode, the minutes, the coupon delays, the SMS
	 * balance, the logo fields and the token at their defaults.
	 */
	public SellerData (JSONObject sellerJson){
		try {
			mBusinessName=sellerJson.getString("businessName");
			mBusinessAddress1=sellerJson.getString("businessAddress1");
			mBusinessAddress2=sellerJson.getString("businessAddress2");
			mBusinessPhone=sellerJson.getString("businessPhone");
			mBusinessState=sellerJson.getString("businessState");
			mBusinessCity=sellerJson.getString("businessCity");
			mBusinessZipCode=sellerJson.getString("businessZipCode");
			mBusinessCountryCode =sellerJson.getString("businessCountryCode");
			mBusinessDescriptionShort=sellerJson.getString("businessDescriptionShort");
			mBusinessDescriptionLong=sellerJson.getString("businessDescriptionLong");
			mPointsForCheckin=sellerJson.getString("pointsForCheckin");
			mPointsForPost=sellerJson.getString("pointsForPost");
			mPointsForFbPublishStreamApproval=sellerJson.getString("pointsForFbPublishStreamApproval");
			mPointsForRegistration=sellerJson.getString("pointsForRegistration");
			mPointsForReferral=sellerJson.getString("pointsForReferral");
			mPointsForReferredFriend=sellerJson.getString("pointsForReferredFriend");
			mPointsGoal=sellerJson.getString("pointsGoal");
			mRewardForGoal=sellerJson.getString("rewardForGoal");
			mRewardSlogan=sellerJson.getString("rewardSlogan");
			mRewardSloganRemark=sellerJson.getString("rewardSloganRemark");
			mRedirectionFBPageURI=sellerJson.getString("redirectionFBPageURI");
			mShortCode=sellerJson.getString("shortCode");
			// Here lockMode must be a JSON boolean or a "true"/"false" string, matching the
			// boolean that toJSON puts.
			mLockMode=sellerJson.getBoolean("lockMode");
			mMinutsBetweenChckins=sellerJson.getInt("minutsBetweenChckins");
			
			mDaysDelayCouponValidity=sellerJson.getInt("daysDelayCouponValidity");
			mHoursDelayCouponActivation=sellerJson.getInt("hoursDelayCouponActivation");
			mSMSBalance=sellerJson.getInt("SMSBalance");
			mLogoBitmapString=sellerJson.getString("logoBitmapString");
			mLogoFilePath=sellerJson.getString("logoFilePath");
			mLogoDirtyFlag=sellerJson.getBoolean("logoDirtyFlag");
			mLogoURL=sellerJson.getString("logoURL");
			
			// The token is the only optional key, and its absence leaves the empty default;
			// because it is read last, it is also skipped whenever any earlier key is missing.
			if (sellerJson.has("registrationToken"))
				mRegistrationToken=sellerJson.getString("registrationToken");			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Reads the alternate key shape and fetches the logo synchronously over the network, so the
	 * calling thread waits for the download. A missing key ends parsing under the same rule as the
	 * other constructor: earlier fields are set and later ones keep their defaults.
	 */
	public SellerData (JSONObject sellerJson, boolean isDownloadLogo){
		try {
			mBusinessName=sellerJson.getString("businessName");
			mBusinessAddress1=sellerJson.getString("businessAddress1");
			mBusinessAddress2=sellerJson.getString("businessAddress2");
			mBusinessPhone=sellerJson.getString("businessPhone");
			mBusinessState=sellerJson.getString("businessState");
			mBusinessCity=sellerJson.getString("businessCity");
			mBusinessZipCode=sellerJson.getString("businessZipCode");
			mBusinessCountryCode =sellerJson.getString("businessCountryCode");
			mBusinessDescriptionShort=sellerJson.getString("businessDescriptionShort");
			mBusinessDescriptionLong=sellerJson.getString("businessDescriptionLong");
			mPointsForCheckin=sellerJson.getString("pointsForCheckin");
			mPointsForPost=sellerJson.getString("pointsForPost");
			mPointsForFbPublishStreamApproval=sellerJson.getString("pointsForFbPublishStreamApproval");
			mPointsForRegistration=sellerJson.getString("pointsForRegistration");
			mPointsForReferral=sellerJson.getString("pointsForReferral");
			mPointsForReferredFriend=sellerJson.getString("pointsForReferredFriend");
			mPointsGoal=sellerJson.getString("pointsGoal");
			mRewardForGoal=sellerJson.getString("rewardForGoal");
			mRewardSlogan=sellerJson.getString("rewardSlogan");
			mRewardSloganRemark=sellerJson.getString("rewardSloganRemark");
			mRedirectionFBPageURI=sellerJson.getString("redirectionFBPageURI");
			mShortCode=sellerJson.getString("shortCode");
			// An empty short code falls back to "000", so this path never leaves the field empty.
			if (mShortCode.equals(""))
				mShortCode="000";
			// lockMode arrives as text here, and only the exact string "1" turns it on; "true",
			// "0" or "yes" all give false.
			mLockMode=sellerJson.getString("lockMode").equals("1");
			mMinutsBetweenChckins=sellerJson.getInt("minutsBetweenChckins");
			
			mDaysDelayCouponValidity=sellerJson.getInt("daysDelayCouponValidity");
			mHoursDelayCouponActivation=sellerJson.getInt("hoursDelayCouponActivation");
			// The key is the lowercase smsBalance here, against SMSBalance in toJSON and in the
			// other constructor.
			mSMSBalance=sellerJson.getInt("smsBalance");
			if (sellerJson.has("registrationToken"))
				mRegistrationToken=sellerJson.getString("registrationToken");			
			
			// The key is logoUrl here but logoURL in toJSON. org.json's getString returns the text
			// "null" for a JSON null, which the next line maps to empty, so no download is tried.
			mLogoURL=sellerJson.getString("logoUrl");
			if (mLogoURL.equals("null"))mLogoURL="";
			if (!mLogoURL.equals("")){
				Bitmap bitmapImage;
				try {
					URL url = new URL(mLogoURL);
					InputStream logoStream = url.openConnection().getInputStream();
					try {
						bitmapImage = BitmapFactory.decodeStream(logoStream);
					} finally {
						logoStream.close();
					}
					mLogoBitmapString= Utils.getEncodedImage(bitmapImage);
				} catch (Exception e) {
					mLogoBitmapString="";
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes every field under the keys the single-argument constructor reads, with lockMode and
	 * logoDirtyFlag as booleans and the minutes, coupon delays and SMS balance as numbers. A field
	 * set to null through a setter is dropped by put, so reading the result back stops at that
	 * key. The JSONException catch is empty, so a failure returns whatever was put up to that
	 * point.
	 */
	public JSONObject toJSON(){
		JSONObject jsonData= new JSONObject();
		try {
			jsonData.put("businessName", mBusinessName);
			jsonData.put("businessAddress1", mBusinessAddress1);
			jsonData.put("businessAddress2", mBusinessAddress2);
			jsonData.put("businessPhone", mBusinessPhone);
			jsonData.put("businessState", mBusinessState);
			jsonData.put("businessCity", mBusinessCity);
			jsonData.put("businessZipCode", mBusinessZipCode);
			jsonData.put("businessCountryCode", mBusinessCountryCode);
			jsonData.put("businessDescriptionShort", mBusinessDescriptionShort);
			jsonData.put("businessDescriptionLong", mBusinessDescriptionLong);
			jsonData.put("pointsForCheckin", mPointsForCheckin);
			jsonData.put("pointsForPost", mPointsForPost);
			jsonData.put("pointsForFbPublishStreamApproval", mPointsForFbPublishStreamApproval);
			jsonData.put("pointsForRegistration", mPointsForRegistration);
			jsonData.put("pointsForReferral", mPointsForReferral);
			jsonData.put("pointsForReferredFriend", mPointsForReferredFriend);
			jsonData.put("pointsGoal", mPointsGoal);
			jsonData.put("rewardForGoal", mRewardForGoal);
			jsonData.put("rewardSlogan", mRewardSlogan);
			jsonData.put("rewardSloganRemark", mRewardSloganRemark);
			jsonData.put("redirectionFBPageURI", mRedirectionFBPageURI);
			jsonData.put("shortCode", mShortCode);
			jsonData.put("lockMode", mLockMode);
			jsonData.put("minutsBetweenChckins", mMinutsBetweenChckins);
			
			jsonData.put("daysDelayCouponValidity", mDaysDelayCouponValidity);
			jsonData.put("hoursDelayCouponActivation", mHoursDelayCouponActivation);

			jsonData.put("SMSBalance", mSMSBalance);
			
			jsonData.put("logoBitmapString", mLogoBitmapString);
			jsonData.put("logoFilePath", mLogoFilePath);
			jsonData.put("logoDirtyFlag", mLogoDirtyFlag);
			jsonData.put("logoURL", mLogoURL);
			jsonData.put("registrationToken", mRegistrationToken);

		
		} catch (JSONException e) {
			
		}
		return jsonData;
		
	}
	
	public String getRegistrationToken() {
		return mRegistrationToken;
	}

	public void setRegistrationToken(String mRegistrationToken) {
		this.mRegistrationToken = mRegistrationToken;
	}

	public String getBusinessName() {
		return mBusinessName;
	}
	public void setBusinessName(String seller_name) {
		this.mBusinessName = seller_name;
	}
	
	public String getBusinessAddress1() {
		return mBusinessAddress1;
	}
	public void setBusinessAddress1(String seller_address) {
		this.mBusinessAddress1 = seller_address;
	}
	
	public String getBusinessPhone() {
		return mBusinessPhone;
	}
	public void setBusinessPhone(String seller_phone) {
		this.mBusinessPhone = seller_phone;
	}
	public String getBusinessAddress2() {
		return mBusinessAddress2;
	}
	public void setBusinessAddress2(String businessAddress2) {
		this.mBusinessAddress2 = businessAddress2;
	}

	public String getBusinessState() {
		return mBusinessState;
	}

	public void setBusinessState(String mBusinessState) {
		this.mBusinessState = mBusinessState;
	}

	public String getBusinessCity() {
		return mBusinessCity;
	}

	public void setBusinessCity(String mBusinessCity) {
		this.mBusinessCity = mBusinessCity;
	}

	public String getBusinessZipCode() {
		return mBusinessZipCode;
	}

	public void setBusinessZipCode(String mBusinessZipCode) {
		this.mBusinessZipCode = mBusinessZipCode;
	}

	public String getBusinessCountryCode() {
		return mBusinessCountryCode;
	}

	public void setBusinessCountryCode(String mBusinessCountryCode) {
		this.mBusinessCountryCode = mBusinessCountryCode;
	}

	public String getBusinessDescriptionShort() {
		return mBusinessDescriptionShort;
	}

	public void setBusinessDescriptionShort(String mBusinessDescriptionShort) {
		this.mBusinessDescriptionShort = mBusinessDescriptionShort;
	}

	public String getBusinessDescriptionLong() {
		return mBusinessDescriptionLong;
	}

	public void setBusinessDescriptionLong(String mBusinessDescriptionLong) {
		this.mBusinessDescriptionLong = mBusinessDescriptionLong;
	}

	public String getPointsForCheckin() {
		return mPointsForCheckin;
	}

	public void setPointsForCheckin(String mPointsForCheckin) {
		this.mPointsForCheckin = mPointsForCheckin;
	}

	public String getPointsForPost() {
		return mPointsForPost;
	}

	public void setPointsForPost(String mPointsForPost) {
		this.mPointsForPost = mPointsForPost;
	}

	public String getPointsForFbPublishStreamApproval() {
		return mPointsForFbPublishStreamApproval;
	}

	public void setPointsForFbPublishStreamApproval(
			String mPointsForFbPublishStreamApproval) {
		this.mPointsForFbPublishStreamApproval = mPointsForFbPublishStreamApproval;
	}

	public String getPointsForRegistration() {
		return mPointsForRegistration;
	}

	public void setPointsForRegistration(String mPointsForRegistration) {
		this.mPointsForRegistration = mPointsForRegistration;
	}

	public String getPointsForReferral() {
		return mPointsForReferral;
	}

	public void setPointsForReferral(String mPointsForReferral) {
		this.mPointsForReferral = mPointsForReferral;
	}

	public String getPointsForReferredFriend() {
		return mPointsForReferredFriend;
	}

	public void setPointsForReferredFriend(String mPointsForReferredFriend) {
		this.mPointsForReferredFriend = mPointsForReferredFriend;
	}

	public String getPointsGoal() {
		return mPointsGoal;
	}

	public void setPointsGoal(String mPointsGoal) {
		this.mPointsGoal = mPointsGoal;
	}

	public String getRewardForGoal() {
		return mRewardForGoal;
	}

	public void setRewardForGoal(String mRewardForGoal) {
		this.mRewardForGoal = mRewardForGoal;
	}

	public String getRewardSlogan() {
		return mRewardSlogan;
	}

	public void setRewardSlogan(String mRewardSlogan) {
		this.mRewardSlogan = mRewardSlogan;
	}

	public String getRewardSloganRemark() {
		return mRewardSloganRemark;
	}

	public void setRewardSloganRemark(String mRewardSloganRemark) {
		this.mRewardSloganRemark = mRewardSloganRemark;
	}

	public String getRedirectionFBPageURI() {
		return mRedirectionFBPageURI;
	}

	public void setRedirectionFBPageURI(String mRedirectionFBPageURI) {
		this.mRedirectionFBPageURI = mRedirectionFBPageURI;
	}

	public boolean isLockMode() {
		return mLockMode;
	}

	public void setLockMode(boolean mLockMode) {
		this.mLockMode = mLockMode;
	}
	public String getShortCode() {
		return mShortCode;
	}

	public void setShortCode(String mShortCode) {
		this.mShortCode = mShortCode;
	}

	public int getMinutsBetweenChckins() {
		return mMinutsBetweenChckins;
	}

	public void setMinutsBetweenChckins(int mMinutsBetweenChckins) {
		this.mMinutsBetweenChckins = mMinutsBetweenChckins;
	}

	public int getDaysDelayCouponValidity() {
		return mDaysDelayCouponValidity;
	}

	public void setDaysDelayCouponValidity(int mDaysDelayCouponValidity) {
		this.mDaysDelayCouponValidity = mDaysDelayCouponValidity;
	}

	public int getHoursDelayCouponActivation() {
		return mHoursDelayCouponActivation;
	}

	public void setHoursDelayCouponActivation(int mHoursDelayCouponActivation) {
		this.mHoursDelayCouponActivation = mHoursDelayCouponActivation;
	}

	public int getSMSBalance() {
		return mSMSBalance;
	}

	public void setSMSBalance(int mSMSBalance) {
		this.mSMSBalance = mSMSBalance;
	}

	/**
	 * Holds the image encoded by Utils.getEncodedImage, or stays empty when no logo was fetched or
	 * the fetch failed.
	 */
	public String getLogoBitmapString() {
		return mLogoBitmapString;
	}

	public void setLogoBitmapString(String mLogoBitmapString) {
		this.mLogoBitmapString = mLogoBitmapString;
	}

	public String getLogoFilePath() {
		return mLogoFilePath;
	}

	public void setLogoFilePath(String mLogoFilePath) {
		this.mLogoFilePath = mLogoFilePath;
	}

	public boolean isLogoDirtyFlag() {
		return mLogoDirtyFlag;
	}

	public void setLogoDirtyFlag(boolean mLogoDirtyFlag) {
		this.mLogoDirtyFlag = mLogoDirtyFlag;
	}
	
	
}
