/*
 * Polls the seller's isLive call through BBApi on a daemon timer, first after 5 s and then every
 * 60 s, and keeps the last answer as the online flag. A reply whose message is "yes" marks the
 * server online and stores the reply on the Seller as IsLiveData. Any other reply, a missing
 * message or no response marks it offline, and "token_is_not_valid" also restarts the app. Each
 * reply notifies up to two listeners, and an offline-to-online change makes OfflineActivities
 * transmit its data.
 */
package com.jalnevo.loyalty.businessClasses;

import android.content.Context;

import com.jalnevo.loyalty.communications.BBApi;
import com.jalnevo.loyalty.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServerCheck {
	private boolean mServerIsOnline;
	/**
	 * Shared instance built by getInstance; the Context from the first call is kept for the
	 * instance's lifetime.
	 */
	private static ServerCheck instance;
	private Context mContext;
	private TimerTask mytask;
	/**
	 * A daemon timer, so it does not keep the process alive; once cancelled it cannot schedule
	 * again, which is why resume creates a new one.
	 */
	private Timer mytimer = new Timer(true);
	private ServerCheckListener mServerCheckListener;
	private ServerCheckListener mServerCheckListener2;
	private boolean mInProgress;
	private Seller mSeller;
	private IsLiveData mIsLiveData;
	

	public ServerCheckListener getServerCheckListener() {
		return mServerCheckListener;
	}

	public void setServerCheckListener(ServerCheckListener mServerCheckListener) {
		this.mServerCheckListener = mServerCheckListener;
	}

	public ServerCheckListener getServerCheckListener2() {
		return mServerCheckListener2;
	}

	public void setServerCheckListener2(ServerCheckListener mServerCheckListener2) {
		this.mServerCheckListener2 = mServerCheckListener2;
	}



	public static ServerCheck getInstance(Context context) {
		if (instance==null){
			instance=new ServerCheck(context);
		}
		return instance;
	}
		
	/**
	 * Only drops the static reference. The old instance's timer keeps firing unless suspend was
	 * called on it first, and the next getInstance builds a new instance with its own timer.
	 */
	public static void removeInstance() {
		instance=null;
		
	}	
	
	public ServerCheck(Context context){
		this.mContext=context;
		mytask = createTask();

		  mytimer.schedule(mytask, 5000,1000*60);
		  
	}

	// A cancelled or already scheduled TimerTask cannot be scheduled again.
	private TimerTask createTask(){
		return new TimerTask() {
			  public void run() {
				  checkServerLive();
			  }};
	}
	
	
	/**
	 * Returns false when a check is already marked in progress or the request could not be issued,
	 * and true once BBApi.isLive has been called; the result itself arrives later in the callback.
	 * The Seller instance is fetched again on each call.
	 */
	public boolean checkServerLive(){
		try {
			if (isInProgress())return false;
			mSeller = Seller.getInstance();
			BBApi api = BBApi.getInstance(mContext);
			api.isLive(mSeller.getSellerId(), mSeller.getSellerPUI(),
					mSeller.getLt(), new BBApi.OnServerResponseListener() {

						@Override
						public void OnServerResponse(boolean isSuccess, String error,
								Throwable ex, JSONObject response) {
							boolean isOK = false;
							if (response != null) {

								try {
									String message = response.getString("message");
									if (message.equals("token_is_not_valid")) {
										// the lt token is no longer valid; restart the app
										// to obtain a fresh one.
										Utils.restartApp(mContext);
									} else {
										if (message.equals("yes")) {
											isOK = true;
											mIsLiveData = new IsLiveData(response);
											mSeller.saveIsLiveData(mContext, mIsLiveData);
											
										}
									}
								} catch (Exception ee) {
									ee.printStackTrace();
								}

							}
							// These steps run after every reply, including the restart case and
							// parse failures, so the in-progress mark is cleared and both
							// listeners hear about each check.
							setInProgress(false);
							setServerIsOnline(isOK) ;
							if (mServerCheckListener!=null){
								mServerCheckListener.OnFinishCheck();
							}
							if (mServerCheckListener2!=null){
								mServerCheckListener2.OnFinishCheck();
							}
							try {
								// Only the first listener gets the free-program message; if that
								// listener is null, the call throws and the catch swallows the
								// exception.
								if (mSeller.getIsLiveData(mContext).isShowFreePopAnnoying()){
									mServerCheckListener.OnDisplayFreeProgramAnnoyingMsg();
								}
							} catch (Exception ex1) {
								 ex1.printStackTrace();
							}
						
						
							
						}
					});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}





	public void suspend(){				
		// This Timer object stops polling for good; only resume starts polling again, with a new
		// timer.
		mytimer.cancel();
		mytimer.purge();
	}

	
	/**
	 * Restarts polling after 1 s, in place of the timer running before.
	 */
	public void resume(){
		// Cancelling an already cancelled timer has no effect, so resume works both after suspend
		// and while polling is running.
		mytimer.cancel();
		mytimer = new Timer(true);
		mytask = createTask();
		try {
			mytimer.schedule(mytask, 1000,1000*60);
		} catch (Exception ex) {
		}
		
	}

	public interface ServerCheckListener{
		void OnFinishCheck();
		void OnDisplayFreeProgramAnnoyingMsg();
	}

	public void setServerIsOnline(boolean mServerIsOnline) {
		boolean lastState=this.mServerIsOnline;
		this.mServerIsOnline = mServerIsOnline;
		
		// Only a false-to-true change triggers the transfer. Readings of false, true, true
		// transmit once, and the first successful check after start transmits because the flag
		// starts false.
		if (lastState==false&&mServerIsOnline==true){
			//server was offline, now is online.
			OfflineActivities.getInstance(mContext).transmitDataToServer();
		}
	}
	
	public boolean IsServerOnline(){
		// Both the device network check and the last poll result must be true, so a true left by
		// the last poll counts for nothing while the device has no connection.
		boolean is=Utils.haveNetworkConnection(mContext)&&mServerIsOnline;
		return is;
		
	}

	public boolean isInProgress() {
		return mInProgress;
	}

	public void setInProgress(boolean mInProgress) {
		this.mInProgress = mInProgress;
	}
	
}
