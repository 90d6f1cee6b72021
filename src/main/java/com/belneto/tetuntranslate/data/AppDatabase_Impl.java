/*
 * Room's concrete database for the single records table. createOpenHelper builds a RoomOpenHelper
 * delegate that creates the schema, drops FTS sync triggers before a migration and, on open,
 * compares the live table's columns, foreign keys and indices with those the Record entity
 * expects. The helper itself comes from the configured factory. clearAllTables empties records
 * inside a transaction and then compacts the file. recordDao hands out one lazily created
 * RecordDao_Impl per database instance. The identity hash given to RoomOpenHelper is the same one
 * written into room_master_table when the tables are created.
 */
package com.belneto.tetuntranslate.data;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile so that the unlocked fast path in recordDao sees a fully constructed DAO.
     */
    private volatile RecordDao _recordDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate is the schema version that RoomOpenHelper compares with the
        // version stored in the file when it decides to create, migrate or simply open.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Types, NOT NULL flags and the single AUTOINCREMENT primary key here must agree
                // with the expected columns in onValidateSchema, or validation on open reports a
                // mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `result` TEXT NOT NULL, `fromLang` TEXT NOT NULL, `toLang` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one row holding the identity hash,
                // so later opens can compare it with the hash passed to RoomOpenHelper.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b2d6da4f8ec432920413548b9b4162be')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only records is dropped here; room_master_table is not touched by this method.
                db.execSQL("DROP TABLE IF EXISTS `records`");
                // mCallbacks is null when no callbacks were registered, so each callback loop
                // checks it before iterating.
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).getClass();
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).getClass();
                        Intrinsics.checkNotNullParameter(db, "db");
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The open database is stored and the invalidation tracker is set up on it before
                // any callback is visited, so DAO queries and change tracking work from this point
                // on.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).getClass();
                        Intrinsics.checkNotNullParameter(db, "db");
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                Intrinsics.checkNotNullParameter(db, "db");
                List triggerNames = CollectionsKt.createListBuilder();
                // Trigger names are gathered into a list, and the cursor is finished before
                // anything is dropped. The DROPs therefore never run while the sqlite_master query
                // is still being read.
                Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                // If reading fails, closeFinally closes the cursor and the original throwable is
                // rethrown, with any failure from close attached to it.
                try {
                    while (cursor.moveToNext()) {
                        triggerNames.add(cursor.getString(0));
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(cursor, th);
                    }
                }
                // On the normal path the cursor is closed once all names have been read, before
                // any trigger is dropped.
                CloseableKt.closeFinally(cursor, null);
                ListIterator iterator = CollectionsKt.build(triggerNames).listIterator(0);
                while (iterator.hasNext()) {
                    String triggerName = (String) iterator.next();
                    Intrinsics.checkNotNullExpressionValue(triggerName, "triggerName");
                    // Only names starting with room_fts_content_sync_, compared case-sensitively,
                    // are dropped; every other trigger is left in place.
                    if (StringsKt.startsWith(triggerName, "room_fts_content_sync_", false)) {
                        db.execSQL("DROP TRIGGER IF EXISTS ".concat(triggerName));
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The expected shape comes from the Record entity: all seven columns are NOT NULL
                // with no default, and id is the only primary-key column, at position 1, while the
                // others have 0.
                HashMap expectedColumns = new HashMap(7);
                expectedColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                expectedColumns.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                expectedColumns.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                expectedColumns.put("fromLang", new TableInfo.Column("fromLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                expectedColumns.put("toLang", new TableInfo.Column("toLang", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                expectedColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                expectedColumns.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty, so the live table matches only if it has no foreign keys
                // and no indices made by CREATE INDEX.
                TableInfo expected = new TableInfo("records", expectedColumns, new HashSet(0), new HashSet(0));
                Intrinsics.checkNotNullParameter(db, "database");

                Map columns;
                Cursor columnCursor = db.query("PRAGMA table_info(`records`)");
                try {
                    // A result without columns yields an empty column map.
                    if (columnCursor.getColumnCount() <= 0) {
                        columns = MapsKt.emptyMap();
                    } else {
                        // Column positions are looked up by name once and reused for every row.
                        int nameColumn = columnCursor.getColumnIndex("name");
                        int typeColumn = columnCursor.getColumnIndex("type");
                        int notNullColumn = columnCursor.getColumnIndex("notnull");
                        int primaryKeyColumn = columnCursor.getColumnIndex("pk");
                        int defaultValueColumn = columnCursor.getColumnIndex("dflt_value");
                        Map columnMap = MapsKt.createMapBuilder();
                        while (columnCursor.moveToNext()) {
                            String name = columnCursor.getString(nameColumn);
                            String type = columnCursor.getString(typeColumn);
                            // notnull is an integer flag; any non-zero value counts as NOT NULL.
                            boolean notNull = columnCursor.getInt(notNullColumn) != 0;
                            // pk is the column's 1-based position in the primary key and 0 for
                            // other columns; for this table id gives 1 and every other column
                            // gives 0.
                            int primaryKeyPosition = columnCursor.getInt(primaryKeyColumn);
                            String defaultValue = columnCursor.getString(defaultValueColumn);
                            Intrinsics.checkNotNullExpressionValue(name, "name");
                            Intrinsics.checkNotNullExpressionValue(type, "type");
                            // Keyed by column name, so the order of columns in the table does not
                            // affect the comparison.
                            columnMap.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, TableInfo.CREATED_FROM_DATABASE));
                        }
                        columns = MapsKt.build(columnMap);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(columnCursor, th);
                    }
                }
                CloseableKt.closeFinally(columnCursor, null);

                Set foreignKeys;
                Cursor foreignKeyCursor = db.query("PRAGMA foreign_key_list(`records`)");
                try {
                    int idColumn = foreignKeyCursor.getColumnIndex("id");
                    int seqColumn = foreignKeyCursor.getColumnIndex("seq");
                    int tableColumn = foreignKeyCursor.getColumnIndex("table");
                    int onDeleteColumn = foreignKeyCursor.getColumnIndex("on_delete");
                    int onUpdateColumn = foreignKeyCursor.getColumnIndex("on_update");
                    int rowIdColumn = foreignKeyCursor.getColumnIndex("id");
                    int rowSeqColumn = foreignKeyCursor.getColumnIndex("seq");
                    int fromColumn = foreignKeyCursor.getColumnIndex("from");
                    int toColumn = foreignKeyCursor.getColumnIndex("to");
                    List rows = CollectionsKt.createListBuilder();
                    // First pass: collects every row as an (id, seq, from, to) record.
                    while (foreignKeyCursor.moveToNext()) {
                        int id = foreignKeyCursor.getInt(rowIdColumn);
                        int seq = foreignKeyCursor.getInt(rowSeqColumn);
                        String from = foreignKeyCursor.getString(fromColumn);
                        Intrinsics.checkNotNullExpressionValue(from, "cursor.getString(fromColumnIndex)");
                        String to = foreignKeyCursor.getString(toColumn);
                        Intrinsics.checkNotNullExpressionValue(to, "cursor.getString(toColumnIndex)");
                        rows.add(new TableInfo.ForeignKeyWithSequence(id, seq, from, to));
                    }
                    List builtRows = CollectionsKt.build(rows);
                    // Rows are compared in sorted order
                    List sortedRows;
                    // With zero or one row there is nothing to sort, so the list is copied as it
                    // is.
                    if (builtRows.size() <= 1) {
                        sortedRows = CollectionsKt.toList(builtRows);
                    } else {
                        // Two or more rows are sorted by their natural ordering, so that within
                        // one key the from and to columns are gathered in that order.
                        Comparable[] sorted = (Comparable[]) builtRows.toArray(new Comparable[0]);
                        if (sorted.length > 1) {
                            Arrays.sort(sorted);
                        }
                        sortedRows = ArraysKt.asList(sorted);
                    }
                    // Rewinds the cursor to before its first row for a second pass over the same
                    // results.
                    foreignKeyCursor.moveToPosition(-1);
                    Set foreignKeySet = SetsKt.createSetBuilder();
                    while (foreignKeyCursor.moveToNext()) {
                        // Only the seq 0 row of each key starts a ForeignKey, so a key is added
                        // once however many columns it spans. For example, rows (id 0, seq 0, a to
                        // x) and (id 0, seq 1, b to y) give one key with from [a, b] and to [x,
                        // y].
                        if (foreignKeyCursor.getInt(seqColumn) == 0) {
                            int id = foreignKeyCursor.getInt(idColumn);
                            ArrayList fromColumns = new ArrayList();
                            ArrayList toColumns = new ArrayList();
                            Iterable iterable = sortedRows;
                            ArrayList matchingRows = new ArrayList();
                            for (Object obj : iterable) {
                                // Picks out the sorted rows that belong to this key's id.
                                if (((TableInfo.ForeignKeyWithSequence) obj).getId() == id) {
                                    matchingRows.add(obj);
                                }
                            }
                            Iterator it = matchingRows.iterator();
                            while (it.hasNext()) {
                                TableInfo.ForeignKeyWithSequence row = (TableInfo.ForeignKeyWithSequence) it.next();
                                fromColumns.add(row.getFrom());
                                toColumns.add(row.getTo());
                            }
                            // The referenced table and the on_delete and on_update actions are
                            // read from the seq 0 row.
                            String table = foreignKeyCursor.getString(tableColumn);
                            Intrinsics.checkNotNullExpressionValue(table, "cursor.getString(tableColumnIndex)");
                            String onDelete = foreignKeyCursor.getString(onDeleteColumn);
                            Intrinsics.checkNotNullExpressionValue(onDelete, "cursor.getString(onDeleteColumnIndex)");
                            String onUpdate = foreignKeyCursor.getString(onUpdateColumn);
                            Intrinsics.checkNotNullExpressionValue(onUpdate, "cursor.getString(onUpdateColumnIndex)");
                            foreignKeySet.add(new TableInfo.ForeignKey(table, onDelete, onUpdate, fromColumns, toColumns));
                        }
                    }
                    // Stored as a set, so the comparison with the expected empty set does not
                    // depend on row order.
                    foreignKeys = SetsKt.build(foreignKeySet);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(foreignKeyCursor, th);
                    }
                }
                CloseableKt.closeFinally(foreignKeyCursor, null);

                // Stays null when the index information cannot be read completely
                Set indices = null;
                Cursor indexCursor = db.query("PRAGMA index_list(`records`)");
                try {
                    int nameColumn = indexCursor.getColumnIndex("name");
                    int originColumn = indexCursor.getColumnIndex("origin");
                    int uniqueColumn = indexCursor.getColumnIndex("unique");
                    if (nameColumn != -1 && originColumn != -1 && uniqueColumn != -1) {
                        Set indexSet = SetsKt.createSetBuilder();
                        boolean complete = true;
                        while (indexCursor.moveToNext()) {
                            // Only indices with origin "c", which come from CREATE INDEX, are
                            // compared; indices that SQLite creates for UNIQUE or PRIMARY KEY
                            // constraints are skipped.
                            if (!"c".equals(indexCursor.getString(originColumn))) {
                                continue;
                            }
                            String indexName = indexCursor.getString(nameColumn);
                            // Only the value 1 counts as unique.
                            boolean unique = indexCursor.getInt(uniqueColumn) == 1;
                            Intrinsics.checkNotNullExpressionValue(indexName, "name");
                            TableInfo.Index index = null;
                            // Each index gets its own index_xinfo cursor, which is closed before
                            // the next index is read.
                            Cursor infoCursor = db.query("PRAGMA index_xinfo(`" + indexName + "`)");
                            try {
                                int seqnoColumn = infoCursor.getColumnIndex("seqno");
                                int cidColumn = infoCursor.getColumnIndex("cid");
                                int columnNameColumn = infoCursor.getColumnIndex("name");
                                int descColumn = infoCursor.getColumnIndex("desc");
                                // If any needed column is missing, index stays null, and the check
                                // below stops the whole index scan.
                                if (seqnoColumn != -1 && cidColumn != -1 && columnNameColumn != -1 && descColumn != -1) {
                                    // TreeMaps keyed by seqno hold the column names and sort
                                    // orders in index position order, whatever order the rows
                                    // arrive in.
                                    TreeMap columnsMap = new TreeMap();
                                    TreeMap ordersMap = new TreeMap();
                                    while (infoCursor.moveToNext()) {
                                        // Rows with a negative cid do not name a table column and
                                        // are left out.
                                        if (infoCursor.getInt(cidColumn) >= 0) {
                                            int seqno = infoCursor.getInt(seqnoColumn);
                                            String columnName = infoCursor.getString(columnNameColumn);
                                            // A desc value above 0 means descending: desc 1 gives
                                            // "DESC" and desc 0 gives "ASC".
                                            String order = infoCursor.getInt(descColumn) > 0 ? "DESC" : "ASC";
                                            Intrinsics.checkNotNullExpressionValue(columnName, "columnName");
                                            columnsMap.put(Integer.valueOf(seqno), columnName);
                                            ordersMap.put(Integer.valueOf(seqno), order);
                                        }
                                    }
                                    Collection collectionValues = columnsMap.values();
                                    Intrinsics.checkNotNullExpressionValue(collectionValues, "columnsMap.values");
                                    List indexColumns = CollectionsKt.toList((Iterable) collectionValues);
                                    Collection collectionValues2 = ordersMap.values();
                                    Intrinsics.checkNotNullExpressionValue(collectionValues2, "ordersMap.values");
                                    index = new TableInfo.Index(indexName, unique, indexColumns, CollectionsKt.toList((Iterable) collectionValues2));
                                }
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } finally {
                                    CloseableKt.closeFinally(infoCursor, th);
                                }
                            }
                            CloseableKt.closeFinally(infoCursor, null);
                            // One unreadable index abandons the scan: complete becomes false, the
                            // loop stops and indices stays null.
                            if (index == null) {
                                complete = false;
                                break;
                            }
                            indexSet.add(index);
                        }
                        // indices is set only when every index was read.
                        if (complete) {
                            indices = SetsKt.build(indexSet);
                        }
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(indexCursor, th);
                    }
                }
                CloseableKt.closeFinally(indexCursor, null);

                // Built from what the live database reports, then compared as a whole with the
                // expected table.
                TableInfo found = new TableInfo("records", columns, foreignKeys, indices);
                // Any difference fails validation, with a message that holds the descriptions of
                // both the expected and the found table.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "records(com.belneto.tetuntranslate.data.Record).\n Expected:\n" + expected + "\n Found:\n" + found);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b2d6da4f8ec432920413548b9b4162be", "b2d6da4f8ec432920413548b9b4162be");
        Context context = configuration.context;
        Intrinsics.checkNotNullParameter(context, "context");
        // Opening is handed to configuration.sqliteOpenHelperFactory with the context,
        // configuration.name and this open helper.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(configuration.name).callback(openHelper).build();
        // The configured factory creates the real helper, and the RoomOpenHelper above receives
        // its create, upgrade and open callbacks.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public void clearAllTables() {
        // Room's check against running this blocking work on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Removes every row but keeps the table and its schema.
            db.execSQL("DELETE FROM `records`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block still ends the transaction when the delete throws, and the
            // checkpoint then runs so that the write-ahead log is folded back into the database
            // file.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while one is still open,
            // such as a transaction the caller has around this call.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // No shadow tables and no views, so records is the only table whose changes are tracked.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "records");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        // There are no automatic migrations, so a fresh empty list is returned.
        return new ArrayList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Likewise, no auto-migration spec classes have to be supplied.
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap typeConverters = new HashMap();
        // Maps the DAO to the converter classes that RecordDao_Impl declares it needs.
        typeConverters.put(RecordDao.class, RecordDao_Impl.getRequiredConverters());
        return typeConverters;
    }

    @Override
    public RecordDao recordDao() {
        RecordDao dao;
        // Fast path without a lock once the DAO exists; the synchronized block below creates it at
        // most once per database instance, even with racing callers.
        if (this._recordDao != null) {
            return this._recordDao;
        }
        synchronized (this) {
            if (this._recordDao == null) {
                this._recordDao = new RecordDao_Impl(this);
            }
            dao = this._recordDao;
        }
        return dao;
    }
}
