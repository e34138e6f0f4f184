// Part of the API stand-in (see ApiServer): the paths of the friends module (friends rooms: seats, roles, managers, dispatch orders).
package server;

public class FriendsHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
