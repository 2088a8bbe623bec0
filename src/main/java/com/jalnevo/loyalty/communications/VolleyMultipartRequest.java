/*
 * Volley request that posts form fields and file parts as one multipart/form-data body. getBody
 * writes each getParams entry as a text part, then each getByteData entry as a file part with its
 * file name and Content-Type. It ends with the closing boundary. Subclasses supply the data by
 * overriding those two methods, and the response reaches the listener unparsed.
 */
package com.jalnevo.loyalty.communications;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Sends getParams() and getByteData() as one multipart/form-data body and hands the raw
 * NetworkResponse to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
	private static final String CRLF = "\r\n";
	/**
	 * Fixed per request from the creation time; the same value goes into the Content-Type header
	 * and every delimiter of the body.
	 */
	private final String mBoundary = "apiclient-" + System.currentTimeMillis();
	private final Response.Listener<NetworkResponse> mListener;

	public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/** The file parts, by form field name. */
	protected Map<String, DataPart> getByteData() throws AuthFailureError {
		// Returns null here, so only form fields are sent unless a subclass overrides this.
		return null;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data;boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Map<String, String> params = getParams();
			if (params != null)
				for (Map.Entry<String, String> e : params.entrySet()) {
					write(out, "--" + mBoundary + CRLF + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF + CRLF);
					// Field values use getParamsEncoding, while the part headers are written as
					// UTF-8.
					out.write(e.getValue().getBytes(getParamsEncoding()));
					write(out, CRLF);
				}
			Map<String, DataPart> data = getByteData();
			if (data != null)
				for (Map.Entry<String, DataPart> e : data.entrySet()) {
					DataPart part = e.getValue();
					write(out, "--" + mBoundary + CRLF + "Content-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + part.mFileName + "\"" + CRLF + "Content-Type: " + part.mType + CRLF + CRLF);
					out.write(part.mContent);
					write(out, CRLF);
				}
			// The closing delimiter "--" + boundary + "--" ends the body even when there are no
			// parts.
			write(out, "--" + mBoundary + "--" + CRLF);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		// Cache entries follow the response's own headers.
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		mListener.onResponse(response);
	}

	/** One file part: its file name, bytes and MIME type. */
	public static class DataPart {
		private final String mFileName;
		private final byte[] mContent;
		private final String mType;

		public DataPart(String fileName, byte[] content, String mimeType) {
			mFileName = fileName;
			mContent = content;
			mType = mimeType;
		}
	}
}
