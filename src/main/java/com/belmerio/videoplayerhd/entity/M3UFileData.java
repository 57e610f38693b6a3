/*
 * Parses a text payload as an M3U playlist: parseData wraps the string in a reader, hands it to
 * M3UParser and keeps the resulting VideoStream list for getmM3UFiles. parseData must run first,
 * or the getter returns null.
 */
package com.belmerio.videoplayerhd.entity;

import com.belmerio.videoplayerhd.m3u.M3UParser;
import com.belmerio.videoplayerhd.m3u.VideoStream;
import com.belmerio.videoplayerhd.volley.IParsable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class M3UFileData implements IParsable {

	private ArrayList<VideoStream> mM3UFiles;

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
			IOException, JSONException {
        // getBytes and InputStreamReader both use the platform default charset, so the text
        // decodes back under the same encoding.
        InputStream is = new ByteArrayInputStream(inData.getBytes());  
        BufferedReader br = new BufferedReader(new InputStreamReader(is));  
        M3UParser parser = new M3UParser();  
        ArrayList<VideoStream> streams = parser.parse(br);  
        mM3UFiles = streams;
		// Returns false whatever the parse found; results are read only through the getter.
		return false;
	}

	@Override
	public boolean shouldCache() {
		return false;
	}

	public ArrayList<VideoStream> getmM3UFiles() {
		return mM3UFiles;
	}

	
}
