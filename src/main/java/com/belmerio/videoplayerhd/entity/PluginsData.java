/*
 * Parses a JSON object whose "list" array holds plugin entries into PluginApp objects, skipping
 * entries that isShowable rejects. Each call rebuilds the list from scratch.
 */
package com.belmerio.videoplayerhd.entity;

import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.volley.IParsable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class PluginsData implements IParsable {
	
	private ArrayList<PluginApp> mPluginsList;

	public ArrayList<PluginApp> getPluginsList() {
		return mPluginsList;
	}
	
	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
			IOException, JSONException {
		JSONObject pluginData = new JSONObject(inData);
		
		mPluginsList = new ArrayList<PluginApp>();
		
		JSONArray pluginApps = pluginData.getJSONArray("list");
		for(int i=0; i < pluginApps.length(); i++){
			JSONObject pluginApp = pluginApps.getJSONObject(i);
			// optInt yields 0 when "th" is missing or not numeric, so such entries are always
			// shown.
			int timeToHide = pluginApp.optInt("th");
			
			if(isShowable(timeToHide)){
			// "t", "d" and "u" are required: getString throws JSONException if any is missing,
			// which aborts the whole parse, while a missing "lu" becomes the empty string.
			String inTitle = pluginApp.getString("t");
			String desc = pluginApp.getString("d");
			String url = pluginApp.getString("u");
			String logoUrl = pluginApp.optString("lu");
			
			mPluginsList.add(new PluginApp(inTitle, desc, url, logoUrl));
			}
		}
		
		return false;
	}

	private boolean isShowable(int timeToHide) {
		// 0 means show; a positive value defers to Util.isAppEligibleForFullVersion; a negative
		// value leaves false and hides the entry.
		boolean show = (timeToHide == 0);
		
		show = (timeToHide > 0) ? Util.isAppEligibleForFullVersion(timeToHide) : show;
		
		return show;
	}

	@Override
	public boolean shouldCache() {
		return true;
	}

	
	
}
