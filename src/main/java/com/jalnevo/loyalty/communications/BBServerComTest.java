package com.jalnevo.loyalty.communications;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BBServerComTest extends AsyncTask<Object, Object, Object>{

	private JSONObject returnObject;
	
	public void doUserCheckin(String qrUrl) {
		// The qrUrl argument is ignored; the fixed URL is always requested.
		postRequestToBbuzzy("http://google.com");
	}
	
	public JSONObject getReturnObject(){
		return returnObject;
	}
	
	public String postRequestToBbuzzy(String url) {
		Log.e("run", "hello alex:12345-1");
		// Calls doInBackground directly, so the request runs on the caller's thread and not on the
		// AsyncTask worker; its result is discarded.
		doInBackground(url);
		return "";
	}
	
	private void responseProcess(HttpResponse httpResponse) throws JSONException {
		
		BufferedReader reader = null;
		
		/* Create buffer for response to be held in */
		try {
			reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
		} catch (IOException e) {
			Log.e("responseProcess", " IOException");
			return;
		}

		try {

			StringBuffer response = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");

			/* Read in response from the buffer */
			while ((line = reader.readLine()) != null) {
				response.append(line + NL);
			}

			/* Close the reader */
			reader.close();

			/* Convert StringBuffer response to string */
			String page = response.toString();
			
			Log.e("responseProcess", "alex response page: " + page);
			JSONTokener tokener = new JSONTokener(page);
			/*
			 * Create an object from the jason result recieved from the
			 * website
			 */
			// Any body that is not a JSON object (HTML, an array) throws a JSONException here.
			JSONObject jO = new JSONObject(tokener);
			
			Log.e("responseProcess", "alex balance is: " + jO.getString("balance"));
			
			// Only set when the whole body parsed as a JSON object with a "balance" key; on any
			// failure it stays null, as doInBackground clears it first.
			returnObject = jO;

		} catch (IOException e) {
			Log.e("responseProcess", " IOException");
		} finally {
			// The reader may already be closed by the try block; closing again here covers the
			// path where readLine throws.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("responseProcess", "IOException closing buffer");
				}
			}
		}
		
		
	}

	@Override
	protected Object doInBackground(Object... args) {
		JSONObject jO = null;
		String url = args[0].toString();
		returnObject = null;
		try {

			Log.e("responseProcess", "hello alex:12345-2: " + url + " ** ");

			HttpClient httpClient = new DefaultHttpClient();

			HttpGet myHttpGet = new HttpGet();

			myHttpGet.setURI(new URI(url));
			
			Log.e("responseProcess", url);
			
			HttpResponse httpResponse = httpClient.execute(myHttpGet);

			responseProcess(httpResponse);

		} catch (URISyntaxException e) {
			Log.e("responseProcess", "myHttpGetHttpGet URISyntaxException");

		} catch (IOException e) {
			Log.e("responseProcess", "myHttpGetHttpGet IOException : " + e.getMessage() );

		} catch (IllegalStateException e) {
			Log.e("responseProcess", "myHttpGetHttpGet IllegalStateException: " + e.getMessage());

		}catch (JSONException e) {
			e.printStackTrace();
		}
		// Always returns null; the parsed result is only reachable through getReturnObject.
		return jO;
	}

}
