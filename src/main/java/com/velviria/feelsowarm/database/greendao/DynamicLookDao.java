/*
 * Declares the Room operations on DYNAMIC_LOOK_ID: read every row or the rows matching one id, set
 * isUpload on all rows at once, insert with replace on conflict, and clear the table;
 * DynamicLookDaoImpl carries them out.
 */
package com.velviria.feelsowarm.database.greendao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.velviria.feelsowarm.database.dynamic.DynamicLook;

import java.util.List;

/*
 * DYNAMIC_LOOK_ID表DAO
 */

@Dao
public interface DynamicLookDao {
    @Query("SELECT * FROM DYNAMIC_LOOK_ID")
    List<DynamicLook> queryDynamicLook();

    @Query("SELECT * FROM DYNAMIC_LOOK_ID WHERE id = :dynamicId ")
    List<DynamicLook> queryDynamicLook(int dynamicId);

    /**
     * There is no WHERE clause, so the value is written to every row.
     */
    @Query("UPDATE DYNAMIC_LOOK_ID SET  isUpload=:value")
    void update(Boolean value);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DynamicLook dynamicLook);

    @Query("DELETE FROM DYNAMIC_LOOK_ID")
    void deleteAll();
}
