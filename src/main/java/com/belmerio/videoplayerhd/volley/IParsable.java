package com.belmerio.videoplayerhd.volley;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A response body parser: parseData fills the object from the downloaded text, shouldCache tells
 * whether the text may be stored and shown again before the next download.
 */
public interface IParsable {

	boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException;

	boolean shouldCache();
}
