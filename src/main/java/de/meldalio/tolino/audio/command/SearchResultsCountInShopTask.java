/*
 * Requests a shop search URI over HTTP and reduces the JSON reply to a result holding the search
 * link and the hit count. execute opens the connection, adds headers, reads the whole body through
 * readStream, disconnects, and then hands the parsed object to parse. Any exception while
 * connecting or reading, a body that is not JSON, or a missing field makes execute return null
 * instead of throwing.
 */
package de.meldalio.tolino.audio.command;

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
    private static final String TAG = "SearchResultsCountInShopCommand";
    private final String uri;

    public SearchResultsCountInShopTask(final String uri) {
        this.uri = uri;
    }

    public SearchResultsCountInShopResult execute() {
        SearchResultsCountInShopResult result = null;
        String jsonString;
        HttpURLConnection con = null;

        try {
            URL url = new URL(uri);
            con = (HttpURLConnection) url.openConnection();

            String searchApiHeaderKey = ApplicationProperties.getInstance().getConfigAppShopSearchApiKeyHeaderfield();
            String searchApiHeaderValue = ApplicationProperties.getInstance().getConfigAppShopSearchApiKeyValue();

            // The API key header is only sent when both its name and its value are configured; if
            // either is null, the request goes out without it.
            if (searchApiHeaderKey != null && searchApiHeaderValue != null) {
                con.setRequestProperty(searchApiHeaderKey, searchApiHeaderValue);
            }

            con.setRequestProperty("X-ClientName", "ereadingapp");

            // getInputStream triggers the request; an error status from the server throws here and
            // ends in the catch below.
            InputStream in = con.getInputStream();

            jsonString = readStream(in);

        } catch (Exception e) {
            Logger.e(e.toString());
            return result;
        } finally {
            // The disconnect runs in finally, after the body has been read fully, so parsing works
            // on the buffered string alone.
            if (con != null) {
                con.disconnect();
            }
        }
        // Create JsonObject from produced JsonString
        JSONObject jObj;
        try {
            jObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            return result;
        }

        result = parse(jObj);

        return result;
    }

    private SearchResultsCountInShopResult parse(final JSONObject jObj) {
        SearchResultsCountInShopResult result;

        try {
            JSONObject searchResults = jObj.getJSONObject("searchResponse");
            String searchlink = searchResults.getString("link");
            int count = searchResults.getInt("numberOfHits");

            // Alternates are never filled; the result always carries an empty array.
            SearchResultsCountInShopResult.Alternates[] alternateResutls = new SearchResultsCountInShopResult.Alternates[0];

            result = new SearchResultsCountInShopResult(searchlink, count, alternateResutls);


        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            result = null;
        }
        return result;
    }

    private String readStream(final InputStream inputStream) {
        String outputString = "";
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String s = "";
            // readLine strips line breaks, so lines are joined without separators; for JSON this
            // only removes whitespace between tokens.
            while ((s = bufferedReader.readLine()) != null) {
                outputString += s;
            }
        } catch (IOException e) {
            // On a read error the text gathered so far is returned, which usually fails JSON
            // parsing in execute and yields null.
            Log.e(TAG, e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }

        return outputString;
    }
}
