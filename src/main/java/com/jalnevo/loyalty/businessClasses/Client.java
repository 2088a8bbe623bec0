/*
 * Holds one loyalty client's profile and moves it between three forms: a JSON object, an Android
 * Bundle, and fields read through getters. JSON loading passes the three activity times through
 * Utils.convertTimeGMTtoLocal, and toJSON passes them back through convertTimeLocalToGMT. The
 * Bundle copies every value unchanged, so a Bundle round trip keeps the converted times as they
 * are. Names and contacts may hold the literal string "null", which getName and getDisplayName
 * treat as missing.
 */
package com.jalnevo.loyalty.businessClasses;

import android.os.Bundle;

import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Client {

	private String cellphone;
	private String userId;
	private String firstName;
	private String lastName;
	private String email;
	/**
	 * Not filled by either loader and not written to JSON or the Bundle; it only holds what
	 * setCellOrEmail was given.
	 */
	private String cellOrEmail;
	private String balance;
	private String lastCheckInTime;
	private String lastRewardUsedTime;
	private String lastRewardTime;
	private String numberOfRewards;
	private String birthday;
	private boolean canSendCampaigns;

	public Client() {
	}

	/**
	 * Reads the keys in order. A missing required key throws out of the outer try, so that field
	 * and every later field stay null; for example, without "cellphone", every field from email
	 * onward is left unset.
	 */
	private void loadDataFromJsonObject(JSONObject jsonObj) {
		try {
			setUserId(jsonObj.getString("userId"));
			setCellphone(jsonObj.getString("cellphone"));
			setEmail(jsonObj.getString("email"));
			setFirstName(jsonObj.getString("firstName"));
			setLastName(jsonObj.getString("lastName"));
			setBalance(jsonObj.getString("balance"));
			// birthday may be missing
			try {
				setBirthday(jsonObj.getString("birthday"));
			} catch (Exception e) {
			}
			// The JSON value is a string converted here to the boolean field, and toJSON converts
			// it back with convertBooleanToYesNo.
			setCanSendCampgn(Utils.convertYesNoToBoolean(jsonObj.getString("canSendCampaigns")));
			// missing or unparsable times become empty strings
			String time = "";
			try {
				time = Utils.convertTimeGMTtoLocal(jsonObj.getString("lastCheckInTime"));
			} catch (Exception e) {
			}
			setLastCheckInTime(time);
			// Resetting here stops a failed lookup from passing the previous key's time on to the
			// next setter.
			time = "";
			try {
				time = Utils.convertTimeGMTtoLocal(jsonObj.getString("lastRewardTime"));
			} catch (Exception e) {
			}
			setLastRewardTime(time);
			time = "";
			try {
				time = Utils.convertTimeGMTtoLocal(jsonObj.getString("lastRewardUsedTime"));
			} catch (Exception e) {
			}
			setLastRewardUsedTime(time);

			setNumberOfRewards(jsonObj.getString("numberOfRewards"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Client(Bundle ClientBundle) {
		loadDataFromBundleObject(ClientBundle);
	}

	public Client(JSONObject jsonObj) {
		loadDataFromJsonObject(jsonObj);
	}

	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", getUserId());
			jsonObj.put("cellphone", getCellphone());
			jsonObj.put("email", getEmail());
			jsonObj.put("firstName", getFirstName());
			jsonObj.put("lastName", getLastName());
			jsonObj.put("canSendCampaigns", Utils.convertBooleanToYesNo(canSendCampaigns));
			jsonObj.put("balance", getBalance());
			// getBirthday returns "null" instead of a Java null, so this key is written even when
			// no birthday was loaded.
			jsonObj.put("birthday", getBirthday());

			// A time that fails to convert is left out of the object rather than written, and the
			// remaining keys still go in.
			try {
				jsonObj.put("lastCheckInTime", Utils.convertTimeLocalToGMT(getLastCheckInTime()));
			} catch (Exception e) {
			}
			try {
				jsonObj.put("lastRewardTime", Utils.convertTimeLocalToGMT(getLastRewardTime()));
			} catch (Exception e) {
			}
			try {
				jsonObj.put("lastRewardUsedTime", Utils.convertTimeLocalToGMT(getLastRewardUsedTime()));
			} catch (Exception e) {
			}
			jsonObj.put("numberOfRewards", getNumberOfRewards());

		} catch (JSONException e) {

		}
		return jsonObj;
	}

	/**
	 * Values are taken as stored, with no time conversion. A missing string key gives null, and a
	 * missing canSendCampaigns gives false.
	 */
	private void loadDataFromBundleObject(Bundle bundle) {
		setUserId(bundle.getString("userId"));
		setCellphone(bundle.getString("cellphone"));
		setEmail(bundle.getString("email"));
		setFirstName(bundle.getString("firstName"));
		setLastName(bundle.getString("lastName"));
		setBalance(bundle.getString("balance"));
		setBirthday(bundle.getString("birthday"));

		setLastCheckInTime(bundle.getString("lastCheckInTime"));
		setLastRewardTime(bundle.getString("lastRewardTime"));
		setLastRewardUsedTime(bundle.getString("lastRewardUsedTime"));
		setNumberOfRewards(bundle.getString("numberOfRewards"));
		setCanSendCampgn(bundle.getBoolean("canSendCampaigns"));
	}

	public Bundle getClientBundle() {
		Bundle bundle = new Bundle();

		bundle.putString("userId", userId);
		bundle.putString("cellphone", cellphone);
		bundle.putString("email", email);
		bundle.putString("firstName", firstName);
		bundle.putString("lastName", lastName);
		bundle.putString("balance", balance);
		bundle.putString("birthday", birthday);
		bundle.putString("lastCheckInTime", lastCheckInTime);
		bundle.putString("lastRewardTime", lastRewardTime);
		bundle.putString("lastRewardUsedTime", lastRewardUsedTime);
		bundle.putString("numberOfRewards", numberOfRewards);
		bundle.putBoolean("canSendCampaigns", canSendCampaigns);

		return bundle;
	}

	public String getCellOrEmail() {
		return cellOrEmail;
	}

	public void setCellOrEmail(String cellOrEmail) {
		this.cellOrEmail = cellOrEmail;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	/**
	 * Falls back from the full name to the cellphone, then to the email, skipping values that are
	 * "" or "null". For example, both names "null" and cellphone "" fall through to the email.
	 */
	public String getDisplayName() {
		if (!getName().equals(""))
			return getName();
		else if (!cellphone.equals("") && !cellphone.equals("null"))
			return cellphone;
		else if (!email.equals("") && !email.equals("null"))
			return email;
		else
			return "";
	}

	/**
	 * Only the literal "null" counts as missing here, not "". For example, firstName "null" with
	 * lastName "B" returns "B", and two present names are joined with one space.
	 */
	public String getName() {
		if (firstName.equals("null") && lastName.equals("null")) // both empty
			return "";

		if (firstName.equals("null"))// first name is empty
			return lastName;

		if (lastName.equals("null"))// last name is empty
			return firstName;

		return firstName + " " + lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getLastCheckInTime() {
		return lastCheckInTime;
	}

	public void setLastCheckInTime(String lastCheckInTime) {
		this.lastCheckInTime = lastCheckInTime;
	}

	/**
	 * An unset birthday reads as the string "null", the same marker used for missing names.
	 */
	public String getBirthday() {
		if (birthday == null)
			return "null";
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLastRewardUsedTime() {
		return lastRewardUsedTime;
	}

	public void setLastRewardUsedTime(String lastRewardUsedTime) {
		this.lastRewardUsedTime = lastRewardUsedTime;
	}

	public String getLastRewardTime() {
		return lastRewardTime;
	}

	public void setLastRewardTime(String lastRewardTime) {
		this.lastRewardTime = lastRewardTime;
	}

	public String getNumberOfRewards() {
		return numberOfRewards;
	}

	public void setNumberOfRewards(String numberOfRewards) {
		this.numberOfRewards = numberOfRewards;
	}

	public boolean canSendCampgn() {
		return canSendCampaigns;
	}

	public void setCanSendCampgn(boolean canSendCampgn) {
		this.canSendCampaigns = canSendCampgn;
	}

}
