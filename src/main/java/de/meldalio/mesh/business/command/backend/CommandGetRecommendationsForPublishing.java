/*
 * Fetches recommendations from the proxy and replaces the rows of the local "recommendation" table
 * with them inside one database transaction. An unauthorized response calls
 * onAuthenticationFailed(false) and retries once. A 404 empties the table and ends the command
 * without an error, while other HTTP errors are passed on. The JSON is parsed into ContentValues
 * before the transaction opens, so a parse failure leaves the stored rows untouched. An optional
 * listener is notified as rows are inserted.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.exceptions.BackendHttpException;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonParser;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class CommandGetRecommendationsForPublishing implements ServiceCommand {
    private static final String UNIQUE_IDENTIFIER = CommandGetRecommendationsForPublishing.class
            .getName();
    private final AuthenticationInterface tokenManager;
    /**
     * Optional; null when the two-argument constructor is used, and then no callbacks are made.
     */
    private BusinessBaseListener listener;
    /**
     * Sent to the proxy as the count query parameter.
     */
    private int recommendationCount;

    public CommandGetRecommendationsForPublishing(final AuthenticationInterface tokenManager, int recommendationCount) {
        this(tokenManager, recommendationCount, null);
    }

    public CommandGetRecommendationsForPublishing(final AuthenticationInterface tokenManager,
                                                  int recommendationCount, final BusinessBaseListener listener) {
        this.tokenManager = tokenManager;
        this.recommendationCount = recommendationCount;
        this.listener = listener;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        String jsonResponse = null;
        final DbHelper dbHelper = DbHelper.getInstance();
        try {
            try {
                jsonResponse = getRecommendationsFromProxy();
            } catch (BackendUnauthorizedException justCapturedException) {
                tokenManager.onAuthenticationFailed(false);
                // This second attempt is not retried again; its exceptions reach only the outer
                // catch.
                jsonResponse = getRecommendationsFromProxy();
            }
        } catch (BackendHttpException exception) {
            // A 404 counts as having no recommendations: the table is cleared so rows from an
            // earlier fetch do not remain, and the method returns normally.
            if (exception.getHttpErrorCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                if (Globals.DEBUG_MODE) {
                    Log.d(UNIQUE_IDENTIFIER, "HTTP 404 on proxy recommendations interface.");
                }
                dbHelper.clearTable("recommendation");
                return;
            }
            // Any other HTTP error code is rethrown unchanged.
            throw exception;
        }
        List<ContentValues> recommendationContentValuesList = null;
        try {
            // Parsing runs before the transaction, so malformed JSON raises
            // BackendResponseException while the stored recommendations are still in place.
            recommendationContentValuesList = JsonParser.parseRecommendations(jsonResponse);
        } catch (JSONException exception) {
            throw new BackendResponseException(exception);
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // setTransactionSuccessful is reached only if writeToContentProvider returns normally;
        // otherwise endTransaction in the finally block rolls the transaction back.
        db.beginTransaction();
        try {
            writeToContentProvider(dbHelper, recommendationContentValuesList);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private String getRecommendationsFromProxy() throws BackendException {
        final String url = CommunicationProperties.getInstance().getRecommendationsUrl();
        final String publishingId = "xyz";
        // Builds the URL from the base URL, the publishing id, "?count=" and the count, so a count
        // of 10 makes the URL end in the id followed by ?count=10.
        final String fullUrl = url + publishingId + "?count=" + recommendationCount;
        final ProxyConnector httpClient = ProxyConnector.getInstance();
        boolean useStsTokenInHeader = false;
        List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, useStsTokenInHeader, false);
        final ServerResponse serverResponse = httpClient.get(fullUrl, headerList);
        // The response is checked before its body is returned, so HTTP errors, including
        // unauthorized ones, surface to execute from here.
        HttpUtils.checkServerResponse(serverResponse, fullUrl);
        return serverResponse.getResult();
    }

    @Override
    public String getUniqueIdentifier() {
        // A static class name, so all instances share one identifier.
        return UNIQUE_IDENTIFIER;
    }

    @SuppressWarnings("unused")
    private void preloadRecommendationImages(final List<ContentValues> recommendationContentValuesList) {
        for (final ContentValues contentValues : recommendationContentValuesList) {
            final String imageUrl = PublishingType.BOOK
                    .createSizeParameterEnhancedUrl(contentValues.getAsString("frontCoverUrl"));
            try {
                CleaningCommand<Bitmap> command =
                        new CleaningCommandRequestBitmap(tokenManager, imageUrl);
                command.executeCommand();
            } catch (Throwable error) {
                Utils.logError(error);
            }
        }
    }

    /**
     * The table is always cleared first, so a null or empty list leaves it empty; for example, a
     * response with zero recommendations removes every existing row.
     */
    private void writeToContentProvider(final DbHelper dbHelper,
                                        final List<ContentValues> recommendationContentValuesList) {
        // Cleanup
        dbHelper.clearTable("recommendation");
        if (recommendationContentValuesList != null && recommendationContentValuesList.size() != 0) {
            for (final ContentValues contentValues : recommendationContentValuesList) {
                dbHelper.insertRecommendation(contentValues);
                // Called after each inserted row with a null argument, so a list of five entries
                // produces five callbacks.
                if (listener != null) {
                    listener.onCallFinished(null);
                }
            }
        }
    }
}
