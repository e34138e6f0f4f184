// Part of the API stand-in (see ApiServer): the paths of the reward module (gifts, backpack, tools, guns, rewards and their rankings).
package server;

public class RewardHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
