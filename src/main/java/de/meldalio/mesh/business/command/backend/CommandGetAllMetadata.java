/*
 * Refreshes the locally held metadata in one pass. After a network check it can drop cached cover
 * bitmaps, then runs three backend commands in a fixed order: remote inventory, then sync data,
 * then recommendations. Each command is built fresh from the shared token manager. Nothing here
 * catches BackendException, so a failure in one step skips every step after it. The four-argument
 * constructor leaves default-cover clearing off and the login flag at true.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;

import java.util.List;

public class CommandGetAllMetadata implements ServiceCommand {
    public static final String TAG = CommandGetAllMetadata.class.getSimpleName();
    /**
     * Defaults to true and only the six-argument constructor can change it; it is handed to the
     * inventory command.
     */
    private boolean shouldShowLogin = true;
    private final LocalContentListener localContentConnection;
    private final AuthenticationInterface tokenManager;
    private final boolean clearCoverImages, clearDefaultCoverImages;
    /**
     * Number of recommendations to request, forwarded unchanged to
     * CommandGetRecommendationsForPublishing.
     */
    private int recommendationCount;

    /**
     * Never clears default-cover entries and keeps shouldShowLogin at its default of true.
     */
    public CommandGetAllMetadata(final AuthenticationInterface tokenManager,
                                 final LocalContentListener localContentConnection, final boolean clearCoverImages, int recommendationCount) {
        this.tokenManager = tokenManager;
        this.localContentConnection = localContentConnection;
        this.clearCoverImages = clearCoverImages;
        this.recommendationCount = recommendationCount;
        this.clearDefaultCoverImages = false;
    }

    public CommandGetAllMetadata(final AuthenticationInterface tokenManager,
                                 final LocalContentListener localContentConnection, final boolean clearCoverImages,
                                 final boolean clearDefaultCoverImages, int recommendationCount, boolean shouldShowLogin) {
        this.tokenManager = tokenManager;
        this.localContentConnection = localContentConnection;
        this.clearCoverImages = clearCoverImages;
        this.clearDefaultCoverImages = clearDefaultCoverImages;
        this.recommendationCount = recommendationCount;
        this.shouldShowLogin = shouldShowLogin;
    }

    @Override
    public void cleanupAndClose() {
    }


    /**
     * Removes cache entries only for deliverables the database reports as having default covers,
     * dropping both the scaled and the front cover URL of each, unlike clearOldCoverImages which
     * empties the whole cache.
     */
    private void clearDefaultCoverImages() {
        if (clearDefaultCoverImages) {
            DbHelper db = DbHelper.getInstance();
            List<BeanDeliverable> list = HelperCursorToBean.deliverablesFrom(db.selectDefaultCoverDeliverables());
            for (BeanDeliverable element : list) {
                BitmapManager.getInstance().removeEntry(element.getScaledcoverUrl());
                BitmapManager.getInstance().removeEntry(element.getFrontcoverUrl());
            }
        }
    }

    /**
     * With clearCoverImages false this does nothing; with it true the whole bitmap cache is
     * emptied.
     */
    private void clearOldCoverImages() {
        if (clearCoverImages) {
            BitmapManager bitmapManager = BitmapManager.getInstance();
            bitmapManager.clearCache();
        }
    }

    @Override
    public void execute() throws BackendException {
        // The network check comes first, so without a connection no cache entry is removed and no
        // request is made.
        if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            throw new BackendNoNetworkException();
        }

        if (Globals.DEBUG_MODE) {
            Logger.v("clear old cover images");
        }
        clearOldCoverImages();
        if (Globals.DEBUG_MODE) {
            Logger.v("clear default cover images");
        }
        clearDefaultCoverImages();
        if (Globals.DEBUG_MODE) {
            Logger.v("get inventory");
        }
        // The three fetches run in sequence with no catch, so an exception from the inventory
        // means sync data and recommendations are not fetched on this run.
        executeInventory();
        if (Globals.DEBUG_MODE) {
            Logger.v("get sync data");
        }
        executeSyncInfo();
        if (Globals.DEBUG_MODE) {
            Logger.v("get recommendations");
        }
        executeRecommendation();
    }

    private void executeInventory() throws BackendException {
        final ServiceCommand commandInventory = new CommandGetRemoteInventory(tokenManager, localContentConnection, shouldShowLogin);
        commandInventory.execute();
    }

    private void executeRecommendation() throws BackendException {
        final ServiceCommand commandRecommendations = new CommandGetRecommendationsForPublishing(tokenManager,
                recommendationCount);
        commandRecommendations.execute();
    }

    private void executeSyncInfo() throws BackendException {
        CommandGetSyncDataAfter command = new CommandGetSyncDataAfter(tokenManager);
        command.execute();
    }

    @Override
    public String getUniqueIdentifier() {
        // Relies on Object's default toString, which this class does not override, so separate
        // instances generally get different identifiers, unlike the class-name identifiers of the
        // other commands.
        return this.toString();
    }
}
