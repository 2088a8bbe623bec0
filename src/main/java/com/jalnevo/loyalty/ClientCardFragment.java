/*
 * Shows one loyalty client and sends actions on that client to the server. When the menu entry is
 * the last-clients one, it instead lists recent activities of all clients. Every server call goes
 * through run, which packs the action, the client id and the values into one array for a new
 * ClientTask. The task picks a BBServerCom call in the background, then maps the returned
 * "message" to a reload, a new card or an error dialog. mClient, mPhoneEmail and mActivities are
 * shared by the view listeners and the task results, and showClient redraws the card from the
 * first two.
 */
package com.jalnevo.loyalty;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnevo.loyalty.Dummy.DummyContent;
import com.jalnevo.loyalty.businessClasses.Client;
import com.jalnevo.loyalty.businessClasses.ClientActivities;
import com.jalnevo.loyalty.businessClasses.ClientActivity;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;

import org.json.JSONObject;

/**
 * The client card: the client from the arguments (Client bundle) or looked up by the PhoneEmail
 * argument, the client actions and the client's activities. As "last clients" it lists the latest
 * activities of all clients, and a row opens that client's card.
 */
public class ClientCardFragment extends Fragment {

	/**
	 * Called when the reports button is pressed; this fragment always passes 0.
	 */
	public interface OnNavigateListener {
		void doNavigate(int searchType);
	}

	private OnNavigateListener mOnNavigateListener;
	/**
	 * The menu entry named by "item_id". It is null when the id is missing or unknown; the title
	 * then stays as in the layout and the card is not a last-clients list.
	 */
	private DummyContent.DummyItem mItem;
	private boolean mLastClients;
	/**
	 * Null means the card holds no client: the actions row is hidden and the save button creates
	 * rather than updates.
	 */
	private Client mClient;
	/**
	 * The phone or e-mail that a "data" lookup uses while no client is held. It comes from the
	 * arguments or from the save button for a new client, and a delete clears it.
	 */
	private String mPhoneEmail;
	/**
	 * Null shows an empty list, because getCount then returns 0.
	 */
	private ClientActivities mActivities;
	private BaseAdapter mAdapter;
	private View mRootView;
	private ProgressBar mProgBar;
	private EditText mPointsET, mFirstET, mLastET, mBirthdayET, mCellET, mEmailET;

	public ClientCardFragment() {
	}

