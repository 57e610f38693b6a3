package com.belmerio.videoplayerhd.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.belmerio.videoplayerhd.VideoPlayerHDApp;

/**
 * Downloads a list only when its meta text has changed. start() first shows the body stored under
 * the list url (when the parsable may be cached), then fetches the meta url: when the meta equals
 * the one stored under the meta url and the cached copy was shown, onNoMetachanged is called;
 * otherwise the list is fetched, parsed into the parsable, stored, and handed to onResponse.
 * Network and parse failures go to onErrorResponse. Both bodies are read as UTF-8 when the server
 * names no charset, else in the charset it names.
 */
public abstract class MetaCheckRequest implements Response.Listener<IParsable>, Response.ErrorListener {
	private final String mUrl;
	private final String mMetaUrl;
	private final IParsable mParsable;
	private boolean mIsCacheShown;

	public MetaCheckRequest(String inUrl, String inMetaUrl, IParsable inParsable) {
		mUrl = inUrl;
		mMetaUrl = inMetaUrl;
		mParsable = inParsable;
	}

	/**
	 * Called when the meta text is unchanged and the cached copy is already shown.
	 */
	public abstract void onNoMetachanged();

	/**
	 * Gets the parsable filled from the stored body; returns whether that copy was shown.
	 */
	public abstract boolean onResponseCached(IParsable inParsable);

	public void start() {
		mIsCacheShown = false;
		if (mParsable.shouldCache()) {
			String cached = VideoPlayerHDApp.getPref(mUrl);
			if (cached != null) {
				boolean parsed = false;
				try {
					mParsable.parseData(cached);
					parsed = true;
				} catch (Exception e) {
					// A stored body that no longer parses is treated as no cache.
				}
				if (parsed) {
					mIsCacheShown = onResponseCached(mParsable);
				}
			}
		}
		addRequest(new Utf8StringRequest(Request.Method.GET, mMetaUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String inMeta) {
				if (mIsCacheShown && inMeta != null && inMeta.equals(VideoPlayerHDApp.getPref(mMetaUrl))) {
					onNoMetachanged();
				} else {
					fetchList(inMeta);
				}
			}
		}, this));
	}

	private void fetchList(final String inMeta) {
		addRequest(new Utf8StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String inBody) {
				try {
					mParsable.parseData(inBody);
				} catch (Exception e) {
					onErrorResponse(new ParseError(e));
					return;
				}
				if (mParsable.shouldCache()) {
					VideoPlayerHDApp.storeString(mUrl, inBody);
				}
				VideoPlayerHDApp.storeString(mMetaUrl, inMeta);
				MetaCheckRequest.this.onResponse(mParsable);
			}
		}, this));
	}

	private static class Utf8StringRequest extends StringRequest {

		public Utf8StringRequest(int inMethod, String inUrl, Response.Listener<String> inListener, Response.ErrorListener inErrorListener) {
			super(inMethod, inUrl, inListener, inErrorListener);
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse inResponse) {
			return Response.success(VollyUtility.readBody(inResponse), HttpHeaderParser.parseCacheHeaders(inResponse));
		}
	}

	/**
	 * The app keeps its own copies, so Volley's disk cache is not used for these requests.
	 */
	private void addRequest(StringRequest inRequest) {
		inRequest.setShouldCache(false);
		VolleySingleton.getInstance().getRequestQueue().add(inRequest);
	}
}
