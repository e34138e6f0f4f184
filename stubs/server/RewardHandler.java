// Part of the API stand-in (see ApiServer): the paths of the reward module (reward.ui.RewardDialog,
// reward.http.repository.RewardRepository) and of the rankings the rooms, posts and profiles show:
// the operator's gift list and its version, the user's backpack, props and prop guns, sending a
// gift (coins or bag gifts to the receivers' income, each gift kept), who gave most to a user, a
// content item or a lobby today.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardHandler implements ApiServer.Handler {

    /** A gift this worth or more runs as a notice in every room (is_horse_race). */
    static final int HORSE_RACE_COINS = 1000;
    private static final int RANK_SIZE = 50;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/ncoin/reward/gift/list", c -> giftList(c.store().gifts(1), c.store().giftVersion(), null));
        server.on("GET", "/ncoin/reward/gift/version", this::giftVersion);
        server.on("GET", "/ncoin/backpack/index", this::backpack);
        server.on("GET", "/ncoin/tool/index", c -> giftList(c.store().gifts(3), c.store().giftVersion(), null));
        server.on("GET", "/ncoin/gun/index", this::guns);
        server.on("POST", "/ncoin/gun/purchase", this::buyGun);
        server.on("POST", "/ncoin/reward", this::reward);
        server.on("GET", "/ncoin/reward/rank/user", this::userRank);
        // the crowns the user got
        server.on("GET", "/ncoin/gift/crown/list", c -> MineHandler.crowns(c));
        server.on("GET", "/ncoin/reward/rank/content", this::contentRank);
        server.on("GET", "/ncoin/reward/rank/day", this::dayRank);
        server.on("GET", "/ncoin/reward/income", this::income);
    }

    /** What the caller got in gifts in one live or item (obj_type, obj_id), coins (NcoinBalanceModel). */
    private Object income(Call c) {
        Store.User user = c.requireUser();
        int coins = 0;
        for (Store.Reward reward : c.store().rewards(user.id, c.required("obj_type"), c.required("obj_id"), null)) {
            coins += reward.coins;
        }
        JsonObject json = Call.ok();
        json.addProperty("coin", coins);
        return json;
    }

    /** A gift as GiftBean reads it; num the count held (bag gifts). */
    static JsonObject giftJson(Store.Gift gift, Integer num) {
        JsonObject json = new JsonObject();
        json.addProperty("id", gift.id);
        json.addProperty("gift_name", gift.name);
        json.addProperty("coin", gift.coin);
        json.addProperty("icon_url", gift.iconUrl);
        json.addProperty("svga_url", gift.svgaUrl);
        json.addProperty("combo", gift.combo ? 1 : 0);
        json.addProperty("category", gift.category);
        json.addProperty("duration", gift.duration);
        json.addProperty("source_type", num == null ? gift.source : 2);
        json.addProperty("num", num == null ? 0 : num);
        return json;
    }

    /** A list of gifts (RewardGiftListModel). */
    private static JsonObject giftList(List<Store.Gift> gifts, int version, Map<Integer, Integer> counts) {
        JsonArray list = new JsonArray();
        for (Store.Gift gift : gifts) {
            list.add(giftJson(gift, counts == null ? null : counts.get(gift.id)));
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        json.addProperty("version", version);
        return json;
    }

    private Object giftVersion(Call c) {
        JsonObject json = Call.ok();
        json.addProperty("version", String.valueOf(c.store().giftVersion()));
        return json;
    }

    /** The caller's bag gifts with how many of each. */
    private Object backpack(Call c) {
        Store.User user = c.requireUser();
        Map<Integer, Integer> bag = c.store().backpack(user.id);
        List<Store.Gift> held = new ArrayList<>();
        for (Integer id : bag.keySet()) {
            held.add(c.store().gift(id));
        }
        return giftList(held, c.store().giftVersion(), bag);
    }

    /** The guns on sale and the days left of the caller's (BuyGunModel). */
    private Object guns(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.Gun gun : c.store().guns()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", gun.id);
            row.addProperty("price", gun.price);
            row.addProperty("duration", gun.days);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("remain_day", c.store().gunDays(user.id));
        data.add("list", list);
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /** Buys a gun with coins (BuyGunResponseModel: the record and the days bought); 403 when short. */
    private Object buyGun(Call c) {
        Store.User user = c.requireUser();
        int id = c.intParam("id", 0);
        Store.Gun gun = null;
        for (Store.Gun g : c.store().guns()) {
            if (g.id == id) {
                gun = g;
            }
        }
        if (gun == null) {
            throw Call.fail(404, "道具枪不存在");
        }
        if (!c.store().buyGun(user.id, gun)) {
            throw Call.fail(403, "N币余额不足");
        }
        List<Store.CoinRecord> records = c.store().coinRecords(user.id);
        JsonObject data = new JsonObject();
        data.addProperty("log_id", records.get(0).id);
        data.addProperty("duration", gun.days);
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }

    /**
     * Sends a gift (coin_id, or reward_id from the content pages) times over to obj_uid, or to
     * each of obj_uids (a JSON array, the friend rooms' mics); source_type 2 pays it from the
     * backpack, a prop (source 3) needs a prop gun. Answers the balance left (ReawrdResultModel,
     * status 1 as StateResult reads it) and whether it runs as a notice in every room.
     */
    private Object reward(Call c) {
        Store.User user = c.requireUser();
        Store store = c.store();
        Store.Gift gift = store.gift(c.intParam("coin_id", c.intParam("reward_id", 0)));
        if (gift == null) {
            throw Call.fail(404, "礼物不存在");
        }
        List<String> to = new ArrayList<>();
        if (c.param("obj_uids") != null) {
            for (JsonElement e : JsonParser.parseString(c.param("obj_uids")).getAsJsonArray()) {
                to.add(e.getAsString());
            }
        } else {
            to.add(c.required("obj_uid"));
        }
        for (String id : to) {
            if (store.user(id) == null) {
                throw Call.fail(404, "用户不存在");
            }
            if (id.equals(user.id)) {
                throw Call.fail(400, "不能打赏你自己");
            }
        }
        int times = Math.max(1, c.intParam("times", 1));
        int source = c.intParam("source_type", gift.source);
        if (gift.source == 3 && store.gunDays(user.id) == 0) {
            throw Call.fail(403, "需要购买道具枪后才能赠送道具哦");
        }
        List<Store.Reward> sent = store.reward(user.id, to, gift, times, source == 2, c.param("type"), c.param("obj_type"),
                c.param("obj_id"), c.param("chatroom_id"));
        if (sent == null) {
            throw Call.fail(403, source == 2 ? "背包礼物数量不足" : "N币余额不足");
        }
        if ("6".equals(c.param("obj_type"))) {
            ListenHandler.battleScored(store, c.param("obj_id"));
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", 200);
        json.addProperty("status", 1);
        json.addProperty("coin", user.coin);
        json.addProperty("is_horse_race", gift.coin * times * to.size() >= HORSE_RACE_COINS ? 1 : 0);
        return json;
    }

    /** A ranking row of a giver (RewardRankModel.ListBean; RewardRankAvatarModel reads its user_id and avatar). */
    private static JsonObject rankRow(Store.User giver, int rank, int coins) {
        JsonObject row = new JsonObject();
        row.addProperty("rank_id", rank);
        row.addProperty("user_id", giver.id);
        row.addProperty("user_name", giver.name);
        row.addProperty("avatar", giver.avatar);
        row.addProperty("reward_coin", coins);
        return row;
    }

    /**
     * Who gave most to obj_uid, overall or (obj_type, obj_id) in one live; user_rank is the
     * caller's place (rank 0 when the caller gave nothing).
     */
    private Object userRank(Call c) {
        Store.User user = c.user();
        Store store = c.store();
        String objType = c.param("obj_type");
        List<Store.Reward> rewards = store.rewards(c.required("obj_uid"), objType, objType == null ? null : c.param("obj_id"), null);
        return ranking(store, user, Store.rankGivers(rewards), "user_rank");
    }

    private static JsonObject ranking(Store store, Store.User user, Map<String, Integer> ranked, String mineKey) {
        JsonArray list = new JsonArray();
        int rank = 0;
        JsonObject mine = null;
        for (Map.Entry<String, Integer> e : ranked.entrySet()) {
            JsonObject row = rankRow(store.user(e.getKey()), ++rank, e.getValue());
            if (rank <= RANK_SIZE) {
                list.add(row);
            }
            if (user != null && user.id.equals(e.getKey())) {
                mine = row;
            }
        }
        if (mine == null && user != null) {
            mine = rankRow(user, 0, 0);
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        if (mine != null) {
            json.add(mineKey, mine);
        }
        return json;
    }

    /** Who rewarded a content item (post, article ...) most (ContentRewardRankModel). */
    private Object contentRank(Call c) {
        Store store = c.store();
        List<Store.Reward> rewards = store.rewards(null, c.required("obj_type"), c.required("obj_id"), null);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : Store.rankGivers(rewards).entrySet()) {
            Store.User giver = store.user(e.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("coin", e.getValue());
            row.addProperty("avatar", giver.avatar);
            row.addProperty("description", giver.name);
            list.add(row);
        }
        JsonObject json = Call.state(true);
        json.add("list", list);
        return json;
    }

    /** Today's givers in a room (obj_type, obj_id) (RewardModel: no, user_id, name, avatar, coin). */
    private Object dayRank(Call c) {
        Store.User user = c.user();
        Store store = c.store();
        List<Store.Reward> rewards = store.rewards(null, c.required("obj_type"), c.required("obj_id"), LocalDate.now().atStartOfDay());
        JsonArray list = new JsonArray();
        JsonObject mine = null;
        int no = 0;
        for (Map.Entry<String, Integer> e : Store.rankGivers(rewards).entrySet()) {
            Store.User giver = store.user(e.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("no", ++no);
            row.addProperty("user_id", giver.id);
            row.addProperty("name", giver.name);
            row.addProperty("avatar", giver.avatar);
            row.addProperty("coin", e.getValue());
            list.add(row);
            if (user != null && user.id.equals(giver.id)) {
                mine = row;
            }
        }
        JsonObject json = Call.ok();
        json.add("list", list);
        if (mine != null) {
            json.add("user_rank", mine);
        }
        return json;
    }
}
