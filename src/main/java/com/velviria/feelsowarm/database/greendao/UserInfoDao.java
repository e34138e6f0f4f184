package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.velviria.feelsowarm.database.entity.user.UserInfo;

import java.util.List;

/**
 * 用户信息表 DAO: the logged-in user, one row.
 */
@Dao
public interface UserInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserInfo user);

    @Update
    void update(UserInfo userInfo);

    @Query("DELETE FROM USER_INFO_V2")
    void deleteAll();

    @Query("SELECT * FROM USER_INFO_V2")
    List<UserInfo> queryUser();

    @Query("SELECT * FROM USER_INFO_V2 WHERE id = :id")
    List<UserInfo> queryUserById(String id);
}
