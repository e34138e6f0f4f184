// Replacement for the unserved library Room 1.1.1 (android.arch.persistence): the runtime the app's
// generated *_Impl classes call, on the framework SQLite.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tables of the database whose changes observers may follow. This app registers no observers,
 * so it only keeps the table names and the database it was started on.
 */
public class InvalidationTracker {
    private final RoomDatabase mDatabase;
    private final List<String> mTableNames;
    private volatile SupportSQLiteDatabase mInitializedDatabase;

    public InvalidationTracker(RoomDatabase database, String... tableNames) {
        mDatabase = database;
        mTableNames = Collections.unmodifiableList(Arrays.asList(tableNames));
    }

    void internalInit(SupportSQLiteDatabase database) {
        mInitializedDatabase = database;
    }

    public List<String> getTableNames() {
        return mTableNames;
    }

    public boolean isInitialized() {
        return mInitializedDatabase != null;
    }
}
