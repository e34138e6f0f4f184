// Replacement for the unserved library Room 1.1.1 (android.arch.persistence): the runtime the app's
// generated *_Impl classes call, on the framework SQLite.
package android.arch.persistence.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;

/** Moves a database from startVersion to endVersion. */
public abstract class Migration {
    public final int startVersion;
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public abstract void migrate(SupportSQLiteDatabase database);
}
