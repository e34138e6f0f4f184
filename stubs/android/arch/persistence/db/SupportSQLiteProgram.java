// Replacement for the unserved library Room 1.1.1 (android.arch.persistence): the runtime the app's
// generated *_Impl classes call, on the framework SQLite.
package android.arch.persistence.db;

import java.io.Closeable;

/** Binds the arguments of a statement or query; indexes start at 1. */
public interface SupportSQLiteProgram extends Closeable {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void clearBindings();
}
