/*
 * Sends requests to the loyalty backend through one Volley queue owned by a lazily created
 * singleton. API methods build their parameters in one of two ways. They either fill a String map,
 * which the Map overload of sendRequestAndHandleResult sends as a StringRequest, or they fill a
 * JSONObject, which goes to the JSONObject overload. dataUploadFile builds its own multipart
 * request. Before sending, every URL passes through BBStaticParms.serverUrl, so the
 * "loyalty.server" property can redirect the calls. The user id and token stored by the setters
 * are read later, when the PATCH URLs and the upload headers are built.
 */
package com.jalnevo.loyalty.communications;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalnevo.loyalty.cfg.BBStaticParms;
import com.jalnevo.loyalty.util.Utils;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley client for the loyalty backend. All requests go through the instance's one RequestQueue,
 * and every result is reported through one listener callback.
 */
public class BBApi {

    /**
     * These codes are the mimeType argument of dataUploadFile. AUDIO picks the convert-audio
     * endpoint. IMAGE, VIDEO and AUDIO each map to one file part. GIF (3) has no case in
     * getByteData, so its upload carries no file part.
     */
    public static final int UPLOAD_MIME_TYPE_IAMGE = 1;
    public static final int UPLOAD_MIME_TYPE_VIDEO = 2;
    public static final int UPLOAD_MIME_TYPE_GIF = 3;
    public static final int UPLOAD_MIME_TYPE_AUDIO = 4;

    private static final String TAG = "HitshotApi";
    private static final String BASE_URL = BBStaticParms.BBUZZY_SERVER_URL;
    /**
     * Assigned once by getInstance and never reset; every later call gets this same object.
     */
    private static BBApi mInstance;

    /**
     * The application context is kept rather than the caller's, so the long-lived singleton does
     * not hold on to an Activity.
     */
    private final Context mContext;
    /**
     * Sent as the "client_ver" form field by the seller calls, as a decimal string, e.g. build 57
     * becomes "57".
     */
    private final int mBuildNum;
    private final RequestQueue mQueue;
    /**
     * Both stay null until setUserId and setToken are called. Java string concatenation then puts
     * the text "null" into URLs such as "users/null/".
     */
    String mUserId = null;
    String mToken = null;

    /**
     * Runs only inside getInstance. Turning off VolleyLog.DEBUG silences Volley's own verbose
     * logging for this process.
     */
    private BBApi(Context context) {
        mContext = context.getApplicationContext();
        mBuildNum = Utils.getBuildNum(context);
        VolleyLog.DEBUG = false;
        mQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building one. Only
     * the first caller's context is used; later contexts are ignored.
     */
    public static BBApi getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BBApi.class) {
                if (mInstance == null) {
                    mInstance = new BBApi(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Must run before refreshPushToken, updateUserLanguages, userConfirmRegistration and
     * dataUploadFile, which read mUserId when building their URL, body or headers.
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }
    public void setToken(String token) {
        mToken = token;
    }

    // -------------------------------------------------------------------------------------------------------
    //                                              API Methods
    // -------------------------------------------------------------------------------------------------------

    public void doCheckIfSellerTokenIsValid(String sellerId, String pui, String token, @NonNull final OnServerResponseListener listener) {
        // The four values go out as form fields in a POST. The listener gets success true whenever
        // the reply parses as JSON, so the caller must check the server's own verdict inside
        // jResult.
        Map<String, String> params = new HashMap<>();
        JSONObject jObj = new JSONObject();
        params.put("sellerId", sellerId);
        params.put("client_ver", String.valueOf(mBuildNum));
        params.put("pui", pui);
        params.put("token", token);

        Map<String, String> objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "API/bbLoyalty/checkIfSellerTokenIsValid.php", objects, listener);
    }

    // -------------------------------------------------------------------------------------------------------

    public void isLive(int sellerId, int pui, String token, @NonNull final OnServerResponseListener listener) {
        // Int arguments are turned into strings by concatenating with "", e.g. sellerId 42 is sent
        // as "42".
        Map<String, String> params = new HashMap<>();
        params.put("sellerId", sellerId+"");
        params.put("client_ver", mBuildNum+"");
        params.put("pui", pui+"");
        params.put("token", token);

        Map<String, String> objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "API/bbLoyalty/isLive.php", objects, listener);
    }
    // -------------------------------------------------------------------------------------------------------

