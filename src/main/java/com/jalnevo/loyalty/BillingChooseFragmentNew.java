/*
 * Shows a two-tab purchase screen, with subscription programs on one tab and SMS message packs on
 * the other, and runs Google Play billing for them. Each item is a child fragment built from the
 * seller's cached lists. Once the view exists, a BillingClient connects, builds the SKU lists,
 * caches SkuDetails by SKU and consumes past one-time purchases. A child's selection launches the
 * billing flow. onPurchasesUpdated then consumes SMS packs or acknowledges subscriptions, and on
 * success the ReportPurchaseToBBuzzy task reports the purchase to the server, refreshes server
 * data and reloads the screen. The shared state is mBillingClient, the SKU lists and map built by
 * prepareSKUList, and mAcknowledgePurchase, which carries a purchase into its acknowledgement
 * callback.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.IsLiveData;
import com.jalnevo.loyalty.businessClasses.PunchCardProgram;
import com.jalnevo.loyalty.businessClasses.PunchCardProgramList;
import com.jalnevo.loyalty.businessClasses.SMSPack;
import com.jalnevo.loyalty.businessClasses.SMSPackList;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.ServerCheck;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered through setListener(this) in initPurchaseNew, so every purchase result from the
 * billing flow arrives in onPurchasesUpdated.
 */
public class BillingChooseFragmentNew extends Fragment implements PurchasesUpdatedListener {

    /**
     * Serves as the log tag and also as the fragment tag when refreshSelf puts a new instance into
     * item_detail_container.
     */
    public final static String TAG = "BillingTag";
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;

    /**
     * Assigned in setupTabs, which must run before anything reads the tabs.
     */
    private TabHost mTabHost;

    /**
     * Shown before each asynchronous billing or server call and hidden when its callback returns;
     * it is looked up in onCreateView, so it exists before any billing call.
     */
    private ProgressBar mProgBar;
    /**
     * Null until onViewCreated calls initPurchaseNew; the purchase, consume and acknowledge
     * methods all call through it.
     */
    private BillingClient mBillingClient;
    /**
     * Maps each SKU string to its SkuDetails; rebuilt empty by prepareSKUList and filled by both
     * SkuDetails queries, since they share one response listener.
     */
    private HashMap<String, SkuDetails> mSkuDetailsHash;
    /**
     * Program SKUs, queried as SUBS product type.
     */
    private List<String> mSubscriptionSkuList;
    /**
     * SMS pack SKUs, queried as INAPP; handlePurchase uses membership in this list to choose
     * consume over acknowledge.
     */
    private List<String> mSmsCampSkuList;
    /**
     * Holds both program and pack SKUs in one list.
     */
    private List<String> mAllSkuList;

    /**
     * Read once in onCreateView; its program id is passed to every program card.
     */
    private PunchCardProgram mCurrentProg;

    // Subscription purchase waiting for its acknowledgement result
    private Purchase mAcknowledgePurchase;

    static final int RC_REQUEST = 10001;

    /**
     * Phase sent with an acknowledged subscription; onPostExecute refreshes after it only when the
     * item type is SUBS.
     */
    public final static String BILLING_PHASE_PURCHASED = "PURCHASED";
    /**
     * Phase sent after an SMS pack is consumed; onPostExecute always refreshes after it.
     */
    public final static String BILLING_PHASE_CONSUMED = "CONSUMED";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BillingChooseFragmentNew() {
    }

