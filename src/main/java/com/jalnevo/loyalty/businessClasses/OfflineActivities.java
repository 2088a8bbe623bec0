/*
 * Queues customer check-ins made while offline, plus one stored error text, in app-private
 * SharedPreferences and uploads them in background tasks. addUserCheckin appends JSON text under
 * numbered keys checkin_1..checkin_N and keeps the count N in "numOfValues". transmitDataToServer
 * reads them all into one JSON array and starts OfflineCheckins, which posts it through
 * BBServerCom and, on a "saved" reply, calls clearOfflineData to drop only the sent entries.
 * setExceptionData keeps the latest error text, which OfflineException uploads with the app
 * version and removes on "saved".
 */
package com.jalnevo.loyalty.businessClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineActivities {
	private static OfflineActivities instance;
	private Context mContext;
	

	
	/**
	 * Creates the instance on the first call and keeps that first context; contexts passed later
	 * are ignored until removeInstance resets the field.
	 */
	public static OfflineActivities getInstance(Context context) {
        if (instance == null){
            instance = new OfflineActivities(context);
        }
        return instance;
    }

	public static void removeInstance() {
		instance = null;
	} 
	
    public OfflineActivities(Context context)
    {
    	this.mContext = context;
    }
    
    
    /**
     * Stores the check-in as JSON text with the current GMT time, then bumps the count and writes
     * both in one synchronous commit; for example, with numOfValues 2 the new entry becomes
     * checkin_3 and the count becomes 3. The method shares the instance lock with
     * clearOfflineData, so an append and a clear never interleave. Returns false when building the
     * JSON or a storage step throws.
     */
    public synchronized boolean addUserCheckin(String cellOrEmail, String amountForCheckin) {
    	try {
    		
    	
	    	JSONObject checkin = new JSONObject();
	    	try {	    		
	    		checkin.put("cellOrEmail",cellOrEmail);
	    		checkin.put("clubPointsForCheckin", 		amountForCheckin);	
	    		checkin.put("checkinTime", 		Utils.getNowTimeInGMT());
	    		
	    	} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
	    	String checkinStr = checkin.toString();
	    	
			SharedPreferences properties = mContext.getSharedPreferences("offlineData", Context.MODE_PRIVATE);
	   		int numOfValues = properties.getInt("numOfValues", 0);
	   		
	   		numOfValues++;
	   		
			SharedPreferences.Editor editor = properties.edit();
	
			String key = "checkin_" + Integer.toString(numOfValues);
	
			editor.putString(key, checkinStr);
			editor.putInt("numOfValues", numOfValues);
	
			editor.commit();
	
			Log.e("sam addUserCheckin", checkinStr);
	
	
			return true;

    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		return false;
    	}
   }    
    
    /**
     * Wipes the check-ins that were sent (sentCheckins, the uploaded JSON array), the count included.
     * Check-ins queued since the upload read the file stay, numbered again from checkin_1.
     */
    private synchronized void clearOfflineData(String sentCheckins)
    {
       	try
    	{
		SharedPreferences properties = mContext.getSharedPreferences("offlineData", Context.MODE_PRIVATE);
   		int numOfValues = properties.getInt("numOfValues", 0);
			
		SharedPreferences.Editor editor = properties.edit();

		// clear() is applied before the puts when the edit commits, and the reads below still see
		// the unchanged preferences, so the loop can copy the surviving entries into the wiped
		// file.
		editor.clear();
		int kept = 0;
		for (int i = 1; i <= numOfValues; i++) {
			String checkin = properties.getString("checkin_" + Integer.toString(i), "");
			// An entry is dropped when its stored text appears inside the sent array's text. For
			// example, with checkin_1..3 stored and only the first two sent, the old checkin_3
			// becomes checkin_1 and the count becomes 1.
			if (!sentCheckins.contains(checkin))
				editor.putString("checkin_" + Integer.toString(++kept), checkin);
		}
		// When nothing survives, the count is left out, and the cleared file then reads as 0
		// through the default.
		if (kept > 0)
			editor.putInt("numOfValues", kept);
		editor.commit();		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    }
    /**
     * Overwrites the single stored error text, so only the latest one waits for upload.
     */
    public void setExceptionData(String exception)
    {
      	try
    	{
		SharedPreferences properties = mContext.getSharedPreferences("offlineException", Context.MODE_PRIVATE);
			
		SharedPreferences.Editor editor = properties.edit();

		editor.putString("theException",exception);
		editor.commit();		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }

    private void clearExceptionData()
    {
       	try
    	{
		SharedPreferences properties = mContext.getSharedPreferences("offlineException", Context.MODE_PRIVATE);
			
		SharedPreferences.Editor editor = properties.edit();

		editor.clear();
		editor.commit();		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    }
    
	public void transmitDataToServer() {
		try {
			JSONArray checkins = new JSONArray();

			SharedPreferences properties = mContext.getSharedPreferences("offlineData", Context.MODE_PRIVATE);
	   		int numOfValues = properties.getInt("numOfValues", 0);
	   		
	   		// Reads checkin_1 through checkin_N in order. A missing key yields "", which new
	   		// JSONObject rejects, and the resulting JSONException ends the whole method, including
	   		// the error upload.
	   		if(numOfValues != 0) {
		   		for (int i = 1; i <= numOfValues; i++) {
						
					String key = "checkin_" + Integer.toString(i);
					
					String checkin = properties.getString(key, "");
					
					checkins.put(new JSONObject(checkin));
					
		   		}
		   		Log.e("sam transmitDataToServer",checkins.toString());
			   	// The task keeps this exact text as sentCheckins, so only these entries can be
			   	// cleared later.
			   	new OfflineCheckins().execute(checkins.toString());		   		
	   		}
	   		
			String theException = "";

			SharedPreferences propertiesEx = mContext.getSharedPreferences("offlineException", Context.MODE_PRIVATE);
			theException = propertiesEx.getString("theException","");
			
			// The error upload runs whatever happens to the check-ins, including when none are
			// queued.
			if (theException.equals(""))
				return;
			
			new OfflineException().execute(theException);

		
		} catch (JSONException e) {
			e.printStackTrace();
		}
   	}    

    /**
     * doInBackground runs the upload off the UI thread, and onPostExecute handles the reply on the
     * UI thread; the sentCheckins field carries the sent text from the first to the second.
     */
    private class OfflineCheckins extends AsyncTask<String,Void,String>    {       	
    	private String sentCheckins;
 	   	@Override 	   	
   	   	protected void onPreExecute()   	   	
 	   	{   	   		
 	   	}          
      	@Override 	   	
     	protected String doInBackground(String[] params) 	
     	{
	      	try
	      	{
	    	   	String checkins = params[0];    	   		
	    	   	sentCheckins = checkins;

	    	   	Seller seller = Seller.getInstance();    	   				
	    	   	
	   	   		BBServerCom bbServer = new BBServerCom(mContext);    	   					    	   		   					    	
  	   		
	    		bbServer.offlineCheckins(seller.getSellerId(), seller.getSellerPUI(), seller.getLt(), checkins);

	    	   	JSONObject jsonData = bbServer.getReturnObject();

	    	    // The result is the reply's "message" value, or "" when there is no reply object,
	    	    // no such key, or any exception.
	    	    String retStr = "";
	    	    if (jsonData != null)
		    	{
		    		try {

			    	   	retStr = jsonData.getString("message");		    	   						    	   						    	   					
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
	    	    return retStr;
	      	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		return "";
	    	}
      	} 
      	@Override 
      	protected void onPostExecute(String result) 
      	{
      		try
      		{
	      		// The sent check-ins are cleared only when the server replies "saved". Any other reply,
	      		// including "" on error, keeps them for a retry. Entries added while the upload runs stay.
	      		if (result.equals("saved"))
	      		{
	      			clearOfflineData(sentCheckins);
	      		}
      		}
      		catch(Exception e)
      		{
      			e.printStackTrace();
      		}
 	   	} 	   	
    }
 

    /**
     * Follows the same request and reply pattern as OfflineCheckins, but sends the stored error
     * text and clears it on a "saved" reply.
     */
    private class OfflineException extends AsyncTask<String,Void,String>    {       	
 	   	@Override 	   	
   	   	protected void onPreExecute()   	   	
 	   	{   	   		
 	   	}          
      	@Override 	   	
     	protected String doInBackground(String[] params) 	
     	{
	      	try
	      	{
	    	   	String theException = params[0];    	   		

	    	   	Seller seller = Seller.getInstance();    	   						    	
  	   		
	   	   		BBServerCom bbServer = new BBServerCom(mContext);    	   		

	   	   		
	   	   		String versionCode ="";
	   	   		try {
	   	   		    versionCode = Integer.toString(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
	   	   		} catch (Exception e) {
	   	   			e.printStackTrace();
	   	   		}

	   	   		// If the version lookup fails, the code stays empty. For example, version 12 with
	   	   		// the text "boom" gives "VersionCode=12  +++++++ boom".
	   	   		theException = "VersionCode=" + versionCode + "  +++++++ " + theException;
	   	   		
	   	   		bbServer.setClientException(seller.getSellerId(), seller.getSellerPUI(), seller.getLt(), theException);

	    	   	JSONObject jsonData = bbServer.getReturnObject();

	    	    String retStr = "";
	    	    if (jsonData != null)
		    	{
		    		try {

			    	   	retStr = jsonData.getString("message");		    	   						    	   						    	   					
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
	    	    return retStr;
	      	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		return "";
	    	}
      	} 
      	@Override 
      	protected void onPostExecute(String result) 
      	{
      		try
      		{
	      		if (result.equals("saved"))
	      		{
	      			clearExceptionData();
	      		}
      		}
      		catch(Exception e)
      		{
      			e.printStackTrace();
      		}
 	   	} 	   	
    }
 
   

}
