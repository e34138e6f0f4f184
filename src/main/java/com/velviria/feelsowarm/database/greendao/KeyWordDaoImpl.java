/*
 * Carries out the KeyWordDao operations by hand against a RoomDatabase, mapping KeyWord objects to
 * rows of KEY_WORD_V2 that hold an id, the keyword text and an isHot flag. The constructor builds
 * one adapter each for insert, delete and update, plus a shared statement that clears the table.
 * Each write method runs its adapter or statement in its own transaction, which commits only if
 * nothing threw. The five query methods differ only in their SQL and bound argument and repeat the
 * same cursor-to-KeyWord mapping, so a column change must be made in all five and in the three
 * adapters. isHot is stored as 1 or 0, and that is how the hot and history queries tell the two
 * kinds apart.
 */
package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.velviria.feelsowarm.database.entity.search.KeyWord;

import java.util.ArrayList;
import java.util.List;

/**
 * Needed because the adapters and result lists are raw types, which makes calls on them unchecked.
 */
@SuppressWarnings("unchecked")
public class KeyWordDaoImpl implements KeyWordDao {

    /**
     * Every method here uses this database for its transactions and queries, and each adapter and
     * shared statement below is built on it.
     */
    private final RoomDatabase __database;
    /**
     * Uses INSERT OR REPLACE, so a keyword row that conflicts on a unique key is replaced rather
     * than rejected.
     */
    private final EntityInsertionAdapter __insertionAdapterOfkeyWord;
    /**
     * The deletion and update adapters both find their row by id alone.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfkeyWord;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfkeyWord;
    /**
     * A reusable statement that deleteHistory acquires and must release after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteHistory;


    public KeyWordDaoImpl(RoomDatabase __db) {
        this.__database = __db;
        this.__insertionAdapterOfkeyWord = new EntityInsertionAdapter<KeyWord>(__db) {
            @Override
            public String createQuery() {
                // sql的占位符写法类似于preparedstatement
                return "INSERT OR REPLACE INTO `KEY_WORD_V2`(`id`,`keyWord`,`isHot`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, KeyWord value) {
                // Column 1 is the Long id; a null id is bound as NULL.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, ((long) value.getId()));
                }

                if (value.getKeyWord() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getKeyWord());
                }

                // isHot is always bound as 1 or 0 and never NULL, which matches the isHot = 1 and
                // isHot = 0 filters in the queries.
                stmt.bindLong(3, value.getIsHot() ? 1 : 0);
            }
        };

        // Deletes by id only; the keyword text and flag of the object passed in are ignored, and
        // an id that has no row deletes nothing.
        this.__deletionAdapterOfkeyWord = new EntityDeletionOrUpdateAdapter<KeyWord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `KEY_WORD_V2` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, KeyWord value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, ((long) value.getId()));
                }

            }
        };

        // Four placeholders: 1 to 3 set the new values and 4 is the WHERE id, so the id is bound
        // twice from the same getter and the stored id never changes. OR ABORT makes a constraint
        // violation fail this statement, and the error reaches the caller.
        this.__updateAdapterOfkeyWord = new EntityDeletionOrUpdateAdapter<KeyWord>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `KEY_WORD_V2` SET `id` = ?,`keyWord` = ?,`isHot` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, KeyWord value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, ((long) value.getId()));
                }

                if (value.getKeyWord() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getKeyWord());
                }

                stmt.bindLong(3, (long) (value.getIsHot() ? 1 : 0));
                // Placeholder 4 repeats the id as the key; with a null id, WHERE id = NULL matches
                // no row, so nothing is updated.
                if (value.getId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, ((long) value.getId()));
                }

            }
        };

        this.__preparedStmtOfDeleteHistory = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM KEY_WORD_V2";
            }
        };
    }

    @Override
    public void insert(KeyWord keyword) {
        // The insert is wrapped in a transaction that commits only if it did not throw; otherwise
        // endTransaction rolls it back.
        this.__database.beginTransaction();

        try {
            this.__insertionAdapterOfkeyWord.insert(keyword);
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
        }
    }

    @Override
    public void delete(KeyWord keyword) {
        this.__database.beginTransaction();

        try {
            // handle runs the bound DELETE for this one entity; the number of rows it affected is
            // not used here.
            this.__deletionAdapterOfkeyWord.handle(keyword);
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
        }

    }

    @Override
    public void update(KeyWord keyword) {
        this.__database.beginTransaction();

        try {
            // Same transaction pattern as delete; an object whose id matches no row leaves the
            // table unchanged.
            this.__updateAdapterOfkeyWord.handle(keyword);
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
        }
    }

    @Override
    public void deleteHistory() {
        // There is no WHERE clause, so this clears the whole table, hot keywords included, not
        // only the user's history. The statement is released in finally after endTransaction.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteHistory.acquire();
        this.__database.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
            this.__preparedStmtOfDeleteHistory.release(_stmt);
        }

    }

    @Override
    public List<KeyWord> queryHistoryLimit() {
        // Returns at most 10 history rows, highest id first; for example, history ids 3 to 15 come
        // back as 15 down to 6.
        String _sql = "SELECT * FROM KEY_WORD_V2 WHERE isHot = 0 ORDER BY id DESC LIMIT 10";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__database.query(_statement);

        boolean _tmpIsHot;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
            int _cursorIndexOfIsHot = _cursor.getColumnIndexOrThrow("isHot");


            // Sized from the row count; no matching rows gives an empty list, not null.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                KeyWord keyWord = new KeyWord();
                Long _tmpId;
                // id may be NULL in the table, so it is read into a Long that can stay null.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                keyWord.setId(_tmpId);
                String _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                keyWord.setKeyWord(_tmpKeyWord);
                // A nonzero value reads as true; the WHERE clause has already kept only rows
                // stored as 0, so every entry here comes back false.
                _tmpIsHot = _cursor.getInt(_cursorIndexOfIsHot) != 0;
                keyWord.setIsHot(_tmpIsHot);
                _result.add(keyWord);
            }
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<KeyWord> queryHistory() {
        // The same query and mapping as queryHistoryLimit, without the 10-row cap.
        String _sql = "SELECT * FROM KEY_WORD_V2 WHERE isHot = 0 ORDER BY id DESC";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__database.query(_statement);

        boolean _tmpIsHot;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
            int _cursorIndexOfIsHot = _cursor.getColumnIndexOrThrow("isHot");


            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                KeyWord keyWord = new KeyWord();
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                keyWord.setId(_tmpId);
                String _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                keyWord.setKeyWord(_tmpKeyWord);
                _tmpIsHot = _cursor.getInt(_cursorIndexOfIsHot) != 0;
                keyWord.setIsHot(_tmpIsHot);
                _result.add(keyWord);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<KeyWord> queryAllHotKeyWord() {
        // Returns hot keywords only; there is no ORDER BY, so the order is whatever SQLite
        // returns.
        String _sql = "SELECT * FROM KEY_WORD_V2 WHERE isHot = 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__database.query(_statement);

        boolean _tmpIsHot;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
            int _cursorIndexOfIsHot = _cursor.getColumnIndexOrThrow("isHot");


            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                KeyWord keyWord = new KeyWord();
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                keyWord.setId(_tmpId);
                String _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                keyWord.setKeyWord(_tmpKeyWord);
                _tmpIsHot = _cursor.getInt(_cursorIndexOfIsHot) != 0;
                keyWord.setIsHot(_tmpIsHot);
                _result.add(keyWord);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<KeyWord> queryAll() {
        // Returns every row, hot and history alike, in no guaranteed order.
        String _sql = "SELECT * FROM KEY_WORD_V2";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__database.query(_statement);

        boolean _tmpIsHot;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
            int _cursorIndexOfIsHot = _cursor.getColumnIndexOrThrow("isHot");


            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                KeyWord keyWord = new KeyWord();
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                keyWord.setId(_tmpId);
                String _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                keyWord.setKeyWord(_tmpKeyWord);
                _tmpIsHot = _cursor.getInt(_cursorIndexOfIsHot) != 0;
                keyWord.setIsHot(_tmpIsHot);
                _result.add(keyWord);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }

    @Override
    public List<KeyWord> queryByKeyword(String keyword) {
        String _sql = "SELECT * FROM KEY_WORD_V2 WHERE keyWord = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null keyword is bound as NULL, and since keyWord = NULL is never true in SQL, that
        // call returns an empty list.
        if (keyword == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, keyword);
        }

        Cursor _cursor = this.__database.query(_statement);
        boolean _tmpIsHot;
        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
            int _cursorIndexOfIsHot = _cursor.getColumnIndexOrThrow("isHot");


            // More than one row can match if the same text was stored under different ids, so a
            // list is returned.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                KeyWord keyWord = new KeyWord();
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                keyWord.setId(_tmpId);
                String _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                keyWord.setKeyWord(_tmpKeyWord);
                _tmpIsHot = _cursor.getInt(_cursorIndexOfIsHot) != 0;
                keyWord.setIsHot(_tmpIsHot);
                _result.add(keyWord);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
