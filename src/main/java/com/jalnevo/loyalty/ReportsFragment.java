/*
 * Shows a seller's statistics in three tabs: a highlights overview, a customers bar chart and a
 * punches bar chart. onCreateView wires the views, spinners and tabs, then checks the seller's
 * live data: if it is missing the app is restarted, if analytics is disabled a message replaces
 * the content, otherwise a background task fetches the highlights. Each spinner selection starts a
 * background task that requests one stats type over one period. Its reply is stored in the shared
 * fields mStatsData, mType and mPeriod, and the chart is then drawn in the tab matching the type
 * the server sent back. Both purchase links forward to a listener that the host must register.
 */
package com.jalnevo.loyalty;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.IsLiveData;
import com.jalnevo.loyalty.businessClasses.PunchCardProgram;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.StatsData;
import com.jalnevo.loyalty.businessClasses.StatsGraphPoint;
import com.jalnevo.loyalty.businessClasses.StatsHighlights;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;
import com.jalnevo.loyalty.utilChart.ChartUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the seller's statistics: highlights, customers chart and punches chart.
 */
public class ReportsFragment extends Fragment
{
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String TAG = "ReportsTag";
    /**
     * The tab tags identify the tabs both when they are created and in the tab-change callback, so
     * each tag must stay unique.
     */
    public static final String TAB_HIGHLIGHTS_TAG = "HIGHLIGHTS_TAG";
    public static final String TAB_CUSTOMERS_TAG = "CUSTOMERS_TAG";
    public static final String TAB_PUNCHES_TAG = "PUNCHES_TAG";

    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;
    /**
     * The inflated root is kept so onCreateView can return it even on the early restart path.
     */
    private View rootView;

    //Linear layouts
    private LinearLayout mLayoutCustChart;
    private LinearLayout mLayoutPunchChart;
    private LinearLayout mMainLL;

    //Views
    private ProgressBar mProgresBar;
    private TabHost mTabHost;
    private Spinner mCustSpinner;
    private Spinner mPunchSpinner;
    private TextView mNoDataTV;
    private TextView mProgNameTV;
    private TextView mCustTodayTV;
    private TextView mCustMonthTV;
    private TextView mCustTotalTV;
    private TextView mPunchTodayTV;
    private TextView mPunchMonthTV;
    private TextView mPunchTotalTV;
    private TextView mRewardTodayTV;
    private TextView mRewardMonthTV;
    private TextView mRewardTotalTV;
    private TextView mCustomersQuotaTV;
    private TextView mMessageBalanceTV;
    private TextView mChangePlanTV;
    private TextView mBuyMoreMessagesTV;

    // Business classes
    public StatsData mStatsData;
    /**
     * Written by SellerStatsHighlights on its background thread and read on the UI thread by
     * UpdateGuiWithStatsHighlights, which the task calls only after a successful load.
     */
    private StatsHighlights mStatsHighlights;

    /**
     * Stays null until the host registers it; clicks on the purchase links are ignored while it is
     * null.
     */
    private OnChangePlanPressListener mOnChangePlanPressListener;

    private GraphicalView mChartView;
    private ArrayList<String> mPeriodList;
    /**
     * mType and mPeriod are copied from the server's last stats reply rather than from the
     * request, and mType alone decides which chart UpdateGuiWithStatsData rebuilds.
     */
    private String mType;
    private String mPeriod;

    /**
     * The host implements this to react when either the change-plan link or the buy-more-messages
     * link is tapped.
     */
    public interface OnChangePlanPressListener {
        public void onPurchase ();
    };

    public OnChangePlanPressListener getOnChangePlanPressListener() {
        return mOnChangePlanPressListener;
    }

    /**
     * Sets the same field that getOnChangePlanPressListener returns, so one listener serves both
     * purchase links.
     */
    public void setOnPurchasePressListener(OnChangePlanPressListener listener) {
        this.mOnChangePlanPressListener = listener;
    }

    public void ReportsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set Exception handler
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        // getArguments() is dereferenced directly, so the fragment must receive an arguments
        // bundle before it is created.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment
            // arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the reports view
        rootView = inflater.inflate(R.layout.fragment_reports_new_v2, container, false);

