/*
 * Turns the "activities" array of a JSON object into a list of ClientActivity entries in array
 * order and serves them by position. Each entry gets the same fragment, which it uses later to
 * look up localized labels.
 */
package com.jalnevo.loyalty.businessClasses;

import android.app.Fragment;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientActivities {

	private ArrayList<ClientActivity> theActivityList; 
	private Fragment mFragment;
	
	public ClientActivities(Fragment f) {
		mFragment = f;
	}
	public ClientActivities(Fragment f,JSONObject jsonObj) {
		mFragment = f;
		theActivityList = new ArrayList<>();
		loadDataFromJsonObject(jsonObj);
	}
    public ClientActivity getActivity(int position) {
    	return theActivityList.get(position);
    }
    
    public int getTotalActivitiesCount() {
    	return theActivityList.size();
    }
    
    /**
     * A JSONException, such as a missing "activities" key, stops the loop but keeps any entries
     * built before it.
     */
    private void loadDataFromJsonObject(JSONObject jsonObj) {
		try { 
			JSONArray jArr = jsonObj.getJSONArray("activities");
			for(int i=0; i < jArr.length(); i ++){
				JSONObject object = (JSONObject) jArr.get(i); 

				ClientActivity clientAct = new ClientActivity(mFragment,object);
				theActivityList.add(clientAct);
			}
			Log.e("dpc_debug", "ClientActivities JSONArray: " + jArr.length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
