// Part of the API stand-in (see ApiServer): the paths of the friends module (friends rooms: seats, roles, managers, dispatch orders).
package server;

public class FriendsHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 102 (until merged): the friends rooms the caller hosts, as MakeFriendsRoomModel
        server.on("GET", "/live/lobby/friend/own", c -> {
            Store.User user = c.requireUser();
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            for (Store.Room room : c.store().rooms()) {
                if (!room.live && room.hostId.equals(user.id)) {
                    com.google.gson.JsonObject row = new com.google.gson.JsonObject();
                    row.addProperty("id", room.id);
                    row.addProperty("theme", room.theme);
                    row.addProperty("image_url", room.imageUrl);
                    row.addProperty("user_name", user.name);
                    row.addProperty("avatar", user.avatar);
                    row.addProperty("online_people_num", c.store().onlineCount(room));
                    data.add(row);
                }
            }
            com.google.gson.JsonObject json = Call.ok();
            json.add("data", data);
            return json;
        });
    }
}
