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
        /** Where the user was born, "province-city-district" (the constellation profile). */
        public String address = "";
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
        /** UserInfo's types: 1 an ordinary user, 2 a talent (达人) the operator made, who may host lives and publish, 3 under review. */
        public int type = 1;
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
        /** A live's host may change its title and cover while it is on air. */
        public String theme;
        public String imageUrl;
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

    /** A post of the dynamics square: type text, img_text or img (img_list), audio (audio_url) or live. */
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
        /** The card's words (what the app shows as its reason) and where a talent card puts them: top, left or right ("" for none). */
        public String text = "";
        public String style = "";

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
            if (room.live && room.hostId.equals(userId) && (!lives.containsKey(room.id) || "live".equals(lives.get(room.id).state))) {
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

    /**
     * What a live adds to its Room (live = true): its voice/signalling channel and IM chat room,
     * its state, notice, entry price, who paid, who sits on the mic seats and who queues for one,
     * and the guests the host invited. The host side (start, schedule, end) sets state and liveAt.
     */
    public static class Live {
        public final int roomId;
        /** The RTC and RTM channel name and the IM chat room id of the room. */
        public final String channelName;
        public final String chatroomId;
        /** foreshow (scheduled), live (on air) or end. */
        public String state = "live";
        public String announcement = "";
        public String bgImgUrl = "";
        public final List<String> tags = new ArrayList<>();
        /** Coins a listener pays once to enter a pay room (Room.channel "pay"). */
        public int payCoins;
        /** When it went on air, epoch seconds. */
        public long liveAt;
        /** The most listeners online at once, as the host's app reports it. */
        public int maxOnline;
        /** The link-mic (PK) this room is in, 0 when none. */
        public int micId;
        final Set<String> paid = new LinkedHashSet<>();
        /** The mic seats in order: user id to seat. */
        final Map<String, Seat> seats = new LinkedHashMap<>();
        /** Who asked for a mic seat, in order of asking. */
        final List<String> queue = new ArrayList<>();
        /** Guests the host invited to a scheduled live. */
        final List<String> guests = new ArrayList<>();
        /** A private live (secret): kept out of the rooms list. */
        public boolean secret;
        /** A scheduled live its host called off. */
        public boolean canceled;
        /** When it ended, epoch seconds (0 while not ended); saved: its host kept the playback. */
        public long endedAt;
        public boolean saved;

        Live(int roomId, String channelName, String chatroomId) {
            this.roomId = roomId;
            this.channelName = channelName;
            this.chatroomId = chatroomId;
        }
    }

    /** A mic seat: open or closed, and whether the host or a manager closed it (the user may not reopen it). */
    public static class Seat {
        public final String userId;
        public boolean open = true;
        public boolean closedByHost;

        Seat(String userId) {
            this.userId = userId;
        }
    }

    /** An entry of a room's black list: talent lists are kept by the host (objId the host's user id), lobby lists by the lobby id. */
    public static class RoomBlack {
        public final int id;
        public final String type;
        public final String objId;
        public final String userId;
        /** Who put the user there: master (the host) or manager. */
        public final String role;
        public final LocalDateTime at;

        RoomBlack(int id, String type, String objId, String userId, String role, LocalDateTime at) {
            this.id = id;
            this.type = type;
            this.objId = objId;
            this.userId = userId;
            this.role = role;
            this.at = at;
        }
    }

    /** A guard (守护) a user opened for a host: its grade, name and whether it is still sealed (the tip not yet opened). */
    public static class Guard {
        public final int id;
        public final String userId;
        public final String hostId;
        public int grade = 1;
        public String name = "守护";
        public boolean sealed = true;

        Guard(int id, String userId, String hostId) {
            this.id = id;
            this.userId = userId;
            this.hostId = hostId;
        }
    }

    /** A vehicle (座驾) a user owns; parked in a room it takes passengers. */
    public static class Vehicle {
        public final int id;
        public final String ownerId;
        public final String name;
        public final String imgUrl;
        public final int seats;

        Vehicle(int id, String ownerId, String name, String imgUrl, int seats) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.imgUrl = imgUrl;
            this.seats = seats;
        }
    }

    /** A vehicle parked in a room (room type live or lobby) with the passengers riding in it. */
    public static class Park {
        public final int id;
        public final Vehicle vehicle;
        public final String roomType;
        public final int roomId;
        final List<String> passengers = new ArrayList<>();

        Park(int id, Vehicle vehicle, String roomType, int roomId) {
            this.id = id;
            this.vehicle = vehicle;
            this.roomType = roomType;
            this.roomId = roomId;
        }
    }

    /** A hammer of the golden-egg game: its name and what one smash with it costs. */
    public static class Hammer {
        public final String type;
        public final String name;
        public final int price;

        Hammer(String type, String name, int price) {
            this.type = type;
            this.name = name;
            this.price = price;
        }
    }

    /** A prize a hammer's smash may give: a gift (into the backpack) and how likely, in parts. */
    public static class EggPrize {
        public final String hammerType;
        public final int giftId;
        public final int weight;

        EggPrize(String hammerType, int giftId, int weight) {
            this.hammerType = hammerType;
            this.giftId = giftId;
            this.weight = weight;
        }
    }

    /**
     * A link-mic (连麦) between two lives: the inviting host's room and the other; status apply,
     * ing (linked), refuse, cancel or end. While linked both lives carry its id (Live.micId); a
     * battle (PK) in it is the host side's.
     */
    public static class StrideMic {
        public final int id;
        public final int fromRoomId;
        public final int toRoomId;
        public String status = "apply";
        public int battleId;
        public final LocalDateTime at;

        StrideMic(int id, int fromRoomId, int toRoomId, LocalDateTime at) {
            this.id = id;
            this.fromRoomId = fromRoomId;
            this.toRoomId = toRoomId;
            this.at = at;
        }
    }

    private final List<StrideMic> strideMics = new ArrayList<>();

    public synchronized StrideMic addStrideMic(int fromRoomId, int toRoomId) {
        StrideMic mic = new StrideMic(strideMics.size() + 1, fromRoomId, toRoomId, LocalDateTime.now().withNano(0));
        strideMics.add(mic);
        return mic;
    }

    public synchronized StrideMic strideMic(int id) {
        return id < 1 || id > strideMics.size() ? null : strideMics.get(id - 1);
    }

    /** Moves a link-mic to a status; linked (ing) both lives carry it, otherwise neither does. */
    public synchronized void setStrideMicStatus(StrideMic mic, String status) {
        mic.status = status;
        for (int roomId : new int[]{mic.fromRoomId, mic.toRoomId}) {
            Live live = live(roomId);
            if (live != null) {
                live.micId = "ing".equals(status) ? mic.id : live.micId == mic.id ? 0 : live.micId;
            }
        }
    }

    private static final java.util.concurrent.atomic.AtomicInteger LIVE_SERIAL = new java.util.concurrent.atomic.AtomicInteger();
    private final Map<Integer, Live> lives = new HashMap<>();
    /** Managers a host named, by host. */
    private final Map<String, Set<String>> liveManagers = new HashMap<>();
    private final List<RoomBlack> roomBlacks = new ArrayList<>();
    private final List<Guard> guards = new ArrayList<>();
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Park> parks = new ArrayList<>();
    /** A game of the rooms' game menu: h5 (a page at content), dice, fist, share or shop. */
    public static class Game {
        public final int id;
        public final String name;
        public final String type;
        public final String iconUrl;
        public final String content;

        Game(int id, String name, String type, String iconUrl, String content) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.iconUrl = iconUrl;
            this.content = content;
        }
    }

    private final List<Game> games = new ArrayList<>();

    public synchronized Game addGame(String name, String type, String iconUrl, String content) {
        Game game = new Game(games.size() + 1, name, type, iconUrl, content);
        games.add(game);
        return game;
    }

    /** The game menu the operator set, in order (empty: the app shows its own). */
    public synchronized List<Game> games() {
        return new ArrayList<>(games);
    }

    private final Map<String, Hammer> hammers = new LinkedHashMap<>();
    private final List<EggPrize> eggPrizes = new ArrayList<>();
    /** How many smashes at once the game offers (three choices). */
    private final List<Integer> smashCounts = new ArrayList<>(java.util.Arrays.asList(1, 10, 100));

    /** The live state of a live room, made when first asked for (on air since the room opened). */
    public synchronized Live live(int roomId) {
        Room room = room(roomId);
        if (room == null || !room.live) {
            return null;
        }
        return lives.computeIfAbsent(roomId, id -> {
            // Channel and chat room ids are the IM and RTM servers' (the process's stand-ins'), so
            // no two stores' rooms share one.
            int serial = LIVE_SERIAL.incrementAndGet();
            Live live = new Live(id, "live_" + serial, String.valueOf(900000 + serial));
            live.liveAt = room.openedAt.atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
            return live;
        });
    }

    /** The live whose IM chat room this is, or null. */
    public synchronized Live liveByChatroom(String chatroomId) {
        for (Live live : lives.values()) {
            if (live.chatroomId.equals(chatroomId)) {
                return live;
            }
        }
        return null;
    }

    /** Takes a user out of a room: no longer online there, off the seats and out of the queue. */
    public synchronized void leaveRoom(int roomId, String userId) {
        Room room = room(roomId);
        if (room != null) {
            room.members.remove(userId);
        }
        Live live = lives.get(roomId);
        if (live != null) {
            live.seats.remove(userId);
            live.queue.remove(userId);
        }
    }

    public synchronized boolean hasPaid(Live live, String userId) {
        return live.paid.contains(userId);
    }

    /**
     * Lets a user into a pay room for its price: the coins go from the user to the host's income.
     * False, and nothing moved, when the balance is short.
     */
    public synchronized boolean payLive(Live live, String userId) {
        if (live.paid.contains(userId)) {
            return true;
        }
        Room room = room(live.roomId);
        if (!moveCoins(userId, -live.payCoins, 0, "pay_live", "付费进入" + room.theme)) {
            return false;
        }
        moveCoins(room.hostId, 0, live.payCoins, "pay_live", "付费房间收入");
        live.paid.add(userId);
        return true;
    }

    public synchronized List<Seat> seats(Live live) {
        return new ArrayList<>(live.seats.values());
    }

    public synchronized Seat seat(Live live, String userId) {
        return live.seats.get(userId);
    }

    /** Seats a user (out of the queue); null when the seats are full. */
    public synchronized Seat takeSeat(Live live, String userId, int maxSeats) {
        Seat seat = live.seats.get(userId);
        if (seat == null) {
            if (live.seats.size() >= maxSeats) {
                return null;
            }
            seat = new Seat(userId);
            live.seats.put(userId, seat);
        }
        live.queue.remove(userId);
        return seat;
    }

    public synchronized boolean leaveSeat(Live live, String userId) {
        return live.seats.remove(userId) != null;
    }

    public synchronized List<String> queue(Live live) {
        return new ArrayList<>(live.queue);
    }

    /** Puts a user in the mic queue (once); false when already seated. */
    public synchronized boolean joinQueue(Live live, String userId) {
        if (live.seats.containsKey(userId)) {
            return false;
        }
        if (!live.queue.contains(userId)) {
            live.queue.add(userId);
        }
        return true;
    }

    public synchronized boolean leaveQueue(Live live, String userId) {
        return live.queue.remove(userId);
    }

    public synchronized List<String> guests(Live live) {
        return new ArrayList<>(live.guests);
    }

    public synchronized void addGuest(Live live, String userId) {
        if (!live.guests.contains(userId)) {
            live.guests.add(userId);
        }
    }

    public synchronized void setLiveManager(String hostId, String userId, boolean manager) {
        Set<String> set = liveManagers.computeIfAbsent(hostId, k -> new LinkedHashSet<>());
        if (manager) {
            set.add(userId);
        } else {
            set.remove(userId);
        }
    }

    public synchronized boolean isLiveManager(String hostId, String userId) {
        Set<String> set = liveManagers.get(hostId);
        return set != null && set.contains(userId);
    }

    public synchronized List<String> liveManagers(String hostId) {
        return new ArrayList<>(liveManagers.getOrDefault(hostId, Collections.emptySet()));
    }

    /** Puts a user on a room's black list (type talent: objId the host; lobby: the lobby id); the entry, or the one there. */
    public synchronized RoomBlack addRoomBlack(String type, String objId, String userId, String role) {
        RoomBlack found = roomBlack(type, objId, userId);
        if (found != null) {
            return found;
        }
        RoomBlack black = new RoomBlack(roomBlacks.size() + 1, type, objId, userId, role, LocalDateTime.now().withNano(0));
        roomBlacks.add(black);
        return black;
    }

    public synchronized RoomBlack roomBlack(String type, String objId, String userId) {
        for (RoomBlack black : roomBlacks) {
            if (black.type.equals(type) && black.objId.equals(objId) && black.userId.equals(userId)) {
                return black;
            }
        }
        return null;
    }

    public synchronized RoomBlack roomBlack(int id) {
        for (RoomBlack black : roomBlacks) {
            if (black.id == id) {
                return black;
            }
        }
        return null;
    }

    public synchronized boolean removeRoomBlack(int id) {
        return roomBlacks.removeIf(black -> black.id == id);
    }

    /** A room's black list, the newest first. */
    public synchronized List<RoomBlack> roomBlacks(String type, String objId) {
        List<RoomBlack> found = new ArrayList<>();
        for (RoomBlack black : roomBlacks) {
            if (black.type.equals(type) && black.objId.equals(objId)) {
                found.add(0, black);
            }
        }
        return found;
    }

    public synchronized Guard addGuard(String userId, String hostId, String name, int grade) {
        Guard guard = new Guard(guards.size() + 1, userId, hostId);
        guard.name = name;
        guard.grade = grade;
        guards.add(guard);
        return guard;
    }

    /** The guard the user opened for the host, or null. */
    public synchronized Guard guardOf(String userId, String hostId) {
        for (Guard guard : guards) {
            if (guard.userId.equals(userId) && guard.hostId.equals(hostId)) {
                return guard;
            }
        }
        return null;
    }

    /** Opens the user's sealed guard of the host; false when there is none sealed. */
    public synchronized boolean unsealGuard(String userId, String hostId) {
        Guard guard = guardOf(userId, hostId);
        if (guard == null || !guard.sealed) {
            return false;
        }
        guard.sealed = false;
        return true;
    }

    /** The host's guards, the highest grade first. */
    public synchronized List<Guard> guardsOf(String hostId) {
        List<Guard> found = new ArrayList<>();
        for (Guard guard : guards) {
            if (guard.hostId.equals(hostId)) {
                found.add(guard);
            }
        }
        found.sort((a, b) -> Integer.compare(b.grade, a.grade));
        return found;
    }

    public synchronized Vehicle addVehicle(String ownerId, String name, String imgUrl, int seats) {
        Vehicle vehicle = new Vehicle(vehicles.size() + 1, ownerId, name, imgUrl, seats);
        vehicles.add(vehicle);
        return vehicle;
    }

    /** The vehicle the user owns (the last one given), or null. */
    public synchronized Vehicle vehicleOf(String userId) {
        Vehicle found = null;
        for (Vehicle vehicle : vehicles) {
            if (vehicle.ownerId.equals(userId)) {
                found = vehicle;
            }
        }
        return found;
    }

    /** Parks the owner's vehicle in the room (once); null when the user owns none. */
    public synchronized Park park(String ownerId, String roomType, int roomId) {
        Vehicle vehicle = vehicleOf(ownerId);
        if (vehicle == null) {
            return null;
        }
        for (Park park : parks) {
            if (park.vehicle == vehicle && park.roomType.equals(roomType) && park.roomId == roomId) {
                return park;
            }
        }
        Park park = new Park(parks.size() + 1, vehicle, roomType, roomId);
        parks.add(park);
        return park;
    }

    /** Drives the owner's vehicle out of the room: its passengers get off. */
    public synchronized boolean unpark(String ownerId, String roomType, int roomId) {
        return parks.removeIf(park -> park.vehicle.ownerId.equals(ownerId) && park.roomType.equals(roomType) && park.roomId == roomId);
    }

    public synchronized Park parkById(int id) {
        for (Park park : parks) {
            if (park.id == id) {
                return park;
            }
        }
        return null;
    }

    /** The vehicles parked in a room, in order of parking. */
    public synchronized List<Park> parks(String roomType, int roomId) {
        List<Park> found = new ArrayList<>();
        for (Park park : parks) {
            if (park.roomType.equals(roomType) && park.roomId == roomId) {
                found.add(park);
            }
        }
        return found;
    }

    public synchronized List<String> passengers(Park park) {
        return new ArrayList<>(park.passengers);
    }

    /** Gets a user into a parked vehicle (out of any other); false when it is full or the user owns it. */
    public synchronized boolean board(Park park, String userId) {
        if (park.passengers.contains(userId)) {
            return true;
        }
        if (park.vehicle.ownerId.equals(userId) || park.passengers.size() >= park.vehicle.seats) {
            return false;
        }
        for (Park other : parks) {
            other.passengers.remove(userId);
        }
        park.passengers.add(userId);
        return true;
    }

    public synchronized boolean alight(Park park, String userId) {
        return park.passengers.remove(userId);
    }

    /** The golden-egg game's hammers (copper, silver ...), in the operator's order. */
    public synchronized Hammer addHammer(String type, String name, int price) {
        Hammer hammer = new Hammer(type, name, price);
        hammers.put(type, hammer);
        return hammer;
    }

    public synchronized List<Hammer> hammers() {
        return new ArrayList<>(hammers.values());
    }

    public synchronized Hammer hammer(String type) {
        return hammers.get(type);
    }

    public synchronized List<Integer> smashCounts() {
        return new ArrayList<>(smashCounts);
    }

    public synchronized void addEggPrize(String hammerType, int giftId, int weight) {
        eggPrizes.add(new EggPrize(hammerType, giftId, weight));
    }

    /** The prizes of a hammer. */
    public synchronized List<EggPrize> eggPrizes(String hammerType) {
        List<EggPrize> found = new ArrayList<>();
        for (EggPrize prize : eggPrizes) {
            if (prize.hammerType.equals(hammerType)) {
                found.add(prize);
            }
        }
        return found;
    }

    /**
     * Smashes times eggs with a hammer: its price times over from the user's coins, each smash a
     * prize drawn by weight into the backpack. Gift id to count won; null, nothing moved, when the
     * coins are short or the hammer has no prizes.
     */
    public synchronized Map<Integer, Integer> smashEggs(String userId, Hammer hammer, int times) {
        List<EggPrize> prizes = eggPrizes(hammer.type);
        int total = 0;
        for (EggPrize prize : prizes) {
            total += prize.weight;
        }
        if (total <= 0 || !moveCoins(userId, -hammer.price * times, 0, "egg", "砸金蛋" + hammer.name + "x" + times)) {
            return null;
        }
        Map<Integer, Integer> won = new LinkedHashMap<>();
        for (int n = 0; n < times; n++) {
            int pick = random.nextInt(total);
            for (EggPrize prize : prizes) {
                pick -= prize.weight;
                if (pick < 0) {
                    won.merge(prize.giftId, 1, Integer::sum);
                    break;
                }
            }
        }
        for (Map.Entry<Integer, Integer> e : won.entrySet()) {
            giveBackpack(userId, e.getKey(), e.getValue());
        }
        return won;
    }

    /** A battle (PK) of a link-mic: how long it runs; the coins each host got in it are the gifts sent meanwhile. */
    public static class Battle {
        public final int id;
        public final int micId;
        public final LocalDateTime startAt;
        public final int duration;
        public LocalDateTime endAt;

        Battle(int id, int micId, LocalDateTime startAt, int duration) {
            this.id = id;
            this.micId = micId;
            this.startAt = startAt;
            this.duration = duration;
        }
    }

    private final List<String> liveChannels = new ArrayList<>();
    private final List<Battle> battles = new ArrayList<>();

    /** A channel (频道) the operator offers new lives, e.g. 情感. */
    public synchronized void addLiveChannel(String name) {
        liveChannels.add(name);
    }

    public synchronized List<String> liveChannels() {
        return new ArrayList<>(liveChannels);
    }

    /**
     * A host's new live, not yet on air: scheduled for liveAt (epoch seconds; 0 when the host
     * starts it at once), tagged with its channels, a pay room when coins are asked.
     */
    public synchronized Live addLive(String hostId, String theme, String imageUrl, String announcement, long liveAt,
                                     List<String> tags, boolean secret, int payCoins) {
        Room room = openRoom(hostId, true, null, theme, imageUrl);
        room.members.remove(hostId);
        room.visitors.remove(hostId);
        Live live = live(room.id);
        live.state = "foreshow";
        live.liveAt = liveAt;
        live.announcement = announcement;
        live.tags.addAll(tags);
        live.secret = secret;
        if (payCoins > 0) {
            room.channel = "pay";
            live.payCoins = payCoins;
        }
        return live;
    }

    /** Puts a live on air now, its host in it; a live of the host's still on air (left open) ends. */
    public synchronized void startLive(Live live) {
        Room left = liveOf(room(live.roomId).hostId);
        if (left != null) {
            endLive(live(left.id), 0);
        }
        live.state = "live";
        live.liveAt = java.time.Instant.now().getEpochSecond();
        joinRoom(live.roomId, room(live.roomId).hostId);
    }

    /** Ends a live: nobody is in it any more, its seats and queue are empty, its link-mic ends. */
    public synchronized void endLive(Live live, int maxOnline) {
        live.state = "end";
        live.endedAt = java.time.Instant.now().getEpochSecond();
        live.maxOnline = Math.max(live.maxOnline, maxOnline);
        live.seats.clear();
        live.queue.clear();
        room(live.roomId).members.clear();
        if (live.micId != 0) {
            setStrideMicStatus(strideMic(live.micId), "end");
        }
    }

    /** A live's new title, notice and cover (null: unchanged). */
    public synchronized void updateLive(Live live, String theme, String announcement, String imageUrl) {
        Room room = room(live.roomId);
        if (theme != null) {
            room.theme = theme;
        }
        if (announcement != null) {
            live.announcement = announcement;
        }
        if (imageUrl != null) {
            room.imageUrl = imageUrl;
        }
    }

    /** Starts a battle in a link-mic for seconds. */
    public synchronized Battle startBattle(StrideMic mic, int seconds) {
        Battle battle = new Battle(battles.size() + 1, mic.id, LocalDateTime.now().withNano(0), seconds);
        battles.add(battle);
        mic.battleId = battle.id;
        return battle;
    }

    public synchronized Battle battle(int id) {
        return id < 1 || id > battles.size() ? null : battles.get(id - 1);
    }

    /** Ends a battle (once); its link-mic has none running after. */
    public synchronized void endBattle(Battle battle) {
        if (battle.endAt == null) {
            battle.endAt = LocalDateTime.now().withNano(0);
        }
        StrideMic mic = strideMic(battle.micId);
        if (mic.battleId == battle.id) {
            mic.battleId = 0;
        }
    }

    /** The coins the host of a room got in gifts in the room while the battle ran. */
    public synchronized int battleCoins(Battle battle, int roomId) {
        int coins = 0;
        for (Reward reward : rewards(room(roomId).hostId, "6", String.valueOf(roomId), battle.startAt)) {
            coins += battle.endAt == null || !reward.at.isAfter(battle.endAt) ? reward.coins : 0;
        }
        return coins;
    }

    // endregion

    // region gifts and rankings (RewardHandler)

    /**
     * A gift of the operator's list: a room gift bought with coins (source 1), or a prop (道具,
     * source 3, sent with a prop gun); bag gifts (source 2) are gifts of this list a user holds.
     */
    public static class Gift {
        public final int id;
        public final String name;
        public final int coin;
        public final int source;
        public String iconUrl = "";
        public String svgaUrl = "";
        /** Whether it may be sent several at once (x10, x66 ...). */
        public boolean combo = true;
        /** What the gift is, for its effect: gift, prop ... */
        public String category = "gift";
        /** How long a prop's effect lasts, seconds. */
        public int duration;

        Gift(int id, String name, int coin, int source) {
            this.id = id;
            this.name = name;
            this.coin = coin;
            this.source = source;
        }
    }

    /** A prop gun on sale: its price and the days it lasts. */
    public static class Gun {
        public final int id;
        public final int price;
        public final int days;

        Gun(int id, int price, int days) {
            this.id = id;
            this.price = price;
            this.days = days;
        }
    }

    /**
     * A gift sent: from whom to whom, how many, what it was worth, and where (type and obj_type as
     * the app sends them, obj_id the live, post or lobby; chatroomId the room it was sent in).
     */
    public static class Reward {
        public final int id;
        public final String fromId;
        public final String toId;
        public final Gift gift;
        public final int count;
        /** Coins it was worth (a bag gift is worth its price too). */
        public final int coins;
        public final String type;
        public final String objType;
        public final String objId;
        public final String chatroomId;
        public final LocalDateTime at;

        Reward(int id, String fromId, String toId, Gift gift, int count, int coins, String type, String objType,
               String objId, String chatroomId, LocalDateTime at) {
            this.id = id;
            this.fromId = fromId;
            this.toId = toId;
            this.gift = gift;
            this.count = count;
            this.coins = coins;
            this.type = type;
            this.objType = objType;
            this.objId = objId;
            this.chatroomId = chatroomId;
            this.at = at;
        }
    }

    private final List<Gift> gifts = new ArrayList<>();
    /** Goes up with each change of the gift list (the app refetches the list when it differs). */
    private int giftVersion = 1;
    /** Bag gifts each user holds: user, gift id, count. */
    private final Map<String, Map<Integer, Integer>> backpacks = new HashMap<>();
    private final List<Gun> guns = new ArrayList<>();
    /** Until when each user's prop gun lasts. */
    private final Map<String, LocalDateTime> gunUntil = new HashMap<>();
    private final List<Reward> rewards = new ArrayList<>();

    public synchronized Gift addGift(String name, int coin, int source) {
        Gift gift = new Gift(gifts.size() + 1, name, coin, source);
        gifts.add(gift);
        giftVersion++;
        return gift;
    }

    public synchronized Gift gift(int id) {
        return id < 1 || id > gifts.size() ? null : gifts.get(id - 1);
    }

    /** The gifts of a source (1 room gifts, 3 props), in the operator's order. */
    public synchronized List<Gift> gifts(int source) {
        List<Gift> found = new ArrayList<>();
        for (Gift gift : gifts) {
            if (gift.source == source) {
                found.add(gift);
            }
        }
        return found;
    }

    public synchronized int giftVersion() {
        return giftVersion;
    }

    /** Puts bag gifts in a user's backpack (an award, an egg prize ...). */
    public synchronized void giveBackpack(String userId, int giftId, int count) {
        backpacks.computeIfAbsent(userId, k -> new LinkedHashMap<>()).merge(giftId, count, Integer::sum);
    }

    /** The user's bag gifts and how many of each. */
    public synchronized Map<Integer, Integer> backpack(String userId) {
        return new LinkedHashMap<>(backpacks.getOrDefault(userId, Collections.emptyMap()));
    }

    /** Takes bag gifts out of the backpack; false, and nothing taken, when there are fewer. */
    public synchronized boolean takeBackpack(String userId, int giftId, int count) {
        Map<Integer, Integer> bag = backpacks.get(userId);
        int held = bag == null ? 0 : bag.getOrDefault(giftId, 0);
        if (held < count) {
            return false;
        }
        if (held == count) {
            bag.remove(giftId);
        } else {
            bag.put(giftId, held - count);
        }
        return true;
    }

    public synchronized Gun addGun(int price, int days) {
        Gun gun = new Gun(guns.size() + 1, price, days);
        guns.add(gun);
        return gun;
    }

    public synchronized List<Gun> guns() {
        return new ArrayList<>(guns);
    }

    /** Days the user's prop gun still lasts (0: none). */
    public synchronized int gunDays(String userId) {
        LocalDateTime until = gunUntil.get(userId);
        if (until == null || !until.isAfter(LocalDateTime.now())) {
            return 0;
        }
        long hours = java.time.Duration.between(LocalDateTime.now(), until).toHours();
        return (int) Math.max(1, (hours + 23) / 24);
    }

    /** Buys a prop gun with coins (its days added to what is left); false, nothing moved, when short. */
    public synchronized boolean buyGun(String userId, Gun gun) {
        if (!moveCoins(userId, -gun.price, 0, "gun", "购买道具枪" + gun.days + "天")) {
            return false;
        }
        LocalDateTime from = gunUntil.getOrDefault(userId, LocalDateTime.now());
        if (from.isBefore(LocalDateTime.now())) {
            from = LocalDateTime.now();
        }
        gunUntil.put(userId, from.plusDays(gun.days));
        return true;
    }

    /**
     * Sends count of a gift to each receiver: paid with coins (count x price each), or out of the
     * backpack when fromBackpack; each receiver's income goes up by what the gift is worth. Null,
     * nothing moved, when the coins or bag gifts do not cover it; else the rewards kept.
     */
    public synchronized List<Reward> reward(String fromId, List<String> toIds, Gift gift, int count, boolean fromBackpack,
                                           String type, String objType, String objId, String chatroomId) {
        int worth = gift.coin * count;
        if (fromBackpack) {
            if (!takeBackpack(fromId, gift.id, count * toIds.size())) {
                return null;
            }
        } else if (!moveCoins(fromId, -worth * toIds.size(), 0, "gift", "送出" + gift.name + "x" + count)) {
            return null;
        }
        List<Reward> sent = new ArrayList<>();
        for (String toId : toIds) {
            moveCoins(toId, 0, worth, "gift", "收到" + gift.name + "x" + count);
            Reward reward = new Reward(rewards.size() + 1, fromId, toId, gift, count, worth, type, objType, objId, chatroomId,
                    LocalDateTime.now().withNano(0));
            rewards.add(reward);
            sent.add(reward);
        }
        return sent;
    }

    /** The gifts sent, the oldest first, that match: null fields match anything; since null for all time. */
    public synchronized List<Reward> rewards(String toId, String objType, String objId, LocalDateTime since) {
        List<Reward> found = new ArrayList<>();
        for (Reward reward : rewards) {
            if ((toId == null || toId.equals(reward.toId)) && (objType == null || objType.equals(reward.objType))
                    && (objId == null || objId.equals(reward.objId)) && (since == null || !reward.at.isBefore(since))) {
                found.add(reward);
            }
        }
        return found;
    }

    /** Who gave most among the rewards: user id to coins, the most first. */
    public static LinkedHashMap<String, Integer> rankGivers(List<Reward> rewards) {
        Map<String, Integer> sums = new HashMap<>();
        for (Reward reward : rewards) {
            sums.merge(reward.fromId, reward.coins, Integer::sum);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        LinkedHashMap<String, Integer> ranked = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : entries) {
            ranked.put(e.getKey(), e.getValue());
        }
        return ranked;
    }

    // endregion

    // region friends rooms (FriendsHandler)

    /** A seat of a friends room: 0 is the host's (主持位), 1-8 the others'. */
    public static class LobbySeat {
        public final int position;
        /** Who sits here; null while the seat is free. */
        public String userId;
        public boolean micOpen = true;
        /** 1 when a host or manager last opened or closed this mic, 0 when its user did. */
        public int byCompere;
        public boolean locked;

        LobbySeat(int position) {
            this.position = position;
        }
    }

    /** An order a lobby's host sent to the companions (派单): the skills wanted, a gender, a note. */
    public static class DispatchOrder {
        public final int id;
        public final int lobbyId;
        public final String senderId;
        /** The skills as sent: a JSON object of skill id to name ("0" for all). */
        public final String skill;
        /** null: any gender; else 0 female, 1 male as the app sends it. */
        public final String gender;
        public final String content;
        public final LocalDateTime createdAt;
        /** Users who opened the room from the order's notice. */
        final Set<String> clickers = new LinkedHashSet<>();

        DispatchOrder(int id, int lobbyId, String senderId, String skill, String gender, String content, LocalDateTime createdAt) {
            this.id = id;
            this.lobbyId = lobbyId;
            this.senderId = senderId;
            this.skill = skill;
            this.gender = gender;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    /** What a lobby holds beside its Room: the notice, the seats, its managers, the queue, roles claimed in its chat. */
    public static class Lobby {
        public final Room room;
        public String introduction = "";
        public final List<LobbySeat> seats = new ArrayList<>();
        final Set<String> managers = new LinkedHashSet<>();
        final List<String> queue = new ArrayList<>();
        final Map<String, String> chatRoles = new HashMap<>();

        Lobby(Room room) {
            this.room = room;
            for (int i = 0; i <= 8; i++) {
                seats.add(new LobbySeat(i));
            }
        }

        /** The seat the user sits on, or null. */
        public LobbySeat seatOf(String userId) {
            for (LobbySeat seat : seats) {
                if (userId.equals(seat.userId)) {
                    return seat;
                }
            }
            return null;
        }
    }

    /** A companion's setting for order notices: receive_status "1" on, "0" off, and the daily window. */
    public static class OrderNotices {
        public String receiveStatus = "1";
        public String startTime = "00:00";
        public String endTime = "23:59";
    }

    private final Map<Integer, Lobby> lobbies = new HashMap<>();
    private final List<DispatchOrder> dispatchOrders = new ArrayList<>();
    private final Map<String, OrderNotices> orderNotices = new HashMap<>();

    /** The lobby of a friends room (made when first asked), or null when there is no such lobby. */
    public synchronized Lobby lobby(int roomId) {
        Room room = room(roomId);
        if (room == null || room.live) {
            return null;
        }
        return lobbies.computeIfAbsent(roomId, id -> new Lobby(room));
    }

    /** The host (主持) or a manager (房管) of the lobby. */
    public synchronized boolean isLobbyHost(Lobby lobby, String userId) {
        return lobby.room.hostId.equals(userId) || lobby.managers.contains(userId);
    }

    public synchronized boolean setLobbyManager(Lobby lobby, String userId, boolean manager) {
        return manager ? lobby.managers.add(userId) : lobby.managers.remove(userId);
    }

    public synchronized List<String> lobbyManagers(Lobby lobby) {
        return new ArrayList<>(lobby.managers);
    }

    public synchronized void setChatRole(Lobby lobby, String userId, String role) {
        lobby.chatRoles.put(userId, role);
    }

    public synchronized String chatRole(Lobby lobby, String userId) {
        return lobby.chatRoles.get(userId);
    }

    /** Puts the user in the queue for a seat (once); false when already in it. */
    public synchronized boolean queueForSeat(Lobby lobby, String userId) {
        if (lobby.queue.contains(userId)) {
            return false;
        }
        return lobby.queue.add(userId);
    }

    public synchronized boolean leaveLobbyQueue(Lobby lobby, String userId) {
        return lobby.queue.remove(userId);
    }

    public synchronized List<String> lobbyQueue(Lobby lobby) {
        return new ArrayList<>(lobby.queue);
    }

    public synchronized DispatchOrder addDispatchOrder(int lobbyId, String senderId, String skill, String gender, String content) {
        DispatchOrder order = new DispatchOrder(dispatchOrders.size() + 1, lobbyId, senderId, skill, gender, content, LocalDateTime.now().withNano(0));
        dispatchOrders.add(order);
        return order;
    }

    /** The orders sent from a lobby, the newest first. */
    public synchronized List<DispatchOrder> dispatchOrders(int lobbyId) {
        List<DispatchOrder> found = new ArrayList<>();
        for (DispatchOrder order : dispatchOrders) {
            if (order.lobbyId == lobbyId) {
                found.add(0, order);
            }
        }
        return found;
    }

    /** Counts that the user opened the lobby from an order's notice; false when the lobby sent none. */
    public synchronized boolean clickDispatch(int lobbyId, String userId) {
        List<DispatchOrder> sent = dispatchOrders(lobbyId);
        if (sent.isEmpty()) {
            return false;
        }
        sent.get(0).clickers.add(userId);
        return true;
    }

    public synchronized int dispatchClicks(DispatchOrder order) {
        return order.clickers.size();
    }

    public synchronized OrderNotices orderNotices(String userId) {
        return orderNotices.computeIfAbsent(userId, id -> new OrderNotices());
    }

    // endregion

    // region posts, articles, audio and video (DiscoverHandler)

    /** A topic tag the operator offers for posts (#name#). */
    public static class DynamicTag {
        public final int id;
        public final String name;

        DynamicTag(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** What the operator or a talent publishes beside posts: an article (obj_type 1), audio (2) or a video (3). */
    public static class Work {
        public final int id;
        public final int objType;
        public final String userId;
        public final String title;
        /** An article's text, an audio's translation, a video's detail. */
        public final String body;
        public String coverUrl = "";
        /** The audio or video file; empty for an article. */
        public String mediaUrl = "";
        /** An audio's length in seconds. */
        public int seconds;
        public List<String> tags = new ArrayList<>();
        public final LocalDateTime createdAt;

        Work(int id, int objType, String userId, String title, String body, LocalDateTime createdAt) {
            this.id = id;
            this.objType = objType;
            this.userId = userId;
            this.title = title;
            this.body = body;
            this.createdAt = createdAt;
        }
    }

    private final List<DynamicTag> dynamicTags = new ArrayList<>();
    private final Map<Integer, List<DynamicTag>> postTags = new HashMap<>();
    private final Map<Integer, Integer> postAudioSeconds = new HashMap<>();
    private final List<Work> works = new ArrayList<>();
    private final Set<String> appPraises = new LinkedHashSet<>();

    public synchronized DynamicTag addDynamicTag(String name) {
        DynamicTag tag = new DynamicTag(dynamicTags.size() + 1, name);
        dynamicTags.add(tag);
        return tag;
    }

    public synchronized List<DynamicTag> dynamicTags() {
        return new ArrayList<>(dynamicTags);
    }

    public synchronized void tagPost(Post post, List<DynamicTag> tags, int audioSeconds) {
        postTags.put(post.id, new ArrayList<>(tags));
        postAudioSeconds.put(post.id, audioSeconds);
    }

    public synchronized List<DynamicTag> postTags(Post post) {
        return new ArrayList<>(postTags.getOrDefault(post.id, Collections.emptyList()));
    }

    public synchronized int postAudioSeconds(Post post) {
        return postAudioSeconds.getOrDefault(post.id, 0);
    }

    /** Publishes an article (1), audio (2) or video (3) by the user. */
    public synchronized Work publishWork(int objType, String userId, String title, String body) {
        Work work = new Work(works.size() + 1, objType, userId, title, body, LocalDateTime.now().withNano(0));
        works.add(work);
        return work;
    }

    /** The work of that type and id, or null. */
    public synchronized Work work(int objType, int id) {
        Work work = id < 1 || id > works.size() ? null : works.get(id - 1);
        return work != null && work.objType == objType ? work : null;
    }

    /** The works of a type, the newest first. */
    public synchronized List<Work> works(int objType) {
        List<Work> found = new ArrayList<>();
        for (Work work : works) {
            if (work.objType == objType) {
                found.add(0, work);
            }
        }
        return found;
    }

    public synchronized boolean isPraised(String userId, int objType, String objId) {
        return praises.contains(item(userId, objType, objId));
    }

    /** How many users praised the thing, and collected it. */
    public synchronized int praisesOf(int objType, String objId) {
        return count(praises, null, "|" + objType + "|" + objId);
    }

    public synchronized int collectsOf(int objType, String objId) {
        return count(collects, null, "|" + objType + "|" + objId);
    }

    public synchronized int sharesOf(int objType, String objId) {
        return shares.getOrDefault(objType + "|" + objId, 0);
    }

    /** The user praised the app (its rating prompt); false when already done. */
    public synchronized boolean praiseApp(String userId) {
        return appPraises.add(userId);
    }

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

    /** A decoration of the shop: style 1 headwear (shown on the avatar), 3 vehicle (shown entering a room). */
    public static class Decoration {
        public final int id;
        public final int style;
        public final String name;
        public final int price;
        /** Days it lasts once activated. */
        public final int days;
        public final String imgUrl;
        public final String iconUrl;

        Decoration(int id, int style, String name, int price, int days, String imgUrl, String iconUrl) {
            this.id = id;
            this.style = style;
            this.name = name;
            this.price = price;
            this.days = days;
            this.imgUrl = imgUrl;
            this.iconUrl = iconUrl;
        }
    }

    /**
     * A purchase of a decoration: for the buyer, or given to a friend (receiverId) with a message.
     * What one buys for oneself is active at once; a gift waits until the friend activates it, and
     * then lasts the decoration's days.
     */
    public static class DecorationOrder {
        public final int id;
        public final String buyerId;
        public final String receiverId;
        public final Decoration decoration;
        public final String message;
        public final LocalDateTime at;
        public LocalDateTime expiresAt;

        DecorationOrder(int id, String buyerId, String receiverId, Decoration decoration, String message, LocalDateTime at) {
            this.id = id;
            this.buyerId = buyerId;
            this.receiverId = receiverId;
            this.decoration = decoration;
            this.message = message;
            this.at = at;
        }

        public boolean active() {
            return expiresAt != null;
        }
    }

    private final List<Decoration> decorations = new ArrayList<>();
    private final List<DecorationOrder> decorationOrders = new ArrayList<>();
    /** The order a user wears of each style, by "userId|style". */
    private final Map<String, Integer> worn = new HashMap<>();
    private final Map<String, String> helloTexts = new HashMap<>();
    private final Map<String, Integer> letterPrivacy = new HashMap<>();

    /**
     * The recording of a live the user hosted: origin (not published), checking (sent for review),
     * checked (published) or refuse (turned down by the review).
     */
    public static class Playback {
        public final int id;
        public final String hostId;
        public final String theme;
        public final String imageUrl;
        public final int seconds;
        public final LocalDateTime at = LocalDateTime.now().withNano(0);
        public String state = "origin";
        /** Users who listened to it. */
        final Set<String> listeners = new HashSet<>();

        Playback(int id, String hostId, String theme, String imageUrl, int seconds) {
            this.id = id;
            this.hostId = hostId;
            this.theme = theme;
            this.imageUrl = imageUrl;
            this.seconds = seconds;
        }
    }

    /** A draft the user kept: an article (edited on the PC), an audio or a video, with its text, cover and file. */
    public static class Draft {
        public final int id;
        public final String userId;
        /** article, audio or video */
        public final String kind;
        public String title;
        public String text;
        public String coverUrl;
        public String mediaUrl;
        public String tags = "[]";
        /** An audio's length in seconds. */
        public int seconds;
        /** Published since: no longer among the drafts. */
        public boolean published;

        Draft(int id, String userId, String kind) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
        }
    }

    private final List<Playback> playbacks = new ArrayList<>();
    private final List<Draft> drafts = new ArrayList<>();

    /** A live that ended leaves its recording with the host. */
    public synchronized Playback addPlayback(String hostId, String theme, String imageUrl, int seconds) {
        Playback playback = new Playback(playbacks.size() + 1, hostId, theme, imageUrl, seconds);
        playbacks.add(playback);
        return playback;
    }

    public synchronized Playback playback(int id) {
        return id < 1 || id > playbacks.size() ? null : playbacks.get(id - 1);
    }

    /** The host's recordings in a state (null: all but deleted), the newest first. */
    public synchronized List<Playback> playbacks(String hostId, String state) {
        List<Playback> found = new ArrayList<>();
        for (Playback playback : playbacks) {
            if (playback.hostId.equals(hostId) && !"deleted".equals(playback.state) && (state == null || state.equals(playback.state))) {
                found.add(0, playback);
            }
        }
        return found;
    }

    public synchronized void addListener(Playback playback, String userId) {
        playback.listeners.add(userId);
    }

    public synchronized int listenerCount(Playback playback) {
        return playback.listeners.size();
    }

    public synchronized Draft addDraft(String userId, String kind, String title, String text) {
        Draft draft = new Draft(drafts.size() + 1, userId, kind);
        draft.title = title;
        draft.text = text;
        drafts.add(draft);
        return draft;
    }

    /** The draft of that id, or null. */
    public synchronized Draft draft(int id) {
        return id < 1 || id > drafts.size() ? null : drafts.get(id - 1);
    }

    /** The user's drafts of a kind (not published since), the newest first. */
    public synchronized List<Draft> drafts(String userId, String kind) {
        List<Draft> found = new ArrayList<>();
        for (Draft draft : drafts) {
            if (draft.userId.equals(userId) && draft.kind.equals(kind) && !draft.published) {
                found.add(0, draft);
            }
        }
        return found;
    }

    /** A user's application to be a talent: real name, id card and its three photos (uploaded files). */
    public static class TalentApplication {
        public final String userId;
        public final String trueName;
        public final String idCard;
        public final List<String> photos;

        TalentApplication(String userId, String trueName, String idCard, List<String> photos) {
            this.userId = userId;
            this.trueName = trueName;
            this.idCard = idCard;
            this.photos = photos;
        }
    }

    private final Map<String, TalentApplication> talentApplications = new LinkedHashMap<>();

    /** Keeps the application; the user is under review (type 3) until the operator decides. */
    public synchronized void applyTalent(User user, String trueName, String idCard, List<String> photos) {
        talentApplications.put(user.id, new TalentApplication(user.id, trueName, idCard, photos));
        user.type = 3;
    }

    public synchronized TalentApplication talentApplication(String userId) {
        return talentApplications.get(userId);
    }

    /** The operator's review: a talent (type 2) or back to an ordinary user (1). */
    public synchronized void reviewTalent(User user, boolean pass) {
        user.type = pass ? 2 : 1;
    }

    /**
     * A move of a user's 暖心值 (warm-heart value), or a crown or a magic-finger prize: warm earned
     * (plus) or spent (minus), crown days, coins won.
     */
    public static class MeRecord {
        public final String userId;
        /** warm, crown or prize */
        public final String kind;
        public final int amount;
        public final String title;
        public final LocalDateTime at;

        MeRecord(String userId, String kind, int amount, String title, LocalDateTime at) {
            this.userId = userId;
            this.kind = kind;
            this.amount = amount;
            this.title = title;
            this.at = at;
        }
    }

    /** What a magic finger costs in 暖心值, and how long it lasts. */
    public static final int MAGIC_FINGER_WARM = 200;
    public static final int MAGIC_FINGER_MINUTES = 60;

    private final List<MeRecord> meRecords = new ArrayList<>();
    private final Map<String, LocalDateTime> magicFingers = new HashMap<>();
    /** The words one may send with a magic finger, as the operator set them. */
    private final List<String> magicMessages = new ArrayList<>();

    private void addMeRecord(String userId, String kind, int amount, String title) {
        meRecords.add(new MeRecord(userId, kind, amount, title, LocalDateTime.now().withNano(0)));
    }

    /** The user earned 暖心值 (a sign-in, a task ...). */
    public synchronized void addWarm(String userId, int warm, String title) {
        addMeRecord(userId, "warm", warm, title);
    }

    public synchronized int warm(String userId) {
        int warm = 0;
        for (MeRecord record : meRecords) {
            if (record.userId.equals(userId) && record.kind.equals("warm")) {
                warm += record.amount;
            }
        }
        return warm;
    }

    /** The user's records of a kind, the newest first. */
    public synchronized List<MeRecord> meRecords(String userId, String kind) {
        List<MeRecord> found = new ArrayList<>();
        for (MeRecord record : meRecords) {
            if (record.userId.equals(userId) && record.kind.equals(kind)) {
                found.add(0, record);
            }
        }
        return found;
    }

    /** 暖心值 buys a magic finger for an hour; null (nothing spent) with too little or one still running. */
    public synchronized LocalDateTime exchangeMagicFinger(String userId) {
        if (magicFingerUntil(userId) != null || warm(userId) < MAGIC_FINGER_WARM) {
            return null;
        }
        addMeRecord(userId, "warm", -MAGIC_FINGER_WARM, "兑换魔法手指");
        LocalDateTime until = LocalDateTime.now().withNano(0).plusMinutes(MAGIC_FINGER_MINUTES);
        magicFingers.put(userId, until);
        return until;
    }

    /** Until when the user's magic finger runs, or null. */
    public synchronized LocalDateTime magicFingerUntil(String userId) {
        LocalDateTime until = magicFingers.get(userId);
        return until != null && until.isAfter(LocalDateTime.now()) ? until : null;
    }

    public synchronized void addMagicMessage(String words) {
        magicMessages.add(words);
    }

    public synchronized List<String> magicMessages() {
        return new ArrayList<>(magicMessages);
    }

    /** A magic finger sent to a host: the host wins the coins, the sender's record keeps it. */
    public synchronized void sendMagicFinger(String userId, String hostId, String words, int coins) {
        addMeRecord(userId, "prize", coins, words);
        moveCoins(hostId, 0, coins, "magic", "魔法手指：" + words);
    }

    /** A crown (paid membership) of some days the user got. */
    public synchronized void addCrown(String userId, int days, String title) {
        addMeRecord(userId, "crown", days, title);
    }

    /** Days of crown left: each crown's days counted from when it came. */
    public synchronized int crownDays(String userId) {
        LocalDateTime end = null;
        for (MeRecord record : meRecords) {
            if (record.userId.equals(userId) && record.kind.equals("crown")) {
                LocalDateTime from = end != null && end.isAfter(record.at) ? end : record.at;
                end = from.plusDays(record.amount);
            }
        }
        return end == null ? 0 : (int) Math.max(0, java.time.Duration.between(LocalDateTime.now(), end).toDays());
    }

    /** Coins the user spent (the wealth of the wealth levels). */
    public synchronized int coinsSpent(String userId) {
        int spent = 0;
        for (CoinRecord record : coinRecords) {
            if (record.userId.equals(userId) && record.coins < 0 && !record.kind.equals("exchange")) {
                spent -= record.coins;
            }
        }
        return spent;
    }

    /** A talent's experience: 10 a fan, 1 a coin rewarded, 20 a recording published. */
    public synchronized int experience(String userId) {
        int experience = 10 * fansCount(userId);
        for (Reward reward : rewards(userId, null, null, null)) {
            experience += reward.coins;
        }
        return experience + 20 * playbacks(userId, "checked").size();
    }

    /** A QR code the PC site shows to log in and edit: whom it was confirmed by, for what (article/audio and its id). */
    public static class ScanLogin {
        public final String token;
        public String userId;
        public String objType;
        public String objId;

        ScanLogin(String token) {
            this.token = token;
        }
    }

    private final Map<String, ScanLogin> scanLogins = new HashMap<>();

    /** The PC site shows a new login QR code: its token. */
    public synchronized String issueScanLogin() {
        String token = UUID.randomUUID().toString().replace("-", "");
        scanLogins.put(token, new ScanLogin(token));
        return token;
    }

    public synchronized ScanLogin scanLogin(String token) {
        return token == null ? null : scanLogins.get(token);
    }

    /** A reward of coins on something (objType 0: on the user): the giver's coins move to the receiver's income; false when the giver has too few. */
    public synchronized boolean addReward(String giverId, String receiverId, int coins, int objType, String objId, String title) {
        if (coins <= 0 || !moveCoins(giverId, -coins, 0, "reward", title)) {
            return false;
        }
        moveCoins(receiverId, 0, coins, "reward", title);
        rewards.add(new Reward(rewards.size() + 1, giverId, receiverId, null, 1, coins, "reward", String.valueOf(objType), objId, null,
                LocalDateTime.now().withNano(0)));
        return true;
    }

    /** The users userId follows, the latest first. */
    public synchronized List<User> followed(String userId) {
        return related(follows, userId, true);
    }

    /** The users userId has blacked, the latest first. */
    public synchronized List<User> blacked(String userId) {
        return related(blacks, userId, true);
    }

    /** Of "a>b" keys: the b's of a (forward) or the a's of b. */
    private List<User> related(Set<String> keys, String userId, boolean forward) {
        List<User> found = new ArrayList<>();
        for (User user : users.values()) {
            if (keys.contains(forward ? userId + ">" + user.id : user.id + ">" + userId)) {
                found.add(0, user);
            }
        }
        return found;
    }

    /** The ids of what userId collected of an object type, the highest first. */
    public synchronized List<String> collected(String userId, int objType) {
        List<String> ids = new ArrayList<>();
        String prefix = userId + "|" + objType + "|";
        for (String key : collects) {
            if (key.startsWith(prefix)) {
                ids.add(key.substring(prefix.length()));
            }
        }
        ids.sort((a, b) -> b.length() != a.length() ? b.length() - a.length() : b.compareTo(a));
        return ids;
    }

    /** How many of each object type userId collected. */
    public synchronized Map<Integer, Integer> collectCounts(String userId) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (String key : collects) {
            String[] parts = key.split("\\|", 3);
            if (parts[0].equals(userId)) {
                counts.merge(Integer.parseInt(parts[1]), 1, Integer::sum);
            }
        }
        return counts;
    }

    /** A notice option of the user: 1 on (the default; the greeting letter is off until turned on), 0 off. */
    public synchronized int noticeStatus(String userId, String option) {
        return noticeSetups.getOrDefault(userId + "|" + option, "say_hello".equals(option) ? 0 : 1);
    }

    /** Who may send the user letters: 1 everyone, 0 nobody, -1 only whom the user follows. */
    public synchronized int letterPrivacy(User user) {
        return user.acceptsLetters ? letterPrivacy.getOrDefault(user.id, 1) : 0;
    }

    public synchronized void setLetterPrivacy(User user, int status) {
        user.acceptsLetters = status != 0;
        letterPrivacy.put(user.id, status);
    }

    public synchronized void setHelloText(String userId, String text) {
        helloTexts.put(userId, text);
    }

    public synchronized String helloText(String userId) {
        return helloTexts.getOrDefault(userId, "");
    }

    /** The operator puts a decoration in the shop. */
    public synchronized Decoration addDecoration(int style, String name, int price, int days, String imgUrl, String iconUrl) {
        Decoration decoration = new Decoration(decorations.size() + 1, style, name, price, days, imgUrl, iconUrl);
        decorations.add(decoration);
        return decoration;
    }

    public synchronized Decoration decoration(int id) {
        return id < 1 || id > decorations.size() ? null : decorations.get(id - 1);
    }

    public synchronized List<Decoration> decorations(int style) {
        List<Decoration> found = new ArrayList<>();
        for (Decoration decoration : decorations) {
            if (decoration.style == style) {
                found.add(decoration);
            }
        }
        return found;
    }

    /**
     * Buys a decoration for the buyer or, with receiverId, for a friend: its price leaves the
     * buyer's coins; null when the coins are too few.
     */
    public synchronized DecorationOrder buyDecoration(String buyerId, Decoration decoration, String receiverId, String message) {
        String owner = receiverId == null ? buyerId : receiverId;
        if (!moveCoins(buyerId, -decoration.price, 0, "decoration", "购买装扮：" + decoration.name)) {
            return null;
        }
        DecorationOrder order = new DecorationOrder(decorationOrders.size() + 1, buyerId, owner, decoration, message, LocalDateTime.now().withNano(0));
        decorationOrders.add(order);
        if (receiverId == null) {
            activate(order);
        }
        return order;
    }

    public synchronized DecorationOrder decorationOrder(int id) {
        return id < 1 || id > decorationOrders.size() ? null : decorationOrders.get(id - 1);
    }

    /** Starts a decoration's days; a second one of the same kind adds its days to the first's. */
    public synchronized void activate(DecorationOrder order) {
        LocalDateTime from = LocalDateTime.now().withNano(0);
        for (DecorationOrder other : ownedDecorations(order.receiverId, order.decoration.style)) {
            if (other != order && other.decoration == order.decoration && other.active()) {
                from = other.expiresAt;
                other.expiresAt = LocalDateTime.now().withNano(0);
            }
        }
        order.expiresAt = from.plusDays(order.decoration.days);
    }

    /** What the user owns of a style and has not let expire: active ones and gifts waiting, the newest first. */
    public synchronized List<DecorationOrder> ownedDecorations(String userId, int style) {
        List<DecorationOrder> found = new ArrayList<>();
        LocalDateTime now = LocalDateTime.now();
        for (DecorationOrder order : decorationOrders) {
            if (order.receiverId.equals(userId) && order.decoration.style == style && (!order.active() || order.expiresAt.isAfter(now))) {
                found.add(0, order);
            }
        }
        return found;
    }

    /** The user's purchases and what others gave the user, the newest first. */
    public synchronized List<DecorationOrder> decorationLog(String userId) {
        List<DecorationOrder> found = new ArrayList<>();
        for (DecorationOrder order : decorationOrders) {
            if (order.buyerId.equals(userId) || order.receiverId.equals(userId)) {
                found.add(0, order);
            }
        }
        return found;
    }

    /** Wears one of the user's active decorations of its style; null takes the style's off. */
    public synchronized void wear(String userId, int style, DecorationOrder order) {
        if (order == null) {
            worn.remove(userId + "|" + style);
        } else {
            worn.put(userId + "|" + style, order.id);
        }
    }

    /** The decoration the user wears of a style, while it lasts; null when none. */
    public synchronized DecorationOrder wearing(String userId, int style) {
        Integer id = worn.get(userId + "|" + style);
        DecorationOrder order = id == null ? null : decorationOrder(id);
        return order != null && order.active() && order.expiresAt.isAfter(LocalDateTime.now()) ? order : null;
    }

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

    /** Who searched each keyword (a search asks every result tab, so a searcher counts once), and the tags with their uses. */
    private final Map<String, Set<String>> searchers = new LinkedHashMap<>();
    private final Map<String, Integer> tagUses = new LinkedHashMap<>();

    public synchronized void addSearch(String keyword, String searcher) {
        searchers.computeIfAbsent(keyword, k -> new HashSet<>()).add(searcher);
    }

    /** The hot words: the keywords most searchers asked for, the most first (ties: the first asked first). */
    public synchronized List<String> hotWords(int max) {
        List<String> words = new ArrayList<>(searchers.keySet());
        words.sort((a, b) -> Integer.compare(searchers.get(b).size(), searchers.get(a).size()));
        return new ArrayList<>(words.subList(0, Math.min(max, words.size())));
    }

    /** A tag put on a release: counted once more (a new tag starts at one). */
    public synchronized void useTag(String name) {
        tagUses.merge(name, 1, Integer::sum);
    }

    /** The tags whose name holds the part ("" for all), the most used first. */
    public synchronized List<String> tags(String part) {
        List<String> found = new ArrayList<>();
        for (String name : tagUses.keySet()) {
            if (name.contains(part)) {
                found.add(name);
            }
        }
        found.sort((a, b) -> Integer.compare(tagUses.get(b), tagUses.get(a)));
        return found;
    }

    // endregion

    // region warm words (WarmwordHandler)

    /** Who has seen each warm card (each reader once). */
    private final Map<Integer, Set<String>> warmReaders = new HashMap<>();

    public synchronized WarmCard warmCard(int id) {
        return id < 1 || id > warmCards.size() ? null : warmCards.get(id - 1);
    }

    public synchronized void addWarmRead(int cardId, String userId) {
        warmReaders.computeIfAbsent(cardId, k -> new HashSet<>()).add(userId);
    }

    public synchronized int warmReadCount(int cardId) {
        return warmReaders.getOrDefault(cardId, Collections.emptySet()).size();
    }

    /** How often an item was shared (through /interaction/share). */
    public synchronized int shareCount(int objType, String objId) {
        return shares.getOrDefault(objType + "|" + objId, 0);
    }

    /** How many users praised, and collected, an item. */
    public synchronized int praiseCountOf(int objType, String objId) {
        return count(praises, null, "|" + objType + "|" + objId);
    }

    public synchronized int collectCountOf(int objType, String objId) {
        return count(collects, null, "|" + objType + "|" + objId);
    }

    // endregion

    // region comments (CommentHandler)

    /** A comment on an item (obj_type, obj_id), or a reply (parentId: the comment it sits under). */
    public static class ItemComment {
        public final int id;
        public final int objType;
        public final String objId;
        public final String userId;
        public final String content;
        public final int parentId;
        /** The author of the comment or reply a reply answers; null for a comment. */
        public final String toUserId;
        public final LocalDateTime createdAt;

        ItemComment(int id, int objType, String objId, String userId, String content, int parentId, String toUserId, LocalDateTime createdAt) {
            this.id = id;
            this.objType = objType;
            this.objId = objId;
            this.userId = userId;
            this.content = content;
            this.parentId = parentId;
            this.toUserId = toUserId;
            this.createdAt = createdAt;
        }
    }

    private final Map<Integer, ItemComment> itemComments = new LinkedHashMap<>();
    private int lastCommentId;

    public synchronized ItemComment addItemComment(int objType, String objId, String userId, String content, int parentId, String toUserId) {
        ItemComment comment = new ItemComment(++lastCommentId, objType, objId, userId, content, parentId, toUserId, LocalDateTime.now().withNano(0));
        itemComments.put(comment.id, comment);
        return comment;
    }

    public synchronized ItemComment itemComment(int id) {
        return itemComments.get(id);
    }

    public synchronized boolean deleteItemComment(int id) {
        itemComments.values().removeIf(c -> c.parentId == id);
        return itemComments.remove(id) != null;
    }

    /** The comments of an item (not the replies), the newest first. */
    public synchronized List<ItemComment> itemComments(int objType, String objId) {
        List<ItemComment> found = new ArrayList<>();
        for (ItemComment comment : itemComments.values()) {
            if (comment.parentId == 0 && comment.objType == objType && comment.objId.equals(objId)) {
                found.add(0, comment);
            }
        }
        return found;
    }

    /** The replies under a comment, the oldest first. */
    public synchronized List<ItemComment> replies(int commentId) {
        List<ItemComment> found = new ArrayList<>();
        for (ItemComment comment : itemComments.values()) {
            if (comment.parentId == commentId) {
                found.add(comment);
            }
        }
        return found;
    }

    // endregion

    // region constellation (XingzuoHandler)

    /** A birth record a user keeps in friend weather: a friend's (friendUserId when the friend is a user) or anyone's. */
    public static class StarRecord {
        public final int id;
        public final String ownerId;
        public final String friendUserId;
        public final LocalDateTime createdAt;
        public String name;
        public String avatar = "";
        /** 0 female, 1 male, 2 not given. */
        public int gender = 2;
        /** yyyyMMddHHmm, as the app sends it. */
        public String birthday = "";
        public String homePlace = "";
        public String relation = "";
        public LocalDateTime updatedAt;

        StarRecord(int id, String ownerId, String friendUserId, LocalDateTime createdAt) {
            this.id = id;
            this.ownerId = ownerId;
            this.friendUserId = friendUserId;
            this.createdAt = createdAt;
            this.updatedAt = createdAt;
        }
    }

    private final List<StarRecord> starRecords = new ArrayList<>();
    /** Users who asked for the constellation news (the test popup's 下次再说), with when. */
    private final Map<String, LocalDateTime> infoMsgAsked = new HashMap<>();

    public synchronized StarRecord addStarRecord(String ownerId, String friendUserId) {
        StarRecord record = new StarRecord(starRecords.size() + 1, ownerId, friendUserId, LocalDateTime.now().withNano(0));
        starRecords.add(record);
        return record;
    }

    public synchronized StarRecord starRecord(int id) {
        for (StarRecord record : starRecords) {
            if (record.id == id) {
                return record;
            }
        }
        return null;
    }

    public synchronized boolean deleteStarRecord(int id) {
        return starRecords.removeIf(r -> r.id == id);
    }

    /** The records a user keeps, the newest first. */
    public synchronized List<StarRecord> starRecords(String ownerId) {
        List<StarRecord> found = new ArrayList<>();
        for (StarRecord record : starRecords) {
            if (record.ownerId.equals(ownerId)) {
                found.add(0, record);
            }
        }
        return found;
    }

    public synchronized void askInfoMsg(String userId) {
        infoMsgAsked.put(userId, LocalDateTime.now().withNano(0));
    }

    public synchronized boolean askedInfoMsg(String userId) {
        return infoMsgAsked.containsKey(userId);
    }


    // endregion

    // region judgements (PingliHandler)

    /** A judgement (评理): a question with a red and a blue side; who took which side (-1 red, 1 blue). */
    public static class Judgement {
        public final int id;
        public final String userId;
        public final String title;
        public final String content;
        public final String redOpinion;
        public final String blueOpinion;
        public final LocalDateTime createdAt;
        final Map<String, Integer> sides = new LinkedHashMap<>();

        Judgement(int id, String userId, String title, String content, String redOpinion, String blueOpinion, LocalDateTime createdAt) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.content = content;
            this.redOpinion = redOpinion;
            this.blueOpinion = blueOpinion;
            this.createdAt = createdAt;
        }
    }

    /** A viewpoint a user posted on a judgement, on the side they took; who supported (1) or opposed (-1) it. */
    public static class Viewpoint {
        public final int id;
        public final int judgementId;
        public final String userId;
        public final int side;
        public final String content;
        public final LocalDateTime createdAt;
        final Map<String, Integer> supports = new LinkedHashMap<>();

        Viewpoint(int id, int judgementId, String userId, int side, String content, LocalDateTime createdAt) {
            this.id = id;
            this.judgementId = judgementId;
            this.userId = userId;
            this.side = side;
            this.content = content;
            this.createdAt = createdAt;
        }
    }

    private final List<Judgement> judgements = new ArrayList<>();
    private final List<Viewpoint> viewpoints = new ArrayList<>();

    public synchronized Judgement addJudgement(String userId, String title, String content, String redOpinion, String blueOpinion) {
        Judgement judgement = new Judgement(judgements.size() + 1, userId, title, content, redOpinion, blueOpinion, LocalDateTime.now().withNano(0));
        judgements.add(judgement);
        return judgement;
    }

    public synchronized Judgement judgement(int id) {
        return id < 1 || id > judgements.size() ? null : judgements.get(id - 1);
    }

    /** The side the user took (-1, 1), or 0 while none. */
    public synchronized int sideOf(Judgement judgement, String userId) {
        return judgement.sides.getOrDefault(userId, 0);
    }

    /** Takes a side once; false when the user had taken one already. */
    public synchronized boolean takeSide(Judgement judgement, String userId, int side) {
        return judgement.sides.putIfAbsent(userId, side) == null;
    }

    /** How many took the side. */
    public synchronized int sideCount(Judgement judgement, int side) {
        return Collections.frequency(judgement.sides.values(), side);
    }

    /** Who took a side, the latest first. */
    public synchronized List<String> joined(Judgement judgement) {
        List<String> found = new ArrayList<>(judgement.sides.keySet());
        Collections.reverse(found);
        return found;
    }

    public synchronized Viewpoint addViewpoint(Judgement judgement, String userId, int side, String content) {
        Viewpoint viewpoint = new Viewpoint(viewpoints.size() + 1, judgement.id, userId, side, content, LocalDateTime.now().withNano(0));
        viewpoints.add(viewpoint);
        return viewpoint;
    }

    public synchronized Viewpoint viewpoint(int id) {
        return id < 1 || id > viewpoints.size() ? null : viewpoints.get(id - 1);
    }

    /** The viewpoints of a judgement, the newest first. */
    public synchronized List<Viewpoint> viewpoints(Judgement judgement) {
        List<Viewpoint> found = new ArrayList<>();
        for (Viewpoint viewpoint : viewpoints) {
            if (viewpoint.judgementId == judgement.id) {
                found.add(0, viewpoint);
            }
        }
        return found;
    }

    /** Supports (1) or opposes (-1) a viewpoint once; false when the user had already. */
    public synchronized boolean supportViewpoint(Viewpoint viewpoint, String userId, int value) {
        return viewpoint.supports.putIfAbsent(userId, value) == null;
    }

    public synchronized int supportCount(Viewpoint viewpoint, int value) {
        return Collections.frequency(viewpoint.supports.values(), value);
    }

    /** What the user did to a viewpoint: 1 supported, -1 opposed, 0 neither. */
    public synchronized int supportOf(Viewpoint viewpoint, String userId) {
        return viewpoint.supports.getOrDefault(userId, 0);
    }

    // endregion
}
