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
        /** The link-mic (PK) this room is in, 0 when none (issue 21). */
        public int micId;
        final Set<String> paid = new LinkedHashSet<>();
        /** The mic seats in order: user id to seat. */
        final Map<String, Seat> seats = new LinkedHashMap<>();
        /** Who asked for a mic seat, in order of asking. */
        final List<String> queue = new ArrayList<>();
        /** Guests the host invited to a scheduled live. */
        final List<String> guests = new ArrayList<>();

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
     * battle (PK) in it is the host side's (issue 21).
     */
    public static class LinkMic {
        public final int id;
        public final int fromRoomId;
        public final int toRoomId;
        public String status = "apply";
        public int battleId;
        public final LocalDateTime at;

        LinkMic(int id, int fromRoomId, int toRoomId, LocalDateTime at) {
            this.id = id;
            this.fromRoomId = fromRoomId;
            this.toRoomId = toRoomId;
            this.at = at;
        }
    }

    private final List<LinkMic> linkMics = new ArrayList<>();

    public synchronized LinkMic addLinkMic(int fromRoomId, int toRoomId) {
        LinkMic mic = new LinkMic(linkMics.size() + 1, fromRoomId, toRoomId, LocalDateTime.now().withNano(0));
        linkMics.add(mic);
        return mic;
    }

    public synchronized LinkMic linkMic(int id) {
        return id < 1 || id > linkMics.size() ? null : linkMics.get(id - 1);
    }

    /** Moves a link-mic to a status; linked (ing) both lives carry it, otherwise neither does. */
    public synchronized void setLinkMicStatus(LinkMic mic, String status) {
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

    /** An order of a companion's time by its id (the 1v1 room a live-room invitation is about), or null. */
    public synchronized Order invitationOrder(int id) {
        return id < 1 || id > orders.size() ? null : orders.get(id - 1);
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

    // endregion

    // region posts, articles, audio and video (DiscoverHandler)

    // endregion

    // region messages (MessageHandler)

    // endregion

    // region the Me pages (MineHandler)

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
