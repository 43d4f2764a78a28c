/*
 * Keeps the local audio library in one SQLite database through ORMLite: releases, tracks, genres,
 * artists, track formats and download infos, recommendations, release bookmarks, and user shelves
 * with their items. getInstance hands out one shared helper, and each DAO is fetched lazily and
 * cached in a field. Many public methods build a QueryBuilder, UpdateBuilder or DeleteBuilder on
 * those DAOs, log any SQLException, and return an empty list, null, zero or true. Writes run
 * top-down: writeReleases opens a transaction, and writeRelease stores the genre, the release, its
 * tracks with download infos and formats, and the artist, then matches the release's hidden flag
 * to its tracks. Shelf methods group statements in transactions on getDatabase, and onUpgrade
 * migrates older schemas using the shelves field and the content-location helpers.
 */
package de.meldalio.tolino.audio.common.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.Shelf.ShelfType;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.SharedPrefsHelper;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanArtist;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanAuthor;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanGenre;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRecommendation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrackDownloadInfo;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrackFormat;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Extends OrmLiteSqliteOpenHelper, so Android calls onCreate on a new database and onUpgrade when
 * the stored version is below DATABASE_VERSION. getDao from the base class backs every cached DAO
 * getter below.
 */
public final class TolinoDbHelper extends OrmLiteSqliteOpenHelper {

  private static final String DATABASE_NAME = "tolino.db";
  /**
   * Raising this makes Android call onUpgrade with the stored version as oldVersion. The steps
   * there test oldVersion below 9, equal to 7 and below 10, so a new step needs its own check on
   * oldVersion.
   */
  private static final int DATABASE_VERSION = 10;

  /**
   * Column names passed to orderBy by the sort helpers and to queryForEq by the shelf name lookup.
   * ORMLite resolves them as column names of the bean tables.
   */
  private static final String PURCHASE_DATE_FILED_NAME = "purchaseDate";
  private static final String TITLE_FILED_NAME = "title";
  private static final String NAME_FILED_NAME = "name";

  /**
   * The single helper created by getInstance; every caller then shares its cached DAOs and its
   * shelves field.
   */
  private static TolinoDbHelper instance;

  /**
   * Kept from construction. updateShelves uses it for resources and Toasts, and the version-7
   * upgrade passes it to the preference and Globals helpers.
   */
  private Context context;
  /**
   * Cached DAOs, each filled on first use by its getter. close clears seven of them so they are
   * fetched again, but not the shelf, shelf item and bookmark DAOs.
   */
  private Dao<LocalBeanArtist, String> artistDao;
  private Dao<LocalBeanGenre, Integer> genreDao;
  private Dao<LocalBeanTrack, Integer> trackDao;
  private Dao<LocalBeanRelease, String> releaseDao;
  private Dao<LocalBeanTrackDownloadInfo, Integer> trackDownloadInfoDao;
  private Dao<LocalBeanTrackFormat, Integer> trackFormatDao;
  private Dao<LocalBeanRecommendation, String> recommendationDao;
  /**
   * Shelves read from the old shelf table during the version-7 upgrade. getShelfForId searches
   * this list for each old item's shelf, so it must be filled before the item rows are mapped.
   */
  private List<Shelf> shelves;
  private Dao<Shelf, String> shelfDao;
  private Dao<ShelfItem, String> shelfItemsDao;
  private Dao<LocalReleaseBookmark, String> releaseBookmarksDao;

