package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.velviria.feelsowarm.database.entity.search.KeyWord;

import java.util.List;

/**
 * 关键词表 DAO
 */

@Dao
public interface KeyWordDao {
    @Query("SELECT * FROM KEY_WORD_V2")
    List<KeyWord> queryAll();

    /**
     * Returns only the hot keywords (isHot stored as 1).
     */
    @Query("SELECT * FROM KEY_WORD_V2 WHERE isHot = 1")
    List<KeyWord> queryAllHotKeyWord();

    /**
     * The user's own searches (isHot stored as 0), highest id first.
     */
    @Query("SELECT * FROM KEY_WORD_V2 WHERE isHot = 0 ORDER BY id DESC")
    List<KeyWord> queryHistory();

    /**
     * The user's own searches (isHot stored as 0), highest id first, at most 10 rows.
     */
    @Query("SELECT * FROM KEY_WORD_V2 WHERE isHot = 0 ORDER BY id DESC LIMIT 10")
    List<KeyWord> queryHistoryLimit();

    @Query("SELECT * FROM KEY_WORD_V2 WHERE keyWord = :keyword")
    List<KeyWord> queryByKeyword(String keyword);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(KeyWord keyword);

    @Delete
    void delete(KeyWord keyword);

    /**
     * Matches the row by id. An entity with a null id updates nothing.
     */
    @Update
    void update(KeyWord keyword);

    /**
     * Clears the whole table, hot keywords included.
     */
    @Query("DELETE FROM KEY_WORD_V2")
    void deleteHistory();

}