    /**
     * getArguments() is dereferenced without a null check, so the fragment must be created with an
     * arguments bundle, as refreshSelf does.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without ARG_ITEM_ID, mItem stays null.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment
            // arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the process-wide default handler each time the view is created, so the newest
        // activity is the one handed to it.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_billing_new, container, false);

        //Init Tab Host
        setupTabs(rootView);

        mProgBar = (ProgressBar) rootView.findViewById(R.id.billing_progressBar);

        // Set the font of all views.
        Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.billing_main_frame), Utils.MAIN_FONT);

        // Fixed indexes below need at least 4 programs and 6 packs; shorter lists throw
        // IndexOutOfBoundsException.
        SMSPackList smsPackList = Seller.getInstance().getSMSPacks(getActivity());
        PunchCardProgramList progList = Seller.getInstance().getPrograms(getActivity());

        // define progListener for all BillingProgramFragmentNew
        BillingProgramFragmentNew.OnSelectListener progListener = new BillingProgramFragmentNew.OnSelectListener() {
            @Override
            public void onSelect(String googleSKU) {
                doPurchaseProgNew(googleSKU);
            }
        };

        // define packListener for all BillingSMSPackFragmentNew
        BillingSMSPackFragmentNew.OnSelectListener packListener = new BillingSMSPackFragmentNew.OnSelectListener() {
            @Override
            public void onSelect(String googleSKU) {
                Log.d(TAG, "OnSelectListener: " + googleSKU);

                Seller seller = Seller.getInstance();
                PunchCardProgram currentProgram = seller.getCurrentProgram(getActivity());
                IsLiveData isLiveData = seller.getIsLiveData(getActivity());
                // Missing live data restarts the app instead of purchasing, and return stops the
                // handler from using it.
                if (isLiveData == null) {
                    Utils.restartApp(getActivity());
                    return;
                }

                if (isLiveData.isEnableMarketingCampaign() == true) {
                    doPurchaseSMSPackNew(googleSKU);
                } else {

                    // The refusal message is built from the current program's name in the
                    // msg_no_campaign_body format.
                    String body = String.format(getString(R.string.msg_no_campaign_body),
                            currentProgram.getName());

                    Utils.messageToUser(getActivity(),
                            getString(R.string.msg_no_campaign_title),
                            body);
                }

            }
        };

        mCurrentProg = Seller.getInstance().getCurrentProgram(getActivity());
        // Both flags are computed once here and copied into every program card's bundle, so the
        // cards do not refresh them while the view lives.
        boolean bIsCurrentProgramExpired = Seller.getInstance().isCurrentProgramExpired(getActivity());
        boolean bIsCurrentProgramExceedQuota = Seller.getInstance().isCurrentProgramExceedQuota(getActivity());
        int nCurrentProgId = mCurrentProg.getProgramId();

        // Step1. Create and add <BillingProgramFragmentNew> instances.
        FragmentManager manager = getChildFragmentManager();

        BillingProgramFragmentNew progFragment;
        Bundle pBundle;
        FragmentTransaction transaction;

        // List positions 1 to 3 fill the three program containers; position 0 gets no card here.
        progFragment = new BillingProgramFragmentNew();
        pBundle = new Bundle();
        // Each card receives its program as JSON text under the key PunchCardProgram, plus the
        // current program's id and status flags.
        pBundle.putString("PunchCardProgram", progList.getPrograms().get(1).toJSON().toString());
        pBundle.putInt("CurrentProgId", nCurrentProgId);
        pBundle.putBoolean("isCurrentProgramExpired", bIsCurrentProgramExpired);
        pBundle.putBoolean("isCurrentProgramExceedQuota", bIsCurrentProgramExceedQuota);
        progFragment.setArguments(pBundle);
        progFragment.setOnSelectListener(progListener);
        transaction = manager.beginTransaction();
        // replace uses the container id and a distinct tag such as progFrag1, and each transaction
        // goes on the child back stack.
        transaction.replace(R.id.prgram_fragment_cont_1, progFragment, "progFrag1");
        transaction.addToBackStack(null);
        transaction.commit();

        progFragment = new BillingProgramFragmentNew();
        pBundle = new Bundle();
        pBundle.putString("PunchCardProgram", progList.getPrograms().get(2).toJSON().toString());
        pBundle.putInt("CurrentProgId", nCurrentProgId);
        pBundle.putBoolean("isCurrentProgramExpired", bIsCurrentProgramExpired);
        pBundle.putBoolean("isCurrentProgramExceedQuota", bIsCurrentProgramExceedQuota);
        progFragment.setArguments(pBundle);
        progFragment.setOnSelectListener(progListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.prgram_fragment_cont_2, progFragment, "progFrag2");
        transaction.addToBackStack(null);
        transaction.commit();

        progFragment = new BillingProgramFragmentNew();
        pBundle = new Bundle();
        pBundle.putString("PunchCardProgram", progList.getPrograms().get(3).toJSON().toString());
        pBundle.putInt("CurrentProgId", nCurrentProgId);
        pBundle.putBoolean("isCurrentProgramExpired", bIsCurrentProgramExpired);
        pBundle.putBoolean("isCurrentProgramExceedQuota", bIsCurrentProgramExceedQuota);
        progFragment.setArguments(pBundle);
        progFragment.setOnSelectListener(progListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.prgram_fragment_cont_3, progFragment, "progFrag3");
        transaction.addToBackStack(null);
        transaction.commit();

        // Step2. Create and add <BillingSMSPackFragmentNew> instances.
        BillingSMSPackFragmentNew packFragment;
        Bundle bundle;

        // Pack positions 0 to 5 fill the six containers smspack_fragment_cont_1 to _6, each
        // receiving its pack as JSON text under SMSPack.
        packFragment = new BillingSMSPackFragmentNew();
        bundle = new Bundle();
        bundle.putString("SMSPack", smsPackList.getPacks().get(0).toJSON().toString());
        packFragment.setArguments(bundle);
        packFragment.setOnSelectListener(packListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.smspack_fragment_cont_1, packFragment, "packFrag1");
        transaction.addToBackStack(null);
        transaction.commit();

        packFragment = new BillingSMSPackFragmentNew();
        bundle = new Bundle();
        bundle.putString("SMSPack", smsPackList.getPacks().get(1).toJSON().toString());
        packFragment.setArguments(bundle);
        packFragment.setOnSelectListener(packListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.smspack_fragment_cont_2, packFragment, "packFrag2");
        transaction.addToBackStack(null);
        transaction.commit();

        packFragment = new BillingSMSPackFragmentNew();
        bundle = new Bundle();
        bundle.putString("SMSPack", smsPackList.getPacks().get(2).toJSON().toString());
        packFragment.setArguments(bundle);
        packFragment.setOnSelectListener(packListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.smspack_fragment_cont_3, packFragment, "packFrag3");
        transaction.addToBackStack(null);
        transaction.commit();

        packFragment = new BillingSMSPackFragmentNew();
        bundle = new Bundle();
        bundle.putString("SMSPack", smsPackList.getPacks().get(3).toJSON().toString());
        packFragment.setArguments(bundle);
        packFragment.setOnSelectListener(packListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.smspack_fragment_cont_4, packFragment, "packFrag4");
        transaction.addToBackStack(null);
        transaction.commit();

        packFragment = new BillingSMSPackFragmentNew();
        bundle = new Bundle();
        bundle.putString("SMSPack", smsPackList.getPacks().get(4).toJSON().toString());
        packFragment.setArguments(bundle);
        packFragment.setOnSelectListener(packListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.smspack_fragment_cont_5, packFragment, "packFrag5");
        transaction.addToBackStack(null);
        transaction.commit();

        packFragment = new BillingSMSPackFragmentNew();
        bundle = new Bundle();
        bundle.putString("SMSPack", smsPackList.getPacks().get(5).toJSON().toString());
        packFragment.setArguments(bundle);
        packFragment.setOnSelectListener(packListener);
        transaction = manager.beginTransaction();
        transaction.replace(R.id.smspack_fragment_cont_6, packFragment, "packFrag6");
        transaction.addToBackStack(null);
        transaction.commit();

        // Shows the program status dialog every time this view is created.
        displayInfoToGUI(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Billing starts here, after onCreateView has set mProgBar, because the connection code
        // toggles the progress bar immediately.
        initPurchaseNew();
    }

    /**
     * Builds the status dialog from IsLiveData; with showDialog false it only checks that live
     * data exists and restarts the app if it does not.
     */
    private void displayInfoToGUI(boolean showDialog) {
        Activity activity = getActivity();
        // Returns quietly when the fragment is no longer attached, as can happen when a server
        // callback arrives late.
        if (activity == null) {
            return;
        }

        String strToDisplay = "";
        String strTitle = "";

        Seller seller = Seller.getInstance();
        PunchCardProgram currentProg = seller.getCurrentProgram(activity);

        int currentPunchCards;
        int maxPunchCardsAllowed;
        int availMsgBalance = 0;

        IsLiveData isLiveData = seller.getIsLiveData(activity);
        if (isLiveData == null) {
            Utils.restartApp(activity);
            return;
        }
        if (showDialog) {
            currentPunchCards = isLiveData.getNumberOfUsers();
            maxPunchCardsAllowed = isLiveData.getMaxUsers();
            availMsgBalance = isLiveData.getMessageBalance();

            // The body is filled in order with the program name, the current user count, the max
            // users and the message balance.
            strToDisplay = String.format(getString(R.string.msg_current_prog_info_body_new),
                    currentProg.getName(),
                    String.valueOf(currentPunchCards),
                    String.valueOf(maxPunchCardsAllowed),
                    String.valueOf(availMsgBalance));

            strTitle = getString(R.string.msg_current_prog_info_title);

            // Only the first matching case adds its text and title: free trial expiry, then
            // program expiry, then user quota; with none, the plain status text stays.
            if (isLiveData.isFreeProgramExpired()) {
                strToDisplay += getString(R.string.msg_free_trial_exp_body_2);
                strTitle = getString(R.string.msg_free_trial_exp_title);

            } else if (isLiveData.isProgramExpired()) {
                strToDisplay += getString(R.string.msg_program_exp_body_2);
                strTitle = getString(R.string.msg_prog_exp_title);

            } else if (isLiveData.isExceedUserQuota()) {
                strToDisplay += getString(R.string.msg_users_quota_exhausted_body);
                strTitle = getString(R.string.msg_users_quota_exhausted_title);
            }

            Utils.messageToUser(getActivity(),
                    strTitle,
                    strToDisplay);
        }
    }

