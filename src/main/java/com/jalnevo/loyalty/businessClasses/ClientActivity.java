/*
 * Represents one entry in a client's activity history, loaded from a JSON object and read through
 * getters for display. The activity type code is kept raw and turned into a localized label by
 * getActivityType, using the fragment passed at construction. Contact and name fields store the
 * literal "null" for absent values, and their getters return "" instead, while getName works on
 * the raw fields.
 */
package com.jalnevo.loyalty.businessClasses;

import android.app.Fragment;
import android.view.View;

import com.jalnevo.loyalty.R;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONObject;

public class ClientActivity {

	private String userActivityId;
	private String userId;
	private String createdDate;
	private String activityType;
	private String email;
	private String cellphone;
	private String lastName;
	private String firstName;
	private String points;
	private String accPoints;
    /**
     * Used only by getActivityType to read string resources.
     */
    private Fragment mFragment;
    private View mView;

	/**
	 * Activity type codes matched by getActivityType; any other code shows as an empty label.
	 */
	public static final String ACT_TYPE_CHECKIN = "checkin";
	public static final String ACT_TYPE_RECOMMENDING = "recommending";
	public static final String ACT_TYPE_REFERRED = "referred_user_checkin";
	public static final String ACT_TYPE_USE_REWARD = "use_reward";
	public static final String ACT_TYPE_POINTS_UPDATE = "manual_club_points_update";
	public static final String ACT_TYPE_USER_REG = "user_registration";
	public static final String ACT_TYPE_REFERRED_REG = "referred_registration";
	public static final String ACT_TYPE_FB_REG = "fb_tab_registration";

	/**
	 * Loading runs before mFragment is set, which works because loading reads no resources.
	 */
	public ClientActivity(Fragment f,JSONObject jsonObj) {
		loadDataFromJsonObject(jsonObj);
		mFragment = f;
	}
	/**
	 * Leaves every data field null, so the setters must be called before getters such as getEmail
	 * or getName.
	 */
	public ClientActivity(Fragment f) {
		mFragment=f;
	}

	/**
	 * A missing key reads as the server's null would: "null" for the contact and name fields,
	 * which the getters show as empty, and "" for the others.
	 */
	private void loadDataFromJsonObject(JSONObject jsonObj) {
		setUserId(jsonObj.optString("userId"));
		setCellphone(jsonObj.optString("cellphone", "null"));
		setEmail(jsonObj.optString("email", "null"));
		setFirstName(jsonObj.optString("firstName", "null"));
		setLastName(jsonObj.optString("lastName", "null"));
		setUserActivityId(jsonObj.optString("userActivityId"));
		// Only this field goes through a Utils conversion on load; every other value is stored as
		// read.
		setCreatedDate(Utils.convertTimeGMTtoLocalNoSec(jsonObj.optString("created")));
		setActivityType(jsonObj.optString("activityType"));
		setPoints(jsonObj.optString("points"));
		setAccumulativePoints(jsonObj.optString("accumulativePoints"));
	}

	public String getUserActivityId() {
		return userActivityId;
	}

	public void setUserActivityId(String id) {
		this.userActivityId = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String date) {
		this.createdDate = date;
	}

	/**
	 * Compares the raw code against each constant in turn and returns the matching string
	 * resource; for example, "use_reward" gives last_clients_act_type_reward. An unknown code
	 * returns "" rather than the code itself.
	 */
	public String getActivityType() {
		if (activityType.equals(ClientActivity.ACT_TYPE_CHECKIN)) {
			return mFragment.getString(R.string.last_clients_act_type_checkin);
		}
		else if (activityType.equals(ClientActivity.ACT_TYPE_RECOMMENDING)) {
			return mFragment.getString(R.string.last_clients_act_type_recmnd);
		}
		else if (activityType.equals(ClientActivity.ACT_TYPE_REFERRED)) {
			return mFragment.getString(R.string.last_clients_act_type_refer);
		}
		else if (activityType.equals(ClientActivity.ACT_TYPE_USE_REWARD)) {
			return mFragment.getString(R.string.last_clients_act_type_reward);
		}
		else if (activityType.equals(ClientActivity.ACT_TYPE_POINTS_UPDATE)) {
			return mFragment.getString(R.string.last_clients_act_type_points_upd);
		}
		else if (activityType.equals(ClientActivity.ACT_TYPE_USER_REG)) {
			return mFragment.getString(R.string.last_clients_act_user_reg);
		}
		else if (activityType.equals(ClientActivity.ACT_TYPE_REFERRED_REG)) {
			return mFragment.getString(R.string.last_clients_act_ref_reg);
		}
		else if (activityType.equals(ClientActivity.ACT_TYPE_FB_REG)) {
			return mFragment.getString(R.string.last_clients_act_fb_reg);
		}
		else {
			return "";
		}
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getEmail() {
		// "null" becomes "" so a display shows nothing instead of the word, while the stored value
		// keeps "null".
		if (email.equals("null"))
			return "";
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellphone() {
		if (cellphone.equals("null"))
			return "";
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getFirstName() {
		if (firstName.equals("null"))
			return "";
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		if (lastName.equals("null"))
			return "";
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPoints() {
		return this.points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	/**
	 * Unlike the single-name getters, this checks the raw fields. For example, firstName "A" with
	 * lastName "null" returns "A", and two present names are joined with one space.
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

	/**
	 * Returns the accumulativePoints string as loaded, with no parsing.
	 */
	public String getAccumulativePoints() {
		return accPoints;
	}

	public void setAccumulativePoints(String points) {
		this.accPoints = points;
	}
}
