/*
 * Keeps registration progress and credentials in the app-private "RegData" preferences behind a
 * singleton. The phase is saved as its enum ordinal and read back through values(). The two save
 * methods store the initial sign-up values and the later server-issued strings. Seller data is
 * stored as JSON text from SellerData.toJSON and rebuilt through its JSON constructor. Every
 * getter reads storage afresh, so values written by any caller show up at once.
 */
package com.jalnevo.loyalty.businessClasses;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Regi {

	/**
	 * Phases are stored by ordinal, so reordering or inserting constants changes what saved
	 * numbers mean: REG_PHASE_WIZ2 is saved as 4 and would read back as a different phase if a
	 * constant were added before it.
	 */
	public static enum REGISTRATION_PHASE { 
		REG_PHASE_NULL, 
		REG_PHASE_INIT,
		REG_PHASE_CONF_CODE,
		REG_PHASE_WIZ1,
		REG_PHASE_WIZ2,
		REG_PHASE_WIZ3,
		REG_PHASE_WIZ4,
		REG_PHASE_WIZ5,
		REG_PHASE_COMPLETE
	}

	private Context mContext;

	
    /**
     * internal singleton instance.
     */
    private static Regi instance;

    
    public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * Every call replaces the stored context with the one passed, so later preference reads use
	 * the most recent caller's context.
	 */
	public static Regi getInstance(Context context) {
        if (instance == null){
            instance = new Regi(context);
        } else {
        	instance.setContext(context);
        }
        
        return instance;
    }

	public static void removeInstance() {
		instance = null;
	} 

	protected Regi(Context context) {
		this.mContext = context;
    }
	

	public REGISTRATION_PHASE getRegistrationPhase() {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		// A missing value defaults to REG_PHASE_NULL's ordinal 0, and a stored number outside 0 to
		// 8 makes the array lookup throw.
		int regPhase = properties.getInt("RegistrationPhase", REGISTRATION_PHASE.REG_PHASE_NULL.ordinal());
		
		return REGISTRATION_PHASE.values()[regPhase];
	} 

	public void saveRegistrationPhase(REGISTRATION_PHASE newPhase) {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = properties.edit();

		editor.putInt("RegistrationPhase",newPhase.ordinal());	
		editor.commit();		
	}


	public void saveRegistrationInitialsData(String email, String fullPhone, String passwordEncrypted) {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = properties.edit();

		editor.putString("RegEmail", email);
		editor.putString("RegPhone", fullPhone);
		editor.putString("RegPass", passwordEncrypted);		
		editor.commit();		
	}

	public String getRegistrationEmail() {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		return properties.getString("RegEmail", "");
	}

	public void saveRegistrationInitials2Data(String shortPass, String lt, String si, String pui) {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = properties.edit();

		editor.putString("shortPass", shortPass);
		editor.putString("lt", lt);
		editor.putString("si", si);
		editor.putString("pui", pui);
		editor.commit();		
	}
	
	/**
	 * Returns "" until saveRegistrationInitials2Data has stored a value; getLT, getSI and getPUI
	 * behave the same way for their keys.
	 */
	public String getShortPass() {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		return properties.getString("shortPass", "");
	}

	public String getLT() {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		return properties.getString("lt", "");
	}

	public String getSI() {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		return properties.getString("si", "");
	}

	public String getPUI() {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		return properties.getString("pui", "");
	}
	
	/**
	 * Returns a default SellerData when nothing is saved or the saved text is not valid JSON, so
	 * every path hands the caller an object.
	 */
	public SellerData getSavedSellerData() {
		SharedPreferences properties = mContext.getSharedPreferences("RegData",
				Context.MODE_PRIVATE);

		String dataStr = properties.getString("SellerData", "");
		
		if (dataStr.equals(""))
			return new SellerData();
		
		try {
			JSONObject jsonData = new JSONObject(dataStr);
			
			return new SellerData(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		
		return new SellerData();
	}
	
	public void saveSellerData(SellerData sellerData) {
		SharedPreferences properties = mContext.getSharedPreferences("RegData", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = properties.edit();

		editor.putString("SellerData", sellerData.toJSON().toString());
		editor.commit();		
	}	
}
