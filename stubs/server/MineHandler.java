// Part of the API stand-in (see ApiServer): the paths of the mine module (the Me pages: lists, favourites, publishing, replays, decorations, levels, settings).
package server;

public class MineHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 78 (until merged): the caller's fans, the newest first (FansListModel)
        server.on("GET", "/interaction/fans/index", c -> MessageHandler.fans(c, null));
        // for job 63 (until merged): the host calls off a scheduled live (its notice page shows it cancelled)
        server.on("DELETE", "/live/foreshow/*", c -> {
            Store.User user = c.requireUser();
            Store.Live live = ListenHandler.live(c, c.rest());
            if (!c.store().room(live.roomId).hostId.equals(user.id)) {
                throw Call.fail(403, "这不是你的直播预告");
            }
            if (!"foreshow".equals(live.state)) {
                throw Call.fail(400, "直播已开始或已结束");
            }
            live.canceled = true;
            return Call.ok();
        });
    }
}
