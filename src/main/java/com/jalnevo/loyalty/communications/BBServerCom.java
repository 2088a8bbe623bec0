/*
 * Sends the loyalty app's requests to its HTTPS server endpoints and keeps each parsed JSON reply
 * for the caller. Every public request method builds form fields and passes them to
 * postRequestToBbuzzy. The logo upload is the exception: it builds a multipart body itself. The
 * fields are usually client_ver (the build number read once in the constructor) plus the caller's
 * seller, pui and token values and the request's own fields. postRequestToBbuzzy posts
 * synchronously and hands the response to responseProcess, which stores the parsed object in the
 * shared returnObject field. Callers must therefore make a request and then read getReturnObject
 * before the same instance starts another request, since every request replaces that field.
 */
package com.jalnevo.loyalty.communications;

import android.content.Context;
import android.util.Log;

import com.jalnevo.loyalty.businessClasses.SMSCampaign;
import com.jalnevo.loyalty.businessClasses.SellerData;
import com.jalnevo.loyalty.cfg.BBStaticParms;
import com.jalnevo.loyalty.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A request method returns nothing useful; its outcome is only in returnObject. That single field
 * is overwritten by each request, so two threads sharing one instance can read each other's reply
 * or a null left by the other's clearing.
 */
public class BBServerCom{
	
	/**
	 * Sent as the client_ver field on every request, as a decimal string; for example, build 57
	 * goes out as "57". It stays 0 when the constructor's lookup fails.
	 */
	private int mBuildNum = 0;
	/**
	 * Cleared at the start of each request and set only by responseProcess. It holds the whole
	 * top-level JSON object of the latest reply.
	 */
	private JSONObject returnObject;
	private static final String TAG = "BBServerCom";
	
	/**
	 * The context is used only to read the build number and is not kept. Catching Throwable means
	 * that any failure, Errors included, leaves mBuildNum at 0 instead of aborting construction,
	 * so requests still go out with client_ver "0".
	 */
	public BBServerCom(Context context){
		try {
			mBuildNum = Utils.getBuildNum(context);
		} catch (Throwable e) {
			mBuildNum = 0;
		}
	}
	
