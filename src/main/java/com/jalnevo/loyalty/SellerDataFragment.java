/*
 * Lets a seller view their stored seller data and edit it through a five-page wizard held in one
 * container view. The view first shows an info page with an edit button. Meanwhile a background
 * task loads seller data from the server, saves it through Regi and fills the info page's form if
 * that page is still showing. The edit button swaps itself for a row of previous, next and finish
 * buttons and opens page 1. Each of those buttons first asks the current page to validate, and
 * shows its errors instead of moving on. DisplayFragment swaps pages in the container and sets the
 * buttons for each page, and the finish page reports back whether the save went through.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.components.ColoredAlertDialog;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the wizard pages in R.id.wiz_frame_container and tells which page is showing only by the
 * tag each page was added with.
 */
public class SellerDataFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String TAG="SellerDataTag";

    /**
     * The dummy content this fragment is presenting.
     */
    private DummyContent.DummyItem mItem;
    /**
     * The code toggles this button and buttonsLL together, so exactly one of them is visible at a
     * time.
     */
    private Button editSellerDataBtn;
    private Button nextBtn;
    private Button prevBtn;
    private Button finishBtn;
    private int mLastFragId;
    private LinearLayout buttonsLL;
    /**
     * Kept from onCreateView so the loading task's onPostExecute can reach Regi without calling
     * getActivity().
     */
    private Context mContext;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SellerDataFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mItem is set only when the arguments carry ARG_ITEM_ID.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the dummy content specified by the fragment
            // arguments.
            mItem = DummyContent.ITEM_MAP.get(getArguments().getString(ARG_ITEM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Installs BBUncaughtExceptionHandler as the default handler for every thread in the
        // process, each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_registration_wizard, container, false);
        mContext = getActivity();
        Utils.overrideFonts(getActivity(), rootView.findViewById(R.id.wiz_main_frame), Utils.MAIN_FONT);
        editSellerDataBtn=(Button)rootView.findViewById(R.id.win_enable_btn);
        editSellerDataBtn.setVisibility(View.VISIBLE);
        buttonsLL=(LinearLayout) rootView.findViewById(R.id.wiz_3but_ll);
        // The navigation row starts hidden, so only the edit button can be used until the user
        // chooses to edit.
        buttonsLL.setVisibility(View.INVISIBLE);
        View.OnClickListener editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSellerDataBtn.setVisibility(View.INVISIBLE);
                buttonsLL.setVisibility(View.VISIBLE);
                // Editing always starts from page 1, whatever page was shown before.
                DisplayFragment(1);
            }
        };
        editSellerDataBtn.setOnClickListener(editClickListener);
        nextBtn=(Button) rootView.findViewById(R.id.wiz_next_btn);
        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegWizFragmentInterface rwfi;
                // The current page is found by container id and must implement
                // RegWizFragmentInterface, or the cast throws.
                rwfi = ((RegWizFragmentInterface) getFragmentManager().findFragmentById(R.id.wiz_frame_container));
                // An invalid page keeps the user on it and shows its own errors, and no navigation
                // happens.
                if(!rwfi.isValid()) {
                    rwfi.displayErrors();
                    return;
                }
                // The page's tag, not its class, picks the next page: RegWiz2Tag, for example,
                // leads to DisplayFragment(3). RegWiz5Tag has no branch, which matches next being
                // disabled on page 5.
                String theTag = rwfi.getTheTag();
                if (theTag.equals("RegWiz1Tag")) {
                    DisplayFragment(2);
                } else if (theTag.equals("RegWiz2Tag")) {
                    DisplayFragment(3);
                } else if (theTag.equals("RegWiz3Tag")) {
                    DisplayFragment(4);
                } else if (theTag.equals("RegWiz4Tag")) {
                    DisplayFragment(5);
                }
            }
        };
        nextBtn.setOnClickListener(nextClickListener);
        prevBtn=(Button) rootView.findViewById(R.id.wiz_prev_btn);
        View.OnClickListener prevClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegWizFragmentInterface rwfi;
                rwfi = ((RegWizFragmentInterface) getFragmentManager().findFragmentById(R.id.wiz_frame_container));
                // Going back also requires the current page to be valid.
                if(!rwfi.isValid()) {
                    rwfi.displayErrors();
                    return;
                }
                String theTag = rwfi.getTheTag();
                // This check stands apart from the chain below. theTag is unchanged after
                // DisplayFragment(4), so RegWiz5Tag matches none of the later branches and only
                // one page change happens.
                if(theTag.equals("RegWiz5Tag")) {
                    DisplayFragment(4);
                }
                // RegWiz1Tag has no branch, because previous is disabled on page 1.
                if (theTag.equals("RegWiz4Tag")) {
                    DisplayFragment(3);
                } else if (theTag.equals("RegWiz3Tag")) {
                    DisplayFragment(2);
                } else if (theTag.equals("RegWiz2Tag")) {
                    DisplayFragment(1);
                }
            }
        };
        prevBtn.setOnClickListener(prevClickListener);

        finishBtn=(Button) rootView.findViewById(R.id.wiz_finish_btn);
        View.OnClickListener finishClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegWizFragmentInterface rwfi;
                rwfi = ((RegWizFragmentInterface) getFragmentManager().findFragmentById(R.id.wiz_frame_container));
                if(!rwfi.isValid()) {
                    rwfi.displayErrors();
                    return;
                }
                // Finish is allowed from any valid page, not only page 5, and opens the finish
                // page that runs the save.
                DisplayFragment(999);
            }
        };
        finishBtn.setOnClickListener(finishClickListener);
        //we display the first fragment first time
        if (savedInstanceState == null) {
            // Only a fresh creation shows the info page and fetches seller data. After a state
            // restore, the container already holds the page the fragment manager recreated.
            DisplayFragment(-1);
            // The task's result reaches the info page later, through onPostExecute.
            new GetSellerData().execute();
        } else {
            // A restored wizard page (1 to 5) gets the navigation row back in place of the edit
            // button, its buttons set as DisplayFragment sets them for that page.
            Fragment page = getFragmentManager().findFragmentById(R.id.wiz_frame_container);
            // Example: a restored page tagged RegWiz3Tag matches n = 3, which enables previous,
            // next and finish and gives next its advance text. The info and finish pages match no
            // n, so the edit button stays shown as set above.
            for (int n = 1; n <= 5; n++) {
                if (page != null && ("RegWiz" + n + "Tag").equals(page.getTag())) {
                    editSellerDataBtn.setVisibility(View.INVISIBLE);
                    buttonsLL.setVisibility(View.VISIBLE);
                    prevBtn.setEnabled(n > 1);
                    nextBtn.setEnabled(n < 5);
                    finishBtn.setEnabled(n > 1);
                    if (n > 1) nextBtn.setText(this.getString(R.string.wizard_btn_next_advance));
                }
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Swaps the page in the container by number and sets the three buttons for that page. Pages -1
     * and 1 disable previous and finish. Pages 2 to 4 enable all three. Page 5 disables next. Page
     * 999 disables all three while the save runs. Any other number changes nothing.
     */
    private void DisplayFragment(int npage) {
        //internal counting starts from 1 - not 0; -1 is the info page, 999 the finish page
        switch (npage) {
            case -1: {
                RegWizInfoFragment infoFragment=new RegWizInfoFragment();
                mLastFragId=infoFragment.getId();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // replace removes whatever page the container held, so it holds one page at a
                // time. commit schedules the swap rather than running it at once.
                transaction.replace(R.id.wiz_frame_container, infoFragment,"RegWizInfoTag").commit();
                prevBtn.setText(this.getString(R.string.wizard_btn_prev));
                prevBtn.setEnabled(false);
                nextBtn.setText(this.getString(R.string.wizard_btn_next));
                nextBtn.setEnabled(true);
                finishBtn.setText(this.getString(R.string.wizard_btn_finish));
                finishBtn.setEnabled(false);
                return;
            }
            case 1: {
                RegWiz1nFragment fragment=new RegWiz1nFragment();
                mLastFragId=fragment.getId();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.wiz_frame_container, fragment,"RegWiz1Tag").commit();
                prevBtn.setText(this.getString(R.string.wizard_btn_prev));
                prevBtn.setEnabled(false);
                nextBtn.setText(this.getString(R.string.wizard_btn_next));
                nextBtn.setEnabled(true);
                finishBtn.setText(this.getString(R.string.wizard_btn_finish));
                finishBtn.setEnabled(false);
                return;
            }
            case 2: {
                RegWiz2nFragment fragment=new RegWiz2nFragment();
                mLastFragId=fragment.getId();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.wiz_frame_container, fragment,"RegWiz2Tag").commit();
                prevBtn.setText(this.getString(R.string.wizard_btn_prev));
                prevBtn.setEnabled(true);
                // From page 2 on, next shows the advance text instead of the plain next text.
                nextBtn.setText(this.getString(R.string.wizard_btn_next_advance));
                nextBtn.setEnabled(true);
                finishBtn.setText(this.getString(R.string.wizard_btn_finish));
                finishBtn.setEnabled(true);
                return;
            }
            case 3: {
                RegWiz3nFragment fragment=new RegWiz3nFragment();
                mLastFragId=fragment.getId();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.wiz_frame_container, fragment,"RegWiz3Tag").commit();
                prevBtn.setText(this.getString(R.string.wizard_btn_prev));
                prevBtn.setEnabled(true);
                nextBtn.setText(this.getString(R.string.wizard_btn_next_advance));
                nextBtn.setEnabled(true);
                finishBtn.setText(this.getString(R.string.wizard_btn_finish));
                finishBtn.setEnabled(true);
                return;
            }
            case 4: {
                RegWiz4nFragment fragment=new RegWiz4nFragment();
                mLastFragId=fragment.getId();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.wiz_frame_container, fragment,"RegWiz4Tag").commit();
                prevBtn.setText(this.getString(R.string.wizard_btn_prev));
                prevBtn.setEnabled(true);
                nextBtn.setText(this.getString(R.string.wizard_btn_next_advance));
                nextBtn.setEnabled(true);
                finishBtn.setText(this.getString(R.string.wizard_btn_finish));
                finishBtn.setEnabled(true);
                return;
            }
            case 5: {
                RegWiz5nFragment fragment=new RegWiz5nFragment();
                mLastFragId=fragment.getId();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.wiz_frame_container, fragment,"RegWiz5Tag").commit();
                prevBtn.setText(this.getString(R.string.wizard_btn_prev));
                prevBtn.setEnabled(true);
                nextBtn.setText(this.getString(R.string.wizard_btn_next_advance));
                nextBtn.setEnabled(false);
                finishBtn.setText(this.getString(R.string.wizard_btn_finish));
                finishBtn.setEnabled(true);
                return;
            }
            case 999: {
                RegWizFinishFragment fragment=new RegWizFinishFragment();
                // The message is set before the page is added to the container.
                fragment.setMainMessage(getString(R.string.seller_updating_dpc));
                mLastFragId=fragment.getId();
                // The finish page calls back with a string. "saved" returns to the info page and
                // edit button and shows a confirmation dialog. Any other value goes back to page
                // 5, so the data can be changed and finished again.
                fragment.setOnFinishListener(new RegWizFinishFragment.OnFinishListener() {
                    @Override
                    public void onFinishOccured(String finishParam) {
                        if(finishParam.equals("saved")) {
                            DisplayFragment(-1);
                            editSellerDataBtn.setVisibility(View.VISIBLE);
                            buttonsLL.setVisibility(View.INVISIBLE);
                            AlertDialog alertDialog=new ColoredAlertDialog().CreateColoredAlertDialog(getActivity());
                            alertDialog.setTitle(getString(R.string.seller_update_dpc_title));
                            // The dialog can be closed only through OK, whose listener does
                            // nothing beyond the dialog's own dismissal.
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(getString(R.string.seller_update_dpc_body));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            alertDialog.show();
                        } else DisplayFragment(5);
                    }
                });
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.wiz_frame_container, fragment,"RegWizFinishTag").commit();
                prevBtn.setText(this.getString(R.string.wizard_btn_prev));
                prevBtn.setEnabled(false);
                nextBtn.setText(this.getString(R.string.wizard_btn_next_advance));
                nextBtn.setEnabled(false);
                finishBtn.setText(this.getString(R.string.wizard_btn_finish));
                finishBtn.setEnabled(false);
                // The save starts right after the swap is committed, and its outcome arrives
                // through the listener above.
                fragment.runOperation();
                return;
            }
        }
    }

    /**
     * Fetches the seller's data off the main thread and returns a status string. It is "success",
     * "ConnectionError" when no response object came back, "GeneralError" when the response has no
     * readable message, or any other message the server sent.
     */
    private class GetSellerData extends AsyncTask<Void, Void, String> {
        /**
         * Set in doInBackground only on success, and read in onPostExecute, which runs after it on
         * the main thread.
         */
        private SellerData mSellerData=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The request uses the seller id, PUI and Lt held by the Seller singleton.
            Seller seller=Seller.getInstance();
            BBServerCom bbServerCom=new BBServerCom(getActivity());
            bbServerCom.getSellerData(seller.getSellerId(), seller.getSellerPUI(), seller.getLt());
            // The response is read back from bbServerCom after getSellerData returns. A null
            // result here becomes "ConnectionError".
            JSONObject result=bbServerCom.getReturnObject();
            String messageStatus;
            try {
                // A response without a "message" string throws JSONException and becomes
                // "GeneralError".
                if(result==null) messageStatus= "ConnectionError";
                else messageStatus = result.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                messageStatus="GeneralError";
            }
            if (messageStatus.equals("success")) {
                // The response is parsed here, off the main thread, so onPostExecute only stores
                // and displays it.
                mSellerData=new SellerData(result, true);
            }
            return messageStatus;
        }

        @Override
        protected void onPostExecute(String messageStatus) {
            // Only success is acted on. Any other status ends the task with nothing saved or
            // shown.
            if(messageStatus.equals("success")) {
                Regi regi = Regi.getInstance(mContext);
                regi.saveSellerData(mSellerData);
                // Saving the data also marks the registration phase as complete.
                regi.saveRegistrationPhase(Regi.REGISTRATION_PHASE.REG_PHASE_COMPLETE);
                // The isAdded check keeps the fragment-manager lookup from running if this
                // fragment was detached while the request ran. The form is filled only when the
                // info page exists and is resumed; otherwise the data stays saved in Regi but is
                // not shown.
                RegWizFragment info = isAdded() ? (RegWizFragment) getFragmentManager().findFragmentByTag("RegWizInfoTag") : null;
                if (info != null && info.isResumed()) info.fillForm(mSellerData);
                return;
            }
        }
    }


}
