/*
 * Wraps one statistics reply from the server in a read-only object holding fifteen counts. The
 * constructor copies customer, punch and reward counts out of the given JSONObject. The getters
 * hand those values back unchanged. All fields are Strings, so callers must parse them if they
 * need numbers.
 */
package com.jalnevo.loyalty.businessClasses;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsHighlights {
    /**
     * The fields form three groups of five: customers, punches and rewards. Each group holds an
     * all-time total plus counts for today and the last 7, 30 and 365 days. Only the constructor
     * assigns them.
     */
    private String mTotalNumCustomers;
    private String mTodayNumCustomers;
    private String mLast7DaysNumCustomers;
    private String mLast30DaysNumCustomers;
    private String mLast365DaysNumCustomers;

    private String mTotalNumPunches;
    private String mTodayNumPunches;
    private String mLast7DaysNumPunches;
    private String mLast30DaysNumPunches;
    private String mLast365DaysNumPunches;

    private String mTotalNumRewards;
    private String mTodayNumRewards;
    private String mLast7DaysNumRewards;
    private String mLast30DaysNumRewards;
    private String mLast365DaysNumRewards;

    /**
     * Keys are read one at a time in the order written. A missing key makes getString throw
     * JSONException, which ends the block: fields read before it keep their values, and it and all
     * later ones stay null. For example, if only "Last7DaysNumPunches" is absent, the 5 customer
     * fields plus TotalNumPunches and TodayNumPunches are set, and the other 8 are null. A null
     * jObj throws NullPointerException, which this catch does not stop.
     */
    public StatsHighlights(JSONObject jObj) {
        try {
            // CUSTOMERS DATA
            mTotalNumCustomers = jObj.getString("TotalNumCustomers");
            mTodayNumCustomers = jObj.getString("TodayNumCustomers");
            mLast7DaysNumCustomers = jObj.getString("Last7DaysNumCustomers");
            mLast30DaysNumCustomers = jObj.getString("Last30DaysNumCustomers");
            mLast365DaysNumCustomers = jObj.getString("Last365DaysNumCustomers");

            // PUNCHES DATA
            mTotalNumPunches = jObj.getString("TotalNumPunches");
            mTodayNumPunches = jObj.getString("TodayNumPunches");
            mLast7DaysNumPunches = jObj.getString("Last7DaysNumPunches");
            mLast30DaysNumPunches = jObj.getString("Last30DaysNumPunches");
            mLast365DaysNumPunches = jObj.getString("Last365DaysNumPunches");

            // REWARDS DATA
            mTotalNumRewards = jObj.getString("TotalNumRewards");
            mTodayNumRewards = jObj.getString("TodayNumRewards");
            mLast7DaysNumRewards = jObj.getString("Last7DaysNumRewards");
            mLast30DaysNumRewards = jObj.getString("Last30DaysNumRewards");
            mLast365DaysNumRewards = jObj.getString("Last365DaysNumRewards");
        } catch (JSONException e) {
        }
    }

    /**
     * Each getter returns its stored String as is, which is null when the constructor stopped
     * before reaching that key.
     */
    public String getTotalNumCustomers() {
        return mTotalNumCustomers;
    }

    public String getTodayNumCustomers() {
        return mTodayNumCustomers;
    }

    public String getLast7DaysNumCustomers() {
        return mLast7DaysNumCustomers;
    }

    public String getLast30DaysNumCustomers() {
        return mLast30DaysNumCustomers;
    }

    public String getLast365DaysNumCustomers() {
        return mLast365DaysNumCustomers;
    }

    public String getTotalNumPunches() {
        return mTotalNumPunches;
    }

    public String getTodayNumPunches() {
        return mTodayNumPunches;
    }

    public String getLast7DaysNumPunches() {
        return mLast7DaysNumPunches;
    }

    public String getLast30DaysNumPunches() {
        return mLast30DaysNumPunches;
    }

    public String getLast365DaysNumPunches() {
        return mLast365DaysNumPunches;
    }

    public String getTotalNumRewards() {
        return mTotalNumRewards;
    }

    public String getTodayNumRewards() {
        return mTodayNumRewards;
    }

    public String getLast7DaysNumRewards() {
        return mLast7DaysNumRewards;
    }

    public String getLast30DaysNumRewards() {
        return mLast30DaysNumRewards;
    }

    public String getLast365DaysNumRewards() {
        return mLast365DaysNumRewards;
    }
}
