/*
 * Holds one server status snapshot for a seller's program: feature switches, expiry and balance
 * flags, punch and message counts, and user numbers. The constructor parses a JSON object and
 * turns its yes/no strings into booleans. toJSON writes the same thirteen keys back, so the
 * constructor can read its own output. The accessors read or change single values, and
 * isExceedUserQuota is the only derived value, comparing the user count with its limit.
 */
package com.jalnevo.loyalty.businessClasses;

import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class IsLiveData {
	private boolean mEnableMarketingCampaign;
	private boolean mEnableAnalitics;
	/**
	 * Kept separate from mIsProgramExpired: the two flags come from different keys
	 * ("free_programe_expired" and "is_programe_expired"), and nothing here ties one to the other.
	 */
	private boolean mIsFreeProgramExpired;
	private boolean mIsPunchBalanceExhausted;
	private int mSellerProgramId;
	private String mSellerStatus;
	private int mNumberOfPunchesAllowed;
	private int mPunchBalanceThisMonth;
	private int mMessageBalance;
	private boolean mIsProgramExpired;
	private int mNumberOfUsers;	
	private int mMaxUsers;
	private boolean mIsShowFreePopAnnoying;
	
	
	
	
	
	/**
	 * Keys are read in the order below, and the first missing or mistyped key throws a
	 * JSONException that is printed and swallowed; every field after it keeps its Java default.
	 * For example, a reply without "seller_program_id" keeps the five flags read before it but
	 * leaves the status null and every count at 0.
	 */
	public IsLiveData(JSONObject jsonData) {
		try {
			// A flag is true only for the exact text "yes"; "Yes", "true" or "1" all give false.
			mEnableMarketingCampaign = jsonData.getString("enable_marketing_campaign").equals("yes");
			mEnableAnalitics = jsonData.getString("enable_analytics").equals("yes");
			mIsFreeProgramExpired = jsonData.getString("free_programe_expired").equals("yes");
			mIsProgramExpired = jsonData.getString("is_programe_expired").equals("yes");						
			mIsPunchBalanceExhausted = jsonData.getString("punch_balance_exhausted").equals("yes");
			mSellerProgramId = jsonData.getInt("seller_program_id");			
			mSellerStatus = jsonData.getString("seller_status");
			mPunchBalanceThisMonth = jsonData.getInt("punch_balance_this_month");
			mNumberOfPunchesAllowed = jsonData.getInt("number_of_punches_allowed");			
			mMessageBalance = jsonData.getInt("messages_balance");			
			mNumberOfUsers = jsonData.getInt("number_of_users");
			mMaxUsers = jsonData.getInt("max_users");
			mIsShowFreePopAnnoying = jsonData.getString("is_show_free_pop").equals("yes");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Booleans go through Utils.convertBooleanToYesNo, while the numbers and the status go in
	 * unchanged. If a put fails, the error is printed and the object built so far is still
	 * returned.
	 */
	public JSONObject toJSON() {
		JSONObject jsonData = new JSONObject();
		try {			
			jsonData.put("enable_marketing_campaign", 		Utils.convertBooleanToYesNo(mEnableMarketingCampaign));
			jsonData.put("enable_analytics", 		Utils.convertBooleanToYesNo(mEnableAnalitics));
			jsonData.put("free_programe_expired", 		Utils.convertBooleanToYesNo(mIsFreeProgramExpired));
			jsonData.put("is_programe_expired", 		Utils.convertBooleanToYesNo(mIsProgramExpired));
			jsonData.put("punch_balance_exhausted", 		Utils.convertBooleanToYesNo(mIsPunchBalanceExhausted));
			jsonData.put("is_show_free_pop", 		Utils.convertBooleanToYesNo(mIsShowFreePopAnnoying));
			
			jsonData.put("seller_program_id", 		mSellerProgramId);
			jsonData.put("seller_status", 		mSellerStatus);
			jsonData.put("punch_balance_this_month", 		mPunchBalanceThisMonth);				
			jsonData.put("number_of_punches_allowed", 		mNumberOfPunchesAllowed);	
			jsonData.put("number_of_users", 		mNumberOfUsers);
			jsonData.put("max_users", 		mMaxUsers);		
			jsonData.put("messages_balance", 		mMessageBalance);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}


	public boolean isEnableMarketingCampaign() {
		return mEnableMarketingCampaign;
	}
	public boolean isShowFreePopAnnoying() {
		return mIsShowFreePopAnnoying;
	}
	

	public void setEnableMarketingCampaign(boolean enableMarketingCampaign) {
		this.mEnableMarketingCampaign = enableMarketingCampaign;
	}


	public boolean isEnableAnalitics() {
		return mEnableAnalitics;
	}


	public void setEnableAnalitics(boolean enableAnalitics) {
		this.mEnableAnalitics = enableAnalitics;
	}


	public boolean isFreeProgramExpired() {
		return mIsFreeProgramExpired;
	}


	public void setIsFreeProgramExpired(boolean isFreeProgramExpired) {
		this.mIsFreeProgramExpired = isFreeProgramExpired;
	}


	public boolean isPunchBalanceExhausted() {
		return mIsPunchBalanceExhausted;
	}

	/**
	 * True only when users strictly outnumber the limit: 10 users with max_users 10 gives false,
	 * and 11 gives true.
	 */
	public boolean isExceedUserQuota() {
		return mNumberOfUsers > mMaxUsers;
	}

	public void setIsPunchBalanceExhausted(boolean isPunchBalanceExhausted) {
		this.mIsPunchBalanceExhausted = isPunchBalanceExhausted;
	}


	public int getSellerProgramId() {
		return mSellerProgramId;
	}


	public void setSellerProgramId(int sellerProgramId) {
		this.mSellerProgramId = sellerProgramId;
	}


	public String getSellerStatus() {
		return mSellerStatus;
	}


	public void setSellerStatus(String sellerStatus) {
		this.mSellerStatus = sellerStatus;
	}


	public int getNumberOfPunchesAllowed() {
		return mNumberOfPunchesAllowed;
	}


	public void setNumberOfPunchesAllowed(int numberOfPunchesAllowed) {
		this.mNumberOfPunchesAllowed = numberOfPunchesAllowed;
	}
	
	
	public int getPunchBalanceThisMonth() {
		return mPunchBalanceThisMonth;
	}


	public void setPunchBalanceThisMonth(int punchBalanceThisMonth) {
		this.mPunchBalanceThisMonth = punchBalanceThisMonth;
	}


	public int getMessageBalance() {
		return mMessageBalance;
	}


	public void setMessageBalance(int messageBalance) {
		this.mMessageBalance = messageBalance;
	}


	public boolean isProgramExpired() {
		return mIsProgramExpired;
	}


	public void setProgramExpired(boolean isProgramExpired) {
		this.mIsProgramExpired = isProgramExpired;
	}

	
	public int getNumberOfUsers() {
		return mNumberOfUsers;
	}


	public void setNumberOfUsers(int numberOfUsers) {
		this.mNumberOfUsers = numberOfUsers;
	}


	public int getMaxUsers() {
		return mMaxUsers;
	}


	public void setMaxUsers(int maxUsers) {
		this.mMaxUsers = maxUsers;
	}
	
	
}
