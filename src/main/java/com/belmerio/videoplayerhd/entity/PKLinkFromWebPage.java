/*
 * Extracts one token from page text: parseData finds the first occurrence of the search key and
 * keeps everything from the key up to the nearest following quote, single or double, for
 * getPkString. Any exception is swallowed, so the field keeps its previous value, which is null at
 * first.
 */
package com.belmerio.videoplayerhd.entity;

import com.belmerio.videoplayerhd.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class PKLinkFromWebPage implements IParsable {
	
	private String mSearchKey;
	private String mPkString;

	public PKLinkFromWebPage(String inKeyToSearch) {
		mSearchKey = inKeyToSearch;
	}
	
	/**
	 * @return the mPkString
	 */
	public String getPkString() {
		return mPkString;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
			IOException, JSONException {
		try{
		int pkIndex =  inData.indexOf(mSearchKey);
		int doubleQuoteIndex =  inData.indexOf("\"",pkIndex);
		int singleQuoteIndex =  inData.indexOf("'",pkIndex);
		int endIndex;
		
		// end at the nearest closing quote that actually exists
		if(doubleQuoteIndex > -1 && (singleQuoteIndex < 0 || doubleQuoteIndex < singleQuoteIndex)){
			endIndex = doubleQuoteIndex;
		}else{
			endIndex = singleQuoteIndex;
		}
		
		// For page text pk=abc123" x with key "pk=", the result is "pk=abc123"; a missing key or
		// no quote after it makes substring throw into the catch.
		mPkString = inData.substring(pkIndex, endIndex);
		}
		catch(Exception e){}
		return false;
	}

	@Override
	public boolean shouldCache() {
		return false;
	}

}
