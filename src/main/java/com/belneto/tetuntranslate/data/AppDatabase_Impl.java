package com.belneto.tetuntranslate.data;

import C2.j_2;

import I2.k_2;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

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

import o2.i_2;
import o2.p_2;
import o2.s_2;

import p2.g_2;

/**
 * Room implementation of AppDatabase with the single records table, and no foreign keys or indices
 * expected.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile RecordDao _recordDao;

    @Override
    public o0.b_2 createOpenHelper(DatabaseConfiguration configuration) {
        // The open helper is given version 1 and uses these callbacks to create, migrate and
        // validate the schema.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(o0.a_2 db) {
                // IF NOT EXISTS lets this run against a file that already holds the table.
                db.x("CREATE TABLE IF NOT EXISTS `records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `result` TEXT NOT NULL, `fromLang` TEXT NOT NULL, `toLang` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `favorite` INTEGER NOT NULL)");
                db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash beside the tables. It belongs to the records
                // definition above and changes with it.
                db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b2d6da4f8ec432920413548b9b4162be')");
            }

            @Override
            public void dropAllTables(o0.a_2 db) {
                db.x("DROP TABLE IF EXISTS `records`");
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).getClass();
                    }
                }
            }

            @Override
            public void onCreate(o0.a_2 db) {
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).getClass();
                        j_2.e("db", db);
                    }
                }
            }

            @Override
            public void onOpen(o0.a_2 db) {
                // mDatabase and the invalidation tracker are set up before any callback sees the
                // open database.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List list = AppDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).getClass();
                        j_2.e("db", db);
                    }
                }
            }

            @Override
            public void onPreMigrate(o0.a_2 db) {
                j_2.e("db", db);
                p2.b_2 triggerNames = new p2.b_2();
                // Trigger names are gathered into a set, and the cursor is finished before
                // anything is dropped. The DROPs therefore never run while the sqlite_master query
                // is still being read.
                Cursor cursor = db.g0("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (cursor.moveToNext()) {
                        triggerNames.add(cursor.getString(0));
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        Z0.a_2.n(cursor, th);
                    }
                }
                Z0.a_2.n(cursor, null);
                ListIterator iterator = i_2.b(triggerNames).listIterator(0);
                while (iterator.hasNext()) {
                    String str = (String) iterator.next();
                    j_2.d("triggerName", str);
                    // Only triggers tested against the room_fts_content_sync_ prefix are dropped;
                    // other triggers survive the migration.
                    if (k_2.P(str, "room_fts_content_sync_", false)) {
                        db.x("DROP TRIGGER IF EXISTS ".concat(str));
                    }
                }
            }

            @Override
            public void onPostMigrate(o0.a_2 db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(o0.a_2 db) {
                // Expected shape of records: seven non-null columns with no defaults, and id as
                // the only primary key column (position 1).
                HashMap map = new HashMap(7);
                map.put("id", new m0.c_2.a_2("id", "INTEGER", true, 1, null, 1));
                map.put("source", new m0.c_2.a_2("source", "TEXT", true, 0, null, 1));
                map.put("result", new m0.c_2.a_2("result", "TEXT", true, 0, null, 1));
                map.put("fromLang", new m0.c_2.a_2("fromLang", "TEXT", true, 0, null, 1));
                map.put("toLang", new m0.c_2.a_2("toLang", "TEXT", true, 0, null, 1));
                map.put("timestamp", new m0.c_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
                map.put("favorite", new m0.c_2.a_2("favorite", "INTEGER", true, 0, null, 1));
                // No foreign keys and no indices are expected, so any found in the table fails
                // validation.
                m0.c_2 expected = new m0.c_2(map, new HashSet(0), new HashSet(0));
                j_2.e("database", db);

                Map columns;
                // table_info gives one row per column with its name, type, notnull flag, pk
                // position and default.
                Cursor columnCursor = db.g0("PRAGMA table_info(`records`)");
                try {
                    // A result without columns yields s_2.b as the column map.
                    if (columnCursor.getColumnCount() <= 0) {
                        columns = s_2.b;
                    } else {
                        int nameColumn = columnCursor.getColumnIndex("name");
                        int typeColumn = columnCursor.getColumnIndex("type");
                        int notNullColumn = columnCursor.getColumnIndex("notnull");
                        int primaryKeyColumn = columnCursor.getColumnIndex("pk");
                        int defaultValueColumn = columnCursor.getColumnIndex("dflt_value");
                        p2.c_2 columnMap = new p2.c_2();
                        while (columnCursor.moveToNext()) {
                            String name = columnCursor.getString(nameColumn);
                            String type = columnCursor.getString(typeColumn);
                            boolean notNull = columnCursor.getInt(notNullColumn) != 0;
                            int primaryKeyPosition = columnCursor.getInt(primaryKeyColumn);
                            String defaultValue = columnCursor.getString(defaultValueColumn);
                            j_2.d("name", name);
                            j_2.d("type", type);
                            columnMap.put(name, new m0.c_2.a_2(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                        }
                        columns = columnMap.c();
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        Z0.a_2.n(columnCursor, th);
                    }
                }
                Z0.a_2.n(columnCursor, null);

                g_2 foreignKeys;
                // A key spanning several columns appears as several rows sharing one id, with seq
                // counting 0, 1 and so on.
                Cursor foreignKeyCursor = db.g0("PRAGMA foreign_key_list(`records`)");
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
                    p2.b_2 rows = new p2.b_2();
                    while (foreignKeyCursor.moveToNext()) {
                        // The first pass collects every (id, seq, from, to) row.
                        int id = foreignKeyCursor.getInt(rowIdColumn);
                        int seq = foreignKeyCursor.getInt(rowSeqColumn);
                        String from = foreignKeyCursor.getString(fromColumn);
                        j_2.d("cursor.getString(fromColumnIndex)", from);
                        String to = foreignKeyCursor.getString(toColumn);
                        j_2.d("cursor.getString(toColumnIndex)", to);
                        rows.add(new m0.c_2.c_3(id, seq, from, to));
                    }
                    p2.b_2 builtRows = i_2.b(rows);
                    // Rows are compared in sorted order
                    List sortedRows;
                    // Zero or one row needs no sorting.
                    if (builtRows.h() <= 1) {
                        sortedRows = p_2.u(builtRows);
                    } else {
                        Comparable[] sorted = (Comparable[]) builtRows.toArray(new Comparable[0]);
                        if (sorted.length > 1) {
                            Arrays.sort(sorted);
                        }
                        sortedRows = i_2.a(sorted);
                    }
                    // Rewinds the cursor for a second pass over the same rows.
                    foreignKeyCursor.moveToPosition(-1);
                    g_2 foreignKeySet = new g_2();
                    while (foreignKeyCursor.moveToNext()) {
                        // Only the seq 0 row of each key creates an entry, so a key is added once
                        // however many columns it has. For example, rows (id 0, seq 0, a to x) and
                        // (id 0, seq 1, b to y) give one key from [a, b] to [x, y], in sortedRows
                        // order.
                        if (foreignKeyCursor.getInt(seqColumn) == 0) {
                            int id = foreignKeyCursor.getInt(idColumn);
                            ArrayList fromColumns = new ArrayList();
                            ArrayList toColumns = new ArrayList();
                            Iterable iterable = sortedRows;
                            ArrayList matchingRows = new ArrayList();
                            for (Object obj : iterable) {
                                if (((m0.c_2.c_3) obj).b == id) {
                                    matchingRows.add(obj);
                                }
                            }
                            Iterator it = matchingRows.iterator();
                            while (it.hasNext()) {
                                m0.c_2.c_3 row = (m0.c_2.c_3) it.next();
                                fromColumns.add(row.d);
                                toColumns.add(row.e);
                            }
                            // Table and actions come from the seq 0 row; SQLite repeats them on
                            // every row of a key.
                            String table = foreignKeyCursor.getString(tableColumn);
                            j_2.d("cursor.getString(tableColumnIndex)", table);
                            String onDelete = foreignKeyCursor.getString(onDeleteColumn);
                            j_2.d("cursor.getString(onDeleteColumnIndex)", onDelete);
                            String onUpdate = foreignKeyCursor.getString(onUpdateColumn);
                            j_2.d("cursor.getString(onUpdateColumnIndex)", onUpdate);
                            foreignKeySet.add(new m0.c_2.b_2(table, onDelete, onUpdate, fromColumns, toColumns));
                        }
                    }
                    foreignKeys = i_2.c(foreignKeySet);
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        Z0.a_2.n(foreignKeyCursor, th);
                    }
                }
                Z0.a_2.n(foreignKeyCursor, null);

                // Stays null when the index information cannot be read completely
                g_2 indices = null;
                Cursor indexCursor = db.g0("PRAGMA index_list(`records`)");
                try {
                    int nameColumn = indexCursor.getColumnIndex("name");
                    int originColumn = indexCursor.getColumnIndex("origin");
                    int uniqueColumn = indexCursor.getColumnIndex("unique");
                    if (nameColumn != -1 && originColumn != -1 && uniqueColumn != -1) {
                        g_2 indexSet = new g_2();
                        boolean complete = true;
                        while (indexCursor.moveToNext()) {
                            // Only origin "c" indexes, made by CREATE INDEX, are compared. Those
                            // SQLite creates for UNIQUE or PRIMARY KEY constraints are skipped.
                            if (!"c".equals(indexCursor.getString(originColumn))) {
                                continue;
                            }
                            String indexName = indexCursor.getString(nameColumn);
                            boolean unique = indexCursor.getInt(uniqueColumn) == 1;
                            j_2.d("name", indexName);
                            m0.c_2.d_2 index = null;
                            Cursor infoCursor = db.g0("PRAGMA index_xinfo(`" + indexName + "`)");
                            try {
                                int seqnoColumn = infoCursor.getColumnIndex("seqno");
                                int cidColumn = infoCursor.getColumnIndex("cid");
                                int columnNameColumn = infoCursor.getColumnIndex("name");
                                int descColumn = infoCursor.getColumnIndex("desc");
                                if (seqnoColumn != -1 && cidColumn != -1 && columnNameColumn != -1 && descColumn != -1) {
                                    TreeMap treeMap = new TreeMap();
                                    TreeMap treeMap2 = new TreeMap();
                                    while (infoCursor.moveToNext()) {
                                        // Rows with a negative cid (the rowid or an expression)
                                        // are left out; only named table columns count.
                                        if (infoCursor.getInt(cidColumn) >= 0) {
                                            int seqno = infoCursor.getInt(seqnoColumn);
                                            String columnName = infoCursor.getString(columnNameColumn);
                                            String order = infoCursor.getInt(descColumn) > 0 ? "DESC" : "ASC";
                                            j_2.d("columnName", columnName);
                                            // Keyed by seqno so columns and their ASC/DESC orders
                                            // come out in index position order, e.g. seqno 1
                                            // before seqno 2.
                                            treeMap.put(Integer.valueOf(seqno), columnName);
                                            treeMap2.put(Integer.valueOf(seqno), order);
                                        }
                                    }
                                    Collection collectionValues = treeMap.values();
                                    j_2.d("columnsMap.values", collectionValues);
                                    List indexColumns = p_2.u((Iterable) collectionValues);
                                    Collection collectionValues2 = treeMap2.values();
                                    j_2.d("ordersMap.values", collectionValues2);
                                    index = new m0.c_2.d_2(indexName, unique, indexColumns, p_2.u((Iterable) collectionValues2));
                                }
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } finally {
                                    Z0.a_2.n(infoCursor, th);
                                }
                            }
                            Z0.a_2.n(infoCursor, null);
                            // One unreadable index marks the whole set incomplete and stops the
                            // scan.
                            if (index == null) {
                                complete = false;
                                break;
                            }
                            indexSet.add(index);
                        }
                        if (complete) {
                            indices = i_2.c(indexSet);
                        }
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        Z0.a_2.n(indexCursor, th);
                    }
                }
                Z0.a_2.n(indexCursor, null);

                m0.c_2 found = new m0.c_2(columns, foreignKeys, indices);
                // Any difference in columns, foreign keys or indices fails validation, with both
                // shapes in the message.
                if (!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult("records(com.belneto.tetuntranslate.data.Record).\n Expected:\n" + expected + "\n Found:\n" + found, false);
                }
                return new RoomOpenHelper.ValidationResult(null, true);
            }
        });
        Context context = configuration.a;
        j_2.e("context", context);
        // Opening is handed to configuration.c with the context, configuration.b and this open
        // helper.
        o0.b_2.b_3 helperConfiguration = new o0.b_2.b_3(context, configuration.b, openHelper);
        return configuration.c.a(helperConfiguration);
    }

    @Override
    public void clearAllTables() {
        // Must not run on the main thread.
        super.assertNotMainThread();
        o0.a_2 db = super.getOpenHelper().b0();
        try {
            // The delete runs in one transaction, so it clears either all records or none.
            super.beginTransaction();
            db.x("DELETE FROM `records`");
            super.setTransactionSuccessful();
        } finally {
            // This is in finally, so the checkpoint and VACUUM run even if the delete fails. They
            // come after endTransaction because SQLite cannot VACUUM inside a transaction.
            super.endTransaction();
            db.g0("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.i0()) {
                // Reclaims the file space freed by the delete.
                db.x("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap map = new HashMap(0);
        HashMap map2 = new HashMap(0);
        // Only the records table is tracked; both maps are empty.
        return new InvalidationTracker(this, map, map2, "records");
    }

    @Override
    public List<l0.a_2> getAutoMigrations(Map<Class<Object>, Object> specs) {
        // No automatic migrations are registered.
        return new ArrayList();
    }

    @Override
    public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap map = new HashMap();
        // The converters that RecordDao_Impl requires are registered under RecordDao.
        map.put(RecordDao.class, RecordDao_Impl.getRequiredConverters());
        return map;
    }

    @Override
    public RecordDao recordDao() {
        RecordDao dao;
        // The volatile field plus a re-check under the lock build at most one RecordDao_Impl.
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
