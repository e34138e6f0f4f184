// Part of the API stand-in (see ApiServer): the paths of the mine module (the Me pages: lists, favourites, publishing, replays, decorations, levels, settings).
package server;

public class MineHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 78 (until merged): the caller's fans, the newest first (FansListModel)
        server.on("GET", "/interaction/fans/index", c -> MessageHandler.fans(c, null));
        // for job 72 (until merged): a recorded voice clip goes up as the file of a post
        server.on("POST", "/multimedia/audio", c -> {
            c.requireUser();
            Call.Upload file = c.file("file");
            if (file == null || file.bytes.length == 0) {
                throw Call.fail(400, "缺少文件");
            }
            String id = c.store().saveUpload(file.fileName, file.contentType == null ? "audio/mpeg" : file.contentType, file.bytes);
            com.google.gson.JsonObject json = Call.ok();
            json.addProperty("url", c.serverUrl() + "/files/" + id);
            json.addProperty("res_id", id);
            return json;
        });
    }
}
