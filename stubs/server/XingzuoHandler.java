// Part of the API stand-in (see ApiServer): the paths of the constellation module (omg.xingzuo.liba_core
// ConstellationApi, message.api.FriendListApi): today's fortune and a friend's weather, both computed
// from the birth time sent (the sign by the module's own AstroUtil, the day's numbers from the sign,
// the birth time and the date); the natal-chart reading; the birth records a user keeps (friend
// weathers: add, change, delete, list); the friends one may add; the constellation news a user asks for.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import omg.xingzuo.liba_core.util.AstroUtil;

public class XingzuoHandler implements ApiServer.Handler {

    private static final String PATH = "/index/constellation";
    private static final int PER_PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    static final String[] SIGNS = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpio",
            "sagittarius", "capricorn", "aquarius", "pisces"};
    private static final String[][] PLANETS = {{"sunlight", "太阳"}, {"moon", "月亮"}, {"mercury", "水星"}, {"venus", "金星"},
            {"mars", "火星"}, {"jupiter", "木星"}, {"saturn", "土星"}};
    private static final String[][] COLORS = {{"红色", "#FF4D4F"}, {"橙色", "#FF9F43"}, {"黄色", "#FADB14"}, {"绿色", "#52C41A"},
            {"蓝色", "#1890FF"}, {"紫色", "#9254DE"}, {"粉色", "#FF85C0"}};
    private static final String[] FOODS = {"草莓", "牛奶", "坚果", "蜂蜜", "橙子", "绿茶", "巧克力"};
    /** By tag: the tag (the app's 良好/平稳/挑战), its key, an English and a Chinese title, a heading and words. */
    private static final String[][] TAGS = {
            {"良好", "good", "GOOD", "好运加持", "顺风顺水", "状态不错，适合主动一些，把握身边的机会。"},
            {"平稳", "stable", "STEADY", "平稳前行", "按部就班", "节奏平稳，做好手头的事，留意身边的小确幸。"},
            {"挑战", "challenge", "CHALLENGE", "迎接挑战", "放慢脚步", "可能遇到一些考验，沉着应对，别急于下结论。"}};
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    public void register(ApiServer server) {
        server.on("GET", PATH + "/fortune", this::fortune);
        server.on("GET", PATH + "/friend_weather", this::friendWeather);
        server.on("POST", PATH + "/friend_weather", this::addRecord);
        server.on("PATCH", PATH + "/friend_weather/*", this::changeRecord);
        server.on("DELETE", PATH + "/friend_weather/*", this::deleteRecord);
        server.on("GET", PATH + "/friend_weathers", this::records);
        server.on("POST", PATH + "/send_info_msg", this::sendInfoMsg);
        server.on("GET", PATH + "/friend/list", c -> friends(c, ""));
        server.on("GET", PATH + "/friend/search", c -> friends(c, c.param("keyword", "").trim()));
        server.on("GET", PATH + "/unscramble", c -> data(chartJson(birthday(c))));
    }

    // --- the day's numbers, from the birth time -------------------------------------------------

    /** The birth time sent as yyyyMMddHHmm; a request without a valid one is answered 400. */
    private static String birthday(Call c) {
        String birthday = c.required("birthday");
        if (!birthday.matches("\\d{12}")) {
            throw Call.fail(400, "出生时间不正确");
        }
        return birthday;
    }

    /** The sign of a birth time (yyyyMMddHHmm), by the module's own rule. */
    static String sign(String birthday) {
        return AstroUtil.INSTANCE.getConstellationKey(java.time.LocalDateTime.parse(birthday, COMPACT)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** The same numbers for the same birth time, aspect and day; other ones for another. */
    private static Random random(String birthday, String aspect, LocalDate day) {
        return new Random((birthday + "|" + sign(birthday) + "|" + aspect + "|" + day).hashCode());
    }

    /** A score of 35 to 95. */
    static int score(String birthday, String aspect, LocalDate day) {
        return 35 + random(birthday, aspect, day).nextInt(61);
    }

    private static String[] tag(int score) {
        return score > 70 ? TAGS[0] : score > 50 ? TAGS[1] : TAGS[2];
    }

    /** The planets that shape an aspect on a day: two different ones. */
    private static String[][] planets(Random random) {
        int first = random.nextInt(PLANETS.length);
        int second = (first + 1 + random.nextInt(PLANETS.length - 1)) % PLANETS.length;
        return new String[][]{PLANETS[first], PLANETS[second]};
    }

    /** How long the present phase of an aspect runs, and how many of its days are left. */
    private static int[] phase(String birthday, String aspect, LocalDate day) {
        int total = 7 + Math.floorMod((sign(birthday) + aspect).hashCode(), 8);
        int done = (int) Math.floorMod(day.toEpochDay() + birthday.hashCode(), (long) total) + 1;
        return new int[]{total, total - done};
    }

    /** The fields of a phase the app reads (planets, days, tag, title, words). */
    private static void addPhase(JsonObject json, String birthday, String aspect, LocalDate day, int score) {
        String[][] planets = planets(random(birthday, aspect + "planets", day));
        int[] phase = phase(birthday, aspect, day);
        String[] tag = tag(score);
        JsonArray icons = new JsonArray();
        icons.add(planets[0][0]);
        icons.add(planets[1][0]);
        json.add("planet_icon", icons);
        json.addProperty("planets", planets[0][1] + " · " + planets[1][1]);
        json.addProperty("ys_total_day", phase[0]);
        json.addProperty("ys_surplus_day", phase[1]);
        json.addProperty("ys_rate", (phase[0] - phase[1]) / (double) phase[0]);
        json.addProperty("ys_tag", tag[0]);
        json.addProperty("ys_title", tag[4]);
        json.addProperty("ys_content", planets[0][1] + "与" + planets[1][1] + "相会，" + tag[5]);
    }

    private static JsonObject tips(String[] tag) {
        JsonObject tips = new JsonObject();
        String[][] parts = {{"bm", "本命", "与生俱来的性情，决定你面对事情的方式。"}, {"xy", "行运", "行星运行到的位置，带来这段时间的起伏。"},
                {"xw", "相位", "行星之间的角度，" + tag[5]}};
        for (String[] part : parts) {
            JsonObject one = new JsonObject();
            one.addProperty("title", part[1]);
            one.addProperty("desc", part[2]);
            tips.add(part[0], one);
        }
        return tips;
    }

    /** An aspect of a fortune (love, cause, phase) as FortuneCause: score, this week's points, its phase. */
    private static JsonObject aspect(String birthday, String aspect, LocalDate day) {
        int score = score(birthday, aspect, day);
        JsonObject json = new JsonObject();
        json.addProperty("score", score);
        JsonArray points = new JsonArray();
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            points.add(score(birthday, aspect, monday.plusDays(i)));
        }
        json.add("point_list", points);
        JsonObject house = new JsonObject();
        addPhase(house, birthday, aspect, day, score);
        house.add("tips", tips(tag(score)));
        JsonArray houses = new JsonArray();
        houses.add(house);
        json.add("house_content_list", houses);
        json.addProperty("ys_content", tag(score)[5]);
        return json;
    }

    /** Today's fortune of a birth time as FortuneBean. */
    static JsonObject fortuneJson(String birthday, LocalDate day) {
        Random random = random(birthday, "simple", day);
        int score = score(birthday, "simple", day);
        String[] tag = tag(score);
        String[] color = COLORS[random.nextInt(COLORS.length)];
        String[] color2 = COLORS[(Arrays.asList(COLORS).indexOf(color) + 1 + random.nextInt(COLORS.length - 1)) % COLORS.length];
        JsonObject simple = new JsonObject();
        simple.addProperty("score", score);
        simple.addProperty("ch_title", tag[3]);
        simple.addProperty("en_title", tag[2]);
        simple.addProperty("constellation", SIGNS[random.nextInt(SIGNS.length)]);
        simple.addProperty("color", color[0]);
        simple.addProperty("color_value", color[1]);
        simple.addProperty("color2", color2[0]);
        simple.addProperty("color2_value", color2[1]);
        JsonArray food = new JsonArray();
        food.add(FOODS[random.nextInt(FOODS.length)]);
        simple.add("food", food);
        simple.addProperty("ys_tag_value", tag[1]);
        simple.add("tips", tips(tag));
        addPhase(simple, birthday, "simple", day, score);
        JsonObject json = new JsonObject();
        json.add("simple", simple);
        json.add("love", aspect(birthday, "love", day));
        json.add("cause", aspect(birthday, "cause", day));
        json.add("phase", aspect(birthday, "phase", day));
        JsonArray weather = new JsonArray();
        for (String aspect : new String[]{"social", "wealth"}) {
            JsonObject one = new JsonObject();
            addPhase(one, birthday, aspect, day, score(birthday, aspect, day));
            one.addProperty("surplus_day_rate", Math.round(100 * one.get("ys_rate").getAsDouble()) + "%");
            weather.add(one);
        }
        json.add("weather", weather);
        return json;
    }

    /** A person's weather of the day (FriendWeatherDetailBean): score, phase, this week's trend, how to get along. */
    static JsonObject weatherJson(String birthday, LocalDate day) {
        int score = score(birthday, "weather", day);
        JsonObject json = new JsonObject();
        addPhase(json, birthday, "weather", day, score);
        json.addProperty("score", score);
        json.addProperty("ys_desc", json.remove("ys_content").getAsString());
        JsonArray getAlong = new JsonArray();
        getAlong.add(score > 70 ? "约TA出去走走" : score > 50 ? "多聊聊日常" : "多一些耐心");
        getAlong.add(score > 50 ? "分享一件开心的事" : "给TA一点空间");
        json.add("get_along", getAlong);
        JsonArray recommend = new JsonArray();
        String[][] items = {{"话题", score > 60 ? "聊聊最近的计划" : "聊聊轻松的话题"}, {"礼物", FOODS[Math.floorMod(birthday.hashCode(), FOODS.length)]}};
        for (String[] item : items) {
            JsonObject one = new JsonObject();
            one.addProperty("item", item[0]);
            one.addProperty("content", item[1]);
            recommend.add(one);
        }
        json.add("interact_recommend", recommend);
        JsonArray other = new JsonArray();
        for (String aspect : new String[]{"love", "cause"}) {
            JsonObject one = new JsonObject();
            addPhase(one, birthday, aspect, day, score(birthday, aspect, day));
            other.add(one);
        }
        json.add("other_weather", other);
        JsonArray trend = new JsonArray();
        LocalDate monday = day.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            JsonObject one = new JsonObject();
            one.addProperty("date", monday.plusDays(i).format(DateTimeFormatter.ofPattern("MM-dd")));
            one.addProperty("date_desc", monday.plusDays(i).equals(day) ? "今天" : WEEK[i]);
            one.addProperty("score", score(birthday, "weather", monday.plusDays(i)));
            trend.add(one);
        }
        json.add("trend_chart", trend);
        return json;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    private Object fortune(Call c) {
        return data(fortuneJson(birthday(c), LocalDate.now()));
    }

    private Object friendWeather(Call c) {
        return data(weatherJson(birthday(c), LocalDate.now()));
    }

    // --- the natal chart, from the birth time ----------------------------------------------------

    /** The planets of the chart with their longitude at J2000 and their mean motion, degrees a day. */
    private static final String[] CHART_PLANETS = {"sunlight", "moon", "mercury", "venus", "mars", "jupiter", "saturn"};
    private static final double[][] MEAN_MOTION = {{280.460, 0.9856474}, {218.316, 13.176396}, {252.251, 4.0923344},
            {181.980, 1.6021302}, {355.433, 0.5240208}, {34.351, 0.0830853}, {50.077, 0.0334442}};
    /** By sign (SIGNS order): its element, its mode and its ruling planet. */
    private static final String[] ELEMENT = {"fire", "soil", "wind", "water"};
    private static final String[] MODE = {"initiation", "fixed", "change"};
    private static final String[] RULER = {"mars", "venus", "mercury", "moon", "sunlight", "mercury", "venus", "mars",
            "jupiter", "saturn", "saturn", "jupiter"};
    private static final String[] ELEMENT_WORDS = {"热情直接，行动力强", "踏实稳重，重视实际", "思维活跃，善于沟通", "感受细腻，重视情感"};
    private static final String[] MODE_WORDS = {"喜欢开创，敢于迈出第一步", "坚定专注，认准了就坚持到底", "灵活变通，容易适应新环境"};

    /** The sign (index in SIGNS) of each chart planet at the birth time: the sun by the module's own rule, the others by mean motion. */
    static int[] planetSigns(String birthday) {
        long days = java.time.Duration.between(java.time.LocalDateTime.of(2000, 1, 1, 12, 0),
                java.time.LocalDateTime.parse(birthday, COMPACT)).toMinutes() / 1440;
        int[] signs = new int[CHART_PLANETS.length];
        signs[0] = Arrays.asList(SIGNS).indexOf(sign(birthday));
        for (int i = 1; i < signs.length; i++) {
            signs[i] = (int) (Math.floorMod((long) Math.floor(MEAN_MOTION[i][0] + MEAN_MOTION[i][1] * days), 360L) / 30);
        }
        return signs;
    }

    /** The rising sign: the sun's sign at six in the morning, one sign further every two hours. */
    static int ascendant(String birthday, int sunSign) {
        int hour = Integer.parseInt(birthday.substring(8, 10));
        return Math.floorMod(sunSign + Math.floorDiv(hour - 6, 2), 12);
    }

    private static String ratio(int part, int whole) {
        return Math.round(100.0 * part / whole) + "%";
    }

    /** The natal-chart reading (InterpretationChartBean) of a birth time. */
    static JsonObject chartJson(String birthday) {
        int[] signs = planetSigns(birthday);
        int asc = ascendant(birthday, signs[0]);
        int n = CHART_PLANETS.length;
        JsonObject json = new JsonObject();

        JsonObject sun = new JsonObject();
        sun.addProperty("constellation", SIGNS[signs[0]]);
        sun.addProperty("constellation_title", "太阳星座");
        sun.addProperty("constellation_desc", "太阳落在的星座代表你的核心性格：" + ELEMENT_WORDS[signs[0] % 4] + "。");
        json.add("sun_set", sun);
        JsonObject moon = new JsonObject();
        moon.addProperty("constellation", SIGNS[signs[1]]);
        moon.addProperty("tag", ELEMENT_WORDS[signs[1] % 4].substring(0, 4));
        moon.addProperty("constellation_desc", "月亮星座代表你内心的需要：" + ELEMENT_WORDS[signs[1] % 4] + "。");
        json.add("moon_set", moon);

        String master = RULER[asc];
        int masterSign = signs[Arrays.asList(CHART_PLANETS).indexOf(master)];
        int masterHouse = Math.floorMod(masterSign - asc, 12) + 1;
        JsonObject ascSet = new JsonObject();
        ascSet.addProperty("constellation", SIGNS[asc]);
        ascSet.addProperty("asc_set_constellation", SIGNS[asc]);
        ascSet.addProperty("tag", MODE_WORDS[asc % 3].substring(0, 4));
        ascSet.addProperty("constellation_desc", "上升星座是别人眼中的你：" + MODE_WORDS[asc % 3] + "。");
        ascSet.addProperty("houses", "第" + masterHouse + "宫");
        ascSet.addProperty("master_start_houses_desc", "命主星落在第" + masterHouse + "宫，这方面的事最牵动你的心。");
        ascSet.addProperty("master_start_constellation_desc", "命主星落入的星座让你" + ELEMENT_WORDS[masterSign % 4] + "。");
        json.add("asc_set", ascSet);
        json.addProperty("master_star", master);

        int[] elements = new int[4];
        int[] modes = new int[3];
        for (int sign : signs) {
            elements[sign % 4]++;
            modes[sign % 3]++;
        }
        JsonObject compose = new JsonObject();
        int topElement = 0;
        for (int e = 0; e < 4; e++) {
            JsonObject one = new JsonObject();
            JsonArray planets = new JsonArray();
            for (int i = 0; i < n; i++) {
                if (signs[i] % 4 == e) {
                    planets.add(CHART_PLANETS[i]);
                }
            }
            one.add("planets", planets);
            one.addProperty("ratio", ratio(elements[e], n));
            compose.add(ELEMENT[e], one);
            topElement = elements[e] > elements[topElement] ? e : topElement;
        }
        JsonObject elementSet = new JsonObject();
        elementSet.add("compose", compose);
        elementSet.addProperty("element_desc", "你的星盘里这类星座最多，" + ELEMENT_WORDS[topElement] + "。");
        json.add("element_set", elementSet);
        json.addProperty("element", ELEMENT[topElement]);

        int topMode = 0;
        for (int m = 1; m < 3; m++) {
            topMode = modes[m] > modes[topMode] ? m : topMode;
        }
        JsonObject patternSet = new JsonObject();
        patternSet.addProperty("initiation_ratio", ratio(modes[0], n));
        patternSet.addProperty("fixed_ratio", ratio(modes[1], n));
        patternSet.addProperty("change_ratio", ratio(modes[2], n));
        patternSet.addProperty("pattern_desc", MODE_WORDS[topMode] + "。");
        json.add("pattern_set", patternSet);
        json.addProperty("pattern", MODE[topMode]);

        // a planet is strongest in the sign it rules, weakest in the opposite one, stronger in an angular house
        int[] power = new int[n];
        int total = 0, top = 0;
        for (int i = 0; i < n; i++) {
            int house = Math.floorMod(signs[i] - asc, 12);
            power[i] = 50 + (RULER[signs[i]].equals(CHART_PLANETS[i]) ? 30 : 0) - (RULER[(signs[i] + 6) % 12].equals(CHART_PLANETS[i]) ? 20 : 0)
                    + (house % 3 == 0 ? 10 : 0);
            total += power[i];
            top = power[i] > power[top] ? i : top;
        }
        JsonObject powerSet = new JsonObject();
        for (int i = 0; i < n; i++) {
            powerSet.addProperty(CHART_PLANETS[i] + "_ratio", ratio(power[i], total));
        }
        powerSet.addProperty("beast_planet", CHART_PLANETS[top]);
        powerSet.addProperty("power_desc", "这颗行星在你的星盘里最有力量。");
        json.add("power_set", powerSet);

        JsonObject quadrants = new JsonObject();
        String[] names = {"one", "two", "three", "four"};
        int[] counts = new int[4];
        JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray()};
        for (int i = 0; i < n; i++) {
            int quadrant = Math.floorMod(signs[i] - asc, 12) / 3;
            lists[quadrant].add(CHART_PLANETS[i]);
            counts[quadrant]++;
        }
        int beast = 0;
        for (int q = 0; q < 4; q++) {
            quadrants.add(names[q], lists[q]);
            beast = counts[q] > counts[beast] ? q : beast;
        }
        String[] quadrantWords = {"关注自我", "重视家庭与安全感", "在意人际关系", "着眼社会与事业"};
        JsonObject quadrantSet = new JsonObject();
        quadrantSet.add("compose", quadrants);
        quadrantSet.addProperty("beast_quadrant", beast + 1);
        quadrantSet.addProperty("quadrant_title", "第" + (beast + 1) + "象限");
        quadrantSet.addProperty("quadrant_desc", "行星多落在这个象限，你更" + quadrantWords[beast] + "。");
        json.add("quadrant_set", quadrantSet);
        return json;
    }

    // --- the records a user keeps ----------------------------------------------------------------

    /** A user's birth time as the app sends it (the stand-in keeps it in seconds); "" while not given. */
    private static String birthdayOf(Store.User user) {
        return user.birthday == 0 ? "" : java.time.Instant.ofEpochSecond(user.birthday).atZone(ZoneId.systemDefault()).format(COMPACT);
    }

    /**
     * friend_user_id (with relation): that user, with the profile they keep, becomes a record; else a
     * record of name, avatar, gender, birthday, home_place and relation.
     */
    private Object addRecord(Call c) {
        Store store = c.store();
        Store.User user = c.requireUser();
        String friendId = c.param("friend_user_id");
        if (friendId != null) {
            Store.User friend = store.user(friendId);
            if (friend == null) {
                throw Call.fail(404, "用户不存在");
            }
            if (friend.id.equals(user.id)) {
                throw Call.fail(400, "不能添加自己");
            }
            for (Store.StarRecord record : store.starRecords(user.id)) {
                if (friend.id.equals(record.friendUserId)) {
                    throw Call.fail(400, "已经添加过TA了");
                }
            }
            Store.StarRecord record = store.addStarRecord(user.id, friend.id);
            record.name = friend.name;
            record.avatar = friend.avatar;
            record.gender = friend.gender;
            record.birthday = birthdayOf(friend);
            record.homePlace = friend.address;
            record.relation = c.param("relation", "朋友");
            return Call.ok();
        }
        Store.StarRecord record = store.addStarRecord(user.id, null);
        fill(c, record);
        return Call.ok();
    }

    private static void fill(Call c, Store.StarRecord record) {
        String name = c.required("name").trim();
        if (name.isEmpty()) {
            throw Call.fail(400, "缺少参数: name");
        }
        record.name = name;
        record.avatar = c.param("avatar", record.avatar);
        record.gender = c.intParam("gender", record.gender);
        record.birthday = birthday(c);
        record.homePlace = c.required("home_place");
        record.relation = c.required("relation");
        record.updatedAt = java.time.LocalDateTime.now().withNano(0);
    }

    private static Store.StarRecord ownRecord(Call c) {
        Store.User user = c.requireUser();
        Store.StarRecord record = c.rest().matches("\\d+") ? c.store().starRecord(Integer.parseInt(c.rest())) : null;
        if (record == null || !record.ownerId.equals(user.id)) {
            throw Call.fail(404, "档案不存在");
        }
        return record;
    }

    private Object changeRecord(Call c) {
        fill(c, ownRecord(c));
        return Call.ok();
    }

    private Object deleteRecord(Call c) {
        c.store().deleteStarRecord(ownRecord(c).id);
        return Call.ok();
    }

    /** The user's records, a page, as RecordBean (data: RecordData with its weather of the day). */
    private Object records(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.StarRecord record : c.page(c.store().starRecords(user.id), PER_PAGE)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(record.id));
            row.addProperty("user_id", record.ownerId);
            row.addProperty("friend_user_id", record.friendUserId == null ? "" : record.friendUserId);
            row.addProperty("name", record.name);
            row.addProperty("avatar", record.avatar);
            row.addProperty("gender", record.gender);
            row.addProperty("birthday", record.birthday);
            row.addProperty("home_place", record.homePlace);
            row.addProperty("relation", record.relation);
            row.addProperty("created_at", record.createdAt.format(TIME));
            row.addProperty("updated_at", record.updatedAt.format(TIME));
            if (record.birthday.matches("\\d{12}")) {
                row.add("friend_weather", weatherJson(record.birthday, LocalDate.now()));
            }
            list.add(row);
        }
        JsonObject json = Call.ok();
        json.add("data", list);
        return json;
    }

    /** The user asks for the constellation news (the test popup's 下次再说). */
    private Object sendInfoMsg(Call c) {
        c.store().askInfoMsg(c.requireUser().id);
        return Call.ok();
    }

    /** Friends (users who follow each other) whose name holds the keyword or whose number is it, as FriendListModel. */
    private Object friends(Call c, String keyword) {
        Store store = c.store();
        Store.User user = c.requireUser();
        List<Store.User> found = new ArrayList<>();
        for (Store.User other : store.users()) {
            if (!other.id.equals(user.id) && store.isFollowing(user.id, other.id) && store.isFollowing(other.id, user.id)
                    && (other.name.contains(keyword) || String.valueOf(other.wfId).equals(keyword))) {
                found.add(other);
            }
        }
        JsonArray list = new JsonArray();
        for (Store.User friend : c.page(found, PER_PAGE)) {
            boolean added = false;
            for (Store.StarRecord record : store.starRecords(user.id)) {
                added |= friend.id.equals(record.friendUserId);
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", friend.id);
            row.addProperty("user_id", friend.id);
            row.addProperty("wf_id", String.valueOf(friend.wfId));
            row.addProperty("user_name", friend.name);
            row.addProperty("avatar", friend.avatar);
            row.addProperty("signature", friend.signature);
            row.addProperty("have_weather", added ? "yes" : "no");
            list.add(row);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", found.size());
        page.addProperty("per_page", PER_PAGE);
        page.addProperty("current", c.intParam("page", 1));
        page.addProperty("total_page", Call.pageCount(found.size(), PER_PAGE));
        JsonObject meta = new JsonObject();
        meta.add("page", page);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("meta", meta);
        return data(data);
    }
}
