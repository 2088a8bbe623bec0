/*
 * Parses one statistics series (type, period and an info_array of points) into StatsGraphPoint
 * objects. It also builds a parallel array of their num values for graphing and tracks the
 * smallest and largest value.
 */
package com.jalnevo.loyalty.businessClasses;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsData {
	/**
	 * Values expected in the type and period keys; the constructor stores whatever strings arrive
	 * without checking them against these.
	 */
	public static final String STATS_DATA_TYPE_CUSTOMERS="CUSTOMERS";
	public static final String STATS_DATA_TYPE_PUNCHES="PUNCHES";
	
	public static final String STATS_DATA_PERIOD_WEEK="WEEK";
	public static final String STATS_DATA_PERIOD_3MONTH="3MONTH";
	public static final String STATS_DATA_PERIOD_YEAR="YEAR";

	private ArrayList<StatsGraphPoint> mPoints;
	private double[] doubleArray;
	private String mType;
	private String mPeriod;
	
	private double minVal;
	private double maxVal;
	
	public ArrayList<StatsGraphPoint> getPoints() {
		return mPoints;
	}
	
	
	public double[] getPointsArray() {
		return doubleArray;
	}


	public double getMinPoint(){
		return minVal;
		
	}
	public double getMaxPoint(){
		
		return maxVal;
	}
	
	/**
	 * A JSONException from a missing type, period or info_array stops parsing with the value array
	 * still null and min and max left at 0.
	 */
	public StatsData(JSONObject data){
		try {
			this.mPoints = new ArrayList<StatsGraphPoint>();
			this.setType(data.getString("type"));
			this.setPeriod(data.getString("period"));
			JSONArray dataArray=data.getJSONArray("info_array");
			int i=0;
			for(int j=0;j<dataArray.length();j++){
				// The cast throws ClassCastException, which is not caught here, if an entry is not
				// an object.
				JSONObject jObject=(JSONObject)dataArray.get(j);
				StatsGraphPoint point=new StatsGraphPoint(jObject);
				mPoints.add(point);
			}
			// Min and max start at 0, so the range always includes 0. Nums 3, 7, 5 give min 0 and
			// max 7; nums -2, -5 give min -5 and max 0; an empty array gives 0 and 0.
			minVal=0;
			maxVal=0;
			doubleArray = new double[mPoints.size()];
			for (StatsGraphPoint point:mPoints){
				// A num that is not numeric throws NumberFormatException, which the JSONException
				// catch does not handle.
				double val=Double.valueOf(point.getNum());
				doubleArray [i++]=val;
				
				minVal=Math.min(minVal, val);
				maxVal=Math.max(maxVal, val);
				
				
			}
			
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public String getType() {
		return mType;
	}




	public void setType(String type) {
		this.mType = type;
	}




	public String getPeriod() {
		return mPeriod;
	}




	public void setPeriod(String period) {
		this.mPeriod = period;
	}

	
	
}
