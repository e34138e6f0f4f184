/*
 * Carries out the DynamicLookDao operations by hand against a RoomDatabase, turning DynamicLook
 * objects into rows of DYNAMIC_LOOK_ID and back. The constructor builds the statements once and
 * the methods share them. Each write runs inside a transaction that is marked successful only
 * after its statement runs, so a throw leaves it to be rolled back by endTransaction. Reads take a
 * pooled RoomSQLiteQuery, map the cursor into a new list, and close and release both whatever
 * happens. The nullable upload flag is stored as 1, 0 or NULL and read back the same way.
 */
package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.velviria.feelsowarm.database.dynamic.DynamicLook;

import java.util.ArrayList;
import java.util.List;

/**
 * Needed because the fields and result lists use raw types, which makes calls such as insert on
 * the raw adapter and add on the raw list unchecked.
 */
@SuppressWarnings("unchecked")
public class DynamicLookDaoImpl implements DynamicLookDao {
    /**
     * Every method here uses this database for its transactions and queries, and the adapters and
     * shared statements below are built on it too.
     */
    private final RoomDatabase __database;
    /**
     * Uses INSERT OR REPLACE, so a row that conflicts on a unique key is replaced rather than
     * rejected.
     */
    private final EntityInsertionAdapter __insertionAdapterOflookdb;
    /**
     * Both shared statements are reusable: a caller acquires one, runs it and must release it so
     * the next call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfUpdate;

    public DynamicLookDaoImpl(RoomDatabase __db) {
        this.__database = __db;
        this.__insertionAdapterOflookdb = new EntityInsertionAdapter<DynamicLook>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `DYNAMIC_LOOK_ID`(`id`,`isUpload`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DynamicLook value) {
                // Placeholder 1 is the string id; a null id is bound as SQL NULL instead of being
                // passed to bindString.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                Integer _tmp;
                // The nullable upload flag becomes 1 for true, 0 for false and NULL for null, so
                // all three states survive a round trip through queryDynamicLook.
                if(value.getUpload() == null)
                {
                    _tmp = null;
                } else
                {
                    _tmp = Integer.valueOf(value.getUpload() ? 1 : 0);
                }
                if(_tmp == null)
                {
                    stmt.bindNull(2);
                } else
                {
                    stmt.bindLong(2, _tmp.intValue());
                }
            }
        };

        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DYNAMIC_LOOK_ID";
            }
        };

        this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE DYNAMIC_LOOK_ID SET  isUpload=?";
            }
        };

    }


    @Override
    public void insert(DynamicLook dynamicLook) {
        // The insert is wrapped in a transaction, so setTransactionSuccessful is reached only if
        // the insert did not throw; otherwise endTransaction rolls it back.
        this.__database.beginTransaction();
        try {
            this.__insertionAdapterOflookdb.insert(dynamicLook);
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to the pool even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__database.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void update(Boolean value) {
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdate.acquire();
        this.__database.beginTransaction();

        try {
            Integer _tmp;
            // Example: update(true) binds 1, update(false) binds 0 and update(null) binds NULL,
            // and that value lands on every row.
            if (value == null) {
                _tmp = null;
            } else {
                _tmp = Integer.valueOf(value ? 1 : 0);
            }
            if (_tmp == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindLong(1, _tmp.intValue());
            }

            _stmt.executeUpdateDelete();
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
            this.__preparedStmtOfUpdate.release(_stmt);
        }

    }

    @Override
    public List<DynamicLook> queryDynamicLook() {
        String _sql = "SELECT * FROM DYNAMIC_LOOK_ID";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__database.query(_statement);

        Boolean _tmpIsUpload;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfIsUpload = _cursor.getColumnIndexOrThrow("isUpload");

            // Sized from the cursor's row count; an empty table gives an empty list, not null.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DynamicLook look = new DynamicLook();
                String _tmpId = _cursor.getString(_cursorIndexOfId);
                look.setId(_tmpId);
                // isNull is checked first so that a stored NULL stays null instead of being read
                // as a number.
                Integer _tmp = _cursor.isNull(_cursorIndexOfIsUpload) ? null : _cursor.getInt(_cursorIndexOfIsUpload);

                if (_tmp == null) {
                    _tmpIsUpload = null;
                } else {
                    // Any nonzero value reads as true: 1 gives true and 0 gives false.
                    _tmpIsUpload = _tmp != 0;
                }

                look.setUpload(_tmpIsUpload);
                _result.add(look);
            }

        } finally {
            // The cursor is closed and the query handed back to its pool even if mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }


        return _result;
    }

    @Override
    public List<DynamicLook> queryDynamicLook(int dynamicId) {
        String _sql = "SELECT * FROM DYNAMIC_LOOK_ID WHERE id = ? ";
        // There is one placeholder, so the pooled query gets one argument slot; the int id is
        // widened to long to bind it.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, (long) dynamicId);
        Cursor _cursor = this.__database.query(_statement);

        Boolean _tmpIsUpload;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfIsUpload = _cursor.getColumnIndexOrThrow("isUpload");

            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DynamicLook look = new DynamicLook();
                String _tmpId = _cursor.getString(_cursorIndexOfId);
                look.setId(_tmpId);
                Integer _tmp = _cursor.isNull(_cursorIndexOfIsUpload) ? null : _cursor.getInt(_cursorIndexOfIsUpload);

                if (_tmp == null) {
                    _tmpIsUpload = null;
                } else {
                    _tmpIsUpload = _tmp != 0;
                }

                look.setUpload(_tmpIsUpload);
                _result.add(look);
            }

        } finally {
            _cursor.close();
            _statement.release();
        }


        return _result;
    }
}
