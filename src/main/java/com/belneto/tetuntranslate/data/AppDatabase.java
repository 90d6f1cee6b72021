/*
 * Provides one process-wide Room database file, translator.db, built on first request from the
 * application context, with recordDao as its only DAO accessor.
 */
package com.belneto.tetuntranslate.data;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * volatile so that a thread reading a non-null instance outside the lock sees a fully built
     * database.
     */
    private static volatile AppDatabase INSTANCE;
    public static final Companion Companion = new Companion();

    public abstract RecordDao recordDao();

    public static final class Companion {
        private Companion() {
        }

        public final AppDatabase get(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            AppDatabase appDatabase = AppDatabase.INSTANCE;
            // The second read inside the lock stops two racing threads from each building a
            // database; later calls skip the lock entirely.
            if (appDatabase == null) {
                synchronized (this) {
                    appDatabase = AppDatabase.INSTANCE;
                    if (appDatabase == null) {
                        // The application context is used so the singleton does not keep the
                        // caller's activity alive.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                        appDatabase = Room.databaseBuilder(applicationContext, AppDatabase.class, "translator.db").build();
                        AppDatabase.INSTANCE = appDatabase;
                    }
                }
            }
            return appDatabase;
        }
    }
}
