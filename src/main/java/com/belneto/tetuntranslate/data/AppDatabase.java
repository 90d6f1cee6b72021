package com.belneto.tetuntranslate.data;

import C2.f_2;
import C2.j_2;

import I2.k_2;

import android.content.Context;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * volatile makes the double-checked read in get see a fully built instance.
     */
    private static volatile AppDatabase INSTANCE;
    public static final Companion Companion = new Companion(null);

    public abstract RecordDao recordDao();

    public static final class Companion {
        private Companion() {
        }

        public Companion(f_2 marker) {
            this();
        }

        public final AppDatabase get(Context context) {
            j_2.e("context", context);
            AppDatabase appDatabase = AppDatabase.INSTANCE;
            if (appDatabase == null) {
                synchronized (this) {
                    // Re-read under the lock so two threads passing the first check build only one
                    // database.
                    appDatabase = AppDatabase.INSTANCE;
                    if (appDatabase == null) {
                        // The application context keeps the singleton from holding on to an
                        // Activity.
                        Context applicationContext = context.getApplicationContext();
                        j_2.d("getApplicationContext(...)", applicationContext);
                        if (k_2.L("translator.db")) {
                            throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                        }
                        appDatabase = (AppDatabase) new RoomDatabase.Builder<>(applicationContext).a();
                        AppDatabase.INSTANCE = appDatabase;
                    }
                }
            }
            return appDatabase;
        }
    }
}
