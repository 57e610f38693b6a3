package com.belmerio.videoplayerhd.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends GET requests through VolleySingleton's queue. The body, read as UTF-8 when the server names
 * no charset, is parsed into the given IParsable on the network thread, and the filled IParsable is
 * delivered; a parse failure arrives at the error listener as a ParseError.
 */
public class VollyUtility {

	public static void sendGetRequest(String inUrl, IParsable inParsable, Response.Listener<IParsable> inListener, Response.ErrorListener inErrorListener) {
		sendGetRequest(inUrl, inParsable, inListener, inErrorListener, null);
	}

	/**
	 * inHeaders, when not null, are sent as the request headers.
	 */
	public static void sendGetRequest(String inUrl, IParsable inParsable, Response.Listener<IParsable> inListener, Response.ErrorListener inErrorListener, HashMap<String, String> inHeaders) {
		VolleySingleton.getInstance().getRequestQueue().add(new ParsableRequest(inUrl, inParsable, inListener, inErrorListener, inHeaders));
	}

	/**
	 * The body in the charset the server names, UTF-8 when it names none.
	 */
	static String readBody(NetworkResponse inResponse) {
		try {
			return new String(inResponse.data, HttpHeaderParser.parseCharset(inResponse.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return new String(inResponse.data);
		}
	}

	private static class ParsableRequest extends Request<IParsable> {
		private final IParsable mParsable;
		private final Response.Listener<IParsable> mListener;
		private final HashMap<String, String> mHeaders;

		public ParsableRequest(String inUrl, IParsable inParsable, Response.Listener<IParsable> inListener, Response.ErrorListener inErrorListener, HashMap<String, String> inHeaders) {
			super(Method.GET, inUrl, inErrorListener);
			mParsable = inParsable;
			mListener = inListener;
			mHeaders = inHeaders;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return mHeaders != null ? mHeaders : super.getHeaders();
		}

		@Override
		protected Response<IParsable> parseNetworkResponse(NetworkResponse inResponse) {
			try {
				mParsable.parseData(readBody(inResponse));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
			return Response.success(mParsable, HttpHeaderParser.parseCacheHeaders(inResponse));
		}

		@Override
		protected void deliverResponse(IParsable inResponse) {
			mListener.onResponse(inResponse);
		}
	}
}
