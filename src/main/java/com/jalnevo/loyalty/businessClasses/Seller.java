/*
 * Keeps the logged-in seller's profile in one process-wide instance and stores it in the
 * "sellerData" preferences file. The "AppData" file holds the app language, server status data
 * (IsLiveData), punch-card programs, SMS packs and the last checked-in client, each saved as JSON
 * text. Callers get the object through getInstance, fill it with loadSellerDataFromStorage and
 * persist it with saveSellerDataOnStorage; removeInstance makes the next getInstance start from
 * empty fields. The program checks read IsLiveData and the program list back from AppData on every
 * call, so they return nothing useful until saveIsLiveData and savePrograms have run.
 */
package com.jalnevo.loyalty.businessClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.jalnevo.loyalty.R;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.Utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Seller {

    /**
     * Null until the first getInstance call, and again after removeInstance.
     */
    private static Seller instance = null; 	

    private int sellerId;
    private String sellerIdBase36;
    private String sellerName;
    private String sellerDesc;
    private String sellerEmail;
    private String sellerPass;
    private float clubPointsForCheckin;
    private float clubPointsGoalToReceiveRewared;
    private String rewaredForReachingClubPointsGoal;
    private String sellerShortPassword;
    private String lastCellOrEmail;
    private int sellerPUI;
    private String posUserName;
    private String logoURL;
    private String logoBitmapString;
    /**
     * Decoded form of logoBitmapString. It is never written to preferences, so after loading it
     * stays null until getLogoBitmap decodes it.
     */
    private Bitmap logoBitmap = null;
    private String sellerPassToken;
    private String rewardSlogan;
    private String rewardSloganRemark;
    /**
     * Kept as text; getIsLockMode treats only "1" as on.
     */
    private String isLoyaltyLockMode;
    private String lt;
    
	//Constructor is protected; use getInstance() to obtain the seller.
	protected Seller() {
		
	}
	
	public String getSellerShortPassword() {
		return sellerShortPassword;
	}

	public void setSellerShortPassword(String sellerShortPassword) {
		this.sellerShortPassword = sellerShortPassword;
	}
	
	public static Seller getInstance() {
		if(instance == null)
			instance = new Seller();
		
		return instance;
	}

	
	/**
	 * Clears only the reference. The preferences stay, so a later loadSellerDataFromStorage
	 * restores the same data unless clearSellerDataOnStorage ran first.
	 */
	public static void removeInstance() {
		instance = null;
	}

	
	public String getLt() {
		return lt;
	}

	
	
	public void setLt(String lt) {
		this.lt = lt;
	}

	public String getRewaredForReachingClubPointsGoal() {
		return rewaredForReachingClubPointsGoal;
	}
	
	/**
	 * A null reward makes toLowerCase throw, and the catch turns that into "".
	 */
	public String getRewaredForReachingClubPointsGoalLowerCase() {
		try {
			return rewaredForReachingClubPointsGoal.toLowerCase();
		} catch (Exception e) {
			return "";
		}
	}

	public void setRewaredForReachingClubPointsGoal(
			String rewaredForReachingClubPointsGoal) {
		this.rewaredForReachingClubPointsGoal = rewaredForReachingClubPointsGoal;
	}

	public String getSellerEmail() {
		return sellerEmail;
	}

	public void setSellerEmail(String sellerEmail) {
		this.sellerEmail = sellerEmail;
	}

	public String getSellerPass() {
		return sellerPass;
	}
	

	public void setSellerPass(String sellerPass) {
		this.sellerPass = sellerPass;
	}
	
	
	public String getSellerPassToken() {
		return sellerPassToken;
	}

	
	public void setSellerPassToken(String sellerPassToken) {
		this.sellerPassToken = sellerPassToken;
	}

	/**
	 * Logs the seller in on the server.
	 * @param context
	 * @param sellerId
	 * @param sellerPassToken
	 */
	public static void loginSellerOnBbServer(Context context, String sellerId, String sellerPassToken) {
		
		// Returns nothing: the value from getReturnObject is not kept, so the caller learns
		// nothing of the login outcome through this method.
		BBServerCom bbServerCom = new BBServerCom(context);
  		
  		bbServerCom.doLoginSellerOnBbServer(sellerId, sellerPassToken);
  		bbServerCom.getReturnObject();
	}

	/**
	 * Load seller from storage
	 * @param c - Application context.
	 */
	public void loadSellerDataFromStorage(Context c){
		// Missing keys fall back to 0 or "", so with nothing stored the seller id is 0 and the
		// strings are empty rather than null. The goal key must be spelled the same here and in
		// saveSellerDataOnStorage, or the goal reads as 0. sellerIdBase36, sellerDesc, sellerPass
		// and sellerPassToken are neither loaded nor saved.
		SharedPreferences favPrefs = c.getSharedPreferences("sellerData", Context.MODE_PRIVATE);
		setSellerId(favPrefs.getInt("sellerId", 0));
		setSellerPUI(favPrefs.getInt("pui", 0));
		setSellerName(favPrefs.getString("sellerName", ""));
		setClubPointsForCheckin(favPrefs.getFloat("clubPointsForCheckin", 0));
		setClubPointsGoalToReceiveRewared(favPrefs.getFloat("clubPointsGoalToReveiveRewared", 0));
		setRewaredForReachingClubPointsGoal(favPrefs.getString("rewaredForReachingClubPointsGoal", ""));
		setSellerShortPassword(favPrefs.getString("sellerShortPassword", ""));
		setLastCellOrEmail(favPrefs.getString("lastCellOrEmail", ""));
		setPosUserName(favPrefs.getString("posUserName", ""));
		setRewardSlogan(favPrefs.getString("rewardSlogan", ""));
		setRewardSloganRemark(favPrefs.getString("rewardSloganRemark", ""));
		setIsLoyaltyLockMode(favPrefs.getString("isLoyaltyLockMode", ""));
		setLogoURL(favPrefs.getString("logoUrl", ""));
		setLogoBitmapString(favPrefs.getString("logoBitmapString", ""));
		setLt(favPrefs.getString("lt", ""));
		setSellerEmail(favPrefs.getString("sellerEmail", ""));
		Log.e("tester123", "tester storage ClubPointsGoalToReveiveRewared: " + getClubPointsGoalToReveiveRewared());
    }

	/**
	 * Clear all data of seller from the storage.
	 * @param c - Application context.
	 */
	public void clearSellerDataOnStorage(Context c){
		// Removes every key in "sellerData" and commits synchronously; the in-memory fields are
		// untouched until removeInstance or the setters change them.
		SharedPreferences favPrefs = c.getSharedPreferences("sellerData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = favPrefs.edit();
		
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Android treats putString with a null value as a remove, so a null field is stored as an
	 * absent key, which loading then turns into "".
	 */
	public void saveSellerDataOnStorage(Context c){
		
		//Save seller on storage
		SharedPreferences favPrefs = c.getSharedPreferences("sellerData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = favPrefs.edit();
		editor.putInt("sellerId", getSellerId());
		editor.putInt("pui", getSellerPUI());
		editor.putString("sellerName", getSellerName());
		editor.putFloat("clubPointsForCheckin", getClubPointsForCheckin());
		editor.putFloat("clubPointsGoalToReveiveRewared", getClubPointsGoalToReveiveRewared());
		editor.putString("rewaredForReachingClubPointsGoal", getRewaredForReachingClubPointsGoal());
		editor.putString("sellerShortPassword", getSellerShortPassword());
		editor.putString("lastCellOrEmail", getLastCellOrEmail());
		editor.putString("posUserName", getPosUserName());
		editor.putString("logoUrl", getLogoURL());
		editor.putString("rewardSlogan", getRewardSlogan());
		editor.putString("rewardSloganRemark", getRewardSloganRemark());
		editor.putString("isLoyaltyLockMode", getIsLoyaltyLockMode());
		editor.putString("logoBitmapString", getLogoBitmapString());
		editor.putString("lt", getLt());
		editor.putString("sellerEmail", getSellerEmail());
		
		editor.commit();	
	}
	
	public void saveLanguage(Context c, String language){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = favPrefs.edit();
		editor.putString("language", language);

		editor.commit();	
	}
	
	/**
	 * With nothing saved, the device locale decides: "he" or "iw" gives "iw", and "fr" gives "en".
	 * A saved "he" is mapped to "iw", and any other saved value is returned as it is. Both Hebrew
	 * codes are checked because Java's Locale may report the older "iw".
	 */
	public String getLanguage(Context c){
		String language;
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_PRIVATE);
		if(favPrefs != null)
			language = favPrefs.getString("language", "");
		else
			language = "";
		
		String systemLanguage = "";
		if(language.equals("")) {
			systemLanguage = Locale.getDefault().getLanguage();
			if(systemLanguage.equals("iw") || systemLanguage.equals("he")) {
				language = "iw";
			}
			else {
				language = "en";
			}
		}
		else if(language.equals("he")) {
			language = "iw";
		}
		return language;
	}
	
	public void saveIsLiveData(Context c, IsLiveData isLiveData){
		// Other accesses to "AppData" use MODE_PRIVATE; both modes open the same file.
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_MULTI_PROCESS);
		// Stored as the text of isLiveData.toJSON(); getIsLiveData rebuilds it with new
		// IsLiveData(JSONObject).
		favPrefs.edit().putString("IsLiveData", isLiveData.toJSON().toString()).commit();
	}
	
	/**
	 * This function return the current punchcard program that active in the isLiveData object.
	 * @param c
	 */
	public PunchCardProgram getCurrentProgram(Context c){
		try {
			IsLiveData isLiveData = getIsLiveData(c);
			int activeProgid = isLiveData.getSellerProgramId();
			PunchCardProgramList punchCardProgramList = getPrograms(c);
			PunchCardProgram currProgram = null;
			
			for (PunchCardProgram punchCardProgram : punchCardProgramList.getPrograms()) {
				if(punchCardProgram.getProgramId() == activeProgid) {
					currProgram = punchCardProgram;
					break;
				}
			}
			
			if(currProgram == null) {
				//No current program assigned for the seller. 
				//try to find free program instead.
				for (PunchCardProgram punchCardProgram : punchCardProgramList.getPrograms()) {
					if(punchCardProgram.isIsFreeTrial()) {
						currProgram = punchCardProgram;
						break;
					}
				}
			}
			
			return currProgram;			
		}
		catch (Exception e) {
			e.printStackTrace();	
		}
		
		return null;
		
	}
	
	
	/**
	 * Only the program matching the active id is checked. For a free trial, an expired free
	 * program returns true; otherwise isProgramExpired decides, for trial and paid programs alike.
	 * No match, or an exception from missing stored data, gives false.
	 */
	public boolean isCurrentProgramExpired(Context c){
		try {
			IsLiveData isLiveData = getIsLiveData(c);
			int activeProgid = isLiveData.getSellerProgramId();
			
			PunchCardProgramList punchCardProgramList = getPrograms(c);
			for (PunchCardProgram punchCardProgram : punchCardProgramList.getPrograms()) {
				if(punchCardProgram.getProgramId() == activeProgid) {
					if(punchCardProgram.isIsFreeTrial()){
						if(isLiveData.isFreeProgramExpired()){
							return true;
						}
					}
					return isLiveData.isProgramExpired();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return false;
		
	}
	
	/**
	 * With no stored live data the call on null throws, the exception is caught, and the result is
	 * false.
	 */
	public boolean isCurrentProgramExceedQuota(Context c){
		try {
			IsLiveData isLiveData = getIsLiveData(c);
			return isLiveData.isExceedUserQuota();
			
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		return false;
		
	}
	
	
	/**
	 * Returns null when nothing is stored or the text is not valid JSON. Each call re-reads the
	 * preference and parses it anew.
	 */
	public IsLiveData getIsLiveData(Context c){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_MULTI_PROCESS);
		String IsLiveDataJSONString = favPrefs.getString("IsLiveData", "");
		if(IsLiveDataJSONString.equals("")){
			return null;
		}
		else {
			try {
				IsLiveData isLiveData = null;
				JSONObject jsonObject = new JSONObject(IsLiveDataJSONString);
				isLiveData = new IsLiveData(jsonObject);
				
				return isLiveData;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
		}
		return null;
		
	}
	
	/**
	 * No stored live data means the action is allowed. Free-trial expiry is checked before program
	 * expiry, so when both hold only the free-trial message goes to Utils.messageToUser.
	 */
	public boolean canUserPunchAndMessage(Context c){
		IsLiveData isLiveData = getIsLiveData(c);
		if(isLiveData == null){
			return true;
		}
		
		getCurrentProgram(c);
		
		if(isLiveData.isFreeProgramExpired()){
			Utils.messageToUser(c, c.getString(R.string.msg_free_trial_exp_title), c.getString(R.string.msg_free_trial_exp_body));
			return false;
		}
		
		if(isLiveData.isProgramExpired()){
			Utils.messageToUser(c, c.getString(R.string.msg_prog_exp_title), c.getString(R.string.msg_prog_exp_body));
			return false;
		}
		
		return true;
		
	}
	
	public void savePrograms(Context c, PunchCardProgramList programs){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_MULTI_PROCESS);
		// A list whose programs are null may still write a non-empty object, so getPrograms then
		// returns an object rather than null.
		favPrefs.edit().putString("PunchCardProgramList", programs.toJSON().toString()).commit();
	}
	
	public PunchCardProgramList getPrograms(Context c){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_MULTI_PROCESS);
		String programListJSONString = favPrefs.getString("PunchCardProgramList", "");
		if(programListJSONString.equals("")){
			return null;
		}
		else {
			
			try {
				PunchCardProgramList programList = null;
				JSONObject jsonObject = new JSONObject(programListJSONString);
				programList = new PunchCardProgramList(jsonObject);
				
				return programList;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
		}
		return null;
		
	}

	public void saveSMSPacks(Context c, SMSPackList smsPacks){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_MULTI_PROCESS);
		// A pack list with null packs writes "{}", which getSMSPacks reads back as an SMSPackList
		// whose getPacks is null, not as a null list.
		favPrefs.edit().putString("SMSPackList", smsPacks.toJSON().toString()).commit();
	}
	
	/**
	 * Returns null only when nothing is stored or the stored text fails to parse; an empty pack
	 * list still comes back as an object.
	 */
	public SMSPackList getSMSPacks(Context c){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_MULTI_PROCESS);
		String smsPackListJSONString = favPrefs.getString("SMSPackList", "");
		if(smsPackListJSONString.equals("")){
			return null;
		}
		else {
			
			try {
				SMSPackList smsPackList = null;
				JSONObject jsonObject = new JSONObject(smsPackListJSONString);
				smsPackList = new SMSPackList(jsonObject);
				
				return smsPackList;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
		}
		return null;
		
	}
	
	/**
	 * If the client is null or its toJSON throws, "" is stored, which getLastUserCheckin cannot
	 * parse, so it returns null.
	 */
	public void saveLastUserCheckin(Context c, Client client){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = favPrefs.edit();
		
		String clientString = "";
		try {
			clientString = client.toJSON().toString();
		} catch (Exception e) {

		}
		editor.putString("LastClientCheckin", clientString);
		editor.commit();	
	}
	
	/**
	 * Any failure, including the empty default when nothing was saved, is caught and gives null.
	 */
	public Client getLastUserCheckin(Context c){
		SharedPreferences favPrefs = c.getSharedPreferences("AppData", Context.MODE_PRIVATE);
		String clientString = favPrefs.getString("LastClientCheckin", "");
		try {

			JSONObject jsonObject = new JSONObject(clientString);
			Client client = new Client(jsonObject);
			return client;

		} catch (Exception e) {
			e.printStackTrace();
		}	
			
		return null;

	}
	
	public int getSellerId() {
		return sellerId;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerIdBase36() {
		return sellerIdBase36;
	}

	public void setSellerIdBase36(String sellerIdBase36) {
		this.sellerIdBase36 = sellerIdBase36;
	}

	/**
	 * Never returns null, so callers can concatenate or compare the name directly.
	 */
	public String getSellerName() {
		if(sellerName == null){
			return "";
		}
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSellerDesc() {
		return sellerDesc;
	}

	public void setSellerDesc(String sellerDesc) {
		this.sellerDesc = sellerDesc;
	}

	public float getClubPointsForCheckin() {
		return clubPointsForCheckin;
	}

	public void setClubPointsForCheckin(float clubPointsForCheckin) {
		this.clubPointsForCheckin = clubPointsForCheckin;
	}

	/**
	 * Reads the goal field that setClubPointsGoalToReceiveRewared writes, despite the different
	 * spelling.
	 */
	public float getClubPointsGoalToReveiveRewared() {
		return clubPointsGoalToReceiveRewared;
	}

	public void setClubPointsGoalToReceiveRewared(
			float clubPointsGoalToReceiveRewared) {
		this.clubPointsGoalToReceiveRewared = clubPointsGoalToReceiveRewared;
	}

	public String getLastCellOrEmail() {
		return lastCellOrEmail;
	}

	public void setLastCellOrEmail(String lastCellOrEmail) {
		this.lastCellOrEmail = lastCellOrEmail;
	}

	public int getSellerPUI() {
		return sellerPUI;
	}

	public void setSellerPUI(int sellerPUI) {
		this.sellerPUI = sellerPUI;
	}

	public String getRewardSlogan() {
		return rewardSlogan;
	}
	
	public String getRewardSloganRemark() {
		// Treats both null and the four-letter text "null" as no remark.
		if(rewardSloganRemark == null || rewardSloganRemark.equals("null")){
			return "";
		}
		return rewardSloganRemark;
	}

	public void setRewardSlogan(String rewardSlogan) {
		this.rewardSlogan = rewardSlogan;
	}
	
	public void setRewardSloganRemark(String rewardSloganRemark) {
		this.rewardSloganRemark = rewardSloganRemark;
	}
	
	public String getPosUserName() {
		return posUserName;
	}

	public void setPosUserName(String posUserName) {
		this.posUserName = posUserName;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}
	
	public String getLogoBitmapString() {
		return logoBitmapString;
	}

	public void setLogoBitmapString(String logoBitmapString) {
		this.logoBitmapString = logoBitmapString;
	}
	
	public void setLogoBitmap(Bitmap logoBitmap) {
		this.logoBitmap = logoBitmap;
	}
	
	/**
	 * Decodes logoBitmapString through Utils.setEncodedImageLogo on first use and caches the
	 * result. If decoding throws or yields null, the cache stays null, so the next call tries
	 * again.
	 */
	public Bitmap getLogoBitmap() {
		try {
			
			if(logoBitmap == null){
				//This case when the seller resored from local storage and loading the logo from ther string.
				logoBitmap = Utils.setEncodedImageLogo(logoBitmapString); 
			}
			
			return logoBitmap;
		} catch (Exception e) {

		}
		
		return null;
		
	}

	public String getIsLoyaltyLockMode() {
		return isLoyaltyLockMode;
	}
	
	/**
	 * "1" gives true; "0", "" and null give false.
	 */
	public boolean getIsLockMode() {
		if(isLoyaltyLockMode!= null) {
			return isLoyaltyLockMode.equals("1");
		}
		return false;
	}

	public void setIsLoyaltyLockMode(String isLoyaltyLockMode) {
		this.isLoyaltyLockMode = isLoyaltyLockMode;
	}
	

}