    /**
     * Builds two tabs whose content views are R.id.tab1 (subscriptions) and R.id.tab2 (message
     * credit), then styles both tab titles the same way.
     */
    private void setupTabs(View rootView) {
        mTabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // setup() must be called before addTab on a TabHost that is found in a layout instead of a
        // TabActivity.
        mTabHost.setup();

        TabHost.TabSpec spec1 = mTabHost.newTabSpec("FirstTab");
        TabHost.TabSpec spec2 = mTabHost.newTabSpec("SecondTab");

        spec1.setIndicator(getString(R.string.subscribe));
        spec1.setContent(R.id.tab1);
        spec2.setIndicator(getString(R.string.buy_message_credit));
        spec2.setContent(R.id.tab2);

        mTabHost.addTab(spec1);
        mTabHost.addTab(spec2);

        // Child indexes 0 and 1 match the order of the addTab calls above.
        View tab1 = mTabHost.getTabWidget().getChildAt(0);
        View tab2 = mTabHost.getTabWidget().getChildAt(1);

        tab1.setBackgroundResource(R.drawable.tab_indicator_ab_example_new);
        tab2.setBackgroundResource(R.drawable.tab_indicator_ab_example_new);
        TextView tv = (TextView) tab1.findViewById(android.R.id.title);

        tv.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.DEFAULT);

