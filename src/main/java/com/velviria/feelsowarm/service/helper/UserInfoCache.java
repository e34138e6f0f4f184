/*
 * Refreshes the signed-in user's profile from RemoteApi and passes it to UserService, the
 * magic-finger countdown and FriendsService's public chat key, then writes it to a serialized
 * cache file. When the request fails, the cached file is used instead if it belongs to the same
 * user. If the network is also down, a network monitor is started that retries the refresh once a
 * connection appears. Writing goes through AdvertisementHelper's storage-permission gate on a
 * background thread, and reading limits the deserialized classes to an allow-list.
 */
package com.velviria.feelsowarm.service.helper;

import android.support.v4.app.FragmentActivity;

import com.androidstudy.networkmanager.Tovuti;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.api.RemoteApi;
import com.velviria.feelsowarm.base.network.ResultObserver;
import com.velviria.feelsowarm.base.util.BasicPermissionHelper;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.base.util.MagicFingerManager;
import com.velviria.feelsowarm.base.util.NetworkUtil;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.user.UserService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Objects;

public class UserInfoCache {

    private static final String TAG = "g";

    public static void refreshUserInfo(final FragmentActivity activity) {
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Nothing happens without a login and a locally held UserInfo, whose id selects the
        // profile to fetch.
        if (!userService.isLogin(activity)) {
            return;
        }
        final UserInfo userInfo = userService.getUserInfo(activity);
        if (userInfo == null) {
            return;
        }
        RemoteApi.instance
                .getUserInfo(userInfo.getId(), 1)
                .subscribe(new ResultObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((UserInfo) o);
                    }

                    @Override
                    public void onError(int code, int type, String msg) {
                        // The file may hold another account's data, so it is applied only when its
                        // id matches the current user.
                        UserInfo cached = readUserInfoFile(activity);
                        if (cached != null && Objects.equals(cached.getId(), userInfo.getId())) {
                            userService.updateUserInfoAsynchronous(activity, cached);
                        }
                        // Offline failures also ask for network-state permission and then wait for
                        // connectivity to retry.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            requestNetworkPermission(activity);
                        }
                    }

                    public void handleUserInfo(UserInfo data) {
                        // The countdown is read before cacheUserInfo, because that call zeroes
                        // magicFingerTime on this same object before writing it.
                        MagicFingerManager.setCountdownSeconds(data.getMagicFingerTime());
                        userService.updateUserInfoAsynchronous(activity, data);
                        userService.setInitUserInfoData(data);
                        cacheUserInfo(activity, data);
                        ServiceRouter.getService(FriendsService.class).setPublicChatKey(data.getWf_id());
                    }
                });
    }

    private static void requestNetworkPermission(FragmentActivity activity) {
        BasicPermissionHelper.requestNetworkStatePermission(activity, () -> listenNetworkState(activity));
    }

    private static void listenNetworkState(FragmentActivity activity) {
        Tovuti.from(activity)
                .monitor((type, connected, fast) -> onNetworkStateChanged(activity, type, connected, fast));
    }

    private static void onNetworkStateChanged(FragmentActivity activity, int type, boolean connected, boolean fast) {
        // Only a connected event triggers a retry, after which monitoring stops; the type and
        // speed arguments are ignored.
        if (connected) {
            refreshUserInfo(activity);
            Tovuti.from(activity).stop();
        }
    }

    private static void cacheUserInfo(FragmentActivity activity, UserInfo data) {
        // The stored copy never carries a countdown, so a profile restored in onError has
        // magicFingerTime 0.
        data.setMagicFingerTime(0L);
        AdvertisementHelper.requestStoragePermission(activity, () -> writeUserInfoFile(data));
    }

    private static void writeUserInfoFile(UserInfo data) {
        File cacheFile = FileUtils.getUserInfoFile();
        File parentDir = cacheFile.getParentFile();
        // Creates missing directories; the stream then overwrites any existing file, and write
        // failures are only logged.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        try (ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)))
        ) {
            os.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static UserInfo readUserInfoFile(FragmentActivity activity) {
        UserInfo userInfo = null;

        // A missing file, bad data or a disallowed class all end in null.
        try (ObjectInputStream is = new ObjectInputStream(new BufferedInputStream(new FileInputStream(FileUtils.getUserInfoFile()))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Each class named in the stream is checked before it is loaded; a rejected one
                // throws InvalidClassException, which is caught below so the method returns null.
                if (!isAllowedCacheClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in user info cache");
                }
                return super.resolveClass(desc);
            }
        }) {
            userInfo = (UserInfo) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    private static boolean isAllowedCacheClass(String name) {
        String element = name;
        while (element.startsWith("[")) {
            element = element.substring(1);
        }
        // Plain class names skip the descriptor stripping, so only array element types are
        // unwrapped.
        if (!element.equals(name)) {
            if (element.length() == 1) {
                return true;
            }
            if (element.startsWith("L") && element.endsWith(";")) {
                element = element.substring(1, element.length() - 1);
            }
        }
        // Accepted are java.lang and java.util types, the one named base model class, and anything
        // under the database entity package, which includes UserInfo.
        return element.startsWith("java.lang.")
                || element.startsWith("java.util.")
                || element.equals("com.velviria.feelsowarm.base.http.HttpBaseModel")
                || element.startsWith("com.velviria.feelsowarm.database.entity.");
    }
}
