package com.belmerio.videoplayerhd.m3u;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Reads an M3U playlist into VideoStream entries. Every line that is a stream location (a URL
 * with a scheme, scheme://..., or an absolute file path) is a stream. The #EXTINF line before it
 * gives the title (the text after the first comma outside double quotes) and the tvg-logo
 * attribute; a URL without one takes the URL as title. Other lines are skipped.
 */
public class M3UParser {

	private static final String EXTINF = "#EXTINF";
	private static final String LOGO_ATTRIBUTE = "tvg-logo=\"";
	private static final char BOM = '\uFEFF';
	private static final Pattern STREAM_LOCATION = Pattern.compile("([A-Za-z][A-Za-z0-9+.-]*://|/).*");

	/**
	 * Parses the local file at inPath, read as UTF-8. A missing or unreadable file throws.
	 */
	public ArrayList<VideoStream> parse(String inPath) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inPath), "UTF-8"));
		try {
			return parse(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * Parses the playlist text of inReader, which the caller closes. Gives an empty list when no
	 * stream URL is found.
	 */
	public ArrayList<VideoStream> parse(BufferedReader inReader) throws IOException {
		ArrayList<VideoStream> streams = new ArrayList<VideoStream>();
		String title = null;
		String logoUrl = null;
		boolean isFirstLine = true;
		String line;

		while ((line = inReader.readLine()) != null) {
			if (isFirstLine) {
				isFirstLine = false;
				if (line.length() > 0 && line.charAt(0) == BOM) {
					line = line.substring(1);
				}
			}
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}

			if (line.startsWith("#")) {
				if (line.regionMatches(true, 0, EXTINF, 0, EXTINF.length())) {
					int commaIndex = findTitleComma(line);
					String attributes = commaIndex < 0 ? line : line.substring(0, commaIndex);
					title = commaIndex < 0 ? null : line.substring(commaIndex + 1).trim();
					logoUrl = findLogo(attributes);
				}
				// Other directives (#EXTM3U, #EXTVLCOPT...) are skipped and keep a pending EXTINF.
				continue;
			}
			if (!STREAM_LOCATION.matcher(line).matches()) {
				continue;
			}

			// A stream URL: it takes the pending EXTINF, if any, which is then used up.
			String streamTitle = (title == null || title.length() == 0) ? line : title;
			streams.add(new VideoStream(streamTitle, line, logoUrl));
			title = null;
			logoUrl = null;
		}

		return streams;
	}

	/**
	 * Index of the first comma that is not inside double quotes, or -1.
	 */
	private static int findTitleComma(String inLine) {
		boolean inQuotes = false;
		for (int i = 0; i < inLine.length(); i++) {
			char c = inLine.charAt(i);
			if (c == '"') {
				inQuotes = !inQuotes;
			} else if (c == ',' && !inQuotes) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The value of the tvg-logo="..." attribute, or null when it is absent or empty.
	 */
	private static String findLogo(String inAttributes) {
		int index = inAttributes.indexOf(LOGO_ATTRIBUTE);
		// The name must start an attribute, so that e.g. x-tvg-logo is not taken.
		while (index > 0 && !Character.isWhitespace(inAttributes.charAt(index - 1))) {
			index = inAttributes.indexOf(LOGO_ATTRIBUTE, index + 1);
		}
		if (index < 0) {
			return null;
		}
		int start = index + LOGO_ATTRIBUTE.length();
		int end = inAttributes.indexOf('"', start);
		if (end < 0) {
			return null;
		}
		String logo = inAttributes.substring(start, end).trim();
		return logo.length() == 0 ? null : logo;
	}
}
