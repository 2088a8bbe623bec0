/*
 * Last page of the registration wizard: it shows a message and, when asked, sends the wizard's
 * seller data to the server and stores it locally. runOperation only sets a flag, and the next
 * fillForm, which the base class calls on resume, starts UpdateSellerData with the Regi ids. A
 * "saved" reply either chains to UploadLogo, when the logo changed and has a file path, or stores
 * the seller at once. The async tasks and the fragment share mSellerData. Whichever step ends the
 * chain shows any error dialog and passes the result string to the OnFinishListener.
 */
package com.jalnevo.loyalty;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.loyalty.businessClasses.GoogleAnltcs;
import com.jalnevo.loyalty.businessClasses.Regi;
import com.jalnevo.loyalty.businessClasses.Seller;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.communications.BBServerCom;
import com.jalnevo.loyalty.util.BBUncaughtExceptionHandler;
import com.jalnevo.loyalty.util.Utils;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegWizFinishFragment extends RegWizFragment implements RegWizFragmentInterface
{
	/**
	 * Text for the main message view. It is applied in onCreateView and again in fillSellerData,
	 * so it must be set before the view is created to show on first display.
	 */
	private String mMainMessage;
	public void setMainMessage(String mainMessage)
	{
		this.mMainMessage = mainMessage;
	}

	public static final String TAG = "RegWizFinishTag";
	/**
	 * Callback told how the upload chain ended: "saved" on success, "ConnectionError",
	 * "GeneralError", "error_country_not_supported", or any other message the server returns.
	 */
	public interface OnFinishListener
	{
		public void onFinishOccured(String result);
	}
	private OnFinishListener mOnFinishListener;

	/**
	 * @return the mOnFinishListener
	 */
	public OnFinishListener getOnFinishListener()
	{
		return this.mOnFinishListener;
	}

	/**
	 * @param onFinishListener the mOnFinishListener to set
	 */
	public void setOnFinishListener(OnFinishListener onFinishListener)
	{
		this.mOnFinishListener = onFinishListener;
	}

	/////////text watchers
	private TextWatcher mTheTextWatcher;

	////////////////////////text views
	private TextView mMainMessageTV;
	/**
	 * Seller data handed in by fillForm. It is null until the first onResume, and both background
	 * tasks read it while they run.
	 */
	private SellerData mSellerData = null;

	///////////////tool tip
	private ToolTipRelativeLayout mToolTipFrameLayout;
	private ToolTipView mToolTipView;

	/**
	 * Set by runOperation and cleared by the next fillForm. The update therefore runs once, on the
	 * resume after the request, once mSellerData holds the saved data.
	 */
	private boolean mRunOperation = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Installs the app's handler as the default for uncaught exceptions on every thread, each
		// time the view is built.
		Thread.setDefaultUncaughtExceptionHandler(new BBUncaughtExceptionHandler(getActivity()));

		View view = inflater.inflate(R.layout.fragment_wiz_reg_finish,container, false);
		GoogleAnltcs.sendDataToGooleAnalytics(getActivity(), "RegWizFinish");

		// Keeps the soft keyboard hidden while this page shows.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/////////////get text view
		mMainMessageTV = (TextView)view.findViewById(R.id.wiz_fin_main_message_tv);
		mMainMessageTV.setText(mMainMessage);

		return view;
	}

	/**
	 * Second step of the chain. It sends the logo file at mSellerData's path along with the
	 * registration ids (SI, PUI, LT in that order), then maps the reply to a result string.
	 */
	private class UploadLogo extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			// Stays "GeneralError" if an exception is thrown before the result is replaced.
			String result = "GeneralError";
			
			final String si = params[0];
			final String pui = params[1];
			final String lt = params[2];
			final BBServerCom comm = new BBServerCom(getActivity());
			JSONObject retMessage;
			
			try
			{
				////////send the image
				comm.uploadLogoImg(si, pui, lt, mSellerData.getLogoFilePath());
				
				retMessage = comm.getReturnObject();	
				
				// A null return object is read as a connection failure. Otherwise the server's
				// "message" field, such as "saved", becomes the result.
				if(retMessage == null)
				{
					result = "ConnectionError";
				}
				else
				{
					result = retMessage.getString("message");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}//do in background

		protected void onPreExecute() 
		{
		}

		@Override
		protected void onPostExecute(final String result)
		{
			try
			{				
				// On success the logo dirty flag is cleared, then the seller is stored locally.
				if(result.equals("saved"))
				{					
					mSellerData.setLogoDirtyFlag(false);
					saveSellerData();
				}
				else if(result.equals("ConnectionError"))
				{
					Toast.makeText(getActivity(), "Punch Card create error: " + result,  Toast.LENGTH_LONG).show();
					UserDialogFragment msgDlg = new UserDialogFragment();
					msgDlg.setTimer(true);

					msgDlg.setTheTitle(getString(R.string.error_general_title));

					// Picks the dialog text from device connectivity: no network gives the
					// no-internet message, and a working network gives the try-later message.
					if (!Utils.haveNetworkConnection(getActivity()))
					{
						msgDlg.setTheMessage(getString(R.string.error_no_internet_connection));
						msgDlg.show(getFragmentManager(), "MessageDlg");
					}
					else
					{
						msgDlg.setTheMessage(getString(R.string.error_communication_try_later));
						msgDlg.show(getFragmentManager(), "MessageDlg");
					}				
				}
				else if(result.equals("GeneralError"))
				{
					Toast.makeText(getActivity(), "Punch Card create error: " + result,  Toast.LENGTH_LONG).show();
					UserDialogFragment msgDlg = new UserDialogFragment();
					msgDlg.setTimer(true);

					msgDlg.setTheTitle(getString(R.string.error_general_title));
					msgDlg.setTheMessage(getString(R.string.error_general_try_later));
					msgDlg.show(getFragmentManager(), "MessageDlg");
				}

				// The listener hears every result of the logo upload, including errors and
				// messages not matched above.
				if(mOnFinishListener != null)
				{
					mOnFinishListener.onFinishOccured(result);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}//post execute

		protected void onProgressUpdate(Void... values) 
		{
		}//progress update
	}///////////////////////////async class
	
	/**
	 * First step of the chain. It pushes the whole seller data to the server, then either hands
	 * off to UploadLogo or finishes here.
	 */
	private class UpdateSellerData extends AsyncTask<String, Void, String>
	{
		final String TAG = "responseProcess";

		@Override
		protected String doInBackground(String... params)
		{
			String result = "GeneralError";
			
			final String si = params[0];
			final String pui = params[1];
			final String lt = params[2];
			final BBServerCom comm = new BBServerCom(getActivity());
			JSONObject retMessage;
			
			try
			{				
				////////send the seller data
				comm.updateSeller(si, pui, lt, mSellerData);

				retMessage = comm.getReturnObject();				
				
				if(retMessage == null)
				{
					result = "ConnectionError";
				}
				else
				{
					result = retMessage.getString("message");
				}

			}
			
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}//do in background

		protected void onPreExecute() 
		{
		}

		@Override
		protected void onPostExecute(final String result)
		{
			try
			{				
				if(result.equals("saved"))
				{					
					// When the logo changed and has a non-empty path, calling the listener is left
					// to UploadLogo. A dirty flag with a null or empty path skips the upload and
					// finishes here.
					if(mSellerData.isLogoDirtyFlag())
					{	////////fire up upload logo
						if(mSellerData.getLogoFilePath() != null && !(mSellerData.getLogoFilePath().equals("")))
						{
							final Regi regi = Regi.getInstance(RegWizFinishFragment.this.getActivity());				
							new UploadLogo().execute(regi.getSI(), regi.getPUI(), regi.getLT());
						}
						else
						{
							saveSellerData();
							
							if(mOnFinishListener != null)
							{
								mOnFinishListener.onFinishOccured(result);
							}
						}
					}
					else
					{
						saveSellerData();
						
						if(mOnFinishListener != null)
						{
							mOnFinishListener.onFinishOccured(result);
						}
					}
				}
				else if(result.equals("error_country_not_supported"))
				{
					final UserDialogFragment msgDlg = new UserDialogFragment();
					msgDlg.setTimer(true);
					msgDlg.setTheTitle(getString(R.string.error_general_title));
					msgDlg.setTheMessage(getString(R.string.error_invalid_country));
					msgDlg.show(getFragmentManager(), "MessageDlg");	
					
					if(mOnFinishListener != null)
					{
						mOnFinishListener.onFinishOccured(result);
					}
				}
				else if(result.equals("ConnectionError"))
				{
					Toast.makeText(getActivity(), "Punch Card create error: " + result,  Toast.LENGTH_LONG).show();
					UserDialogFragment msgDlg = new UserDialogFragment();
					msgDlg.setTimer(true);

					msgDlg.setTheTitle(getString(R.string.error_general_title));

					if (!Utils.haveNetworkConnection(getActivity()))
					{
						msgDlg.setTheMessage(getString(R.string.error_no_internet_connection));
						msgDlg.show(getFragmentManager(), "MessageDlg");
					}
					else
					{
						msgDlg.setTheMessage(getString(R.string.error_communication_try_later));
						msgDlg.show(getFragmentManager(), "MessageDlg");
					}
					
					if(mOnFinishListener != null)
					{
						mOnFinishListener.onFinishOccured(result);
					}
				}
				else if(result.equals("GeneralError"))
				{
					Toast.makeText(getActivity(), "Punch Card create error: " + result,  Toast.LENGTH_LONG).show();
					final UserDialogFragment msgDlg = new UserDialogFragment();
					msgDlg.setTimer(true);
					msgDlg.setTheTitle(getString(R.string.error_general_title));
					msgDlg.setTheMessage(getString(R.string.error_general_try_later));
					msgDlg.show(getFragmentManager(), "MessageDlg");
					
					if(mOnFinishListener != null)
					{
						mOnFinishListener.onFinishOccured(result);
					}
				}
				else if(mOnFinishListener != null)
				{
					mOnFinishListener.onFinishOccured(result);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}//post execute

		protected void onProgressUpdate(Void... values) 
		{
		}//progress update
	}///////////////////////////async class

	@Override
	protected void fillForm(SellerData sellerData)
	{
		// Called from the base onResume with the data Regi has saved.
		mSellerData = sellerData;
		
		if(mRunOperation)
		{
			mRunOperation = false;
			
			final Regi regi = Regi.getInstance(this.getActivity());				
			new UpdateSellerData().execute(regi.getSI(), regi.getPUI(), regi.getLT());
		}
	}

	@Override
	protected void fillSellerData(SellerData sellerData)
	{
		// Only re-applies the message; the data passed in from onPause is left unchanged.
		mMainMessageTV.setText(mMainMessage);
	}

	@Override
	protected void clearErrors()
	{
	}
	
	/**
	 * Copies the registration ids from Regi and the wizard values from mSellerData into the Seller
	 * singleton, then persists it. SI and PUI must be decimal integer strings, and the check-in
	 * points and points goal must be float strings such as "10" or "2.5", because the parse calls
	 * throw otherwise. The calling onPostExecute blocks catch such an exception and only print it.
	 */
	private void saveSellerData()
	{	////save the seller data
		final Seller seller = Seller.getInstance();

		final Regi regi = Regi.getInstance(this.getActivity());
		
		// An empty registration email keeps whatever email the Seller already holds.
		if(!regi.getRegistrationEmail().equals(""))
		{
			seller.setSellerEmail(regi.getRegistrationEmail());
		}

		seller.setSellerId(Integer.parseInt(regi.getSI()));
		seller.setSellerPUI(Integer.parseInt(regi.getPUI()));
		seller.setLt(regi.getLT());
		//////name
		seller.setSellerName(mSellerData.getBusinessName());
		////////points
		seller.setClubPointsForCheckin(Float.parseFloat(mSellerData.getPointsForCheckin()));
		//////points goal
		seller.setClubPointsGoalToReceiveRewared(Float.parseFloat(mSellerData.getPointsGoal()));
		/////reward
		seller.setRewaredForReachingClubPointsGoal(mSellerData.getRewardForGoal());
		/////////short code

		seller.setSellerShortPassword(mSellerData.getShortCode());

		seller.setRewardSlogan(mSellerData.getRewardSlogan());
		seller.setRewardSloganRemark(mSellerData.getRewardSloganRemark());
		// The lock mode boolean is stored as the string "1" or "0".
		seller.setIsLoyaltyLockMode(mSellerData.isLockMode() ? "1" : "0");

		///////////////////logo
		seller.setLogoURL(mSellerData.getLogoFilePath());

		// The encoded logo is stored both as its string and decoded into a bitmap.
		String encodedImageLogo = mSellerData.getLogoBitmapString();
		
		seller.setLogoBitmap(Utils.setEncodedImageLogo(encodedImageLogo));
		seller.setLogoBitmapString(encodedImageLogo);

		seller.saveSellerDataOnStorage(getActivity());
	}

	@Override
	public String getTheTag()
	{
		return TAG;
	}

	@Override
	public boolean isValid()
	{
		// This page has nothing to validate.
		return true;
	}

	@Override
	public void runOperation()
	{
		// Only sets the flag; the update starts on the next fillForm, that is, the next onResume.
		mRunOperation = true;		
	}

	@Override
	public void displayErrors()
	{
		
	}

	@Override
	public ToolTipView getToolTipView()
	{
		return mToolTipView;
	}

	@Override
	public void setToolTipView(ToolTipView toolTip)
	{
		this.mToolTipView = toolTip;		
	}

	@Override
	public ToolTipRelativeLayout getToolTipFrameLayout()
	{
		return mToolTipFrameLayout;
	}

	@Override
	public TextWatcher getTextWatcher()
	{
		return mTheTextWatcher;
	}

	@Override
	public void setTextWatcher(TextWatcher textWatcher)
	{
		mTheTextWatcher = textWatcher;
		
	}
}//~class
