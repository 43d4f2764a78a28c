/*
 * Core is a process-wide entry point that turns app requests about audio shelves, local music,
 * album covers, recommendations and account login into command objects and hands them to a runner.
 * It must be set up once with init before getInstance is used, and it keeps only the context and
 * UI runner supplied at that point. Many shelf and library methods build a command around the
 * TolinoDbHelper for the stored context and enqueue it on LocalWorkerQueue, returning before the
 * work runs and reporting through the given callback. Login and logout go through ServiceHelper.
 * Cover loading goes through CommandExecutor and returns a CommandCallBean that killCall can stop.
 * A few reads, saveShelf and updateShelvesName instead run on the caller's thread.
 */
package de.meldalio.tolino.audio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.commands.CommandExecutor;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.interfaces.ShelfDeletedCallback;
import com.meldalio.commons.model.RecommendationType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.queues.LocalWorkerQueue;
import com.meldalio.commons.ui.runner.UiRunner;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.ShelfOverviewCoverParams;

import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.business.command.BusinessCall;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.tolino.audio.cloud.CommandLoginWithAuthorisationCode;
import de.meldalio.tolino.audio.cloud.CommandLoginWithRefreshToken;
import de.meldalio.tolino.audio.command.CommandLogout;
import de.meldalio.tolino.audio.command.FindMusicItemByURICommand;
import de.meldalio.tolino.audio.command.LocalMusicAlbumCommand;
import de.meldalio.tolino.audio.command.LocalMusicAlbumsSortedCommand;
import de.meldalio.tolino.audio.command.LocalMusicCommand;
import de.meldalio.tolino.audio.command.RecommendationCommand;
import de.meldalio.tolino.audio.common.persistence.SortType;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.shelf.command.AddShelfContentCommand;
import de.meldalio.tolino.audio.shelf.command.BuildLocalMusicShelfCommand;
import de.meldalio.tolino.audio.shelf.command.CleaningCommandGetAlbumCoverFromMediaStore;
import de.meldalio.tolino.audio.shelf.command.CleaningCommandGetShelfCover;
import de.meldalio.tolino.audio.shelf.command.CreateNewShelfCommand;
import de.meldalio.tolino.audio.shelf.command.DeleteReleaseItemsFromShelfCommand;
import de.meldalio.tolino.audio.shelf.command.DeleteReleasesFromShelfCommand;
import de.meldalio.tolino.audio.shelf.command.DeleteShelvesCommand;
import de.meldalio.tolino.audio.shelf.command.LoadDefaultShelvesCommand;
import de.meldalio.tolino.audio.shelf.command.LoadShelvesCommand;
import de.meldalio.tolino.audio.shelf.command.UpdateMusicShelfCommand;
import de.meldalio.tolino.audio.shelf.command.UpdateShelvesNameCommand;
import de.meldalio.tolino.audio.shelf.listener.FindTrackByURICallback;
import de.meldalio.tolino.audio.shelf.listener.LocalCategorizedMusicAlbumsCallback;
import de.meldalio.tolino.audio.shelf.listener.LocalMusicAlbumCallback;
import de.meldalio.tolino.audio.shelf.listener.LocalMusicCallback;
import de.meldalio.tolino.audio.shelf.listener.LocalShelfCallback;
import de.meldalio.tolino.audio.shelf.listener.RecommendationCallback;
import de.meldalio.tolino.audio.shelf.listener.ShelfCreatedCallback;
import de.meldalio.tolino.audio.shelf.listener.ShelfNameUpdatedCallback;
import de.meldalio.tolino.audio.shelf.listener.ShelvesLoaderCallback;
import de.meldalio.tolino.audio.shelf.queues.SideloadingWorkerQueue;

import java.util.List;

public class Core {

    public static final String DEMO_CONTENT_FILE_DIR = "demo";

    private static final String TAG = Core.class.getSimpleName();

    /**
     * Assigned only by init and never reset in this class, so after shutDown a later init still
     * keeps the first context and runner.
     */
    private static Core instance;

    /**
     * Handed to commands so they can deliver callbacks through it; getLocalMusic may pass null in
     * its place when the caller does not ask for UI delivery.
     */
    private final UiRunner uiRunnable;

