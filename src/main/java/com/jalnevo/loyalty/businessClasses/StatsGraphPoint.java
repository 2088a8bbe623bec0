/*
 * Holds one graph point's date, num and accumulated strings read from JSON. It also parses the
 * date through Utils with the pattern yyyy-MM-dd HH:mm:ss, so that the label getters can format it
 * as week and month, weekday or month.
 */
package com.jalnevo.loyalty.businessClasses;

import com.jalnevo.loyalty.util.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsGraphPoint {
	private String mDate;
	private Date mDateInDateFormat;
	private String mNum;
	private String mAaccumulated;

	/**
	 * A missing key stops parsing here: a missing date leaves all three fields null, and a missing
	 * num leaves num and accumulated null.
	 */
	public StatsGraphPoint(JSONObject point){
		try {
			this.setDate(point.getString("date"));
			this.setNum(point.getString("num"));
			this.setAaccumulated(point.getString("accumulated"));
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public String getDate() {
		return mDate;
	}
	
	public String getWeekandMonth() {
		return Utils.getWeekandMonth(mDateInDateFormat);
	}
	
	public String getDayOfWeek() {
		return Utils.getDayOfWeek(mDateInDateFormat);
	}
	
	public String getMonth() {
		return Utils.getMonth(mDateInDateFormat);
	}
	public String getWeekOfMonth() {
		return mDate;
	}
	
	/**
	 * Stores the raw text and its parsed Date together, so changing the date through this setter
	 * keeps the label getters in step with it.
	 */
	public void setDate(String date) {
		this.mDate = date;
		mDateInDateFormat = Utils.getDateFromGMTString(date, "yyyy-MM-dd HH:mm:ss");
		
	}
	public String getNum() {
		return mNum;
	}
	public void setNum(String num) {
		this.mNum = num;
	}
	public String getAaccumulated() {
		return mAaccumulated;
	}
	public void setAaccumulated(String aaccumulated) {
		this.mAaccumulated = aaccumulated;
	}
	
	
}
