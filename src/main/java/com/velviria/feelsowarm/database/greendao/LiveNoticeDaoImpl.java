/*
 * Carries out LiveNoticeDao by hand against a RoomDatabase, mapping LiveNotice objects to the six
 * text columns of LIVE_NOTICE_V2. The constructor builds the insert and update adapters and a
 * shared delete-all statement once. Each write runs in its own transaction, which commits only if
 * the statement did not throw, and the shared statement is released in finally. queryLiveNotice
 * reads at most one row into a list, then closes its cursor and releases the pooled query. Every
 * column, id included, is a nullable string that is bound with bindString, or with bindNull when
 * the field is null.
 */
package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.velviria.feelsowarm.database.entity.live.LiveNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * Needed because the adapters and the result list are raw types, which makes calls on them
 * unchecked.
 */
@SuppressWarnings("unchecked")
public class LiveNoticeDaoImpl implements LiveNoticeDao {
    /**
     * Every method here uses this database for its transactions and queries, and both adapters and
     * the shared statement are built on it.
     */
    private final RoomDatabase __database;
    /**
     * Uses INSERT OR REPLACE, so a notice that conflicts on a unique key replaces the stored row
     * instead of failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfliveNotice;
    /**
     * Updates the row whose id equals the id of the notice passed in.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfliveNotice;
    /**
     * A reusable statement that deleteAll acquires and must release after each use.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public LiveNoticeDaoImpl(RoomDatabase __db) {
        this.__database = __db;
        this.__insertionAdapterOfliveNotice = new EntityInsertionAdapter<LiveNotice>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `LIVE_NOTICE_V2`(`id`,`avatarUrl`,`guest`,`notice`,`startTime`,`tag`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LiveNotice value) {
                // Placeholders follow the INSERT column order (id, avatarUrl, guest, notice,
                // startTime, tag), and each null field becomes NULL.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getAvatarUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatarUrl());
                }

                if (value.getGuest() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getGuest());
                }

                if (value.getNotice() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getNotice());
                }

                // startTime is a string and is bound as text, so it is stored exactly as the
                // object holds it.
                if (value.getStartTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getStartTime());
                }

                if (value.getTag() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTag());
                }

            }
        };

        this.__updateAdapterOfliveNotice = new EntityDeletionOrUpdateAdapter<LiveNotice>(__db) {
            @Override
            public String createQuery() {
                // Seven placeholders: 1 to 6 set the columns and 7 is the WHERE id. A notice with
                // no matching id updates nothing, and OR ABORT fails the statement on a constraint
                // violation.
                return "UPDATE OR ABORT `LIVE_NOTICE_V2` SET `id` = ?,`avatarUrl` = ?,`guest` = ?,`notice` = ?,`startTime` = ?,`tag` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LiveNotice value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getAvatarUrl() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatarUrl());
                }

                if (value.getGuest() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getGuest());
                }

                if (value.getNotice() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getNotice());
                }

                if (value.getStartTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getStartTime());
                }

                if (value.getTag() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTag());
                }

                // Placeholder 7 repeats the id as the key; a null id matches no row, because id =
                // NULL is never true.
                if (value.getId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getId());
                }

            }
        };

        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM LIVE_NOTICE_V2";
            }
        };
    }

    @Override
    public void insert(LiveNotice notice) {
        // The insert is wrapped in a transaction that commits only if it did not throw; otherwise
        // endTransaction rolls it back.
        this.__database.beginTransaction();

        try {
            this.__insertionAdapterOfliveNotice.insert(notice);
            this.__database.setTransactionSuccessful();
        } finally {
            this.__database.endTransaction();
        }
    }

    @Override
    public void update(LiveNotice notice) {
        this.__database.beginTransaction();

        try {
            // handle runs the bound UPDATE for this one notice; the number of rows it affected is
            // not used here.
            this.__updateAdapterOfliveNotice.handle(notice);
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
    public List<LiveNotice> queryLiveNotice() {
        String _sql = "SELECT * FROM LIVE_NOTICE_V2 LIMIT 1";
        // There are no arguments to bind, hence an argument count of 0 for the pooled query.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.__database.query(_statement);

        List _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
            int _cursorIndexOfGuest = _cursor.getColumnIndexOrThrow("guest");
            int _cursorIndexOfNotice = _cursor.getColumnIndexOrThrow("notice");
            int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");

            // Because of LIMIT 1 the count is 0 or 1, so the list is either empty or holds a
            // single notice.
            _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                LiveNotice liveNotice = new LiveNotice();
                String _tmpId;
                // Each column is read in the same order the adapters bind them and goes straight
                // into its setter.
                _tmpId = _cursor.getString(_cursorIndexOfId);
                liveNotice.setId(_tmpId);
                String _tmpAvatarUrl;
                _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                liveNotice.setAvatarUrl(_tmpAvatarUrl);
                String _tmpGuest;
                _tmpGuest = _cursor.getString(_cursorIndexOfGuest);
                liveNotice.setGuest(_tmpGuest);
                String _tmpNotice;
                _tmpNotice = _cursor.getString(_cursorIndexOfNotice);
                liveNotice.setNotice(_tmpNotice);
                String _tmpStartTime;
                _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                liveNotice.setStartTime(_tmpStartTime);
                String _tmpTag;
                _tmpTag = _cursor.getString(_cursorIndexOfTag);
                liveNotice.setTag(_tmpTag);
                _result.add(liveNotice);
            }
        } finally {
            // The cursor is closed and the pooled query released even if mapping the row throws.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
