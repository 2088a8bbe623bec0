/*
 * Wraps the packs found in the "sms_packages_data" array of a JSON object and writes them back
 * under that same key. Seller stores a list as one text value with toJSON and rebuilds it through
 * this constructor.
 */
package com.jalnevo.loyalty.businessClasses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSPackList {
	private List<SMSPack> mPacks;

	/**
	 * When the key is absent the list is null rather than empty, so callers of getPacks must check
	 * for null.
	 */
	public SMSPackList(JSONObject jsonObj) {
        try {
            if (jsonObj.has("sms_packages_data")) {
                JSONArray jsonArray = jsonObj.getJSONArray("sms_packages_data");
                mPacks= new ArrayList<SMSPack>();
                for (int i = 0; i < jsonArray.length(); i++) {
                	JSONObject packObj = (JSONObject) jsonArray.get(i);
                	SMSPack pack = new SMSPack(packObj);
                	mPacks.add(pack);
                }
            }
            else {
            	this.mPacks = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * A null list gives an empty object with no key, which the constructor reads back as a null
	 * list; an empty list writes an empty array and reads back as an empty list.
	 */
	public JSONObject toJSON(){
		JSONObject js = new JSONObject();
		try {
			if(mPacks != null) {
				JSONArray ja = new JSONArray();
				int programsListSize = mPacks.size();
				for (int i = 0; i < programsListSize; i++) {
					SMSPack pack = mPacks.get(i);
					JSONObject programJS = pack.toJSON();
					ja.put(programJS);
				}
				
				js.put("sms_packages_data", ja);						
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return js;
	}


	public List<SMSPack> getPacks() {
		return mPacks;
	}

	public void setPrograms(List<SMSPack> programs) {
		this.mPacks = programs;
	}
	
}
