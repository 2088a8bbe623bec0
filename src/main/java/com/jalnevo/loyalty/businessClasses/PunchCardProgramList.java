/*
 * Holds the plan list parsed from the "programs_data" array of a server reply and writes it back
 * under the same key.
 */
package com.jalnevo.loyalty.businessClasses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchCardProgramList {

	private List<PunchCardProgram> mPrograms;

	/**
	 * Without the key, the list is null rather than empty. If the key holds something other than
	 * an array, getJSONArray throws before the list is created, so the list also stays null.
	 */
	public PunchCardProgramList(JSONObject jsonData) {
		try {
			if (jsonData.has("programs_data")) {
				JSONArray data = jsonData.getJSONArray("programs_data");
				mPrograms = new ArrayList<PunchCardProgram>();

				for (int i = 0; i < data.length(); i++) {
					JSONObject programData = (JSONObject) data.get(i);
					PunchCardProgram program = new PunchCardProgram(programData);
					mPrograms.add(program);
				}
			} else
				mPrograms = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJSON() {
		JSONObject jsonData = new JSONObject();
		try {
			// A null list writes no key, so reading the output back gives null again, while an
			// empty list round-trips as an empty array.
			if (mPrograms != null) {
				int len = mPrograms.size();

				JSONArray programsJSON = new JSONArray();
				for (int i = 0; i < len; i++) {
					programsJSON.put(mPrograms.get(i).toJSON());
				}
				jsonData.put("programs_data", programsJSON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	public List<PunchCardProgram> getPrograms() {
		return mPrograms;
	}

	public void setPrograms(List<PunchCardProgram> programs) {
		this.mPrograms = programs;
	}

}