	public void setOnNavigateListener(OnNavigateListener listener) {
		mOnNavigateListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));
		Bundle args = getArguments();
		mItem = DummyContent.ITEM_MAP.get(args.getString("item_id"));
		mLastClients = mItem != null && mItem.sellerSelection == DummyContent.SellerSelection.LAST_CLIENTS;
		// A bundle with "userId" is read as a full client bundle, as openCard and ItemListActivity
		// build it; without one the card starts empty.
		if (args.getString("userId") != null) {
			mClient = new Client(args);
		}
		mPhoneEmail = args.getString(DummyContent.PhoneEmail);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_client_card, container, false);
		// Utils helpers that take no context, such as toasts and input error strings, use this
		// activity from here on.
		Utils.setContext(getActivity());
		if (mItem != null) {
			((TextView) mRootView.findViewById(R.id.client_card_title_tv)).setText(mItem.resourceId);
		}
		mProgBar = (ProgressBar) mRootView.findViewById(R.id.client_card_progressBar);
		mPointsET = (EditText) mRootView.findViewById(R.id.client_card_points_et);
		mFirstET = (EditText) mRootView.findViewById(R.id.client_card_first_et);
		mLastET = (EditText) mRootView.findViewById(R.id.client_card_last_et);
		mBirthdayET = (EditText) mRootView.findViewById(R.id.client_card_birthday_et);
		mCellET = (EditText) mRootView.findViewById(R.id.client_card_cell_et);
		mEmailET = (EditText) mRootView.findViewById(R.id.client_card_email_et);
		mRootView.findViewById(R.id.client_card_header_ll).setVisibility(mLastClients ? View.GONE : View.VISIBLE);

		mRootView.findViewById(R.id.client_card_reports_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnNavigateListener != null) mOnNavigateListener.doNavigate(0);
			}
		});
		mRootView.findViewById(R.id.client_card_points_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String points = mPointsET.getText().toString();
				try {
					// The text is only checked to parse as a float and is then sent as typed;
					// doInBackground parses it again. For example "12.5" is sent, while "" or
					// "abc" sets the field error and sends nothing.
					Float.parseFloat(points);
				} catch (NumberFormatException e) {
					mPointsET.setError(getString(R.string.client_card_new_points));
					return;
				}
				run("points", points);
			}
		});
		mRootView.findViewById(R.id.client_card_reward_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				run("reward", "");
			}
		});
		mRootView.findViewById(R.id.client_card_balance_msg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				run("balance", "");
			}
		});
		mRootView.findViewById(R.id.client_card_campaign_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the opposite of the current flag as "yes"/"no", so a client who can
				// receive campaigns gets "no". This button sits in the actions row, which
				// showClient shows only while mClient is set.
				run("campaign", Utils.convertBooleanToYesNo(!mClient.canSendCampgn()));
			}
		});
		mRootView.findViewById(R.id.client_card_delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.client_card_delete));
				builder.setMessage(getString(R.string.client_card_delete_confirm));
				builder.setPositiveButton(getString(R.string.client_card_delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						run("delete", "");
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
				AlertDialog dlg = builder.create();
				Utils.changeColorToAlertDialog(dlg);
				dlg.show();
			}
		});
		mRootView.findViewById(R.id.client_card_save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cell = mCellET.getText().toString();
				String email = mEmailET.getText().toString();
				if (mClient == null) {
					// the new client is looked up by its phone or e-mail after it is created
					mPhoneEmail = cell.equals("") ? email : cell;
				}
				// For an update the task receives action, userId, first, last, cell, email,
				// birthday as p[0]..p[6]. A create gets an empty p[1] and reads only p[2]..p[6].
				run(mClient == null ? "create" : "update", mFirstET.getText().toString(), mLastET.getText().toString(),
						cell, email, mBirthdayET.getText().toString());
			}
		});

		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mActivities == null ? 0 : mActivities.getTotalActivitiesCount();
			}
			public Object getItem(int position) {
				return mActivities.getActivity(position);
			}
			public long getItemId(int position) {
				return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					// Fonts are applied only when a row is first inflated; recycled rows keep
					// theirs.
					v = getActivity().getLayoutInflater().inflate(R.layout.client_activity_row, parent, false);
					Utils.overrideFonts(getActivity(), v, Utils.MAIN_FONT);
				}
				ClientActivity act = mActivities.getActivity(position);
				String name = act.getName();
				// A client without a name is shown by cellphone, or by e-mail when the cellphone
				// is empty too.
				if (name.equals("")) name = act.getCellphone().equals("") ? act.getEmail() : act.getCellphone();
				TextView nameTV = (TextView) v.findViewById(R.id.client_act_name_tv);
				nameTV.setText(name);
				// The name shows only on the last-clients list, where rows belong to many clients.
				nameTV.setVisibility(mLastClients ? View.VISIBLE : View.GONE);
				((TextView) v.findViewById(R.id.client_act_type_tv)).setText(act.getActivityType());
				((TextView) v.findViewById(R.id.client_act_date_tv)).setText(act.getCreatedDate());
				((TextView) v.findViewById(R.id.client_act_points_tv)).setText(act.getPoints() + " / " + act.getAccumulativePoints());
				return v;
			}
		};
		ListView list = (ListView) mRootView.findViewById(R.id.client_card_activities_lv);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fetches the tapped row's client by userId as ("open", userId, ""). On
				// "user_exists" onPostExecute opens that client in a new card.
				if (mLastClients) {
					new ClientTask().execute("open", mActivities.getActivity(position).getUserId(), "");
				}
			}
		});

		Utils.overrideFonts(getActivity(), mRootView.findViewById(R.id.client_card_main_frame), Utils.MAIN_FONT);
		showClient();
		// Initial load: a last-clients list or a known client loads activities, and a passed phone
		// or e-mail is looked up with "data". Otherwise the card stays empty, ready for a new
		// client.
		if (mLastClients || mClient != null) {
			run("activities", "");
		} else if (mPhoneEmail != null && !mPhoneEmail.equals("")) {
			refresh();
		}
		return mRootView;
	}

	private static String val(String s) {
		// The server's text "null" counts as empty, like a Java null: val("null") and val(null)
		// both return "".
		return (s == null || s.equals("null")) ? "" : s;
	}

	private void showClient() {
		boolean has = mClient != null;
		mRootView.findViewById(R.id.client_card_actions_ll).setVisibility(has ? View.VISIBLE : View.GONE);
		((TextView) mRootView.findViewById(R.id.client_card_name_tv)).setText(has ? mClient.getDisplayName() : getString(R.string.client_card_no_client));
		((Button) mRootView.findViewById(R.id.client_card_save_btn)).setText(has ? R.string.update : R.string.client_card_create);
		String cell = has ? val(mClient.getCellphone()) : "";
		String email = has ? val(mClient.getEmail()) : "";
		// isNumeric decides the field: "0541234567" fills the cell field, and anything with a
		// non-digit fills the e-mail field.
		if (!has && mPhoneEmail != null) {
			// an empty card offers the looked-up phone or e-mail for a new client
			if (Utils.isNumeric(mPhoneEmail)) cell = mPhoneEmail; else email = mPhoneEmail;
		}
		((TextView) mRootView.findViewById(R.id.client_card_contact_tv)).setText(has ? (cell + "  " + email).trim() : "");
		((TextView) mRootView.findViewById(R.id.client_card_points_tv)).setText(has ?
				String.format(getString(R.string.client_card_points), val(mClient.getBalance()), val(mClient.getNumberOfRewards())) : "");
		((TextView) mRootView.findViewById(R.id.client_card_times_tv)).setText(has ?
				String.format(getString(R.string.client_card_times), val(mClient.getLastCheckInTime()),
						val(mClient.getLastRewardTime()), val(mClient.getLastRewardUsedTime())) : "");
		if (has) {
			((Button) mRootView.findViewById(R.id.client_card_campaign_btn)).setText(mClient.canSendCampgn() ?
					R.string.client_card_stop_campaigns : R.string.client_card_allow_campaigns);
		}
		// The points field starts at the current balance.
		mPointsET.setText(has ? val(mClient.getBalance()) : "");
		mFirstET.setText(has ? val(mClient.getFirstName()) : "");
		mLastET.setText(has ? val(mClient.getLastName()) : "");
		mBirthdayET.setText(has ? val(mClient.getBirthday()) : "");
		mCellET.setText(cell);
		mEmailET.setText(email);
	}

	/** Runs an action on the card's client: action, then its values. */
	private void run(String action, String... values) {
		// Layout of params: [0] action, [1] client id, [2..] values. For example run("points",
		// "5") gives {"points", id, "5"}.
		String[] params = new String[values.length + 2];
		params[0] = action;
		// The id is sent empty on the last-clients list and while no client is held.
		params[1] = mLastClients || mClient == null ? "" : val(mClient.getUserId());
		System.arraycopy(values, 0, params, 2, values.length);
		new ClientTask().execute(params);
	}

	/** Reloads the client by its id, or by the phone or e-mail while the card holds no client. */
	private void refresh() {
		// A null mPhoneEmail is sent as "". The task passes p[2] and p[1] to getUserData, so both
		// the id and the phone or e-mail reach the lookup.
		run("data", mPhoneEmail == null ? "" : mPhoneEmail);
	}

	private void openCard(Client client) {
		Bundle args = client.getClientBundle();
		// "1" is the entry id ItemListActivity also uses when it opens a found client.
		args.putString("item_id", "1");
		ClientCardFragment fragment = new ClientCardFragment();
		fragment.setOnNavigateListener(mOnNavigateListener);
		fragment.setArguments(args);
		// Replaces the container this fragment sits in and adds the change to the back stack, so
		// Back returns to the list. ItemListActivity pops that stack when another menu entry
		// opens.
		getFragmentManager().beginTransaction().replace(getId(), fragment, "ClientCardTag").addToBackStack(null).commit();
	}

	/**
	 * One task per action. mAction and mReturned are set in doInBackground and read in
	 * onPostExecute.
	 */
	private class ClientTask extends AsyncTask<String, Void, String> {
		private String mAction;
		private JSONObject mReturned;

		@Override
		protected void onPreExecute() {
			mProgBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... p) {
			mAction = p[0];
			Seller seller = Seller.getInstance();
			int sellerId = seller.getSellerId();
			int pui = seller.getSellerPUI();
			String lt = seller.getLt();
			BBServerCom bbServerCom = new BBServerCom(getActivity());
			// "data" and "open" share the lookup, with p[2] the phone or e-mail and p[1] the id.
			if (mAction.equals("data") || mAction.equals("open")) {
				bbServerCom.getUserData(sellerId, pui, lt, p[2], p[1]);
			} else if (mAction.equals("activities")) {
				bbServerCom.getUserActivities(sellerId, pui, lt, p[1], "1");
			} else if (mAction.equals("points")) {
				bbServerCom.updateUserClubPoints(sellerId, pui, lt, p[1], Float.parseFloat(p[2]));
			} else if (mAction.equals("reward")) {
				bbServerCom.useUserReward(sellerId, pui, lt, p[1]);
			} else if (mAction.equals("balance")) {
				bbServerCom.sendUserBalanceMessage(sellerId, pui, lt, p[1]);
			} else if (mAction.equals("campaign")) {
				bbServerCom.updateUserCampaignSend(sellerId, pui, lt, p[1], p[2]);
			} else if (mAction.equals("update")) {
				bbServerCom.updateUser(sellerId, pui, lt, p[1], p[2], p[3], p[4], p[5], p[6]);
			} else if (mAction.equals("create")) {
				bbServerCom.createUser(sellerId, pui, lt, p[2], p[3], p[4], p[5], p[6]);
			} else if (mAction.equals("delete")) {
				bbServerCom.deleteUser(sellerId, pui, lt, p[1]);
			}
			// No returned object becomes "ConnectionError"; an object without "message" becomes
			// "GeneralError", which ends in the general error dialog.
			mReturned = bbServerCom.getReturnObject();
			if (mReturned == null) {
				return "ConnectionError";
			}
			return mReturned.optString("message", "GeneralError");
		}

		@Override
		protected void onPostExecute(String result) {
			// A result that arrives after the fragment is detached is dropped, so the progress bar
			// is not reset either.
			if (!isAdded()) return;
			mProgBar.setVisibility(View.INVISIBLE);
			if (result.equals("user_exists") && mAction.equals("open")) {
				openCard(new Client(mReturned));
			} else if (mAction.equals("data") && (result.equals("user_exists") || result.equals("user_not_found"))) {
				mClient = result.equals("user_exists") ? new Client(mReturned) : null;
				mActivities = null;
				mAdapter.notifyDataSetChanged();
				showClient();
				// A found client's activities load in a second task.
				if (mClient != null) run("activities", "");
			} else if (result.equals("success")) {
				if (mAction.equals("activities")) {
					mActivities = new ClientActivities(ClientCardFragment.this, mReturned);
					mAdapter.notifyDataSetChanged();
				} else if (mAction.equals("delete")) {
					mClient = null;
					// Clearing the phone or e-mail too keeps showClient from refilling the contact
					// fields.
					mPhoneEmail = null;
					mActivities = null;
					mAdapter.notifyDataSetChanged();
					showClient();
				} else {
					// Other successful actions reload the card. After a create mClient is still
					// null, so the reload looks up the phone or e-mail that the save button
					// stored.
					if (mAction.equals("balance")) Utils.toastMessageToUser(getString(R.string.sms_msg_sent_ok));
					refresh();
				}
			} else if (result.equals("ConnectionError")) {
				// Tells a missing network apart from a server that could not be reached.
				Utils.messageToUser(getActivity(), getString(R.string.error_general_title), getString(
						Utils.haveNetworkConnection(getActivity()) ? R.string.error_communication_try_later : R.string.error_no_internet_connection));
			} else if (result.equals("user_not_found")) {
				Utils.messageToUser(getActivity(), getString(R.string.error_general_title), Utils.getInputErrorString(Utils.InputError.CLIENT_NOT_EXISTS));
			} else if (result.equals("not_enough_points")) {
				Utils.messageToUser(getActivity(), getString(R.string.error_general_title), Utils.getInputErrorString(Utils.InputError.NOT_ENOUGH_POINTS));
			} else {
				Utils.messageToUser(getActivity(), getString(R.string.error_general_title), getString(R.string.error_general_try_later));
			}
		}
	}
}
