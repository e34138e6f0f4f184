// Part of the API stand-in (see ApiServer): the paths of the search and tag modules (hot words, search results, tag suggestions).
package server;

public class SearchHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 63 (until merged): the channels the operator offers a new live (LiveChannelListBean)
        server.on("GET", "/tag/tag/live", c -> {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (String name : c.store().liveChannels()) {
                com.google.gson.JsonObject row = new com.google.gson.JsonObject();
                row.addProperty("name", name);
                list.add(row);
            }
            com.google.gson.JsonObject json = Call.ok();
            json.add("list", list);
            return json;
        });
    }
}
