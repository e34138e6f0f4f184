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

    // endregion

    // region coin orders, withdrawals, bank cards (NcoinHandler)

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

    public synchronized boolean isPraised(String userId, int objType, String objId) {
        return praises.contains(item(userId, objType, objId));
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

    /** for job 130 (until merged): a started order (an open companion session) the user is in, or null. */
    public synchronized Order startedOrderOf(String userId) {
        for (Order order : orders) {
            if (order.started && (userId.equals(order.buyerId) || userId.equals(order.sellerId))) {
                return order;
            }
        }
        return null;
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
