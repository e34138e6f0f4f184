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
        User user = users.get(userId);
        if (user != null) {
            user.coin += coins;
        }
        recharges.computeIfAbsent(userId, k -> new HashMap<>()).merge(day, coins, Integer::sum);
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

    // endregion

    // region companion conversations (AccompanyHandler)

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

    // endregion

    // region the Me pages (MineHandler)

    /** Coins one user gave another as a reward on something (objType 6: in a live objId): the reward rank. */
    public static class Reward {
        public final String giverId;
        public final String receiverId;
        public final int coins;
        public final int objType;
        public final String objId;

        Reward(String giverId, String receiverId, int coins, int objType, String objId) {
            this.giverId = giverId;
            this.receiverId = receiverId;
            this.coins = coins;
            this.objType = objType;
            this.objId = objId;
        }
    }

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

    private final List<Reward> rewards = new ArrayList<>();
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

    /** A draft the user kept: an article (edited on the PC) or a video, with its text, cover and file. */
    public static class Draft {
        public final int id;
        public final String userId;
        /** article or video */
        public final String kind;
        public String title;
        public String text;
        public String coverUrl;
        public String mediaUrl;
        public String tags = "[]";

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

    /** The user's drafts of a kind, the newest first. */
    public synchronized List<Draft> drafts(String userId, String kind) {
        List<Draft> found = new ArrayList<>();
        for (Draft draft : drafts) {
            if (draft.userId.equals(userId) && draft.kind.equals(kind)) {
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

    /** The operator's review: a talent (type 1) or back to an ordinary user. */
    public synchronized void reviewTalent(User user, boolean pass) {
        user.type = pass ? 1 : 0;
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
        for (Reward reward : rewards) {
            if (reward.receiverId.equals(userId)) {
                experience += reward.coins;
            }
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

    /** The giver's coins move to the receiver's income (through the ledger); false when the giver has too few. */
    public synchronized boolean addReward(String giverId, String receiverId, int coins, int objType, String objId, String title) {
        if (coins <= 0 || !moveCoins(giverId, -coins, 0, "reward", title)) {
            return false;
        }
        moveCoins(receiverId, 0, coins, "reward", title);
        rewards.add(new Reward(giverId, receiverId, coins, objType, objId));
        return true;
    }

    /** Who gave the user most (objId null: on anything): giver id to coins given, the most first. */
    public synchronized List<Map.Entry<String, Integer>> rewardRank(String receiverId, int objType, String objId) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (Reward reward : rewards) {
            if (reward.receiverId.equals(receiverId) && (objId == null || reward.objType == objType && objId.equals(reward.objId))) {
                sums.merge(reward.giverId, reward.coins, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> rank = new ArrayList<>(sums.entrySet());
        rank.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        return rank;
    }

    /** The users userId follows, the latest first. */
    public synchronized List<User> followed(String userId) {
        return related(follows, userId, true);
    }

    /** The users who follow userId, the latest first. */
    public synchronized List<User> fans(String userId) {
        return related(follows, userId, false);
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
