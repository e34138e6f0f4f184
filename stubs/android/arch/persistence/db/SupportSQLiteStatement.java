// Replacement for the unserved library Room 1.1.1 (android.arch.persistence): the runtime the app's
// generated *_Impl classes call, on the framework SQLite.
package android.arch.persistence.db;

/** A compiled statement. */
public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    void execute();

    /** Rows changed by an UPDATE or DELETE. */
    int executeUpdateDelete();

    /** Row id of the inserted row, or -1. */
    long executeInsert();

    long simpleQueryForLong();

    String simpleQueryForString();
}
