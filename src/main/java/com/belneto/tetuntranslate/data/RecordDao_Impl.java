/*
 * Implements the record DAO on Room. Three statement holders are built once in the constructor and
 * reused. Writes go through CoroutinesRoom.execute inside an explicit transaction, and reads are
 * Flows that rerun their query whenever Room reports a change to records. A write commits only
 * when setTransactionSuccessful runs before endTransaction, so an exception rolls it back and
 * resumes the caller with that exception.
 */
package com.belneto.tetuntranslate.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of RecordDao on the records table, in the shape of Room's generated DAOs.
 */
public final class RecordDao_Impl implements RecordDao {
    private final RoomDatabase __db;

    /**
     * Inserts a Record and yields its new row id. The bind order must match the column list in
     * createQuery.
     */
    private final EntityInsertionAdapter<Record> __insertionAdapterOfRecord;

    private final EntityDeletionOrUpdateAdapter<Record> __deletionAdapterOfRecord;

    private final SharedSQLiteStatement __preparedStmtOfSetFavorite;

    public RecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
            @Override
            protected String createQuery() {
                // An id of 0 becomes NULL, so SQLite assigns the next row id.
                return "INSERT OR ABORT INTO `records` (`id`,`source`,`result`,`fromLang`,`toLang`,`timestamp`,`favorite`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Record entity) {
                // Parameter 1 feeds nullif, so a record with id 0 gets a new id and any other id
                // is stored as given. INSERT OR ABORT then fails on an id already in the table.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getSource());
                statement.bindString(3, entity.getResult());
                statement.bindString(4, entity.getFromLang());
                statement.bindString(5, entity.getToLang());
                statement.bindLong(6, entity.getTimestamp());
                // favorite is stored as 1 or 0 and read back as true when non-zero.
                statement.bindLong(7, entity.getFavorite() ? 1 : 0);
            }
        };
        // Deletes by primary key alone; the other fields of the Record are not compared. A Record
        // still at id 0 matches no row stored by insert here, since nullif never stores 0.
        this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `records` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Record entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        // One compiled UPDATE is shared across calls, so every acquire must be paired with a
        // release.
        this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "UPDATE records SET favorite = ? WHERE id = ?";
            }
        };
    }

    @Override
    public Object insert(final Record record, final Continuation<? super Long> $completion) {
        // With inTransaction set to true, Room runs the Callable on its transaction executor and
        // suspends the caller until it returns.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                __db.beginTransaction();
                try {
                    Long _result = __insertionAdapterOfRecord.insertAndReturnId(record);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object setFavorite(final long id, final boolean favorite, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement _stmt = __preparedStmtOfSetFavorite.acquire();
                // Indices follow the placeholders: 1 is favorite, 2 is id. An id with no row
                // updates nothing and raises no error.
                _stmt.bindLong(1, favorite ? 1 : 0);
                _stmt.bindLong(2, id);
                try {
                    __db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        __db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    // Released in the outer finally, so the shared statement goes back even when
                    // the transaction throws.
                    __preparedStmtOfSetFavorite.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object delete(final Record record, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // The count of deleted rows is discarded.
                    __deletionAdapterOfRecord.handle(record);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Flow<List<Record>> favorites() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM records WHERE favorite = ? ORDER BY timestamp DESC", 1);
        // Binds favorite = 1, so only favorited rows are listed.
        _statement.bindLong(1, 1);
        return __recordsFlow(_statement);
    }

    @Override
    public Flow<List<Record>> history() {
        return __recordsFlow(RoomSQLiteQuery.acquire("SELECT * FROM records ORDER BY timestamp DESC", 0));
    }

    /**
     * Runs the query again each time the records table changes, newest rows first as the SQL
     * orders them.
     */
    private Flow<List<Record>> __recordsFlow(final RoomSQLiteQuery _statement) {
        // Room watches the records table and calls this Callable again on each change. The false
        // argument means the query runs without a transaction.
        return CoroutinesRoom.createFlow(__db, false, new String[] {"records"}, new Callable<List<Record>>() {
            @Override
            public List<Record> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
                    int _cursorIndexOfFromLang = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLang");
                    int _cursorIndexOfToLang = CursorUtil.getColumnIndexOrThrow(_cursor, "toLang");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
                    // Sized from the row count so the list does not grow while filling.
                    List<Record> _result = new ArrayList<Record>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The constructor order is id, source, result, fromLang, toLang,
                        // timestamp, favorite. The indices were looked up by name, so the column
                        // order in the table does not matter.
                        _result.add(new Record(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfSource), _cursor.getString(_cursorIndexOfResult), _cursor.getString(_cursorIndexOfFromLang), _cursor.getString(_cursorIndexOfToLang), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getInt(_cursorIndexOfFavorite) != 0));
                    }
                    return _result;
                } finally {
                    // Closed after every run, including when a column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Every run of the flow reuses this query object. It is released to Room's pool
                // only when the Callable is garbage-collected, not after each query.
                _statement.release();
            }
        });
    }

    /**
     * The records table needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
