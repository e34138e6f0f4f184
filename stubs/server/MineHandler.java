// Part of the API stand-in (see ApiServer): the paths of the mine module (the Me pages: lists, favourites, publishing, replays, decorations, levels, settings).
package server;

public class MineHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 78 (until merged): the caller's fans, the newest first (FansListModel)
        server.on("GET", "/interaction/fans/index", c -> MessageHandler.fans(c, null));
    }
}