	public void doUserCheckin(int sellerId,int checkinSellerId,String token, String cellOrEmail,String clubPointsForCheckin, String userId, boolean isFromSellerScreen){
		Log.e("dev1","doUserCheckin");
		Log.e("dev1","doUserCheckin clubPointsForCheckin: " + clubPointsForCheckin);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		// The pui field here carries checkinSellerId, not sellerId, so the two ints may differ.
		params.add(new BasicNameValuePair("pui",checkinSellerId+""));
		params.add(new BasicNameValuePair("token",token));
		// The flag is sent only when true, as "1". When false the key is left out rather than sent
		// as "0".
		if(isFromSellerScreen){
			params.add(new BasicNameValuePair("isFromSellerScreen","1"));
		}
		if(userId.equals("")){
			params.add(new BasicNameValuePair("cellOrEmail",cellOrEmail));
		}
		else{
			params.add(new BasicNameValuePair("userId",userId));
		}
		// The check is a text comparison: only the exact string "-1" leaves the field out, and any
		// other value, including "", is sent as given.
		if(!clubPointsForCheckin.equals("-1")){
			params.add(new BasicNameValuePair("clubPointsForCheckin",clubPointsForCheckin));
		}
		// A 30000 ms connect limit is set, while the read wait keeps the client default.
		postRequestToBbuzzy(30000, -1, "https://api.loyalty-server.example/API/bbLoyalty/checkin.php", params);
	}
	/**
	 * Redeems by couponToken; both timeouts stay at the client default.
	 */
	public void doUserVoucher(int sellerId,int pui,String token, String couponToken){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("couponToken",couponToken));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/useCoupon.php", params);
	}
	
	/**
	 * This call carries no seller id, pui or token, only contact details and the password in the
	 * form body. registerPhase2 later sends the same email field together with a code.
	 */
	public void registerPhase1(String email,String cellNum,String password){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("email",email));
		params.add(new BasicNameValuePair("cellNum",cellNum));
		params.add(new BasicNameValuePair("password",password));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/regPhase1.php", params);
	}
	public void registerPhase2(String email,String code,String referralInfo){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("email",email));
		params.add(new BasicNameValuePair("code",code));
		params.add(new BasicNameValuePair("referralInfo",referralInfo));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/regPhase2.php", params);
	}
	/**
	 * Only the email and client_ver are sent; no session token is needed.
	 */
	public void forgotPassword(String email) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email",email));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/sellerForgotPassword.php", params);
	}
	/**
	 * Identifies the seller by sellerId, pui and token and sends no other fields.
	 */
	public void forgotPIN(int sellerId,int pui,String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",""+sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/sellerForgotPIN.php", params);
	}
	
	/**
	 * The new pin is sent as given; no format or length check is made here.
	 */
	public void updatePIN(int sellerId,int pui,String token,String pin) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("pin",pin));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/updateSellerPin.php", params);
	}
	public void getSellerData(int sellerId,int pui,String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/getSellerData.php", params);
	}
	/**
	 * The ids arrive as Strings and are sent unchanged, unlike the int-based methods, which
	 * convert with +"".
	 */
	public void updateSellerShortPass(String sellerId,String pui,String token, String _sellerShortPass){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("seller_short_pass",_sellerShortPass));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/updateSellerShortPass.php", params);
	}
	/**
	 * Every field of _seller is sent on each call, so the object must hold current values for
	 * fields the caller does not mean to change. A null _seller throws NullPointerException before
	 * the request is built.
	 */
	public void updateSeller(String sellerId,String pui,String token,SellerData _seller){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("businessName",_seller.getBusinessName()));
		params.add(new BasicNameValuePair("businessAddress1",_seller.getBusinessAddress1()));
		params.add(new BasicNameValuePair("businessAddress2",_seller.getBusinessAddress2()));
		params.add(new BasicNameValuePair("businessPhone",_seller.getBusinessPhone()));
		params.add(new BasicNameValuePair("businessState",_seller.getBusinessState()));
		params.add(new BasicNameValuePair("businessCity",_seller.getBusinessCity()));
		params.add(new BasicNameValuePair("businessZipCode",_seller.getBusinessZipCode()));
		params.add(new BasicNameValuePair("businessCountryCode",_seller.getBusinessCountryCode()));
		params.add(new BasicNameValuePair("businessDescriptionLong",_seller.getBusinessDescriptionLong()));
		params.add(new BasicNameValuePair("businessDescriptionShort",_seller.getBusinessDescriptionShort()));
		params.add(new BasicNameValuePair("pointsForCheckin",_seller.getPointsForCheckin()));
		params.add(new BasicNameValuePair("pointsForPost",_seller.getPointsForPost()));
		params.add(new BasicNameValuePair("pointsForFbPublishStreamApproval",_seller.getPointsForFbPublishStreamApproval()));
		params.add(new BasicNameValuePair("pointsForRegistration",_seller.getPointsForRegistration()));
		params.add(new BasicNameValuePair("pointsForReferral",_seller.getPointsForReferral()));
		params.add(new BasicNameValuePair("pointsForReferredFriend",_seller.getPointsForReferredFriend()));
		params.add(new BasicNameValuePair("pointsGoal",_seller.getPointsGoal()));
		params.add(new BasicNameValuePair("rewardForGoal",_seller.getRewardForGoal()));
		params.add(new BasicNameValuePair("rewardSlogan",_seller.getRewardSlogan()));
		params.add(new BasicNameValuePair("rewardSloganRemark",_seller.getRewardSloganRemark()));
		params.add(new BasicNameValuePair("redirectionFBPageURI",_seller.getRedirectionFBPageURI()));
		params.add(new BasicNameValuePair("shortCode",_seller.getShortCode()));
		// Numeric getters are turned into text with +"", so, for example, 15 becomes "15".
		params.add(new BasicNameValuePair("minutsBetweenChckins",_seller.getMinutsBetweenChckins()+""));
		// String.valueOf on the boolean gives the literal text "true" or "false".
		params.add(new BasicNameValuePair("lockMode",String.valueOf(_seller.isLockMode())));	
		params.add(new BasicNameValuePair("daysDelayCouponValidity",_seller.getDaysDelayCouponValidity()+""));
		params.add(new BasicNameValuePair("hoursDelayCouponActivation",_seller.getHoursDelayCouponActivation()+""));

		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/updateSeller.php", params);

	}
	/**
	 * Sends the logo as multipart form data instead of a URL-encoded form. The part is labelled
	 * image/png whatever the file actually holds. A missing or unreadable file shows up only when
	 * the request is sent, and is then logged as an IOException like the other errors, leaving
	 * returnObject null. As with the form posts, the reply goes to returnObject.
	 */
	public void uploadLogoImg(String sellerId,String pui,String token,String logofilePath) throws Exception {
		// Cleared first so that any failure below leaves null rather than a reply from an earlier
		// request.
		returnObject = null;
		try {
			// A fresh client is built for each upload, and no timeouts are set, so both connect
			// and read use the client defaults.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost();
			// The endpoint goes through BBStaticParms.serverUrl, just as the form posts do.
			request.setURI(new URI(BBStaticParms.serverUrl("https://api.loyalty-server.example/API/bbLoyalty/uploadLogo.php")));
			
			// BROWSER_COMPATIBLE mode writes part headers the way browsers do for file uploads.
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("sellerId",new StringBody(sellerId));
			multipartEntity.addPart("client_ver",new StringBody(mBuildNum+""));		
			multipartEntity.addPart("pui",new StringBody(pui));
			multipartEntity.addPart("token",new StringBody(token));
			// No digest of the file is computed here; the md5 part is sent with an empty value.
			multipartEntity.addPart("md5",new StringBody(""));

			File logoFile = new File(logofilePath);
			FileBody logoFb = new FileBody(logoFile,"image/png");		

			multipartEntity.addPart("logoFile", logoFb);
			request.setEntity(multipartEntity);
			// This call blocks until the server replies or the connection fails.
			HttpResponse response = httpClient.execute(request);
			responseProcess(response);
		} catch (URISyntaxException e) {
			Log.e("run", "myHttpGetHttpGet URISyntaxException");
		}catch (IOException e) {
			Log.e("run", "myHttpGetHttpGet IOException : " + e.getMessage());			
		} catch(IllegalStateException e){
			Log.e("run", "myHttpGetHttpGet IllegalStateException");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
	}
	
	/**
	 * clientTimestamp is the device's time at the moment of sending, not the times of the
	 * individual check-ins. offlineCheckins is a string the caller has already built, and it is
	 * passed through unchanged.
	 */
	public void offlineCheckins(int sellerId,int pui,String token,String offlineCheckins){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("clientTimestamp",Utils.getNowTimeInGMT()));
		params.add(new BasicNameValuePair("offlineCheckins",offlineCheckins));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/offlineCheckins.php", params);
	}
	
	/**
	 * A test campaign sends the test phone, email and name with audience "TEST" and ignores the
	 * campaign's audience and day count. A live campaign sends its audience, plus numDays only
	 * when the day value is non-empty. Example: audience "ALL" with day "" sends audience=ALL and
	 * no numDays.
	 */
	public void doSendSMS(int sellerId,int pui,String token, SMSCampaign smsCampaign){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		
		params.add(new BasicNameValuePair("emailTitle",smsCampaign.getEmailTitle()));
		params.add(new BasicNameValuePair("messageBody",smsCampaign.getMessageBody()));
		params.add(new BasicNameValuePair("personalRef",smsCampaign.getPersonalRef()));
		if(smsCampaign.isTest()){
			params.add(new BasicNameValuePair("testPhoneNum",smsCampaign.getTestPhone()));
			params.add(new BasicNameValuePair("testEmail",smsCampaign.getTestEmail()));
			params.add(new BasicNameValuePair("testClientName",smsCampaign.getTestName()));
			params.add(new BasicNameValuePair("audience","TEST"));
		}
		else{
			params.add(new BasicNameValuePair("audience",smsCampaign.getAudience()));
			// A null day value throws NullPointerException here, before any request is made.
			if(!smsCampaign.getAudienceDay().equals("")){
				params.add(new BasicNameValuePair("numDays",smsCampaign.getAudienceDay()));
			}
		}

		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/sendBulkMessage.php", params);
	}
	
	/**
	 * Sends the same campaign fields as a live doSendSMS, with no test branch, to the statistics
	 * endpoint. The same rule for an empty day value applies.
	 */
	public void getSMSStats(int sellerId,int pui,String token, SMSCampaign smsCampaign){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		
		params.add(new BasicNameValuePair("emailTitle",smsCampaign.getEmailTitle()));
		params.add(new BasicNameValuePair("messageBody",smsCampaign.getMessageBody()));
		params.add(new BasicNameValuePair("personalRef",smsCampaign.getPersonalRef()));
	
		params.add(new BasicNameValuePair("audience",smsCampaign.getAudience()));
		if(!smsCampaign.getAudienceDay().equals("")){
			params.add(new BasicNameValuePair("numDays",smsCampaign.getAudienceDay()));
		}
		

		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/getBulkMessageStatistics.php", params);
	}
	
	/**
	 * The field names are sent exactly as spelled. exceptionTime is the device's GMT time when
	 * this call runs.
	 */
	public void setClientException(int sellerId, int pui, String token, String exceptionData){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("exeptionTime",Utils.getNowTimeInGMT()));
		params.add(new BasicNameValuePair("exeptionData",exceptionData));
		postRequestToBbuzzy(-1, -1, "https://api.loyalty-server.example/API/bbLoyalty/setClientException.php", params);
	}
	
	/**
	 * Uses a 30000 ms connect limit, like doUserCheckin and getPuchCardPrograms.
	 */
	public void getSMSPacks(int sellerId,int pui,String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		postRequestToBbuzzy(30000,-1, "https://api.loyalty-server.example/API/bbLoyalty/getPuchCardSmsPackages.php", params);
	}
	
	public void getPuchCardPrograms(int sellerId, int pui, String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		postRequestToBbuzzy(30000,-1, "https://api.loyalty-server.example/API/bbLoyalty/getPuchCardPrograms.php", params);
		
	}
	
	/**
	 * The float is turned into text with String.valueOf; for example, 12.5f gives "12.5" and 10f
	 * gives "10.0".
	 */
	public void updateUserClubPoints(int sellerId, int pui, String token, String userId, float newClubPointsBalance){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("newClubPointsBalance",String.valueOf(newClubPointsBalance)));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/updateUserClubPoints.php", params);
		
	}
	
	/**
	 * Identifies the customer by userId only; the cellOrEmail fallback is not used here.
	 */
	public void useUserReward(int sellerId, int pui, String token, String userId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("userId",userId));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/useUserReward.php", params);
		
	}
	/**
	 * canSend is sent as given, with no check on its value.
	 */
	public void updateUserCampaignSend(int sellerId, int pui, String token, String userId, String canSend){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("canSend",canSend));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/updateUserCampaignSend.php", params);
		
	}
	
	/**
	 * Uses the same choice as doUserCheckin: userId when it is non-empty, cellOrEmail otherwise,
	 * and a null userId throws.
	 */
	public void getUserData(int sellerId,int pui,String token, String cellOrEmail, String userId){
		Log.e("dev1","getUserData");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		if(userId.equals("")){
			params.add(new BasicNameValuePair("cellOrEmail",cellOrEmail));
		}
		else{
			params.add(new BasicNameValuePair("userId",userId));
		}
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/getUserData.php", params);
	}
	
	/**
	 * Each optional field is sent only when it is non-null and non-empty, so this method cannot
	 * blank a value on the server. Example: firstName "Ann" with lastName "" sends first_name
	 * only. userId is always added last and is not null-checked.
	 */
	public void updateUser(int sellerId,int pui,String token, String userId, String firstName, String lastName, String cellphone, String email, String birthday){
		Log.e("dev1","updateUser");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		if(firstName != null && !firstName.equals("")){
			params.add(new BasicNameValuePair("first_name",firstName));
		}
		if(lastName != null && ! lastName.equals("")){
			params.add(new BasicNameValuePair("last_name",lastName));
		}
		if(cellphone != null && !cellphone.equals("")){
			params.add(new BasicNameValuePair("cellphone",cellphone));
		}
		if(email != null && !email.equals("")){
			params.add(new BasicNameValuePair("email",email));
		}
		if(birthday != null && !birthday.equals("")){
			params.add(new BasicNameValuePair("birthday",birthday));
		}
		params.add(new BasicNameValuePair("userId",userId));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/updateUser.php", params);
		
	}
	/**
	 * Builds the same optional fields as updateUser but leaves out userId, and posts to the same
	 * updateUser.php endpoint. The missing userId is the only difference between the two requests.
	 */
	public void createUser(int sellerId,int pui,String token, String firstName, String lastName, String cellphone, String email, String birthday){
		Log.e("dev1","createUser");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		if(firstName != null && !firstName.equals("")){
			params.add(new BasicNameValuePair("first_name",firstName));
		}
		if(lastName != null && ! lastName.equals("")){
			params.add(new BasicNameValuePair("last_name",lastName));
		}
		if(cellphone != null && !cellphone.equals("")){
			params.add(new BasicNameValuePair("cellphone",cellphone));
		}
		if(email != null && !email.equals("")){
			params.add(new BasicNameValuePair("email",email));
		}
		if(birthday != null && !birthday.equals("")){
			params.add(new BasicNameValuePair("birthday",birthday));
		}
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/updateUser.php", params);
		
	}
	/**
	 * The purchase JSON, signature and phase are sent as the strings given, with no parsing or
	 * checking on the device.
	 */
	public void reportPlayStorePurchase(int sellerId,int pui,String token, String itemType, String jsonPurchaseInfo, String signature, String phase){
		Log.e("dev1","reportPurchase");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("itemType",itemType));
		params.add(new BasicNameValuePair("jsonPurchaseInfo",jsonPurchaseInfo));
		params.add(new BasicNameValuePair("signature",signature));
		params.add(new BasicNameValuePair("phase", phase));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/reportPlayStorePurchase.php", params);
		
	}
	/**
	 * pageNumber is passed as text and is not checked as a number.
	 */
	public void getUserActivities(int sellerId,int pui,String token, String userId, String pageNumber){
		Log.e("dev1","getUserActivities");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("pageNumber",pageNumber));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/getUserActivities.php", params);
		
	}
	public void sendUserBalanceMessage(int sellerId,int pui,String token, String userId){
		Log.e("dev1","sendUserBalanceMessage userId: " + userId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("userId",userId));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/sendUserBalanceMessage.php", params);
		
	}
	/**
	 * The customer is chosen by userId alone.
	 */
	public void deleteUser(int sellerId,int pui,String token, String userId){
		Log.e("dev1","deleteUser userId: " + userId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("userId",userId));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/deleteUser.php", params);
		
	}
	
	/**
	 * A single search string is sent; it may hold a phone number, email or name.
	 */
	public void getUserSearch(int sellerId,int pui,String token, String cellOrEmailOrName){
		Log.e("dev1","getUserSearch");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("cellOrEmailOrName",cellOrEmailOrName));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/getUserSearch.php", params);
		
	}
	
	/**
	 * Unlike most requests, this sends no pui, only sellerId, token and the contact.
	 */
	public void doUserLookup(int sellerId,String token, String cellOrEmail){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("cellOrEmail",cellOrEmail));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/userLookup.php", params);
		
	}
	
	/**
	 * The ids arrive as Strings, as in updateSellerShortPass, and are sent unchanged.
	 */
	public void doCheckIfSellerTokenIsValid(String sellerId,String pui,String token){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui));
		params.add(new BasicNameValuePair("token",token));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/checkIfSellerTokenIsValid.php", params);
		
	}
	/**
	 * Sends only the credentials and client_ver, with no seller id or token.
	 */
	public void doLoginSellerOnBbServer(String sellerEmail,String sellerPass){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerEmail",sellerEmail));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("sellerPass",sellerPass));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/loginSeller.php", params);
		
	}
	public void getSellerStatsHighlights(int sellerId,int pui,String token){
		Log.e("dev1","getSellerStats");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/getSellerStatsHighlights.php", params);
		
	}
	/**
	 * type and period are passed as given; this class does not check which values are allowed.
	 */
	public void getSellerStatsData(int sellerId,int pui,String token, String type,String period){
		Log.e("dev1","getSellerStats");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sellerId",sellerId+""));
		params.add(new BasicNameValuePair("client_ver",""+mBuildNum+""));
		params.add(new BasicNameValuePair("pui",pui+""));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("type",type));
		params.add(new BasicNameValuePair("period",period));
		postRequestToBbuzzy(-1,-1, "https://api.loyalty-server.example/API/bbLoyalty/getSellerStatsData.php", params);
		
	}
	
	// Only parameter names are listed; values may hold tokens and passwords.
	private String nameValuePairListToString(List<NameValuePair> parms){
		// Returns "" for a null list and otherwise names with trailing separators. Example: names
		// sellerId and token give "params: sellerId , token , ".
		String strToShow = "";
		if(parms != null){
			strToShow = "params: ";
			for(NameValuePair parm : parms){
				strToShow += parm.getName() + " , ";
			}	
		}
		return strToShow;
	}
	
	/**
	 * Returns null when the last reply could not be read or parsed, or the last request failed
	 * before a reply arrived.
	 */
	public JSONObject getReturnObject(){
		return returnObject;
	}
	
	/**
	 * Timeouts are in milliseconds, and -1 leaves the HttpClient default in place; for example,
	 * 30000 sets a 30 s connect limit. The call blocks the calling thread until the reply is
	 * parsed or the request fails. A URI or IO failure is only logged and never reaches
	 * responseProcess. In that case returnObject is null, as it is cleared before sending. The
	 * returned String is always the empty string.
	 */
	public String postRequestToBbuzzy(int socketConnectionTimeout, int socketReadTimeout, String server, List<NameValuePair> params) {
		Log.e("run","postRequest: " + server);
		Log.e("run","postRequest: " + nameValuePairListToString(params));
		String result = "";
		// Cleared before sending, so a URI or IO failure leaves null rather than a reply from an
		// earlier request.
		returnObject = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// The test is > -1, so 0 is applied too; in HttpClient a zero timeout means no limit.
			if(socketConnectionTimeout > -1){
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), socketConnectionTimeout);
			}
			// Each caller in this class passes -1 here, so the read wait always keeps the client
			// default.
			if(socketReadTimeout > -1){
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), socketReadTimeout);
			}
			HttpPost request = new HttpPost();
			request.setURI(new URI(BBStaticParms.serverUrl(server)));
			// The form is encoded as UTF-8, so non-ASCII values are percent-encoded as UTF-8
			// bytes.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// This blocks, so it must run off the Android main thread. The exception Android
			// throws there is a RuntimeException that none of the catches below handle, so it
			// reaches the caller.
			HttpResponse response = httpClient.execute(request);
			responseProcess(response);
		} catch (URISyntaxException e) {
			Log.e("run", "myHttpGetHttpGet URISyntaxException");
		} catch (IOException e) {
			Log.e("run", "myHttpGetHttpGet IOException : " + e.getMessage());			
		} catch(IllegalStateException e){
			Log.e("run", "myHttpGetHttpGet IllegalStateException");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads the whole body into memory and parses its first JSON value. Any failure, such as a
	 * null entity, an empty body or a top-level value that is not an object, is caught here and
	 * leaves returnObject null. Example: the body "[1]" parses as a JSONArray, the cast throws
	 * ClassCastException, and the result is null.
	 */
	private void responseProcess(HttpResponse response) throws JSONException {
		BufferedReader in = null;
		// The reader built next decodes the body with the platform default charset, which is UTF-8
		// on Android, not with any charset the response declares.
		try {
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// The separator restores the line breaks that readLine strips. JSON parsing ignores
			// them.
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String serverResponse = sb.toString();
			// Only the length is logged; the body may hold tokens and personal details.
			Log.e("responseProcess", "dev2 response page: " + serverResponse.length() + " chars");
			// nextValue reads only the first value, so text after the closing brace is ignored. A
			// string or number reply fails the cast and ends in the catch below.
			returnObject = (JSONObject) new JSONTokener(serverResponse)
					.nextValue();
		} catch (Exception e) {
			Log.e("responseProcess", " Exception: " + e.getMessage());
			returnObject = null;
		} finally{
			// in is still null when getEntity or getContent failed, so the close is skipped in
			// that case.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("responseProcess", "IOException closing buffer");
				}
			}
		}
	}
	
}