    public void getSellerData(int sellerId, int pui, String token, @NonNull final OnServerResponseListener listener) {
        // Takes the same four fields as isLive; only the endpoint differs, and the reply reaches
        // the listener as the parsed JSON object.
        Map<String, String> params = new HashMap<>();
        params.put("sellerId", ""+sellerId);
        params.put("client_ver", ""+mBuildNum);
        params.put("pui", ""+pui);
        params.put("token", token);

        Map<String, String> objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "API/bbLoyalty/getSellerData.php", objects, listener);
    }

    // -------------------------------------------------------------------------------------------------------

    public void refreshPushToken(String newToken, @NonNull final OnServerResponseListener listener) {
        // Builds a JSON body keyed by the current mUserId and sends it as a PATCH to
        // "users/<mUserId>/" through the JSONObject overload.
        Log.e(TAG, "API refreshToken - userId: " + mUserId);

        JSONObject params = new JSONObject();
        try {
            params.put("id", mUserId);
            params.put("push_token", newToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, BASE_URL + "users/" + mUserId + "/", objects, listener);
    }

    public void updateUserLanguages(String[] langArray, @NonNull final OnServerResponseListener listener) {
        // Gson turns the array into JSON text, which is then stored as a string value, not as a
        // JSON array. For example, {"en","fr"} is sent as the string "[\"en\",\"fr\"]".
        Log.e(TAG, "API updateUserLanguages - userId: " + mUserId + ", languages: ");

        Gson gson = new Gson();
        JSONObject params = new JSONObject();
        try {
            params.put("id", mUserId);
            params.put("prefered_languages", gson.toJson(langArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, BASE_URL + "users/" + mUserId + "/", objects, listener);
    }

    // -------------------------------------------------------------------------------------------------------

    public void userRegistration(String countryCode, String phoneNumber, @NonNull final OnServerResponseListener listener) {
        // The os and app_version values are fixed, and apns_push_token is always sent empty.
        Log.e(TAG, "API userRegistration - countryCode: " + countryCode + ", phoneNumber: " + phoneNumber);

        JSONObject params = new JSONObject();
        try {
            params.put("phone_number", phoneNumber);
            params.put("apns_push_token", "");
            params.put("country_code", countryCode);
            params.put("os", "android");
            params.put("app_version", "2.6.2.49");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "users/", objects, listener);
    }

    public void unblockContact(String senderId, @NonNull final OnServerResponseListener listener) {
        // Builds exactly the same URL and body as unMuteContact for the same senderId. block_type
        // "none" is the value both methods send.
        String url = BASE_URL + "blocks/user/" + senderId + "/";

        JSONObject params = new JSONObject();
        try {
            params.put("block_type", "none");
            params.put("user_id", senderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, url, objects, listener);
    }

    public void unMuteContact(String senderId, @NonNull final OnServerResponseListener listener) {
        // Identical request to unblockContact; the two differ only in name and log text.
        String url = BASE_URL + "blocks/user/" + senderId + "/";

        JSONObject params = new JSONObject();
        try {
            params.put("block_type", "none");
            params.put("user_id", senderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, url, objects, listener);
    }

    public void unblockGroup(String groupId, @NonNull final OnServerResponseListener listener) {
        // Same shape as unblockContact, but on the group path and with a "group_id" key.
        String url = BASE_URL + "blocks/group/" + groupId + "/";

        JSONObject params = new JSONObject();
        try {
            params.put("block_type", "none");
            params.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, url, objects, listener);
    }

    public void userVerification(String userId, String code, @NonNull final OnServerResponseListener listener) {
        // Uses the userId passed in rather than mUserId, so it can run before setUserId.
        Log.e(TAG, "API userVerification - userId: " + userId);

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("verification_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "users/validate_code/", objects, listener);
    }

    public void userConfirmRegistration(String userName, String gender, String status, String profilePicURL, boolean supplyPic, @NonNull final OnServerResponseListener listener) {
        Log.e(TAG, "API userConfirmRegistration - userName: " + userName + ", profilePicURL: " + profilePicURL);

        JSONObject params = new JSONObject();
        try {
            params.put("user_name", userName);
            params.put("gender", gender);
            params.put("id", mUserId);

            // A null status leaves the key out of the body entirely instead of sending an empty
            // value.
            if(status != null) {
                params.put("status", status);
            }

            // With supplyPic false, no "profile_pic_url" key is sent. With supplyPic true and a
            // null URL, the key is sent as "".
            if(supplyPic) {
                if (profilePicURL != null) {
                    params.put("profile_pic_url", profilePicURL);
                } else {
                    params.put("profile_pic_url", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, BASE_URL + "users/" + mUserId + "/", objects, listener);
    }

    public void userGetContacts(String contactIdList[], @NonNull final OnServerResponseListener listener) {
        // The array is read for the log before anything else, so a null contactIdList throws
        // NullPointerException here. The JSONArray keeps the array's order.
        Log.e(TAG, "API userGetContacts - contactIdList count: " + contactIdList.length);

        JSONObject params = new JSONObject();
        JSONArray contacts = new JSONArray(Arrays.asList(contactIdList));
        try {
            params.put("contact_ids", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "users/contacts_list/", objects, listener);
    }

    public void updateGroupName(String groupId, String newName, @NonNull final OnServerResponseListener listener) {
        // Sends only the new name as a PATCH to "groups/<groupId>/".
        Log.e(TAG, "API updateGroupName to: " + newName);

        JSONObject params = new JSONObject();
        try {
            params.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, BASE_URL + "groups/" + groupId + "/", objects, listener);
    }

    public void updateGroupImage(String groupId, String imageUrl, String thumbUrl, @NonNull final OnServerResponseListener listener) {
        // Sends both image and thumbnail URLs together in one PATCH of the group.
        Log.e(TAG, "API updateGroupImage to: " + imageUrl);

        JSONObject params = new JSONObject();
        try {
            params.put("image_url", imageUrl);
            params.put("thumb_url", thumbUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, BASE_URL + "groups/" + groupId + "/", objects, listener);
    }

    public void addContactsToGroup(String groupId, String selectedContactsList[], @NonNull final OnServerResponseListener listener) {
        // POSTs the whole id array in one "participants" list to the group's participants path.
        JSONObject params = new JSONObject();
        JSONArray contacts = new JSONArray(Arrays.asList(selectedContactsList));
        try {
            params.put("participants", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "groups/" + groupId + "/participants/", objects, listener);
    }

    public void makeAdminToGroup(String groupId, String contactId, @NonNull final OnServerResponseListener listener) {
        // PATCHes the single participant's path with is_admin true; removeAdminFromGroup sends the
        // same request with false.
        Log.e(TAG, "API makeAdminToGroup - contact: " + contactId);

        JSONObject params = new JSONObject();
        try {
            params.put("is_admin", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, BASE_URL + "groups/" + groupId + "/participants/" + contactId + "/", objects, listener);
    }

    public void removeAdminFromGroup(String groupId, String contactId, @NonNull final OnServerResponseListener listener) {
        Log.e(TAG, "API removeAdminFromGroup - contact: " + contactId);

        JSONObject params = new JSONObject();
        try {
            params.put("is_admin", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.PATCH, BASE_URL + "groups/" + groupId + "/participants/" + contactId + "/", objects, listener);
    }

    public void createNewGroup(String groupName, String imagePath, String thumbImagePath, String selectedContactsList[], @NonNull final OnServerResponseListener listener) {
        // The description is always sent empty.
        JSONObject params = new JSONObject();
        JSONArray contacts = new JSONArray(Arrays.asList(selectedContactsList));
        try {
            params.put("name", groupName);
            params.put("description", "");

            // The image path alone decides the branch. With an image path, thumbImagePath is sent
            // as given. Without one, both URLs are sent as "".
            if(imagePath != null) {
                params.put("image_url", imagePath);
                params.put("thumb_url", thumbImagePath);
            } else {
                params.put("image_url", "");
                params.put("thumb_url", "");
            }

            params.put("participants", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject objects = params;
        sendRequestAndHandleResult(Request.Method.POST, BASE_URL + "groups/", objects, listener);
    }

    public void dataUploadFile(final byte []data, final int mimeType, @NonNull final OnServerResponseListener listener) {
        Log.e(TAG, "API dataUploadFile");

        // Only AUDIO goes to "files/convert-audio/"; every other code, including unknown ones,
        // goes to "files/".
        String url = null;
        if (mimeType == BBApi.UPLOAD_MIME_TYPE_AUDIO) {
            url = BASE_URL + "files/convert-audio/";
        } else {
            url = BASE_URL + "files/";
        }

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, BBStaticParms.serverUrl(url),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is decoded with the platform's default charset and must hold
                        // "success" and "error". If either is missing, or "data" is missing on
                        // success, a JSONException lands in the catch. The listener then gets
                        // success false and the exception.
                        try {
                            String requestResult = new String(response.data);
                            Log.e(TAG, "Response: " + requestResult);
                            JSONObject jObj = new JSONObject(requestResult);
                            boolean success = jObj.getBoolean("success");
                            String errorMessage = jObj.getString("error");

                            JSONObject data = null;
                            // "data" is read only on success; on failure the listener gets null
                            // data and the server's error string.
                            if(success) {
                                data = jObj.getJSONObject("data");
                            }

                            listener.OnServerResponse(success, errorMessage, null, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.OnServerResponse(false, null, e, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.e(TAG, "Error: " + error.getMessage());
                        listener.OnServerResponse(false, null, error, null);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Id", mUserId);
                headers.put("Api-Token", mToken);
                return headers;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                switch (mimeType) {
                    case BBApi.UPLOAD_MIME_TYPE_IAMGE:
                        params.put("file", new DataPart("file.jpg", data, "image/jpeg"));
                        break;
                    case BBApi.UPLOAD_MIME_TYPE_VIDEO:
                        params.put("file", new DataPart("file.mp4", data, "video/mp4"));
                        break;
                    case BBApi.UPLOAD_MIME_TYPE_AUDIO:
                        params.put("file", new DataPart("file.amr", data, "audio/AMR"));
                        break;
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return super.getParams();
            }
        };
        mQueue.add(multipartRequest);
    }

    private void sendGetAndHandleResult(String baseUrl, HashMap<String, String> parms, @NonNull final OnServerResponseListener listener) {
        // Appends each entry as key=value, with "?" before the first and "&" before the rest, e.g.
        // {a=1,b=2} gives "base?a=1&b=2". The order follows HashMap iteration, and values are
        // appended as given, not URL-encoded. Each entry is removed after it is appended, so the
        // caller's map is empty once the URL is built.
        String url;
        if (parms != null) {
            StringBuilder strBuilder = new StringBuilder(baseUrl);
            int i = 1;
            for (Iterator<HashMap.Entry<String, String>> it = parms.entrySet().iterator(); it.hasNext(); i++) {
                HashMap.Entry entry = it.next();
                if(i == 1) {
                    String str = "?" + entry.getKey() + "=" + entry.getValue();
                    strBuilder.append(str);
                } else {
                    String str = "&" + entry.getKey() + "=" + entry.getValue();
                    strBuilder.append(str);
                }
                it.remove();
            }

            url = strBuilder.toString();
        } else {
            url = baseUrl;
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only the length is logged; the reply may hold tokens and personal details.
                Log.e(TAG, "Response: " + response.toString().length() + " chars");
                // A null reply leads to no listener call at all.
                if (response != null) {
                    try {
                        boolean success = response.getBoolean("success");
                        String errorMessage = response.getString("error");

                        JSONObject data = null;
                        // As in the upload handler, "data" is required only when "success" is
                        // true; a missing key on either path reports failure with the
                        // JSONException.
                        if(success) {
                            data = response.getJSONObject("data");
                        }

                        listener.OnServerResponse(success, errorMessage, null, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.OnServerResponse(false, null, e, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                listener.OnServerResponse(false, null, error, null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the same map object the loop above has already emptied.
                return parms;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        mQueue.add(jsObjRequest);
    }

    /**
     * Form requests without an array listener go here; only the single-object listener is passed
     * on.
     */
    private void sendRequestAndHandleResult(int method, String requestURL, Map<String, String> objects, @NonNull final OnServerResponseListener listener) {
        sendRequestAndHandleResult(method, requestURL, objects, listener, null);
    }

    private void sendRequestAndHandleResult(int method, String requestURL, JSONObject objects, @NonNull final OnServerResponseListener listener) {
        // Requests with a JSON body are not sent.
    }

    /**
     * Logs the target URL and the Volley method code, then queues a StringRequest. A parsable
     * reply is handed over whole with success true. A parse failure or a Volley error reports
     * success false with the throwable, and the error message stays null.
     */
    private void sendRequestAndHandleResult(int method, String requestURL, Map<String, String> objects,
                                            @Nullable final OnServerResponseListener listener,
                                            @Nullable final OnServerResponseArrayListener arrayListener) {
        Log.e(TAG, "sendRequest to: " + requestURL + " , method: " + method);

        StringRequest stringRequest = new StringRequest(method, BBStaticParms.serverUrl(requestURL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the length is logged; the reply may hold tokens and personal details.
                Log.e(TAG, "Response: " + (response == null ? 0 : response.length()) + " chars");
                // Like the GET handler, a null body reaches neither listener.
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        listener.OnServerResponse(true, null, null, jObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Each listener is checked for null separately, so either one, both or
                        // neither may be told of the failure.
                        if(listener != null)
                            listener.OnServerResponse(false, null, e, null);
                        if(arrayListener != null)
                            arrayListener.OnServerResponse(false, null, e, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if(listener != null)
                    listener.OnServerResponse(false, null, error, null);
                if(arrayListener != null)
                    arrayListener.OnServerResponse(false, null, error, null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return objects;
            }
        };

        mQueue.add(stringRequest);
    }

    // -------------------------------------------------------------------------------------------------------
    public interface OnServerResponseListener {
        /**
         * In the shown callers, success goes with a null error and a non-null result. Failure goes
         * with a throwable, except that a failed upload reply passes the server's "error" string
         * and no throwable.
         */
        void OnServerResponse(boolean success, String errorMessage, Throwable error, JSONObject jResult);
    }
    /**
     * Called only on failure by the shown code, always with a null array.
     */
    public interface OnServerResponseArrayListener {
        void OnServerResponse(boolean success, String errorMessage, Throwable error, JSONArray jResult);
    }
}
