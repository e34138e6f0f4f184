/*
 * Keeps the logged-in user in two places: an object stored through SpUtils under user_info_cache
 * and a UserInfoDao table. Reads try that cache first and fall back to the database; writes put
 * the object in the cache before touching the database, so the cache changes even when the DAO is
 * missing or throws. Database exceptions are printed and become a null result or a skipped write.
 */
package com.velviria.feelsowarm.base.init;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.util.SpUtils;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.database.greendao.UserInfoDao;

import java.util.List;

public class UserInfoStore {

    public static UserInfo getUserInfo(Context context) {

        if (context == null) return null;
        //首先，拿到sp中存储的user_info_cache
        UserInfo userInfo = (UserInfo) SpUtils.readObject(context, "user_info_cache", null);
        if (userInfo != null)
            return userInfo;
        //接下来，从数据库里取第一条数据
        try {
            UserInfoDao userInfoDao = DaoProvider.getInstance().getUserInfoDao(context);

            if (userInfoDao == null) return null;
            List<UserInfo> userInfoList = userInfoDao.queryUser();

            // When several rows come back, the first one the DAO returns is used.
            if (userInfoList != null && userInfoList.size() > 0) {
                return userInfoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public static UserInfo getUserInfoById(Context context, String id) {

        if (context == null) return null;
        //首先，拿到sp中存储的user_info_cache
        UserInfo userInfo = (UserInfo) SpUtils.readObject(context, "user_info_cache", null);
        // The cached user counts only when its id matches; TextUtils.equals treats two nulls as
        // equal, so a null id matches a cached user that has no id.
        if (userInfo != null && TextUtils.equals(id, userInfo.getId())) {
            return userInfo;
        }
        //再从数据库里按id取数据
        try {
            UserInfoDao userInfoDao = DaoProvider.getInstance().getUserInfoDao(context);
            if (userInfoDao == null) return null;
            List<UserInfo> userInfoList = userInfoDao.queryUserById(id);
            if (userInfoList != null && userInfoList.size() > 0) {
                return userInfoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {

        if (context == null) return;

        try {
            // Written to the cache first; if the DAO is null the method returns after that write.
            SpUtils.putObject(context, "user_info_cache", userInfo);
            UserInfoDao userInfoDao = DaoProvider.getInstance().getUserInfoDao(context);
            if (userInfoDao == null) return;
            userInfoDao.insert(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void updateUserInfo(Context context, UserInfo userInfo) {

        if (context == null) return;

        try {
            SpUtils.putObject(context, "user_info_cache", userInfo);
            UserInfoDao userInfoDao = DaoProvider.getInstance().getUserInfoDao(context);
            if (userInfoDao == null) return;
            userInfoDao.update(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearUserInfo(Context context) {
        // The cache entry is cleared by writing null before all rows are deleted; if the delete
        // throws, rows remain and getUserInfo then returns the first of them.
        SpUtils.putObject(context, "user_info_cache", null);
        try {
            UserInfoDao userInfoDao = DaoProvider.getInstance().getUserInfoDao(context);

            if (userInfoDao == null) return;
            userInfoDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
