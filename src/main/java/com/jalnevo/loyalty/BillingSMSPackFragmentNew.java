package com.jalnevo.loyalty;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalnevo.loyalty.businessClasses.SMSPack;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this fragment is to represent "SMS (credits) pack" object/item
 * Every fragment can be filled with pack data and can invoke listener when pack
 * get's selected.
 */
public class BillingSMSPackFragmentNew extends Fragment {
    public static final String TAG = "ProgramFragmentTag";

	/** Interface to implement to get notified on "SMS (credits) pack"
	 * selection */
	public static interface OnSelectListener {
	
	    /** Called when some pack get's selected
	     * @param sku packs' google play SKU
	     */
		public void onSelect(String sku);
	}

	/** @return objects' listener
	 */
	public OnSelectListener getOnSelectListener() {
		return mOnSelectListener;
	}

	/** Set objects' listener
	 * @param listener The listener
	 */
	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	/* Listener */
	private OnSelectListener mOnSelectListener;

	/* objects' pack */
	private SMSPack mPack;

    /* Price per credit text view */
    private TextView mPackPricePerCreditTV;

    /* Package name text view */
    private TextView mPackNameTV;

    /* Package text price text view */
    private TextView mPackPriceTV;

	/* Select button */
	private Button mSelectBtn;

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // This replaces the process-wide default handler for every thread each time a view is
        // created, not just for this fragment.
        Thread.setDefaultUncaughtExceptionHandler
                (new BBUncaughtExceptionHandler(getActivity()));

		View rootView = inflater.inflate(
                R.layout.fragment_billing_sms_pack_new, container, false);

		/* Fill-in pack data from parent */
		Bundle args = getArguments();
		// The arguments bundle must hold the pack as a JSON string under "SMSPack"; a fragment
		// created without arguments fails here on the null bundle.
		String packJsonStr = args.getString("SMSPack");
		JSONObject packJson = null;

		try {
			packJson = new JSONObject(packJsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If the "SMSPack" argument is not valid JSON the error is only printed, and the pack is
		// built from a null object.
		mPack = new SMSPack(packJson);

        // We override the fonts for all elements
        Utils.overrideFonts(getActivity(), rootView.findViewById(
                R.id.smspack_main_frame), Utils.MAIN_FONT);

		// Keeps the soft keyboard hidden for the whole hosting activity window, not only while
		// this fragment is visible.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /* Text view objects */
        mPackNameTV = (TextView)rootView.findViewById(R.id.smspack_name_tv);
        mPackPriceTV = (TextView)rootView.findViewById(R.id.smspack_price_tv);
        mPackPricePerCreditTV = (TextView)rootView.findViewById(
                R.id.smspack_price_per_unit_tv);

		/* Select button */
		mSelectBtn = (Button)rootView.findViewById(R.id.smspack_select_btn);
		// The click reads mPack when it happens, so a later setPack() call changes which SKU is
		// reported.
		mSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Notifty listener */
				if (mOnSelectListener != null)
					mOnSelectListener.onSelect(mPack.getGoogleSKU());
			}
		});

		/* Prefill pack data */
		setPack(getActivity(), mPack);

        return rootView;
    }

	/** Set price text
	 * @param price New price text
	 */
	private void setPrice(String price)
	{
        mPackPriceTV.setText(price);
	}

	/** Set pack name text
	 * @param name New name text
	 */
	public void setName(String name)
	{
        mPackNameTV.setText(name);
	}

	/** Set price per credit text
	 * @param pricePerCredit New price per credit text
	 */
	private void setPricePerCredit(String pricePerCredit)
	{
        mPackPricePerCreditTV.setText(pricePerCredit);
	}

	/** Set SMS pack
	 * @param context Context used to format pack texts
	 * @param pack The pack
	 */
	public void setPack(Context context, SMSPack pack)
	{
		String ourTag = getTag();
		// getTag() is null when the fragment was added without a tag, so this call would throw;
		// every fragment showing a pack must be added with a tag. Tags other than "packFrag1" to
		// "packFrag6" keep the layout's default title color.
		if (ourTag.equals("packFrag1")) {
            mPackNameTV.setTextColor(getResources().getColor(R.color.choose_sms_pack_title_white));
		} else if (ourTag.equals("packFrag2")) {
            mPackNameTV.setTextColor(getResources().getColor(R.color.choose_sms_pack_title_gray));
		} else if (ourTag.equals("packFrag3")) {
            mPackNameTV.setTextColor(getResources().getColor(R.color.choose_sms_pack_title_white));
		} else if (ourTag.equals("packFrag4")) {
            mPackNameTV.setTextColor(getResources().getColor(R.color.choose_sms_pack_title_white));
		} else if (ourTag.equals("packFrag5")) {
            mPackNameTV.setTextColor(getResources().getColor(R.color.choose_sms_pack_title_white));
		} else if (ourTag.equals("packFrag6")) {
            mPackNameTV.setTextColor(getResources().getColor(R.color.choose_sms_pack_title_gray));
		}

        /* Get our pack */
        mPack = pack;

        /* Update name and price */
		setName(pack.getName(context));
		// Each text is formatted by the pack itself using the given context, so this fragment only
		// shows the strings it gets back.
		setPrice(pack.getPrice(context));
        setPricePerCredit(pack.getPricePerCredit(context));
    }
}
