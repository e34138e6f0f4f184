// Part of the API stand-in (see ApiServer): what the server holds, in memory: users and their
// tokens, follows, black lists, collects and praises, reports, uploads, verification codes, device
// accounts, notice settings, recharges, and what the operator publishes (ads, launch alerts,
// releases, the config page). A test or the start class fills it as the operator and users would.
package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static class User {
        public final String id;
        public final int wfId;
        public final String token;
        public final LocalDateTime registeredAt;
        public String phone;
        public String name;
        public int gender;
        public String avatar = "";
        public long birthday;
        public String signature = "";
        public String description = "";
        /** "1_0" is the first wealth level (no upgrade dialog). */
        public String wealthGrade = "1_0";
        public int coin;
        public int incomeCoin;
        /** Whether others may send this user private letters. */
        public boolean acceptsLetters = true;
        /** SHA-256 of the password, null while none is set (code login only). */
        public String passwordHash;
        /** Set when the user proved the current phone (its code), so the phone may be changed. */
        public boolean phoneProven;
        /** Until the first answer after registration, the app shows what new users see. */
        public boolean newlyRegistered = true;
        /** Set once the user was shown whom to follow (after the first login). */
        public boolean followSuggested;

        User(String id, int wfId, String token, LocalDateTime registeredAt) {
            this.id = id;
            this.wfId = wfId;
            this.token = token;
            this.registeredAt = registeredAt;
        }
    }

    public static class Ad {
        public final String slot;
        public final String imageUrl;
        public final String type;
        public final String objId;
        public final String link;

        Ad(String slot, String imageUrl, String type, String objId, String link) {
            this.slot = slot;
            this.imageUrl = imageUrl;
            this.type = type;
            this.objId = objId;
            this.link = link;
        }
    }

    public static class LaunchAlert {
        public final int id;
        public final String imageUrl;
        public final String skipUrl;

        LaunchAlert(int id, String imageUrl, String skipUrl) {
            this.id = id;
            this.imageUrl = imageUrl;
            this.skipUrl = skipUrl;
        }
    }

    public static class Release {
        public final String version;
        public final String title;
        public final String content;
        /** 0 and 1: a forced prompt (1 also downloads on Wi-Fi), 2: an optional one. */
        public final int guideType;
        public final String bundle;
        public final String apkUploadId;

        Release(String version, String title, String content, int guideType, String bundle, String apkUploadId) {
            this.version = version;
            this.title = title;
            this.content = content;
            this.guideType = guideType;
            this.bundle = bundle;
            this.apkUploadId = apkUploadId;
        }
    }

    public static class Stored {
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        Stored(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> follows = new HashSet<>();
    private final Set<String> blacks = new HashSet<>();
    private final Set<String> collects = new HashSet<>();
    private final Set<String> praises = new HashSet<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> appReports = new ArrayList<>();
    private final Map<String, Integer> shares = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Stored> uploads = new LinkedHashMap<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final Map<String, Integer> noticeSetups = new HashMap<>();
    private final Map<String, List<LocalDate>> recharges = new HashMap<>();
    private final List<Ad> ads = new ArrayList<>();
    private final List<LaunchAlert> launchAlerts = new ArrayList<>();
    private final Map<String, Release> releases = new HashMap<>();
    private final JsonObject config = new JsonObject();

    // region users

    public synchronized User createUser(String phone, String name, int gender) {
        int n = users.size() + 1;
        User user = new User(String.valueOf(10000 + n), 800000 + n, UUID.randomUUID().toString().replace("-", ""), LocalDateTime.now().withNano(0));
        user.phone = phone;
        user.name = name;
        user.gender = gender;
        users.put(user.id, user);
        return user;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** Days left of a new user's first week (7 on the day of registration, then down to 0). */
    public int remainDays(User user) {
        long days = LocalDate.now().toEpochDay() - user.registeredAt.toLocalDate().toEpochDay();
        return (int) Math.max(0, 7 - days);
    }

    // endregion

    // region relations: follows, black lists, collects, praises (each a set of keys)

    private static boolean toggle(Set<String> set, String key) {
        if (set.remove(key)) {
            return false;
        }
        set.add(key);
        return true;
    }

    private static int count(Set<String> set, String prefix, String suffix) {
        int n = 0;
        for (String key : set) {
            if ((prefix == null || key.startsWith(prefix)) && (suffix == null || key.endsWith(suffix))) {
                n++;
            }
        }
        return n;
    }

    /** Follows, or unfollows when already followed; the new state. */
    public synchronized boolean toggleFollow(String userId, String followId) {
        return toggle(follows, userId + ">" + followId);
    }

    public synchronized void follow(String userId, String followId) {
        follows.add(userId + ">" + followId);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized boolean isFollowing(String userId, String followId) {
        return follows.contains(userId + ">" + followId);
    }

    public synchronized int followCount(String userId) {
        return count(follows, userId + ">", null);
    }

    public synchronized int fansCount(String userId) {
        return count(follows, null, ">" + userId);
    }

    public synchronized void setBlack(String userId, String blackId, boolean black) {
        if (black) {
            blacks.add(userId + ">" + blackId);
        } else {
            blacks.remove(userId + ">" + blackId);
        }
    }

    public synchronized boolean isBlack(String userId, String blackId) {
        return blacks.contains(userId + ">" + blackId);
    }

    private static String item(String userId, int objType, String objId) {
        return userId + "|" + objType + "|" + objId;
    }

    public synchronized boolean setCollect(String userId, int objType, String objId, Boolean collect) {
        String key = item(userId, objType, objId);
        if (collect == null) {
            return toggle(collects, key);
        }
        if (collect) {
            collects.add(key);
        } else {
            collects.remove(key);
        }
        return collect;
    }

    public synchronized boolean isCollected(String userId, int objType, String objId) {
        return collects.contains(item(userId, objType, objId));
    }

    public synchronized int collectCount(String userId) {
        return count(collects, userId + "|", null);
    }

    /** Praises, or takes the praise back when already given; the new state. */
    public synchronized boolean togglePraise(String userId, int objType, String objId) {
        return toggle(praises, item(userId, objType, objId));
    }

    public synchronized int praiseCount(String userId) {
        return count(praises, userId + "|", null);
    }

    // endregion

    // region reports, shares, codes, uploads, device accounts, notice settings

    public synchronized void addReport(Map<String, String> report) {
        reports.add(report);
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** What a device reports of the app before one-click login (app, version, channel, device). */
    public synchronized void addAppReport(Map<String, String> report) {
        appReports.add(report);
    }

    public synchronized List<Map<String, String>> appReports() {
        return new ArrayList<>(appReports);
    }

    public synchronized int addShare(int objType, String objId) {
        return shares.merge(objType + "|" + objId, 1, Integer::sum);
    }

    /** A new six-digit code for the phone (what the SMS would carry); replaces an older one. */
    public synchronized String issueVerifyCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(phone, code);
        return code;
    }

    /** The code last sent to the phone, or null. */
    public synchronized String verifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    /** Takes the code: true when it is the one sent to the phone; a code is good once. */
    public synchronized boolean useVerifyCode(String phone, String code) {
        if (code != null && code.equals(verifyCodes.get(phone))) {
            verifyCodes.remove(phone);
            return true;
        }
        return false;
    }

    public synchronized String saveUpload(String name, String contentType, byte[] bytes) {
        String id = String.valueOf(uploads.size() + 1);
        uploads.put(id, new Stored(name, contentType, bytes));
        return id;
    }

    public synchronized Stored upload(String id) {
        return uploads.get(id);
    }

    public synchronized void bindDeviceAccount(String owner, String type, String value) {
        deviceAccounts.put(owner + "|" + type, value);
    }

    public synchronized String deviceAccount(String owner, String type) {
        return deviceAccounts.get(owner + "|" + type);
    }

    /** Stores a notice option of the user; returns the value it had before (null: never set). */
    public synchronized Integer setNotice(String userId, String option, int status) {
        return noticeSetups.put(userId + "|" + option, status);
    }

    // endregion

    // region coins

    public synchronized void addRecharge(String userId, int coins, LocalDate day) {
        User user = users.get(userId);
        if (user != null) {
            user.coin += coins;
        }
        recharges.computeIfAbsent(userId, k -> new ArrayList<>()).add(day);
    }

    public synchronized boolean hasRechargedOn(String userId, LocalDate day) {
        List<LocalDate> days = recharges.get(userId);
        return days != null && days.contains(day);
    }

    // endregion

    // region what the operator publishes

    /** An ad in a slot: launch, live (one each), company_page, discovery, judgement, hear, not_single_zone, dynamic. */
    public synchronized void addAd(String slot, String imageUrl, String type, String objId, String link) {
        ads.add(new Ad(slot, imageUrl, type, objId, link));
    }

    public synchronized List<Ad> ads(String slot) {
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads) {
            if (ad.slot.equals(slot)) {
                found.add(ad);
            }
        }
        return found;
    }

    public synchronized LaunchAlert addLaunchAlert(String imageUrl, String skipUrl) {
        LaunchAlert alert = new LaunchAlert(launchAlerts.size() + 1, imageUrl, skipUrl);
        launchAlerts.add(alert);
        return alert;
    }

    /** The newest launch alert the user has not been shown (id above lastId), or null. */
    public synchronized LaunchAlert launchAlertAfter(int lastId) {
        LaunchAlert newest = launchAlerts.isEmpty() ? null : launchAlerts.get(launchAlerts.size() - 1);
        return newest != null && newest.id > lastId ? newest : null;
    }

    public synchronized void publishRelease(String appId, String version, String title, String content, int guideType, String bundle, byte[] apk) {
        String apkId = saveUpload(title + version + ".apk", "application/vnd.android.package-archive", apk);
        releases.put(appId, new Release(version, title, content, guideType, bundle, apkId));
    }

    public synchronized Release release(String appId) {
        return releases.get(appId);
    }

    /** The config page's values (AppConfigBean keys); the operator sets them with config().addProperty. */
    public synchronized JsonObject config() {
        return config;
    }

    // endregion
}
