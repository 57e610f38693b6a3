/*
 * Parses an update-notice JSON object into an UpdateDilogInfo and, as side effects, stores the raw
 * JSON and, when present, a premium link through VideoPlayerHDApp.storeString. Any exception is
 * swallowed, so getUpdateDilogInfo then returns null or the result of an earlier call.
 */
package com.belmerio.videoplayerhd.entity;

import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.volley.IParsable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateDialogData implements IParsable {

	private UpdateDilogInfo mUpdateDilogInfo;
	@Override
	public boolean parseData(String inData) throws XmlPullParserException, IOException, JSONException {
		
		try{
			JSONObject obj = new JSONObject(inData);
			
			int version = obj.optInt("version");
			// "redirect", "desc" and "title" are required: a missing one throws before anything is
			// stored.
			String redirect = obj.getString("redirect");
			String desc = obj.getString("desc");
			String title = obj.getString("title");
			// The null default, rather than the empty string, is what lets the check below skip
			// storing when "premiumurl" is absent.
			String premiumurl = obj.optString("premiumurl", null);
			boolean isredirect = obj.optBoolean("isredirect");
			boolean isRedirectToMarket = obj.optBoolean("redirectomarket");
			
			if(premiumurl != null){
				VideoPlayerHDApp.storeString(VideoPlayerHDApp.PREMIUM_PLAYER_LINK, premiumurl);
			}
			VideoPlayerHDApp.storeString(VideoPlayerHDApp.UPDATE_JSON_STRING, inData);
			
			// By constructor position, "isredirect" fills the isIgnore slot and "redirectomarket"
			// fills the isCancellable slot.
			mUpdateDilogInfo = new UpdateDilogInfo(version, title, desc, redirect, isredirect,isRedirectToMarket);
			
		}catch(Exception ex){
			
		}
		return false;
	}

	@Override
	public boolean shouldCache() {
		return false;
	}


	public UpdateDilogInfo getUpdateDilogInfo() {
		return mUpdateDilogInfo;
	}
	
	

}