    /**
     * Every database-backed method obtains its TolinoDbHelper from this context, and it is also
     * passed directly to the track lookup and recommendation commands.
     */
    private final Context context;

    /**
     * Private so that the only way to build an instance is init, which supplies both dependencies.
     */
    private Core(final Context context, final UiRunner uiRunnable) {
        this.context = context;
        this.uiRunnable = uiRunnable;
    }

    /**
     * Fails fast with IllegalStateException instead of creating an instance lazily, because the
     * context and runner are available only through init.
     */
    public static Core getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Core was not initialized! Cannot get an instance");
        } else {
            return instance;
        }
    }

    /**
     * The first call wins: later calls only log a warning and keep the existing context and
     * runner. ApplicationPreferencesManager is initialised only when BrandHelper.isTolino() is
     * true.
     */
    public static void init(final Context appContext, final UiRunner runner) {
        if (instance == null) {
            instance = new Core(appContext, runner);

            if (BrandHelper.isTolino()) {
                ApplicationPreferencesManager.init(appContext);
            }
        } else {
            Log.w(TAG, "Core already initialized, no new instance was created!");
        }
    }

    /**
     * Registers the command with ServiceHelper together with the listener, then starts processing
     * with execute. The returned BusinessCall wraps that same command, so the caller holds a
     * reference to the request after it has been queued.
     */
    public BusinessCall loginWithAuthorisationCode(final String authorisationCode, final BusinessServiceListener clientListener) {
        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        ServiceCommand command = new CommandLoginWithAuthorisationCode(authorisationCode);
        serviceHelper.addRequest(command, clientListener, true);
        serviceHelper.execute();
        BusinessCall businessCall = new de.meldalio.mesh.business.command.BusinessCall(command);
        return businessCall;
    }

    /**
     * Same flow as the authorisation-code login, but the command is built without arguments.
     */
    public BusinessCall loginWithRefreshToken(final BusinessServiceListener clientListener) {
        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        ServiceCommand command = new CommandLoginWithRefreshToken();
        serviceHelper.addRequest(command, clientListener, true);
        serviceHelper.execute();
        BusinessCall businessCall = new de.meldalio.mesh.business.command.BusinessCall(command);
        return businessCall;
    }

    /**
     * Follows the same add-then-execute sequence as the login methods, so the listener is attached
     * before processing begins.
     */
    public BusinessCall logout(final BusinessServiceListener clientListener) {
        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        CommandLogout commandLogout = new CommandLogout();
        serviceHelper.addRequest(commandLogout, clientListener, true);
        serviceHelper.execute();
        BusinessCall result = new de.meldalio.mesh.business.command.BusinessCall(commandLogout);
        return result;
    }

    /**
     * Runs asynchronously on LocalWorkerQueue and returns at once. The UI runner is given to the
     * command together with the callback.
     */
    public void addContentToShelf(String shelfId, List<ShelfItem> releaseItems,
            AddContentToShelfCallback addContentToShelfCallback) {
        AddShelfContentCommand command = new AddShelfContentCommand(shelfId, releaseItems,
                TolinoDbHelper.getInstance(getApplicationContext()), addContentToShelfCallback, uiRunnable);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    /**
     * Deletes the items of the releases with the given ids from the shelf.
     *
     * @param shelfId
     * @param releaseId
     * @param shelfContentDeletedCallback
     */
    public void deleteReleaseItemsFromShelf(final String shelfId, final List<String> releaseId,
            ShelfContentDeletedCallback shelfContentDeletedCallback) {
        // Queued on LocalWorkerQueue, so the callback runs only after the command has been
        // processed there.
        DeleteReleaseItemsFromShelfCommand command =
                new DeleteReleaseItemsFromShelfCommand(shelfId, releaseId, shelfContentDeletedCallback,
                        TolinoDbHelper.getInstance(getApplicationContext()));
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    /**
     * Deletes the items of the releases with the given ids from the shelves.
     *
     * @param releaseIds
     * @param shelfContentDeletedCallback
     */
    public void deleteReleasesFromShelf(final List<String> releaseIds,
            ShelfContentDeletedCallback shelfContentDeletedCallback) {
        // Unlike deleteReleaseItemsFromShelf, no shelf id is passed: the command receives only the
        // release ids.
        DeleteReleasesFromShelfCommand command =
                new DeleteReleasesFromShelfCommand(releaseIds, shelfContentDeletedCallback,
                        TolinoDbHelper.getInstance(getApplicationContext()));
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    /**
     * The varargs array is forwarded unchanged, so calling with no shelves still enqueues a
     * command, with an empty array.
     */
    public void deleteShelves(ShelfDeletedCallback shelvesDeletedCallback, Shelf... shelves) {
        DeleteShelvesCommand command = new DeleteShelvesCommand(shelvesDeletedCallback,
                TolinoDbHelper.getInstance(getApplicationContext()), shelves);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    /**
     * Builds the cover command without a target size and starts it asynchronously. The bitmap goes
     * to the listener, and the returned bean wraps the executor so killCall can stop it.
     */
    public CommandCallBean getAlbumCoverFromMediaStore(final BusinessBaseListener<Bitmap> albumCoverCallback,
            final String uri, final Bitmap.Config config) {
        CleaningCommandGetAlbumCoverFromMediaStore command = new CleaningCommandGetAlbumCoverFromMediaStore(
                uri, config);
        CommandExecutor<Bitmap> executor = new CommandExecutor<>(command);
        executor.startAsync(albumCoverCallback);
        return new CommandCallBean(executor);
    }

    /**
     * Same as the overload above, but the command is also given a target width and height.
     */
    public CommandCallBean getAlbumCoverFromMediaStore(BusinessBaseListener<Bitmap> albumCoverCallback, String uri,
            int width, int height, Bitmap.Config config) {
        CleaningCommandGetAlbumCoverFromMediaStore command = new CleaningCommandGetAlbumCoverFromMediaStore(
                uri, width, height, config);
        CommandExecutor<Bitmap> executor = new CommandExecutor<>(command);
        executor.startAsync(albumCoverCallback);
        return new CommandCallBean(executor);
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * Synchronous database query on the caller's thread, not queued.
     */
    public Shelf getDefaultShelf(Shelf.ShelfType shelfType) {
        Shelf audioShelf =
                TolinoDbHelper.getInstance(getApplicationContext()).getShelfByType(shelfType);
        return audioShelf;
    }

    /**
     * The result arrives through the callback after the command has run on LocalWorkerQueue.
     */
    public void getDefaultShelvesForType(final Shelf.ShelfType shelfType, final ShelvesLoaderCallback callback) {
        LoadDefaultShelvesCommand command = new LoadDefaultShelvesCommand(callback, true, shelfType,
                TolinoDbHelper.getInstance(getApplicationContext()));
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    /**
     * The command itself is returned as the PendingCommandRequest, so the caller can cancel this
     * same queued work.
     */
    public PendingCommandRequest getLocalAlbumsCategorizedForIds(
            final LocalCategorizedMusicAlbumsCallback callback,
            final int chunkSize,
            final List<String> albumIds,
            final boolean intersect,
            final SortType initialSort) {
        LocalMusicAlbumsSortedCommand command = new LocalMusicAlbumsSortedCommand(uiRunnable, callback, chunkSize, albumIds, intersect,
                initialSort);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
        return command;
    }

    /**
     * Shorthand with no shelf filter, no item list, title-ascending sort, chunk sizes of -1 and no
     * intersection. The returned request is dropped, so this call cannot be cancelled.
     */
    public void getLocalMusic(final LocalMusicCallback musicCallback, boolean inUi) {
        getLocalMusic(musicCallback, null, null, inUi, SortType.TITLE_ASC, -1, -1, false);
    }

    public PendingCommandRequest getLocalMusic(final LocalMusicCallback musicCallback,
            String shelfId, List<ShelfItem> shelfItemsById, boolean inUi,
            SortType sortType, int chunkSize, int firstChunkSize, boolean intersect) {
        // Stays null unless inUi is true, in which case the shared UI runner is used. The command
        // therefore receives null when the caller did not ask for UI delivery.
        UiRunner uiRunner = null;

        if (inUi) {
            uiRunner = uiRunnable;
        }

        Shelf filterShelf = null;

        // A null or empty id leaves filterShelf null, meaning no shelf filter. Otherwise the shelf
        // is read synchronously on the caller's thread before the command is queued.
        if (!TextUtils.isEmpty(shelfId)) {
            filterShelf = TolinoDbHelper.getInstance(getApplicationContext()).getShelf(shelfId);
        }

        LocalMusicCommand command = new LocalMusicCommand(uiRunner, musicCallback,
                sortType, filterShelf, shelfItemsById, chunkSize, firstChunkSize, intersect);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
        return command;
    }

    /**
     * Direct synchronous lookup through the database helper.
     */
    public Shelf getShelf(final String shelfId) {
        return TolinoDbHelper.getInstance(getApplicationContext()).getShelf(shelfId);
    }

    /**
     * Returns nothing, so unlike getLocalMusicAlbumByIds this request cannot be cancelled by the
     * caller.
     */
    public void getLocalMusicAlbum(
            final LocalMusicAlbumCallback musicAlbumCallback,
            final SortType sortMode,
            final int chunkSize) {
        LocalMusicAlbumCommand command = new LocalMusicAlbumCommand(uiRunnable, musicAlbumCallback, chunkSize, sortMode);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    public PendingCommandRequest getLocalMusicAlbumByIds(
            final LocalMusicAlbumCallback musicAlbumCallback,
            final List<String> albumIds,
            final boolean intersect,
            final SortType sortType,
            final int chunkSize) {
        LocalMusicAlbumCommand command = new LocalMusicAlbumCommand(uiRunnable, musicAlbumCallback, albumIds, chunkSize, intersect, sortType);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
        return command;
    }

    /**
     * Uses the LocalMusicAlbumCommand constructor that takes a shelf id, and returns the command
     * so it can be cancelled.
     */
    public PendingCommandRequest getLocalAudioAlbumsByShelf(LocalMusicAlbumCallback apiLocalAudioAlbumsCallback, String shelfId,
            boolean intersect, SortType sortType, int chunkSize) {
        LocalMusicAlbumCommand command = new LocalMusicAlbumCommand(uiRunnable, apiLocalAudioAlbumsCallback, shelfId,
                chunkSize, intersect, sortType);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
        return command;
    }

    /**
     * Passes the stored context to the command along with the file names and the fromMediaStore
     * flag.
     */
    public void getMusicItemByFileName(
            final FindTrackByURICallback musicByQueryCallback,
            final List<String> fileNames,
            final boolean fromMediaStore) {
        FindMusicItemByURICommand command = new FindMusicItemByURICommand(context, uiRunnable, musicByQueryCallback, fileNames,
                fromMediaStore);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    public CommandCallBean getAudioShelfCover(BusinessBaseListener<Bitmap> albumCoverCallback, Shelf shelf,
            ShelfOverviewCoverParams params) {
        // initForMusic is called on the command before the executor is created and started. The 0
        // is a fixed constructor argument.
        CleaningCommandGetShelfCover command = new CleaningCommandGetShelfCover(params, 0);
        command.initForMusic(shelf);
        CommandExecutor<Bitmap> executor = new CommandExecutor<>(command);
        executor.startAsync(albumCoverCallback);
        return new CommandCallBean(executor);
    }

    /**
     * Synchronous count query on the caller's thread.
     */
    public int getNumberCustomShelvesForType(Shelf.ShelfType shelfType, String shelfId) {
        return TolinoDbHelper.getInstance(getApplicationContext())
                .getCustomShelvesCount(shelfType, shelfId);
    }

    /**
     * Synchronous count query on the caller's thread.
     */
    public int getNumberOfDefaultShelvesForType(Shelf.ShelfType shelfType) {
        return TolinoDbHelper.getInstance(getApplicationContext())
                .getDefaultShelvesCount(shelfType);
    }

    /**
     * Queued on LocalWorkerQueue; results reach the callback through the command, which also
     * receives the UI runner.
     */
    public void getRecommendation(RecommendationType recommendationType, String releaseId, RecommendationCallback callback) {
        RecommendationCommand command = new RecommendationCommand(context, uiRunnable, recommendationType,
                releaseId, callback);
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }

    /**
     * Synchronous query; the list comes straight from the database helper.
     */
    public List<String> getShelfItemsForRelease(String shelfId, String releaseId) {
        return TolinoDbHelper.getInstance(getApplicationContext())
                .getShelfItemsForRelease(shelfId, releaseId);
    }

    /**
     * Enqueued with includeEmptyShelves and the shelf id forwarded. The callback fires once the
     * queue has processed the command.
     */
    public void getShelvesForType(final ShelvesLoaderCallback callback, final boolean includeEmptyShelves, String shelfId,
            Shelf.ShelfType shelfType) {
        LoadShelvesCommand command = new LoadShelvesCommand(callback, true,
                includeEmptyShelves, shelfId, shelfType, TolinoDbHelper.getInstance(getApplicationContext()));
        LocalWorkerQueue.getInstance().enqueueCommand(command);
    }


    public UiRunner getUiRunner() {
        return uiRunnable;
    }

    /**
     * Kills the given call, if any.
     *
     * @param commandCallBean
     */
    public void killCall(CommandCallBean commandCallBean) {
        // The null check lets callers pass a bean that was never assigned, for example when no
        // request was started.
        if (commandCallBean != null) {
            ContentFacade.killCall(commandCallBean);
        }
    }

    /**
     * Builds the default local music shelf under the given name on LocalWorkerQueue and reports
     * through the callback.
     */
    public void populateLocalMusicShelves(LocalShelfCallback localShelfCallback, String defaultShelfName, Shelf.ShelfType shelfType) {
        BuildLocalMusicShelfCommand buildMusicShelvesCommand = new BuildLocalMusicShelfCommand(localShelfCallback, true,
                defaultShelfName, TolinoDbHelper.getInstance(getApplicationContext()), shelfType);
        LocalWorkerQueue.getInstance().enqueueCommand(buildMusicShelvesCommand);
    }

    public void registerContentObserver() {
    }

    /**
     * Delegates entirely to the database helper, and its CommandCallBean is returned unchanged.
     */
    public CommandCallBean restoreDeletedBookContent(final BusinessBaseItemProgressListener<Boolean> itemProgressListener,
            final BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener) {
        return TolinoDbHelper.getInstance(getApplicationContext())
                .restoreDeletedBookContent(itemProgressListener, overallProgressListener);
    }

    /**
     * Executes the command immediately on the caller's thread rather than queueing it, so
     * DuplicateShelfNameException reaches the caller directly.
     */
    public void saveShelf(String shelfName, Shelf.ShelfType shelfType,
            ShelfCreatedCallback shelfCreatedCallback, boolean updateId) throws DuplicateShelfNameException {
        CreateNewShelfCommand command = new CreateNewShelfCommand(shelfName, shelfCreatedCallback,
                shelfType, TolinoDbHelper.getInstance(getApplicationContext()), updateId);
        command.execute();
    }

    /**
     * Stops only LocalWorkerQueue. SideloadingWorkerQueue and ServiceHelper are not touched, and
     * the instance stays set.
     */
    public void shutDown() {
        LocalWorkerQueue.getInstance().shutDown();
    }

    public void unregisterContentObserver() {
    }

    /**
     * Update default shelf items and call back on the UI param
     *
     * @param localShelfCallback callback called after the default shelf is updated
     */
    public void updateDefaultShelfItems(LocalShelfCallback localShelfCallback) {
        // Goes to SideloadingWorkerQueue instead of LocalWorkerQueue, so this class imposes no
        // ordering between this update and the shelf commands queued elsewhere.
        UpdateMusicShelfCommand updateShelfCommand = new UpdateMusicShelfCommand(localShelfCallback, true,
                TolinoDbHelper.getInstance(getApplicationContext()));
        SideloadingWorkerQueue.getInstance().enqueueCommand(updateShelfCommand);
    }

    /**
     * Like saveShelf, runs synchronously, so a DuplicateShelfNameException propagates to the
     * caller.
     */
    public void updateShelvesName(ShelfNameUpdatedCallback shelfUpdatedCallback, Shelf... shelvesToUpdate) throws DuplicateShelfNameException {
        UpdateShelvesNameCommand command = new UpdateShelvesNameCommand(shelfUpdatedCallback,
                TolinoDbHelper.getInstance(getApplicationContext()), shelvesToUpdate);
        command.execute();
    }
}
