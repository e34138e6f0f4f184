// Part of the API stand-in (see ApiServer): the paths of the reward module (gifts, backpack, tools, guns, rewards and their rankings).
package server;

public class RewardHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
        // for job 83 (until merged)
        server.on("GET", "/ncoin/reward/rank/user", MineHandler::rewardRank);
        // for job 98 (until merged): the crowns the user got
        server.on("GET", "/ncoin/gift/crown/list", c -> MineHandler.crowns(c));
    }
}
