/*
 * Builds the seller's menu from DummyContent.ITEMS and routes each chosen entry through open. On
 * phones open starts that entry's activity; on tablets it swaps the entry's fragment into
 * item_detail_container. mSelected marks the highlighted row and is restored from the saved state.
 * The phone or e-mail from the starting intent goes to every entry opened from the list. The
 * fragment callbacks jump to fixed entry ids through open, and the logout entry is handled before
 * open is reached.
 */
package com.jalnevo.loyalty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.Dummy.DummyContent.DummyItem;
import com.jalnevo.loyalty.businessClasses.Client;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

/**
 * The seller's menu (DummyContent.ITEMS). On phones an entry opens its own activity; on tablets the
 * entry's fragment is shown beside the list in item_detail_container, and this activity is its listener.
 */
public class ItemListActivity extends Activity implements FindClientFragment.OnSearchClientListener,
		AttractCustFragment.OnChangeConfPressListener, ReferMerchantFragment.OnChangeConfPressListener,
		ReportsFragment.OnChangePlanPressListener, SMSFragment.OnPurchasePressListener,
		ClientCardFragment.OnNavigateListener {

	/**
	 * Set from isTablet; it also fixes the orientation range and whether the detail container
	 * shows.
	 */
	private boolean mTwoPane;
	/**
	 * -1 means no row is highlighted.
	 */
	private int mSelected = -1;
	// The last customer's phone or e-mail from the PIN dialogs; the client card looks it up.
	private String mPhoneEmail;
	private ArrayAdapter<DummyItem> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(this));
		setContentView(R.layout.activity_item_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Utils.setFullBrightnessScreen(this);
		Utils.handleLanguage(this);

		mTwoPane = Utils.isTablet(this);
		if (mTwoPane) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		findViewById(R.id.item_detail_container).setVisibility(mTwoPane ? View.VISIBLE : View.GONE);

		mPhoneEmail = getIntent().getStringExtra(DummyContent.PhoneEmail);
		if (savedInstanceState != null) {
			// Keeps the highlighted row across recreation, such as a rotation.
			mSelected = savedInstanceState.getInt("selected", -1);
		}

		mAdapter = new ArrayAdapter<DummyItem>(this, R.layout.item_list_row, DummyContent.ITEMS) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					v = getLayoutInflater().inflate(R.layout.item_list_row, parent, false);
					Utils.overrideFonts(ItemListActivity.this, v, Utils.MAIN_FONT);
				}
				DummyItem item = getItem(position);
				((ImageView) v.findViewById(R.id.item_list_row_iv)).setImageResource(
						position == mSelected ? item.selecteddrawableId : item.drawableId);
				((TextView) v.findViewById(R.id.item_list_row_tv)).setText(item.resourceId);
				return v;
			}
		};
		ListView list = (ListView) findViewById(R.id.item_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DummyItem item = DummyContent.ITEMS.get(position);
				// Logout never reaches open and never changes the highlight.
				if (item.sellerSelection == DummyContent.SellerSelection.LOGOUT) {
					logout();
					return;
				}
				Bundle arguments = new Bundle();
				if (mPhoneEmail != null) {
					arguments.putString(DummyContent.PhoneEmail, mPhoneEmail);
				}
				open(item.id, arguments);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected", mSelected);
	}

	/**
	 * Opens the entry with the given id: its fragment beside the list on tablets, otherwise its
	 * activity with "item_id" and "arguments", as the detail activities read them.
	 */
	private void open(String itemId, Bundle arguments) {
		DummyItem item = DummyContent.ITEM_MAP.get(itemId);
		// indexOf gives -1 for an item not in ITEMS, which leaves no row highlighted;
		// notifyDataSetChanged redraws the icons.
		mSelected = DummyContent.ITEMS.indexOf(item);
		mAdapter.notifyDataSetChanged();
		// "item_id" goes into the arguments and, on phones, also as its own extra.
		arguments.putString("item_id", itemId);
		if (!mTwoPane) {
			Intent intent = new Intent(this, activityFor(item.sellerSelection));
			intent.putExtra("item_id", itemId);
			intent.putExtra("arguments", arguments);
			startActivity(intent);
			return;
		}
		Fragment fragment;
		String tag;
		// Fragments that report back get this activity as their listener. DETAILS is added without
		// a tag.
		switch (item.sellerSelection) {
		case REPORTS: {
			ReportsFragment f = new ReportsFragment();
			f.setOnPurchasePressListener(this);
			fragment = f;
			tag = "ReportsTag";
			break;
		}
		case CLIENT_CARD:
		case LAST_CLIENTS: {
			ClientCardFragment f = new ClientCardFragment();
			f.setOnNavigateListener(this);
			fragment = f;
			tag = "ClientCardTag";
			break;
		}
		case FIND_CLIENT: {
			FindClientFragment f = new FindClientFragment();
			f.setOnSearchClientListener(this);
			fragment = f;
			tag = FindClientFragment.TAG;
			break;
		}
		case SMS: {
			SMSFragment f = new SMSFragment();
			f.setOnPurchasePressListener(this);
			fragment = f;
			tag = "SMSTag";
			break;
		}
		case ATT_CUST: {
			AttractCustFragment f = new AttractCustFragment();
			f.setOnChangeConfPressListener(this);
			fragment = f;
			tag = AttractCustFragment.TAG;
			break;
		}
		case DETAILS:
			fragment = new PrefFragment();
			tag = null;
			break;
		case SELLER_DATA:
			fragment = new SellerDataFragment();
			tag = "SellerDataTag";
			break;
		case BILLING:
			fragment = new BillingChooseFragmentNew();
			tag = BillingChooseFragmentNew.TAG;
			break;
		// Any selection not listed falls back to ReferMerchantFragment, matching activityFor's
		// default.
		default: {
			ReferMerchantFragment f = new ReferMerchantFragment();
			f.setOnChangeConfPressListener(this);
			fragment = f;
			tag = ReferMerchantFragment.TAG;
			break;
		}
		}
		fragment.setArguments(arguments);
		// A client card opened from the last clients list sits on the back stack; a new entry drops it.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment, tag).commit();
	}

	/**
	 * The phone-side counterpart of the switch in open, with the same cases and default.
	 */
	private Class<?> activityFor(DummyContent.SellerSelection selection) {
		switch (selection) {
		case REPORTS: return ReportsActivity.class;
		case CLIENT_CARD: case LAST_CLIENTS: return ClientCardActivity.class;
		case FIND_CLIENT: return FindClientActivity.class;
		case SMS: return SMSActivity.class;
		case ATT_CUST: return AttractCustActivity.class;
		case DETAILS: return PrefActivity.class;
		case SELLER_DATA: return SellerDataActivity.class;
		case BILLING: return BillingActivity.class;
		default: return ReferMerchantActivity.class;
		}
	}

	/**
	 * Ends the seller's session through MainActivity's EXIT_LOGOUT path, which goes on to
	 * SplashActivity and clears the stored data.
	 */
	private void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.exit_confirmation_dlg_title));
		builder.setMessage(getString(R.string.exit_confirmation_dlg_body_w_logout));
		builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP reuses a MainActivity already in the task and finishes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT_LOGOUT", true);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		// Only the buttons close the dialog; a tap outside it does nothing.
		dlg.setCanceledOnTouchOutside(false);
		Utils.changeColorToAlertDialog(dlg);
		dlg.show();
	}

	@Override
	public void onSearchClientDone(Client client) {
		if (client != null) {
			// A null client, meaning nothing was found, leaves the screen as it is.
			open("1", client.getClientBundle());
		}
	}

	@Override
	public void onChangeConf() {
		// Opens fixed entry ids with an empty bundle, so no phone or e-mail is passed.
		open("7", new Bundle());
	}

	@Override
	public void onPurchase() {
		open("9", new Bundle());
	}

	@Override
	public void doNavigate(int searchType) {
		// searchType is ignored; this always opens entry "8".
		open("8", new Bundle());
	}
}
