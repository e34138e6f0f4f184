// Part of the API stand-in (see ApiServer): the paths of the pingli module (judgements: sides, votes, viewpoints, rankings).
package server;

public class PingliHandler implements ApiServer.Handler {

    @Override
    public void register(ApiServer server) {
    }
}
