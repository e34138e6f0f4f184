/*
 * Declares the Room operations on LIVE_NOTICE_V2: read one row, insert with replace on conflict,
 * update by id and clear the table; LiveNoticeDaoImpl carries them out.
 */
package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.velviria.feelsowarm.database.entity.live.LiveNotice;

import java.util.List;

/**
 * 直播通知表
 */

@Dao
public interface LiveNoticeDao {
    /**
     * LIMIT 1 keeps the list to at most one notice; when several rows exist, which one comes back
     * is not specified.
     */
    @Query("SELECT * FROM LIVE_NOTICE_V2 LIMIT 1")
    List<LiveNotice> queryLiveNotice();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LiveNotice notice);

    @Update
    void update(LiveNotice notice);

    @Query("DELETE FROM LIVE_NOTICE_V2")
    void deleteAll();
}