        tv = (TextView) tab2.findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColorStateList(R.color.tab_indicator_text));
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typeface.DEFAULT);

    }

    @Override
    public void onDestroyView() {

        // Runs before super.onDestroyView while getActivity() is still available.
        Utils.unFreezOrientation(getActivity());

        super.onDestroyView();
    }

    /**
     * INVISIBLE instead of GONE keeps the bar's layout space, so the layout does not shift when it
     * toggles.
     */
    private void setProgressBarVisibility(boolean bValue) {
        if (bValue)
            mProgBar.setVisibility(View.VISIBLE);
        else
            mProgBar.setVisibility(View.INVISIBLE);
    }

    private void initPurchaseNew() {

        // Create Google Play Purchase Client
        Log.d(TAG, "initPurchaseNew");
        // setListener(this) routes purchase results to onPurchasesUpdated, and this library's
        // builder requires enablePendingPurchases before build().
        mBillingClient = BillingClient.newBuilder(getActivity()).setListener(this).enablePendingPurchases().build();
        setProgressBarVisibility(true);
        // Setup is asynchronous; the result arrives in mBillingClientStateListener.
        mBillingClient.startConnection(mBillingClientStateListener);
    }

    // Listener that's called when the billing client connection is set up or lost
    BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        // The progress bar is hidden first, and every step after that runs only when setup returns
        // OK.
        public void onBillingSetupFinished(BillingResult billingResult) {
            Log.d(TAG, "onBillingSetupFinished, debug msg: " + billingResult.getDebugMessage());
            Log.d(TAG, "onBillingSetupFinished, response code: " + billingResult.getResponseCode());
            setProgressBarVisibility(false);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // The Billing Client is setup successfully
                // Query and prepare the SKU list for later.
                prepareSKUList();

                //query the list of products available for sale
                SkuDetailsParams.Builder smsCampDetailsParams = SkuDetailsParams.newBuilder();
                // prepareSKUList above must run first, because these params read the lists it
                // creates.
                SkuDetailsParams.Builder subsDetailsParams = SkuDetailsParams.newBuilder();
                smsCampDetailsParams.setSkusList(mSmsCampSkuList).setType(BillingClient.SkuType.INAPP);
                subsDetailsParams.setSkusList(mSubscriptionSkuList).setType(BillingClient.SkuType.SUBS);

                setProgressBarVisibility(true);

                Log.d(TAG, "querySkuDetailsAsync on in app");
                // Both queries run at once and report to the same listener, so whichever returns
                // first hides the progress bar.
                mBillingClient.querySkuDetailsAsync(smsCampDetailsParams.build(), mSkuDetailsResponseListener);
                Log.d(TAG, "querySkuDetailsAsync on subscription");
                mBillingClient.querySkuDetailsAsync(subsDetailsParams.build(), mSkuDetailsResponseListener);

                // Starts consuming every past INAPP purchase found in history.
                clearHistory();
            }
        }

        // Only hides the progress bar; mBillingClient keeps its reference and later calls still go
        // to it.
        public void onBillingServiceDisconnected() {
            Log.d(TAG, "onBillingServiceDisconnected");
            setProgressBarVisibility(false);
        }
    };

    // Listener to query result: SkuDetails
    SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            Log.d(TAG, "onSkuDetailsResponse, billingResult: " + billingResult.getDebugMessage());
            Log.d(TAG, "onSkuDetailsResponse, responseCode: " + billingResult.getResponseCode());
            setProgressBarVisibility(false);
            // Only an OK result with a non-null list adds entries; any other response leaves the
            // map as it was.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    // put by SKU means a SKU returned twice keeps its latest details.
                    mSkuDetailsHash.put(sku, skuDetails);
                }
            }
        }
    };

    // Listener to the acknowledgement of a subscription purchase
    private AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.d(TAG, "onAcknowledgePurchaseResponse , res code: " + billingResult.getResponseCode());
            Log.d(TAG, "onAcknowledgePurchaseResponse , dbg msg: " + billingResult.getDebugMessage());
            // Only OK reports to the server; the reported data come from mAcknowledgePurchase,
            // which handlePurchase set just before acknowledgePurchase.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "onAcknowledgePurchaseResponse , res code is ok, report to bBuzzy");
                reportPurchaseToBBuzzyAsync(BillingClient.SkuType.SUBS,
                        mAcknowledgePurchase.getOriginalJson(),
                        mAcknowledgePurchase.getSignature(),
                        BILLING_PHASE_PURCHASED);
            }
        }
    };

    /**
     * Logs at error level and shows the message to the user with an "Error: " prefix.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Shows the message in a dialog titled with msg_purchase_title.
     */
    void alert(String message) {
        Utils.messageToUser(getActivity(), getString(R.string.msg_purchase_title), message);
        Log.d(TAG, "Showing alert dialog: " + message);
    }

    /*
     *
     * Query and prepare the SKU list for later.
    */
    private void prepareSKUList(){

        // sku list to query SKU details
        mSkuDetailsHash = new HashMap<>();
        // Each successful billing setup rebuilds these lists, so they match the seller's current
        // program and pack lists.
        mAllSkuList = new ArrayList<String>();
        mSubscriptionSkuList = new ArrayList<String>();
        mSmsCampSkuList = new ArrayList<String>();

        Seller mSeller = Seller.getInstance();

        PunchCardProgramList mPrograms = mSeller.getPrograms(getActivity());
        SMSPackList mPacks = mSeller.getSMSPacks(getActivity());

        // subscription program SKUs
        for(PunchCardProgram prog: mPrograms.getPrograms()){
            // Every program is treated as a subscription SKU; for example, 4 programs and 6 packs
            // give 4 SUBS entries, 6 INAPP entries and 10 in mAllSkuList.
            mSubscriptionSkuList.add(prog.getGoogleSKU());
            mAllSkuList.add(prog.getGoogleSKU());
        }
        // SMS pack SKUs
        for(SMSPack smsStore: mPacks.getPacks()){
            // Every pack is treated as a one-time INAPP SKU.
            mSmsCampSkuList.add(smsStore.getGoogleSKU());
            mAllSkuList.add(smsStore.getGoogleSKU());
        }

    }

    /*
     *  Refresh this page and display new price details i.e. current stage
    */
    protected void refreshSelf(){
        Log.d(TAG, "refreshSelf");
        // In single-pane BillingActivity it navigates up to ItemListActivity; otherwise it swaps
        // in a new instance of this fragment, which rebuilds the view and reconnects billing.
        if (getActivity().getClass() == BillingActivity.class) {
            NavUtils.navigateUpTo(getActivity(),
                    new Intent(getActivity(), ItemListActivity.class));
        } else {

            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.

            Bundle arguments = new Bundle();
            // ARG_ITEM_ID is set here because onCreate dereferences the arguments bundle.
            arguments.putString(BillingChooseFragmentNew.ARG_ITEM_ID, "8");
            BillingChooseFragmentNew fragment = new BillingChooseFragmentNew();
            fragment.setArguments(arguments);
            getActivity().getFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment, TAG)
                    .commit();

        }
    }

    /*************************
     * Purchase New
     *************************/

    protected void doPurchaseProgNew(String googleSKU) {
        Log.d(TAG, "doPurchaseProgNew: " + googleSKU);

        //determine support for subscription on the current user device
        BillingResult subscriptionResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        // Devices without subscription support get an error dialog, and the flow stops before any
        // SkuDetails lookup.
        if (subscriptionResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "doPurchaseProgNew: Subscriptions is not supported on your device yet");
            complain("Subscriptions is not supported on your device yet.");
            return;
        }

        BillingFlowParams billingFlowParams;

        int sellerId;
        Seller seller = Seller.getInstance();
        sellerId = seller.getSellerId();

        // The SKU is looked up in the map filled by onSkuDetailsResponse, so this depends on those
        // queries having returned.
        SkuDetails skuDetail = mSkuDetailsHash.get(googleSKU);

        billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();

        Log.d(TAG, "doPurchaseProgNew: launchBillingFlow");
        // The outcome arrives asynchronously in onPurchasesUpdated, not as a value here.
        mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);

    }

    /**
     * Unlike the subscription path, no feature check is made here; callers reach it through
     * packListener after its campaign check.
     */
    protected void doPurchaseSMSPackNew(String googleSKU) {

        Log.d(TAG, "doPurchaseSMSPackNew: " + googleSKU);

        BillingFlowParams billingFlowParams;

        int sellerId;
        Seller seller = Seller.getInstance();
        sellerId = seller.getSellerId();

        // Looks up the pack's SkuDetails in the map filled by the INAPP query.
        SkuDetails skuDetail = mSkuDetailsHash.get(googleSKU);

        billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();

        Log.d(TAG, "doPurchaseSMSPackNew: launchBillingFlow");
        mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);

    }

    /*
     * Report to bBuzzy server about the purchase
     *
     */
    private void reportPurchaseToBBuzzyAsync(String itemType, String jsonPurchaseInfo, String signature, String phase) {

        // Arguments are passed to the task in a fixed order: item type, purchase JSON, signature,
        // phase, matching params[0] to params[3].
        Log.d(TAG, "reportPurchaseToBBuzzyAsync: " + itemType + " , " + jsonPurchaseInfo + " , " + signature + " , " + phase);

        setProgressBarVisibility(true);

        // A new task is created for each report because an AsyncTask instance can be executed only
        // once.
        ReportPurchaseToBBuzzy reportPurchaseToBBuzzy = new ReportPurchaseToBBuzzy();

        reportPurchaseToBBuzzy.execute(itemType, jsonPurchaseInfo, signature, phase);
    }

    /*
     Listener to the purchase update
     is to be triggered when an update to the purchases have been made.
    *
    * */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated , billingResult dbg msg: " + billingResult.getDebugMessage());
        Log.d(TAG, "onPurchasesUpdated , billingResult res code: " + billingResult.getResponseCode());

        // Each purchase is handled only for an OK result with a non-null list; user cancellation
        // and other codes are only logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG, "onPurchasesUpdated , res code is USER_CANCELED");
        } else {
            // Handle any other error codes.
            Log.d(TAG, "onPurchasesUpdated , res code is other error: " + billingResult.getResponseCode());
        }
    }

    /**
     * Handles only PURCHASED state; pending or other states are only logged, so nothing is
     * consumed or acknowledged for them.
     */
    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, "handlePurchase purchase: " + purchase.toString());

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A SKU found in the SMS list is consumed; any other SKU is treated as a subscription
            // and acknowledged.
            if (mSmsCampSkuList.contains(purchase.getSku())) {
                //case 1: SMS campaign
                //Consume the purchase to allow this to be purchased again
                consume(purchase.getPurchaseToken(), purchase.getDeveloperPayload(), purchase.getOriginalJson(), purchase.getSignature());

            } else {
                //case 2: Subscription: acknowledge purchase if not acknowledged
                if (!purchase.isAcknowledged()) {
                    Log.d(TAG, "handlePurchase state is PURCHASED but not Acknowledged");
                    // Acknowledgement uses the purchase token, and only purchases not yet
                    // acknowledged are sent.
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    Log.d(TAG, "handlePurchase call acknowledgePurchase");
                    // Stored before the call so the response listener, which receives no purchase,
                    // can report this purchase's JSON and signature.
                    mAcknowledgePurchase = purchase;
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
                } else{
                    //client already acknowledged
                    Log.d(TAG, "handlePurchase state is PURCHASED and Acknowledged");
                }
            }
        } else {
            Log.d(TAG, "handlePurchase state is :" + purchase.getPurchaseState());
        }
    }

    //class for report sku purchase to bBuzzy Server
    private class ReportPurchaseToBBuzzy extends AsyncTask<String, Void, String> {

        /**
         * Copied from params in doInBackground so onPostExecute can choose whether to refresh.
         */
        private String itemType;
        private String jsonPurchaseInfo;
        private String signature;
        private String phase;
        private Seller seller;

        /**
         * Shadows the outer TAG, so this task's logs use "responseProcess".
         */
        final String TAG = "responseProcess";

        /**
         * Runs on a background thread; the server call blocks here, and the result string goes to
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            seller = Seller.getInstance();

            itemType = params[0];
            jsonPurchaseInfo = params[1];
            signature = params[2];
            // phase holds the constant passed by the caller, either BILLING_PHASE_PURCHASED or
            // BILLING_PHASE_CONSUMED.
            phase = params[3]; //PURCHASED or CONSUMED

            BBServerCom sc = new BBServerCom(getActivity());

            // Execute server transaction
            sc.reportPlayStorePurchase(seller.getSellerId(),
                    seller.getSellerPUI(),
                    seller.getLt(),
                    itemType,
                    jsonPurchaseInfo,
                    signature,
                    phase);

            JSONObject jsonObj;
            String strRetMsg;

            try {
                jsonObj = sc.getReturnObject();
                // A null reply becomes "ConnectionError"; a reply without a "message" string
                // throws JSONException and becomes "GeneralError"; otherwise the server's message
                // is returned.
                if (jsonObj == null) {
                    strRetMsg = "ConnectionError";
                } else {
                    strRetMsg = jsonObj.getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                strRetMsg = "GeneralError";
            }

            strRetMsg.equals("success");

            return strRetMsg;
        }

        @Override
        protected void onPostExecute(String strRetMessage) {
            // Runs on the main thread, so it may touch views; the bar is hidden whatever the
            // result.
            setProgressBarVisibility(false);

            // Only the exact string "success" leads to a refresh; any other result just ends with
            // the bar hidden.
            if(strRetMessage.equals("success")) {

                Log.d(TAG, "reportPlayStorePurchase to bb server : success");
                // A consumed SMS pack (INAPP, CONSUMED) always refreshes; a PURCHASED report
                // refreshes only when its type is SUBS.
                if (phase == BILLING_PHASE_CONSUMED) {
                    //Refresh from server to update status
                    refreshDataFromServer();
                } else if (phase == BILLING_PHASE_PURCHASED) {
                    if (itemType == BillingClient.SkuType.SUBS) {
                        //Refresh from server to update status
                        refreshDataFromServer();
                    }
                }
            }

        }

        /**
         * Registers a one-time listener on the ServerCheck singleton and then starts the check; if
         * checkServerLive returns false, the screen reloads at once with no success dialog.
         */
        private void refreshDataFromServer() {
            Log.d(TAG, "refreshDataFromServer");
            ServerCheck serverCheck = ServerCheck.getInstance(getActivity());
            serverCheck.setServerCheckListener2(new ServerCheck.ServerCheckListener() {

                @Override
                public void OnFinishCheck() {
                    // Once server check finished: just update UI with the new update from the server regarding prog details
                    ServerCheck serverCheck = ServerCheck.getInstance(getActivity());
                    // Clears the listener first, so later checks by the singleton do not call back
                    // into this finished task.
                    serverCheck.setServerCheckListener2(null);

                    // Passing false shows no status dialog; only the live-data null check runs.
                    displayInfoToGUI(false);
                    // The success dialog reloads this screen through refreshSelf when its button
                    // is clicked.
                    Utils.messageToUser(getActivity(),
                            getString(R.string.msg_purchase_title),
                            getString(R.string.msg_purchase_successful_body),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // refresh the activity UI
                                    refreshSelf();
                                }
                            });
                }

                @Override
                public void OnDisplayFreeProgramAnnoyingMsg() {
                }
            });
            // Registration must come before this call so the listener is in place when the check
            // finishes.
            if (!serverCheck.checkServerLive()) {
                refreshSelf();
            }
        }

    }

    /*
     * Consume the item purchased
     */
    private void consume(String purchaseToken, String developerPayload, final String originalJson, final String signature){
        Log.d(TAG, "consumeAsync, purchaseToken: " + purchaseToken);
        Log.d(TAG, "consumeAsync, developerPayload: " + developerPayload);

        // The token identifies the purchase to consume, and the developer payload from the
        // purchase is passed through with it.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .setDeveloperPayload(developerPayload)
                        .build();

        // originalJson and signature are final so this callback can capture them for the server
        // report.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d(TAG, "onConsumeResponse, billingResult: " + billingResult.getDebugMessage());
                Log.d(TAG, "onConsumeResponse, responseCode: " + billingResult.getResponseCode());
                Log.d(TAG, "onConsumeResponse, purchaseToken: " + purchaseToken);

                // Reports to the server as INAPP/CONSUMED only when consumption succeeded with a
                // non-null token; other results are only logged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseToken != null) {
                    // Report consumed item to bBuzzy server
                    reportPurchaseToBBuzzyAsync(BillingClient.SkuType.INAPP,
                            originalJson,
                            signature,
                            BillingChooseFragmentNew.BILLING_PHASE_CONSUMED);

                }
            }

        };
        // Asynchronous; the purchase can be bought again only after consumption completes.
        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /* clear purchase history */
    private void clearHistory() {
        Log.d(TAG, "clearHistory");
        // The result code is not checked; any non-null list is processed.
        final PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (list == null) {
                    return;
                }
                // Each history record goes through consume, so each one consumed successfully is
                // also reported to the server as CONSUMED.
                for(PurchaseHistoryRecord pHR: list) {
                    consume(pHR.getPurchaseToken(), pHR.getDeveloperPayload(), pHR.getOriginalJson(), pHR.getSignature());
                }
            }
        };;
        // Queries only INAPP history, so subscription records are left untouched.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, purchaseHistoryResponseListener);
    }

}
