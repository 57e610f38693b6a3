package com.belmerio.videoplayerhd.entity;

import com.belmerio.videoplayerhd.volley.IParsable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Collects up to five stream links from page text. It first looks around each occurrence of
 * mValue; if that finds nothing, it looks at file: entries.
 */
public class LinkfromPagehandler implements IParsable {
	
	ArrayList<String> mUrlsInPage;
	/**
	 * The only constructor overwrites this default.
	 */
	private String mValue = "m3u8";
	
	public LinkfromPagehandler(String inValue){
		mValue=inValue;
		}

	public ArrayList<String> getUrlsInPage() {
		return mUrlsInPage;
	}

	@Override
	public boolean parseData(String inData) throws XmlPullParserException,
			IOException, JSONException {
		String databackup=inData;
		int indexofString =inData.indexOf(mValue);
		int i=0;
		mUrlsInPage = new ArrayList<String>();
		// i counts every match, and each match adds at most one entry, so the list never holds
		// more than five from this loop.
		while (indexofString > -1 && i < 5) {
			int lastIndexOfQuote = inData.indexOf("\"", indexofString);
			// A match with no closing quote after it ends the search.
			if (lastIndexOfQuote < 0) {
				break;
			}
			// The link is the quoted value that encloses the match: it runs from the nearest quote
			// before the closing quote up to that closing quote.
			int firstIndexOfString = inData.lastIndexOf("\"", lastIndexOfQuote - 1);
			String url = inData.substring(firstIndexOfString + 1, lastIndexOfQuote);			
			url = url.trim();
			if (url.startsWith("http") || url.startsWith("rtmp")
					|| url.startsWith("rtsp")) {
				
				mUrlsInPage.add(url);
			}else{
				// not a stream link inside double quotes, try the single-quoted value instead; it
				// is kept only when it is a stream link too
				int lastindexOfsingleQuote = inData.indexOf("'", indexofString);
				if (lastindexOfsingleQuote > -1) {
					int firstIndexOfSingleQuote = inData.lastIndexOf("'", lastindexOfsingleQuote - 1);
					url = inData.substring(firstIndexOfSingleQuote + 1, lastindexOfsingleQuote).trim();
					if (url.startsWith("http") || url.startsWith("rtmp") || url.startsWith("rtsp")) {
						mUrlsInPage.add(url);
					}
				}
			}
			

			// Drops everything up to the closing quote, so the next search starts after this
			// match.
			inData = inData.substring(lastIndexOfQuote + 1);
			indexofString = inData.indexOf(mValue);
			i++;
		}

		// The fallback runs only when the quoted search found nothing. It scans databackup, which
		// still holds the full text.
		if(mUrlsInPage.isEmpty()){
			 i=0;
			int indexOfFile = databackup.indexOf("file:");
			
			while (indexOfFile > -1 && i <5) {

				int commaIndex = databackup.indexOf(",", indexOfFile);
				if(commaIndex != -1 && indexOfFile != -1){
					String url=databackup.substring(indexOfFile + 6 , commaIndex-1);
				
					
					if(url.startsWith("http") || url.startsWith("rtmp") || url.startsWith("rtsp") ){
						mUrlsInPage.add(url);
					}
					
						
				}

				// Moves one character past this match, so the next indexOf finds the following
				// file: entry.
				databackup = databackup.substring(indexOfFile + 1);
				indexOfFile = databackup.indexOf("file:");
				i++;

			}
		}
		return false;
	}

	@Override
	public boolean shouldCache() {
		return false;
	}

}