        // The class comparison is exact, so the header shows only when the host is
        // ItemListActivity itself and not a subclass of it.
        if (getActivity().getClass().equals(ItemListActivity.class))
            rootView.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.header_layout).setVisibility(View.GONE);

        Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.reports_main_layout), Utils.MAIN_FONT);

        // Define GFX objects
        mProgresBar = (ProgressBar) rootView.findViewById(R.id.reports_progressBar);
        mNoDataTV = (TextView) rootView.findViewById(R.id.reports_nodata_tv);
        mMainLL = (LinearLayout) rootView.findViewById(R.id.reports_main_ll);

        //Textviews
        mCustomersQuotaTV = (TextView) rootView.findViewById(R.id.rep_customers_quota_tv);
        mProgNameTV = (TextView) rootView.findViewById(R.id.rep_prog_name_tv);
        mMessageBalanceTV = (TextView) rootView.findViewById(R.id.rep_message_balance_tv);
        mChangePlanTV = (TextView) rootView.findViewById(R.id.rep_change_plan_tv);
        // The change-plan and buy-more-messages links run identical handlers that both call
        // onPurchase on the registered listener.
        mChangePlanTV.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnChangePlanPressListener != null) {
                    Log.e("run", "hello dana:mOnChangePlanPressListener !!!");
                    mOnChangePlanPressListener.onPurchase();
                }
            }
        });
        mBuyMoreMessagesTV = (TextView) rootView.findViewById(R.id.rep_buy_more_messages_tv);
        mBuyMoreMessagesTV.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnChangePlanPressListener != null) {
                    Log.e("run", "hello dana:mOnChangePlanPressListener !!!");
                    mOnChangePlanPressListener.onPurchase();
                }
            }
        });

        mCustTodayTV = (TextView) rootView.findViewById(R.id.rep_cust_today_tv);
        mCustMonthTV = (TextView) rootView.findViewById(R.id.rep_cust_month_tv);
        mCustTotalTV = (TextView) rootView.findViewById(R.id.rep_cust_total_tv);

        mPunchTodayTV = (TextView) rootView.findViewById(R.id.rep_punch_today_tv);
        mPunchMonthTV = (TextView) rootView.findViewById(R.id.rep_punch_month_tv);
        mPunchTotalTV = (TextView) rootView.findViewById(R.id.rep_punch_total_tv);

        mRewardTodayTV = (TextView) rootView.findViewById(R.id.rep_reward_today_tv);
        mRewardMonthTV = (TextView) rootView.findViewById(R.id.rep_reward_month_tv);
        mRewardTotalTV = (TextView) rootView.findViewById(R.id.rep_reward_total_tv);

        //Linear layouts
        mLayoutCustChart = (LinearLayout) rootView.findViewById(R.id.reports_cust_chart);
        mLayoutPunchChart = (LinearLayout) rootView.findViewById(R.id.reports_punches_chart);

        //Spinners
        mCustSpinner = (Spinner) rootView.findViewById(R.id.report_cust_spinner);
        mPunchSpinner = (Spinner) rootView.findViewById(R.id.report_punch_spinner);
        // These server period codes are kept in the same order as the spinner labels built below,
        // so a spinner position indexes this list directly.
        mPeriodList = new ArrayList<String>();
        mPeriodList.add("WEEK");
        mPeriodList.add("3MONTH");
        mPeriodList.add("YEAR");

        List<String> PeriodSpinnerList = new ArrayList<String>();
        PeriodSpinnerList.add(getString(R.string.reports_passed_week));
        PeriodSpinnerList.add(getString(R.string.reports_passed_quarter));
        PeriodSpinnerList.add(getString(R.string.reports_passed_year));

        // Each spinner gets its own adapter, but both adapters are built over the same label list.
        ArrayAdapter<String> periodDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, PeriodSpinnerList);
        periodDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCustSpinner.setAdapter(periodDataAdapter);

        ArrayAdapter<String> periodDataAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, PeriodSpinnerList);
        periodDataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPunchSpinner.setAdapter(periodDataAdapter1);

        // A Spinner reports its initial selection once it is laid out, so each chart requests its
        // first period, "WEEK", without any tap from the user.
        mCustSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Example: choosing the third label, position 2, requests "CUSTOMERS" data for
                // "YEAR".
                getSellerStatsDataAsync ("CUSTOMERS", mPeriodList.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mPunchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                getSellerStatsDataAsync ("PUNCHES", mPeriodList.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        // Initialize Tabs
        mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // setup() must run before addTab when a TabHost is obtained through findViewById rather
        // than from a TabActivity.
        mTabHost.setup();

        TabHost.TabSpec spec1 = mTabHost.newTabSpec(TAB_HIGHLIGHTS_TAG);
        TabHost.TabSpec spec2 = mTabHost.newTabSpec(TAB_CUSTOMERS_TAG);
        TabHost.TabSpec spec3 = mTabHost.newTabSpec(TAB_PUNCHES_TAG);

        spec1.setIndicator(getString(R.string.reports_title_overview));
        spec1.setContent(R.id.rep_tab1);

        spec2.setIndicator(getString(R.string.reports_title_customers));
        spec2.setContent(R.id.rep_tab2);

        spec3.setIndicator(getString(R.string.reports_title_punches));
        spec3.setContent(R.id.rep_tab3);

        mTabHost.addTab(spec1);
        mTabHost.addTab(spec2);
        mTabHost.addTab(spec3);

        // The child indices follow the order of the addTab calls above and are valid only after
        // all three tabs have been added.
        View tabView1 = mTabHost.getTabWidget().getChildAt(0);
        View tabView2 = mTabHost.getTabWidget().getChildAt(1);
        View tabView3 = mTabHost.getTabWidget().getChildAt(2);
        tabView1.setBackgroundResource(R.drawable.tab_indicator_ab_example_new);
        tabView2.setBackgroundResource(R.drawable.tab_indicator_ab_example_new);
        tabView3.setBackgroundResource(R.drawable.tab_indicator_ab_example_new);

        // Change the tab select/unselected font colors
        TextView tabTitle= (TextView) tabView1.findViewById(android.R.id.title);
        TextView tabTitle2= (TextView) tabView2.findViewById(android.R.id.title);
        TextView tabTitle3= (TextView) tabView3.findViewById(android.R.id.title);
        tabTitle.setTextColor(this.getResources().getColorStateList(R.color.tab_indicator_text));
        tabTitle2.setTextColor(this.getResources().getColorStateList(R.color.tab_indicator_text));
        tabTitle3.setTextColor(this.getResources().getColorStateList(R.color.tab_indicator_text));

        // Set listener on Tab Change
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String arg0) {
                // None of the branches does any work, so switching tabs never triggers a load; the
                // data is fetched only by the spinners and by the highlights task.
                if(arg0.equals(TAB_HIGHLIGHTS_TAG)){
                }else if (arg0.equals(TAB_CUSTOMERS_TAG)){
                }
                else if (arg0.equals(TAB_PUNCHES_TAG)){
                }
            }       });

        // Lock on current program
        Seller seller = Seller.getInstance();
        // A null live-data object restarts the app and returns the view without starting any
        // request.
        IsLiveData isLiveData = seller.getIsLiveData (getActivity());
        if (isLiveData == null){ // restart the app on problem
            Utils.restartApp (getActivity());
            return rootView;
        }

        // Show No Data TV if enableAnalitics is false in the current program
        if (isLiveData.isEnableAnalitics()) {
            getSellerStatsHighlightsAsync();
        } else {
            PunchCardProgram program = seller.getCurrentProgram(getActivity());
            String msg;
            // The message names the current program as reported by the seller object.
            msg = String.format("The Analytics screen is not supported on the %s program.\n" +
                    "Please upgrade your program."  , program.getName ());
            mNoDataTV.setText(msg);
            mNoDataTV.setVisibility (View.VISIBLE);
            // The main layout is hidden so that only the message remains visible.
            mMainLL.setVisibility(View.GONE);
        }

        return rootView;
    }

    /*
     * ==========================================================================================================
     * *******************************************  Async Tasks  ****************************************************
     * ==========================================================================================================
     * */
    private class SellerStatsHighlights extends AsyncTask<String, Void, String>
    {
        /**
         * This TAG shadows the fragment's TAG inside the task.
         */
        final String TAG = "responseProcess";

        /**
         * Both tasks share this one progress bar, so whichever task finishes first hides it, even
         * if the other task is still running.
         */
        @Override
        protected void onPreExecute()
        {
            // UI Updates -  show progress bar
            mProgresBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params)
        {

            JSONObject response = null;
            String message="";
            // The local variable has the same name as the class, so the class is reached through
            // its fully qualified name; after this line, Seller refers to the instance.
            Seller Seller = com.jalnevo.loyalty.businessClasses.Seller.getInstance();

            // The request is issued through this object, and its outcome is read back from the
            // same object afterwards with getReturnObject.
            BBServerCom cs = new BBServerCom(getActivity());
            cs.getSellerStatsHighlights( Seller.getSellerId(), Seller.getSellerPUI(), Seller.getLt());

            try
            {
                // Outcome codes: a null reply gives "ConnectionError", a reply without a "message"
                // key throws and gives "GeneralError", and any other reply passes the server's own
                // message through unchanged.
                response = cs.getReturnObject();
                if (response == null)
                    message = "ConnectionError";
                else
                    message = response.getString("message");
            }
            catch (JSONException e)
            {
                message = "GeneralError";
                e.printStackTrace();
            }

            // Map JSON to the stats highlights object
            if (message.equals("success")){
                // The highlights are replaced only on "success"; after any failure, the previous
                // object, or null, is left in place.
                mStatsHighlights = new StatsHighlights (response);
            }

            return message;
        }


        @Override
        protected void onPostExecute(String message)
        {
            // Hide the Progress animation
            mProgresBar.setVisibility(View.INVISIBLE);
            // On any result other than "success", only the progress bar changes and the views keep
            // their previous values.
            if (message.equals ("success")){
                UpdateGuiWithStatsHighlights();
            }
        }
    }

    private class SellerStatsData extends AsyncTask<String, Void, String>
    {
        final String TAG = "responseProcess";

        @Override
        protected void onPreExecute()
        {
            // UI Updates -  show progress bar
            mProgresBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params)
        {

            JSONObject response = null;
            String message="";
            // The parameters arrive in the order getSellerStatsDataAsync passes them: params[0] is
            // the type and params[1] is the period.
            String statsPeriod = params[1];
            Seller Seller = com.jalnevo.loyalty.businessClasses.Seller.getInstance();

            BBServerCom cs = new BBServerCom(getActivity());
            cs.getSellerStatsData( Seller.getSellerId(), Seller.getSellerPUI(), Seller.getLt(), params[0], statsPeriod);

            try
            {
                response = cs.getReturnObject();
                if (response == null)
                    message = "ConnectionError";
                else
                    message = response.getString("message");
            }
            catch (JSONException e)
            {
                message = "GeneralError";
                e.printStackTrace();
            }

            // Map JSON to the stats data object
            if (message.equals("success")){
                // If any of these reads throws, the three fields are reset. mType then becomes "",
                // which matches neither chart in UpdateGuiWithStatsData, so the "success" result
                // still returned draws nothing.
                try {
                    mStatsData = new StatsData (response);
                    mType = response.getString("type");
                    mPeriod = response.getString("period");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mStatsData = null;
                    mType = "";
                    mPeriod = "";
                }

            }

            return message;
        }


        @Override
        protected void onPostExecute(String message)
        {
            // Hide the Progress animation
            mProgresBar.setVisibility(View.INVISIBLE);
            // The chart is chosen from the mType stored by doInBackground, so the reply's type,
            // not the spinner that started the request, picks the tab.
            if (message.equals ("success")){
                UpdateGuiWithStatsData();
            }
        }
    }

    /*
     * ==========================================================================================================
     * *******************************************  Private Methods  ***********************************************
     * ==========================================================================================================
     * */
    private void getSellerStatsHighlightsAsync (){

        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        SellerStatsHighlights task = new SellerStatsHighlights();
        task.execute();
    }

    private void getSellerStatsDataAsync (String type, String period){

        SellerStatsData task = new SellerStatsData();
        // The argument order must match the params indices read in SellerStatsData.doInBackground.
        task.execute(type, period);
    }

    public void UpdateGuiWithStatsHighlights (){

         // Code Guard. To handle a case when getActivity() is null
        if (getActivity() == null){
            return;
        }

        // Lock on current program
        Seller seller = Seller.getInstance();
        // The live data is fetched again here, so the quota and message balance reflect its state
        // at update time rather than at view creation.
        IsLiveData isLiveData = seller.getIsLiveData (getActivity());
        if (isLiveData == null){ // restart the app on problem
            Utils.restartApp (getActivity());
            return;
        }
        PunchCardProgram program = seller.getCurrentProgram(getActivity());

        // Define Textviews
        mCustomersQuotaTV.setText(isLiveData.getNumberOfUsers() + "/" +  isLiveData.getMaxUsers());
        mProgNameTV.setText(program.getName());
        mMessageBalanceTV.setText(Integer.toString(isLiveData.getMessageBalance()));

        // Each row shows the count for today, the last 30 days and the total, all taken from the
        // last successful highlights reply.
        mCustTodayTV.setText(mStatsHighlights.getTodayNumCustomers());
        mCustMonthTV.setText(mStatsHighlights.getLast30DaysNumCustomers());
        mCustTotalTV.setText(mStatsHighlights.getTotalNumCustomers());

        mPunchTodayTV.setText(mStatsHighlights.getTodayNumPunches());
        mPunchMonthTV.setText(mStatsHighlights.getLast30DaysNumPunches());
        mPunchTotalTV.setText(mStatsHighlights.getTotalNumPunches());

        mRewardTodayTV.setText(mStatsHighlights.getTodayNumRewards());
        mRewardMonthTV.setText(mStatsHighlights.getLast30DaysNumRewards());
        mRewardTotalTV.setText(mStatsHighlights.getTotalNumRewards());
    }

    public void UpdateGuiWithStatsData (){
        // Update the correct chart
        try {
            // Any exception thrown while building a chart is dropped here, and the previous chart
            // stays in its tab.
            if (mType.equals("CUSTOMERS")){
                buildChartCust ();
            } else
            if (mType.equals("PUNCHES")){
                buildChartPunches ();
            }
        } catch (Exception e){}

    }

    // Customers Stats Charts
    private void buildChartCust () {

        // The renderer is built from a single colour, which is why only series renderer 0 is
        // configured below.
        final int[] COLORS = new int[]{ getResources().getColor(R.color.reports_bars) };

        String chartTitle = getString(R.string.reports_new_customers);
        String xTitle = "";
        String yTitle= "";

        // The titles and labels use the period held in mStatsData, not the mPeriod field copied
        // from the reply.
        String period = mStatsData.getPeriod();
        String[] titles = new String[1];
        if (period.equals("WEEK")){
            titles = new String[] { getString(R.string.reports_this_week)};
            xTitle = getString(R.string.reports_days);
            yTitle = getString(R.string.reports_new_customers);
        } else
        if (period.equals("3MONTH")){
            titles = new String[] { getString(R.string.reports_this_quarter)};
            xTitle = getString(R.string.reports_months);
            yTitle = getString(R.string.reports_new_customers);
        } else {
            // Any period other than "WEEK" or "3MONTH", including "YEAR", falls into this branch.
            titles = new String[] { getString(R.string.reports_this_year)};
            xTitle = getString(R.string.reports_months);
            yTitle = getString(R.string.reports_new_customers);
        }

        List<double[]> values = new ArrayList<double[]>();
        values.add(mStatsData.getPointsArray());
        values.add(mStatsData.getPointsArray());

        XYMultipleSeriesRenderer renderer = ChartUtil.buildBarRenderer(COLORS);

        // For example, a WEEK reply with 7 points gives an x range of 0.5 to 7.5, so bars at 1 to
        // 7 sit centred with half-unit margins; a maximum of 12 gives a y range of 0 to 17, which
        // leaves room above the tallest bar for its value label.
        ChartUtil.setChartSettings (renderer, chartTitle, xTitle, yTitle, 0.5, mStatsData.getPoints().size() + 0.5,
                0, mStatsData.getMaxPoint() + 5, Color.GRAY, Color.BLACK, Color.LTGRAY   );
        renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
        renderer.getSeriesRendererAt(0).setDisplayChartValuesDistance(15);
        renderer.getSeriesRendererAt(0).setChartValuesTextSize(20);
        // Zero numeric x labels means that only the text labels added in the loop below appear.
        renderer.setXLabels(0);
        // Labels start at 1 so that each label lines up with its bar's x position in the range set
        // above.
        int i = 1;
        for (StatsGraphPoint point : mStatsData.getPoints()){
            if (mStatsData.getPeriod().equals("WEEK")){
                renderer.addXTextLabel(i++, point.getDayOfWeek());
            } else if (mStatsData.getPeriod().equals("3MONTH")){
                renderer.addXTextLabel(i++, point.getWeekandMonth());
            } else {
                renderer.addXTextLabel(i++, point.getMonth());
            }
        }

        renderer.setYLabels(10);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        // Panning is allowed along the x axis only.
        renderer.setPanEnabled(true, false);
        renderer.setZoomRate(1.1f);
        renderer.setBarSpacing(0.5);
        mChartView = ChartFactory.getBarChartView(getActivity(), ChartUtil.buildBarDataset(titles, values),
                renderer, BarChart.Type.STACKED);

        // Removing the old view first makes a new selection replace the chart instead of stacking
        // another one below it.
        mLayoutCustChart.removeAllViews();
        mLayoutCustChart.addView(mChartView, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

    }

    // Punches Stats Charts
    private void buildChartPunches () {

        // Same layout as the customers chart, but with one data series and punch-specific titles;
        // only series renderer 0 exists, matching the single colour.
        final int[] COLORS = new int[]{ getResources().getColor(R.color.reports_bars) };

        String chartTitle = getString(R.string.reports_title_punches);
        String xTitle = "";
        String yTitle= "";

        // As with customers, "WEEK" and "3MONTH" get their own titles, and every other period is
        // titled as a year.
        String period = mStatsData.getPeriod();
        String[] titles = new String[1];
        if (period.equals("WEEK")){
            titles = new String[] { getString(R.string.reports_this_week)};
            xTitle = getString(R.string.reports_days);
            yTitle = getString(R.string.reports_title_punches);
        } else
        if (period.equals("3MONTH")){
            titles = new String[] { getString(R.string.reports_this_quarter)};
            xTitle = getString(R.string.reports_months);
            yTitle = getString(R.string.reports_title_punches);
        } else {
            titles = new String[] { getString(R.string.reports_this_year)};
            xTitle = getString(R.string.reports_months);
            yTitle = getString(R.string.reports_title_punches);
        }

        List<double[]> values = new ArrayList<double[]>();
        values.add(mStatsData.getPointsArray());

        XYMultipleSeriesRenderer renderer = ChartUtil.buildBarRenderer(COLORS);

        // The range follows the same rule as the customers chart: x from 0.5 to the point count
        // plus 0.5, and y from 0 to the maximum point plus 5.
        ChartUtil.setChartSettings (renderer, chartTitle, xTitle, yTitle, 0.5, mStatsData.getPoints().size() + 0.5, 0, mStatsData.getMaxPoint() + 5, Color.GRAY, Color.BLACK, Color.LTGRAY   );
        renderer.getSeriesRendererAt(0).setDisplayChartValues(true);
        renderer.getSeriesRendererAt(0).setDisplayChartValuesDistance(15);
        renderer.getSeriesRendererAt(0).setChartValuesTextSize(20);
        // Numeric x labels are turned off so that only the period labels from the loop show,
        // placed from position 1 upward to match the bars.
        renderer.setXLabels(0);
        int i = 1;
        for (StatsGraphPoint point : mStatsData.getPoints()){
            if (mStatsData.getPeriod().equals("WEEK")){
                renderer.addXTextLabel(i++, point.getDayOfWeek());
            } else if (mStatsData.getPeriod().equals("3MONTH")){
                renderer.addXTextLabel(i++, point.getWeekandMonth());
            } else {
                renderer.addXTextLabel(i++, point.getMonth());
            }
        }

        renderer.setYLabels(10);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(true, false);
        renderer.setZoomRate(1.1f);
        renderer.setBarSpacing(0.5);
        mChartView = ChartFactory.getBarChartView(getActivity(), ChartUtil.buildBarDataset(titles, values), renderer, BarChart.Type.STACKED);

        // The punches layout is cleared before each redraw, so only the newest chart remains in
        // it.
        mLayoutPunchChart.removeAllViews();
        mLayoutPunchChart.addView(mChartView, new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
