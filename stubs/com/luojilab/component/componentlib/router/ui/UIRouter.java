// Replacement for the unserved library DDComponent (luojilab componentlib): opens pages by URI,
// "NL://<host>/<path>?<query>", where each module registers its host.
package com.luojilab.component.componentlib.router.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.luojilab.router.facade.annotation.RouteNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * How a URI finds its page (the library generated a router class per host; here the routes are read
 * from the app itself):
 * <ul>
 * <li>The routes are the activities the app's manifest declares (the package manager's activity list
 * of the app's package) whose class carries {@code @RouteNode}: the node's path, under the host of the
 * module the class belongs to.</li>
 * <li>A class's module host is the package segment right after the app package: the class
 * {@code com.velviria.feelsowarm.search.MainActivity} of the app {@code com.velviria.feelsowarm} is in
 * host "search". These are the names the modules' AppLikes register ("main", "search", "message",
 * "ncoin", "mine", "tag", "warmword", "listen", "accompany", "friends", ...).</li>
 * <li>A URI opens only while its host is registered (registerUI, until unregisterUI).</li>
 * </ul>
 * The page is started with the caller's Bundle as extras plus every query parameter as a String extra.
 */
public class UIRouter {

    private static final String TAG = "UIRouter";

    private static volatile UIRouter instance;

    private final Set<String> hosts = new HashSet<>();

    /** host -> (path -> activity class); read once from the manifest. */
    private Map<String, Map<String, Class<?>>> routes;

    private UIRouter() {
    }

    public static UIRouter getInstance() {
        if (instance == null) {
            synchronized (UIRouter.class) {
                if (instance == null) {
                    instance = new UIRouter();
                }
            }
        }
        return instance;
    }

    public synchronized void registerUI(String host) {
        if (!TextUtils.isEmpty(host)) {
            hosts.add(host);
        }
    }

    public synchronized void unregisterUI(String host) {
        hosts.remove(host);
    }

    /**
     * Starts the page that url names. Returns false when the host is not registered or it has no page
     * with that path.
     */
    public boolean openUri(Context context, String url, Bundle bundle) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        String path = uri.getPath();
        Class<?> target;
        synchronized (this) {
            if (host == null || !hosts.contains(host)) {
                Log.w(TAG, "host not registered: " + url);
                return false;
            }
            Map<String, Class<?>> paths = routes(context).get(host);
            target = paths == null ? null : paths.get(path);
        }
        if (target == null) {
            Log.w(TAG, "no page for " + url);
            return false;
        }
        Bundle extras = bundle == null ? new Bundle() : new Bundle(bundle);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                extras.putString(name, uri.getQueryParameter(name));
            }
        }
        Intent intent = new Intent(context, target);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private Map<String, Map<String, Class<?>>> routes(Context context) {
        if (routes != null) {
            return routes;
        }
        Map<String, Map<String, Class<?>>> found = new HashMap<>();
        String appPackage = context.getPackageName();
        ActivityInfo[] activities = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            activities = info.activities;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package not found: " + appPackage, e);
        }
        if (activities != null) {
            for (ActivityInfo activity : activities) {
                String host = hostOf(appPackage, activity.name);
                if (host == null) {
                    continue;
                }
                Class<?> cls;
                try {
                    cls = Class.forName(activity.name, false, context.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                RouteNode node = cls.getAnnotation(RouteNode.class);
                if (node == null) {
                    continue;
                }
                Map<String, Class<?>> paths = found.get(host);
                if (paths == null) {
                    paths = new HashMap<>();
                    found.put(host, paths);
                }
                paths.put(node.path(), cls);
            }
        }
        routes = found;
        return routes;
    }

    /**
     * The package segment after the app package, or null for a class outside it.
     */
    private static String hostOf(String appPackage, String className) {
        String prefix = appPackage + ".";
        if (className == null || !className.startsWith(prefix)) {
            return null;
        }
        String rest = className.substring(prefix.length());
        int dot = rest.indexOf('.');
        return dot < 0 ? null : rest.substring(0, dot);
    }
}
