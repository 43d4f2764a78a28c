/*
 * Sends a blocking HTTP GET to a shop search URL and turns the JSON reply into a link and a hit
 * count. execute opens the connection, adds headers, reads the body through readStream, builds a
 * JSONObject and hands it to parse. Failed requests and unparseable replies are logged and end in
 * a null result instead of an exception.
 */
package com.meldalio.tolino.tasks;

import android.util.Log;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.search.business.model.SearchResultsCountInShopResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsCountInShopTask {

	private final String uri;

	public SearchResultsCountInShopTask(String uri) {
		this.uri = uri;
	}

	public SearchResultsCountInShopResult execute() {
		SearchResultsCountInShopResult result = null;
		String json;
		HttpURLConnection con = null;
		try {

			URL url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();

			// The API key header is sent only when both its name and its value are configured;
			// otherwise the request carries just the client-name header.
			final String searchApiHeaderKey = ApplicationProperties.getInstance().getConfigAppShopSearchApiKeyHeaderfield();
			final String searchApiHeaderValue = ApplicationProperties.getInstance().getConfigAppShopSearchApiKeyValue();
			if (searchApiHeaderKey != null && searchApiHeaderValue != null) {
				con.setRequestProperty(searchApiHeaderKey, searchApiHeaderValue);
			}
			con.setRequestProperty("X-ClientName", "ereadingapp");

			json = readStream(con.getInputStream());

		}
		catch (Exception e) {
			// Any exception here, including a malformed URL or an HTTP error status that makes
			// getInputStream throw, is logged and yields null, and the finally block still
			// disconnects first.
			Logger.e(e.toString());
			e.printStackTrace();
			return result;
		}
		finally {
			if (con != null) {
				con.disconnect();
			}
		}

		JSONObject jObj;
		try {

			jObj = new JSONObject(json);
		}
		catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			return result;
		}

		result = parse(jObj);

		return result;
	}

	private SearchResultsCountInShopResult parse(JSONObject jObj) {
		SearchResultsCountInShopResult result;
		try {
			JSONObject searhResponseObj = jObj.getJSONObject("searchResponse");
			String link = searhResponseObj.getString("link");
			int numberOfResults = searhResponseObj.getInt("numberOfHits");
			// The alternates array is always empty, so only link and numberOfHits come from the
			// reply; if either is missing or has the wrong type, the whole result is null.
			SearchResultsCountInShopResult.Alternates[] alternateResutls = new SearchResultsCountInShopResult.Alternates[0];

			result = new SearchResultsCountInShopResult(link, numberOfResults, alternateResutls);
		}
		catch (JSONException e) {
			Logger.e(e.toString());
			result = null;
		}

		return result;
	}

	private String readStream(InputStream in) {
		BufferedReader reader = null;
		String all = "";
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			// Lines are joined without their line breaks, which JSON parsing tolerates. If an
			// IOException happens mid-read, the text read so far is still returned and passed on
			// to parsing.
			for (String line; (line = reader.readLine()) != null; ) {
				all += line;
			}

		}
		catch (IOException ex) {
			Logger.e(ex.toString());
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					Logger.e(e.toString());
				}
			}
		}

		return all;
	}

}
