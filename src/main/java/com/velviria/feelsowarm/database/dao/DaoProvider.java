/*
 * Hands out one cached DAO object for each of four DAO types. getInstance creates a single shared
 * provider with double-checked locking. Each getter fetches its DAO from the WarmFeelingDatabase
 * singleton on first use and keeps that reference for every later call.
 */
package com.velviria.feelsowarm.database.dao;

import android.content.Context;

import com.velviria.feelsowarm.database.WarmFeelingDatabase;
import com.velviria.feelsowarm.database.greendao.DynamicLookDao;
import com.velviria.feelsowarm.database.greendao.KeyWordDao;
import com.velviria.feelsowarm.database.greendao.LiveNoticeDao;
import com.velviria.feelsowarm.database.greendao.UserInfoDao;

public class DaoProvider {

    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static DaoProvider instance;

    private KeyWordDao keyWordDao;
    private UserInfoDao userInfoDao;
    private LiveNoticeDao liveNoticeDao;
    private DynamicLookDao dynamicLookDao;

    /**
     * The outer null check avoids taking the lock once the provider exists. The inner check, made
     * under the class lock, stops two threads that both saw null from building two providers.
     */
    public static DaoProvider getInstance() {
        if (instance == null) {
            synchronized (DaoProvider.class) {
                if (instance == null) {
                    instance = new DaoProvider();
                }
            }
        }
        return instance;
    }

    private DaoProvider() {

    }

    /**
     * The first call stores the DAO returned by WarmFeelingDatabase.getInstance(), and later calls
     * return that same reference without asking the database again. The other three getters follow
     * the same pattern.
     */
    public KeyWordDao getKeyWordDao(Context context) {
        if (keyWordDao == null) {
            keyWordDao = WarmFeelingDatabase.getInstance().getKeyWordDao();
        }
        return keyWordDao;
    }

    public UserInfoDao getUserInfoDao(Context context) {
        if (userInfoDao == null) {
            userInfoDao = WarmFeelingDatabase.getInstance().getUserInfoDao();
        }
        return userInfoDao;
    }

    public LiveNoticeDao getLiveNoticeDao(Context context) {
        if (liveNoticeDao == null) {
            liveNoticeDao = WarmFeelingDatabase.getInstance().getLiveNoticeDao();
        }
        return liveNoticeDao;
    }

    public DynamicLookDao getDynamicLookDao(Context context) {
        if (dynamicLookDao == null) {
            dynamicLookDao = WarmFeelingDatabase.getInstance().getDynamicLookDao();
        }
        return dynamicLookDao;
    }
}
