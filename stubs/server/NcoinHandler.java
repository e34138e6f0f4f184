// Part of the API stand-in (see ApiServer): the paths of the ncoin module (coin records, recharge orders, exchange, withdrawals, bank cards)
// and of the pay service web pages pay through (oms.mmc.pay.PayConfig's host: products of pay points, orders).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NcoinHandler implements ApiServer.Handler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Gift income a withdrawal needs at least, and coins to a yuan paid out. */
    private static final int WITHDRAW_MIN = 2000;
    private static final int COINS_PER_YUAN = 10;

    @Override
    public void register(ApiServer server) {
        server.on("GET", "/ncoin/record/sum", this::recordSum);
        server.on("GET", "/ncoin/record/list", this::recordList);
        server.on("GET", "/ncoin/recharge/v2/coin/list", this::coinList);
        server.on("GET", "/ncoin/order/pay/list", this::payList);
        server.on("POST", "/ncoin/recharge/order", this::rechargeOrder);
        server.on("GET", "/ncoin/withdraw/balance", this::withdrawBalance);
        server.on("POST", "/ncoin/exchange", this::exchange);
        server.on("POST", "/ncoin/withdraw/add", this::withdraw);
        server.on("GET", "/ncoin/bank/list", this::bankList);
        server.on("GET", "/ncoin/bank/real/info", this::realInfo);
        server.on("POST", "/ncoin/bank", this::addBankCard);
        server.on("DELETE", "/ncoin/bank/*", this::deleteBankCard);
        server.on("POST", "/pay/product/online", this::onlineProduct);
        server.on("POST", "/pay/order/create", this::createPayOrder);
    }

    /** An answer without a message, so the app shows its own words (it toasts any msg it gets). */
    private static JsonObject quiet() {
        JsonObject json = Call.ok();
        json.addProperty("msg", "");
        return json;
    }

    // records: each move of the ledger as the records page lists it, with its type of the picker
    // (1 recharge, 2 spent, 3 income, 4 withdrawn, 5 moved to the recharge wallet), sign and amount

    private static int recordType(Store.CoinRecord r) {
        switch (r.kind) {
            case "recharge":
                return 1;
            case "withdraw":
                return 4;
            case "exchange":
                return 5;
            default:
                return r.coins < 0 || r.income < 0 ? 2 : 3;
        }
    }

    /** The coins a record moved as the page shows them, signed: + came in, - went out. */
    private static int recordAmount(Store.CoinRecord r) {
        int type = recordType(r);
        if (type == 4 || type == 5) {
            return r.income;
        }
        return r.coins != 0 ? r.coins : r.income;
    }

    private Object recordSum(Call c) {
        Store.User user = c.requireUser();
        int type = c.intParam("type", 0);
        int income = 0, expenditure = 0;
        for (Store.CoinRecord r : c.store().coinRecords(user.id)) {
            if (type == 0 || recordType(r) == type) {
                int amount = recordAmount(r);
                if (amount > 0) {
                    income += amount;
                } else {
                    expenditure -= amount;
                }
            }
        }
        JsonObject json = quiet();
        json.addProperty("income", income);
        json.addProperty("expenditure", expenditure);
        return json;
    }

    private Object recordList(Call c) {
        Store.User user = c.requireUser();
        int type = c.intParam("type", 0);
        String month = c.required("month");
        List<Store.CoinRecord> records = c.store().coinRecords(user.id);
        records.removeIf(r -> !r.at.format(TIME).startsWith(month + "-") || type != 0 && recordType(r) != type);
        int perPage = c.intParam("per_page", 20);
        JsonArray list = new JsonArray();
        for (Store.CoinRecord r : c.page(records, perPage)) {
            int amount = recordAmount(r);
            JsonObject row = new JsonObject();
            row.addProperty("id", r.id);
            row.addProperty("coin", Math.abs(amount));
            row.addProperty("prefix", amount < 0 ? "-" : "+");
            row.addProperty("intro", r.title);
            row.addProperty("created_at", r.at.format(TIME));
            list.add(row);
        }
        JsonObject json = quiet();
        json.add("list", list);
        json.addProperty("total_page", Call.pageCount(records.size(), perPage));
        return json;
    }

    // recharge

    private Object coinList(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.CoinPackage p : c.store().coinPackages()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", p.id);
            row.addProperty("coin", p.coin);
            row.addProperty("amount", p.amount);
            row.addProperty("discount_coin", p.discountCoin);
            list.add(row);
        }
        JsonArray ads = new JsonArray();
        for (Map.Entry<String, String> act : c.store().rechargeActivities().entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", act.getKey());
            row.addProperty("link", act.getValue());
            ads.add(row);
        }
        JsonObject json = quiet();
        json.add("list", list);
        json.add("ad_list", ads);
        json.addProperty("is_first", c.store().hasRecharged(user.id) ? 0 : 1);
        return json;
    }

    private Object payList(Call c) {
        c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.PayChannel channel : c.store().payChannels()) {
            JsonObject row = new JsonObject();
            row.addProperty("id", channel.id);
            row.addProperty("channel_id", channel.id);
            row.addProperty("channel_type", channel.channelType);
            row.addProperty("project_type", "recharge");
            row.addProperty("name", channel.name);
            row.addProperty("icon_url", "");
            list.add(row);
        }
        JsonObject json = quiet();
        json.add("list", list);
        return json;
    }

    /**
     * A recharge order for a package (id) or a custom amount in yuan (id 0, amount 1 to 10000, ten
     * coins a yuan); a first recharge gets the package's bonus. The answer carries what the pay
     * way is started with. The app signs the order (headers ms and sign) with a secret the
     * stand-in has not, so only their presence is checked.
     */
    private Object rechargeOrder(Call c) {
        Store.User user = c.requireUser();
        if (c.header("sign") == null || c.header("ms") == null) {
            throw Call.fail(403, "签名错误");
        }
        Store.PayChannel channel = null;
        for (Store.PayChannel ch : c.store().payChannels()) {
            if (ch.id == c.intParam("channel_id", 0)) {
                channel = ch;
            }
        }
        if (channel == null) {
            throw Call.fail(400, "请选择支付方式");
        }
        boolean first = !c.store().hasRecharged(user.id);
        int packageId = c.intParam("id", 0);
        int coins, bonus = 0;
        String amount;
        if (packageId == 0) {
            int yuan = c.intParam("amount", 0);
            if (yuan < 1 || yuan > 10000) {
                throw Call.fail(400, "请选择充值金额或输入正确的金额");
            }
            coins = yuan * COINS_PER_YUAN;
            amount = String.valueOf(yuan);
        } else {
            Store.CoinPackage p = null;
            for (Store.CoinPackage each : c.store().coinPackages()) {
                if (each.id == packageId) {
                    p = each;
                }
            }
            if (p == null) {
                throw Call.fail(400, "请选择充值金额或输入正确的金额");
            }
            coins = p.coin;
            bonus = first ? p.discountCoin : 0;
            amount = p.amount;
        }
        Store.RechargeOrder order = c.store().addRechargeOrder(user.id, coins, bonus, amount, channel, c.intParam("recharge_type", 0));
        JsonObject parameters = new JsonObject();
        if ("wechat_pay".equals(channel.channelType)) {
            parameters.addProperty("appid", "");
            parameters.addProperty("partnerid", "");
            parameters.addProperty("prepayid", "wx" + order.id);
            parameters.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            parameters.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            parameters.addProperty("package", "Sign=WXPay");
            parameters.addProperty("sign", "");
        } else {
            parameters.addProperty("string", "out_trade_no=" + order.id + "&total_amount=" + amount
                    + "&subject=" + (coins + bonus) + "N币&notify_url=" + c.param("return_url", ""));
        }
        JsonObject json = quiet();
        json.addProperty("order_id", order.id);
        json.addProperty("channel_id", channel.id);
        json.addProperty("total_coin", coins + bonus);
        json.addProperty("is_first", first ? 1 : 0);
        json.addProperty("parameters", parameters.toString());
        return json;
    }

    // exchange and withdraw

    private static String money(int income) {
        return new BigDecimal(income).divide(new BigDecimal(COINS_PER_YUAN), 2, RoundingMode.DOWN).toPlainString();
    }

    private Object withdrawBalance(Call c) {
        Store.User user = c.requireUser();
        Store.Withdrawal pending = c.store().pendingWithdrawal(user.id);
        JsonObject json = quiet();
        json.addProperty("coin", user.coin);
        json.addProperty("income_coin", user.incomeCoin);
        json.addProperty("money", money(user.incomeCoin));
        json.addProperty("is_bank_card", c.store().bankCards(user.id).isEmpty() ? 0 : 1);
        json.addProperty("is_withdraw", pending == null ? 1 : 0);
        json.addProperty("freeze_coin", pending == null ? 0 : pending.income);
        json.addProperty("status_msg", pending == null ? "" : "提现处理中：" + money(pending.income) + "元");
        return json;
    }

    /** Gift income to the recharge wallet: an even number of coins, two of income for one coin. */
    private Object exchange(Call c) {
        Store.User user = c.requireUser();
        int coin = c.intParam("coin", 0);
        if (coin <= 0 || coin % 2 != 0) {
            throw Call.fail(400, "转出的N币数量需为偶数");
        }
        if (!c.store().moveCoins(user.id, coin / 2, -coin, "exchange", "礼物收益转出" + coin + "N币到充值钱包")) {
            throw Call.fail(400, "转出的N币数量不能超过礼物收益");
        }
        JsonObject json = quiet();
        json.addProperty("status", 1);
        return json;
    }

    private Object withdraw(Call c) {
        Store.User user = c.requireUser();
        if (c.store().bankCards(user.id).isEmpty()) {
            throw Call.fail(400, "请先绑定银行卡");
        }
        if (c.store().pendingWithdrawal(user.id) != null) {
            throw Call.fail(400, "当前已有正在进行中的提现申请");
        }
        if (user.incomeCoin < WITHDRAW_MIN) {
            throw Call.fail(400, "礼物收益满2000N币才可提现");
        }
        c.store().withdraw(user.id, c.param("coin_type", "income"));
        JsonObject json = quiet();
        json.addProperty("status", 1);
        return json;
    }

    // bank cards

    private Object bankList(Call c) {
        Store.User user = c.requireUser();
        JsonArray list = new JsonArray();
        for (Store.BankCard card : c.store().bankCards(user.id)) {
            JsonObject row = new JsonObject();
            row.addProperty("bank_id", card.id);
            row.addProperty("bank_name", card.bankName);
            row.addProperty("bank_number", card.number);
            row.addProperty("card_type", "储蓄卡");
            row.addProperty("phone_end", card.phone.substring(Math.max(0, card.phone.length() - 4)));
            list.add(row);
        }
        JsonObject json = quiet();
        json.add("list", list);
        return json;
    }

    private Object realInfo(Call c) {
        Store.User user = c.requireUser();
        Store.RealName real = c.store().realName(user.id);
        if (real == null) {
            throw Call.fail(404, "未完成实名认证");
        }
        JsonObject json = quiet();
        json.addProperty("real_name", real.name);
        json.addProperty("id_number", real.idNumber);
        json.addProperty("phone", real.phone);
        return json;
    }

    /** Binds a card in the user's real name, with the code the SMS brought to the card's phone. */
    private Object addBankCard(Call c) {
        Store.User user = c.requireUser();
        String phone = c.required("phone");
        String number = c.required("bank_number");
        if (c.store().realName(user.id) == null) {
            throw Call.fail(400, "请先完成实名认证");
        }
        if (!number.matches("\\d{12,19}")) {
            throw Call.fail(400, "银行卡号不正确");
        }
        if (!c.store().bankCards(user.id).isEmpty()) {
            throw Call.fail(400, "已绑定银行卡，请先解绑");
        }
        if (!c.store().useVerifyCode(phone, c.param("code"))) {
            throw Call.fail(400, "验证码错误");
        }
        c.store().addBankCard(user.id, number, c.required("bank_name"), c.required("bank_subbranch"), phone);
        JsonObject json = quiet();
        json.addProperty("status", 1);
        return json;
    }

    private Object deleteBankCard(Call c) {
        Store.User user = c.requireUser();
        int id;
        try {
            id = Integer.parseInt(c.rest());
        } catch (NumberFormatException e) {
            throw Call.fail(404, "银行卡不存在");
        }
        if (!c.store().removeBankCard(user.id, id)) {
            throw Call.fail(404, "银行卡不存在");
        }
        JsonObject json = quiet();
        json.addProperty("status", 1);
        return json;
    }

    // the pay service: requests are {appkey, content: Base64(JSON), sign: md5(content + secret)};
    // answers are {status: 1 or 0, content}

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject payAnswer(int status, String content) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("content", content);
        return json;
    }

    /** The request's JSON when its app is known and its sign is that app's; else null. */
    private static JsonObject signedContent(Call c) {
        String secret = c.store().payAppSecret(c.param("appkey"));
        String content = c.param("content");
        if (secret == null || content == null || !md5(content + secret).equalsIgnoreCase(c.param("sign", ""))) {
            return null;
        }
        return JsonParser.parseString(new String(Base64.getMimeDecoder().decode(content), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** What a web page's order sells: the product of its pay point. */
    private Object onlineProduct(Call c) {
        JsonObject query = signedContent(c);
        if (query == null) {
            return payAnswer(0, "签名错误");
        }
        JsonArray points = query.has("pay_point") ? query.getAsJsonArray("pay_point") : new JsonArray();
        Store.PayPoint point = points.size() == 0 ? null : c.store().payPoint(points.get(0).getAsString());
        if (point == null || !query.has("order_id")) {
            return payAnswer(0, "商品不存在");
        }
        JsonObject product = new JsonObject();
        product.addProperty("product_name", point.name);
        product.addProperty("product_content", point.content);
        product.addProperty("product_num", "1");
        product.addProperty("price_original", point.price);
        product.addProperty("server_id", point.id);
        return payAnswer(1, product.toString());
    }

    /**
     * An order of a pay point, unpaid; the answer is signed like a request and carries what the
     * pay way is started with (pay_id 1 Alipay, 2 UnionPay, 6 or 8 WeChat).
     */
    private Object createPayOrder(Call c) {
        JsonObject order = signedContent(c);
        if (order == null) {
            return payAnswer(0, "签名错误");
        }
        Store.PayPoint point = c.store().payPoint(order.has("serverid") ? order.get("serverid").getAsString() : null);
        if (point == null) {
            return payAnswer(0, "商品不存在");
        }
        String payId = order.has("pay_id") ? order.get("pay_id").getAsString() : "";
        Store.PayOrder created = c.store().addPayOrder(order.get("productid").getAsString(), point,
                order.has("online_id") ? order.get("online_id").getAsString() : null, payId);
        JsonObject inner = new JsonObject();
        inner.addProperty("orderid", created.id);
        if ("1".equals(payId)) {
            inner.addProperty("alicontent", "out_trade_no=" + created.id + "&total_amount=" + point.price + "&subject=" + point.name);
        } else if ("2".equals(payId)) {
            inner.addProperty("tn", "tn" + created.id);
            inner.addProperty("mode", "00");
        } else {
            JsonObject wx = new JsonObject();
            wx.addProperty("retcode", 0);
            wx.addProperty("prepayid", "wx" + created.id);
            wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("package", "Sign=WXPay");
            inner.addProperty("wxcontent", wx.toString());
        }
        String content = Base64.getEncoder().encodeToString(inner.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject signed = new JsonObject();
        signed.addProperty("content", content);
        signed.addProperty("sign", md5(content + c.store().payAppSecret(c.param("appkey"))));
        return payAnswer(1, signed.toString());
    }
}
