/*
 * Opens the app's local SQLite store through Room, checks its layout, and hands out one
 * data-access object per group of tables. createOpenHelper gives Room an open-helper delegate at
 * schema version 4. The delegate creates ten entity tables plus Room's bookkeeping table, drops
 * them on a destructive migration, and checks every table column by column when an existing file
 * is opened. It also passes each lifecycle event on to any registered callbacks. The invalidation
 * tracker is given the same ten table names, so change observers cover every table. Each DAO
 * getter builds its implementation on first use and caches it in a volatile field read by all
 * threads.
 */
package com.syvobex.kinderparents.localstorage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syvobex.kinderparents.localstorage.dao.ActivityMediaDao;
import com.syvobex.kinderparents.localstorage.dao.ActivityMediaDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.DailyTaleDao;
import com.syvobex.kinderparents.localstorage.dao.DailyTaleDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.FeedingTypeDao;
import com.syvobex.kinderparents.localstorage.dao.FeedingTypeDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.HomeDataDao;
import com.syvobex.kinderparents.localstorage.dao.HomeDataDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.LessonPlanDao;
import com.syvobex.kinderparents.localstorage.dao.LessonPlanDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.LunchMenuPlanDao;
import com.syvobex.kinderparents.localstorage.dao.LunchMenuPlanDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.PhotosDao;
import com.syvobex.kinderparents.localstorage.dao.PhotosDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.RelationDao;
import com.syvobex.kinderparents.localstorage.dao.RelationDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.StatesDao;
import com.syvobex.kinderparents.localstorage.dao.StatesDao_Impl;
import com.syvobex.kinderparents.localstorage.dao.StudentDao;
import com.syvobex.kinderparents.localstorage.dao.StudentDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class; every DAO implementation below is constructed with this instance, so
 * all of them run against the helper and tracker this class creates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KinderLinkParentRoomDb_Impl extends KinderLinkParentRoomDb {
  // Cached DAO, null until statesDao() first runs; volatile so a reference written inside the
  // synchronized block is seen by threads taking the unsynchronized fast path, which never locks.
  private volatile StatesDao _statesDao;

  // Same lazy, volatile caching as the fields around it; set once by relationDao() and never
  // reset.
  private volatile RelationDao _relationDao;

  private volatile FeedingTypeDao _feedingTypeDao;

  private volatile HomeDataDao _homeDataDao;

  private volatile PhotosDao _photosDao;

  private volatile StudentDao _studentDao;

  // Set once by activityMediaDao(); like every cache field here, it is never cleared, so one
  // instance serves the life of this database object.
  private volatile ActivityMediaDao _activityMediaDao;

  private volatile DailyTaleDao _dailyTaleDao;

  private volatile LessonPlanDao _lessonPlanDao;

  // Last of the ten cache fields, one per abstract DAO getter of the parent class.
  private volatile LunchMenuPlanDao _lunchMenuPlanDao;

  // Builds the SQLite open helper: a RoomOpenHelper callback carries the schema logic below, then
  // the configured factory wraps it with the database name. The returned helper is what Room uses
  // to open the file, and opening is what triggers create, migrate, validate and open in turn.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version. The two strings closing this call are
    // the identity hash and the legacy hash. Room compares the hash stored in room_master_table
    // with the first one to decide whether an existing file matches this layout before it falls
    // back to column validation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs only when the file has no schema yet, including right after dropAllTables on a
      // destructive migration. IF NOT EXISTS keeps each statement harmless if a table is already
      // there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // stateId is the NOT NULL primary key; countryId, stateCode and name may all be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StateModel` (`countryId` INTEGER, `stateId` INTEGER NOT NULL, `stateCode` TEXT, `name` TEXT, PRIMARY KEY(`stateId`))");
        // relationshipId is a single INTEGER primary key, so in SQLite it aliases the rowid:
        // inserting a null id gets a new id assigned instead of failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RelationsModel` (`relationshipId` INTEGER, `name` TEXT, PRIMARY KEY(`relationshipId`))");
        // feedingTypeId follows the same single INTEGER key rule as relationshipId; foodTypes and
        // feedingUnits are stored as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedingTypeModel` (`foodTypes` TEXT, `feedingTypeId` INTEGER, `feedingUnits` TEXT, `name` TEXT, PRIMARY KEY(`feedingTypeId`))");
        // Keyed by the text parentId, so each parent has at most one row. Every other column is
        // nullable, and only totalDueAmount is numeric (REAL); the rest are TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeDataModel` (`parentId` TEXT NOT NULL, `contactDetails` TEXT, `parent` TEXT, `userId` TEXT, `familyId` TEXT, `familyWiseDetail` TEXT, `totalDueAmount` REAL, `schoolId` TEXT, `profile` TEXT, `balanceInformation` TEXT, PRIMARY KEY(`parentId`))");
        // The only column is also the key, so a row is just a unique sourceData value; inserting
        // the same text twice collides on the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PhotosDataModel` (`sourceData` TEXT NOT NULL, PRIMARY KEY(`sourceData`))");
        // Keyed by studentPos rather than studentId, so there is at most one row per position, and
        // the same studentId could sit under two positions. All five columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StudentModel` (`studentId` TEXT NOT NULL, `parentId` TEXT NOT NULL, `studentName` TEXT NOT NULL, `studentPos` INTEGER NOT NULL, `studentMedia` TEXT NOT NULL, PRIMARY KEY(`studentPos`))");
        // One row per studentId; the key is NOT NULL while sourceData may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ActivityMediaDataModel` (`sourceData` TEXT, `studentId` TEXT NOT NULL, PRIMARY KEY(`studentId`))");
        // Flags such as isSynced are INTEGER NOT NULL, holding 0 or 1. AUTOINCREMENT makes SQLite
        // keep ids rising in sqlite_sequence, so a deleted row's id is never handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalDailyTaleDataModel` (`studentId` TEXT NOT NULL, `dailyTaleDate` TEXT NOT NULL, `isLastDailyTale` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `dailyTaleData` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Same shape as the lunch-menu table: flags, a nullable INTEGER updatedOn, a nullable TEXT
        // payload and an auto-incremented id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalLessonPlanModel` (`studentId` TEXT NOT NULL, `lessonPlanDate` TEXT NOT NULL, `isCompleted` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `updatedOn` INTEGER, `lessonPlanData` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalLunchMenuModel` (`studentId` TEXT NOT NULL, `lunchMenuDate` TEXT NOT NULL, `isCompleted` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `updatedOn` INTEGER, `lunchMenuData` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Room's bookkeeping table, holding the identity hash of the schema this file was created
        // with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the same hash string passed as the identity hash to RoomOpenHelper; INSERT
        // OR REPLACE overwrites it on re-creation. If the two strings drifted apart, Room would
        // treat the file as a schema mismatch on the next open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '036bf65a313744038cf225521a320b0e')");
      }

      // Called for a destructive migration. The list must name the same tables as createAllTables;
      // a table created there but missing here would survive the wipe with its old layout.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `StateModel`");
        _db.execSQL("DROP TABLE IF EXISTS `RelationsModel`");
        _db.execSQL("DROP TABLE IF EXISTS `FeedingTypeModel`");
        _db.execSQL("DROP TABLE IF EXISTS `HomeDataModel`");
        _db.execSQL("DROP TABLE IF EXISTS `PhotosDataModel`");
        _db.execSQL("DROP TABLE IF EXISTS `StudentModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ActivityMediaDataModel`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalDailyTaleDataModel`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalLessonPlanModel`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalLunchMenuModel`");
        // mCallbacks stays null when no callbacks were added to the builder, so the loop is
        // guarded.
        if (mCallbacks != null) {
          // Callbacks hear of the destructive migration only after every table is gone, and in the
          // order they were added.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Tables already exist by now, since createAllTables has run, so this only informs callbacks
      // of the fresh creation.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migrate step.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, because the tracker works
        // through this connection; callbacks run last so they see a fully wired database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes full-text sync triggers before a migration changes tables; no table here is
      // full-text, so there is normally nothing to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to restore after migration, since no full-text tables need their triggers rebuilt.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in creation order, builds the expected layout, reads the real one from the
      // file and compares them. The first mismatch returns a failure naming the entity class with
      // the expected and found layouts. Room then reports the error rather than opening a
      // wrong-shaped file.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 4 matches the four columns. Column arguments are name, type, not-null,
        // primary-key position (0 means not in the key), default value and origin. For example,
        // stateId gives INTEGER, true and position 1: it must be NOT NULL and the first and only
        // key column.
        final HashMap<String, TableInfo.Column> _columnsStateModel = new HashMap<String, TableInfo.Column>(4);
        _columnsStateModel.put("countryId", new TableInfo.Column("countryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStateModel.put("stateId", new TableInfo.Column("stateId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStateModel.put("stateCode", new TableInfo.Column("stateCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStateModel.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are declared, so both sets stay empty; a file with an extra
        // index on this table would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStateModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStateModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStateModel = new TableInfo("StateModel", _columnsStateModel, _foreignKeysStateModel, _indicesStateModel);
        // Reads the table's current columns, keys and indices from the opened file.
        final TableInfo _existingStateModel = TableInfo.read(_db, "StateModel");
        // Equality checks names, types, nullability and key positions. A nullable stateId in the
        // file would fail here even though the column exists.
        if (! _infoStateModel.equals(_existingStateModel)) {
          return new RoomOpenHelper.ValidationResult(false, "StateModel(com.syvobex.kinderparents.model.main.StateModel).\n"
                  + " Expected:\n" + _infoStateModel + "\n"
                  + " Found:\n" + _existingStateModel);
        }
        final HashMap<String, TableInfo.Column> _columnsRelationsModel = new HashMap<String, TableInfo.Column>(2);
        // not-null is false with key position 1, matching the nullable INTEGER key in the CREATE
        // statement; marking it true would reject files made by createAllTables.
        _columnsRelationsModel.put("relationshipId", new TableInfo.Column("relationshipId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelationsModel.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelationsModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelationsModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelationsModel = new TableInfo("RelationsModel", _columnsRelationsModel, _foreignKeysRelationsModel, _indicesRelationsModel);
        final TableInfo _existingRelationsModel = TableInfo.read(_db, "RelationsModel");
        if (! _infoRelationsModel.equals(_existingRelationsModel)) {
          return new RoomOpenHelper.ValidationResult(false, "RelationsModel(com.syvobex.kinderparents.model.main.RelationsModel).\n"
                  + " Expected:\n" + _infoRelationsModel + "\n"
                  + " Found:\n" + _existingRelationsModel);
        }
        final HashMap<String, TableInfo.Column> _columnsFeedingTypeModel = new HashMap<String, TableInfo.Column>(4);
        _columnsFeedingTypeModel.put("foodTypes", new TableInfo.Column("foodTypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedingTypeModel.put("feedingTypeId", new TableInfo.Column("feedingTypeId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedingTypeModel.put("feedingUnits", new TableInfo.Column("feedingUnits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedingTypeModel.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedingTypeModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedingTypeModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedingTypeModel = new TableInfo("FeedingTypeModel", _columnsFeedingTypeModel, _foreignKeysFeedingTypeModel, _indicesFeedingTypeModel);
        final TableInfo _existingFeedingTypeModel = TableInfo.read(_db, "FeedingTypeModel");
        if (! _infoFeedingTypeModel.equals(_existingFeedingTypeModel)) {
          return new RoomOpenHelper.ValidationResult(false, "FeedingTypeModel(com.syvobex.kinderparents.model.main.FeedingTypeModel).\n"
                  + " Expected:\n" + _infoFeedingTypeModel + "\n"
                  + " Found:\n" + _existingFeedingTypeModel);
        }
        final HashMap<String, TableInfo.Column> _columnsHomeDataModel = new HashMap<String, TableInfo.Column>(10);
        // parentId is both NOT NULL and the sole key column, matching its CREATE statement.
        _columnsHomeDataModel.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("contactDetails", new TableInfo.Column("contactDetails", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("parent", new TableInfo.Column("parent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("familyId", new TableInfo.Column("familyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("familyWiseDetail", new TableInfo.Column("familyWiseDetail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL must match exactly; a file storing totalDueAmount as INTEGER would fail validation.
        _columnsHomeDataModel.put("totalDueAmount", new TableInfo.Column("totalDueAmount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("schoolId", new TableInfo.Column("schoolId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("profile", new TableInfo.Column("profile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeDataModel.put("balanceInformation", new TableInfo.Column("balanceInformation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeDataModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeDataModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeDataModel = new TableInfo("HomeDataModel", _columnsHomeDataModel, _foreignKeysHomeDataModel, _indicesHomeDataModel);
        final TableInfo _existingHomeDataModel = TableInfo.read(_db, "HomeDataModel");
        if (! _infoHomeDataModel.equals(_existingHomeDataModel)) {
          return new RoomOpenHelper.ValidationResult(false, "HomeDataModel(com.syvobex.kinderparents.model.home.HomeDataModel).\n"
                  + " Expected:\n" + _infoHomeDataModel + "\n"
                  + " Found:\n" + _existingHomeDataModel);
        }
        final HashMap<String, TableInfo.Column> _columnsPhotosDataModel = new HashMap<String, TableInfo.Column>(1);
        // The single column is required and is the key, mirroring its CREATE statement.
        _columnsPhotosDataModel.put("sourceData", new TableInfo.Column("sourceData", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotosDataModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotosDataModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhotosDataModel = new TableInfo("PhotosDataModel", _columnsPhotosDataModel, _foreignKeysPhotosDataModel, _indicesPhotosDataModel);
        final TableInfo _existingPhotosDataModel = TableInfo.read(_db, "PhotosDataModel");
        if (! _infoPhotosDataModel.equals(_existingPhotosDataModel)) {
          return new RoomOpenHelper.ValidationResult(false, "PhotosDataModel(com.syvobex.kinderparents.model.photos.PhotosDataModel).\n"
                  + " Expected:\n" + _infoPhotosDataModel + "\n"
                  + " Found:\n" + _existingPhotosDataModel);
        }
        final HashMap<String, TableInfo.Column> _columnsStudentModel = new HashMap<String, TableInfo.Column>(5);
        // studentId is NOT NULL but has key position 0; only studentPos carries position 1.
        _columnsStudentModel.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentModel.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentModel.put("studentName", new TableInfo.Column("studentName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 1 on studentPos is what makes it this table's primary key in the
        // comparison.
        _columnsStudentModel.put("studentPos", new TableInfo.Column("studentPos", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStudentModel.put("studentMedia", new TableInfo.Column("studentMedia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStudentModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStudentModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStudentModel = new TableInfo("StudentModel", _columnsStudentModel, _foreignKeysStudentModel, _indicesStudentModel);
        final TableInfo _existingStudentModel = TableInfo.read(_db, "StudentModel");
        if (! _infoStudentModel.equals(_existingStudentModel)) {
          return new RoomOpenHelper.ValidationResult(false, "StudentModel(com.syvobex.kinderparents.model.StudentModel).\n"
                  + " Expected:\n" + _infoStudentModel + "\n"
                  + " Found:\n" + _existingStudentModel);
        }
        final HashMap<String, TableInfo.Column> _columnsActivityMediaDataModel = new HashMap<String, TableInfo.Column>(2);
        _columnsActivityMediaDataModel.put("sourceData", new TableInfo.Column("sourceData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // studentId is the key here, unlike StudentModel, so a mismatch message for this table
        // points at a different key column.
        _columnsActivityMediaDataModel.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActivityMediaDataModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActivityMediaDataModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActivityMediaDataModel = new TableInfo("ActivityMediaDataModel", _columnsActivityMediaDataModel, _foreignKeysActivityMediaDataModel, _indicesActivityMediaDataModel);
        final TableInfo _existingActivityMediaDataModel = TableInfo.read(_db, "ActivityMediaDataModel");
        if (! _infoActivityMediaDataModel.equals(_existingActivityMediaDataModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ActivityMediaDataModel(com.syvobex.kinderparents.model.home.ActivityMediaDataModel).\n"
                  + " Expected:\n" + _infoActivityMediaDataModel + "\n"
                  + " Found:\n" + _existingActivityMediaDataModel);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalDailyTaleDataModel = new HashMap<String, TableInfo.Column>(7);
        _columnsLocalDailyTaleDataModel.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDailyTaleDataModel.put("dailyTaleDate", new TableInfo.Column("dailyTaleDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDailyTaleDataModel.put("isLastDailyTale", new TableInfo.Column("isLastDailyTale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDailyTaleDataModel.put("isCompleted", new TableInfo.Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDailyTaleDataModel.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalDailyTaleDataModel.put("dailyTaleData", new TableInfo.Column("dailyTaleData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is expected NOT NULL with key position 1, matching INTEGER PRIMARY KEY AUTOINCREMENT
        // NOT NULL.
        _columnsLocalDailyTaleDataModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalDailyTaleDataModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalDailyTaleDataModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalDailyTaleDataModel = new TableInfo("LocalDailyTaleDataModel", _columnsLocalDailyTaleDataModel, _foreignKeysLocalDailyTaleDataModel, _indicesLocalDailyTaleDataModel);
        final TableInfo _existingLocalDailyTaleDataModel = TableInfo.read(_db, "LocalDailyTaleDataModel");
        if (! _infoLocalDailyTaleDataModel.equals(_existingLocalDailyTaleDataModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LocalDailyTaleDataModel(com.syvobex.kinderparents.model.report.daily.LocalDailyTaleDataModel).\n"
                  + " Expected:\n" + _infoLocalDailyTaleDataModel + "\n"
                  + " Found:\n" + _existingLocalDailyTaleDataModel);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalLessonPlanModel = new HashMap<String, TableInfo.Column>(7);
        _columnsLocalLessonPlanModel.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLessonPlanModel.put("lessonPlanDate", new TableInfo.Column("lessonPlanDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLessonPlanModel.put("isCompleted", new TableInfo.Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLessonPlanModel.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // updatedOn is the one nullable INTEGER besides the flags, which are all NOT NULL.
        _columnsLocalLessonPlanModel.put("updatedOn", new TableInfo.Column("updatedOn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLessonPlanModel.put("lessonPlanData", new TableInfo.Column("lessonPlanData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLessonPlanModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalLessonPlanModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalLessonPlanModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalLessonPlanModel = new TableInfo("LocalLessonPlanModel", _columnsLocalLessonPlanModel, _foreignKeysLocalLessonPlanModel, _indicesLocalLessonPlanModel);
        final TableInfo _existingLocalLessonPlanModel = TableInfo.read(_db, "LocalLessonPlanModel");
        if (! _infoLocalLessonPlanModel.equals(_existingLocalLessonPlanModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LocalLessonPlanModel(com.syvobex.kinderparents.model.lessonplan.LocalLessonPlanModel).\n"
                  + " Expected:\n" + _infoLocalLessonPlanModel + "\n"
                  + " Found:\n" + _existingLocalLessonPlanModel);
        }
        final HashMap<String, TableInfo.Column> _columnsLocalLunchMenuModel = new HashMap<String, TableInfo.Column>(7);
        _columnsLocalLunchMenuModel.put("studentId", new TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLunchMenuModel.put("lunchMenuDate", new TableInfo.Column("lunchMenuDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLunchMenuModel.put("isCompleted", new TableInfo.Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLunchMenuModel.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Mirrors the lesson-plan check; the two tables differ only in their date and data column
        // names.
        _columnsLocalLunchMenuModel.put("updatedOn", new TableInfo.Column("updatedOn", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLunchMenuModel.put("lunchMenuData", new TableInfo.Column("lunchMenuData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalLunchMenuModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalLunchMenuModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalLunchMenuModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalLunchMenuModel = new TableInfo("LocalLunchMenuModel", _columnsLocalLunchMenuModel, _foreignKeysLocalLunchMenuModel, _indicesLocalLunchMenuModel);
        final TableInfo _existingLocalLunchMenuModel = TableInfo.read(_db, "LocalLunchMenuModel");
        if (! _infoLocalLunchMenuModel.equals(_existingLocalLunchMenuModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LocalLunchMenuModel(com.syvobex.kinderparents.model.lunchmenu.LocalLunchMenuModel).\n"
                  + " Expected:\n" + _infoLocalLunchMenuModel + "\n"
                  + " Found:\n" + _existingLocalLunchMenuModel);
        }
        // Reached only when all ten tables match; a null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "036bf65a313744038cf225521a320b0e", "cdfd7e654e4e40a555b6e7bbd5bfa8af");
    // A null configuration.name yields an in-memory database in the Android helper, so nothing
    // would persist across process restarts.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the SQLite backend is chosen outside
    // this class; this class only provides the callback and the name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every entity table so writes to any of them notify observers. The shadow-table and view
  // maps are empty because there are no full-text tables or views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must stay in step with createAllTables; a table left out here would never
    // trigger observer updates.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StateModel","RelationsModel","FeedingTypeModel","HomeDataModel","PhotosDataModel","StudentModel","ActivityMediaDataModel","LocalDailyTaleDataModel","LocalLessonPlanModel","LocalLunchMenuModel");
  }

  // Maps each DAO interface to the converter classes its implementation says it needs, so Room can
  // check that the builder supplied them.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(StatesDao.class, StatesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RelationDao.class, RelationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeedingTypeDao.class, FeedingTypeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HomeDataDao.class, HomeDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PhotosDao.class, PhotosDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StudentDao.class, StudentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ActivityMediaDao.class, ActivityMediaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DailyTaleDao.class, DailyTaleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LessonPlanDao.class, LessonPlanDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LunchMenuPlanDao.class, LunchMenuPlanDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration spec classes are required, so the returned set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list: this class provides no automatic migration between schema versions.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking. The first call finds the field null, locks, creates StatesDao_Impl and
  // stores it; later calls return the cached object without locking.
  @Override
  public StatesDao statesDao() {
    if (_statesDao != null) {
      return _statesDao;
    } else {
      // Every getter locks on this same database object, so the first creation of different DAOs
      // is also serialised.
      synchronized(this) {
        // Re-check under the lock: a second thread that waited here finds the instance the first
        // thread made, and no second instance is built.
        if(_statesDao == null) {
          _statesDao = new StatesDao_Impl(this);
        }
        return _statesDao;
      }
    }
  }

  // Same lazy pattern as statesDao; the returned object is shared by all callers.
  @Override
  public RelationDao relationDao() {
    if (_relationDao != null) {
      return _relationDao;
    } else {
      synchronized(this) {
        if(_relationDao == null) {
          _relationDao = new RelationDao_Impl(this);
        }
        return _relationDao;
      }
    }
  }

  @Override
  public FeedingTypeDao feedingTypeDao() {
    if (_feedingTypeDao != null) {
      return _feedingTypeDao;
    } else {
      synchronized(this) {
        if(_feedingTypeDao == null) {
          _feedingTypeDao = new FeedingTypeDao_Impl(this);
        }
        return _feedingTypeDao;
      }
    }
  }

  // First caller creates HomeDataDao_Impl under the lock; every later caller reads the volatile
  // field directly.
  @Override
  public HomeDataDao homeDataDao() {
    if (_homeDataDao != null) {
      return _homeDataDao;
    } else {
      synchronized(this) {
        if(_homeDataDao == null) {
          _homeDataDao = new HomeDataDao_Impl(this);
        }
        return _homeDataDao;
      }
    }
  }

  @Override
  public PhotosDao photosDao() {
    if (_photosDao != null) {
      return _photosDao;
    } else {
      synchronized(this) {
        if(_photosDao == null) {
          _photosDao = new PhotosDao_Impl(this);
        }
        return _photosDao;
      }
    }
  }

  // One StudentDao_Impl per database instance, built on demand with the same double-checked
  // locking.
  @Override
  public StudentDao studentDao() {
    if (_studentDao != null) {
      return _studentDao;
    } else {
      synchronized(this) {
        if(_studentDao == null) {
          _studentDao = new StudentDao_Impl(this);
        }
        return _studentDao;
      }
    }
  }

  @Override
  public ActivityMediaDao activityMediaDao() {
    if (_activityMediaDao != null) {
      return _activityMediaDao;
    } else {
      synchronized(this) {
        if(_activityMediaDao == null) {
          _activityMediaDao = new ActivityMediaDao_Impl(this);
        }
        return _activityMediaDao;
      }
    }
  }

  // A caller that races the creating thread either sees null and waits on the lock, or sees the
  // finished instance.
  @Override
  public DailyTaleDao dailyTaleDao() {
    if (_dailyTaleDao != null) {
      return _dailyTaleDao;
    } else {
      synchronized(this) {
        if(_dailyTaleDao == null) {
          _dailyTaleDao = new DailyTaleDao_Impl(this);
        }
        return _dailyTaleDao;
      }
    }
  }

  @Override
  public LessonPlanDao lessonPlanDao() {
    if (_lessonPlanDao != null) {
      return _lessonPlanDao;
    } else {
      synchronized(this) {
        if(_lessonPlanDao == null) {
          _lessonPlanDao = new LessonPlanDao_Impl(this);
        }
        return _lessonPlanDao;
      }
    }
  }

  // Last DAO getter, returning the cached lunch-menu DAO through the same pattern.
  @Override
  public LunchMenuPlanDao lunchMenuPlanDao() {
    if (_lunchMenuPlanDao != null) {
      return _lunchMenuPlanDao;
    } else {
      synchronized(this) {
        if(_lunchMenuPlanDao == null) {
          _lunchMenuPlanDao = new LunchMenuPlanDao_Impl(this);
        }
        return _lunchMenuPlanDao;
      }
    }
  }
}
