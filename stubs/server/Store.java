// Part of the API stand-in (see ApiServer): what the server holds, in memory: users and their
// tokens, follows, black lists, collects and praises, reports, uploads, verification codes, device
// accounts, notice settings, recharges, companions and their orders, rooms with who is in them,
// posts with their reads and comments, warm cards, and what the operator publishes (ads, launch alerts,
// releases, the config page, companion skills, the rooms page's entrance). A test or the start
// class fills it as the operator and users would.
package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
        /** When the user registered; a test may set an earlier day (a user of some days' standing). */
        public LocalDateTime registeredAt;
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
        /** 0: an ordinary user, 2: a talent (达人, UserInfo.USER_TYPE_TALENT) the operator made, who may host lives and publish. */
        public int type;
        /** A super admin the operator made (may close any room). */
        public boolean admin;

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

    /** A companion skill category the operator offers (the icon grid of the companion tab). */
    public static class Skill {
        public final int id;
        public final String name;
        public final String iconUrl;
        /** The colour of the skill's tags, e.g. "#FF8AA8". */
        public final String color;

        Skill(int id, String name, String iconUrl, String color) {
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
            this.color = color;
        }
    }

    /** A user who offers companionship in a skill: the card's picture, the voice sample, the price. */
    public static class Companion {
        public final String userId;
        public final Skill skill;
        /** What the companion does within the skill, e.g. 情感倾听. */
        public final String attribute;
        public String picUrl = "";
        /** The voice sample's URL; the app reads its length in seconds after the last '='. */
        public String voiceUrl = "";
        public int price;
        public String city = "";
        /** The decade of birth as the card shows it: "95" is 95后. */
        public String age = "";
        public boolean online = true;

        Companion(String userId, Skill skill, String attribute) {
            this.userId = userId;
            this.skill = skill;
            this.attribute = attribute;
        }
    }

    /** An order of a companion's time: open until the companion starts it. */
    public static class Order {
        public final int id;
        public final String buyerId;
        public final String sellerId;
        public boolean started;

        Order(int id, String buyerId, String sellerId) {
            this.id = id;
            this.buyerId = buyerId;
            this.sellerId = sellerId;
        }
    }

    /** A room: a live (a host's voice show) or a lobby (a friends room: lobbyType default or sendOrder). */
    public static class Room {
        public final int id;
        public final String hostId;
        public final boolean live;
        public final String lobbyType;
        public final String theme;
        public final String imageUrl;
        public final LocalDateTime openedAt;
        /** pay: a paid live; default: free. */
        public String channel = "default";
        /** A lobby's label on its card, e.g. 交友厅; empty for the default text. */
        public String label = "";
        /** Who is in the room now, and everyone who has come in. */
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> visitors = new LinkedHashSet<>();

        Room(int id, String hostId, boolean live, String lobbyType, String theme, String imageUrl, LocalDateTime openedAt) {
            this.id = id;
            this.hostId = hostId;
            this.live = live;
            this.lobbyType = lobbyType;
            this.theme = theme;
            this.imageUrl = imageUrl;
            this.openedAt = openedAt;
        }
    }

    /** A post of the dynamics square: type text, image (img_list), audio (audio_url) or live. */
    public static class Post {
        public final int id;
        public final String userId;
        public final String type;
        public final String content;
        public final List<String> images;
        public final String audioUrl;
        public final LocalDateTime createdAt;
        /** Users who have read it (the app reports what it showed). */
        final Set<String> readers = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Post(int id, String userId, String type, String content, List<String> images, String audioUrl, LocalDateTime createdAt) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.content = content;
            this.images = images;
            this.audioUrl = audioUrl;
            this.createdAt = createdAt;
        }
    }

    public static class Comment {
        public final String userId;
        public final String content;

        Comment(String userId, String content) {
            this.userId = userId;
            this.content = content;
        }
    }

    /** A warm card a user made: a picture of type warmword, mood or talent. */
    public static class WarmCard {
        public final int id;
        public final String userId;
        public final String type;
        public final String img;

        WarmCard(int id, String userId, String type, String img) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.img = img;
        }
    }

    /** The activity entrance of the rooms page: where a tap goes (jump_type web/lobby/live/article). */
    public static class Entrance {
        public final String icon;
        public final String name;
        /** Two colours of a left-to-right gradient. */
        public final List<String> colors;
        public final String jumpType;
        public final String link;
        public final String type;
        public final String objId;

        Entrance(String icon, String name, List<String> colors, String jumpType, String link, String type, String objId) {
            this.icon = icon;
            this.name = name;
            this.colors = colors;
            this.jumpType = jumpType;
            this.link = link;
            this.type = type;
            this.objId = objId;
        }
    }

    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Set<String> blacks = new HashSet<>();
    private final Set<String> collects = new HashSet<>();
    private final Set<String> praises = new LinkedHashSet<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> appReports = new ArrayList<>();
    private final Map<String, Integer> shares = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Stored> uploads = new LinkedHashMap<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final Map<String, Integer> noticeSetups = new HashMap<>();
    /** Coins recharged, by user and day. */
    private final Map<String, Map<LocalDate, Integer>> recharges = new HashMap<>();
    private final List<Ad> ads = new ArrayList<>();
    private final List<LaunchAlert> launchAlerts = new ArrayList<>();
    private final Map<String, Release> releases = new HashMap<>();
    private final JsonObject config = new JsonObject();
    private final List<Skill> skills = new ArrayList<>();
    private final Map<String, Companion> companions = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<WarmCard> warmCards = new ArrayList<>();
    private Entrance entrance;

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

    /** A move of a user's coins or income: what the records pages list. */
    public static class CoinRecord {
        public final int id;
        public final String userId;
        /** Coins added (plus) or spent (minus); income coins likewise. */
        public final int coins;
        public final int income;
        /** What moved them: recharge, gift, packet, decoration, pay_live, exchange, withdraw ... */
        public final String kind;
        public final String title;
        public final LocalDateTime at;

        CoinRecord(int id, String userId, int coins, int income, String kind, String title, LocalDateTime at) {
            this.id = id;
            this.userId = userId;
            this.coins = coins;
            this.income = income;
            this.kind = kind;
            this.title = title;
            this.at = at;
        }
    }

    private final List<CoinRecord> coinRecords = new ArrayList<>();

    /**
     * Moves a user's coins and income by the amounts given (minus: spent) and keeps the record;
     * false, and nothing moved, when either balance would go below zero.
     */
    public synchronized boolean moveCoins(String userId, int coins, int income, String kind, String title) {
        User user = users.get(userId);
        if (user == null || user.coin + coins < 0 || user.incomeCoin + income < 0) {
            return false;
        }
        user.coin += coins;
        user.incomeCoin += income;
        coinRecords.add(new CoinRecord(coinRecords.size() + 1, userId, coins, income, kind, title, LocalDateTime.now().withNano(0)));
        return true;
    }

    /** The user's records, the newest first. */
    public synchronized List<CoinRecord> coinRecords(String userId) {
        List<CoinRecord> found = new ArrayList<>();
        for (CoinRecord record : coinRecords) {
            if (record.userId.equals(userId)) {
                found.add(0, record);
            }
        }
        return found;
    }

    public synchronized void addRecharge(String userId, int coins, LocalDate day) {
        if (moveCoins(userId, coins, 0, "recharge", "充值" + coins + "N币")) {
            recharges.computeIfAbsent(userId, k -> new HashMap<>()).merge(day, coins, Integer::sum);
        }
    }

    public synchronized boolean hasRechargedOn(String userId, LocalDate day) {
        Map<LocalDate, Integer> days = recharges.get(userId);
        return days != null && days.containsKey(day);
    }

    /** Coins the user recharged on that day. */
    public synchronized int rechargedOn(String userId, LocalDate day) {
        Map<LocalDate, Integer> days = recharges.get(userId);
        return days == null ? 0 : days.getOrDefault(day, 0);
    }

    // endregion

    // region companions and their orders

    public synchronized Companion makeCompanion(String userId, Skill skill, String attribute) {
        Companion companion = new Companion(userId, skill, attribute);
        companions.put(userId, companion);
        return companion;
    }

    public synchronized Companion companion(String userId) {
        return userId == null ? null : companions.get(userId);
    }

    /** The companions of a skill (skillId 0: of every skill), online ones first. */
    public synchronized List<Companion> companions(int skillId) {
        List<Companion> found = new ArrayList<>();
        for (Companion companion : companions.values()) {
            if (skillId == 0 || companion.skill.id == skillId) {
                found.add(companion);
            }
        }
        found.sort((a, b) -> Boolean.compare(b.online, a.online));
        return found;
    }

    public synchronized Order addOrder(String buyerId, String sellerId) {
        Order order = new Order(orders.size() + 1, buyerId, sellerId);
        orders.add(order);
        return order;
    }

    /** Orders not started yet that the user sold (asSeller) or bought. */
    public synchronized int openOrderCount(String userId, boolean asSeller) {
        int n = 0;
        for (Order order : orders) {
            if (!order.started && userId.equals(asSeller ? order.sellerId : order.buyerId)) {
                n++;
            }
        }
        return n;
    }

    // endregion

    // region rooms

    /** Opens a room with its host in it. */
    public synchronized Room openRoom(String hostId, boolean live, String lobbyType, String theme, String imageUrl) {
        Room room = new Room(rooms.size() + 1, hostId, live, lobbyType, theme, imageUrl, LocalDateTime.now().withNano(0));
        rooms.add(room);
        joinRoom(room.id, hostId);
        return room;
    }

    public synchronized void joinRoom(int roomId, String userId) {
        Room room = room(roomId);
        if (room != null) {
            room.members.add(userId);
            room.visitors.add(userId);
        }
    }

    public synchronized Room room(int roomId) {
        return roomId < 1 || roomId > rooms.size() ? null : rooms.get(roomId - 1);
    }

    /** The rooms, the fullest first. */
    public synchronized List<Room> rooms() {
        List<Room> found = new ArrayList<>(rooms);
        found.sort((a, b) -> Integer.compare(b.members.size(), a.members.size()));
        return found;
    }

    /** The live the user hosts now, or null. */
    public synchronized Room liveOf(String userId) {
        for (Room room : rooms) {
            if (room.live && room.hostId.equals(userId)) {
                return room;
            }
        }
        return null;
    }

    public synchronized int onlineCount(Room room) {
        return room.members.size();
    }

    public synchronized int visitorCount(Room room) {
        return room.visitors.size();
    }

    // endregion

    // region posts

    public synchronized Post addPost(String userId, String type, String content, List<String> images, String audioUrl) {
        Post post = new Post(posts.size() + 1, userId, type, content, images, audioUrl, LocalDateTime.now().withNano(0));
        posts.add(post);
        return post;
    }

    public synchronized Post post(int id) {
        return id < 1 || id > posts.size() ? null : posts.get(id - 1);
    }

    /** The posts, the newest first. */
    public synchronized List<Post> posts() {
        List<Post> found = new ArrayList<>(posts);
        Collections.reverse(found);
        return found;
    }

    public synchronized void addComment(int postId, String userId, String content) {
        Post post = post(postId);
        if (post != null) {
            post.comments.add(new Comment(userId, content));
        }
    }

    public synchronized List<Comment> comments(Post post) {
        return new ArrayList<>(post.comments);
    }

    /** Counts a read of the post by the user (each reader once). */
    public synchronized void addRead(int postId, String userId) {
        Post post = post(postId);
        if (post != null) {
            post.readers.add(userId);
        }
    }

    public synchronized int readCount(Post post) {
        return post.readers.size();
    }

    public synchronized WarmCard addWarmCard(String userId, String type, String img) {
        WarmCard card = new WarmCard(warmCards.size() + 1, userId, type, img);
        warmCards.add(card);
        return card;
    }

    /** The warm cards of a user (null: of everyone), the newest first. */
    public synchronized List<WarmCard> warmCards(String userId) {
        List<WarmCard> found = new ArrayList<>();
        for (WarmCard card : warmCards) {
            if (userId == null || card.userId.equals(userId)) {
                found.add(0, card);
            }
        }
        return found;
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

    public synchronized Skill addSkill(String name, String iconUrl, String color) {
        Skill skill = new Skill(skills.size() + 1, name, iconUrl, color);
        skills.add(skill);
        return skill;
    }

    public synchronized List<Skill> skills() {
        return new ArrayList<>(skills);
    }

    public synchronized void setEntrance(String icon, String name, List<String> colors, String jumpType, String link, String type, String objId) {
        entrance = new Entrance(icon, name, colors, jumpType, link, type, objId);
    }

    /** The rooms page's entrance, or null while the operator has set none. */
    public synchronized Entrance entrance() {
        return entrance;
    }

    // endregion

    // region start-up and account (MainHandler, UserHandler)

    /** A user's daily sign-in: the last day signed in and the run of days up to it. */
    public static class SignIn {
        public LocalDate lastDay;
        public int continuousDays;
        /** 暖心值 the last sign-in gave (5 a day of the run), and all it gave. */
        public int award;
        public int warm;
    }

    /** Days of a sign-in round; the gift comes on its last day. */
    public static final int SIGN_IN_ROUND = 7;
    /** The round's gift (a 座驾) as the operator set it. */
    public String signInGiftName = "";
    public String signInGiftUrl = "";
    /** N-coins a new user may claim once in the first week (0: no award offered). */
    public int newUserAwardCoins;
    private final Map<String, SignIn> signIns = new HashMap<>();
    private final Set<String> newUserAwardClaimed = new HashSet<>();
    /** The lives pushed to new users as they left the app: user id, room id. */
    private final List<String[]> newUserLivePushes = new ArrayList<>();

    /**
     * Signs the user in for the day: the run goes on from yesterday, else starts again; the
     * round starts over after its last day. Null when the user already signed in that day.
     */
    public synchronized SignIn signIn(String userId, LocalDate day) {
        SignIn signIn = signIns.computeIfAbsent(userId, k -> new SignIn());
        if (day.equals(signIn.lastDay)) {
            return null;
        }
        boolean goesOn = signIn.lastDay != null && signIn.lastDay.plusDays(1).equals(day);
        signIn.continuousDays = goesOn ? signIn.continuousDays % SIGN_IN_ROUND + 1 : 1;
        signIn.lastDay = day;
        signIn.award = 5 * signIn.continuousDays;
        signIn.warm += signIn.award;
        return signIn;
    }

    public synchronized SignIn signInOf(String userId) {
        return signIns.get(userId);
    }

    /** Whether the user may still claim the new-user award: in the first week, not claimed yet, one offered. */
    public synchronized boolean mayClaimNewUserAward(User user) {
        return newUserAwardCoins > 0 && remainDays(user) > 0 && !newUserAwardClaimed.contains(user.id);
    }

    /** Claims the new-user award: the coins go to the user's balance (recorded); false when not allowed. */
    public synchronized boolean claimNewUserAward(User user) {
        if (!mayClaimNewUserAward(user)) {
            return false;
        }
        newUserAwardClaimed.add(user.id);
        return moveCoins(user.id, newUserAwardCoins, 0, "award", "新人大礼包");
    }

    public synchronized void addNewUserLivePush(String userId, int roomId) {
        newUserLivePushes.add(new String[]{userId, String.valueOf(roomId)});
    }

    /** The rooms pushed to the user as a new user, in order. */
    public synchronized List<Integer> newUserLivePushes(String userId) {
        List<Integer> found = new ArrayList<>();
        for (String[] push : newUserLivePushes) {
            if (push[0].equals(userId)) {
                found.add(Integer.parseInt(push[1]));
            }
        }
        return found;
    }

    // endregion

    // region companion conversations (AccompanyHandler)

    /** An attribute of a skill the operator offers (what a companion does within it, e.g. 失恋倾诉). */
    public static class SkillAttribute {
        public final int id;
        public final int skillId;
        public final String name;

        SkillAttribute(int id, int skillId, String name) {
            this.id = id;
            this.skillId = skillId;
            this.name = name;
        }
    }

    /** A skill a companion holds (open) or applied for (checking), with the attributes chosen and its introduction. */
    public static class TeacherSkill {
        public final Skill skill;
        public String status;
        public final Set<Integer> attributes = new LinkedHashSet<>();
        public String introduce = "";
        public boolean recommended;

        TeacherSkill(Skill skill, String status) {
            this.skill = skill;
            this.status = status;
        }
    }

    /** What a companion's card shows beyond the Companion: the introduction, the pictures, the skills. */
    public static class TeacherProfile {
        public String introduction = "";
        public final List<String> pictures = new ArrayList<>();
        final Map<Integer, TeacherSkill> skills = new LinkedHashMap<>();
    }

    /** A chat a user bought of a companion: not_started until the callee accepts the call, starting, then over or cancelled. */
    public static class Conversation {
        public final int id;
        public final String userId;
        public final String teacherId;
        public final int orderId;
        public final LocalDateTime createdAt;
        public String status = "not_started";
        public int minutes;
        /** The companion's price of 15 minutes when ordered, and the coins paid in all. */
        public int price;
        public int paid;
        /** Bought at the first-order offer. */
        public boolean offer;
        public boolean reorder = true;
        /** Who is calling the other now (null: nobody). */
        public String dialer;
        public LocalDateTime startedAt;
        public LocalDateTime endedAt;
        /** happy or common, once the user rated it. */
        public String rating;
        public final List<Map<String, String>> complaints = new ArrayList<>();

        Conversation(int id, String userId, String teacherId, int orderId, LocalDateTime createdAt) {
            this.id = id;
            this.userId = userId;
            this.teacherId = teacherId;
            this.orderId = orderId;
            this.createdAt = createdAt;
        }
    }

    /** A red packet one side of a conversation gave the other; received once opened. */
    public static class Packet {
        public final int id;
        public final String fromId;
        public final String toId;
        public final int conversationId;
        public final int coin;
        public final String word;
        public final LocalDateTime createdAt;
        public LocalDateTime receivedAt;

        Packet(int id, String fromId, String toId, int conversationId, int coin, String word, LocalDateTime createdAt) {
            this.id = id;
            this.fromId = fromId;
            this.toId = toId;
            this.conversationId = conversationId;
            this.coin = coin;
            this.word = word;
            this.createdAt = createdAt;
        }
    }

    /** A companion's offer in a live room (连麦陪伴) that a member may take until it is joined or cancelled. */
    public static class LinkMic {
        public final int id;
        public final String teacherId;
        public final String objType;
        public final String objId;
        public final int minutes;
        public final int price;
        public final String introduction;
        public final LocalDateTime createdAt;
        /** Minutes the offer shows in the room. */
        public int showMinutes = 10;
        public boolean open = true;

        LinkMic(int id, String teacherId, String objType, String objId, int minutes, int price, String introduction, LocalDateTime createdAt) {
            this.id = id;
            this.teacherId = teacherId;
            this.objType = objType;
            this.objId = objId;
            this.minutes = minutes;
            this.price = price;
            this.introduction = introduction;
            this.createdAt = createdAt;
        }
    }

    /** The first order a user makes is at this price (the operator's offer). */
    public int offerPrice = 10;
    /** The bounds of a live-room offer the operator allows: minutes and coins. */
    public int linkMicMinMinutes = 15;
    public int linkMicMaxMinutes = 120;
    public int linkMicMinPrice = 50;
    public int linkMicMaxPrice = 5000;
    private final List<SkillAttribute> skillAttributes = new ArrayList<>();
    /** Skills the operator grants without certificates. */
    private final Set<Integer> skillsWithoutCheck = new HashSet<>();
    private final Map<String, TeacherProfile> teacherProfiles = new HashMap<>();
    /** Applications to become a companion, by user: the form as sent. */
    private final Map<String, Map<String, String>> applications = new LinkedHashMap<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private final List<Packet> packets = new ArrayList<>();
    private final List<LinkMic> linkMics = new ArrayList<>();

    public synchronized SkillAttribute addSkillAttribute(Skill skill, String name) {
        SkillAttribute attribute = new SkillAttribute(skillAttributes.size() + 1, skill.id, name);
        skillAttributes.add(attribute);
        return attribute;
    }

    public synchronized List<SkillAttribute> skillAttributes(int skillId) {
        List<SkillAttribute> found = new ArrayList<>();
        for (SkillAttribute attribute : skillAttributes) {
            if (attribute.skillId == skillId) {
                found.add(attribute);
            }
        }
        return found;
    }

    public synchronized void setSkillNeedsCheck(Skill skill, boolean check) {
        if (check) {
            skillsWithoutCheck.remove(skill.id);
        } else {
            skillsWithoutCheck.add(skill.id);
        }
    }

    public synchronized boolean skillNeedsCheck(int skillId) {
        return !skillsWithoutCheck.contains(skillId);
    }

    public synchronized Skill skill(int id) {
        return id < 1 || id > skills.size() ? null : skills.get(id - 1);
    }

    private SkillAttribute attributeNamed(Skill skill, String name) {
        for (SkillAttribute attribute : skillAttributes(skill.id)) {
            if (attribute.name.equals(name)) {
                return attribute;
            }
        }
        return addSkillAttribute(skill, name);
    }

    /** The profile of a companion (null for others); its first skill is the Companion's own, open and recommended. */
    public synchronized TeacherProfile teacherProfile(String userId) {
        Companion companion = companion(userId);
        if (companion == null) {
            return null;
        }
        TeacherProfile profile = teacherProfiles.get(userId);
        if (profile == null) {
            profile = new TeacherProfile();
            TeacherSkill main = new TeacherSkill(companion.skill, "open");
            main.attributes.add(attributeNamed(companion.skill, companion.attribute).id);
            main.recommended = true;
            profile.skills.put(companion.skill.id, main);
            teacherProfiles.put(userId, profile);
        }
        return profile;
    }

    /** The skills of a companion, the recommended one first. */
    public synchronized List<TeacherSkill> teacherSkills(String userId) {
        TeacherProfile profile = teacherProfile(userId);
        List<TeacherSkill> found = profile == null ? new ArrayList<>() : new ArrayList<>(profile.skills.values());
        found.sort((a, b) -> Boolean.compare(b.recommended, a.recommended));
        return found;
    }

    /** A companion asks for another skill: open at once when the operator needs no check, else checking. */
    public synchronized TeacherSkill applySkill(String userId, Skill skill, List<Integer> attributeIds) {
        TeacherProfile profile = teacherProfile(userId);
        TeacherSkill applied = profile.skills.get(skill.id);
        if (applied == null) {
            applied = new TeacherSkill(skill, "checking");
            profile.skills.put(skill.id, applied);
        }
        applied.attributes.clear();
        applied.attributes.addAll(attributeIds);
        return applied;
    }

    /** The operator grants a skill a companion applied for. */
    public synchronized void grantSkill(String userId, Skill skill) {
        TeacherSkill applied = teacherProfile(userId).skills.get(skill.id);
        if (applied != null) {
            applied.status = "open";
        }
    }

    public synchronized void apply(String userId, Map<String, String> form) {
        applications.put(userId, new HashMap<>(form));
    }

    /** The application a user sent, or null. */
    public synchronized Map<String, String> application(String userId) {
        return applications.get(userId);
    }

    /** The operator grants an application: the user becomes a companion of the skill applied for, as the form says. */
    public synchronized Companion approveApplication(String userId) {
        Map<String, String> form = applications.remove(userId);
        Skill skill = skill(Integer.parseInt(form.get("skill_id")));
        List<Integer> attributes = ApplicationForm.attributes(form.get("skill_attribute"), skill.id);
        String attribute = attributes.isEmpty() ? skill.name : skillAttributes.get(attributes.get(0) - 1).name;
        Companion companion = makeCompanion(userId, skill, attribute);
        companion.price = Integer.parseInt(form.getOrDefault("price", "0"));
        companion.age = form.getOrDefault("age", "");
        companion.city = form.getOrDefault("city", "");
        companion.voiceUrl = form.getOrDefault("voice", "");
        User user = user(userId);
        user.signature = form.getOrDefault("signature", user.signature);
        TeacherProfile profile = teacherProfile(userId);
        profile.introduction = form.getOrDefault("introduction", "");
        profile.pictures.addAll(ApplicationForm.urls(form.get("picture")));
        profile.skills.get(skill.id).attributes.addAll(attributes);
        return companion;
    }

    /** Reads the JSON values of an application form. */
    static final class ApplicationForm {
        /** The attribute ids of {"skill id": [ids]}. */
        static List<Integer> attributes(String json, int skillId) {
            List<Integer> ids = new ArrayList<>();
            if (json != null && !json.isEmpty()) {
                com.google.gson.JsonElement list = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(String.valueOf(skillId));
                if (list != null) {
                    list.getAsJsonArray().forEach(e -> ids.add(e.getAsInt()));
                }
            }
            return ids;
        }

        /** The urls of [{"url": ...}]. */
        static List<String> urls(String json) {
            List<String> urls = new ArrayList<>();
            if (json != null && !json.isEmpty()) {
                com.google.gson.JsonParser.parseString(json).getAsJsonArray().forEach(e -> urls.add(e.getAsJsonObject().get("url").getAsString()));
            }
            return urls;
        }
    }

    /** A conversation the user ordered of the companion (an order the companion sees), not paid yet. */
    public synchronized Conversation addConversation(String userId, String teacherId, int minutes, int price) {
        Order order = addOrder(userId, teacherId);
        Conversation conversation = new Conversation(conversations.size() + 1, userId, teacherId, order.id, LocalDateTime.now().withNano(0));
        conversation.minutes = minutes;
        conversation.price = price;
        conversations.add(conversation);
        return conversation;
    }

    public synchronized Conversation conversation(int id) {
        return id < 1 || id > conversations.size() ? null : conversations.get(id - 1);
    }

    /** The conversations the user had, as buyer or companion, the newest first. */
    public synchronized List<Conversation> conversationsOf(String userId) {
        List<Conversation> found = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation.userId.equals(userId) || conversation.teacherId.equals(userId)) {
                found.add(0, conversation);
            }
        }
        return found;
    }

    /** Seconds left of a conversation: all it bought until it starts, then counting down to 0. */
    public synchronized long secondsLeft(Conversation conversation) {
        long total = conversation.minutes * 60L;
        if (conversation.startedAt == null) {
            return total;
        }
        LocalDateTime end = conversation.endedAt != null ? conversation.endedAt : LocalDateTime.now();
        return Math.max(0, total - java.time.Duration.between(conversation.startedAt, end).getSeconds());
    }

    /** The callee accepts: the conversation counts from now and its order is started. */
    public synchronized void startConversation(Conversation conversation) {
        conversation.status = "starting";
        conversation.startedAt = LocalDateTime.now().withNano(0);
        conversation.dialer = null;
        for (Order order : orders) {
            if (order.id == conversation.orderId) {
                order.started = true;
            }
        }
    }

    /** Ends a conversation under way: the companion is paid what the user paid. */
    public synchronized void closeConversation(Conversation conversation) {
        if ("starting".equals(conversation.status)) {
            conversation.status = "over";
            conversation.endedAt = LocalDateTime.now().withNano(0);
            conversation.dialer = null;
            moveCoins(conversation.teacherId, 0, conversation.paid, "company", "陪伴收益");
        }
    }

    /** Ratings of a companion's conversations: [happy, rated]. */
    public synchronized int[] ratings(String teacherId) {
        int happy = 0;
        int rated = 0;
        for (Conversation conversation : conversations) {
            if (conversation.teacherId.equals(teacherId) && conversation.rating != null) {
                rated++;
                if (conversation.rating.equals("happy")) {
                    happy++;
                }
            }
        }
        return new int[]{happy, rated};
    }

    public synchronized Packet addPacket(String fromId, String toId, int conversationId, int coin, String word) {
        Packet packet = new Packet(packets.size() + 1, fromId, toId, conversationId, coin, word, LocalDateTime.now().withNano(0));
        packets.add(packet);
        return packet;
    }

    public synchronized Packet packet(int id) {
        return id < 1 || id > packets.size() ? null : packets.get(id - 1);
    }

    public synchronized LinkMic addLinkMic(String teacherId, String objType, String objId, int minutes, int price, String introduction) {
        LinkMic link = new LinkMic(linkMics.size() + 1, teacherId, objType, objId, minutes, price, introduction, LocalDateTime.now().withNano(0));
        linkMics.add(link);
        return link;
    }

    public synchronized LinkMic linkMic(int id) {
        return id < 1 || id > linkMics.size() ? null : linkMics.get(id - 1);
    }

    /** The open offer in a room, or null. */
    public synchronized LinkMic openLinkMic(String objType, String objId) {
        for (LinkMic link : linkMics) {
            if (link.open && link.objType.equals(objType) && link.objId.equals(objId)) {
                return link;
            }
        }
        return null;
    }

    // endregion

    // region live rooms: details, seats, queues, managers, black lists, pay, eggs, vehicles (ListenHandler)

    // endregion

    // region gifts and rankings (RewardHandler)

    // endregion

    // region friends rooms (FriendsHandler)

    // endregion

    // region posts, articles, audio and video (DiscoverHandler)

    // endregion

    // region messages (MessageHandler)

    /** The obj_type of a post of the dynamics square (DynamicSquarePresenter) in praises and comments. */
    public static final int POST_OBJ_TYPE = 21;

    /** A greeting (say hello) one user sent another, on the day it was sent. */
    public static class Greeting {
        public final String fromId;
        public final String toId;
        public final LocalDate day;

        Greeting(String fromId, String toId, LocalDate day) {
            this.fromId = fromId;
            this.toId = toId;
            this.day = day;
        }
    }

    /** A user's visit of a companion's home page. */
    public static class Visit {
        public final String visitorId;
        public final String hostId;
        public final LocalDateTime at;

        Visit(String visitorId, String hostId, LocalDateTime at) {
            this.visitorId = visitorId;
            this.hostId = hostId;
            this.at = at;
        }
    }

    /** A notice of the message centre: a new fan, a praise of a post, a comment on a post. */
    public static class Notice {
        /** fans, praise or comment. */
        public final String kind;
        /** Who followed, praised or commented. */
        public final String userId;
        /** The post praised or commented on (0 for a fan). */
        public final int postId;
        /** The comment's text. */
        public final String content;
        final String key;

        Notice(String kind, String userId, int postId, String content, String key) {
            this.kind = kind;
            this.userId = userId;
            this.postId = postId;
            this.content = content;
            this.key = key;
        }
    }

    private final List<Greeting> greetings = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    /** The notices each user has seen (their keys), marked when the user opens a notice list. */
    private final Map<String, Set<String>> seenNotices = new HashMap<>();
    /** "userId>otherId": letters with a new user that earned the user the letter reward. */
    private final Set<String> letterRewards = new HashSet<>();

    public synchronized User userByWfId(String wfId) {
        for (User user : users.values()) {
            if (String.valueOf(user.wfId).equals(wfId)) {
                return user;
            }
        }
        return null;
    }

    public synchronized void addGreeting(String fromId, String toId) {
        greetings.add(new Greeting(fromId, toId, LocalDate.now()));
    }

    /** The greetings the user sent on that day. */
    public synchronized List<Greeting> greetingsOn(String fromId, LocalDate day) {
        List<Greeting> found = new ArrayList<>();
        for (Greeting greeting : greetings) {
            if (greeting.fromId.equals(fromId) && greeting.day.equals(day)) {
                found.add(greeting);
            }
        }
        return found;
    }

    public synchronized void addVisit(String visitorId, String hostId) {
        visits.add(new Visit(visitorId, hostId, LocalDateTime.now().withNano(0)));
    }

    /** Who visited the host, each visitor once at the last visit, the newest first. */
    public synchronized List<Visit> visitsOf(String hostId) {
        List<Visit> found = new ArrayList<>();
        Set<String> visitors = new HashSet<>();
        for (int i = visits.size() - 1; i >= 0; i--) {
            Visit visit = visits.get(i);
            if (visit.hostId.equals(hostId) && visitors.add(visit.visitorId)) {
                found.add(visit);
            }
        }
        return found;
    }

    /** The users who follow the user, the newest follow first. */
    public synchronized List<User> fans(String userId) {
        List<User> found = new ArrayList<>();
        for (String key : follows) {
            if (key.endsWith(">" + userId)) {
                found.add(0, users.get(key.substring(0, key.indexOf('>'))));
            }
        }
        return found;
    }

    /** The user's friends: those the user follows who follow the user back, the newest follow first. */
    public synchronized List<User> friends(String userId) {
        List<User> found = new ArrayList<>();
        for (String key : follows) {
            if (key.startsWith(userId + ">")) {
                String other = key.substring(key.indexOf('>') + 1);
                if (follows.contains(other + ">" + userId)) {
                    found.add(0, users.get(other));
                }
            }
        }
        return found;
    }

    /** The user's notices of a kind (fans, praise, comment), the newest first. */
    public synchronized List<Notice> notices(String userId, String kind) {
        List<Notice> found = new ArrayList<>();
        if ("fans".equals(kind)) {
            for (User fan : fans(userId)) {
                found.add(new Notice(kind, fan.id, 0, null, "fans|" + fan.id));
            }
        } else if ("praise".equals(kind)) {
            for (String key : praises) {
                String[] parts = key.split("\\|");
                Post post = parts[1].equals(String.valueOf(POST_OBJ_TYPE)) ? post(Integer.parseInt(parts[2])) : null;
                if (post != null && post.userId.equals(userId) && !parts[0].equals(userId)) {
                    found.add(0, new Notice(kind, parts[0], post.id, null, "praise|" + key));
                }
            }
        } else {
            for (Post post : posts) {
                for (int i = 0; post.userId.equals(userId) && i < post.comments.size(); i++) {
                    Comment comment = post.comments.get(i);
                    if (!comment.userId.equals(userId)) {
                        found.add(0, new Notice(kind, comment.userId, post.id, comment.content, "comment|" + post.id + "|" + i));
                    }
                }
            }
        }
        return found;
    }

    /** How many of the user's notices of a kind the user has not seen. */
    public synchronized int unseenNotices(String userId, String kind) {
        Set<String> seen = seenNotices.getOrDefault(userId, Collections.emptySet());
        int n = 0;
        for (Notice notice : notices(userId, kind)) {
            if (!seen.contains(notice.key)) {
                n++;
            }
        }
        return n;
    }

    /** The user has seen every notice of a kind there is now. */
    public synchronized void markNoticesSeen(String userId, String kind) {
        Set<String> seen = seenNotices.computeIfAbsent(userId, k -> new HashSet<>());
        for (Notice notice : notices(userId, kind)) {
            seen.add(notice.key);
        }
    }

    /** Keeps that the user's letters with the other earned the reward; false when they had before. */
    public synchronized boolean addLetterReward(String userId, String otherId) {
        return letterRewards.add(userId + ">" + otherId);
    }

    // endregion

    // region the Me pages (MineHandler)

    // endregion

    // region coin orders, withdrawals, bank cards (NcoinHandler)

    /** A coin package of the recharge page: coins for a price in yuan, with a bonus on a first recharge. */
    public static class CoinPackage {
        public final int id;
        public final int coin;
        public final String amount;
        public int discountCoin;

        CoinPackage(int id, int coin, String amount, int discountCoin) {
            this.id = id;
            this.coin = coin;
            this.amount = amount;
            this.discountCoin = discountCoin;
        }
    }

    /** A way to pay on the recharge page: channelType ali_pay or wechat_pay. */
    public static class PayChannel {
        public final int id;
        public final String channelType;
        public final String name;

        PayChannel(int id, String channelType, String name) {
            this.id = id;
            this.channelType = channelType;
            this.name = name;
        }
    }

    /** A recharge order; it stays unpaid until the pay service confirms a payment (none is made here). */
    public static class RechargeOrder {
        public final String id;
        public final String userId;
        public final int coins;
        public final int bonus;
        public final String amount;
        public final PayChannel channel;
        public final int rechargeType;
        public boolean paid;

        RechargeOrder(String id, String userId, int coins, int bonus, String amount, PayChannel channel, int rechargeType) {
            this.id = id;
            this.userId = userId;
            this.coins = coins;
            this.bonus = bonus;
            this.amount = amount;
            this.channel = channel;
            this.rechargeType = rechargeType;
        }
    }

    /** A withdrawal of gift income to the user's bank card, waiting to be paid out. */
    public static class Withdrawal {
        public final String userId;
        public final String coinType;
        public final int income;
        public boolean paidOut;

        Withdrawal(String userId, String coinType, int income) {
            this.userId = userId;
            this.coinType = coinType;
            this.income = income;
        }
    }

    public static class BankCard {
        public final int id;
        public final String userId;
        public final String number;
        public final String bankName;
        public final String subbranch;
        public final String phone;

        BankCard(int id, String userId, String number, String bankName, String subbranch, String phone) {
            this.id = id;
            this.userId = userId;
            this.number = number;
            this.bankName = bankName;
            this.subbranch = subbranch;
            this.phone = phone;
        }
    }

    /** Who a user proved to be (the real-name check a talent passes); a bank card is added in this name. */
    public static class RealName {
        public final String name;
        public final String idNumber;
        public final String phone;

        RealName(String name, String idNumber, String phone) {
            this.name = name;
            this.idNumber = idNumber;
            this.phone = phone;
        }
    }

    /** A product of the pay service, sold by a web page under its pay point (e.g. a reading for 9.9 yuan). */
    public static class PayPoint {
        public final String id;
        public final String name;
        public final String content;
        public final String price;

        PayPoint(String id, String name, String content, String price) {
            this.id = id;
            this.name = name;
            this.content = content;
            this.price = price;
        }
    }

    /** An order on the pay service (web pay): the app, the pay point, the web page's order, how it is paid. */
    public static class PayOrder {
        public final String id;
        public final String appId;
        public final PayPoint payPoint;
        public final String onlineOrderId;
        public final String payId;
        public boolean paid;

        PayOrder(String id, String appId, PayPoint payPoint, String onlineOrderId, String payId) {
            this.id = id;
            this.appId = appId;
            this.payPoint = payPoint;
            this.onlineOrderId = onlineOrderId;
            this.payId = payId;
        }
    }

    private final List<CoinPackage> coinPackages = new ArrayList<>();
    private final List<PayChannel> payChannels = new ArrayList<>();
    private final Map<String, String> rechargeActivities = new LinkedHashMap<>();
    private final List<RechargeOrder> rechargeOrders = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<BankCard> bankCards = new ArrayList<>();
    private final Map<String, RealName> realNames = new HashMap<>();
    private final Map<String, PayPoint> payPoints = new LinkedHashMap<>();
    private final List<PayOrder> payOrders = new ArrayList<>();
    /** The pay service's apps: app key to secret. The app as shipped carries no key (PayConfig's empty one). */
    private final Map<String, String> payApps = new HashMap<>();
    private int bankCardIds;

    {
        // what the operator sells and takes on the recharge page until a test or the start sets others
        int[][] packages = {{60, 6, 6}, {300, 30, 30}, {680, 68, 68}, {1280, 128, 128}, {3280, 328, 328}, {6480, 648, 648}};
        for (int[] p : packages) {
            addCoinPackage(p[0], String.valueOf(p[1]), p[2]);
        }
        addPayChannel("ali_pay", "支付宝");
        addPayChannel("wechat_pay", "微信支付");
        payApps.put("", "");
    }

    public synchronized CoinPackage addCoinPackage(int coin, String amount, int discountCoin) {
        CoinPackage p = new CoinPackage(coinPackages.size() + 1, coin, amount, discountCoin);
        coinPackages.add(p);
        return p;
    }

    public synchronized List<CoinPackage> coinPackages() {
        return new ArrayList<>(coinPackages);
    }

    public synchronized PayChannel addPayChannel(String channelType, String name) {
        PayChannel channel = new PayChannel(payChannels.size() + 1, channelType, name);
        payChannels.add(channel);
        return channel;
    }

    public synchronized List<PayChannel> payChannels() {
        return new ArrayList<>(payChannels);
    }

    /** A recharge activity the operator runs (the recharge page's ticker): its name and page. */
    public synchronized void addRechargeActivity(String name, String link) {
        rechargeActivities.put(name, link);
    }

    public synchronized Map<String, String> rechargeActivities() {
        return new LinkedHashMap<>(rechargeActivities);
    }

    /** Whether coins ever came to the user by a recharge (the recharge page's first-recharge offer ends then). */
    public synchronized boolean hasRecharged(String userId) {
        for (CoinRecord record : coinRecords) {
            if (record.userId.equals(userId) && "recharge".equals(record.kind)) {
                return true;
            }
        }
        return false;
    }

    public synchronized RechargeOrder addRechargeOrder(String userId, int coins, int bonus, String amount, PayChannel channel, int rechargeType) {
        RechargeOrder order = new RechargeOrder(String.format("NL%08d", rechargeOrders.size() + 1), userId, coins, bonus, amount, channel, rechargeType);
        rechargeOrders.add(order);
        return order;
    }

    public synchronized List<RechargeOrder> rechargeOrders(String userId) {
        List<RechargeOrder> found = new ArrayList<>();
        for (RechargeOrder order : rechargeOrders) {
            if (order.userId.equals(userId)) {
                found.add(order);
            }
        }
        return found;
    }

    /** The withdrawal of the user not paid out yet, or null (one at a time). */
    public synchronized Withdrawal pendingWithdrawal(String userId) {
        for (Withdrawal w : withdrawals) {
            if (w.userId.equals(userId) && !w.paidOut) {
                return w;
            }
        }
        return null;
    }

    /** Takes the user's whole gift income out for a withdrawal; null when another one is waiting or nothing moved. */
    public synchronized Withdrawal withdraw(String userId, String coinType) {
        User user = users.get(userId);
        int income = user == null ? 0 : user.incomeCoin;
        if (income == 0 || pendingWithdrawal(userId) != null || !moveCoins(userId, 0, -income, "withdraw", "提现" + income + "N币到银行卡")) {
            return null;
        }
        Withdrawal w = new Withdrawal(userId, coinType, income);
        withdrawals.add(w);
        return w;
    }

    public synchronized BankCard addBankCard(String userId, String number, String bankName, String subbranch, String phone) {
        BankCard card = new BankCard(++bankCardIds, userId, number, bankName, subbranch, phone);
        bankCards.add(card);
        return card;
    }

    public synchronized List<BankCard> bankCards(String userId) {
        List<BankCard> found = new ArrayList<>();
        for (BankCard card : bankCards) {
            if (card.userId.equals(userId)) {
                found.add(card);
            }
        }
        return found;
    }

    /** Unbinds the user's card; false when the user has no card of that id. */
    public synchronized boolean removeBankCard(String userId, int id) {
        return bankCards.removeIf(card -> card.id == id && card.userId.equals(userId));
    }

    public synchronized void setRealName(String userId, String name, String idNumber, String phone) {
        realNames.put(userId, new RealName(name, idNumber, phone));
    }

    public synchronized RealName realName(String userId) {
        return realNames.get(userId);
    }

    public synchronized PayPoint addPayPoint(String id, String name, String content, String price) {
        PayPoint point = new PayPoint(id, name, content, price);
        payPoints.put(id, point);
        return point;
    }

    public synchronized PayPoint payPoint(String id) {
        return id == null ? null : payPoints.get(id);
    }

    public synchronized PayOrder addPayOrder(String appId, PayPoint payPoint, String onlineOrderId, String payId) {
        PayOrder order = new PayOrder(String.valueOf(700000 + payOrders.size() + 1), appId, payPoint, onlineOrderId, payId);
        payOrders.add(order);
        return order;
    }

    public synchronized List<PayOrder> payOrders() {
        return new ArrayList<>(payOrders);
    }

    /** The secret of an app registered with the pay service, null for an unknown key. */
    public synchronized String payAppSecret(String appKey) {
        return payApps.get(appKey == null ? "" : appKey);
    }

    // endregion

    // region search and tags (SearchHandler)

    // endregion

    // region warm words (WarmwordHandler)

    // endregion

    // region comments (CommentHandler)

    // endregion

    // region constellation (XingzuoHandler)

    // endregion

    // region judgements (PingliHandler)

    // endregion
}
