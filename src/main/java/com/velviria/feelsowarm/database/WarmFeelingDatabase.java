/*
 * Room database holding four entity tables at schema version 3, opened once per process through a
 * lazily built singleton. The builder registers two migrations that Room chains when it opens an
 * older file: a version 1 file runs MIGRATION_1_2 and then MIGRATION_2_3, while a version 2 file
 * runs only the latter.
 */
package com.velviria.feelsowarm.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.database.dynamic.DynamicLook;
import com.velviria.feelsowarm.database.entity.live.LiveNotice;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.database.greendao.DynamicLookDao;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.database.greendao.LiveNoticeDao;
import com.velviria.feelsowarm.database.greendao.UserInfoDao;

/**
 * 数据库
 *
 */
@Database(entities = {UserInfo.class, LiveNotice.class, KeyWord.class, DynamicLook.class}, exportSchema = false, version = 3)
public abstract class WarmFeelingDatabase extends RoomDatabase {
    // volatile so that the double-checked lock in getInstance hands other threads a fully built
    // instance.
    private static volatile WarmFeelingDatabase instance;

    public static WarmFeelingDatabase getInstance() {
        if (instance == null) {
            synchronized (WarmFeelingDatabase.class) {
                if (instance == null) {
                    // Built from ApplicationHolder's context on the first call only; every later
                    // call returns the same instance backed by wf_db.db.
                    instance = buildDatabase(ApplicationHolder.getContext());
                }
            }
        }
        return instance;
    }

    private static WarmFeelingDatabase buildDatabase(Context context) {
        // allowMainThreadQueries lifts Room's default ban on main-thread queries, so DAO calls
        // made from UI code do not throw.
        return Room.databaseBuilder(context, WarmFeelingDatabase.class, "wf_db.db")
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3).build();
    }


    /**
     * 获取DAO
     */
    public abstract UserInfoDao getUserInfoDao();

    public abstract LiveNoticeDao getLiveNoticeDao();

    public abstract KeyWordDao getKeyWordDao();

    public abstract DynamicLookDao getDynamicLookDao();

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Same DDL as the DYNAMIC_LOOK_ID statement used at fresh install, so upgraded and new
            // files pass the same schema check.
            database.execSQL("CREATE TABLE IF NOT EXISTS `DYNAMIC_LOOK_ID` (`id` TEXT NOT NULL, `isUpload` INTEGER, PRIMARY KEY(`id`))");
        };
    };

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // DEFAULT 0 is required because the column is NOT NULL: each existing user row gets
            // warm_id 0 instead of the ALTER failing.
            database.execSQL("ALTER TABLE USER_INFO_V2 ADD COLUMN warm_id INTEGER NOT NULL DEFAULT 0");
        }
    };

}
