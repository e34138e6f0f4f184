// Part of the API stand-in (see ApiServer): the paths of the constellation module (profiles, fortunes, friend weathers, records).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class XingzuoHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 82: the caller's friends to invite to friend weather, in "data"
        // (FriendListApi unwraps it); have_weather "no" while the constellation part keeps no friend weathers
        server.on("GET", "/index/constellation/friend/list", c -> friendWeathers(c, null));
        server.on("GET", "/index/constellation/friend/search", c -> friendWeathers(c, c.param("keyword", "")));
    }

    private Object friendWeathers(Call c, String keyword) {
        Store.User user = c.requireUser();
        JsonObject data = MessageHandler.userPage(c, MessageHandler.matching(c.store().friends(user.id), keyword), user, 20);
        for (JsonElement row : data.getAsJsonArray("list")) {
            row.getAsJsonObject().addProperty("have_weather", "no");
        }
        JsonObject json = Call.ok();
        json.add("data", data);
        return json;
    }
}
