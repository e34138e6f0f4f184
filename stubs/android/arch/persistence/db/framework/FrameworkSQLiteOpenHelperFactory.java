// Replacement for the unserved library Room 1.1.1 (android.arch.persistence): the runtime the app's
// generated *_Impl classes call, on the framework SQLite.
package android.arch.persistence.db.framework;

import android.arch.persistence.db.SupportSQLiteOpenHelper;

/** Makes open helpers on android.database.sqlite. */
public final class FrameworkSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelper(configuration);
    }
}
