/*
 * Builds the SQLite schema at version 3 through RoomOpenHelper and registers the three tables with
 * an InvalidationTracker so Room can tell observers about writes to them. clearAllTables empties
 * the tables in one transaction, then checkpoints the write-ahead log and runs VACUUM when no
 * outer transaction is open. Each DAO getter creates its DAO on first use with double-checked
 * locking on this instance, so all callers share one DAO of each kind.
 */
package com.pelririx.android.stats.storage;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.prefs.EventDao;
import app.prefs.IapEventDao;
import app.prefs.SubEventDao;

import java.util.HashMap;
import java.util.Set;

/**
 * Room's implementation of StatsDatabase, loaded by name from Room.databaseBuilder: it creates the
 * Event, SubEvent and IapEvent tables and hands out one DAO of each kind built on itself.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StatsDatabase_Impl extends StatsDatabase {

    // Null until the first eventDao() call. It is volatile so that the unlocked read in the getter
    // sees an assignment that was made under the lock.
    private volatile EventDao _eventDao;

    private volatile SubEventDao _subEventDao;

    private volatile IapEventDao _iapEventDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The 3 is the schema version. The two trailing strings are the identity hashes that
        // RoomOpenHelper compares with the row createAllTables writes into room_master_table when
        // the file is opened again.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Only time is NOT NULL, so every other column may be stored as null. IF NOT
                // EXISTS makes a repeated call leave existing tables and their rows alone.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_name` TEXT, `event_id` TEXT, `time` INTEGER NOT NULL, `cgid` TEXT, `revenue_stream_id` TEXT, `optional_params` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `SubEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT, `renew_count` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `IapEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT)");
                // room_master_table holds the identity hash that later opens check. INSERT OR
                // REPLACE keeps a single row under the fixed id.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd994bb3889168555b5a7a52419918faa')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // room_master_table is not dropped here. A later createAllTables overwrites its
                // row in place.
                db.execSQL("DROP TABLE IF EXISTS `Event`");
                db.execSQL("DROP TABLE IF EXISTS `SubEvent`");
                db.execSQL("DROP TABLE IF EXISTS `IapEvent`");
            }

            // Nothing extra is run after the tables are first created.
            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker is initialised because the tracker works on
                // this same database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "d994bb3889168555b5a7a52419918faa", "d994bb3889168555b5a7a52419918faa");
        // config.name is the database file name, and SupportSQLiteOpenHelper treats a null name as
        // an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Event", "SubEvent", "IapEvent");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together or not at all. endTransaction in finally rolls
            // back if a delete throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Event`");
            _db.execSQL("DELETE FROM `SubEvent`");
            _db.execSQL("DELETE FROM `IapEvent`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The FULL checkpoint copies the log back into the main file before VACUUM rebuilds
            // it. VACUUM cannot run inside a transaction, so it is skipped while an outer
            // transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public EventDao eventDao() {
        // This fast path takes no lock once the DAO exists. The second null check under the lock
        // stops two threads that both saw null from building two DAOs.
        if (_eventDao != null) {
            return _eventDao;
        } else {
            synchronized (this) {
                if (_eventDao == null) {
                    _eventDao = new EventDao(this);
                }
                return _eventDao;
            }
        }
    }

    @Override
    public SubEventDao subEventDao() {
        if (_subEventDao != null) {
            return _subEventDao;
        } else {
            synchronized (this) {
                if (_subEventDao == null) {
                    _subEventDao = new SubEventDao(this);
                }
                return _subEventDao;
            }
        }
    }

    @Override
    public IapEventDao iapEventDao() {
        if (_iapEventDao != null) {
            return _iapEventDao;
        } else {
            synchronized (this) {
                if (_iapEventDao == null) {
                    _iapEventDao = new IapEventDao(this);
                }
                return _iapEventDao;
            }
        }
    }
}
