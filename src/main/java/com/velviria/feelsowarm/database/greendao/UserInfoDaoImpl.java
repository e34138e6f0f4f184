/*
 * Stores and reads `UserInfo` records in the `USER_INFO_V2` table using Room's statement adapters.
 * The constructor builds three reusable write statements: an insert-or-replace, an update matched
 * on `id`, and a delete of every row. Each write method runs its statement inside a transaction
 * that commits only if `setTransactionSuccessful` is reached. The two read methods run SELECT
 * queries and turn each cursor row into a new `UserInfo`. The `extension` column is stored as JSON
 * text through `UserInfo.ExtensionConverter` on the way in and parsed back on the way out, so both
 * binding adapters and both readers must agree on the same 16 column names and their order.
 */
package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDaoImpl implements UserInfoDao {
    /**
     * Shared by every statement and query here; it also supplies the
     * `begin`/`setTransactionSuccessful`/`end` transaction calls the write methods depend on.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Compiled once and reused; callers must `acquire` it before executing and `release` it
     * afterwards so the statement can be handed out again.
     */
    private final SharedSQLiteStatement deleteAllQuery;

    public UserInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        // Placeholder positions 1 to 16 must match the column list in `createQuery` one for one.
        // Each nullable string is checked first so a missing value is stored as SQL NULL instead
        // of being passed to `bindString`.
        this.insertionAdapter = new EntityInsertionAdapter<UserInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, UserInfo value) {
                if (value.getToken() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getToken());
                }

                if (value.getId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getId());
                }

                if (value.getIm_token() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIm_token());
                }

                // The numeric getters are bound straight through `bindLong` with no null branch,
                // so these columns always receive a number from the object.
                stmt.bindLong(4, value.getWf_id());
                stmt.bindLong(5, value.getWarm_id());
                if (value.getUser_name() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUser_name());
                }

                if (value.getPhone() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPhone());
                }

                stmt.bindLong(8, value.getGender());
                if (value.getAvatar() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAvatar());
                }

                stmt.bindLong(10, value.getBirthday());
                if (value.getSignature() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSignature());
                }

                if (value.getDescription() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDescription());
                }

                stmt.bindLong(13, value.getRechargeCionBalance());
                stmt.bindLong(14, value.getIncomeCionBalance());
                stmt.bindLong(15, value.getType());
                // The extension object is flattened to a JSON string before binding. If the
                // converter returns null, the column holds NULL, and `queryUser`/`queryUserById`
                // feed that same column back through `toExtensionBean`.
                String _tmp = UserInfo.ExtensionConverter.toJsonString(value.getExtension());
                if (_tmp == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp);
                }

            }

            @Override
            public String createQuery() {
                // With `OR REPLACE`, a new row that collides with an existing row on a unique or
                // primary key constraint deletes the old row and takes its place, so inserting an
                // already stored user overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `USER_INFO_V2`(`token`,`id`,`im_token`,`wf_id`,`warm_id`,`user_name`,`phone`,`gender`,`avatar`,`birthday`,`signature`,`description`,`mRechargeCionBalance`,`mIncomeCionBalance`,`type`,`extension`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds the same 16 values in the same order as the insert adapter, then one more value
        // for the WHERE clause.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, UserInfo value) {
                if (value.getToken() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getToken());
                }

                if (value.getId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getId());
                }

                if (value.getIm_token() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIm_token());
                }

                stmt.bindLong(4, value.getWf_id());
                stmt.bindLong(5, value.getWarm_id());
                if (value.getUser_name() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUser_name());
                }

                if (value.getPhone() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPhone());
                }

                stmt.bindLong(8, value.getGender());
                if (value.getAvatar() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAvatar());
                }

                stmt.bindLong(10, value.getBirthday());
                if (value.getSignature() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getSignature());
                }

                if (value.getDescription() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDescription());
                }

                stmt.bindLong(13, value.getRechargeCionBalance());
                stmt.bindLong(14, value.getIncomeCionBalance());
                stmt.bindLong(15, value.getType());
                String _tmp = UserInfo.ExtensionConverter.toJsonString(value.getExtension());
                if (_tmp == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp);
                }

                // Position 17 feeds `WHERE id = ?`. The same id is also written back at position
                // 2, so the row keeps its id: updating a user whose id is "a" rewrites only the
                // row with id "a". A null id binds NULL, and `id = NULL` matches no row in SQL, so
                // nothing is updated.
                if (value.getId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getId());
                }

            }

            @Override
            public String createQuery() {
                // `OR ABORT` makes a constraint conflict fail this statement and undo its changes.
                // Because the failure propagates out of `handle`, `update` then never marks its
                // transaction successful.
                return "UPDATE OR ABORT `USER_INFO_V2` SET `token` = ?,`id` = ?,`im_token` = ?,`wf_id` = ?,`warm_id` = ?,`user_name` = ?,`phone` = ?,`gender` = ?,`avatar` = ?,`birthday` = ?,`signature` = ?,`description` = ?,`mRechargeCionBalance` = ?,`mIncomeCionBalance` = ?,`type` = ?,`extension` = ? WHERE `id` = ?";
            }
        };
        // Takes no parameters, so nothing is bound before it runs; it empties the whole table.
        this.deleteAllQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM USER_INFO_V2";
            }
        };
    }


    @Override
    public void insert(UserInfo user) {
        // If the insert throws, `setTransactionSuccessful` is skipped and `endTransaction` in the
        // finally block rolls the transaction back instead of committing.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void update(UserInfo userInfo) {
        this.database.beginTransaction();

        try {
            // `handle` binds the object through `updateAdapter.bind` and runs the UPDATE. When no
            // row has a matching id, zero rows change and no error is raised.
            this.updateAdapter.handle(userInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction opens and released in the
        // finally block after `endTransaction`, so it goes back for reuse even when the delete
        // fails.
        SupportSQLiteStatement stmt = this.deleteAllQuery.acquire();
        this.database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllQuery.release(stmt);
        }

    }

    @Override
    public List<UserInfo> queryUser() {
        // `LIMIT 1` returns at most one row, so the list has zero or one element; with no ORDER
        // BY, which row comes back is not fixed if several exist. An empty table gives an empty
        // list, not null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM USER_INFO_V2 LIMIT 1", 0);
        Cursor _cursor = this.database.query(_statement);

        try {
            // Column positions are looked up by name once, before the row loop.
            // `getColumnIndexOrThrow` throws if a column is missing from the result, so a schema
            // without one of these 16 columns fails here.
            int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfImToken = _cursor.getColumnIndexOrThrow("im_token");
            int _cursorIndexOfWfId = _cursor.getColumnIndexOrThrow("wf_id");
            int _cursorIndexOfWarmId = _cursor.getColumnIndexOrThrow("warm_id");
            int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("user_name");
            int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
            int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            int _cursorIndexOfMRechargeCionBalance = _cursor.getColumnIndexOrThrow("mRechargeCionBalance");
            int _cursorIndexOfMIncomeCionBalance = _cursor.getColumnIndexOrThrow("mIncomeCionBalance");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
            // `getCount` sizes the list up front, at most 1 here because of the LIMIT.
            List<UserInfo> _result = new ArrayList<>(_cursor.getCount());

            // Each row builds a fresh `UserInfo`, and every setter below reads from a column index
            // found above.
            while(_cursor.moveToNext()) {
                UserInfo _item = new UserInfo();
                _item.setToken(_cursor.getString(_cursorIndexOfToken));
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setIm_token(_cursor.getString(_cursorIndexOfImToken));
                _item.setWf_id(_cursor.getInt(_cursorIndexOfWfId));
                _item.setWarm_id(_cursor.getInt(_cursorIndexOfWarmId));
                _item.setUser_name(_cursor.getString(_cursorIndexOfUserName));
                _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _item.setGender(_cursor.getInt(_cursorIndexOfGender));
                _item.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
                // Birthday is read with `getLong`, matching the `bindLong` used when writing it,
                // while the other numeric fields are read with `getInt`.
                _item.setBirthday(_cursor.getLong(_cursorIndexOfBirthday));
                _item.setSignature(_cursor.getString(_cursorIndexOfSignature));
                _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
                _item.setMRechargeCionBalance(_cursor.getInt(_cursorIndexOfMRechargeCionBalance));
                _item.setMIncomeCionBalance(_cursor.getInt(_cursorIndexOfMIncomeCionBalance));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                // Reverses the JSON conversion done at bind time, turning the stored text back
                // into the extension object.
                _item.setExtension(UserInfo.ExtensionConverter.toExtensionBean(_cursor.getString(_cursorIndexOfExtension)));
                _result.add(_item);
            }

            return _result;
        } finally {
            // Runs after the return value is built and also on any exception. The cursor is closed
            // before the query object is released back for reuse.
            _cursor.close();
            _statement.release();
        }

    }

    @Override
    public List<UserInfo> queryUserById(String id) {
        // The query has one argument. A null id binds NULL, and `id = NULL` is never true in SQL,
        // so a null id returns an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM USER_INFO_V2 WHERE id = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }

        // Runs without an explicit transaction, unlike the write methods.
        Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfImToken = _cursor.getColumnIndexOrThrow("im_token");
            int _cursorIndexOfWfId = _cursor.getColumnIndexOrThrow("wf_id");
            int _cursorIndexOfWarmId = _cursor.getColumnIndexOrThrow("warm_id");
            int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("user_name");
            int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
            int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            int _cursorIndexOfMRechargeCionBalance = _cursor.getColumnIndexOrThrow("mRechargeCionBalance");
            int _cursorIndexOfMIncomeCionBalance = _cursor.getColumnIndexOrThrow("mIncomeCionBalance");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension");
            // Nothing here limits the count, so the list holds every row whose id matches. It may
            // be empty, and holds more than one element only if several rows share the id.
            List<UserInfo> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                UserInfo _item = new UserInfo();
                _item.setToken(_cursor.getString(_cursorIndexOfToken));
                _item.setId(_cursor.getString(_cursorIndexOfId));
                _item.setIm_token(_cursor.getString(_cursorIndexOfImToken));
                _item.setWf_id(_cursor.getInt(_cursorIndexOfWfId));
                _item.setWarm_id(_cursor.getInt(_cursorIndexOfWarmId));
                _item.setUser_name(_cursor.getString(_cursorIndexOfUserName));
                _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _item.setGender(_cursor.getInt(_cursorIndexOfGender));
                _item.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
                _item.setBirthday(_cursor.getLong(_cursorIndexOfBirthday));
                _item.setSignature(_cursor.getString(_cursorIndexOfSignature));
                _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
                _item.setMRechargeCionBalance(_cursor.getInt(_cursorIndexOfMRechargeCionBalance));
                _item.setMIncomeCionBalance(_cursor.getInt(_cursorIndexOfMIncomeCionBalance));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                // Same JSON-to-object conversion as in `queryUser`, applied to each matching row.
                _item.setExtension(UserInfo.ExtensionConverter.toExtensionBean(_cursor.getString(_cursorIndexOfExtension)));
                _result.add(_item);
            }

            return _result;
        } finally {
            // Closing the cursor and releasing the statement happen on both normal return and
            // exception, in the same order as in `queryUser`.
            _cursor.close();
            _statement.release();
        }

    }
}