  /**
   * Private, so instances come only from getInstance. A null cursor factory makes the base helper
   * use its default cursors.
   */
  private TolinoDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory) {
    super(context, databaseName, factory, DATABASE_VERSION);
    this.context = context;
    Log.i("", "TolinoDbHelper ()");

  }

  /**
   * Creates the helper on the first call and returns the same object afterwards. The context
   * passed on later calls is not used.
   */
  public static TolinoDbHelper getInstance(Context context) {
    if (instance == null) {
      Log.i("", "TolinoDbHelper getInstance create");
      instance = new TolinoDbHelper(context, DATABASE_NAME, null);
    }
    Log.i("", "TolinoDbHelper getInstance");

    return instance;
  }

  /**
   * Returns the writable database. The shelf methods begin and end transactions on it to group
   * several DAO statements into one unit.
   */
  public SQLiteDatabase getDatabase() {
    return getWritableDatabase();
  }

  /**
   * Creates one table per bean class. A failing create is rethrown as a RuntimeException, so the
   * failure reaches the code that opened the database instead of being only logged.
   */
  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    try {
      Logger.i("TolinoDbHelper onCreate");
      TableUtils.createTable(connectionSource, LocalBeanArtist.class);
      TableUtils.createTable(connectionSource, LocalBeanGenre.class);
      TableUtils.createTable(connectionSource, LocalBeanRelease.class);
      TableUtils.createTable(connectionSource, LocalBeanTrack.class);
      TableUtils.createTable(connectionSource, LocalBeanTrackDownloadInfo.class);
      TableUtils.createTable(connectionSource, LocalBeanTrackFormat.class);
      TableUtils.createTable(connectionSource, LocalBeanRecommendation.class);
      TableUtils.createTable(connectionSource, LocalBeanAuthor.class);
      TableUtils.createTable(connectionSource, Shelf.class);
      TableUtils.createTable(connectionSource, ShelfItem.class);
      TableUtils.createTable(connectionSource, LocalReleaseBookmark.class);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The steps stack and are keyed on oldVersion. Below 9 adds the transactionId column to
   * releases. Exactly 7 rebuilds the shelf tables from their old rows. Below 10 moves or removes
   * releases of the SEVEN_DIGITAL location. A version-7 database runs all three, in that order.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
      int newVersion) {
    // Set only in the version-7 branch and null otherwise. The insert step below skips a list that
    // is still null.
    List<ShelfItem> shelfItems = null;
    if (oldVersion < 9) {
      try {
        Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();
        // A raw ALTER adds the column in place. If it fails, for example because the column
        // already exists, the error is only logged so the later steps still run.
        releaseDao.executeRaw("ALTER TABLE 'releases' ADD COLUMN 'transactionId' VARCHAR");
      } catch (SQLException e) {
        Logger.e(e);
      }
    }

    if (oldVersion == 7) {
      Cursor cursorShelf = null;
      Cursor cursorShelfItems = null;
      try {

        // The old rows are read into memory before their tables are dropped. Shelves are mapped
        // before items because mapping an item looks up its shelf in the shelves field.
        cursorShelf = database.rawQuery("SELECT * FROM shelf", null);
        shelves = mapCursorValuesToShelfList(cursorShelf);

        cursorShelfItems = database.rawQuery("SELECT * FROM shelf_group_item", null);
        shelfItems = mapShelfGroupCursorToShelfItemList(cursorShelfItems);
      } catch (Exception ex) {
        Logger.e(ex);
      } finally {
        if (cursorShelf != null) {
          cursorShelf.close();
        }
        if (cursorShelfItems != null) {
          cursorShelfItems.close();
        }
      }

      try {
        // Drops the old shelf, shelf_item and shelf_group_item tables, then passes the database to
        // onCreate, which creates the tables from the current bean definitions.
        database.execSQL("DROP TABLE IF EXISTS shelf");
        database.execSQL("DROP TABLE IF EXISTS shelf_item");
        database.execSQL("DROP TABLE IF EXISTS shelf_group_item");

        onCreate(database);

      } catch (SQLiteException e) {
        Logger.e(e);
      }

      try {
        // The saved shelves are written before their items, in one transaction, so items are
        // stored after the shelves they refer to. The finally block ends the transaction and rolls
        // it back if an exception escapes first.
        database.beginTransaction();
        if (shelves != null) {
          insertShelfList(shelves);
        }
        if (shelfItems != null) {
          insertShelfItemList(shelfItems);
        }

        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }

      // The first-audio-start flag and the init service state go back to their starting values.
      // Globals gets the context before AudioSharedPrefsHelper is called, because that call takes
      // no context argument.
      SharedPrefsHelper.setFirstAudioStart(context, true);
      Globals.setApplicationContext(context);

      AudioSharedPrefsHelper.setInitServiceState(AudioSharedPrefsHelper.InitServiceState.NOT_STARTED);
    }

    // Runs for every database older than 10, including a version-7 database after its shelf
    // rebuild.
    if (oldVersion < 10) {
      handle7DData();
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i("", "TolinoDbHelper onDowngrade");

    super.onDowngrade(db, oldVersion, newVersion);
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    Log.i("", "TolinoDbHelper onopen");

    super.onOpen(db);
  }

  /**
   * Adds the items to shelf.
   * 
   * @param shelfId
   * 
   * @param shelfItems
   *          the shelf items
   * @return the shelf
   */
  public Shelf addItemsToShelf(String shelfId, List<ShelfItem> shelfItems) {
    // An item without an item id stands for a whole release and is expanded into one item per
    // visible track of it. On the default audiobook shelf, tracks are also retyped AUDIOBOOK; for
    // a whole-release item these are all of its tracks, hidden and visible. An exception other
    // than the SQLException that the helpers log themselves rolls back every item of this call.
    // The shelf is reloaded after the transaction.
    SQLiteDatabase database = getDatabase();
    // The shelf must exist: getShelf returns null for an unknown id, and the code below
    // dereferences it.
    Shelf shelf = getShelf(shelfId);

    database.beginTransaction();
    try {
      for (ShelfItem item : shelfItems) {
        item.setShelf(shelf);

        if (shelf.getType().equals(ShelfType.DEFAULT_AUDIOBOOK)) {
          item.setType(ContentType.AUDIOBOOK);
          if (item.getItemId() == null) {
            // getTracksForRelease returns the release's hidden tracks and selectTrackIdsForRelease
            // with false returns the ids of its visible tracks. Each track is then reloaded and
            // saved one at a time through updateTrackForId.
            List<LocalBeanTrack> beanTrackList = getTracksForRelease(item.getReleaseId());
            for (LocalBeanTrack track : beanTrackList) {
              updateTrackForId(track.getIdAsString());
            }
            for (String trackId : selectTrackIdsForRelease(item.getReleaseId(), false)) {
              updateTrackForId(trackId);
            }
          } else {
            updateTrackForId(item.getItemId());
          }
        }

        if (item.getItemId() == null) {
          // Only visible track ids are expanded. Each new item carries the release id, one track
          // id and the item's type, which is already AUDIOBOOK when the target is the default
          // audiobook shelf.
          List<String> trackIdList = selectTrackIdsForRelease(item.getReleaseId(), false);

          for (String trackId : trackIdList) {
            ShelfItem newShelfItem =
                new ShelfItem(item.getReleaseId(), trackId, item.getType());
            newShelfItem.setShelf(shelf);
            insertShelfItem(newShelfItem);
          }
        } else {
          insertShelfItem(item);
        }
      }
      // Reached only if no exception escaped the loop. insertShelfItem and updateTrackForId
      // swallow their own SQLExceptions, so the rest of the call still commits after such a
      // failure.
      database.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.e(e);
    } finally {
      database.endTransaction();
    }
    // The items are read back from the table, so the returned shelf shows what is stored,
    // including items added by earlier calls.
    List<ShelfItem> itemsList = getShelfItems(shelfId);
    shelf.setItems(itemsList);
    return shelf;
  }

  /**
   * Update track for id.
   * 
   * @param id
   *          the id
   */
  private void updateTrackForId(String id) {
    // Parses the id, loads the track, sets AUDIOBOOK and saves it through updateTrack, which also
    // rewrites the genre, download infos and artist. A non-numeric id throws
    // NumberFormatException, which is not caught here. It reaches the catch in addItemsToShelf and
    // rolls back that whole call.
    try {
      LocalBeanTrack beanTrack = selectTrackById(Integer.valueOf(id));
      beanTrack.setType(ContentType.AUDIOBOOK);
      updateTrack(beanTrack);
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Deletes the default shelves.
   * 
   * @param shelfTYpe
   *          the shelf type
   */
  public void deleteDefaultShelves(Shelf.ShelfType shelfTYpe) {
    try {
      // audiobook is true, so for MUSIC the default audiobook shelf is removed along with the
      // default music and all-media shelves. For a default type only the shelf of that type is
      // matched.
      List<Shelf> defaultShelfList = getDefaultShelvesForMediaType(shelfTYpe, true);
      // Items are removed before their shelves, one shelf at a time. No transaction is opened
      // here, so unless the caller has one open, each delete commits on its own.
      for (Shelf shelf : defaultShelfList) {
        deleteShelfItemFromShelf(shelf.getId());
      }

      List<String> shelfIds = new ArrayList<String>();
      for (Shelf shelf : defaultShelfList) {
        shelfIds.add(shelf.getId());
      }

      DeleteBuilder<Shelf, String> deleteQueryBuilder = getShelfDao().deleteBuilder();
      Where<Shelf, String> where = deleteQueryBuilder.where();
      where.in("id", shelfIds);

      deleteQueryBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Removes the release items from all music shelves.
   * 
   * @param releaseItemsList
   *          the release ids
   * 
   * @return true, if the operation is successful
   */
  public boolean deleteReleasesFromAllShelves(List<String> releaseItemsList) {

    // getAllShelvesForMediaType(MUSIC) returns the user music shelves plus the three default
    // shelves, so the releases leave all of them. The per-shelf deletes log their own failures, so
    // the result is true in every case.
    List<Shelf> musicShelfList = getAllShelvesForMediaType(Shelf.ShelfType.MUSIC);

    for (Shelf shelf : musicShelfList) {
      deleteShelfItemsFromShelf(shelf.getId(), releaseItemsList);
    }

    return true;
  }

  /**
   * Removes the items from shelf.
   * 
   * @param shelfId
   * 
   * @param shelfItemsIds
   *          the shelf items ids
   * 
   * @return true, if the operation is successful
   */
  public boolean deleteItemsFromShelf(String shelfId, List<String> shelfItemsIds) {

    // Each id is compared with release_id, so the list holds release ids and every item of such a
    // release leaves the shelf. All removals share one transaction, and the caller gets true in
    // every case.
    SQLiteDatabase database = getDatabase();
    database.beginTransaction();
    try {
      for (String itemId : shelfItemsIds) {
        deleteShelfItemFromShelf(shelfId, itemId);
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e(getClass().getSimpleName(), "");
    } finally {
      database.endTransaction();
    }

    return true;
  }

  /**
   * Delete shelves.
   * 
   * @param shelfIds
   *          the shelf ids
   * 
   * @return true, if the operation is successful
   */
  public boolean deleteShelves(List<String> shelfIds) {

    // Items are deleted before their shelves so that no item row points to a removed shelf. The
    // item delete logs its own SQLException, so a failure there still lets the shelf delete
    // commit.
    SQLiteDatabase database = getDatabase();
    database.beginTransaction();
    try {

      deleteShelfItemsForShelf(shelfIds);

      DeleteBuilder<Shelf, String> deleteQueryBuilder = getShelfDao().deleteBuilder();
      Where<Shelf, String> where = deleteQueryBuilder.where();
      where.in("id", shelfIds);

      deleteQueryBuilder.delete();
      database.setTransactionSuccessful();
    } catch (SQLException e) {
      Logger.e(e);
    } finally {
      database.endTransaction();
    }

    return true;
  }

  /**
   * Delete shelf items.
   * 
   * @param shelfIds
   *          the shelf ids
   */
  private void deleteShelfItemsForShelf(List<String> shelfIds) {
    // Removes, with one DELETE ... IN statement, every item whose shelf_id is in the list.
    try {

      DeleteBuilder<ShelfItem, String> deleteQueryBuilder = getShelfItemsDao().deleteBuilder();
      Where<ShelfItem, String> where = deleteQueryBuilder.where();
      where.in("shelf_id", shelfIds);

      deleteQueryBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Returns the shelves count for the shelf type; the default shelves are included for the music
   * type.
   * 
   * @param shelfType
   *          shelf type
   * @param shelfId
   * 
   * @return the count
   */
  public int getCustomShelvesCount(Shelf.ShelfType shelfType, String shelfId) {
    // For MUSIC the default branch of getShelvesByType is used: it counts user music shelves plus
    // the three default shelves and does not use shelfId. For any other type it counts the shelves
    // of exactly that type, leaving out shelfId. Empty shelves count in both cases.
    List<Shelf> shelves =
        getShelvesByType(shelfType, (ShelfType.MUSIC.equals(shelfType)) ? true : false, true,
            shelfId);

    return shelves.size();
  }

  /**
   * Maps a shelf type to the default shelf types that go with it. Example: MUSIC with
   * withAudiobook gives DEFAULT_AUDIOBOOK, DEFAULT_MUSIC and ALL_AUDIO_MEDIA; without
   * withAudiobook it gives the last two. A default type maps to itself, and any other type gives
   * an empty list. A new list is built on each call, so callers may add to it.
   */
  private static List<ShelfType> getDefaultShelfType(Shelf.ShelfType shelfType,
      boolean withAudiobook) {
    List<ShelfType> shelfTypes = new ArrayList<ShelfType>();

    switch (shelfType) {
    case MUSIC:
      if (withAudiobook) {
        shelfTypes.add(ShelfType.DEFAULT_AUDIOBOOK);
      }

      shelfTypes.add(ShelfType.DEFAULT_MUSIC);
      shelfTypes.add(ShelfType.ALL_AUDIO_MEDIA);

      break;
    case DEFAULT_MUSIC:
      shelfTypes.add(ShelfType.DEFAULT_MUSIC);
      break;

    case DEFAULT_AUDIOBOOK:
      shelfTypes.add(ShelfType.DEFAULT_AUDIOBOOK);
      break;
    case ALL_AUDIO_MEDIA:
      shelfTypes.add(ShelfType.ALL_AUDIO_MEDIA);
      break;
    default:
      break;
    }

    return shelfTypes;
  }

  /**
   * Gets the default shelves count for the shelf type.
   * 
   * @param shelfType
   *          the shelf type
   * 
   * @return the count
   */
  public int getDefaultShelvesCount(Shelf.ShelfType shelfType) {
    // audiobook is false, so for MUSIC the default audiobook shelf is not counted. If all defaults
    // exist the count is 2.
    List<Shelf> shelves = getDefaultShelvesForMediaType(shelfType, false);
    return shelves.size();
  }

  /**
   * Gets the default shelves for media type.
   * 
   * @param shelfType
   *          the shelf type
   * @return the default shelves for media type
   */
  public List<Shelf> getDefaultShelvesForMediaType(Shelf.ShelfType shelfType, boolean audiobook) {

    List<Shelf> shelvesList = new ArrayList<Shelf>();

    try {
      Dao<Shelf, String> shelfDao = getShelfDao();
      QueryBuilder<Shelf, String> queryBuilder = shelfDao.queryBuilder();

      List<ShelfType> shelfTypes = getDefaultShelfType(shelfType, audiobook);

      // The type column is matched with IN against getDefaultShelfType's list. On error an empty
      // list is returned.
      Where<Shelf, String> where = queryBuilder.where();
      where.in("type", shelfTypes);

      PreparedQuery<Shelf> prepare = queryBuilder.prepare();

      shelvesList = shelfDao.query(prepare);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return shelvesList;
  }

  /**
   * Gets the shelves for media type.
   * 
   * @param shelfType
   *          the shelf type
   * @return the shelves for media type, including the default ones
   */
  public List<Shelf> getAllShelvesForMediaType(Shelf.ShelfType shelfType) {

    List<Shelf> shelvesList = new ArrayList<Shelf>();

    try {
      Dao<Shelf, String> shelfDao = getShelfDao();
      QueryBuilder<Shelf, String> queryBuilder = shelfDao.queryBuilder();

      // The requested type is appended, so MUSIC returns user music shelves plus the three
      // defaults. DEFAULT_MUSIC returns only the default music shelf, because its type appears
      // twice in the IN list.
      List<ShelfType> shelfTypes = getDefaultShelfType(shelfType, true);
      shelfTypes.add(shelfType);
      Where<Shelf, String> where = queryBuilder.where();
      where.in("type", shelfTypes);

      PreparedQuery<Shelf> prepare = queryBuilder.prepare();

      shelvesList = shelfDao.query(prepare);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return shelvesList;
  }

  /**
   * Returns the query with placeholders construction
   * 
   * @param num
   *          number of elements in the collection
   * @return string like (?,?,?)
   */
  private StringBuilder getQueryINConstruction(int num) {
    // Builds one placeholder per element, so num 3 gives (?,?,?). The first ? is always written,
    // so num 0 and num 1 both give (?).
    StringBuilder sb = new StringBuilder();
    sb.append("(");

    sb.append("?");
    for (int i = 1; i < num; i++) {
      sb.append(",?");
    }
    sb.append(")");

    return sb;
  }

  /**
   * Gets the shelf for shelf id.
   * 
   * @param shelfId
   *          the shelf id
   * @return the shelf
   */
  public Shelf getShelf(String shelfId) {
    List<Shelf> shelvesList = new ArrayList<Shelf>();
    // The items are loaded before the shelf row and attached only if the shelf exists. An unknown
    // id returns null.
    List<ShelfItem> itemsList = getShelfItems(shelfId);

    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("id", shelfId);
      // Matched by field value. The first row of the result list becomes the shelf.
      shelvesList = getShelfDao().queryForFieldValues(fieldValues);

    } catch (SQLException e) {
      Logger.e(e);
    }

    Shelf shelf = null;
    if ((shelvesList != null) && !shelvesList.isEmpty()) {
      shelf = shelvesList.get(0);
      shelf.setItems(itemsList);
    }

    return shelf;
  }

  /**
   * Gets the shelf by shelf type.
   * 
   * @param shelfType
   *          the shelf type
   * @return the shelf
   */
  public Shelf getShelfByType(Shelf.ShelfType shelfType) {
    List<Shelf> shelvesList = new ArrayList<Shelf>();

    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      // Several shelves can share a type, for example user MUSIC shelves. Only the first row
      // returned gets its items and is returned. Null is returned when no shelf of the type
      // exists.
      fieldValues.put("type", shelfType);
      shelvesList = getShelfDao().queryForFieldValues(fieldValues);

    } catch (SQLException e) {
      Logger.e(e);
    }

    Shelf shelf = null;
    if ((shelvesList != null) && !shelvesList.isEmpty()) {
      shelf = shelvesList.get(0);
      List<ShelfItem> itemsList = getShelfItems(shelf.getId());
      shelf.setItems(itemsList);
    }

    return shelf;
  }

  /**
   * Gets the shelf items for shelf id.
   * 
   * @param shelfId
   *          the shelf id
   * @return the shelf items
   */
  public List<ShelfItem> getShelfItems(String shelfId) {
    List<ShelfItem> itemsList = new ArrayList<ShelfItem>();

    try {
      Dao<ShelfItem, String> shelfItemsDao = getShelfItemsDao();
      QueryBuilder<ShelfItem, String> queryBuilder = shelfItemsDao.queryBuilder();

      // An unknown shelf and a failed query both give an empty list.
      queryBuilder.where().eq("shelf_id", shelfId);

      PreparedQuery<ShelfItem> prepare = queryBuilder.prepare();

      itemsList = shelfItemsDao.query(prepare);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return itemsList;
  }

  /**
   * Gets the shelf items for release.
   * 
   * @param shelfId
   *          the shelf id
   * @param releaseId
   *          the release id
   * @return the item ids
   */
  public List<String> getShelfItemsForRelease(String shelfId, String releaseId) {
    List<String> idsList = new ArrayList<String>();
    List<ShelfItem> result = new ArrayList<ShelfItem>();

    try {
      Dao<ShelfItem, String> shelfItemsDao = getShelfItemsDao();
      QueryBuilder<ShelfItem, String> queryBuilder = shelfItemsDao.queryBuilder();

      queryBuilder.where().eq("shelf_id", shelfId).and().eq("release_id", releaseId);

      PreparedQuery<ShelfItem> prepare = queryBuilder.prepare();

      result = shelfItemsDao.query(prepare);

      // Items with a null item id stand for whole releases and carry no track id, so they are
      // skipped. Only track ids are returned.
      for (ShelfItem shelfItem : result) {
        if (shelfItem.getItemId() != null) {
          idsList.add(shelfItem.getItemId());
        }        
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return idsList;
  }
  
  /**
   * Returns the shelves list for the specified shelf type.
   * 
   * @param shelfType
   *          the shelf item media type
   * @param withDefaultShelf
   *          whether to return all the shelves, including the default ones
   * @param withEmptyShelf
   *          whether to return all the shelves, including the empty ones
   * @param shelfId
   *          the shelf id to exclude from hte returned list
   * @return the gets the shelves list by type
   */
  public List<Shelf> getShelvesByType(Shelf.ShelfType shelfType, boolean withDefaultShelf,
      boolean withEmptyShelf, String shelfId) {
    List<Shelf> shelvesList = new ArrayList<Shelf>();

    try {
      Dao<Shelf, String> shelfDao = getShelfDao();
      QueryBuilder<Shelf, String> queryBuilder = shelfDao.queryBuilder();

      // With defaults, the type column is matched against the default types plus shelfType, and
      // shelfId is not used. Without defaults, only shelves of exactly shelfType other than
      // shelfId are kept.
      if (withDefaultShelf) {
        List<ShelfType> shelfTypes = getDefaultShelfType(shelfType, true);
        shelfTypes.add(shelfType);

        queryBuilder.where().in("type", shelfTypes);
      } else {
        queryBuilder.where().eq("type", shelfType).and().ne("id", shelfId);
      }

      // Sorted by type, then id, so shelves of one type stay together in a stable order.
      queryBuilder.orderBy("type", true);
      queryBuilder.orderBy("id", true);

      PreparedQuery<Shelf> prepare = queryBuilder.prepare();

      List<Shelf> shelves = shelfDao.query(prepare);

      for (Shelf shelf : shelves) {

        // One extra item query runs per shelf. Its result matters only when withEmptyShelf is
        // false, to drop empty shelves.
        List<ShelfItem> shelfItemIds = getShelfItems(shelf.getId());

        if (withEmptyShelf || (shelfItemIds.size() > 0)) {
          shelvesList.add(shelf);
        }
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return shelvesList;
  }

  /**
   * Insert shelf.
   * 
   * @param shelf
   *          the shelf
   * @return the long
   * @throws DuplicateShelfNameException 
   */

  public synchronized long insertOrUpdateShelf(Shelf shelf) throws DuplicateShelfNameException {

    // Replaces the shelf's items as a whole: all stored items of the shelf are deleted, the
    // current items are written, and then the shelf row is created or updated, all in one
    // transaction.
    SQLiteDatabase db = getWritableDatabase();

    ContentValues values = new ContentValues();
    long result = -1;

    db.beginTransaction();
    Shelf existingShelf = null;
    try {

      deleteShelfItemFromShelf(shelf.getId());

      Collection<ShelfItem> shefItems = shelf.getItems();

      // Each item is pointed at this shelf before it is written, so items passed without a shelf
      // still get the right shelf_id.
      for (ShelfItem item : shefItems) {
        item.setShelf(shelf);

        insertShelfItem(item);
      }

      Dao<Shelf, String> shelfDao = getShelfDao();

      // A shelf with the same name is looked up before the save. If the save then throws
      // SQLException while such a shelf exists, the failure is reported as a duplicate name.
      List<Shelf> shelves = shelfDao.queryForEq(NAME_FILED_NAME, shelf.getName());
      if (shelves != null && !shelves.isEmpty()) {
        existingShelf = shelves.get(0);
      }

      shelfDao.createOrUpdate(shelf);

      db.setTransactionSuccessful();

    } catch (SQLiteConstraintException e) {
      Logger.e(e);

      throw new DuplicateShelfNameException(" There is already a shelf with the name "
          + shelf.getName());

    } catch (SQLException e) {
      if (existingShelf != null) {
        throw new DuplicateShelfNameException(" There is already a shelf with the name "
            + shelf.getName());
      } else {
        Logger.e(e);

      }

    } catch (Exception e) {
      Logger.e(e);
    } finally {
      db.endTransaction();
    }

    return result;
  }

  /**
   * Delete shelf items from shelf.
   * 
   * @param shelfId
   *          the shelf id
   */
  private void deleteShelfItemFromShelf(String shelfId) {
    // Removes every item of one shelf. The id is wrapped in a one-element list so the IN form can
    // be used.
    try {

      List<String> shelfIds = new ArrayList<String>();
      shelfIds.add(shelfId);

      DeleteBuilder<ShelfItem, String> deleteQueryBuilder = getShelfItemsDao().deleteBuilder();
      Where<ShelfItem, String> where = deleteQueryBuilder.where();
      where.in("shelf_id", shelfIds);

      deleteQueryBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Delete shelf items from shelf.
   * 
   * @param shelfId
   *          the shelf id
   * @param releaseItemsList
   *          the release ids
   */
  private void deleteShelfItemsFromShelf(String shelfId, List<String> releaseItemsList) {
    // Removes the items of one shelf whose release id is in the list, whatever their item ids.
    try {

      DeleteBuilder<ShelfItem, String> deleteQueryBuilder = getShelfItemsDao().deleteBuilder();
      Where<ShelfItem, String> where = deleteQueryBuilder.where();
      where.eq("shelf_id", shelfId).and().in("release_id", releaseItemsList);

      deleteQueryBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Delete shelf items from shelf.
   * 
   * @param shelfId
   *          the shelf id
   * @param itemId
   *          the release id of the items
   */
  private void deleteShelfItemFromShelf(String shelfId, String itemId) {
    try {

      DeleteBuilder<ShelfItem, String> deleteQueryBuilder = getShelfItemsDao().deleteBuilder();
      // The value is compared with release_id, so every item of that release on the shelf is
      // removed.
      Where<ShelfItem, String> where = deleteQueryBuilder.where();
      where.eq("shelf_id", shelfId).and().eq("release_id", itemId);

      deleteQueryBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Insert shelf item.
   * 
   * @param shelfItem
   *          the shelf item
   */
  private void insertShelfItem(ShelfItem shelfItem) {
    try {

      Dao<ShelfItem, String> shelfItemsDao = getShelfItemsDao();
      // createOrUpdate chooses insert or update by the item's ORMLite id field. A failure is only
      // logged, so callers inside a transaction go on.
      shelfItemsDao.createOrUpdate(shelfItem);
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  public CommandCallBean restoreDeletedBookContent(
      BusinessBaseItemProgressListener<Boolean> itemProgressListener,
      BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener) {
    CommandCallBean commandCallBean = null;

    return commandCallBean;

  }

  /**
   * A name is valid only if no MUSIC shelf and no default shelf already has it. The comparison
   * uses equals, so it is exact and case-sensitive.
   */
  private boolean checkShelfNameValidity(String shelfName) {

    List<Shelf> shelves = getAllShelvesForMediaType(Shelf.ShelfType.MUSIC);

    for (Shelf shelf : shelves) {
      if (shelfName.equals(shelf.getName())) {
        return false;
      }
    }

    return true;
  }

  /**
   * Update shelves.
   * 
   * @param shelves
   *          the shelves
   * @return true
   * @throws DuplicateShelfNameException
   */

  public boolean updateShelves(Shelf... shelves) throws DuplicateShelfNameException {

    // Each shelf is updated by id inside one transaction. A shelf whose name already appears on a
    // music or default shelf is skipped, with a Toast built from duplicate_shelf_name_message, and
    // the other shelves are still saved.
    SQLiteDatabase db = getDatabase();

    db.beginTransaction();
    try {

      for (int i = 0; i < shelves.length; i++) {
        if (!checkShelfNameValidity(shelves[i].getName())) {
          String message =
              MessageFormat.format(
                  context.getResources().getString(R.string.duplicate_shelf_name_message),
                  shelves[i].getName());

          // Toast.makeText needs a thread with a Looper, so a caller that reaches this path must
          // be on such a thread.
          Toast.makeText(context, message, Toast.LENGTH_LONG).show();

          continue;
        }

        shelfDao.update(shelves[i]);
      }

      db.setTransactionSuccessful();

    } catch (SQLiteConstraintException e) {
      throw new DuplicateShelfNameException(" There is already a shelf with this name ");

    } catch (SQLException e) {
      Logger.e(e);
      return true;

    } finally {
      db.endTransaction();

    }

    return true;
  }

  /**
   * Looks the id up in the shelf_item_id column and returns the type of the first matching item on
   * any shelf. Returns null when nothing matches or the query fails.
   */
  public ContentType getContentTypeForItemType(String itemId) {

    List<ShelfItem> shelfItemsResult = new ArrayList<ShelfItem>();

    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();

      fieldValues.put("shelf_item_id", itemId);

      shelfItemsResult = getShelfItemsDao().queryForFieldValues(fieldValues);
    } catch (SQLException e) {
      Logger.e(e);
    }

    ContentType itemType = null;

    if ((shelfItemsResult != null) && !shelfItemsResult.isEmpty()) {
      ShelfItem item = shelfItemsResult.get(0);

      itemType = item.getType();
    }

    return itemType;

  }

  /**
   * Adds ORDER BY clauses for the chosen sort; any other value leaves the builder unchanged.
   * Artist and genre sorts left-join that table and order by raw SQL, with the release title as
   * second key. Date sorts use the title ascending as second key in both directions.
   */
  public QueryBuilder<LocalBeanRelease, String> addSortOrderForRelease(
      QueryBuilder<LocalBeanRelease, String> releaseQueryBuilder, SortType sortType)
      throws SQLException {
    if (sortType == SortType.TITLE_ASC) {
      releaseQueryBuilder = releaseQueryBuilder.orderBy(TITLE_FILED_NAME, true);
    } else if (sortType == SortType.TITLE_DESC) {
      releaseQueryBuilder = releaseQueryBuilder.orderBy(TITLE_FILED_NAME, false);
    } else if (sortType == SortType.ARTIST_ASC) {
      QueryBuilder<LocalBeanArtist, String> artistQueryBuilder = getArtistDao().queryBuilder();
      releaseQueryBuilder.leftJoin(artistQueryBuilder);
      // A raw order is used because the column belongs to the joined table. The quoted names
      // artists, releases and genre must match the table names of the bean classes.
      releaseQueryBuilder.orderByRaw("`artists`.`appearsAs` ,`releases`.`title`");
    } else if (sortType == SortType.ARTIST_DESC) {
      QueryBuilder<LocalBeanArtist, String> artistQueryBuilder = getArtistDao().queryBuilder();
      releaseQueryBuilder.leftJoin(artistQueryBuilder);
      releaseQueryBuilder.orderByRaw("`artists`.`appearsAs` DESC ,`releases`.`title`");
    } else if (sortType == SortType.GENRE_ASC) {
      QueryBuilder<LocalBeanGenre, Integer> genreQueryBuilder = getGenreDao().queryBuilder();
      releaseQueryBuilder.leftJoin(genreQueryBuilder);
      releaseQueryBuilder.orderByRaw("`genre`.`name` ,`releases`.`title`");
    } else if (sortType == SortType.GENRE_DESC) {
      QueryBuilder<LocalBeanGenre, Integer> genreQueryBuilder = getGenreDao().queryBuilder();
      releaseQueryBuilder.leftJoin(genreQueryBuilder);
      releaseQueryBuilder.orderByRaw("`genre`.`name` DESC ,`releases`.`title`");
    } else if (sortType == SortType.DATE_ASC) {
      releaseQueryBuilder = releaseQueryBuilder.orderBy(PURCHASE_DATE_FILED_NAME, true);
      releaseQueryBuilder = releaseQueryBuilder.orderBy(TITLE_FILED_NAME, true);
    } else if (sortType == SortType.DATE_DESC) {
      releaseQueryBuilder = releaseQueryBuilder.orderBy(PURCHASE_DATE_FILED_NAME, false);
      releaseQueryBuilder = releaseQueryBuilder.orderBy(TITLE_FILED_NAME, true);
    }
    return releaseQueryBuilder;
  }

  /**
   * Same choices as addSortOrderForRelease, with tracks as the base table. For genre sorts the
   * genre builder also gets an order on name before it is joined.
   */
  public QueryBuilder<LocalBeanTrack, Integer> addSortOrderForTracks(
      QueryBuilder<LocalBeanTrack, Integer> trackQueryBuilder, SortType sortType)
      throws SQLException {
    if (sortType == SortType.TITLE_ASC) {
      trackQueryBuilder = trackQueryBuilder.orderBy(TITLE_FILED_NAME, true);
    } else if (sortType == SortType.TITLE_DESC) {
      trackQueryBuilder = trackQueryBuilder.orderBy(TITLE_FILED_NAME, false);
    } else if (sortType == SortType.ARTIST_ASC) {
      QueryBuilder<LocalBeanArtist, String> artistQueryBuilder = getArtistDao().queryBuilder();
      trackQueryBuilder.leftJoin(artistQueryBuilder);
      trackQueryBuilder.orderByRaw("`artists`.`appearsAs` ,`tracks`.`title`");
    } else if (sortType == SortType.ARTIST_DESC) {
      QueryBuilder<LocalBeanArtist, String> artistQueryBuilder = getArtistDao().queryBuilder();
      trackQueryBuilder.leftJoin(artistQueryBuilder);
      trackQueryBuilder.orderByRaw("`artists`.`appearsAs` DESC ,`tracks`.`title`");
    } else if (sortType == SortType.GENRE_ASC) {
      QueryBuilder<LocalBeanGenre, Integer> genreQueryBuilder = getGenreDao().queryBuilder();
      genreQueryBuilder.orderBy("name", true);
      trackQueryBuilder.leftJoin(genreQueryBuilder);

      trackQueryBuilder.orderByRaw("`genre`.`name` ,`tracks`.`title`");
    } else if (sortType == SortType.GENRE_DESC) {
      QueryBuilder<LocalBeanGenre, Integer> genreQueryBuilder = getGenreDao().queryBuilder();
      genreQueryBuilder.orderBy("name", false);
      trackQueryBuilder.leftJoin(genreQueryBuilder);

      trackQueryBuilder.orderByRaw("`genre`.`name` DESC ,`tracks`.`title`");
    } else if (sortType == SortType.DATE_ASC) {
      trackQueryBuilder = trackQueryBuilder.orderBy(PURCHASE_DATE_FILED_NAME, true);
      trackQueryBuilder = trackQueryBuilder.orderBy(TITLE_FILED_NAME, true);
    } else if (sortType == SortType.DATE_DESC) {
      trackQueryBuilder = trackQueryBuilder.orderBy(PURCHASE_DATE_FILED_NAME, false);
      trackQueryBuilder = trackQueryBuilder.orderBy(TITLE_FILED_NAME, true);
    }
    return trackQueryBuilder;
  }

  /**
   * Closes the base helper and clears seven cached DAOs so their getters fetch them again. The
   * shelf, shelf item and bookmark DAOs stay cached.
   */
  @Override
  public void close() {
    super.close();

    artistDao = null;
    genreDao = null;
    trackDao = null;
    releaseDao = null;
    trackDownloadInfoDao = null;
    trackFormatDao = null;
    recommendationDao = null;
  }

  /**
   * Removes the data of one content location in dependency order: shelf items of its releases, the
   * releases, download infos of its tracks, the tracks, then its artists. No transaction is opened
   * here, and the first SQLException is logged and skips the remaining steps.
   */
  public void deleteAllForContentLocation(LocalContentLocation contentLocation) {
    try {
      // Release ids are read before the releases are deleted, since the shelf items can only be
      // found through them.
      List<String> deleteReleases = selectReleaseIdsForContentLocation(contentLocation);
      // ShelfItem
      DeleteBuilder<ShelfItem, String> shelfItemDeleteBuilder = getShelfItemsDao().deleteBuilder();
      shelfItemDeleteBuilder.where().in("release_id", deleteReleases);
      shelfItemDeleteBuilder.delete();
      // LocalBeanRelease
      DeleteBuilder<LocalBeanRelease, String> releaseDeleteBuilder = getReleaseDao().deleteBuilder();
      releaseDeleteBuilder.where().eq("contentLocation", contentLocation.getId());
      releaseDeleteBuilder.delete();
      // Track ids are read before the track rows are deleted, because download infos are found by
      // track id. Genres, formats and recommendations are not touched.
      List<String> deleteTracks = selectTrackIdsForContentLocation(contentLocation);
      // LocalBeanTrackDownloadInfo
      DeleteBuilder<LocalBeanTrackDownloadInfo, Integer> downloadInfoDeleteBuilder =
          getTrackDownloadInfoDao().deleteBuilder();
      downloadInfoDeleteBuilder.where().in("track_id", deleteTracks);
      downloadInfoDeleteBuilder.delete();
      // LocalBeanTrack
      DeleteBuilder<LocalBeanTrack, Integer> trackDeleteBuilder = getTrackDao().deleteBuilder();
      trackDeleteBuilder.where().eq("contentLocation", contentLocation.getId());
      trackDeleteBuilder.delete();
      // LocalBeanArtist
      DeleteBuilder<LocalBeanArtist, String> artistDeleteBuilder = getArtistDao().deleteBuilder();
      artistDeleteBuilder.where().eq("contentLocation", contentLocation.getId());
      artistDeleteBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  public void deleteRelease(LocalBeanRelease beanRelese) {
    deleteRelease(beanRelese.getId());
  }

  /**
   * Wraps one id in a list so it goes through the same path as deleteReleases.
   */
  public void deleteRelease(String releaseId) {
    ArrayList<String> deleteReleases = new ArrayList<String>();
    deleteReleases.add(releaseId);
    deleteReleases(deleteReleases);
  }

  /**
   * Collects track ids first, hidden ones included, because they can only be found while the track
   * rows exist. Then it deletes the releases by id, their download infos, their tracks, and
   * finally their items on all music and default shelves.
   */
  public void deleteReleases(List<String> releaseIds) {
    try {
      List<String> deleteTracks = selectTrackIdsForReleases(releaseIds, true);
      // LocalBeanRelease
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();
      releaseDao.deleteIds(releaseIds);
      // LocalBeanTrackDownloadInfo
      DeleteBuilder<LocalBeanTrackDownloadInfo, Integer> downloadInfoDeleteBuilder =
          getTrackDownloadInfoDao().deleteBuilder();
      downloadInfoDeleteBuilder.where().in("track_id", deleteTracks);
      downloadInfoDeleteBuilder.delete();
      // LocalBeanTrack
      DeleteBuilder<LocalBeanTrack, Integer> trackDeleteBuilder = getTrackDao().deleteBuilder();
      trackDeleteBuilder.where().in("id", deleteTracks);
      trackDeleteBuilder.delete();
      // ShelfItem
      deleteReleasesFromAllShelves(releaseIds);
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Download infos go first because they are found by track id, and the track ids are looked up
   * from the cloud ids while the tracks still exist.
   */
  public void deleteTracksByCloudId(List<String> cloudIds) {
    try {
      // LocalBeanTrackDownloadInfo
      DeleteBuilder<LocalBeanTrackDownloadInfo, Integer> downloadInfoDeleteBuilder =
          getTrackDownloadInfoDao().deleteBuilder();
      downloadInfoDeleteBuilder.where().in("track_id", selectTrackIdsForCloudIds(cloudIds));
      downloadInfoDeleteBuilder.delete();
      // LocalBeanTrack
      DeleteBuilder<LocalBeanTrack, Integer> trackDeleteBuilder = getTrackDao().deleteBuilder();
      trackDeleteBuilder.where().in("cloudId", cloudIds);
      trackDeleteBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Lazy cache of the ORMLite DAO. Every DAO getter in this class follows the same pattern.
   */
  public Dao<LocalBeanArtist, String> getArtistDao() throws SQLException {
    if (artistDao == null) {
      artistDao = getDao(LocalBeanArtist.class);
    }

    return artistDao;
  }

  /**
   * Passes no location, so releases of all locations are counted.
   */
  public long getCountOfReleases(boolean includeHidden) {
    return getCountOfReleases(null, includeHidden);
  }

  public long getCountOfReleases(LocalContentLocation contentLocation, boolean includeHidden) {

    long numberOfReleases = 0;
    try {
      // Set query

      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

      QueryBuilder<LocalBeanRelease, String> queryBuilder = releaseDao.queryBuilder();
      Where<LocalBeanRelease, String> where = queryBuilder.where();
      // addAND records whether a clause is already on the Where, so the hidden filter is joined
      // with AND only after a location clause. Example: a location with hidden releases excluded
      // gives contentLocation = ? AND isDeleted = false.
      boolean addAND = false;
      if (contentLocation != null) {
        where.eq("contentLocation", contentLocation.getId());
        addAND = true;
      }
      if (!includeHidden) {
        if (addAND) {
          where.and().eq("isDeleted", false);
        } else {
          where.eq("isDeleted", false);
        }
      }

      // prepare COUNT() query
      queryBuilder.setCountOf(true);
      // setCountOf turns the query into SELECT COUNT(*) with the same WHERE, and countOf reads
      // that number.
      PreparedQuery<LocalBeanRelease> preparedQuery = queryBuilder.prepare();

      // get the count of queried elements
      numberOfReleases = releaseDao.countOf(preparedQuery);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return numberOfReleases;
  }

  public long getCountOfTracks(boolean includeHidden) {
    return getCountOfTracks(null, includeHidden);
  }

  /**
   * Same clause building as getCountOfReleases, applied to tracks.
   */
  public long getCountOfTracks(LocalContentLocation contentLocation, boolean includeHidden) {
    long numberOfTracks = 0;
    try {
      // Set query

      Dao<LocalBeanTrack, Integer> trackDao = getTrackDao();

      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = trackDao.queryBuilder();
      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      boolean addAND = false;
      if (contentLocation != null) {
        where.eq("contentLocation", contentLocation.getId());
        addAND = true;
      }
      if (!includeHidden) {
        if (addAND) {
          where.and().eq("isDeleted", false);
        } else {
          where.eq("isDeleted", false);
        }
      }

      // prepare COUNT() query
      queryBuilder.setCountOf(true);
      PreparedQuery<LocalBeanTrack> preparedQuery = queryBuilder.prepare();

      // get the count of queried elements
      numberOfTracks = trackDao.countOf(preparedQuery);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return numberOfTracks;
  }

  public Dao<LocalBeanGenre, Integer> getGenreDao() throws SQLException {
    if (genreDao == null) {
      genreDao = getDao(LocalBeanGenre.class);
    }

    return genreDao;
  }

  /**
   * Counts the tracks of one release. With includeHidden false only tracks whose isDeleted is
   * false count, and updateNumberOfSongs stores that count.
   */
  public long getNumberOfTracks(String releaseId, boolean includeHidden) {
    long numberOfTracks = 0;
    try {
      // Set query

      Dao<LocalBeanTrack, Integer> trackDao = getTrackDao();

      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = trackDao.queryBuilder();
      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.eq("release_id", releaseId);
      if (!includeHidden) {
        where.and().eq("isDeleted", false);
      }

      // prepare COUNT() query
      queryBuilder.setCountOf(true);
      PreparedQuery<LocalBeanTrack> preparedQuery = queryBuilder.prepare();

      // get the count of queried elements
      numberOfTracks = trackDao.countOf(preparedQuery);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return numberOfTracks;
  }

  public Dao<LocalBeanRecommendation, String> getRecommendationDao() throws SQLException {
    if (recommendationDao == null) {
      recommendationDao = getDao(LocalBeanRecommendation.class);
    }

    return recommendationDao;
  }

  public Dao<LocalBeanRelease, String> getReleaseDao() throws SQLException {
    if (releaseDao == null) {
      releaseDao = getDao(LocalBeanRelease.class);
    }

    return releaseDao;
  }

  public Dao<Shelf, String> getShelfDao() throws SQLException {
    if (shelfDao == null) {
      shelfDao = getDao(Shelf.class);
    }

    return shelfDao;
  }

  public Dao<ShelfItem, String> getShelfItemsDao() throws SQLException {
    if (shelfItemsDao == null) {
      shelfItemsDao = getDao(ShelfItem.class);
    }

    return shelfItemsDao;
  }

  public Dao<LocalReleaseBookmark, String> getLocalReleaseBookmarkDao() throws SQLException {
    if (releaseBookmarksDao == null) {
      releaseBookmarksDao = getDao(LocalReleaseBookmark.class);
    }

    return releaseBookmarksDao;
  }

  /**
   * Counts the same rows as getNumberOfTracks with the same filter.
   */
  public long getTrackCountForRelease(String releaseId, boolean includeHidden) {
    long count = 0;
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();
      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.eq("release_id", releaseId);
      if (!includeHidden) {
        where.and().eq("isDeleted", false);
      }

      queryBuilder.setCountOf(true);
      PreparedQuery<LocalBeanTrack> preparedQuery = queryBuilder.prepare();
      count = getTrackDao().countOf(preparedQuery);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return count;
  }

  /**
   * Returns only the release's tracks whose isDeleted is true, so its hidden tracks. Returns an
   * empty list when there are none or on error.
   */
  public List<LocalBeanTrack> getTracksForRelease(String releaseId) {
    List<LocalBeanTrack> listResult = new ArrayList<LocalBeanTrack>();

    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.eq("release_id", releaseId);
      where.and().eq("isDeleted", true);

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      listResult = tracksDao.query(query);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return listResult;
  }

  public Dao<LocalBeanTrack, Integer> getTrackDao() throws SQLException {
    if (trackDao == null) {
      trackDao = getDao(LocalBeanTrack.class);
    }

    return trackDao;
  }

  public Dao<LocalBeanTrackDownloadInfo, Integer> getTrackDownloadInfoDao() throws SQLException {
    if (trackDownloadInfoDao == null) {
      trackDownloadInfoDao = getDao(LocalBeanTrackDownloadInfo.class);
    }

    return trackDownloadInfoDao;
  }

  public Dao<LocalBeanTrackFormat, Integer> getTrackFormatDao() throws SQLException {
    if (trackFormatDao == null) {
      trackFormatDao = getDao(LocalBeanTrackFormat.class);
    }

    return trackFormatDao;
  }

  /**
   * Unhides every hidden release and every hidden track in two updates and returns the sum of
   * changed rows: 2 releases and 5 tracks give 7. If the track update fails, the release update
   * stays applied and only its count is returned.
   */
  public int restoreAllHiddenReleasesAndTracks() {
    int result = 0;
    try {
      UpdateBuilder<LocalBeanRelease, String> releaseUpdateBuilder = getReleaseDao().updateBuilder();
      releaseUpdateBuilder.updateColumnValue("isDeleted", false);
      releaseUpdateBuilder.where().eq("isDeleted", true);

      result = releaseUpdateBuilder.update();

      UpdateBuilder<LocalBeanTrack, Integer> trackUpdateBuilder = getTrackDao().updateBuilder();
      trackUpdateBuilder.updateColumnValue("isDeleted", false);
      trackUpdateBuilder.where().eq("isDeleted", true);

      result += trackUpdateBuilder.update();

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Unhides only AUDIOBOOK tracks. Their releases keep their hidden flag.
   */
  public int restoreAudioBooksHiddenTracks() {
    int result = 0;
    try {
      UpdateBuilder<LocalBeanTrack, Integer> trackUpdateBuilder = getTrackDao().updateBuilder();
      trackUpdateBuilder.updateColumnValue("isDeleted", false);
      trackUpdateBuilder.where().eq("isDeleted", true).and()
          .eq("contentType", ContentType.AUDIOBOOK);

      result += trackUpdateBuilder.update();

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * A limit or offset of -1 means none. The hidden filter is the only WHERE clause, so with
   * includeHidden true the query has no WHERE at all. When sortType is not null the order comes
   * from addSortOrderForRelease.
   */
  public List<LocalBeanRelease> selectAllReleases(SortType sortType, int limit, int offset,
      boolean includeHidden) {
    List<LocalBeanRelease> result = new ArrayList<LocalBeanRelease>();
    try {
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

      QueryBuilder<LocalBeanRelease, String> queryBuilder = null;

      queryBuilder = releaseDao.queryBuilder();

      if (!includeHidden) {
        queryBuilder.where().eq("isDeleted", false);
      }

      if (sortType != null) {
        queryBuilder = addSortOrderForRelease(queryBuilder, sortType);
      }
      // Example: limit 20 with offset 40 returns the third page of 20 releases.
      if (limit != -1) {
        queryBuilder.limit(Long.valueOf(limit));
      }
      if (offset != -1) {
        queryBuilder.offset(Long.valueOf(offset));
      }
      PreparedQuery<LocalBeanRelease> query = queryBuilder.prepare();

      result = releaseDao.query(query);

    } catch (SQLException e) {
      Logger.e(e);
    }
    return result;
  }

  /**
   * Only the id column is selected, so the loaded beans carry just their ids, which are returned
   * as strings.
   */
  public List<String> selectHiddenAudiobooksTracks() {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = null;

      queryBuilder = tracksDao.queryBuilder();

      queryBuilder.where().eq("isDeleted", true).and()
          .eq("contentType", ContentType.AUDIOBOOK);

      queryBuilder.selectColumns("id");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getIdAsString());
      }

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  public List<LocalBeanTrack> selectAllTracks(SortType sortType, int limit, int offset,
      boolean includeHidden) {
    List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
    try {
      Dao<LocalBeanTrack, Integer> trackDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = trackDao.queryBuilder();

      if (!includeHidden) {
        queryBuilder.where().eq("isDeleted", false);
      }

      if (sortType != null) {
        queryBuilder = addSortOrderForTracks(queryBuilder, sortType);
      }
      if (limit != -1) {
        queryBuilder.limit(Long.valueOf(limit));
      }
      if (offset != -1) {
        queryBuilder.offset(Long.valueOf(offset));
      }
      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      result = trackDao.query(query);

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Returns the ids of all hidden tracks, of every content type and location.
   */
  public List<String> selectHiddenTrackIds() {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.eq("isDeleted", true);

      queryBuilder.selectColumns("id");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getIdAsString());
      }

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Reads cloudId for the given track ids and returns each value as getCloudIdWithoutPrefix gives
   * it. The order follows the rows the database returns, not the input list.
   */
  public List<String> selectMediaStoreIdsForTrackIds(List<String> ids) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      queryBuilder.where().in("id", ids);

      queryBuilder.selectColumns("cloudId");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getCloudIdWithoutPrefix());
      }

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * A null or empty release id selects the recommendations stored under NEW_RELEASE_RECOMMENDED_ID
   * instead.
   */
  public List<LocalBeanRecommendation> selectRecommendations(String releaseId) {
    List<LocalBeanRecommendation> result = new ArrayList<LocalBeanRecommendation>();
    if ((releaseId == null) || "".equals(releaseId)) {
      releaseId = LocalBeanRecommendation.NEW_RELEASE_RECOMMENDED_ID;
    }
    try {

      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("releaseId", releaseId);
      result = getRecommendationDao().queryForFieldValues(fieldValues);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Returns the release with that id, or null when none exists or the query fails.
   */
  public LocalBeanRelease selectReleaseById(String id) {
    List<LocalBeanRelease> result = new ArrayList<LocalBeanRelease>();

    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("id", id);

      result = getReleaseDao().queryForFieldValues(fieldValues);
    } catch (SQLException e) {
      Logger.e(e);
    }
    LocalBeanRelease release = null;
    if ((result != null) && !result.isEmpty()) {
      release = result.get(0);
    }

    return release;
  }

  /**
   * Reads only isDeleted. Returns false when the release is not stored yet or the query fails, so
   * writeRelease treats a new release as visible.
   */
  private boolean selectReleaseHidden(String releaseId) {
    boolean result = false;
    List<LocalBeanRelease> resultList = new ArrayList<LocalBeanRelease>();
    try {
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();
      QueryBuilder<LocalBeanRelease, String> queryBuilder = releaseDao.queryBuilder();

      queryBuilder.where().eq("id", releaseId);
      queryBuilder.selectColumns("isDeleted");

      PreparedQuery<LocalBeanRelease> query = queryBuilder.prepare();

      resultList = releaseDao.query(query);
    } catch (SQLException e) {
      Logger.e(e);
    }

    if ((resultList != null) && !resultList.isEmpty()) {
      result = resultList.get(0).isDeleted();
    }

    return result;
  }

  /**
   * Returns the ids of every release of the location, hidden or not.
   */
  public List<String> selectReleaseIdsForContentLocation(LocalContentLocation contentLocation) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

      QueryBuilder<LocalBeanRelease, String> queryBuilder = releaseDao.queryBuilder();
      Where<LocalBeanRelease, String> where = queryBuilder.where();
      where.eq("contentLocation", contentLocation.getId());
      queryBuilder.selectColumns("id");
      PreparedQuery<LocalBeanRelease> query = queryBuilder.prepare();

      List<LocalBeanRelease> queryResult = releaseDao.query(query);
      for (LocalBeanRelease release : queryResult) {
        result.add(release.getId());
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * DISTINCT on release_id gives one row per release even when several of the ids belong to it.
   * getRelease on those beans gives the release whose id came from that column.
   */
  public List<String> selectReleaseIdsForTrackIds(List<String> ids) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      queryBuilder.where().in("id", ids);

      queryBuilder.selectColumns("release_id").distinct();

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        LocalBeanRelease release = beanTrack.getRelease();
        result.add(release.getId());
      }

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Field-value query. With includeHidden false the pair isDeleted = false is added to the map,
   * and ORMLite joins the map entries with AND.
   */
  public List<LocalBeanRelease> selectReleasesByContentLocation(
      LocalContentLocation contentLocation, boolean includeHidden) {
    List<LocalBeanRelease> result = new ArrayList<LocalBeanRelease>();
    try {

      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("contentLocation", contentLocation.getId());
      if (!includeHidden) {
        fieldValues.put("isDeleted", false);
      }

      result = getReleaseDao().queryForFieldValues(fieldValues);
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Shared by the In and NotIn variants; not switches IN to NOT IN. The ids are passed as an
   * array, so each one becomes a separate value of the list. Hidden filter, sort, limit and offset
   * work as in selectAllReleases.
   */
  private List<LocalBeanRelease> selectReleasesByIds(List<String> ids, SortType sortType,
      int limit, int offset, boolean not, boolean includeHidden) {
    List<LocalBeanRelease> result = new ArrayList<LocalBeanRelease>();
    try {
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

      QueryBuilder<LocalBeanRelease, String> queryBuilder = releaseDao.queryBuilder();

      Where<LocalBeanRelease, String> where = queryBuilder.where();
      if (not) {
        where.notIn("id", ids.toArray());
      } else {
        where.in("id", ids.toArray());
      }

      if (!includeHidden) {
        where.and().eq("isDeleted", false);
      }

      if (sortType != null) {
        queryBuilder = addSortOrderForRelease(queryBuilder, sortType);
      }

      if (limit != -1) {
        queryBuilder.limit(Long.valueOf(limit));
      }
      if (offset != -1) {
        queryBuilder.offset(Long.valueOf(offset));
      }

      PreparedQuery<LocalBeanRelease> query = queryBuilder.prepare();

      result = releaseDao.query(query);

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  public List<LocalBeanRelease> selectReleasesByIdsNotIn(List<String> ids, SortType sortType,
      int limit, int offset, boolean includeHidden) {
    return selectReleasesByIds(ids, sortType, limit, offset, true, includeHidden);
  }

  /**
   * Returns only the first track with that cloud id, even if several releases hold one.
   */
  public LocalBeanTrack selectTrackByCloudId(String cloudId) {
    List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("cloudId", cloudId);

      result = getTrackDao().queryForFieldValues(fieldValues);
    } catch (SQLException e) {
      Logger.e(e);
    }

    LocalBeanTrack track = null;
    if ((result != null) && !result.isEmpty()) {
      track = result.get(0);
    }
    return track;
  }

  public LocalBeanTrack selectTrackById(int id) {
    List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("id", id);

      result = getTrackDao().queryForFieldValues(fieldValues);
    } catch (SQLException e) {
      Logger.e(e);
    }

    LocalBeanTrack track = null;
    if ((result != null) && !result.isEmpty()) {
      track = result.get(0);
    }
    return track;
  }
  
  /**
   * The path is wrapped in SelectArg and queried with queryForFieldValuesArgs, so it is bound as a
   * parameter and quotes in file names need no escaping.
   */
  public LocalBeanTrack selectTrackByPath(String path) {
    List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("localPath", new SelectArg(path));

      result = getTrackDao().queryForFieldValuesArgs(fieldValues);
    } catch (SQLException e) {
      Logger.e(e);
    }

    LocalBeanTrack track = null;
    if ((result != null) && !result.isEmpty()) {
      track = result.get(0);
    }
    return track;
  }

  /**
   * Returns cloud ids as stored, unlike selectMediaStoreIdsForTrackIds, which passes them through
   * getCloudIdWithoutPrefix.
   */
  public List<String> selectTrackCloudIdsForIds(List<String> ids) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      queryBuilder.where().in("id", ids);

      queryBuilder.selectColumns("cloudId");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getCloudId());
      }

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Returns the cloud ids of all tracks, hidden or not, whose location is MEDIA_STORE.
   */
  public List<String> selectTrackCloudIdsForMediaStoreContent() {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.eq("contentLocation", LocalContentLocation.MEDIA_STORE.getId());

      queryBuilder.selectColumns("cloudId");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getCloudId());
      }

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Turns cloud ids into track ids. deleteTracksByCloudId calls it before the track rows are
   * removed.
   */
  private List<String> selectTrackIdsForCloudIds(List<String> ids) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      queryBuilder.where().in("cloudId", ids);

      queryBuilder.selectColumns("id");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getIdAsString());
      }

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  public List<String> selectTrackIdsForContentLocation(LocalContentLocation contentLocation) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.eq("contentLocation", contentLocation.getId());

      queryBuilder.selectColumns("id");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getIdAsString());
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Wraps one release id in a list for selectTrackIdsForReleases.
   */
  public List<String> selectTrackIdsForRelease(String releaseId, boolean includeHidden) {
    ArrayList<String> releaseIds = new ArrayList<String>();
    releaseIds.add(releaseId);

    return selectTrackIdsForReleases(releaseIds, includeHidden);
  }

  /**
   * Returns the ids of the tracks of the given releases. includeHidden false adds isDeleted =
   * false.
   */
  public List<String> selectTrackIdsForReleases(List<String> releaseId, boolean includeHidden) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.in("release_id", releaseId);
      if (!includeHidden) {
        where.and().eq("isDeleted", false);
      }

      queryBuilder.selectColumns("id");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        result.add(beanTrack.getIdAsString());
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  
  /**
   * Returns the local paths of the given tracks. Tracks with a null or empty path are left out, so
   * the result can be shorter than the id list.
   */
  public List<String> selectTrackLocalPath(List<String> trackIds) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      queryBuilder.where().in("id", trackIds);

      queryBuilder.selectColumns("localPath");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        if (!TextUtils.isEmpty(beanTrack.getLocalPath())) {
          result.add(beanTrack.getLocalPath());
        }
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Returns the non-empty local paths of one release's tracks, leaving out hidden tracks unless
   * includeHidden is true.
   */
  public List<String> selectTrackLocalPathsForReleases(String releaseId, boolean includeHidden) {
    List<String> result = new ArrayList<String>();
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      where.eq("release_id", releaseId);
      if (!includeHidden) {
        where.and().eq("isDeleted", false);
      }

      queryBuilder.selectColumns("localPath");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      List<LocalBeanTrack> tracksList = tracksDao.query(query);

      for (LocalBeanTrack beanTrack : tracksList) {
        if (!TextUtils.isEmpty(beanTrack.getLocalPath())) {
          result.add(beanTrack.getLocalPath());
        }
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  public List<LocalBeanTrack> selectTracksByCloudIdsIn(List<String> cloudIds, SortType sortType,
      int limit, int offset, boolean includeHidden) {
    return selectTracksById("cloudId", cloudIds, sortType, limit, offset,
        false, includeHidden);
  }

  public List<LocalBeanTrack> selectTracksByCloudIdsNotIn(List<String> cloudIds, SortType sortType,
      int limit, int offset, boolean includeHidden) {
    return selectTracksById("cloudId", cloudIds, sortType, limit, offset, true,
        includeHidden);
  }

  /**
   * Shared body of the four track-by-id variants. fieldName is id or cloudId, not switches to NOT
   * IN, and the hidden filter, sort, limit and offset work as in selectAllTracks.
   */
  private List<LocalBeanTrack> selectTracksById(String fieldName, List<String> ids,
      SortType sortType, int limit, int offset, boolean not, boolean includeHidden) {
    List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();

    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();
      Where<LocalBeanTrack, Integer> where = queryBuilder.where();
      if (not) {
        where.notIn(fieldName, ids.toArray());
      } else {
        where.in(fieldName, ids.toArray());
      }

      if (!includeHidden) {
        where.and().eq("isDeleted", false);
      }

      if (sortType != null) {
        queryBuilder = addSortOrderForTracks(queryBuilder, sortType);
      }

      if (limit != -1) {
        queryBuilder.limit(Long.valueOf(limit));
      }
      if (offset != -1) {
        queryBuilder.offset(Long.valueOf(offset));
      }

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      result = tracksDao.query(query);

    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  public List<LocalBeanTrack> selectTracksByIdsIn(List<String> ids, SortType sortType, int limit,
      int offset, boolean includeHidden) {
    return selectTracksById("id", ids, sortType, limit, offset, false,
        includeHidden);
  }

  public List<LocalBeanTrack> selectTracksByIdsNotIn(List<String> ids, SortType sortType,
      int limit, int offset, boolean includeHidden) {
    return selectTracksById("id", ids, sortType, limit, offset, true,
        includeHidden);
  }

  /**
   * Returns the tracks whose localPath is in the list, only visible ones unless includeHidden is
   * true. The paths are passed as an array of separate values.
   */
  public List<LocalBeanTrack> selectTracksForLocalPaths(List<String> localPaths, boolean includeHidden) {
    List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
    try {
      Dao<LocalBeanTrack, Integer> trackDao = getTrackDao();
      Where<LocalBeanTrack, Integer> where = trackDao.queryBuilder().where().in("localPath", localPaths.toArray());
      if (!includeHidden) {
        where.and().eq("isDeleted", false);
      } 
      result = trackDao.query(where.prepare());
    } catch (SQLException e) {
      Logger.e(e);
    }
    return result;
  }
  
  /**
   * For each release, stores the number of its visible tracks and clears its isDeleted flag, so
   * every listed release becomes visible. Example: 12 tracks with 2 hidden stores 10. Each release
   * is a separate update; a failure is logged and the loop goes on.
   */
  public void updateNumberOfSongs(List<String> releaseIds) {

    for (String id : releaseIds) {
      try {
        long numberOfTracks = getNumberOfTracks(id, false);

        UpdateBuilder<LocalBeanRelease, String> updateBuilder =
            getReleaseDao().updateBuilder();

        updateBuilder.updateColumnValue("numberOfTracks", numberOfTracks);
        updateBuilder.updateColumnValue("isDeleted", false);
        updateBuilder.where().eq("id", id);
        updateBuilder.update();
      } catch (SQLException e) {
        Logger.e(e);
      }
    }
  }

  /**
   * Updates only a track already stored for the same cloudId and release; if none matches, nothing
   * is written. The stored id and hidden flag are copied onto the passed bean, so the update
   * targets that row and keeps its visibility.
   */
  public void updateTrack(LocalBeanTrack track) throws SQLException {

    Dao<LocalBeanTrack, Integer> trackDao = getTrackDao();

    Map<String, Object> fieldValues = new HashMap<String, Object>();
    fieldValues.put("cloudId", track.getCloudId());
    fieldValues.put("release_id", track.getRelease().getId());

    List<LocalBeanTrack> tracks = trackDao.queryForFieldValues(fieldValues);

    if ((tracks != null) && !tracks.isEmpty()) {
      LocalBeanTrack existingTrack = tracks.get(0);
      int id = existingTrack.getId();
      track.setId(id);
      track.setDeleted(existingTrack.isDeleted());

      // writeGenre runs before the track update because it sets the genre's id to the stored row,
      // which the track's genre column then refers to.
      writeGenre(track.getGenre());
      trackDao.update(track);
      writeDownloadInfos(track.getDownloadInfoList());

      writeArtist(track.getArtist());
    }
  }

  /**
   * Same matching as updateTrack, but only the track row is written; genre, download infos and
   * artist are left alone.
   */
  public void updateTrackValues(LocalBeanTrack track) throws SQLException {

    Dao<LocalBeanTrack, Integer> trackDao = getTrackDao();

    Map<String, Object> fieldValues = new HashMap<String, Object>();
    fieldValues.put("cloudId", track.getCloudId());
    fieldValues.put("release_id", track.getRelease().getId());

    List<LocalBeanTrack> tracks = trackDao.queryForFieldValues(fieldValues);

    if ((tracks != null) && !tracks.isEmpty()) {
      LocalBeanTrack existingTrack = tracks.get(0);
      int id = existingTrack.getId();
      track.setId(id);
      track.setDeleted(existingTrack.isDeleted());

      trackDao.update(track);
    }
  }

  /**
   * All updates share one transaction. An SQLException from any track propagates and rolls back
   * the whole list.
   */
  public void updateTracksValues(List<LocalBeanTrack> tracks) throws SQLException {
    SQLiteDatabase db = getWritableDatabase();

    db.beginTransaction();
    try {
      for (LocalBeanTrack track : tracks) {
        updateTrackValues(track);
      }

      db.setTransactionSuccessful();

    } finally {
      db.endTransaction();
    }

  }

  /**
   * A null artist is skipped. createOrUpdate inserts the artist or replaces it by its id.
   */
  public void writeArtist(LocalBeanArtist artist) throws SQLException {
    if (artist != null) {
      Dao<LocalBeanArtist, String> artistDao = getArtistDao();
      artistDao.createOrUpdate(artist);
    }
  }

  /**
   * Keeps one download info per pair of track and format. If a row with the same pair is stored,
   * its id is copied so update overwrites it; otherwise a new row is created. The format is saved
   * afterwards with createOrUpdate.
   */
  public void writeDownloadInfo(LocalBeanTrackDownloadInfo downloadInfo) throws SQLException {
    Dao<LocalBeanTrackDownloadInfo, Integer> downloadInfoDao = getTrackDownloadInfoDao();

    Map<String, Object> fieldValues = new HashMap<String, Object>();
    fieldValues.put("track_id", downloadInfo.getTrack().getId());
    fieldValues.put("trackFormat_id", downloadInfo.getTrackFormat().getId());

    List<LocalBeanTrackDownloadInfo> downloadInfos =
        downloadInfoDao.queryForFieldValues(fieldValues);

    if ((downloadInfos != null) && !downloadInfos.isEmpty()) {
      LocalBeanTrackDownloadInfo existingDownloadInfo = downloadInfos.get(0);
      int id = existingDownloadInfo.getId();
      downloadInfo.setId(id);

      downloadInfoDao.update(downloadInfo);
    } else {
      downloadInfoDao.create(downloadInfo);
    }

    writeTrackFormat(downloadInfo.getTrackFormat());
  }

  /**
   * Writes each download info in turn; the first SQLException stops the rest and propagates.
   */
  public void writeDownloadInfos(Collection<LocalBeanTrackDownloadInfo> downloadInfoList)
      throws SQLException {
    for (LocalBeanTrackDownloadInfo downloadInfo : downloadInfoList) {
      writeDownloadInfo(downloadInfo);
    }
  }

  /**
   * Genres are kept unique by name. A stored row's id is copied into the passed genre before the
   * update, so tracks and releases that hold this object refer to the stored row instead of a
   * second one. The name is bound through SelectArg so quotes in it need no escaping.
   */
  public void writeGenre(LocalBeanGenre genre) throws SQLException {
    if (genre != null) {
      Dao<LocalBeanGenre, Integer> genreDao = getGenreDao();

      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("name", new SelectArg(genre.getName()));
      List<LocalBeanGenre> genres = genreDao.queryForFieldValuesArgs(fieldValues);

      if ((genres != null) && !genres.isEmpty()) {
        // update
        genre.setId(genres.get(0).getId());
        genreDao.update(genre);
      } else {
        genreDao.create(genre);
      }
    }
  }

  public void writeRecommendation(LocalBeanRecommendation recommendation) throws SQLException {
    Dao<LocalBeanRecommendation, String> recommendationDao = getRecommendationDao();

    recommendationDao.createOrUpdate(recommendation);
  }

  /**
   * All recommendations share one transaction; the first failure propagates and rolls back all of
   * them.
   */
  public void writeRecommendations(List<LocalBeanRecommendation> recommendations)
      throws SQLException {
    SQLiteDatabase db = getWritableDatabase();

    db.beginTransaction();
    try {

      for (LocalBeanRecommendation record : recommendations) {
        writeRecommendation(record);
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * The order of steps matters. The genre is saved first so it has its id. The stored hidden flag
   * is copied onto the release so createOrUpdate does not reset it. Then the tracks, each keeping
   * its own stored flag, and the artist are written.
   */
  public void writeRelease(LocalBeanRelease release) throws SQLException {
    writeGenre(release.getGenre());
    Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

    boolean isReleseHidden = selectReleaseHidden(release.getId());
    release.setDeleted(isReleseHidden);

    releaseDao.createOrUpdate(release);

    writeTracks(release.getTracks());

    writeArtist(release.getArtist());

    // After the loop the flag is true only when every track is hidden, since the loop stops at the
    // first visible one; with no tracks it stays false. Example: a stored hidden release whose
    // tracks are hidden, visible, hidden gives false, so the release is made visible.
    boolean allTracksHidden = false;

    for (LocalBeanTrack track : release.getTracks()) {
      allTracksHidden = track.isDeleted();

      if (!allTracksHidden) {
        break;
      }
    }

    // The release flag is rewritten only when release and tracks disagree, and only within the
    // release's own content location.
    if (isReleseHidden != allTracksHidden) {
      List<String> ids = new ArrayList<String>();
      ids.add(release.getId());
      writeReleasesHidden(ids, allTracksHidden, release.getContentLocationAsType());
    }
  }

  /**
   * A null list does nothing. Otherwise all releases share one transaction, and any SQLException
   * rolls back every release of the call.
   */
  public void writeReleases(List<LocalBeanRelease> releases) throws SQLException {
    if (releases != null) {
      SQLiteDatabase db = getWritableDatabase();

      db.beginTransaction();
      try {
        for (LocalBeanRelease release : releases) {
          writeRelease(release);
        }

        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Sets isDeleted on the listed releases that belong to the given location; ids of other
   * locations are not touched. Returns the number of rows changed, or 0 on error.
   */
  public int writeReleasesHidden(List<String> releases, boolean hidden,
      LocalContentLocation contentLocation) {
    int result = 0;
    try {
      UpdateBuilder<LocalBeanRelease, String> releaseUpdateBuilder = getReleaseDao().updateBuilder();
      releaseUpdateBuilder.updateColumnValue("isDeleted", hidden);
      releaseUpdateBuilder.where().in("id", releases).and()
          .eq("contentLocation", contentLocation.getId());

      result += releaseUpdateBuilder.update();
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Matches a stored track by cloudId and release. On a match it keeps the stored local path when
   * the new one is empty, keeps the stored hidden flag, and updates by the stored id; otherwise it
   * creates a row. The genre is written first and the download infos last, after the track row
   * exists.
   */
  public void writeTrack(LocalBeanTrack track) throws SQLException {
    writeGenre(track.getGenre());

    Dao<LocalBeanTrack, Integer> trackDao = getTrackDao();

    Map<String, Object> fieldValues = new HashMap<String, Object>();
    fieldValues.put("cloudId", track.getCloudId());
    fieldValues.put("release_id", track.getRelease().getId());

    List<LocalBeanTrack> tracks = trackDao.queryForFieldValues(fieldValues);

    if ((tracks != null) && !tracks.isEmpty()) {
      LocalBeanTrack existingTrack = tracks.get(0);
      int id = existingTrack.getId();
      String oldLocalPath = existingTrack.getLocalPath();
      String newLocalPath = track.getLocalPath();
      if (TextUtils.isEmpty(newLocalPath)) {
        track.setLocalPath(oldLocalPath);
      }

      track.setId(id);
      track.setDeleted(existingTrack.isDeleted());

      trackDao.update(track);
    } else {
      trackDao.create(track);
    }

    writeDownloadInfos(track.getDownloadInfoList());
  }

  public void writeTrackFormat(LocalBeanTrackFormat trackFormat) throws SQLException {
    Dao<LocalBeanTrackFormat, Integer> tarckFormatDao = getTrackFormatDao();

    tarckFormatDao.createOrUpdate(trackFormat);
  }

  /**
   * A null collection does nothing. Each track is written in order, and the first failure
   * propagates.
   */
  public void writeTracks(Collection<LocalBeanTrack> tracks) throws SQLException {
    if (tracks != null) {
      for (LocalBeanTrack track : tracks) {
        writeTrack(track);
      }
    }
  }

  /**
   * Works like writeReleasesHidden but for tracks: only tracks of the given location change, and
   * the number of changed rows is returned.
   */
  public int writeTracksHidden(List<String> operaionIds, boolean hidden,
      LocalContentLocation contentLocation) {
    int result = 0;
    try {
      UpdateBuilder<LocalBeanTrack, Integer> trackUpdateBuilder = getTrackDao().updateBuilder();
      trackUpdateBuilder.updateColumnValue("isDeleted", hidden);
      trackUpdateBuilder.where().in("id", operaionIds).and()
          .eq("contentLocation", contentLocation.getId());

      result = trackUpdateBuilder.update();
    } catch (SQLException e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * IN counterpart of selectReleasesByIdsNotIn.
   */
  public List<LocalBeanRelease> selectReleasesByIdsIn(List<String> ids, SortType sortType,
      int limit, int offset, boolean includeHidden) {
    return selectReleasesByIds(ids, sortType, limit, offset, false, includeHidden);
  }

  /**
   * Track ids, hidden ones included, are gathered before the updates, and releases and their
   * tracks get the same flag within the location. The returned count covers release rows only:
   * hiding 2 releases with 9 tracks returns 2.
   */
  public int writeRelesesAndRelatedTracksHidden(List<String> operationIds, boolean hidden,
      LocalContentLocation contentLocation) {
    int result = 0;
    try {
      List<String> relatedIds = selectTrackIdsForReleases(operationIds, true);

      result = writeReleasesHidden(operationIds, hidden, contentLocation);
      writeTracksHidden(relatedIds, hidden, contentLocation);
    } catch (Exception e) {
      Logger.e(e);
    }

    return result;
  }

  /**
   * Maps each row of the old shelf table to a Shelf by column name. The type is stored as an int
   * and converted with ShelfType.valueOf, and items are not set here. A null cursor gives an empty
   * list.
   */
  private List<Shelf> mapCursorValuesToShelfList(Cursor cursor) {
    List<Shelf> shelfList = new ArrayList<Shelf>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        ShelfType shelfType = Shelf.ShelfType.valueOf(type);
        String shelfId = cursor.getString(cursor.getColumnIndex("id"));
        String shelfName = cursor.getString(cursor.getColumnIndex("name"));
        
        Shelf shelf = new Shelf(shelfId, shelfName, shelfType);
        shelfList.add(shelf);
      }
    }

    return shelfList;
  }

  /**
   * Reads the old shelf_group_item rows: shelf_group_id becomes the item's release id and
   * shelf_group_item_id its item id, in the constructor order used elsewhere. content_type holds
   * an enum name, so an unknown name throws IllegalArgumentException, which onUpgrade catches.
   */
  private List<ShelfItem> mapShelfGroupCursorToShelfItemList(Cursor cursor) {
    List<ShelfItem> shelfItemsList = new ArrayList<ShelfItem>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String shelf_id = cursor.getString(cursor.getColumnIndex("shelf_id"));
        String shelf_group_item_id =
            cursor.getString(cursor.getColumnIndex("shelf_group_item_id"));
        String content_type_string = cursor.getString(cursor.getColumnIndex("content_type"));
        ContentType contentType = ContentType.valueOf(content_type_string);

        String shelf_group_id =
            cursor.getString(cursor.getColumnIndex("shelf_group_id"));
        Shelf shelf = getShelfForId(shelf_id);
        ShelfItem item = new ShelfItem(shelf_group_id, shelf_group_item_id, contentType);
        item.setShelf(shelf);
        shelfItemsList.add(item);
      }
    }
    return shelfItemsList;
  }

  /**
   * Linear search in the shelves field. The loop does not stop at a match, so with duplicate ids
   * the last one wins, and an id not in the list gives null.
   */
  private Shelf getShelfForId(String id) {
    Shelf shelf = null;

    for (int i = 0; i < shelves.size(); i++) {
      if (shelves.get(i).getId().equals(id)) {
        shelf = shelves.get(i);
      }
    }

    return shelf;
  }

  /**
   * Writes the shelves one by one with createOrUpdate. The try wraps the whole loop, so the first
   * failure is logged and the remaining shelves are skipped.
   */
  private void insertShelfList(List<Shelf> shelves) {
    try {

      for (int i = 0; i < shelves.size(); i++) {
        Dao<Shelf, String> shelvesDao = getShelfDao();
        shelvesDao.createOrUpdate(shelves.get(i));
      }
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Same as insertShelfList for items: the first failure is logged and the items after it are not
   * written.
   */
  private void insertShelfItemList(List<ShelfItem> shelfItemsList) {
    try {

      for (int i = 0; i < shelfItemsList.size(); i++) {
        Dao<ShelfItem, String> shelfItemsDao = getShelfItemsDao();
        shelfItemsDao.createOrUpdate(shelfItemsList.get(i));
      }

    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * A track counts as downloaded when localPath is neither NULL nor empty; both checks are needed
   * because SQL does not treat NULL as equal to an empty string. Unlike most queries here, an
   * error returns null instead of an empty list.
   */
  public List<LocalBeanTrack> getAllDownloadedTracks(
      LocalContentLocation contentLocation) {
    List<LocalBeanTrack> resultList = new ArrayList<LocalBeanTrack>();

    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      QueryBuilder<LocalBeanTrack, Integer> queryBuilder = tracksDao.queryBuilder();

      Where<LocalBeanTrack, Integer> where = queryBuilder.where();

      where.eq("contentLocation", contentLocation.getId())
          .and().isNotNull("localPath")
          .and().ne("localPath", "");

      PreparedQuery<LocalBeanTrack> query = queryBuilder.prepare();

      resultList = tracksDao.query(query);

    } catch (SQLException e) {
      Logger.e(e);
      resultList = null;
    }

    return resultList;
  }

  /**
   * Keeps at most one bookmark per release on this path: an existing bookmark's id is reused so
   * update overwrites it, otherwise a row is created. The release's isBookmarked column is then
   * set in the same transaction. An SQLException from the bookmark DAO is logged and rolls both
   * back.
   */
  public void insertOrUpdateReleaseBookmark(LocalReleaseBookmark localReleaseBookmark) {
    SQLiteDatabase db = getWritableDatabase();

    db.beginTransaction();
    try {
      LocalBeanRelease release = localReleaseBookmark.getRelease();
      int bookmarkId = getIdIfReleaseIsBookmarked(release.getId());
      if (bookmarkId != -1) {
        localReleaseBookmark.setId(bookmarkId);
        getLocalReleaseBookmarkDao().update(localReleaseBookmark);
      } else {
        getLocalReleaseBookmarkDao().create(localReleaseBookmark);
      }

      bookmarkRelease(localReleaseBookmark.getRelease().getId(), true);
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      Logger.e(e);
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the id of the first bookmark of the release, or -1 when there is none or the query
   * fails. It also stores the DAO in the cached field, which the getter already sets.
   */
  private int getIdIfReleaseIsBookmarked(String releaseId) {
    int releaseBookmarkId = -1;

    try {
      releaseBookmarksDao = getLocalReleaseBookmarkDao();
      Where<LocalReleaseBookmark, String> where =
          releaseBookmarksDao.queryBuilder().where();
      where.eq(LocalReleaseBookmark.ATTR_RELEASE_ID, releaseId);
      List<LocalReleaseBookmark> bookmarksList = releaseBookmarksDao.query(where.prepare());
      if (bookmarksList != null && bookmarksList.size() > 0) {
        LocalReleaseBookmark bookmark = bookmarksList.get(0);
        releaseBookmarkId = bookmark.getId();
      }
    } catch (SQLException e) {
      Logger.e(e);
    }

    return releaseBookmarkId;
  }

  /**
   * When trackId is not null it narrows the match. Returns the first matching bookmark or null.
   * The read runs inside a transaction that has nothing to write.
   */
  public LocalReleaseBookmark selectBookmarkByReleaseId(String releaseId, String trackId) {
    SQLiteDatabase db = getWritableDatabase();
    LocalReleaseBookmark bookmark = null;
    db.beginTransaction();
    try {
      releaseBookmarksDao = getLocalReleaseBookmarkDao();
      Where<LocalReleaseBookmark, String> where =
          releaseBookmarksDao.queryBuilder().where();
      where.eq(LocalReleaseBookmark.ATTR_RELEASE_ID, releaseId);
      if (trackId != null) {
        where.and().eq(LocalReleaseBookmark.ATTR_TRACK_ID, trackId);
      }
      List<LocalReleaseBookmark> bookmarksList = releaseBookmarksDao.query(where.prepare());
      if (bookmarksList != null && bookmarksList.size() > 0) {
        bookmark = bookmarksList.get(0);
      }
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      Logger.e(e);
    } finally {
      db.endTransaction();
    }

    return bookmark;
  }

  /**
   * Sets isBookmarked on the release with this id. IN with a single value matches like equality.
   */
  public void bookmarkRelease(String releaseId, boolean bookmarked) {
    try {
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

      UpdateBuilder<LocalBeanRelease, String> updateBuilder = releaseDao.updateBuilder();
      updateBuilder.updateColumnValue("isBookmarked", bookmarked);
      Where<LocalBeanRelease, String> where = updateBuilder.where();
      where.in("id", releaseId);
      updateBuilder.update();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * All deletes share one transaction. deleteReleases logs its own SQLExceptions, so only other
   * exceptions roll back the batch.
   */
  public void deleteReleasesList(List<LocalBeanRelease> syncingReleasesList) {
    SQLiteDatabase db = getWritableDatabase();

    db.beginTransaction();
    try {
      for (LocalBeanRelease release : syncingReleasesList) {
        deleteRelease(release);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns every bookmark of the release, or null if the query fails.
   */
  public List<LocalReleaseBookmark> getBookmarksForRelease(String releaseId) {
    SQLiteDatabase db = getWritableDatabase();
    List<LocalReleaseBookmark> bookmarks = null;
    db.beginTransaction();
    try {
      releaseBookmarksDao = getLocalReleaseBookmarkDao();
      Where<LocalReleaseBookmark, String> where =
          releaseBookmarksDao.queryBuilder().where();
      where.eq(LocalReleaseBookmark.ATTR_RELEASE_ID, releaseId);

      bookmarks = releaseBookmarksDao.query(where.prepare());
      db.setTransactionSuccessful();
    } catch (SQLException e) {
      Logger.e(e);
    } finally {
      db.endTransaction();
    }

    return bookmarks;
  }

  /**
   * Rebuilds the three default shelves from the given releases. ALL_AUDIO_MEDIA gets an item for
   * each unique track of each release. DEFAULT_MUSIC and DEFAULT_AUDIOBOOK get items for tracks
   * whose isMusic or isAudiobook is true, so a track that is neither appears only on the all-media
   * shelf. Each shelf's stored items are replaced, not merged, so releases missing from the list
   * drop off these shelves.
   */
  public void updateShelfFromReleases(List<LocalBeanRelease> releasesList) {

    List<ShelfItem> itemsList = new ArrayList<ShelfItem>();
    List<ShelfItem> musicItemsList = new ArrayList<ShelfItem>();
    List<ShelfItem> audiobookItemsList = new ArrayList<ShelfItem>();

    for (LocalBeanRelease release : releasesList) {
      List<LocalBeanTrack> uniqueTracksAsList = release.getUniqueTracksAsList(false);
      for (LocalBeanTrack track : uniqueTracksAsList) {
        ShelfItem item =
            new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC);
        itemsList.add(item);
      }
    }

    for (LocalBeanRelease release : releasesList) {
      List<LocalBeanTrack> tracksAsList = release.getTracksAsList(false);
      for (LocalBeanTrack track : tracksAsList) {

        if (track.isMusic()) {
          ShelfItem item =
              new ShelfItem(release.getId(), track.getIdAsString(), ContentType.MUSIC);
          musicItemsList.add(item);
        } else if (track.isAudiobook()) {
          ShelfItem item =
              new ShelfItem(release.getId(), track.getIdAsString(), ContentType.AUDIOBOOK);
          audiobookItemsList.add(item);
        }
      }
    }

    updateShelfWithItems(itemsList, ShelfType.ALL_AUDIO_MEDIA,
        AudioShelfUtils.getAllAudioMediaShelfName());

    updateShelfWithItems(musicItemsList, ShelfType.DEFAULT_MUSIC,
        AudioShelfUtils.getDefaultMusicShelfName());

    updateShelfWithItems(audiobookItemsList, ShelfType.DEFAULT_AUDIOBOOK,
        AudioShelfUtils.getDefaultAudiobooksShelfName());
  }

  /**
   * A stored shelf of the type has its items replaced through insertOrUpdateShelf. Otherwise a
   * shelf is created with a random UUID id and the given name. A duplicate name is only logged and
   * the shelf is left as it was.
   */
  private void updateShelfWithItems(List<ShelfItem> itemsList, ShelfType shelfType,
      String shelfName) {
    Shelf musicShelf = getShelfByType(shelfType);

    if (musicShelf != null) {

      musicShelf.setItems(itemsList);
      try {
        insertOrUpdateShelf(musicShelf);
      } catch (DuplicateShelfNameException e) {
        Log.e(getClass().getSimpleName(), e.getMessage());
      }

    } else {
      String generatedId = UUID.randomUUID().toString();
      Shelf shelf = new Shelf(generatedId, shelfName, shelfType, itemsList);
      try {
        insertOrUpdateShelf(shelf);
      } catch (DuplicateShelfNameException e) {
        Log.e(getClass().getSimpleName(), e.getMessage(), e);
      }
    }
  }
  
  
  /**
   * Handles the visible releases of the SEVEN_DIGITAL location. Those with local content move to
   * MEDIA_STORE and lose the metadata of their unsynced tracks. All others are deleted with their
   * tracks and shelf items. Hidden releases of that location are not read and stay as they are.
   */
  private void handle7DData() {
    List<String> toDeleteList = new ArrayList<String>();
    List<LocalBeanRelease> releases7D =
        selectReleasesByContentLocation(LocalContentLocation.SEVEN_DIGITAL,false);
    Iterator<LocalBeanRelease> iterator = releases7D.iterator();

    while (iterator.hasNext()) {

      boolean doRemove = false;
      LocalBeanRelease release = iterator.next();

      if (release.hasAnyLocalContent(false)) {
        doRemove = true;

        updateContentLocation(release);
        deleteNotSyncedTracksMetadata(release);
        // Removes the release from the local list only; doRemove keeps it out of the delete list.
        iterator.remove();
      }

      if (!doRemove) {
        toDeleteList.add(release.getId());
      }
    }

    if (toDeleteList != null && toDeleteList.size() > 0) {
      deleteReleases(toDeleteList);
    }
  }
  
  /**
   * Matches by title, so every release with that title gets the new image URI.
   */
  private void updateReleaseCoverUri(String releaseTitle, Uri localImagePath) {
    try {
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

      UpdateBuilder<LocalBeanRelease, String> updateBuilder = releaseDao.updateBuilder();
      updateBuilder.updateColumnValue("imageUrl", localImagePath);
      Where<LocalBeanRelease, String> where = updateBuilder.where();
      where.eq("title", releaseTitle);
      updateBuilder.update();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  
  /**
   * Moves the release, its tracks and its artist to MEDIA_STORE. Each update logs its own failure,
   * so one failing does not stop the others.
   */
  private void updateContentLocation(LocalBeanRelease release) {
    update7DReleaseContentLocation(release);
    update7DTracksContentLocation(release);
    update7DArtistContentLocation(release);
  }
  
  private void update7DReleaseContentLocation(LocalBeanRelease release) {
    try {
      Dao<LocalBeanRelease, String> releaseDao = getReleaseDao();

      UpdateBuilder<LocalBeanRelease, String> updateBuilder = releaseDao.updateBuilder();
      updateBuilder.updateColumnValue("contentLocation",
          LocalContentLocation.MEDIA_STORE.getId());
      Where<LocalBeanRelease, String> where = updateBuilder.where();
      where.eq("id", release.getId());
      updateBuilder.update();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  private void update7DTracksContentLocation(LocalBeanRelease release) {
    try {
      Dao<LocalBeanTrack, Integer> tracksDao = getTrackDao();
      UpdateBuilder<LocalBeanTrack, Integer> updateBuilder = tracksDao.updateBuilder();
      updateBuilder.updateColumnValue("contentLocation",
          LocalContentLocation.MEDIA_STORE.getId());
      Where<LocalBeanTrack, Integer> where = updateBuilder.where();
      where.eq("release_id", release.getId());
      updateBuilder.update();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Moves only the release's own artist row, matched by id.
   */
  private void update7DArtistContentLocation(LocalBeanRelease release) {
    try {
      Dao<LocalBeanArtist, String> artistDao = getArtistDao();
      UpdateBuilder<LocalBeanArtist, String> updateBuilder = artistDao.updateBuilder();
      updateBuilder.updateColumnValue("contentLocation",
          LocalContentLocation.MEDIA_STORE.getId());
      Where<LocalBeanArtist, String> where = updateBuilder.where();
      where.eq("id", release.getArtist().getId());
      updateBuilder.update();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }
  
  /**
   * Deletes the unsynced tracks, then their download infos by the same ids, then the genres those
   * tracks refer to.
   */
  private void deleteNotSyncedTracksMetadata(LocalBeanRelease beanRelease) {
    List<LocalBeanTrack> trackList = getNotSyncedTrackListForRelease(beanRelease);
    deleteTracks(getTrackIds(trackList));
    deleteTrackDownloadInfo(getTrackIds(trackList));


    deleteGenre(getGenreIds(trackList));
  }

  
  private void deleteTracks(List<String> trackIds) {
    try {
      DeleteBuilder<LocalBeanTrack, Integer> trackDeleteBuilder =
          getTrackDao().deleteBuilder();
      Where<LocalBeanTrack, Integer> trackWhere = trackDeleteBuilder.where();
      trackWhere.in("id", trackIds);
      trackDeleteBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  private void deleteTrackDownloadInfo(List<String> trackIds) {
    try {
      DeleteBuilder<LocalBeanTrackDownloadInfo, Integer> downloadInfoDeleteBuilder =
          getTrackDownloadInfoDao().deleteBuilder();
      Where<LocalBeanTrackDownloadInfo, Integer> downloadInfoWhere = downloadInfoDeleteBuilder.where();
      downloadInfoWhere.in("track_id", trackIds);
      downloadInfoDeleteBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  
  private void deleteGenre(List<Integer> genreIds) {
    try {
      DeleteBuilder<LocalBeanGenre, Integer> genreDeleteBuilder =
          getGenreDao().deleteBuilder();
      Where<LocalBeanGenre, Integer> genreWhere = genreDeleteBuilder.where();

      genreWhere.in("id", genreIds);
      genreDeleteBuilder.delete();
    } catch (SQLException e) {
      Logger.e(e);
    }
  }

  /**
   * Starts from getTracksAsList(false) and removes the synced tracks through the iterator, leaving
   * only the unsynced ones.
   */
  private List<LocalBeanTrack> getNotSyncedTrackListForRelease(LocalBeanRelease release) {
    List<LocalBeanTrack> result = release.getTracksAsList(false);
    Iterator<LocalBeanTrack> iterator = result.iterator();

    while (iterator.hasNext()) {

      LocalBeanTrack track = iterator.next();

      if (track.isSynced()) {
        iterator.remove();
      }
    }

    return result;
  }

  /**
   * Collects each track's id as a string, in list order.
   */
  private List<String> getTrackIds(List<LocalBeanTrack> tracksList) {
    List<String> result = new ArrayList<String>();

    for (LocalBeanTrack track : tracksList) {
      result.add(track.getIdAsString());
    }

    return result;
  }

  /**
   * Collects each track's genre id. A genre shared by several tracks appears once for each track.
   */
  private List<Integer> getGenreIds(List<LocalBeanTrack> tracksList) {
    List<Integer> result = new ArrayList<Integer>();

    for (LocalBeanTrack track : tracksList) {
      result.add(track.getGenre().getId());
    }

    return result;
  }
  
}
